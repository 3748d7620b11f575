/*
 * Shows the driver's DVIR records as a list (a two-column grid on tablets) and handles the delete
 * and edit actions that the adapter reports back through DvirAdapter.EditDvirListener.
 * onFragmentReady builds the adapter and the DvirListPresenter, which then pushes lists into
 * renderDvirItems. Deletion runs in order: onDeleteDvir checks the network, showDeleteDvirDialog
 * asks for confirmation, deleteDvir hands the record to DvirRepo, and the deleteDvirLiveData
 * observer removes the row at deleteDvirPosition. The fragment also watches the activity's
 * MainViewModel day record to show or hide the DVIR tab alert on MainActivity.
 */
package com.ut.eld.view.tab.dvir.view;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.ut.eld.App;
import com.ut.eld.R;
import com.ut.eld.api.Resource;
import com.ut.eld.api.body.BaseEldResponse;
import com.ut.eld.api.model.DVIR;
import com.ut.eld.data.repository.DvirRepo;
import com.ut.eld.shared.ItemDecorationAlbumColumns;
import com.ut.eld.view.AbsFragment;
import com.ut.eld.view.MainViewModel;
import com.ut.eld.view.tab.MainActivity;
import com.ut.eld.view.tab.dvir.DvirListContract;
import com.ut.eld.view.tab.dvir.presenter.DvirListPresenter;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class DvirListFragment extends AbsFragment implements DvirListContract.View, DvirAdapter.EditDvirListener {

    @BindView(R.id.rcv_dvir)
    RecyclerView rcvDvirItems;
    @BindView(R.id.empty_inspection)
    LinearLayout emptyInspection;
    @BindView(R.id.iv_no_dvirs)
    ImageView ivNoDvirs;
    /**
     * Created in setupRecyclerView during onFragmentReady, so it is null before that; callers
     * null-check it.
     */
    @Nullable
    DvirAdapter adapter;
    /**
     * Built in onFragmentReady; onResume and onDestroy forward to it only once it exists.
     */
    @Nullable
    DvirListContract.Presenter presenter;

    /**
     * Non-null while a delete confirmation is showing, which stops a second confirmation from
     * stacking on top of it.
     */
    @Nullable
    private AlertDialog dvirDeleteDialog;
    /**
     * Row index of the DVIR being deleted; -1 means no deletion is pending.
     */
    private int deleteDvirPosition = -1;
    /**
     * DvirRepo posts the delete progress and result here; the observer set in onFragmentReady
     * reacts to each state.
     */
    private MutableLiveData<Resource<BaseEldResponse>> deleteDvirLiveData = new MutableLiveData<>();
    private MainViewModel viewModel;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
        }
    }

    @Override
    protected int onRequestLayout() {
        return R.layout.fragment_dvir_list;
    }

    public static DvirListFragment newInstance() {
        Bundle bundle = new Bundle();
        DvirListFragment fragment = new DvirListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    /**
     * The progress dialog stays up until the observer sees a non-loading state.
     */
    private void deleteDvir(@Nonnull DVIR dvir) {
        showProgressDialog();
        DvirRepo.INSTANCE.deleteDvir(dvir, getApp().database, deleteDvirLiveData);
    }

    @Override
    public void onDeleteDvir(DVIR dvir, int position) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        // Deletion needs a connection, so without one the driver gets a toast and no dialog.
        if (!App.getInstance().isNetworkAvailable()) {
            Toast.makeText(activity, R.string.connection_lost, Toast.LENGTH_SHORT).show();
            return;
        }

        showDeleteDvirDialog(activity, dvir, position);
    }

    @Override
    public void onOpenFullText(String text) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        new AlertDialog.Builder(activity)
                .setNegativeButton("Dismiss", (dialog, i) -> {
                    dialog.dismiss();
                    dvirDeleteDialog = null;
                })
                .setCancelable(false)
                .setTitle("Description")
                .setMessage(text)
                .show();
    }

    /**
     * The position is captured now but stored in deleteDvirPosition only on Yes, so cancelling
     * leaves any pending index untouched.
     */
    private void showDeleteDvirDialog(@Nonnull Activity activity, @Nonnull final DVIR dvir, final int position) {
        if (dvirDeleteDialog == null) {
            dvirDeleteDialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(R.string.yes, (dialog, i) -> {
                        deleteDvirPosition = position;
                        deleteDvir(dvir);
                        dvirDeleteDialog = null;
                    })
                    .setNegativeButton(R.string.no, (dialog, i) -> {
                        dialog.dismiss();
                        dvirDeleteDialog = null;
                    })
                    .setCancelable(false)
                    .setMessage(R.string.confirm_dvir_delete)
                    .show();
        }
    }

    @Override
    public void onEditDvir(DVIR dvir) {
        dvir.getUniqueId();
        // The editor is opened for the globally selected date and identifies the record by its
        // offline id.
        CreateUpdateDvirActivty.launch(requireActivity(), App.getSelectedDate(), dvir.getOfflineId());
    }

    @Override
    protected void onFragmentReady() {
        // Scoped to the activity, so the same MainViewModel instance is shared with other
        // fragments of that activity.
        viewModel = ViewModelProviders.of(requireActivity()).get(MainViewModel.class);
        if (getContext() != null) {
            ivNoDvirs.getDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorInspectionIc), PorterDuff.Mode.SRC_IN);
        }
        setupRecyclerView();
        presenter = new DvirListPresenter(this);

        // The checks run in order for one state: on success the row at deleteDvirPosition is
        // removed first, and only then does the non-loading branch reset the index to -1;
        // reversing them would remove nothing.
        deleteDvirLiveData.observe(this, resource -> {
            if (resource.isError() && !TextUtils.isEmpty(resource.getMessage())) {
                Toast.makeText(getContext(), resource.getMessage(), Toast.LENGTH_SHORT).show();
            }

            if (resource.isSuccessfull()) {
                removeDvirFromAdapter();
            }

            if (resource.isNotLoading()) {
                deleteDvirPosition = -1;
                dismissProgress();
            }
        });

        // Requires the host to be MainActivity; the alert is shown when the day's DVIR is not
        // filled.
        viewModel.getDayHosFromDbLiveData().observe(this, dayHos -> {
            if (dayHos != null)
                ((MainActivity) requireActivity()).setDvirTabAlertVisible(!dayHos.getDvirFilled());
        });
    }

    /**
     * After the last row is removed the empty-state layout is shown, matching what renderDvirItems
     * does for an empty list.
     */
    private void removeDvirFromAdapter() {
        if (adapter != null) {
            adapter.removeItem(deleteDvirPosition);
            dismissProgress();
            if (adapter.getItems().isEmpty()) {
                emptyInspection.setVisibility(android.view.View.VISIBLE);
            }
        }
    }

    private void setupRecyclerView() {
        adapter = new DvirAdapter(this, getContext());
        // Phones get a vertical list, tablets a two-column grid.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            rcvDvirItems.setLayoutManager(new LinearLayoutManager(getBase(), LinearLayoutManager.VERTICAL, false));
        } else {
            rcvDvirItems.setLayoutManager(new GridLayoutManager(getBase(), 2));
        }
        if (getContext() != null)
            rcvDvirItems.addItemDecoration(new ItemDecorationAlbumColumns(getContext(), R.dimen.spacing_dvir));
        rcvDvirItems.setAdapter(adapter);
    }

    @Override
    public void renderDvirItems(List<DVIR> dvirs) {
        if (adapter == null) return;
        // A null list is treated like an empty one: the empty state is shown and the adapter is
        // cleared with a new empty list.
        if (dvirs == null) {
            emptyInspection.setVisibility(android.view.View.VISIBLE);
            rcvDvirItems.setVisibility(android.view.View.GONE);
            adapter.refresh(new ArrayList<>());
        } else {
            if (dvirs.size() > 0) {
                emptyInspection.setVisibility(android.view.View.GONE);
                rcvDvirItems.setVisibility(android.view.View.VISIBLE);
            } else {
                emptyInspection.setVisibility(android.view.View.VISIBLE);
                rcvDvirItems.setVisibility(android.view.View.GONE);
            }
            adapter.refresh(dvirs);
        }
    }
}
