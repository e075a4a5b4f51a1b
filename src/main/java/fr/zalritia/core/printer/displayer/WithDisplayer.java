/*
 * Lets an object expose, attach, check for and detach a displayer.
 */
package fr.zalritia.core.printer.displayer;

public interface WithDisplayer {
    LMBDisplayer getDisplayer();
    void addDisplayer();
    boolean haveDisplayer();
    void removeDisplayer();
}
