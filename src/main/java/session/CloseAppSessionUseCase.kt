package session

/** Ends the driver's session in the app after the server closed it (forced logoff). */
interface CloseAppSessionUseCase {
    operator fun invoke()
}
