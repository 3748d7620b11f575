package app.malfunction

/** The outcome of a malfunction check, as a LatestDataSource fetches the latest one. */
class MalfunctionCheckResult
