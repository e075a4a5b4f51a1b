// Stand-in for com.pax.gl.page.IPage of PAX's GL page library (closed, not served by any registry).
package com.pax.gl.page;

import android.graphics.Bitmap;

public interface IPage {
    enum EAlign {
        LEFT,
        CENTER,
        RIGHT
    }

    interface ILine {
        ILine addUnit(Bitmap bitmap, EAlign align);
    }

    ILine addLine();

    Bitmap toBitmap(int width);
}
