/*
 * Result object carrying a single mutable boolean lock flag.
 */
package fr.zalritia.core.process.animationMarketing;

public class SynchronisationLockResult {

    public boolean lock;

    public SynchronisationLockResult(boolean lock) {
        this.lock = lock;
    }
}
