/*
 * Declares the calls a client makes on the preferences service through a Binder. Reads are by key
 * and return typed result wrappers, writes are typed by value, and one call removes an entry.
 * Every call can throw RemoteException when the cross-process transport fails.
 */
package com.telbelia.preferences;

import android.os.IInterface;
import android.os.RemoteException;

import com.telbelia.preferences.internal.wrappers.BooleanValueResult;
import com.telbelia.preferences.internal.wrappers.FloatValueResult;
import com.telbelia.preferences.internal.wrappers.IntegerValueResult;
import com.telbelia.preferences.internal.wrappers.LongValueResult;
import com.telbelia.preferences.internal.wrappers.SharedPreferenceTypeResult;
import com.telbelia.preferences.internal.wrappers.StringListValueResult;
import com.telbelia.preferences.internal.wrappers.StringValueResult;

import java.util.List;

/**
 * Binder interface of the shared preferences service: each read answers a result or an error.
 */
public interface ISharedPreferencesService extends IInterface {

    /**
     * Keys come back in a StringListValueResult, the same wrapper type that getStringList uses for
     * a stored list.
     */
    StringListValueResult getAllKeys() throws RemoteException;

    /**
     * Tells which type is stored under the key, so a caller can choose the matching typed getter
     * before reading.
     */
    SharedPreferenceTypeResult getType(String key) throws RemoteException;

    StringValueResult getString(String key) throws RemoteException;

    IntegerValueResult getInt(String key) throws RemoteException;

    BooleanValueResult getBoolean(String key) throws RemoteException;

    FloatValueResult getFloat(String key) throws RemoteException;

    LongValueResult getLong(String key) throws RemoteException;

    StringListValueResult getStringList(String key) throws RemoteException;

    /**
     * Writers return nothing, so a failed transport is the only failure a caller sees here, as a
     * RemoteException.
     */
    void setString(String key, String value) throws RemoteException;

    void setInt(String key, int value) throws RemoteException;

    void setBoolean(String key, boolean value) throws RemoteException;

    void setFloat(String key, float value) throws RemoteException;

    void setLong(String key, long value) throws RemoteException;

    /**
     * A list written here is read back with getStringList, not with getString.
     */
    void setStringList(String key, List<String> value) throws RemoteException;

    /**
     * One call covers every stored type, unlike the setters, which each need a matching value
     * type.
     */
    void remove(String key) throws RemoteException;
}
