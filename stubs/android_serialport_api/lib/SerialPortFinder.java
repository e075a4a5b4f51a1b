// Stand-in for android_serialport_api.lib.SerialPortFinder of android-serialport-api (a JNI library, not served by any registry).
// As the library does, it reads the serial tty drivers from /proc/tty/drivers and lists their device nodes in /dev.
package android_serialport_api.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {
    private static final String DRIVERS = "/proc/tty/drivers";

    public String[] getAllDevicesPath() {
        List<String> paths = new ArrayList<>();
        for (String root : serialDriverRoots()) {
            File dev = new File("/dev");
            File[] files = dev.listFiles();
            if (files == null) {
                continue;
            }
            for (File f : files) {
                if (f.getAbsolutePath().startsWith(root)) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        return paths.toArray(new String[0]);
    }

    private static List<String> serialDriverRoots() {
        List<String> roots = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(DRIVERS))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] w = line.trim().split(" +");
                // driver name, device root, major, minor range, type
                if (w.length >= 5 && "serial".equals(w[w.length - 1])) {
                    roots.add(w[1]);
                }
            }
        } catch (IOException ignored) {
        }
        return roots;
    }
}
