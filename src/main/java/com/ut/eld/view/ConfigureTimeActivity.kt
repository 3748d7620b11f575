/*
 * Checks the device clock against a reference UTC time and keeps a non-cancelable dialog open
 * until the clock matches or the user acts. onResume either shows a progress dialog and runs
 * doConfigurations, or, if an earlier retrieval was flagged as failed in Pref, goes straight to an
 * action-required dialog. doConfigurations asks the server on the network executor and falls back
 * to a GPS fix. Both paths write the Pref flags and end in setLocationTime, which saves the time,
 * hides the progress dialog and either finishes or shows the difference or failure view.
 */
package com.ut.eld.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.TextView

import androidx.annotation.WorkerThread

import com.ut.eld.App
import com.ut.eld.R
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.model.ELDLocation
import com.ut.eld.shared.DateTimeUtil
import com.ut.eld.shared.Logger
import com.ut.eld.shared.Pref
import com.ut.eld.shared.UrlHelper
import com.ut.eld.shared.time.TimeChecker
import com.ut.eld.threading.AppExecutors
import com.ut.eld.threading.BackgroundTask
import com.ut.eld.threading.LocationFetchTask

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

import vitaliy.gerasymchuk.base.abs_activities.AbsSensorsActivity
import vitaliy.gerasymchuk.base.enums.NetworkState

class ConfigureTimeActivity : AbsSensorsActivity() {

	private var autoConfigDialog: ProgressDialog? = null
	private var manualConfigDialog: Dialog? = null
	private var previousNetworkState: NetworkState = NetworkState.UNDEFINED
	/**
	 * Set while getTime runs so a network reconnect doesn't start a second server request.
	 */
	private var isGettingServerTime = false
	/**
	 * Cleared only in onPostExecute, so at most one GPS fetch runs at a time.
	 */
	private var isGettingLocation = false
	private lateinit var app: App

	companion object {
		private const val CLOCK_TIME_PATTERN = "yyyy-MM-dd h:mm a"

		fun launch(context: Context) {
			// isLaunched is set in onCreateActivity and cleared in onDestroy, so a second launch
			// while an instance exists does nothing; NEW_TASK lets a non-activity context start
			// it.
			if (!isLaunched) {
				context.startActivity(Intent(context, ConfigureTimeActivity::class.java).apply {
					flags = Intent.FLAG_ACTIVITY_NEW_TASK
				})
			}
		}

		var isLaunched = false
	}

	/**
	 * No layout resource; everything shown comes from the dialogs built below.
	 */
	override fun onRequestLayout() = View.NO_ID

	override fun onCreateActivity() {
		isLaunched = true
		app = application as App
	}

	override fun onDestroy() {
		super.onDestroy()
		isLaunched = false
		autoConfigDialog?.dismiss()
		manualConfigDialog?.dismiss()
	}

	override fun onNetworkStateChanged(state: NetworkState) {
		super.onNetworkStateChanged(state)
		// Fires only on a transition into ON, e.g. UNDEFINED→ON runs the check but ON→ON does not.
		if (previousNetworkState != NetworkState.ON && state == NetworkState.ON) {
			if (!isGettingServerTime)
				doConfigurations()
		}
		previousNetworkState = state

	}

	private fun doConfigurations() {
		if (app.isNetworkAvailable()) {
			log("[AUTO_CONFIG] :: executing server request")
			AppExecutors.getNetworkIO().execute {
				// getTime blocks this executor thread; on failure the GPS fallback is started from
				// the same thread.
				if (!getTime()) {
					log("[AUTO_CONFIG] :: FAILED! -> continue to GPS.")
					getGpsTime()
				} else {
					AppExecutors.mainThread.execute {
						autoConfigDialog?.dismiss()
					}
				}
			}
		} else {
			getGpsTime()
		}
	}

	/**
	 * Must be executed from a background thread
	 * @return true on success / false on failure
	 * */
	@WorkerThread
	fun getTime(): Boolean {
		try {
			isGettingServerTime = true
			val response = RetrofitManager.getApi().getTime(UrlHelper.getTimeUrl()).execute()
			response.body()?.let {
				// Flags are written only when a body arrives; a null body or an exception leaves
				// them unchanged.
				Pref.setTimeRetrievalFailed(null == it.time)
				Pref.setTimeRetrieved(null != it.time)
				if (it.time != null) {
					log("[UTC_SERVER] :: fetched ${it.time}")
					setLocationTime(it.time)
					isGettingServerTime = false
					return true
				}
			} ?: run {
				log("[UTC_SERVER] :: failure. Body is null")
			}
		} catch (e: Exception) {
			log("[UTC_SERVER] :: failure. Exception $e")
		}
		// Reached on a null body, a null time or an exception.
		isGettingServerTime = false
		return false
	}

