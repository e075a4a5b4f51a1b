// Stand-in for com.pax.gl.page.PaxGLPage of PAX's GL page library (closed, not served by any registry).
// Its pages really lay out their lines: each line is as high as its tallest unit, units wider than the page are
// scaled down to it, and each unit is placed left, centred or right on a white page of the asked width.
package com.pax.gl.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PaxGLPage {
    private static PaxGLPage instance;

    private PaxGLPage() {
    }

    public static synchronized PaxGLPage getInstance(Context context) {
        if (instance == null) {
            instance = new PaxGLPage();
        }
        return instance;
    }

    public IPage createPage() {
        return new Page();
    }

    private static class Unit {
        final Bitmap bitmap;
        final IPage.EAlign align;

        Unit(Bitmap bitmap, IPage.EAlign align) {
            this.bitmap = bitmap;
            this.align = align;
        }
    }

    private static class Line implements IPage.ILine {
        final List<Unit> units = new ArrayList<>();

        @Override
        public IPage.ILine addUnit(Bitmap bitmap, IPage.EAlign align) {
            units.add(new Unit(bitmap, align));
            return this;
        }
    }

    private static class Page implements IPage {
        private final List<Line> lines = new ArrayList<>();

        @Override
        public ILine addLine() {
            Line line = new Line();
            lines.add(line);
            return line;
        }

        @Override
        public Bitmap toBitmap(int width) {
            List<List<Bitmap>> scaled = new ArrayList<>();
            int height = 0;
            for (Line line : lines) {
                List<Bitmap> row = new ArrayList<>();
                int lineHeight = 0;
                for (Unit unit : line.units) {
                    Bitmap b = unit.bitmap;
                    if (b.getWidth() > width) {
                        int h = Math.max(1, b.getHeight() * width / b.getWidth());
                        b = Bitmap.createScaledBitmap(b, width, h, true);
                    }
                    row.add(b);
                    lineHeight = Math.max(lineHeight, b.getHeight());
                }
                scaled.add(row);
                height += lineHeight;
            }
            Bitmap page = Bitmap.createBitmap(width, Math.max(1, height), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            int top = 0;
            for (int i = 0; i < lines.size(); i++) {
                List<Unit> units = lines.get(i).units;
                List<Bitmap> row = scaled.get(i);
                int lineHeight = 0;
                for (int j = 0; j < row.size(); j++) {
                    Bitmap b = row.get(j);
                    int left;
                    if (units.get(j).align == EAlign.CENTER) {
                        left = (width - b.getWidth()) / 2;
                    } else if (units.get(j).align == EAlign.RIGHT) {
                        left = width - b.getWidth();
                    } else {
                        left = 0;
                    }
                    canvas.drawBitmap(b, left, top, null);
                    lineHeight = Math.max(lineHeight, b.getHeight());
                }
                top += lineHeight;
            }
            return page;
        }
    }
}
