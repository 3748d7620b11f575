/*
 * Shared base screen for a DVIR form. It binds the form's views and turns button, radio, time,
 * vehicle and back taps into abstract callbacks that subclasses implement. It also offers setters
 * that subclasses call to fill the form. Button and radio labels are string resource ids kept in
 * each view's tag, so the matching set...Text call must come before the tap that reads the tag
 * back. Vehicle choice goes out through AddVehicleActivity and returns in onActivityResult, which
 * shows the vehicle id and hands the vehicle to onVehicleObtained. Signatures arrive as base64
 * strings from SignatureDialogs and are drawn through Glide.
 */
package com.ut.eld.view.tab.dvir.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.UiThread;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.ut.eld.R;
import com.ut.eld.dialogs.SignatureDialogs;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.DialogsUtil;
import com.ut.eld.shared.Logger;
import com.ut.eld.view.AbsActivity;
import com.ut.eld.view.tab.dvir.data.DvirStatus;
import com.ut.eld.view.tab.profile.add_vehicle.view.AddVehicleActivity;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import org.joda.time.DateTime;

public abstract class AbsDvirActivity extends AbsActivity {

    /**
     * Request code for the vehicle picker. onActivityResult acts only on results that carry this
     * code, RESULT_OK and the ADD_VEHICLE_KEY extra.
     */
    public static final int RC_SELECT_VEHICLE = 319;
    private static final String TAG = AbsDvirActivity.class.getSimpleName();

    @BindView(R.id.title_bar_dvir)
    TextView headerTitle;
    @BindView(R.id.description_container)
    View descriptionContainer;
    @BindView(R.id.rg_dvir)
    RadioGroup rgQuestions;
    /**
     * rb1 and rb2 are the left and right answers of rgQuestions. Their tags hold the label
     * resource id that rgCheckChange reads.
     */
    @BindView(R.id.radio1)
    RadioButton rb1;
    @BindView(R.id.radio2)
    RadioButton rb2;
    @BindView(R.id.btn_left)
    Button btnLeft;
    @BindView(R.id.btn_right)
    Button btnRight;
    @BindView(R.id.edt_description)
    EditText edtDescription;
    @BindView(R.id.iv_mech_sig)
    ImageView ivMechSign;
    @BindView(R.id.iv_driver_sig)
    ImageView ivDriverSign;
    @BindView(R.id.sig_container)
    View sigContainer;
    @BindView(R.id.tv_dvir_time_edit)
    TextView tvTimeEdit;
    @BindView(R.id.et_dvir_location_edit)
    EditText edtLocationEdit;
    @BindView(R.id.tv_select_vehicle)
    TextView tvVehicle;

    /**
     * Both this method and editTimeClick are bound to the same view, and a tap calls editTimeClick
     * first, then this one.
     */
    @OnClick(R.id.tv_dvir_time_edit)
    void time(){
    }

    @OnClick(R.id.et_dvir_location_edit)
    void location(){
    }

    @Override
    protected int onRequestLayout() {
        return R.layout.activity_dvir;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The extra is read only when the request code, RESULT_OK and the extra key all match. A
        // null vehicle in the extra is ignored.
        if (requestCode == RC_SELECT_VEHICLE && resultCode == RESULT_OK && data.hasExtra("ADD_VEHICLE_KEY")) {
            VehicleToConfirm vehicle = (VehicleToConfirm) data.getSerializableExtra("ADD_VEHICLE_KEY");
            if (vehicle != null) {
                // Shows the vehicle id on the form first, then passes the whole vehicle to the
                // subclass.
                displayVehicle(vehicle.getDisplayVehicleId());
                onVehicleObtained(vehicle);
            }
        }
    }

    /**
     * Returns the typed location, or an empty string when the field is empty, so this method never
     * returns null.
     */
    @Nullable
    protected String getLocationDvir(){
        if(TextUtils.isEmpty(edtLocationEdit.getText().toString())){
            return "";
        }
        return edtLocationEdit.getText().toString();
    }

