/*
 * Shows malfunction and diagnostic events in an alert dialog. The dialog is created at once with
 * an empty list adapter, and a coroutine fills that adapter after the events are read on the IO
 * dispatcher. Each row joins the code's name, the code itself, the time it was logged, and either
 * when it was cleared or that it is still active.
 */
package com.ut.eld.view.md

import android.app.Dialog
import android.os.Bundle
import android.widget.ArrayAdapter
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.shared.DateTimeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import malfunction.MdEventItem
import org.joda.time.DateTime

/**
 * The malfunction and data diagnostic events of the last days (the app's MD events list), newest
 * first, each with when it was logged and whether it is still active.
 */
class MdEventListDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val adapter = ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1)
        val app = requireActivity().application as App
        lifecycleScope.launch {
            // lifecycleScope ties the load to the fragment, so the load stops if the fragment is
            // destroyed first.
            val items = withContext(Dispatchers.IO) { app.mdEventsListUseCase.list() }
            // An empty result still shows one row with the none string, so the list is never blank
            // once loaded.
            adapter.addAll(items.map(::describe).ifEmpty { listOf(getString(R.string.md_events_none)) })
        }
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.md_events)
            .setAdapter(adapter, null)
            .setPositiveButton(R.string.ok, null)
            .create()
    }

    private fun describe(item: MdEventItem): String = getString(
        R.string.md_event_item,
        resources.getStringArray(R.array.md_event_codes)[item.code.ordinal],
        item.code.code,
        format(item.loggedAt),
        item.clearedAt?.let { getString(R.string.md_event_cleared, format(it)) } ?: getString(R.string.md_event_active)
    )

    /**
     * Shown in the home terminal zone as month/day and 24-hour time, with no year.
     */
    private fun format(time: DateTime): String =
        time.withZone(DateTimeUtil.getHomeTerminalTimeZone()).toString(TIME_PATTERN)

    companion object {
        private const val TAG = "MdEventListDialogFragment"
        private const val TIME_PATTERN = "MM/dd HH:mm"

        // Each call shows a new dialog under the same tag.
        fun show(fragmentManager: FragmentManager) {
            MdEventListDialogFragment().show(fragmentManager, TAG)
        }
    }
}
