/*
 * Callback that receives an AMApplicationResult once an application finishes.
 */
package fr.zalritia.core.process.animationMarketing;

public interface AMApplicationListener {
    void onDone(AMApplicationResult result);
}
