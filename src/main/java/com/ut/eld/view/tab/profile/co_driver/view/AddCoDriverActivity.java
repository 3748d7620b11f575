/*
 * Screen that lists co-drivers, narrows the list as the user types, and returns the tapped
 * co-driver to the calling fragment as an activity result under ARC_DRIVER_KEY. onCreateActivity
 * builds the adapter first, then creates the presenter and registers it with getLifecycle() as an
 * observer. The presenter calls back into renderCoDrivers, showToast and finishWithCoDriverResult.
 * Leaving with back sets RESULT_CANCELED.
 */
package com.ut.eld.view.tab.profile.co_driver.view;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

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
import com.ut.eld.api.model.CoDriverItem;
import com.ut.eld.shared.Logger;
import com.ut.eld.view.AbsActivity;
import com.ut.eld.view.tab.profile.co_driver.AddCoDriverContract;
import com.ut.eld.view.tab.profile.co_driver.presenter.AddCoDriverPresenter;

import java.util.List;

public class AddCoDriverActivity extends AbsActivity implements AddCoDriverContract.View {

    /**
     * The key under which finishWithCoDriverResult stores the chosen CoDriverItem in the result
     * intent.
     */
    public static final String ARC_DRIVER_KEY = "ARC_DRIVER_KEY";
    private static final String TAG = AddCoDriverActivity.class.getSimpleName();

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.rcv_co_drivers)
    RecyclerView recyclerView;

    @BindView(R.id.edt_co_driver)
    EditText coDriverEditText;

    @Nullable
    private CoDriverListAdapter adapter;
    @Nullable
    private AddCoDriverContract.Presenter presenter;

    private void initRecyclerViewAndAdapter() {
        // The adapter hands back the tapped item; taps arriving before the presenter exists are
        // ignored.
        adapter = new CoDriverListAdapter(order -> {
            if (presenter == null) return;
            presenter.onCoDriverSelected(order);
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        log("initRecyclerViewAndAdapter :: done");
    }

    private void log(@Nullable String message) {
        Logger.d(TAG,"[CO_DRIVERS_LIST] :: " + message);
    }

    private void registerPresenterLifeCycleObserver() {
        if (presenter == null) return;
        getLifecycle().addObserver(presenter);
        log("registerPresenterLifeCycleObserver :: done");
    }

    @OnClick(R.id.imgBack)
    void backClick() {
        onBackPressed();
    }

    @OnTextChanged(R.id.edt_co_driver)
    void coDriverNameTyping(CharSequence text) {
        if (adapter == null) return;
        // The adapter's Filter does the narrowing; Android filters run asynchronously and then
        // publish results to the list.
        adapter.getFilter().filter(text);
    }

    @Override
    public void finishWithCoDriverResult(@NonNull CoDriverItem coDriverItem) {
        Intent data = new Intent();
        // putExtra with this object compiles only because CoDriverItem is Serializable or
        // Parcelable; the caller reads it back with the same key.
        data.putExtra(ARC_DRIVER_KEY, coDriverItem);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed() finishes the activity, so the caller sees
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        log("onBackPressed");
        hideKeyboard();
        super.onBackPressed();
    }

    @Override
    protected void onCreateActivity() {
        super.onCreateActivity();
        setSupportActionBar(toolbar);
        // The adapter is created before the presenter, so any renderCoDrivers call the presenter
        // triggers finds a non-null adapter.
        initRecyclerViewAndAdapter();
        presenter = new AddCoDriverPresenter(this);
        registerPresenterLifeCycleObserver();
        log("onCreateActivity :: done");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    protected int onRequestLayout() {
        return R.layout.activity_add_co_driver;
    }

    public static void start(@NonNull Fragment fragment, int requestCode) {
        // The result comes back to this fragment's onActivityResult with the given requestCode.
        Intent intent = new Intent(fragment.getContext(), AddCoDriverActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void renderCoDrivers(@NonNull List<CoDriverItem> coDrivers) {
        if (adapter != null) {
            adapter.refresh(coDrivers);
            log("renderCoDrivers :: done");
        } else {
            log("renderCoDrivers :: CoDriverListAdapter is null !!!");
        }
    }

    @Override
    public void showToast(int res) {
        Toast.makeText(this, res, Toast.LENGTH_SHORT).show();
        // getString resolves the id, so the log shows the message text rather than the number.
        log("showToast :: " + getString(res));
    }

    @Override
    public void showToast(@NonNull String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        log("showToast :: " + message);
    }
}
