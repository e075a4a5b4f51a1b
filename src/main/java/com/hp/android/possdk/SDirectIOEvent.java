package com.hp.android.possdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable direct-IO event. The payload object is wrapped in an SObjectExt so that it can be
 * written to a parcel.
 */
public class SDirectIOEvent implements Parcelable {


    protected int eventNumber;
    protected int data;
    protected SObjectExt object;

    /**
     * Instantiates a new sDirectIO event.
     *
     * @param eventNumber
     *            the event number
     * @param data
     *            the data
     * @param object
     *            the object
     */
    public SDirectIOEvent(int eventNumber, int data, Object object) {
        this.eventNumber = eventNumber;
        this.data = data;
        this.object = new SObjectExt(object);
    }

    /**
     * Returns the eventNumber.
     *
     * @return the int the minor event number
     */
    public int getEventNumber() {
        return eventNumber;
    }

    /**
     * Returns the data.
     *
     * @return the int data
     */
    public int getData() {
        return data;
    }

    /**
     * Sets the data.
     *
     * @param data
     *            the data
     */
    public void setData(int data) {
        this.data = data;
    }

    /**
     * Returns the object.
     *
     * @return the object the reference to an object according to the minor
     *         event
     */
    public Object getObject() {
        // Returns the object held by the SObjectExt wrapper, as passed to the constructor or to
        // setObject.
        return object.obj;
    }

    /**
     * Sets the object.
     *
     * @param object
     *            the object
     */
    public void setObject(Object object) {
        // Keeps the existing wrapper when there is one and only swaps the object it holds.
        if (this.object == null) {
            this.object = new SObjectExt(object);
        } else {
            this.object.obj = object;
        }
    }

    public SDirectIOEvent(Parcel source) {
        this.readFromParcel(source);
    }
    public void writeToParcel(Parcel dest, int flags) {
        // Order is eventNumber, data, then the wrapped object; readFromParcel reads them back in
        // this same order.
        dest.writeInt(eventNumber);
        dest.writeInt(data);
        object.writeToParcel(dest, flags);
    }

    public void readFromParcel(Parcel source) {
        eventNumber = source.readInt();
        data = source.readInt();
        // not yet set when created from a parcel
        if (object == null) {
            // An empty wrapper is made first so that it can fill itself from the parcel.
            object = new SObjectExt((Object) null);
        }
        object.readFromParcel(source);
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The Constant CREATOR.
     */
    public final static Parcelable.Creator<SDirectIOEvent> CREATOR = new Parcelable.Creator<SDirectIOEvent>() {

        public SDirectIOEvent createFromParcel(Parcel source) {
            return new SDirectIOEvent(source);
        }

        public SDirectIOEvent[] newArray(int size) {
            return new SDirectIOEvent[size];
        }
    };

    public String toString() {
        return "eventNumber : " + eventNumber + ", data : " + data + ", object : " + object;
    }
}
