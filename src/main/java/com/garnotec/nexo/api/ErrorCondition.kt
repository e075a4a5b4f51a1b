/*
 * Maps error-condition names to enum constants, falling back to Other for any name without an
 * exact match.
 */
package com.garnotec.nexo.api

enum class ErrorCondition {
    Aborted,
    Busy,
    Cancel,
    DeviceOut,
    InsertedCard,
    InProgress,
    LoggedOut,
    MessageFormat,
    NotAllowed,
    NotFound,
    PaymentRestriction,
    Refusal,
    UnavailableDevice,
    UnavailableService,
    InvalidCard,
    UnreachableHost,
    WrongPIN,
    Other;

    companion object {
        /**
         * Matching is exact and case-sensitive, so "wrongpin" yields Other, not WrongPIN.
         */
        fun fromString(value: String): ErrorCondition {
            for (errorCondition in values()) {
                if (errorCondition.name == value) {
                    return errorCondition
                }
            }
            return Other
        }
    }
}
