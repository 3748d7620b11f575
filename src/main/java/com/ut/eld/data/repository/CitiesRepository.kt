/*
 * Loads a JSON array of city names from an app asset once, keeps it in a volatile cache and posts
 * it to the caller's LiveData. The first request reads and parses the file on the disk executor,
 * and later requests post the cached list directly. The cache is checked again inside the task, so
 * a task that runs after another has filled it posts that list instead of reading the file again.
 */
package com.ut.eld.data.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.ut.eld.shared.Logger
import org.json.JSONArray
import com.ut.eld.threading.AppExecutors

object CitiesRepository {
    private fun log(msg: String?) {
        Logger.d("CitiesRepository", msg)
    }

    private const val FILE_NAME = "cities.json"
    @Volatile
    private var citiesList: ArrayList<String>? = null

    fun getCitiesAsync(context: Context, liveData: MutableLiveData<List<String>>) {
        if (citiesList == null) {
            AppExecutors.diskIO().execute {
                if (citiesList == null) {
                    log("getCitiesAsync :: start")
                    val list = ArrayList<String>()
                    val time = System.currentTimeMillis()
                    val stream = context.assets.open(FILE_NAME)
                    // The value of available() is taken as the whole asset size, and a single read
                    // is expected to fill the buffer.
                    val bytes = ByteArray(stream.available())
                    stream.read(bytes)
                    stream.close()
                    val jsonString = String(bytes)
                    val arr = JSONArray(jsonString)
                    for (i in 0 until arr.length()) {
                        list.add(arr[i] as String)
                    }
                    citiesList = list
                    liveData.postValue(citiesList)
                    log("getCitiesAsync :: done in " + (System.currentTimeMillis() - time) + " ms. Total cities -> " + citiesList?.size)
                } else {
                    liveData.postValue(citiesList)
                }
            }
        } else {
            liveData.postValue(citiesList)
        }
    }
}
