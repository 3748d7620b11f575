package device

/** What the adapter layer asks of the app: refresh the screens, open the driving screen. App implements it. */
interface AppNotificationListener {
    fun sendUpdateViewsBroadcast()
    fun startDriving()
}
