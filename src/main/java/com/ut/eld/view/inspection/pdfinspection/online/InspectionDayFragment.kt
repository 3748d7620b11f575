/*
 * Shows one day's report as a vertical list of PDF page bitmaps. The day's position is read from
 * the fragment arguments in onInit. onResume asks the activity-scoped view model to prepare that
 * day. The observer on bitmapReadyLiveData reacts only to emissions carrying this fragment's
 * position, reads the bitmap list from viewModel.cachedPDFs and sets the page count on the
 * adapter. Each view holder reads the same cache entry again when it binds, so the adapter stores
 * only page indexes and never the bitmaps themselves.
 */
package com.ut.eld.view.inspection.pdfinspection.online

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ut.eld.AbsFragment
import com.ut.eld.shared.AbsAdapterKt
import com.ut.eld.shared.view.EldViewHolder
import com.ut.eld.view.inspection.pdfinspection.Inspection7DaysViewModel
import databinding.LayoutListBinding
import databinding.PdfPageBinding

class InspectionDayFragment : AbsFragment<LayoutListBinding>(LayoutListBinding::inflate) {

    /**
     * Activity scope means every day fragment in the activity shares this instance and receives
     * the same bitmapReadyLiveData emissions.
     */
    private val viewModel: Inspection7DaysViewModel by activityViewModels()
    private val adapter: PdfPagesListAdapter = PdfPagesListAdapter()
    /**
     * Holds 0 until onInit reads the real value from the arguments.
     */
    private var pagePosition = 0

    companion object {
        private const val ARG_POSITION = "ARG_POSITION"

        /**
         * @param pagePosition Item's position in parent list
         */
        fun newInstance(pagePosition: Int): InspectionDayFragment {
            // The position goes into the arguments, so a fragment the system recreates still knows
            // its day.
            val fragment = InspectionDayFragment()
            val args = Bundle()
            args.putInt(ARG_POSITION, pagePosition)
            fragment.arguments = args

            return fragment
        }
    }

    override fun onInflated() {
        super.onInflated()
        // Bound to the view lifecycle, so the observer stops when the view is destroyed.
        viewModel.bitmapReadyLiveData.observe(viewLifecycleOwner) { resource ->
            log("bitmapReadyLiveData: " + resource.inspect())
            when {
                resource.isSuccessfull() -> {
                    // Emissions for other days are ignored here, because they come from the shared
                    // view model.
                    if (pagePosition == resource.data) {
                        // Only the map lookup runs under the lock; the result of get() may be
                        // null.
                        val bitmaps = synchronized(viewModel.cachedPDFs) { viewModel.cachedPDFs[pagePosition] }.get()
                        // A null bitmap list gives zero pages.
                        adapter.setPagesCount(bitmaps?.size ?: 0)
                        log("bitmapReadyLiveData: setting data")
                    }
                }

                resource.isError() -> {
                    showMessage(resource.message)
                }
            }
        }
    }

    override fun onInit() {
        super.onInit()
        // onResume and bind both depend on this value, and both run after onInit.
        pagePosition = requireArguments().getInt(ARG_POSITION)

        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        log("onResume: $pagePosition")
        // The pages are requested again on every resume, not only on the first one.
        viewModel.getPdfByPagePosition(pagePosition)
    }

    inner class PdfPagesListAdapter : AbsAdapterKt<Int, PdfPagesListAdapter.PdfPageViewHolder>() {

        /**
         * getItemCount returns this value, not the size of items.
         */
        private var pagesCount = 0

        @SuppressLint("NotifyDataSetChanged")
        fun setPagesCount(count: Int) {
            pagesCount = count

            // Appends the indexes 0 to count-1 to items; a count of 3, for example, adds 0, 1 and
            // 2.
            repeat(count) {
                items.add(it)
            }

            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PdfPageViewHolder(
            PdfPageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )

        override fun onBindViewHolder(holder: PdfPageViewHolder, position: Int) {
            holder.bind()
        }

        override fun getItemCount() = pagesCount

        /**
         * Throws, so page data can enter only through setPagesCount.
         */
        override fun refresh(data: MutableList<Int>) {
            throw IllegalStateException("Call setPagesCount(count:Int) instead")
        }

        inner class PdfPageViewHolder(private val binding: PdfPageBinding) : EldViewHolder(binding.root) {

            fun bind() {
                val bitmaps = synchronized(viewModel.cachedPDFs) { viewModel.cachedPDFs[pagePosition] }.get()
                // An adapter position outside the list gives a null bitmap, which clears the image
                // at the setImageBitmap call below.
                val bitmap = bitmaps?.getOrNull(adapterPosition)
                bitmap?.let {
                    val lp = binding.imageView.layoutParams
                    if (lp.height != it.height) {
                        // Page is shown at one and a half times the bitmap height
                        lp.height = it.height + it.height / 2
                    }
                }

                binding.imageView.setImageBitmap(bitmap)
            }
        }
    }
}
