/*
 * Start and stop contract for each process a connector manager runs.
 */
package fr.zalritia.core.connecteurs;

public interface IConnecteurProcess {
    void start();
    void stop();
}
