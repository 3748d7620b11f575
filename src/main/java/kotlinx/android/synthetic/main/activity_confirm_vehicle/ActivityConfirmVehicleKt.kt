/*
 * Extension properties that look up views of the activity_confirm_vehicle layout on an Activity by
 * id, calling findViewById on every access instead of caching the result.
 */
package kotlinx.android.synthetic.main.activity_confirm_vehicle

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ut.eld.R

// Views of layout activity_confirm_vehicle.

val Activity.swipeRefreshLayout: SwipeRefreshLayout get() = findViewById(R.id.swipeRefreshLayout)
val Activity.list: RecyclerView get() = findViewById(R.id.list)
val Activity.noVehiclesView: View get() = findViewById(R.id.noVehiclesView)
val Activity.pb: ProgressBar get() = findViewById(R.id.pb)
