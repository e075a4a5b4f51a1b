package com.valvidex.fcc.connector;

/**
 * Status exposed by the listener to observe cassette machine behavior.
 */
public enum ConnectorStatus {
    /**
     * Exposed to listeners as a coarse machine state; it is a separate type from StatusCode, so
     * names shared by both do not convert between them.
     */
    ReadyToOperate, FCCCommunicationError, MachineUnavailable, NotAvailable, UnableToRegister, Resetting, Unknown, RequestReturnedError, ExclusiveError,
    InsufficientInventory, ChangeError, DispenseChangeInconsistency, WaitingCashoutRemoval, MachineRefillNeeded, ResetError, MachineError, CancelChangeError
}
