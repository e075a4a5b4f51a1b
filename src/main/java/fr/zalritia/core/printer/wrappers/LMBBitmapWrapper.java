/*
 * Wraps one Bitmap into a print job of a single image entry, a cut and an end marker, typed bitmap
 * with id 0.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.graphics.Bitmap;

public class LMBBitmapWrapper extends LMBWrapper {
    private Bitmap bitmap;

    public LMBBitmapWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void initJsonWrapper(Context context) {
        jsonWrapper = new JsonWrapper(0, 0, null);
        // A null bitmap is caught inside addBitmap, leaving a job with only the cut and end
        // entries.
        jsonWrapper.addBitmap(bitmap);
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.bitmap;
    }

    @Override
    public long getIdObjet() {
        return 0;
    }
}
