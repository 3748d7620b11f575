/*
 * Small helpers shared by the screens: view visibility, RecyclerView change animations,
 * orientation, location-service and permission checks, stream-to-file copying, and posting
 * Resource states into a MutableLiveData. The Resource helpers use postValue, so they may be
 * called from any thread. The value reaches observers later on the main thread, and several posts
 * made before it is delivered collapse into the last one. The plain top-level functions with
 * @JvmName give Java callers static functions with distinct names.
 */
package com.ut.eld

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.location.LocationManager
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.ut.eld.api.Resource
import com.ut.eld.api.model.Status
import java.io.File
import java.io.InputStream

/**
 * GONE takes the view out of layout, while invisible() below keeps its space.
 */
fun View.setIsVisible(isVisible: Boolean) {
    visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun View.visible() = setIsVisible(true)

fun View.gone() = setIsVisible(false)

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Only a SimpleItemAnimator has this flag, so with another animator or none the call does nothing;
 * with it off, notifyItemChanged rebinds the row without the cross-fade.
 */
fun RecyclerView.disableChangeAnimation() {
    (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
}

fun Context.isOrientationHorizontal(): Boolean =
    resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * False also when the system hands back no LocationManager; LocationManagerCompat does the enabled
 * check across API levels.
 */
val Context.isGpsOn: Boolean
    get() = (getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
        ?.let { LocationManagerCompat.isLocationEnabled(it) } == true

/**
 * Only fine location counts here, so a user who granted coarse location alone gets false;
 * missingLocationPermissions checks both.
 */
val Context.hasLocationPermissions: Boolean
    get() = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

fun LiveData<*>.isNotObserved(): Boolean = !hasObservers()

/** Copies the whole stream to the file at [path], then closes the stream. */
fun InputStream.toFile(path: String) {
    // Both streams are closed even when copying throws; an existing file at path is overwritten.
    use { input -> File(path).outputStream().use { input.copyTo(it) } }
}

/** File.delete() without its result, for use in forEach chains. */
fun File.deleteUnit() {
    delete()
}

// Resource states posted to a LiveData from any thread.

fun <T> MutableLiveData<Resource<T>>.loading() = postValue(Resource.loading())

/**
 * Without the new name this would compile to the same JVM signature as the loading extension
 * above, a static loading(MutableLiveData) in the file class; successOf and errorOf below exist
 * for the same reason.
 */
@JvmName("loadingOf")
fun <T> loading(liveData: MutableLiveData<Resource<T>>) = liveData.loading()

fun <T> MutableLiveData<Resource<T>>.success(data: T? = null) = postValue(Resource.success(data))

@JvmName("successOf")
fun <T> success(liveData: MutableLiveData<Resource<T>>, data: T? = null) = liveData.success(data)

fun <T> MutableLiveData<Resource<T>>.error(message: String?) = postValue(Resource.error(message))

@JvmName("errorOf")
fun <T> error(liveData: MutableLiveData<Resource<T>>, message: String?) = liveData.error(message)

/**
 * These two overloads need no new name, because their second parameter types (Status, Exception)
 * differ from the String of the extension error.
 */
fun <T> error(liveData: MutableLiveData<Resource<T>>, status: Status?) = liveData.postValue(Resource.error(status))

fun <T> error(liveData: MutableLiveData<Resource<T>>, e: Exception) = liveData.postValue(Resource.error(e))

/** Whole or tenths of a mile, as "250" or "250.5"; "0" when not positive. */
fun Double.toDisplayValueOrZero(): String =
    if (this > 0) java.text.DecimalFormat("0.#", java.text.DecimalFormatSymbols(java.util.Locale.US)).format(this) else "0"