    protected void setDvirLocation(String loc){
        // A null location leaves the field's current text untouched.
        if(loc == null){
            return;
        }
        edtLocationEdit.setText(loc);
        // Puts the cursor after the last character so further typing appends to the text.
        edtLocationEdit.setSelection(loc.length());
    }

    protected void setDvirTime(DateTime lastvalidDVIRTime){
        tvTimeEdit.setText(format(lastvalidDVIRTime));
    }

    @OnClick(R.id.imgBack)
    void backClick() {
        onBackPressed();
    }

    /**
     * Converts the instant to the home terminal time zone and renders it as 12-hour time. For
     * example, 14:05 there becomes "02:05 PM" followed by the zone's short name, and the date is
     * dropped.
     */
    @NonNull
    public static String format(@NonNull DateTime dateTime) {
        dateTime = dateTime.withZone(DateTimeUtil.getHomeTerminalTimeZone());
        return dateTime.toString("hh:mm a z");
    }

    @OnClick(R.id.tv_dvir_time_edit)
    void editTimeClick(){
        onTimeEditClicked();
    }

    protected abstract void onTimeEditClicked();

    protected abstract void onVehicleObtained(VehicleToConfirm vehicle);

    @UiThread
    protected void displayVehicle(@Nullable String displayVehicleId) {
        if (displayVehicleId != null) {
            tvVehicle.setText(displayVehicleId);
        }
    }

    @OnClick({R.id.tv_select_vehicle})
    void selectVehicleClick(){
        showSelectVehiclePage();
    }

    /**
     * Handles clicks on either radio. A click is forwarded only if it leaves the button checked,
     * and it passes the label resource id from the button's tag, so setLeftRadioText or
     * setRightRadioText must have run first.
     */
    @OnClick({R.id.radio1, R.id.radio2})
    void rgCheckChange(@NonNull RadioButton checked) {
        boolean checkedItem = checked.isChecked();
        switch (checked.getId()){
            case R.id.radio1:
                if(checkedItem) onLeftRadioChecked((int)checked.getTag());
                break;
            case R.id.radio2:
                if(checkedItem) onRightRadioChecked((int)checked.getTag());
                break;
        }
    }

    /**
     * Checks the visibility of the description edit field itself, not of descriptionContainer.
     */
    protected boolean isDescVisible(){
        return edtDescription.getVisibility()==View.VISIBLE;
    }

    protected void showDriverSignatureDialog(@NonNull final DvirStatus dvirStatus) {
        showSignatureDialog(dvirStatus, true);
    }

    protected void showMechanicSignatureDialog(@NonNull DvirStatus dvirStatus) {
        showSignatureDialog(dvirStatus, false);
    }

    private void showSelectVehiclePage(){
        AddVehicleActivity.launch(AbsDvirActivity.this,
                RC_SELECT_VEHICLE, AddVehicleActivity.ACTION_DVIR);
    }

    /**
     * These hooks do nothing by default. Subclasses override them to receive the signature
     * captured in showSignatureDialog along with the status the dialog was opened for.
     */
    protected void onDriverSignatureDone(@NonNull String signature, @NonNull DvirStatus status) {

    }

    protected void onMechanicSignatureDone(@NonNull String signature, @NonNull DvirStatus status) {

    }

    /**
     * Both buttons dismiss the dialog before calling onSkipSignature, the positive one with isOk
     * true and the negative one with false. The status and description are passed through
     * unchanged.
     */
    protected void showDialogSkipMechanicSignature(final DvirStatus dvirStatus, final String mechDescription) {

        DialogInterface.OnClickListener positiveListener = (dialog, which) -> {
            dialog.dismiss();
            onSkipSignature(dvirStatus, mechDescription, true);
        };

        DialogInterface.OnClickListener negativeListener = (dialog, which) -> {
            dialog.dismiss();
            onSkipSignature(dvirStatus, mechDescription, false);
        };
        DialogsUtil.showSkipSignaturedialog(this, positiveListener, negativeListener);

    }


    protected abstract void onSkipSignature(DvirStatus dvirStatus, String mechDescription, boolean isOk);

