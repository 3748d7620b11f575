/*
 * Base RecyclerView holder for offline report rows; its bind does nothing, so showing a report
 * needs a subclass that overrides bind.
 */
package com.ut.eld.view.inspection.pdfinspection.offline.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ut.eld.view.inspection.pdfinspection.offline.OfflineReport;

public class BaseOfflineReportHolder extends RecyclerView.ViewHolder {

    public BaseOfflineReportHolder(View itemView) {
        super(itemView);
    }

    public void bind(OfflineReport report) {}
}
