/*
 * Screen for picking a vehicle from a searchable list, returning the choice to the caller as a
 * result extra. On creation it builds the presenter, sets up the adapter, observes the presenter's
 * liveData and then asks for vehicles; successful results with data are pushed into the adapter.
 * Typing in the id field filters the adapter, and tapping a row sets RESULT_OK with the vehicle
 * and finishes. When started with ACTION_DVIR, custom vehicles are ignored on tap.
 */
package com.ut.eld.view.tab.profile.add_vehicle.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.ut.eld.R;
import com.ut.eld.view.AbsActivity;
import com.ut.eld.view.tab.profile.add_vehicle.CompleteVehicleContract;
import com.ut.eld.view.tab.profile.add_vehicle.presenter.AddVehiclePresenter;
import com.ut.eld.view.vehicle.data.model.VehicleToConfirm;

import java.util.List;

public class AddVehicleActivity extends AbsActivity implements CompleteVehicleContract.View {
    /**
     * Extra key under which the selected VehicleToConfirm is put into the result intent.
     */
    public static final String ADD_VEHICLE_KEY = "ADD_VEHICLE_KEY";
    @Nullable
    private AddVehicleAdapter addVehicleAdapter;

    @Nullable
    private AddVehiclePresenter presenter;

    @BindView(R.id.edt_vehicle_id)
    EditText vehicleEditText;

    @BindView(R.id.rcv_vehicles)
    RecyclerView vehiclesRecyclerView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Intent actions compared in initAdapter; only ACTION_DVIR changes behaviour there.
     */
    public static String ACTION_DVIR = "ACTION_DVIR";
    public static String ACTION_PROFILE = "ACTION_PROFILE";

    /**
     * The result is delivered to the fragment's onActivityResult with this requestCode.
     */
    public static void start(Fragment fragment, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), AddVehicleActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Started without an action or request code, so the result is not delivered and custom
     * vehicles remain selectable.
     */
    public static void launch(@NonNull Activity activity) {
        Intent intent = new Intent(activity, AddVehicleActivity.class);
        activity.startActivity(intent);
    }

    public static void launch(@NonNull Activity activity, int requestCode, String action) {
        Intent intent = new Intent(activity, AddVehicleActivity.class);
        intent.setAction(action);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int onRequestLayout() {
        return R.layout.activity_vehicle_complete;
    }

    /**
     * Window features must be requested before any content is added, which is why this runs in
     * beforeAddingLayout.
     */
    @Override
    public void beforeAddingLayout() {
        super.beforeAddingLayout();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void onCreateActivity() {
        super.onCreateActivity();
        setSupportActionBar(toolbar);
        presenter = new AddVehiclePresenter(this);
        initAdapter();

        // Failed or empty results are ignored, so the list keeps whatever it showed before.
        presenter.liveData.observe(this, listResource -> {
            if (listResource.isSuccesfullAndHasData())
                renderVehicles(listResource.data);
        });
        presenter.getVehicles();
    }

    private void initAdapter() {
        // A null vehicle is ignored and the screen stays open.
        addVehicleAdapter = new AddVehicleAdapter(vehicle -> {
            if (vehicle != null) {
                // Custom vehicles cannot be picked when opened from DVIR
                if (vehicle.realmGet$isCustom() && TextUtils.equals(getIntent().getAction(), ACTION_DVIR)) {
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra(ADD_VEHICLE_KEY, vehicle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        vehiclesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        vehiclesRecyclerView.setAdapter(addVehicleAdapter);
    }

    @Override
    public void renderVehicles(@NonNull List<VehicleToConfirm> list) {
        // Adapter is set in initAdapter, which runs before any LiveData result arrives.
        if (addVehicleAdapter != null)
            addVehicleAdapter.refresh(list);
    }

    @OnClick(R.id.imgBack)
    void backClick() {
        finish();
    }

    @OnTextChanged(R.id.edt_vehicle_id)
    void vehicleIdTyping(CharSequence s) {
        // Android Filter runs performFiltering off the main thread and publishes on it, so the
        // list updates after a short delay.
        if (addVehicleAdapter != null)
            addVehicleAdapter.getFilter().filter(s.toString());
    }
}
