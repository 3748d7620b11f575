/*
 * Binds the chart_mark layout, a FrameLayout root holding a card and a text view. bind finds both
 * by id and throws, naming the first one missing.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.ut.eld.R;

public final class ChartMarkBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView coloredCard;

  @NonNull
  public final TextView text;

  private ChartMarkBinding(@NonNull FrameLayout rootView, @NonNull MaterialCardView coloredCard,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.coloredCard = coloredCard;
    this.text = text;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form that delegates with a null parent and attaching off, so the root is created
   * without layout params from any parent and stays detached.
   */
  @NonNull
  public static ChartMarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChartMarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied by addView below rather than by the inflater, so a true flag with
    // a null parent fails there.
    View root = inflater.inflate(R.layout.chart_mark, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChartMarkBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required one can be reported by name.
    int id;
    missingId: {
      // cv_colored is checked before text, so when both are absent the message names cv_colored
      // and the text lookup never runs.
      id = R.id.cv_colored;
      MaterialCardView coloredCard = ViewBindings.findChildViewById(rootView, id);
      if (coloredCard == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout and throws ClassCastException otherwise,
      // even after both children were found.
      return new ChartMarkBinding((FrameLayout) rootView, coloredCard, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
