// Stand-in for com.pax.dal.entity.EFontTypeAscii of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
package com.pax.dal.entity;

public enum EFontTypeAscii {
    FONT_8_16((byte) 0x00);

    private final byte fontTypeAscii;

    EFontTypeAscii(byte fontTypeAscii) {
        this.fontTypeAscii = fontTypeAscii;
    }

    public byte getFontTypeAscii() {
        return fontTypeAscii;
    }
}
