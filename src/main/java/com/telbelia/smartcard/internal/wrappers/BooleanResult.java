/*
 * Carries a Boolean result or a remote error through a Parcel and stores the value as a single
 * byte; CREATOR and the Parcel constructor rebuild it.
 */
package com.telbelia.smartcard.internal.wrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.telbelia.helpers.services.RemoteServiceError;
import com.telbelia.printing.internal.wrappers.RemoteServiceResult;

public class BooleanResult extends RemoteServiceResult<Boolean> {

    public static final Parcelable.Creator<BooleanResult> CREATOR = new Parcelable.Creator<BooleanResult>() {
        @Override
        public BooleanResult createFromParcel(Parcel source) {
            return new BooleanResult(source);
        }

        @Override
        public BooleanResult[] newArray(int size) {
            return new BooleanResult[size];
        }
    };

    public BooleanResult(boolean result) {
        super(result);
    }

    public BooleanResult(RemoteServiceError error) {
        super(error);
    }

    public BooleanResult(Parcel in) {
        super(in);
    }

    @Override
    protected Boolean readResultFromParcel(Parcel in) {
        byte b = in.readByte();
        if (b == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void writeResultToParcel(Parcel dest, int flags, Boolean value) {
        if (value != null && value) {
            dest.writeByte((byte) 1);
        } else {
            dest.writeByte((byte) 0);
        }
    }
}
