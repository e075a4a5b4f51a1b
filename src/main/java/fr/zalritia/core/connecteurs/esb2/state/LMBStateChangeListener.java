/*
 * Callback that receives the previous and the new state on each synchronisation state change.
 */
package fr.zalritia.core.connecteurs.esb2.state;

public interface LMBStateChangeListener {
    void onLMBStateChanged(LMBState oldState, LMBState newState);
}
