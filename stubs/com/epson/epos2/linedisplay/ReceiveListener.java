// Stand-in for com.epson.epos2.linedisplay.ReceiveListener of Epson's ePOS2 SDK (closed, not served by any registry).
package com.epson.epos2.linedisplay;

public interface ReceiveListener {
    void onDispReceive(LineDisplay lineDisplay, int code);
}
