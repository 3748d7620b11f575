/*
 * Hosts the shift's tabs and the drawer's navigation. onCreateActivity builds a pager of three
 * fixed pages and swaps the two floating buttons when the DVIR tab is selected. It also routes
 * drawer items to their screens, keeps the check item's title in step with the check-status flow,
 * and listens both for the device-unavailable broadcast and for an adapter reporting a firmware
 * update. A main-thread runnable refreshes the clock and the offline banner; it is posted in
 * onResume and removed in onPause, so it runs only while the screen is resumed.
 */
package com.ut.eld.view.tab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ut.eld.AbsLogoffActivity;
import com.ut.eld.App;
import com.ut.eld.PdfViewActivity;
import com.ut.eld.R;
import com.ut.eld.SinglePaneActivity;
import com.ut.eld.data.UserData;
import com.ut.eld.services.DevicesService;
import com.ut.eld.shared.DateTimeUtil;
import com.ut.eld.shared.NightModeManager;
import com.ut.eld.view.burger.check.CheckOutDialogFragment;
import com.ut.eld.view.burger.check.CheckStateDialogViewModel;
import com.ut.eld.view.burger.check.CheckStateUseCase;
import com.ut.eld.view.chat.ChatActivityKt;
import com.ut.eld.view.dialog.DeviceUnavailableDialog;
import com.ut.eld.view.dialog.UpdateFirmwareDialogFragment;
import com.ut.eld.view.inspection.InspectionActivity;
import com.ut.eld.view.settings.SettingsActivityKt;
import com.ut.eld.view.tab.dvir.view.CreateUpdateDvirActivty;
import com.ut.eld.view.tab.dvir.view.DvirListFragment;
import com.ut.eld.view.tab.log.view.LogFragment;
import com.ut.eld.view.tab.profile.view.ProfileFragment;

import checkstatus.CheckCode;
import states.AdapterState;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen of a shift, opened once the vehicle is confirmed: the driver's tabs in a pager,
 * the home terminal clock, the night mode toggle, a banner while offline and a drawer from which
 * the driver logs off.
 */
public class MainActivity extends AbsLogoffActivity {

    /**
     * Position of the DVIR tab in the pager (Log, DVIR, Profile).
     */
    private static final int TAB_DVIR = 1;

    /**
     * The delay the clock runnable waits before posting itself again.
     */
    private static final long CLOCK_TICK_MS = 1000L;

