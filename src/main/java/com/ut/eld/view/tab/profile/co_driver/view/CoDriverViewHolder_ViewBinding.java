/*
 * Wires CoDriverViewHolder to its item view: it finds tv_co_driver for coDriverTextView and puts a
 * debounced click listener on root that calls itemClick. unbind clears the field and listener and
 * throws if called twice.
 */
package com.ut.eld.view.tab.profile.co_driver.view;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;

public class CoDriverViewHolder_ViewBinding implements Unbinder {
  private CoDriverViewHolder target;

  private View view7f090291;

  @UiThread
  public CoDriverViewHolder_ViewBinding(final CoDriverViewHolder target, View source) {
    this.target = target;

    View view;
    target.coDriverTextView = Utils.findRequiredViewAsType(source, R.id.tv_co_driver, "field 'coDriverTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.root, "method 'itemClick'");
    view7f090291 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.itemClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CoDriverViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.coDriverTextView = null;

    // Removing the listener stops the row view from holding the holder through it after unbinding.
    view7f090291.setOnClickListener(null);
    view7f090291 = null;
  }
}
