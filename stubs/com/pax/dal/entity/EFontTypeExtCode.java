// Stand-in for com.pax.dal.entity.EFontTypeExtCode of PAX's NeptuneLite DAL SDK (closed, not served by any registry).
package com.pax.dal.entity;

public enum EFontTypeExtCode {
    FONT_16_16((byte) 0x01);

    private final byte fontTypeExtCode;

    EFontTypeExtCode(byte fontTypeExtCode) {
        this.fontTypeExtCode = fontTypeExtCode;
    }

    public byte getFontTypeExtCode() {
        return fontTypeExtCode;
    }
}
