package com.telbelia.authentication;

import android.content.Intent;

/**
 * Request to the AEVI authentication application (started as an activity).
 */
public class AuthenticationRequest {

    private static final String PACKAGE_NAME = AuthenticationRequest.class.getPackage().getName();
    public static final String AUTHENTICATION_ENTRY_POINT = PACKAGE_NAME + ".AUTHENTICATE";

    public Intent createIntent() {
        return new Intent(AUTHENTICATION_ENTRY_POINT);
    }
}
