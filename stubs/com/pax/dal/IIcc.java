// Stand-in for com.pax.dal.IIcc (contact smart card reader) of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
package com.pax.dal;

import com.pax.dal.exceptions.IccDevException;

public interface IIcc {
    byte[] init(byte slot) throws IccDevException;

    boolean detect(byte slot) throws IccDevException;

    void close(byte slot) throws IccDevException;

    void autoResp(byte slot, boolean autoSend) throws IccDevException;

    byte[] isoCommand(byte slot, byte[] command) throws IccDevException;

    void light(boolean on) throws IccDevException;
}
