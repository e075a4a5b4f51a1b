/*
 * Daemon states; leaving RUNNING_UNSTOPPABLE triggers deferred starts.
 */
package fr.zalritia.core.connecteurs.esb2;

public enum LMBDaemonState {
    STOPPED,
    SLEEPING,
    RUNNING_STOPPABLE,
    RUNNING_UNSTOPPABLE
}
