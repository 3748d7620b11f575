/*
 * Declares a suspending fetch of the newest malfunction check result, possibly null.
 */
package app.location.tracking

import app.malfunction.MalfunctionCheckResult

interface LatestDataSource {
    suspend fun fetchLatest(): MalfunctionCheckResult?
}
