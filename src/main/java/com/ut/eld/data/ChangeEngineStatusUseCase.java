package com.ut.eld.data;

/**
 * Use case of ChangeEngineStateInteractor, which syncs the recorded engine states.
 */
public interface ChangeEngineStatusUseCase {
}
