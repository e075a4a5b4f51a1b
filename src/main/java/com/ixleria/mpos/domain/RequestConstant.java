/*
 * Holds one shared string key, EXPECTED_CAPTURE_DATE, whose value equals its own name.
 */
package com.ixleria.mpos.domain;

public class RequestConstant {
    public static final String EXPECTED_CAPTURE_DATE = "EXPECTED_CAPTURE_DATE";
}
