/*
 * Int constants for the authorization outcomes; APPROVED is the same value as SUCCESS, so a switch
 * cannot have cases for both.
 */
package com.sylavex;

/**
 * Outcome of the analysis of an authorization response.
 */
public final class AuthResultCode {

    public static final int SUCCESS = 0;
    public static final int APPROVED = SUCCESS;
    public static final int REFUSED = 1;
    public static final int FORBIDDEN = 2;
    public static final int INCIDENT = 3;
    public static final int PARTIAL = 4;
    public static final int REFERRAL = 5;

    private AuthResultCode() {
    }
}
