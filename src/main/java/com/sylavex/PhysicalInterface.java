/*
 * Byte transport operations that NepLibrary opens by address string and hands to MessageProxy.
 */
package com.sylavex;

public interface PhysicalInterface {
    int close();

    int open(String p0);

    int send(byte[] p0, int p1);

    int receive(byte[] p0, int p1, int p2, int p3);

    boolean hasData(int p0);

    int discard();
}
