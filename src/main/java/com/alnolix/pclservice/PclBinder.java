/*
 * Binder that hands callers the PclService instance it was constructed with.
 */
package com.alnolix.pclservice;

import android.os.Binder;

public class PclBinder extends Binder {
    private PclService service;

    PclBinder(PclService service) {
        this.service = service;
    }

    public PclService getService() {
        return service;
    }
}
