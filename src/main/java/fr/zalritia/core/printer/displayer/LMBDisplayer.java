/*
 * Base for customer displays: stores the per-line character width that subclasses format text to,
 * and declares display and disconnect.
 */
package fr.zalritia.core.printer.displayer;

public abstract class LMBDisplayer {

    protected int lineLenght;

    public LMBDisplayer(int lineLenght) {
        this.lineLenght = lineLenght;
    }

    public int getLineLenght() {
        return lineLenght;
    }

    public abstract void display(LineDisplayerCallback callback, DisplayAction action);

    public abstract void disconnect();


    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
