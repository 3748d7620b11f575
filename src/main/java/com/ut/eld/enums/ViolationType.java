package com.ut.eld.enums;

import androidx.annotation.StringRes;

import com.ut.eld.R;

public enum ViolationType {
    Break(R.string.warning_8_hours_work_break, R.string.warning_over_8_hours_work_break,
            R.string.limit_8_hrs_work, 1),
    Drive(R.string.warning_11_hours_driving_rule, R.string.warning_11_hours_driving_rule_over,
            R.string.limit_11_hrs_work, 2),
    Shift(R.string.warning_14_hour_rule, R.string.warning_over_14_hour_rule,
            R.string.limit_14_hrs_work, 3),
    Cycle(R.string.warning_70_hour_rule, R.string.warning_over_70_hour_rule,
            R.string.limit_70_hrs_work, 4),
    /**
     * Dvir passes one message for all three texts, so it reads the same before, over and
     * highlighted.
     */
    Dvir(R.string.vehicle_report_not_completed, R.string.vehicle_report_not_completed,
            R.string.vehicle_report_not_completed, 5);

    /**
     * Id of the warning message, when warning appears before the driver has been over limit.
     */
    @StringRes
    public final int beforeMsgId;

    /**
     * Id of the warning message, when warning appears after the driver has been over limit.
     */
    @StringRes
    public final int overMsgId;
    /**
     * Text used when this limit is highlighted; Dvir reuses its single report message here.
     */
    @StringRes
    public final int highlightMsgId;
    /**
     * Fixed per constant, from Break 1 through Dvir 5.
     */
    private int value;

    ViolationType(@StringRes int beforeMsgId, @StringRes int overMsgId, @StringRes int highlightMsgId, int value) {
        this.beforeMsgId = beforeMsgId;
        this.overMsgId = overMsgId;
        this.value = value;
        this.highlightMsgId = highlightMsgId;
    }
}
