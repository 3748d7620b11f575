/*
 * Connects a Last14DaysAdapter.DayHolder to its row views: tv_day becomes tvDay and also routes
 * clicks to dayClick, and iv_alert becomes ivAlert.
 */
package com.ut.eld.view.tab.log.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;

public class Last14DaysAdapter$DayHolder_ViewBinding implements Unbinder {
    private Last14DaysAdapter.DayHolder target;

    /**
     * Kept so that unbind can detach the click listener from the day view.
     */
    private View tvDayView;

    @UiThread
    public Last14DaysAdapter$DayHolder_ViewBinding(Last14DaysAdapter.DayHolder target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_day, "field 'tvDay' and method 'dayClick'");
        target.tvDay = Utils.castView(view, R.id.tv_day, "field 'tvDay'", TextView.class);
        tvDayView = view;
        // The debouncing listener suppresses rapid repeat taps, so one tap selects a day only
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.dayClick();
            }
        });
        target.ivAlert = Utils.findRequiredViewAsType(source, R.id.iv_alert, "field 'ivAlert'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        Last14DaysAdapter.DayHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDay = null;
        target.ivAlert = null;

        // Removing the listener stops a detached view from still calling into the released holder.
        tvDayView.setOnClickListener(null);
        tvDayView = null;
    }
}
