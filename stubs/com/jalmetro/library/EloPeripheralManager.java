// Stand-in for com.jalmetro.library.EloPeripheralManager of the renamed Elo PayPoint peripheral SDK (closed, not served by any registry).
// Its ttyUSB calls do the plain work on the /dev/ttyUSB* device files that exist: list them, open one, read and
// write it; a path that does not exist cannot be opened (-1).
package com.jalmetro.library;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EloPeripheralManager {
    /** Receives peripheral events; none are sent by this stand-in. */
    public interface EventListener {
    }

    private static final String DEV = "/dev";
    private static final String TTY_USB = "ttyUSB";

    private final Map<Integer, RandomAccessFile> open = new HashMap<>();
    private int nextHandle = 1;

    public EloPeripheralManager(Context context, EventListener listener) {
    }

    public String[] ttyUSB_getDevicesList() {
        List<String> devices = new ArrayList<>();
        String[] names = new File(DEV).list();
        if (names != null) {
            for (String name : names) {
                if (name.startsWith(TTY_USB)) {
                    devices.add(DEV + "/" + name);
                }
            }
        }
        return devices.toArray(new String[0]);
    }

    public synchronized int ttyUSB_open(String deviceSpecifier, int baudRate, int flags) {
        File device = new File(deviceSpecifier);
        if (!device.exists()) {
            return -1;
        }
        try {
            int handle = nextHandle++;
            open.put(handle, new RandomAccessFile(device, "rw"));
            return handle;
        } catch (IOException e) {
            return -1;
        }
    }

    public synchronized void ttyUSB_close(int handle) throws IOException {
        RandomAccessFile file = open.remove(handle);
        if (file != null) {
            file.close();
        }
    }

    public int ttyUSB_read(int handle, byte[] buffer) throws IOException {
        RandomAccessFile file;
        synchronized (this) {
            file = open.get(handle);
        }
        if (file == null) {
            return -1;
        }
        return file.read(buffer);
    }

    public void ttyUSB_write(int handle, byte[] buffer, int length) throws IOException {
        RandomAccessFile file;
        synchronized (this) {
            file = open.get(handle);
        }
        if (file == null) {
            throw new IOException("invalid handle " + handle);
        }
        file.write(buffer, 0, length);
    }
}
