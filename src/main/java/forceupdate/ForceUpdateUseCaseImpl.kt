package forceupdate

import com.ut.eld.BuildConfig
import com.ut.eld.services.DevicesService
import com.ut.eld.view.Loggable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * While an update is required, DevicesService's lock is on, so the adapters' speed counts as 0 and
 * no driving starts on an outdated build.
 */
class ForceUpdateUseCaseImpl : ForceUpdateUseCase, Loggable {

    private val currentVersionCode: Int = BuildConfig.VERSION_CODE

    private val updateRequired = MutableStateFlow(false)

    override fun setMinimumVersionCode(versionCode: Int) {
        val required = versionCode > 0 && currentVersionCode < versionCode
        if (updateRequired.value != required) {
            logToFile("[ForceUpdate] minimum $versionCode, current $currentVersionCode -> required $required")
        }
        updateRequired.value = required
        DevicesService.forceUpdateLocked = required
    }

    override fun isUpdateRequired(): Boolean = updateRequired.value

    override fun observeUpdateRequired(): StateFlow<Boolean> = updateRequired.asStateFlow()
}
