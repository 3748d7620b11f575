/*
 * Binds a recap layout of nine text views: totalWorked, remaining, and day1 through day7. inflate
 * builds R.layout.recap, adds it to parent on request, and passes the root to the constructor,
 * which fills every field with a findViewById lookup on that root.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ut.eld.R;

/**
 * Holds the views of recap: the day's worked and remaining time and the worked time of the last seven days.
 */
public final class RecapBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull public final TextView totalWorked;
  @NonNull public final TextView remaining;
  /**
   * Seven separate fields, one for each id from R.id.day1 to R.id.day7, not an array, so each one
   * is set by name.
   */
  @NonNull public final TextView day1;
  @NonNull public final TextView day2;
  @NonNull public final TextView day3;
  @NonNull public final TextView day4;
  @NonNull public final TextView day5;
  @NonNull public final TextView day6;
  @NonNull public final TextView day7;

  private RecapBinding(@NonNull View rootView) {
    this.rootView = rootView;
    totalWorked = rootView.findViewById(R.id.total_worked);
    remaining = rootView.findViewById(R.id.remaining);
    day1 = rootView.findViewById(R.id.day1);
    day2 = rootView.findViewById(R.id.day2);
    day3 = rootView.findViewById(R.id.day3);
    day4 = rootView.findViewById(R.id.day4);
    day5 = rootView.findViewById(R.id.day5);
    day6 = rootView.findViewById(R.id.day6);
    day7 = rootView.findViewById(R.id.day7);
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static RecapBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false makes the inflater return the recap root for the constructor; attachToParent true
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.recap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return new RecapBinding(root);
  }
}
