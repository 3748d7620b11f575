package com.ut.eld.view.burger.check

/**
 * Progress of a check in/out: Idle until one is asked for, Loading while it is stored, then Success.
 */
sealed class CheckUiState {

    object Idle : CheckUiState()

    object Loading : CheckUiState()

    object Success : CheckUiState()
}
