/*
 * MOTO request types; getMoToRequestType returns NONE when no type was set.
 */
package com.telbelia.payment;

public enum MoToRequestType {
    E_COMMERCE,
    TELEPHONE,
    MAIL,
    NONE
}
