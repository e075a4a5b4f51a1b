package com.mirivo.hub;

/**
 * Told when a slave device is connected to or disconnected from the hub. The hub calls it on a
 * thread of its own, one call at a time.
 */
public interface SlaveConnection {

    /**
     * A slave was connected.
     *
     * @param slaveId the slave number
     */
    public void onSlaveConnected(int slaveId);

    /**
     * A slave was disconnected.
     *
     * @param slaveId     the slave number
     * @param overcurrent true when the hub cut the slave off for drawing too much current
     */
    public void onSlaveDisconnected(int slaveId, boolean overcurrent);
}
