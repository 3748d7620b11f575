/*
 * Connects MainActivity's view fields to views in its layout and routes clicks on four views to
 * its handler methods, then undoes both in unbind(). The constructor looks up each view by id in
 * the source view and assigns it to the target's field. For each clickable view it also keeps that
 * same view in a local field and attaches a DebouncingOnClickListener that calls the handler.
 * unbind() is meant to run once after construction: it clears the target's fields, detaches the
 * four listeners and then lets the base class clear its own bindings.
 */
package com.ut.eld.view.tab;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.ut.eld.R;
import com.ut.eld.view.AbsActivity_ViewBinding;

public class MainActivity_ViewBinding extends AbsActivity_ViewBinding {
  /**
   * Non-null from construction until unbind(); unbind() sets it to null, so a second call finds it
   * null and throws.
   */
  private MainActivity target;

  /**
   * Kept apart from the target's fields so unbind() can detach each listener; ic_burger has a
   * listener here but no matching field on the target.
   */
  private View fabClickView;
  private View fabAddDvirClickView;
  private View ibtnNightModeClickView;
  private View icBurgerClickView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Searches the whole window's decor view, so a view with a matching id anywhere in the
    // activity's window can be bound.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    // The base binding handles its own fields before this class binds MainActivity's.
    super(target, source);

    this.target = target;

    target.appBarLayout = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBarLayout'", AppBarLayout.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout_main, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_page_main, "field 'viewPager'", ViewPager.class);
    target.topProgressLayout = Utils.findRequiredViewAsType(source, R.id.top_progress, "field 'topProgressLayout'", RelativeLayout.class);
    // Looked up once as a plain View and then cast, so the field and the click listener share one
    // view; the quoted text names both in the failure message if the view is missing.
    View view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabClick'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    fabClickView = view;
    fabClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fabClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_add_dvir, "field 'fabAddDvir' and method 'fabAddDvirClick'");
    target.fabAddDvir = Utils.castView(view, R.id.fab_add_dvir, "field 'fabAddDvir'", FloatingActionButton.class);
    fabAddDvirClickView = view;
    fabAddDvirClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.fabAddDvirClick();
      }
    });
    target.tvToolbarTitle = Utils.findRequiredViewAsType(source, R.id.tv_toolbar_title, "field 'tvToolbarTitle'", TextView.class);
    target.tvClock = Utils.findRequiredViewAsType(source, R.id.tv_clock, "field 'tvClock'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.root, "field 'drawerLayout'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    view = Utils.findRequiredView(source, R.id.ibtn_night_mode, "field 'ibtnNightMode' and method 'toggleNightMode'");
    target.ibtnNightMode = Utils.castView(view, R.id.ibtn_night_mode, "field 'ibtnNightMode'", ImageView.class);
    ibtnNightModeClickView = view;
    ibtnNightModeClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.toggleNightMode();
      }
    });
    target.offlineContainer = Utils.findRequiredView(source, R.id.container_offline_mode, "field 'offlineContainer'");
    // Only a click handler is bound here; no field on the target receives this view.
    view = Utils.findRequiredView(source, R.id.ic_burger, "method 'drawerClick'");
    icBurgerClickView = view;
    icBurgerClickView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.drawerClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the target's view references keeps the activity from holding onto these views after
    // unbinding.
    target.appBarLayout = null;
    target.tabLayout = null;
    target.viewPager = null;
    target.topProgressLayout = null;
    target.fab = null;
    target.fabAddDvir = null;
    target.tvToolbarTitle = null;
    target.tvClock = null;
    target.toolbar = null;
    target.drawerLayout = null;
    target.navigationView = null;
    target.ibtnNightMode = null;
    target.offlineContainer = null;

    fabClickView.setOnClickListener(null);
    fabClickView = null;
    fabAddDvirClickView.setOnClickListener(null);
    fabAddDvirClickView = null;
    ibtnNightModeClickView.setOnClickListener(null);
    ibtnNightModeClickView = null;
    icBurgerClickView.setOnClickListener(null);
    icBurgerClickView = null;

    // Called last, after this class's fields and listeners are cleared.
    super.unbind();
  }
}
