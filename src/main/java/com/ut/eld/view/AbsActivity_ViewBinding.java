/*
 * Sets AbsActivity's root field to the view with id R.id.root under the given source, which
 * defaults to the window's decor view. unbind() clears both the field and the target reference,
 * and a second call throws IllegalStateException.
 */
package com.ut.eld.view;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import com.ut.eld.R;

public class AbsActivity_ViewBinding implements Unbinder {
    private AbsActivity target;

    @UiThread
    public AbsActivity_ViewBinding(AbsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public AbsActivity_ViewBinding(AbsActivity target, View source) {
        this.target = target;

        target.root = source.findViewById(R.id.root);
    }

    @Override
    @CallSuper
    public void unbind() {
        AbsActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.root = null;
    }
}
