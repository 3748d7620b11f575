/*
 * Shows one day's offline inspection report as a list. onCreate reads the date from the arguments
 * and passes it to the adapter. Every onResume asks the view model to load that date, so returning
 * to the fragment reloads the data. The observer shows the progress bar only while the state is
 * Loading and gives Success reports to the adapter; any other state only hides the bar.
 */
package com.ut.eld.view.inspection.pdfinspection.offline

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.AbsFragment
import com.ut.eld.R
import com.ut.eld.view.inspection.ReportItemDecoration
import com.ut.eld.visible
import databinding.LayoutListBinding
import org.joda.time.DateTime

class OfflineReportFragment : AbsFragment<LayoutListBinding>(LayoutListBinding::inflate) {

    /**
     * This is a field of the fragment, so the same adapter and its data outlive a view rebuild.
     */
    private val adapter = OfflineReportAdapter(false)

    /**
     * Set in onCreate; onResume always runs after onCreate, so getData sees a value.
     */
    private lateinit var time: DateTime
    private var position = 0

    private val viewModel by viewModels<OfflineReportViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        position = requireArguments().getInt(ARG_POSITION)
        // The cast needs a DateTime under ARG_DATE, which newInstance stores.
        time = requireArguments().getSerializable(ARG_DATE) as DateTime
        adapter.setDate(time)
    }

    override fun onResume() {
        super.onResume()
        viewModel.getData(time)
        log("onResume $this")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Shown before the first state arrives from the view model.
        progressBar.visible()
        recyclerView.setBackgroundColor(ContextCompat.getColor(view.context, R.color.colorWhite))
        recyclerView.addItemDecoration(ReportItemDecoration())
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        // Tied to viewLifecycleOwner, so the observer is removed with the view and is not added
        // twice after the view is rebuilt.
        viewModel.getOfflineReportObservable().observe(viewLifecycleOwner) {
            progressBar.visibility =
                    if (it is OfflineReportState.Loading) View.VISIBLE else View.GONE
            if (it is OfflineReportState.Success) {
                adapter.setReport(it.report)
            }
        }

    }

    /**
     * Reads the binding on every access, so it can only be used while the view exists.
     */
    private val progressBar: ProgressBar
        get() = binding.p.progressBar

    private val recyclerView: RecyclerView
        get() = binding.recyclerView

    companion object {

        private const val ARG_DATE = "ARG_DATE"
        private const val ARG_POSITION = "ARG_POSITION"
        private const val ARG_LOCATION = "ARG_LOCATION"

        /**
         * Packs the date, position and location string into the arguments that onCreate reads.
         */
        fun newInstance(dateTime: DateTime, locationString: String, position: Int): OfflineReportFragment {
            return OfflineReportFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_DATE, dateTime)
                    putSerializable(ARG_POSITION, position)
                    putString(ARG_LOCATION, locationString)
                }
            }
        }
    }

}
