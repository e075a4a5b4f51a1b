/*
 * Minimal byte read/write contract, which BluetoothClient implements over its socket streams.
 */
package com.sylavex;

import java.io.IOException;

public interface ByteStream {

    int read(byte[] bytes) throws IOException;

    void write(byte[] bytes) throws IOException;

}
