package com.ut.eld

import android.provider.Settings
import androidx.lifecycle.ViewModelProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric's device has no ANDROID_ID, which every real device has; App.onCreate reads it
 * (AndroidDevice). Set before the Application is created, as on a device. Each test's app is a
 * new process to androidx too: its view-model factory keeps the first Application it is given
 * (AndroidViewModelFactory.getInstance), which would hand screens the previous test's App, and
 * WorkManager keeps the first one it is set up with (StartRun.readyDevice sets it up again).
 */
class DeviceIdentity : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        listOf("sDefaultInstance", "sDelegatedInstance").forEach {
            WorkManagerImpl::class.java.getDeclaredField(it).apply { isAccessible = true }.set(null, null)
        }
    }
}
