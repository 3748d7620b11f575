/*
 * Lists DVIR records in a RecyclerView, one row per record, and reports row actions to an
 * EditDvirListener. createHolder inflates the row layout, and bind passes each record to
 * DvirHolder.bind. DvirHolder.bind fills in the texts, status color, signature icons and
 * edit-button visibility. Clicks on edit, delete and a truncated description reach the listener
 * through the holder, which reads the clicked record by adapter position. Times are shown in the
 * home terminal zone through format.
 */
package com.ut.eld.view.tab.dvir.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ut.eld.R;
import com.ut.eld.api.model.DVIR;
import com.ut.eld.shared.AbsAdapter;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.view.tab.dvir.data.DvirStatus;

import org.joda.time.DateTime;

public class DvirAdapter extends AbsAdapter<DVIR, DvirAdapter.DvirHolder> {

  private static final String TAG = DvirAdapter.class.getSimpleName();
  /**
   * Used by the holders to resolve status text colors.
   */
  Context context;
  /**
   * May be null; the edit and delete handlers check it before calling it.
   */
  private EditDvirListener listener;

  public DvirAdapter(EditDvirListener listener, Context context) {
    Log.d(TAG, "DvirAdapter.constructor");
    this.listener = listener;
    this.context = context;
  }

  /**
   * Converts to the home terminal zone and prints a 12-hour time with the zone's short name. For
   * example, 14:05 UTC in a zone five hours behind UTC prints as 09:05 AM followed by that zone's
   * short name.
   */
  @NonNull
  public static String format(@NonNull DateTime dateTime) {
    DateTime time = dateTime.withZone(DateTimeUtil.getHomeTerminalTimeZone());
    return time.toString("hh:mm a z");
  }

  @Override protected void bind(@NonNull DvirHolder h, @NonNull DVIR item) {
    Log.d(TAG, "bind");
    h.bind(item);
  }

  @Override protected DvirHolder createHolder(@NonNull ViewGroup parent, int viewType) {
    Log.d(TAG, "createHolder");
    // Passing the parent lets the row's layout params resolve, and false leaves attaching the row
    // to the RecyclerView.
    View v = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_dvir_redesign, parent, false);
    return new DvirHolder(v);
  }

  /**
   * Callbacks for row actions: editing a record, deleting it at its current adapter position, and
   * showing the full text of a truncated description.
   */
  public interface EditDvirListener {

    void onEditDvir(DVIR dvir);

    void onDeleteDvir(DVIR dvir, int position);

    void onOpenFullText(String string);
  }

  class DvirHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_vehicle_id) TextView vehicleId;
    @BindView(R.id.tv_status) TextView status;
    @BindView(R.id.tv_time) TextView time;
    @BindView(R.id.tv_location) TextView location;
    @BindView(R.id.tv_description) TextView description;
    @BindView(R.id.iv_driver_sign_status) AppCompatImageView ivDriverSignStatus;
    @BindView(R.id.iv_mech_sign_status) AppCompatImageView ivMechSignStatus;
    @BindView(R.id.divider) View divider;
    @BindView(R.id.btn_edit) View btnEdit;
    /**
     * Loaded lazily once per holder and reused for both signature icons of every record the holder
     * shows.
     */
    private Drawable errorDrawable;
    private Drawable successDrawable;

    DvirHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    /**
     * Icon shown for a missing signature; getSuccessDrawable supplies the one for a present
     * signature.
     */
    private Drawable getErrorDrawable() {
      if (errorDrawable == null) {
        errorDrawable =
            ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_driver_sign_do);
      }
      return errorDrawable;
    }

    private Drawable getSuccessDrawable() {
      if (successDrawable == null) {
        successDrawable =
            ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_driver_sign_done);
      }
      return successDrawable;
    }

    /**
     * The edit button and its divider are always shown or hidden together.
     */
    private void setEitVisible(boolean is_working_status) {
      btnEdit.setVisibility(is_working_status ? View.VISIBLE : View.GONE);
      divider.setVisibility(is_working_status ? View.VISIBLE : View.GONE);
    }

    /**
     * Fixed records get the fixed color and no edit button. WorkOnIt and NotFixed get red text and
     * stay editable, and any other status uses normal text without edit. So only records with open
     * defects can be edited from the list.
     */
    private void setStatusColor(DvirStatus status) {
      switch (status) {
        case Fixed:
          this.status.setTextColor(context.getResources().getColor(R.color.colorDvirFixed));
          setEitVisible(false);
          break;
        case WorkOnIt:
        case NotFixed:
          this.status.setTextColor(context.getResources().getColor(R.color.red));
          setEitVisible(true);
          break;
        default:
          this.status.setTextColor(context.getResources().getColor(R.color.dvirNormalText));
          setEitVisible(false);
          break;
      }
    }

    /**
     * None means no defects were found; any status not listed falls back to "None".
     */
    private String toStringStatus(DvirStatus status) {
      switch (status) {
        case Fixed:
          return "Fixed";
        case WorkOnIt:
          return "Working On It";
        case NotFixed:
          return "Not Fixed";
        case None:
          return "No defects found";
        default:
          return "None";
      }
    }

    void bind(@Nullable DVIR dvir) {
      // Null items are skipped and no view is changed.
      if (dvir == null) return;
      vehicleId.setText(dvir.getVehicleId());
      status.setText(toStringStatus(dvir.getStatus()));
      time.setText(format(dvir.getTime()));
      location.setText(dvir.getLocation());
      setStatusColor(dvir.getStatus());
      description.setText(dvir.getDescription());
      // An empty or null signature string shows the missing icon, and any other value shows the
      // done icon; the mechanic icon follows the same rule.
      ivDriverSignStatus.setImageDrawable(
          TextUtils.isEmpty(dvir.getDriverSign().getSign()) ? getErrorDrawable()
              : getSuccessDrawable());
      ivMechSignStatus.setImageDrawable(
          TextUtils.isEmpty(dvir.getMechanicSign().getSign()) ? getErrorDrawable()
              : getSuccessDrawable());
    }

    @OnClick(R.id.btn_edit) void onEditDvirClick() {
      // The position is read at click time, so the record matches the row's current place in the
      // adapter; a null item is ignored.
      DVIR dvir = getItem(getAdapterPosition());
      if (listener != null && dvir != null) {
        listener.onEditDvir(dvir);
      }
    }

    @OnClick(R.id.delete_dvir_entry) void deleteDvir() {
      if (listener != null) {
        DVIR dvir = getItem(getAdapterPosition());
        if (dvir != null) {
          // The position is passed along so the listener can update the list at that index after
          // deletion.
          listener.onDeleteDvir(dvir, getAdapterPosition());
        }
      }
    }

    @OnClick(R.id.tv_description) void descriptionClick() {
      Layout layout = description.getLayout();
      // The layout is null until the text has been laid out. A nonzero ellipsis count on the last
      // line means the text was cut off, and only then is the full text opened.
      if (layout != null) {
        if (layout.getLineCount() > 0 && (layout.getEllipsisCount(layout.getLineCount() - 1) > 0)) {
          listener.onOpenFullText(description.getText().toString());
        }
      }
    }
  }
}