	fun getGpsTime() {
		if (!isGettingLocation) {
			isGettingLocation = true
			LocationFetchTask<ELDLocation>(false, true, object : LocationFetchTask.LocationFetchCallback<ELDLocation> {
				override fun doInBackground(location: ELDLocation?, currentTime: DateTime) = location
			}, object : BackgroundTask.Callback<ELDLocation> {
				override fun onPostExecute(result: ELDLocation?) {
					isGettingLocation = false
					result?.let {
						log("[AUTO_CONFIG] :: [SUCCESS] :: ${DateTime.now().withZone(DateTimeZone.UTC).withMillis(it.time)}")
						setLocationTime(it.time)
					} ?: run {
						log("[AUTO_CONFIG] :: [GPS] :: FAILED!")
					}
					// Failures here, including from setLocationTime(null), are swallowed so the
					// callback completes.
					try {
						Pref.setTimeRetrievalFailed(result == null)
						Pref.setTimeRetrieved(result != null)
						// With no time, the failure view appears only if TimeChecker still reports
						// a difference; otherwise the screen finishes.
						if (result == null) setLocationTime(null)
					} catch (e: Exception) {
					}

				}
			})
		}
	}

	override fun onResume() {
		super.onResume()
		// After an earlier failure, no auto sync runs: the difference view is shown if a time was
		// retrieved and the clocks still differ, otherwise the failure view.
		if (!Pref.isTimeRetrievalFailed()) {
			showTimeIsConfiguringDialog()
			doConfigurations()
		} else {
			showActionRequiredDialog(
					if (Pref.isTimeRetrieved() && TimeChecker.isGpsTimeAndDeviceTimeDifference())
						getTimeDiffView() else getTimeRetrievalFailureView())
		}
	}

	@SuppressLint("InflateParams")
	private fun getTimeDiffView(): View {
		val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_time_diff, null)
		log("[TIME] :: ${DateTime(DateTimeUtil.utcNow().millis, DateTimeZone.getDefault())}")
		// Shows the reference UTC time in the device zone as a 12-hour clock with AM/PM; the
		// button opens date settings and closes this screen.
		contentView.findViewById<TextView>(R.id.tv_correct_time).text = DateTime(DateTimeUtil.utcNow().millis, DateTimeZone.getDefault()).toString(CLOCK_TIME_PATTERN)
		contentView.findViewById<View>(R.id.incorrect).setOnClickListener {
			startActivity(Intent(Settings.ACTION_DATE_SETTINGS))
			finish()
		}
		return contentView
	}

	@SuppressLint("InflateParams")
	private fun getTimeRetrievalFailureView(): View {
		val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_time_check_failed, null)
		// Opens Wi-Fi settings and leaves this screen running, so onResume repeats the check on
		// return.
		contentView.findViewById<View>(R.id.incorrect).setOnClickListener { startActivityForResult(Intent(Settings.ACTION_WIFI_SETTINGS), 0) }
		return contentView
	}

	private fun hideAutoConfigDialog() {
		autoConfigDialog?.dismiss()
	}

	fun log(message: String) {
		Logger.logToFileNew("ConfigureTimeActivity", "[TIME_CHECK] :: $message")
	}

	private fun setLocationTime(time: Long?) {
		// A null time saves nothing but still runs the UI steps below.
		time?.let {
			TimeChecker.saveLastUtcTime(it)
		}
		// Posted to the UI thread because getTime calls this from the network executor.
		runOnUiThread {
			hideAutoConfigDialog()
			if (TimeChecker.isGpsTimeAndDeviceTimeDifference()) {
				showActionRequiredDialog(
						if (time == null) getTimeRetrievalFailureView() else getTimeDiffView())
			} else {
				finish()
			}
		}
	}

	@SuppressLint("InflateParams")
	private fun showActionRequiredDialog(contentView: View) {
		if (isFinishing) return

		// Swaps the content of an already showing dialog instead of stacking a second one.
		if (null != manualConfigDialog && manualConfigDialog?.isShowing == true) {
			manualConfigDialog?.setContentView(contentView)
			return
		}
		manualConfigDialog = Dialog(this).apply {
			requestWindowFeature(Window.FEATURE_NO_TITLE)
			setCancelable(false)
			setContentView(contentView)
		}
		manualConfigDialog?.show()
	}


	private fun logCurrentTime() {
		TimeChecker.logTime()
	}

	@SuppressLint("InflateParams")
	private fun showTimeIsConfiguringDialog() {
		logCurrentTime()
		if (isFinishing) return
		// Skips the progress dialog while either dialog is showing, so it never covers the
		// action-required dialog.
		if (autoConfigDialog != null && autoConfigDialog?.isShowing == true) return
		if (manualConfigDialog != null && manualConfigDialog?.isShowing == true) return
		autoConfigDialog = ProgressDialog(this@ConfigureTimeActivity).apply {
			setMessage("Time sync in progress. This may take a couple of minutes. Please, wait...")
			setCancelable(false)
		}
		autoConfigDialog?.show()

	}
}
