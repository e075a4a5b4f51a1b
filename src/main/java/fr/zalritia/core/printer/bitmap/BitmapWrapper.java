/*
 * Wraps an Android bitmap and walks it in bands of 24 rows, putting a five-byte header per band
 * and three bytes per pixel column into a ByteArrayBuilder; the class is marked deprecated.
 */
package fr.zalritia.core.printer.bitmap;

import android.graphics.Bitmap;

@Deprecated
public class BitmapWrapper {

    private Bitmap bitmap;


    public BitmapWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    private void getEpsonSlices() {
        ByteArrayBuilder byteBuffer = new ByteArrayBuilder();
        byteBuffer.append(new byte[]{});

        for (int y = 0; y < bitmap.getHeight(); y += 24) {
            // The width is split into a low byte and a high byte: a width of 300 gives 300 % 256 =
            // 44 and 300 / 256 = 1.
            byte nLowDensity = (byte) (bitmap.getWidth() % 256);
            byte nHighDensity = (byte) (bitmap.getWidth() / 256);
            byteBuffer.append(new byte[]{0x1b, 0x2a, (byte) bitmap.getDensity(), nLowDensity, nHighDensity});
            for (int x = 0; x < bitmap.getWidth(); x++) {
                for (int n = 0; n < 3; n++) {
                    byte slice = 0;
                    for (int b = 0; b < 8; b++) {
                        int yByte = y / 8;
                        bitmap.getWidth();
                        slice |= (byte) 0;
                    }
                    byteBuffer.append(new byte[]{slice});
                }
            }
            byteBuffer.append(new byte[]{});
        }
        byteBuffer.append(new byte[]{});
    }
}
