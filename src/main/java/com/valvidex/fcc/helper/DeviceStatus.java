/*
 * Device states, with two stock-threshold states alongside Online, Error, Warning and Offline.
 */
package com.valvidex.fcc.helper;

public enum DeviceStatus {
    Unknown,Online,Error,Warning,StockQuantityReached,StockAmountReached,Offline
}
