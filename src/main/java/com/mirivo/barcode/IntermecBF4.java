package com.mirivo.barcode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loader code of the Intermec BF4 barcode engine, sent to the engine before a firmware update
 * (Intermec.updateFirmware). The loader is a binary image of the engine's maker; it is read from
 * the class path resource intermec_bf4_loader.bin beside this class. Without that resource LOADER
 * is empty and the engine's loader never answers, so the update fails with an IOException.
 */
final class IntermecBF4 {

    /** The loader image. */
    static final byte[] LOADER = load("intermec_bf4_loader.bin");

    private IntermecBF4() {
    }

    private static byte[] load(String name) {
        InputStream in = IntermecBF4.class.getResourceAsStream(name);
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return new byte[0];
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // Ignore.
            }
        }
    }
}
