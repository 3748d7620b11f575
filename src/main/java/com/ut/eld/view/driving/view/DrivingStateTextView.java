/*
 * Text view that shows whether the truck is moving. It displays green "in motion" styling for
 * DRIVING and red "idle" styling for every other state.
 */
package com.ut.eld.view.driving.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.ut.eld.R;
import com.ut.eld.enums.TruckState;

public class DrivingStateTextView extends AppCompatTextView {

    public DrivingStateTextView(Context context) {
        super(context);
    }

    public DrivingStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrivingStateTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The view starts in the driving look as soon as it is inflated, so it shows a state
        // before any caller sets one.
        setTruckState(TruckState.DRIVING);
    }

    /**
     * Any TruckState other than DRIVING, including states added later, falls into the idle branch.
     */
    public void setTruckState(@NonNull TruckState truckState) {
        int resBg;
        if (truckState == TruckState.DRIVING) {
            resBg = R.drawable.bg_rounded_green;
            setText(R.string.in_motion);
        } else {
            setText(R.string.idle);
            resBg = R.drawable.bg_rounded_red;
        }
        setBackgroundResource(resBg);
    }

}
