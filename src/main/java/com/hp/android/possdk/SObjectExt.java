package com.hp.android.possdk;

import android.os.Parcel;

/*
 * Parcelable wrapper for a single object. Two-dimensional arrays of booleans,
 * bytes, Strings, ints, longs and doubles are written element by element;
 * anything else goes through Parcel.writeValue.
 */
public class SObjectExt implements android.os.Parcelable
{

    public Object obj = null;

    public SObjectExt(Object obj)
    {
        this.obj = obj;
    }

    public SObjectExt()
    {
    }

    public SObjectExt(Parcel in)
    {
        readFromParcel(in);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public void readFromParcel(Parcel in)
    {
        // The flag is the first int of the record: a negative type code written by writeToParcel,
        // or the type tag Parcel.writeValue puts first. pos marks the record start so the default
        // branch can rewind to it.
        int len = 0;
        int flag = 0;
        int pos = in.dataPosition();

        flag = in.readInt();

        // The fallback record holds only the class name string, so obj comes back as a String, not
        // as the original object.
        if (flag == VAL_UNKNOWNOBJECT)
        {
            // flag equals VAL_UNKNOWNOBJECT represents the throw exception and
            // obj will receive the string which includes the class object
            // information.
            this.obj = in.readString();
            return;
        }

        len = in.readInt();

        // Only a two-dimensional record (a code from VAL_BYTEARRAYDBL down) has an outer length;
        // a negative one leaves obj unchanged, zero gives an empty array. Any other record is read
        // again whole by the default branch.
        if (len < 0 && flag <= VAL_BYTEARRAYDBL)
        {
            // Nothing to read; return immediately.
            return;
        }

        switch (flag)
        {
        case VAL_BYTEARRAYDBL:
            this.obj = new byte[len][];

            for (int i = 0; i < len; i++)
            {
                // Each row was written as a length-prefixed array. The length is read first to
                // size the row, then the position is rewound so readByteArray sees the same prefix
                // it expects. A null row was written as the length -1 alone and stays null.
                pos = in.dataPosition();

                int subLen = in.readInt();

                if (subLen < 0)
                {
                    continue;
                }

                ((byte[][]) (this.obj))[i] = new byte[subLen];

                in.setDataPosition(pos);
                in.readByteArray(((byte[][]) (this.obj))[i]);
            }
            break;

        case VAL_INTARRAYDBL:
            this.obj = new int[len][];

            for (int i = 0; i < len; i++)
            {
                pos = in.dataPosition();

                int subLen = in.readInt();

                if (subLen < 0)
                {
                    continue;
                }

                ((int[][]) (this.obj))[i] = new int[subLen];

                in.setDataPosition(pos);
                in.readIntArray(((int[][]) (this.obj))[i]);
            }
            break;

        case VAL_LONGARRAYDBL:
            this.obj = new long[len][];

            for (int i = 0; i < len; i++)
            {
                pos = in.dataPosition();

                int subLen = in.readInt();

                if (subLen < 0)
                {
                    continue;
                }

                ((long[][]) (this.obj))[i] = new long[subLen];

                in.setDataPosition(pos);
                in.readLongArray(((long[][]) (this.obj))[i]);
            }
            break;

        case VAL_STRINGARRAYDBL:
            this.obj = new String[len][];

            for (int i = 0; i < len; i++)
            {
                pos = in.dataPosition();

                int subLen = in.readInt();

                if (subLen < 0)
                {
                    continue;
                }

                ((String[][]) (this.obj))[i] = new String[subLen];

                in.setDataPosition(pos);
                in.readStringArray(((String[][]) (this.obj))[i]);
            }
            break;

        case VAL_BOOLEANARRAYDBL:
            this.obj = new boolean[len][];

            for (int i = 0; i < len; i++)
            {
                pos = in.dataPosition();

                int subLen = in.readInt();

                if (subLen < 0)
                {
                    continue;
                }

                ((boolean[][]) (this.obj))[i] = new boolean[subLen];

                in.setDataPosition(pos);
                in.readBooleanArray(((boolean[][]) (this.obj))[i]);
            }
            break;

        case VAL_DOUBLEARRAYDBL:
            this.obj = new double[len][];

            for (int i = 0; i < len; i++)
            {
                pos = in.dataPosition();

                int subLen = in.readInt();

                if (subLen < 0)
                {
                    continue;
                }

                ((double[][]) (this.obj))[i] = new double[subLen];

                in.setDataPosition(pos);
                in.readDoubleArray(((double[][]) (this.obj))[i]);
            }
            break;

        default:
            try
            {
                // Rewinding to the record start lets readValue read the type tag again. This
                // relies on no tag written by writeValue colliding with the negative codes handled
                // above.
                in.setDataPosition(pos);
                this.obj = in.readValue(SObjectExt.class.getClassLoader());
                break;
            }
            catch (RuntimeException e)
            {
                // On failure the position is rewound to the record start, obj keeps its previous
                // value and the error is passed on, so no caller reads the record's bytes again
                // as a next one.
                in.setDataPosition(pos);
                throw e;
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flag)
    {
        // Each two-dimensional case writes its type code, then the outer length, then every row as
        // a length-prefixed array. readFromParcel must use the same order and codes.
        if (this.obj instanceof boolean[][])
        {
            dest.writeInt(VAL_BOOLEANARRAYDBL);

            int len = ((boolean[][]) (this.obj)).length;

            dest.writeInt(len);

            for (int i = 0; i < len; i++)
            {
                dest.writeBooleanArray(((boolean[][]) (this.obj))[i]);
            }
        }
        else if (this.obj instanceof byte[][])
        {
            dest.writeInt(VAL_BYTEARRAYDBL);

            int len = ((byte[][]) (this.obj)).length;

            dest.writeInt(len);

            for (int i = 0; i < len; i++)
            {
                dest.writeByteArray(((byte[][]) (this.obj))[i]);
            }
        }
        else if (this.obj instanceof String[][])
        {
            dest.writeInt(VAL_STRINGARRAYDBL);

            int len = ((String[][]) (this.obj)).length;

            dest.writeInt(len);

            for (int i = 0; i < len; i++)
            {
                dest.writeStringArray(((String[][]) (this.obj))[i]);
            }
        }
        else if (this.obj instanceof int[][])
        {
            dest.writeInt(VAL_INTARRAYDBL);

            int len = ((int[][]) (this.obj)).length;

            dest.writeInt(len);

            for (int i = 0; i < len; i++)
            {
                dest.writeIntArray(((int[][]) (this.obj))[i]);
            }
        }
        else if (this.obj instanceof long[][])
        {
            dest.writeInt(VAL_LONGARRAYDBL);

            int len = ((long[][]) (this.obj)).length;

            dest.writeInt(len);

            for (int i = 0; i < len; i++)
            {
                dest.writeLongArray(((long[][]) (this.obj))[i]);
            }
        }
        else if (this.obj instanceof double[][])
        {
            dest.writeInt(VAL_DOUBLEARRAYDBL);

            int len = ((double[][]) (this.obj)).length;

            dest.writeInt(len);

            for (int i = 0; i < len; i++)
            {
                dest.writeDoubleArray(((double[][]) (this.obj))[i]);
            }
        }
        else
        {
            try
            {
                // writeValue throws a RuntimeException for types Parcel cannot write. The class
                // name is then written instead, but any bytes written before the throw are not
                // removed.
                dest.writeValue(this.obj);
            }
            catch (RuntimeException e)
            {
                // Write the VAL_UNKNOWNOBJECT flag to indicate throwing the
                // exception.
                dest.writeInt(VAL_UNKNOWNOBJECT);
                // Write the obj.getClass().getName() string to let the detail
                // information.
                dest.writeString(this.obj.getClass().getName());
            }
        }
    }

    @Override
    public String toString()
    {
        // Throws NullPointerException when obj is null.
        return "Object:" + this.obj.getClass().getName();
    }

    public static final android.os.Parcelable.Creator<SObjectExt> CREATOR =
        new android.os.Parcelable.Creator<SObjectExt>()
        {
            @Override
            public SObjectExt createFromParcel(Parcel in)
            {
                return new SObjectExt(in);
            }

            @Override
            public SObjectExt[] newArray(int size)
            {
                return new SObjectExt[size];
            }
        };

    /**
     * These codes must stay distinct and must match the reader's switch. VAL_CHARSEQUENCEARRAYDBL
     * is declared but never written or read.
     */
    private static final int VAL_CHARSEQUENCEARRAYDBL = -24;
    private static final int VAL_BOOLEANARRAYDBL = -23;
    private static final int VAL_INTARRAYDBL = -18;
    private static final int VAL_UNKNOWNOBJECT = -17;
    private static final int VAL_LONGARRAYDBL = -19;
    private static final int VAL_DOUBLEARRAYDBL = -28;
    private static final int VAL_BYTEARRAYDBL = -13;
    private static final int VAL_STRINGARRAYDBL = -14;
}
