/*
 * Values passed to IFCCListener.onStatusChanged and onError to describe machine state: connection,
 * cash movement, change, door, cassette, stock level and error conditions. Several names also
 * appear in ConnectorStatus, but the two enums are separate types with different ordinals, so any
 * mapping between them must go by name. For example, Unknown is first here but seventh there.
 */
package com.valvidex.fcc.helper;

/**
 * Status Code used for onStatusChanged.
 */
public enum StatusCode {
    Unknown, Connected, Disconnected, Starting, Initializing, Processing, Idle, Accepting, Stacking, Returning, Rejecting, WaitingUserAction, Jammed,
    Stalled, RejectNotEmpty, Error, StartingChange, WaitingCashInsertion, Counting, Dispensing, WaitingRejectRemoval, WaitingCashoutRemoval,
    Resetting, CancelingChange, CancelingCashin, CalculatingChange, CancelingDeposit, Collecting, Calculating, UploadingFirmware, ReadingLog,
    WaitingReplenishment, Unlocking, WaitingInventory, FixingDepositAmount, FixingDispenseAmount, WaitingErrorRecovery, CashRemoved, LevelEmpty, LevelLow,
    LevelHigh, LevelFull, MissingElement, CassetteInserted, WaitingForOpenning, DoorOpenned, DoorClosed, DoorLocked, WaitingCassetteInsertion,
    NotEnoughStock, CommunicationError, NotAvailable, UnableToRegister, RequestReturnedError, MachineRefillNeeded, ExclusiveError, ChangeError, DispenseChangeInconsistency

}
