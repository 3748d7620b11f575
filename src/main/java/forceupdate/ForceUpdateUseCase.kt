package forceupdate

import kotlinx.coroutines.flow.StateFlow

/**
 * Whether this build must be updated before the app may be used: an update checker reports the
 * lowest version code the fleet accepts, and while this build is older the update is required.
 */
interface ForceUpdateUseCase {
    /** Records the lowest accepted version code; 0 or less means no requirement. */
    fun setMinimumVersionCode(versionCode: Int)
    fun isUpdateRequired(): Boolean
    fun observeUpdateRequired(): StateFlow<Boolean>
}
