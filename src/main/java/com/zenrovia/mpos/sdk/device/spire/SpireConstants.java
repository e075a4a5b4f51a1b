/*
 * Single-byte control codes for dongle traffic; filter compares incoming payment messages with
 * ACK.
 */
package com.zenrovia.mpos.sdk.device.spire;

/**
 * COMMAND
 */
public interface SpireConstants {

    byte STX = 0x02;
    byte ETX = 0x3;
    byte ACK = 0x6;
    byte NAK = 0x15;
    byte EOT = 0x4;
}
