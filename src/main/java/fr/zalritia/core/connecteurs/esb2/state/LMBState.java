/*
 * Names four synchronisation states, from no internet connection to synchronised.
 */
package fr.zalritia.core.connecteurs.esb2.state;

public enum LMBState {
    NOT_CONNECTED_TO_INTERNET,
    SYNCHRONISING_BLOCKING,
    SYNCHRONISING_NOT_BLOCKING,
    SYNCHRONISED;
}