    public static void launch(@NonNull Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @BindView(R.id.app_bar)
    AppBarLayout appBarLayout;
    @BindView(R.id.tab_layout_main)
    TabLayout tabLayout;
    @BindView(R.id.view_page_main)
    ViewPager viewPager;
    @BindView(R.id.top_progress)
    RelativeLayout topProgressLayout;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.fab_add_dvir)
    FloatingActionButton fabAddDvir;
    @BindView(R.id.tv_toolbar_title)
    TextView tvToolbarTitle;
    @BindView(R.id.tv_clock)
    TextView tvClock;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.root)
    DrawerLayout drawerLayout;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.ibtn_night_mode)
    ImageView ibtnNightMode;
    @BindView(R.id.container_offline_mode)
    View offlineContainer;

    /**
     * Bound to the main looper, so each tick touches the views on the UI thread.
     */
    private final Handler clockHandler = new Handler(Looper.getMainLooper());

    /**
     * Refreshes the clock and the offline banner every second while the screen is resumed.
     */
    private final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            tvClock.setText(DateTimeUtil.getHomeTimeStringForClock());
            offlineContainer.setVisibility(getApp().isNetworkUnavailable() ? View.VISIBLE : View.GONE);
            // Reposting at the end keeps the loop going; in the code here, only removeCallbacks in
            // onPause ends it.
            clockHandler.postDelayed(this, CLOCK_TICK_MS);
        }
    };

    /**
     * DevicesService tells that the engine adapter is out of reach; the driver picks another one or
     * keeps searching.
     */
    private final BroadcastReceiver deviceUnavailableReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final FragmentManager fragments = getSupportFragmentManager();
            // isStateSaved prevents showing a dialog after the state is saved, where the fragment
            // commit would throw. The tag lookup stops repeated broadcasts from stacking dialogs
            // under that tag.
            if (!fragments.isStateSaved() && fragments.findFragmentByTag("DeviceUnavailableDialog") == null) {
                DeviceUnavailableDialog.Companion.show(fragments);
            }
        }
    };

    @OnClick(R.id.fab)
    void fabClick() {
        // Opens the change-status screen with the current duty event type.
        SinglePaneActivity.startChangeStatus(this, UserData.INSTANCE.getCurrentDutyEventType());
    }

    @OnClick(R.id.fab_add_dvir)
    void fabAddDvirClick() {
        // The new DVIR gets the day currently selected in App, which is not necessarily today.
        CreateUpdateDvirActivty.launch(this, App.getSelectedDate(), null);
    }

    @OnClick(R.id.ibtn_night_mode)
    void toggleNightMode() {
        NightModeManager.toggleNightMode(this);
    }

    @OnClick(R.id.ic_burger)
    void drawerClick() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    protected int onRequestLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreateActivity() {
        super.onCreateActivity();
        setSupportActionBar(toolbar);
        debugView = findViewById(R.id.debug_view);

        // The pages are created once here. After the activity is recreated, FragmentPagerAdapter
        // reuses fragments the manager restored and does not call getItem for them.
        final MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), createPages());
        viewPager.setAdapter(adapter);
        // The tabs take their titles from the adapter's page titles.
        tabLayout.setupWithViewPager(viewPager);
        // The DVIR page has its new-DVIR button in place of the change-status one.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // onPageSelected fires only when the page changes, not for the first page at
                // start, so the initial button visibility comes from the layout.
                fab.setVisibility(position == TAB_DVIR ? View.GONE : View.VISIBLE);
                fabAddDvir.setVisibility(position == TAB_DVIR ? View.VISIBLE : View.GONE);
            }
        });

        // Every item first closes the drawer and is reported as handled; an item with no branch
        // only closes the drawer.
        navigationView.setNavigationItemSelectedListener(item -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            if (item.getItemId() == R.id.nav_settings) {
                SettingsActivityKt.Companion.start(this);
            } else if (item.getItemId() == R.id.nav_roadside_inspection) {
                InspectionActivity.Companion.start(this);
            } else if (item.getItemId() == R.id.nav_messages) {
                ChatActivityKt.Companion.start(this);
            } else if (item.getItemId() == R.id.nav_hos_rules) {
                PdfViewActivity.Companion.launch(this);
            } else if (item.getItemId() == R.id.nav_check_in_out) {
                checkInOrOut();
            } else if (item.getItemId() == R.id.nav_log_off) {
                logoff();
            }
            return true;
        });

        // The check in / out item offers what the server has next for the driver.
        final CheckStateUseCase checkState = getApp().checkStateUseCase;
        checkState.setup();
        // Observed with this activity as its owner. Any code other than CheckOut titles the item
        // as check in.
        FlowLiveDataConversions.asLiveData(checkState.getCheckStatusFlow()).observe(this, code ->
                navigationView.getMenu().findItem(R.id.nav_check_in_out)
                        .setTitle(code == CheckCode.CheckOut ? R.string.check_out : R.string.check_in));

        // Registered here and unregistered in onDestroy, so a broadcast can arrive while the
        // activity is stopped; that is why onReceive checks isStateSaved.
        registerLocalReceiver(deviceUnavailableReceiver, "com.ut.eld.action.update.device.unavailable.show");
        // The IOSiX adapter has a firmware update: the driver is asked, and follows it to its end.
        FlowLiveDataConversions.asLiveData(getApp().getIoSixProvider().getConnectionState()).observe(this, state -> {
            // Each emission of a connected state with an update calls show again.
            if (state instanceof AdapterState.AdapterConnected && ((AdapterState.AdapterConnected) state).getUpdateAvailable()) {
                UpdateFirmwareDialogFragment.Companion.show(getSupportFragmentManager());
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreateActivity.
        unregisterLocalReceiver(deviceUnavailableReceiver);
        super.onDestroy();
    }

    /**
     * Checks the driver in at once; checking out asks first.
     */
    private void checkInOrOut() {
        // Reads the flow's current value, so the choice matches the title the menu last showed.
        if (getApp().checkStateUseCase.getCheckStatusFlow().getValue() == CheckCode.CheckOut) {
            CheckOutDialogFragment.Companion.show(getSupportFragmentManager());
        } else {
            // The check-in view model is scoped to this activity.
            new ViewModelProvider(this).get(CheckStateDialogViewModel.class).checkIn();
        }
    }

    /**
     * The tabs, in pager order. The tab screens (daily log, DVIR list, profile) are added here as
     * they join the build.
     */
    @NonNull
    private List<Page> createPages() {
        final List<Page> pages = new ArrayList<>();
        pages.add(new Page(getString(R.string.tab_log), LogFragment.newInstance()));
        pages.add(new Page(getString(R.string.tab_dvir), DvirListFragment.newInstance()));
        pages.add(new Page(getString(R.string.profile_tab), new ProfileFragment()));
        return pages;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // post runs the first tick on the next loop pass, and the runnable repeats itself from
        // then on.
        clockHandler.post(clockTick);
    }

    @Override
    protected void onPause() {
        // Removing the callback ends the loop, so a paused screen makes no view updates.
        clockHandler.removeCallbacks(clockTick);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer before it leaves the screen.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows or hides the alert badge of the DVIR tab (the day's inspection report is missing).
     */
    public void setDvirTabAlertVisible(final boolean visible) {
        // getTabAt returns null until setupWithViewPager has made the tabs; in that case nothing
        // happens.
        final TabLayout.Tab tab = tabLayout.getTabAt(TAB_DVIR);
        if (tab == null) {
            return;
        }
        if (visible) {
            // Without a number the badge shows as a dot; a second call reuses the same badge.
            tab.getOrCreateBadge();
        } else {
            tab.removeBadge();
        }
    }

    /**
     * Asks the devices service to start (true) or to call off (false) the IOSiX firmware update.
     */
    public void startUpdateFirmwareIoSix(final boolean start) {
        // Only forwards the choice to DevicesService.
        DevicesService.requestFirmwareUpdate(this, start);
    }

    /**
     * One tab: its title and its screen.
     */
    private static final class Page {
        @NonNull
        final CharSequence title;
        @NonNull
        final Fragment fragment;

        Page(@NonNull final CharSequence title, @NonNull final Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }
    }

    /**
     * Serves the prebuilt pages in list order, each titled with its page's title.
     */
    private static final class MainPagerAdapter extends FragmentPagerAdapter {
        @NonNull
        private final List<Page> pages;

        MainPagerAdapter(@NonNull final FragmentManager fragmentManager, @NonNull final List<Page> pages) {
            // Only the page being shown is resumed; the others stay started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.pages = pages;
        }

        @NonNull
        @Override
        public Fragment getItem(final int position) {
            // Returns the instance made in createPages; the adapter never creates a fragment
            // itself.
            return pages.get(position).fragment;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return pages.get(position).title;
        }
    }
}
