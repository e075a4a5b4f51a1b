/*
 * Keeps the latest USB error as an Event and broadcasts each change through PropertyChangeSupport.
 * setInfo builds or takes an Event, stores it, and fires an "error" change carrying the old and
 * new events. EventListener reposts each change to the main looper and unpacks it into type,
 * device and message for subclasses.
 */
package com.alnolix.pclutilities;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class UsbError {

    private static final String TAG = "PCLUTIL_2.14.02-UsbError";

    public enum Type {
        USB_NO_ERROR,
        USB_HAS_NOT_PERMISSION,
        USB_CAN_NOT_READ,
        USB_NO_RESPONSE,
        USB_RESPONSE_TOO_LONG
    }

    /**
     * The device and message sit in a nested Pair, so the getters cast second back to that Pair
     * type to read them.
     */
    public static class Event extends Pair<Type, Pair<UsbDevice, String>> {

        public Event(@NonNull final Type first, final UsbDevice device, final String msg) {
            super(first, new Pair<>(device, msg));
        }

        public Type getType() {
            return (Type) first;
        }

        public UsbDevice getDevice() {
            return ((Pair<UsbDevice, String>) second).first;
        }

        public String getMessage() {
            return ((Pair<UsbDevice, String>) second).second;
        }
    }


    public abstract static class EventListener implements PropertyChangeListener {

        private final Handler mHandler = new Handler(Looper.getMainLooper());

        /**
         * Forward USB error events to the listener
         */
        @Override
        public final void propertyChange(@NonNull PropertyChangeEvent event) {
            // Deliver the event on the main thread.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    onUsbErrorEvent((Event) event.getNewValue());
                }
            });
        }

        protected void onUsbErrorEvent(@NonNull final Event evt) {
            onUsbErrorEvent(evt.getType(), evt.getDevice(), evt.getMessage());
        }

        /**
         * Does nothing by default; a subclass overrides either overload to react.
         */
        protected void onUsbErrorEvent(@NonNull final Type type, final UsbDevice device, final String msg) {}
    }

    private PropertyChangeSupport mPropertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * Starts as USB_NO_ERROR with null device and message, so getInfo returns this until the first
     * setInfo call.
     */
    private Event mEvent = new Event(Type.USB_NO_ERROR, null, null);

    void addEventListener(@NonNull final EventListener listener){
        mPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    void removeEventListener(@NonNull final EventListener listener){
        mPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    void setInfo(@NonNull final Type type, final UsbDevice device, final String msg) {
        final Event evt = new Event(type, device, msg);
        Log.w(TAG, evt.toString());
        setInfo(evt);
    }
    /**
     * PropertyChangeSupport fires nothing when the old and new values are equal and non-null, and
     * Pair equality compares both parts, so repeating an identical type, device and message stores
     * the event without notifying listeners.
     */
    void setInfo(@NonNull final Event evt) {
        final Event oldEvent = mEvent;
        mEvent = evt;
        mPropertyChangeSupport.firePropertyChange("error", oldEvent, mEvent);
    }

    public Event getInfo() {
        return mEvent;
    }
}
