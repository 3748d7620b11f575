/*
 * Holds typed references to the views of the fragment_inspection_7_days layout. inflate builds the
 * view tree and hands its root to bind, which looks up each required child by id and fails on the
 * first one that is missing. The root is a LinearLayout, and it also serves as the container
 * field.
 */
package com.ut.eld.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.PagerTitleStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.MaterialToolbar;
import com.ut.eld.R;

public final class FragmentInspection7DaysBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final PagerTitleStrip pageTitles;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ViewPager viewPager;

  private FragmentInspection7DaysBinding(@NonNull LinearLayout rootView,
      @NonNull PagerTitleStrip pageTitles, @NonNull ProgressBar progress,
      @NonNull LinearLayout container, @NonNull MaterialToolbar toolbar,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.pageTitles = pageTitles;
    this.progress = progress;
    this.container = container;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInspection7DaysBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root take its layout params from parent.
    // Attaching is done separately below, so the same bind path serves both cases. When
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.fragment_inspection_7_days, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInspection7DaysBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    missingId: {
      id = R.id.page_titles;
      PagerTitleStrip pageTitles = ViewBindings.findChildViewById(rootView, id);
      if (pageTitles == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      // Lookups run in a fixed order and stop at the first null. If page_titles is present but
      // progress is not, id is left at R.id.progress, and that is the name reported.
      if (progress == null) {
        break missingId;
      }

      // container needs no lookup because it is the root view itself. The cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.toolbar_log_report;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.vp_reports;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new FragmentInspection7DaysBinding((LinearLayout) rootView, pageTitles, progress,
          container, toolbar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