    /**
     * The tag was set by setLeftButtonText, so the subclass receives the resource id of the label
     * shown on the button, not the view.
     */
    @OnClick(R.id.btn_left)
    void leftClick(View view) {
        onLeftButtonClicked((int)view.getTag());
    }

    protected abstract void onLeftButtonClicked(@StringRes int idTitle);

    @OnClick(R.id.btn_right)
    void rightClick(View view) {
        onRightButtonClicked((int)view.getTag());
    }

    protected abstract void onRightButtonClicked(@StringRes int idTitle);

    protected abstract void onLeftRadioChecked(@StringRes int check);

    protected abstract void onRightRadioChecked(@StringRes int check);

    /**
     * One dialog serves both signers. isDriver is captured when the dialog opens and picks which
     * hook receives the resulting signature.
     */
    private void showSignatureDialog(@NonNull final DvirStatus status, final boolean isDriver) {
        SignatureDialogs.show(getSupportFragmentManager(), signature -> {
            if (isDriver) {
                onDriverSignatureDone(signature, status);
            } else {
                onMechanicSignatureDone(signature, status);
            }
        });
    }

    protected void setHeaderTitle(@StringRes int resId) {
        headerTitle.setText(resId);
    }

    protected void setLeftButtonText(@StringRes int resId) {
        // The tag keeps the id so leftClick can report which label the button showed when it was
        // tapped.
        btnLeft.setText(resId);
        btnLeft.setTag(resId);
    }

    protected void setRightButtonText(@StringRes int resId) {
        btnRight.setText(resId);
        btnRight.setTag(resId);
    }

    protected void setLeftRadioText(@StringRes int resId) {
        rb1.setText(resId);
        rb1.setTag(resId);
    }

    protected void setRightRadioText(@StringRes int resId) {
        rb2.setText(resId);
        rb2.setTag(resId);
    }

    protected void setDescription(@NonNull String description) {
        edtDescription.setText(description);
    }

    protected @Nullable
    String getDesc(){
        // Blank or whitespace-only text yields "None". Otherwise the trimmed text is returned,
        // e.g. "  flat tire " gives "flat tire".
        if(TextUtils.isEmpty(edtDescription.getText().toString().trim()))
            return "None";
        return edtDescription.getText().toString().trim();
    }

    protected void setMechSig(@NonNull String sig) {
        glideLoad(ivMechSign, sig);
    }

    protected void setDriverSig(@NonNull String sig) {
        glideLoad(ivDriverSign, sig);
    }

    private void glideLoad(@NonNull ImageView imageView, @NonNull String base64) {

        // An empty string clears the image currently shown.
        if (TextUtils.isEmpty(base64)) {
            imageView.setImageBitmap(null);
        }

        // The view is made visible before decoding. Errors thrown while decoding or loading, such
        // as malformed base64, are logged to file and not rethrown.
        try {
            imageView.setVisibility(View.VISIBLE);
            byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
            Glide.with(this).load(decodedString).into(imageView);

        } catch (Exception e) {
            Logger.logFile(TAG, "glideLoad :: exception loading bitmap base 64 " + e.toString());
        }
    }

    /**
     * @param type 0 = Unchecked,1 = Left Checked, 2 = Right Checked, -1 = Clear All and hide Right Radio
     */
    protected void setCurrentSelection(int type) {
        // Any value other than 1, 2 or -1, including 0, just clears the check.
        if (type == 1) {
            rgQuestions.check(R.id.radio1);
        } else if (type == 2) {
            rgQuestions.check(R.id.radio2);
        } else if (type == -1) {
            // -1 also hides the right radio with INVISIBLE, which keeps its space in the layout.
            // Nothing in this class shows it again.
            rgQuestions.clearCheck();
            rgQuestions.findViewById(R.id.radio2).setVisibility(View.INVISIBLE);
        } else {
            rgQuestions.clearCheck();
        }
    }

    protected void setSigContainerVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE, so the hidden container takes no space.
        sigContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Stops taps on the right button and dims it to 30% opacity. Its text, tag and enabled state
     * are left as they are.
     */
    protected void dissableButtonDriverSign() {
        btnRight.setClickable(false);
        btnRight.setAlpha(0.3f);
    }
}
