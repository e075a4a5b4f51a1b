// Stand-in for com.epson.epos2.linedisplay.DisplayStatusInfo of Epson's ePOS2 SDK (closed, not served by any registry).
package com.epson.epos2.linedisplay;

public class DisplayStatusInfo {
    private final int connection;

    DisplayStatusInfo(int connection) {
        this.connection = connection;
    }

    public int getConnection() {
        return connection;
    }
}
