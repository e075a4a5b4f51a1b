/*
 * Carries a byte array result or a remote error through a Parcel, writing a length prefix before
 * the bytes so that null survives the round trip; CREATOR and the Parcel constructor rebuild it.
 */
package com.telbelia.smartcard.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class ByteArrayResult extends RemoteServiceResult<byte[]> {

    public static final Parcelable.Creator<ByteArrayResult> CREATOR = new Parcelable.Creator<ByteArrayResult>() {
        @Override
        public ByteArrayResult createFromParcel(Parcel source) {
            return new ByteArrayResult(source);
        }

        @Override
        public ByteArrayResult[] newArray(int size) {
            return new ByteArrayResult[size];
        }
    };


    public ByteArrayResult(byte[] result) {
        super(result);
    }

    public ByteArrayResult(RemoteServiceError error) {
        super(error);
    }

    public ByteArrayResult(Parcel in) {
        super(in);
    }

    @Override
    protected byte[] readResultFromParcel(Parcel in) {
        int charactersLength = in.readInt();
        if (charactersLength < 0) {
            return null;
        } else {
            byte[] characters = new byte[charactersLength];
            in.readByteArray(characters);
            return characters;
        }
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, byte[] value) {
        if (value == null) {
            // -1 is the null marker that the reader tests for.
            dest.writeInt(-1);
        } else {
            dest.writeInt(value.length);
            dest.writeByteArray(value);
        }
    }
}
