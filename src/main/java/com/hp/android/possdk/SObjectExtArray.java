package com.hp.android.possdk;

import android.os.Parcel;

/*
 * Parcelable wrapper for an object array; each element is written and read
 * through SObjectExt.
 */
public class SObjectExtArray implements android.os.Parcelable
{
    public Object[] objs = null;

    public SObjectExtArray(Object[] obj)
    {
        this.objs = obj;
    }

    public SObjectExtArray(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * The format is an int count followed by one SObjectExt record per element, in index order. It
     * must match writeToParcel exactly, because records have no delimiters.
     */
    public void readFromParcel(Parcel in)
    {
        int len = 0;

        len = in.readInt();

        // A negative count makes new Object[len] throw NegativeArraySizeException.
        this.objs = new Object[len];

        for (int i=0; i<len; i++)
        {
            // this.objs[i] is always null here, since the array was just created, so the wrapper
            // starts empty. If its record is skipped, the element stays null; one that fails to
            // read throws.
            SObjectExt obj = new SObjectExt(this.objs[i]);

            obj.readFromParcel(in);

            this.objs[i] = obj.obj;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flag)
    {
        // Throws NullPointerException when objs is null; a null array cannot be written.
        int len = this.objs.length;

        dest.writeInt(len);

        for (int i=0; i<len; i++)
        {
            SObjectExt obj = new SObjectExt(this.objs[i]);

            obj.writeToParcel(dest, flag);
        }
    }

    @Override
    public String toString()
    {
        return "Object Length:" + this.objs.length;
    }

    public static final android.os.Parcelable.Creator<SObjectExtArray> CREATOR =
        new android.os.Parcelable.Creator<SObjectExtArray>()
        {
            @Override
            public SObjectExtArray createFromParcel(Parcel in)
            {
                return new SObjectExtArray(in);
            }

            @Override
            public SObjectExtArray[] newArray(int size)
            {
                return new SObjectExtArray[size];
            }
        };

    private static final int VAL_CHARSEQUENCEARRAYDBL = -24;
    private static final int VAL_BOOLEANARRAYDBL = -23;
    private static final int VAL_INTARRAYDBL = -18;
    private static final int VAL_UNKNOWNOBJECT = -17;
    private static final int VAL_LONGARRAYDBL = -19;
    private static final int VAL_DOUBLEARRAYDBL = -28;
    private static final int VAL_BYTEARRAYDBL = -13;
    private static final int VAL_STRINGARRAYDBL = -14;
}
