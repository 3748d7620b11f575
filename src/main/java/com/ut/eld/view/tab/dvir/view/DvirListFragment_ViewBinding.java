/*
 * Connects DvirListFragment's three view fields to the views with ids rcv_dvir, empty_inspection
 * and iv_no_dvirs in the inflated layout, and clears those fields again on unbind.
 */
package com.ut.eld.view.tab.dvir.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ut.eld.R;

public class DvirListFragment_ViewBinding implements Unbinder {
    private DvirListFragment target;

    @UiThread
    public DvirListFragment_ViewBinding(DvirListFragment target, View source) {
        this.target = target;

        // Throws if a view is missing or of the wrong type, so the layout must contain all three
        // ids.
        target.rcvDvirItems = Utils.findRequiredViewAsType(source, R.id.rcv_dvir, "field 'rcvDvirItems'", RecyclerView.class);
        target.emptyInspection = Utils.findRequiredViewAsType(source, R.id.empty_inspection, "field 'emptyInspection'", LinearLayout.class);
        target.ivNoDvirs = Utils.findRequiredViewAsType(source, R.id.iv_no_dvirs, "field 'ivNoDvirs'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        DvirListFragment target = this.target;
        // A second unbind call fails here because the target was already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rcvDvirItems = null;
        target.emptyInspection = null;
        target.ivNoDvirs = null;
    }
}
