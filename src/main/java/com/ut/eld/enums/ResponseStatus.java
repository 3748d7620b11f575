package com.ut.eld.enums;

/**
 * Ok is the success value; the rest name failure causes. Reordering constants changes their
 * ordinal() values.
 */
public enum ResponseStatus {
    Ok,                     // Success
    ConcurrentLogon,
    NotAuthorized,
    SessionInvalid,
    SessionForciblyClosed,  // Session forcibly closed.
    FeatureAccessDenied,    // No access to feature
    DataAccessDenied,       // No access to data
    Error,
    WrongCredentials,       // Wrong username and/or password
    UserNotActivated,       // User account is not activated yet
    UserDisabled,           // User account disabled
    UserNotFound,           // User account is not found
    UnitDisabled,
    WrongParameters,        // Request contains invalid parameters
    DatabaseUnavailable     // Database is unavailable
}
