/*
 * Connects the firmware update dialog to the views in its layout, and later disconnects it. The
 * constructor finds each required view by id and stores it in the dialog's fields. The four
 * buttons also get debounced click listeners that call methods on the dialog. The Continue and
 * Retry buttons both call the same continue method. unbind clears every field the constructor set
 * and removes the listeners, and it can succeed only once per binding.
 */
package com.ut.eld.view.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ut.eld.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class UpdateFirmwareIoSixDialog_ViewBinding implements Unbinder {
   private UpdateFirmwareIoSixDialog target;
   /**
    * The clickable views are kept separately from the dialog's fields so unbind can still reach
    * them and remove their listeners after those fields are nulled.
    */
   private View viewBtnContinue;
   private View viewBtnDismiss;
   private View viewBtnOkClose;
   private View viewBtnRetry;

   @UiThread
   public UpdateFirmwareIoSixDialog_ViewBinding(UpdateFirmwareIoSixDialog target, View source) {
      this.target = target;
      target.materialProgressBar = Utils.findRequiredViewAsType(source, R.id.material_progress_bar, "field 'materialProgressBar'", MaterialProgressBar.class);
      // One local view reference is reused for each button in the same four steps: look it up,
      // cast it into the dialog's field, keep it here, then attach the listener.
      View view = Utils.findRequiredView(source, R.id.btn_continue_update_firmware, "field 'btnContinue' and method 'continueUpdateFirmware'");
      target.btnContinue = Utils.castView(view, R.id.btn_continue_update_firmware, "field 'btnContinue'", AppCompatButton.class);
      this.viewBtnContinue = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.continueUpdateFirmware();
         }
      });
      view = Utils.findRequiredView(source, R.id.btn_dismiss_update_firmware, "field 'btnDismiss' and method 'setBtnDismiss'");
      target.btnDismiss = Utils.castView(view, R.id.btn_dismiss_update_firmware, "field 'btnDismiss'", AppCompatButton.class);
      this.viewBtnDismiss = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.setBtnDismiss();
         }
      });
      // Retry goes to continueUpdateFirmware, just like Continue, so retrying a failed update runs
      // the same path as the first attempt.
      view = Utils.findRequiredView(source, R.id.btn_retry_update_firmware, "field 'btnRetry' and method 'continueUpdateFirmware'");
      target.btnRetry = Utils.castView(view, R.id.btn_retry_update_firmware, "field 'btnRetry'", AppCompatButton.class);
      this.viewBtnRetry = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.continueUpdateFirmware();
         }
      });
      // The OK/close button is bound like the others, but it sends clicks to its own setBtnOkClose
      // handler.
      view = Utils.findRequiredView(source, R.id.btn_ok_close, "field 'btnOkClose' and method 'setBtnOkClose'");
      target.btnOkClose = Utils.castView(view, R.id.btn_ok_close, "field 'btnOkClose'", AppCompatButton.class);
      this.viewBtnOkClose = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
         @Override
         public void doClick(View v) {
            target.setBtnOkClose();
         }
      });
      // The two status text views take no clicks, so they only need a lookup and a cast.
      target.headerStatus = Utils.findRequiredViewAsType(source, R.id.update_status_header, "field 'headerStatus'", TextView.class);
      target.msgStatus = Utils.findRequiredViewAsType(source, R.id.update_status_msg, "field 'msgStatus'", TextView.class);
   }

   @CallSuper
   public void unbind() {
      // target is read into a local before it is nulled, so the clearing below still has a
      // reference to the dialog.
      UpdateFirmwareIoSixDialog target = this.target;
      if (target == null) {
         // A second unbind call lands here because the first one set target to null.
         throw new IllegalStateException("Bindings already cleared.");
      } else {
         this.target = null;
         target.materialProgressBar = null;
         target.btnContinue = null;
         target.btnDismiss = null;
         target.btnRetry = null;
         target.btnOkClose = null;
         target.headerStatus = null;
         target.msgStatus = null;
         // Each listener holds a reference to the dialog, so removing it lets the dialog be
         // released even if the button view stays around.
         this.viewBtnContinue.setOnClickListener(null);
         this.viewBtnContinue = null;
         this.viewBtnDismiss.setOnClickListener(null);
         this.viewBtnDismiss = null;
         this.viewBtnRetry.setOnClickListener(null);
         this.viewBtnRetry = null;
         this.viewBtnOkClose.setOnClickListener(null);
         this.viewBtnOkClose = null;
      }
   }
}
