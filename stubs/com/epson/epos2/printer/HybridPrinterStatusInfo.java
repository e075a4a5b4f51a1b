// Stand-in for com.epson.epos2.printer.HybridPrinterStatusInfo of Epson's ePOS2 SDK (closed, not served by any registry).
package com.epson.epos2.printer;

/**
 * Fixed values stand in for device readings: connected means online, cover closed, paper OK and no
 * error, and autoRecoverError is always UNKNOWN.
 */
public class HybridPrinterStatusInfo {
    private final int connection;
    private final int online;
    private final int coverOpen;
    private final int paper;
    private final int paperFeed;
    private final int panelSwitch;
    private final int errorStatus;
    private final int autoRecoverError;

    HybridPrinterStatusInfo(boolean connected) {
        connection = connected ? HybridPrinter.TRUE : HybridPrinter.FALSE;
        online = connected ? HybridPrinter.TRUE : HybridPrinter.FALSE;
        coverOpen = connected ? HybridPrinter.FALSE : HybridPrinter.UNKNOWN;
        paper = connected ? HybridPrinter.PAPER_OK : HybridPrinter.UNKNOWN;
        paperFeed = connected ? HybridPrinter.FALSE : HybridPrinter.UNKNOWN;
        panelSwitch = connected ? HybridPrinter.FALSE : HybridPrinter.UNKNOWN;
        errorStatus = connected ? HybridPrinter.NO_ERR : HybridPrinter.UNKNOWN;
        autoRecoverError = HybridPrinter.UNKNOWN;
    }

    public int getConnection() { return connection; }
    public int getOnline() { return online; }
    public int getCoverOpen() { return coverOpen; }
    public int getPaper() { return paper; }
    public int getPaperFeed() { return paperFeed; }
    public int getPanelSwitch() { return panelSwitch; }
    public int getErrorStatus() { return errorStatus; }
    public int getAutoRecoverError() { return autoRecoverError; }
}
