/*
 * Feeds a RecyclerView with one row per HistoryDay, each showing worked time and date, and tracks
 * which day is selected. Selection is kept both as selectedDateString, which decides the bold row
 * while binding, and as the indices previouslySelected and nowSelected, which decide which rows to
 * redraw. selectDay and DayHolder.dayClick move the selection and notify the
 * OnDaySelectedListener; binding the bold row writes back into the indices. Other methods update
 * fields of the selected or last day in place and redraw only that row.
 */
package com.ut.eld.view.tab.log.view;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ut.eld.R;
import com.ut.eld.api.model.HistoryDay;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.Pref;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class Last14DaysAdapter extends RecyclerView.Adapter {

    private static final String TAG = Last14DaysAdapter.class.getSimpleName();
    /**
     * Index of the row last bound as bold; -1 means none, and refresh resets it to that.
     */
    private int previouslySelected = -1;
    /**
     * Index of the row the driver or selectDay picked; starts at -2, which matches no row.
     */
    private int nowSelected = -2;
    @Nullable
    private OnDaySelectedListener listener;
    @NonNull
    private List<HistoryDay> dayList = new ArrayList<>();
    @NonNull
    private String selectedDateString = DateTimeUtil.homeTimeNowAsStringKey();
    private DateTime driverCreatedDate = Pref.getDriverCreatedTimeHomeTimeZoned();

    @Override
    public int getItemCount() {
        return dayList.size();
    }

    @Nullable
    DateTime getLastDate() {
        if (!dayList.isEmpty()) {
            return dayList.get(dayList.size() - 1).getDateTime();
        } else return null;
    }

    /**
     * True when both indices are -1, or when nowSelected is the last row, e.g. 13 in a 14-day
     * list.
     */
    boolean isLastDaySelected() {
        // Days are compared by their yyyy-MM-dd string in the home time zone.
        return previouslySelected == -1 && nowSelected == -1 || nowSelected == getItemCount() - 1;
    }

    public boolean isTodayDateSelected() {
        return TextUtils.equals(DateTimeUtil.homeTimeNow().toString("yyyy-MM-dd"), selectedDateString);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DayHolder) {
            ((DayHolder) holder).bind(dayList.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayHolder(view);
    }

    /**
     * nowSelected is not reset here, so it may point past the new list until a row is bound or
     * selected again.
     */
    public void refresh(@NonNull List<HistoryDay> list) {
        previouslySelected = -1;
        dayList.clear();
        dayList.addAll(list);
        notifyDataSetChanged();
    }

    void refreshSelectedDay(@NonNull HistoryDay day) {
        // Copies the signature and DVIR list of the given day into the matching entry in the
        // list. It does nothing if the day is not in the list or no row is marked
        // selected.
        if (dayList.contains(day)) {
            final int position = dayList.indexOf(day);
            if (previouslySelected >= 0 && previouslySelected < dayList.size()) {
                final HistoryDay last = dayList.get(position);
                last.setSignature(day.realmGet$signature());
                last.getDvirs().clear();
                last.getDvirs().addAll(day.getDvirs());
                notifyItemChanged(position);
            }
        }
    }

    /**
     * Only the first day whose date string matches is selected; an unknown date changes nothing
     * and the listener is not called.
     */
    public void selectDay(String date) {
        for (int index = 0; index < dayList.size(); index++) {
            HistoryDay day = dayList.get(index);
            if (TextUtils.equals(date, day.getDate())) {
                nowSelected = index;
                // Redrawing the old row lets bind render it unbolded now that the selected date
                // string has changed.
                if (previouslySelected != -1)
                    notifyItemChanged(previouslySelected);
                setSelectedDateString(day.getDate());
                notifyItemChanged(index);
                if (listener != null) listener.onDaySelected(day);
                break;
            }
        }

    }

    public void setDaySelectedListener(@Nullable OnDaySelectedListener listener) {
        this.listener = listener;
    }

    void setDvirMissing(boolean isMissing) {
        Log.d(TAG, "setDvirMissing: isMissing "+isMissing);
        // Ignored when no valid row is selected, such as the initial -2 or an index left over from
        // a longer list.
        if (nowSelected >= 0 && nowSelected < getItemCount()) {
            HistoryDay day = dayList.get(nowSelected);
            Log.d(TAG, "setDvirMissing: "+day.getDate());
            day.isDvirRequired = isMissing;
            notifyItemChanged(nowSelected);
            Log.d(TAG, "setDvirMissing: notified");
        }
    }

    void setSelectedDateString(@NonNull String date) {
        selectedDateString = date;
    }

    /**
     * Only the last row, normally the most recent day, gets the new worked seconds.
     */
    void showLastDayWorked(long workedSeconds) {
        if (dayList.isEmpty()) return;
        HistoryDay day = dayList.get(dayList.size() - 1);
        day.realmSet$worked(workedSeconds);
        int pos = dayList.indexOf(day);
        if (pos >= 0) {
            notifyItemChanged(pos);
        }
    }

    class DayHolder extends RecyclerView.ViewHolder {

        @Nullable
        private DateTime date;
        @Nullable
        private HistoryDay day;
        @BindView(R.id.tv_day)
        TextView tvDay;
        @BindView(R.id.iv_alert)
        ImageView ivAlert;

        DayHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @SuppressLint("SetTextI18n")
        public void bind(@NonNull HistoryDay historyDay) {
            day = historyDay;
            // The day is truncated to midnight so the comparison below is by calendar day: a day
            // whose midnight is before driverCreatedDate is disabled.
            date = historyDay.getDateTime().withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
            boolean isEnable = !date.isBefore(driverCreatedDate);
            tvDay.setEnabled(isEnable);
            // Binding is where the selection indices are repaired: the bold row records its
            // position, and becomes nowSelected only when a listener is attached.
            if (TextUtils.equals(selectedDateString, historyDay.getDate())) {
                tvDay.setTypeface(null, Typeface.BOLD);
                previouslySelected = getAdapterPosition();
                if (listener != null) nowSelected = getAdapterPosition();
            } else {
                tvDay.setTypeface(null, Typeface.NORMAL);
            }
            Log.d(TAG, "bind: day " + historyDay.getDate() + " isCompleted " + historyDay.isCompleted());
            // The alert icon is shown for any day that is not completed.
            ivAlert.setVisibility(historyDay.isCompleted() ? View.GONE : View.VISIBLE);
            tvDay.setText(DateTimeUtil.formatHhMm(historyDay.getWorked()) + "\n" + date.toString("MMM dd"));
        }

        @OnClick(R.id.tv_day)
        void dayClick() {
            // Without a listener a tap changes neither the selection nor the bold row.
            if (listener != null) {
                if (day != null) {
                    nowSelected = getAdapterPosition();
                    if (previouslySelected != -1)
                        notifyItemChanged(previouslySelected);

                    setSelectedDateString(day.getDate());
                    notifyItemChanged(getAdapterPosition());
                }

                if (day != null)
                    listener.onDaySelected(day);
            }
        }
    }

    public interface OnDaySelectedListener {
        void onDaySelected(@NonNull HistoryDay day);
    }

}
