// Stand-in for com.pax.neptunelite.api.NeptuneLiteUser of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
// It hands out the DAL stand-in (com.pax.dal.TerminalDal).
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;
import com.pax.dal.TerminalDal;

public class NeptuneLiteUser {
    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();

    private NeptuneLiteUser() {
    }

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return TerminalDal.getInstance();
    }
}
