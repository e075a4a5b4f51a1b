package com.brilavik.sdk.thermalprinter;

import java.util.EventObject;

/**
 * Event handed to a PrinterListener when a printer search ends. The event type is 1 when the
 * search completed and 2 when it was cancelled.
 */
public class PrinterEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /** The event type. */
    private final int mEventType;

    /**
     * Instantiates a new printer event.
     *
     * @param source    the object that ran the search
     * @param eventType 1 (completed) or 2 (cancelled)
     */
    public PrinterEvent(Object source, int eventType) {
        super(source);
        mEventType = eventType;
    }

    /**
     * Gets the event type.
     *
     * @return 1 (completed) or 2 (cancelled)
     */
    public int getEventType() {
        return mEventType;
    }
}
