/*
 * Fetches the 8-day log report and posts it to the caller's LiveData, which is set to loading
 * first. Both steps run on the network executor, so the caller returns at once.
 */
package com.ut.eld.data.repository

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.ut.eld.api.Resource
import com.ut.eld.api.RetrofitManager
import com.ut.eld.api.body.LogReportResponse
import com.ut.eld.loading
import com.ut.eld.threading.AppExecutors

object LogReportRepository {
    private fun log(msg: String) {
        Log.d("LogReportRepository", msg)
    }

    fun getLogReports(liveData: MutableLiveData<Resource<LogReportResponse>>) {
        AppExecutors.networkIO().execute {
            liveData.loading()
            log("getLogReports :: begin")
            val resource = Resource.fromCall(RetrofitManager.getApi().get8DayReport())
            log("getLogReports :: ${resource.inspect()}")
            liveData.postValue(resource)
        }
    }
}
