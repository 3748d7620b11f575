package certification

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.joda.time.DateTime

/**
 * A certification as screens show it (a row of the offline report): when, by whom, for which
 * vehicle and where.
 */
@Parcelize
data class CertificationEntity(
    val remoteId: String,
    val driverId: Long,
    val dateTime: DateTime,
    val action: String,
    val sequenceIDNumber: Long,
    val userName: String,
    val comment: String,
    val vehicleId: Long = 0,
    val location: String = "",
) : Parcelable
