// Stand-in for com.starmicronics.starioextension.StarIoExt of Star Micronics' StarIO Extension SDK (closed, not served by any registry).
package com.starmicronics.starioextension;

/**
 * The emulation and display model are only checked for null here; in StarIoExt they choose which
 * printer command set the builder writes.
 */
public class StarIoExt {
    public enum Emulation {
        StarPRNT,
        StarLine,
        StarGraphic,
        StarDotImpact,
        EscPos,
        EscPosMobile
    }

    public enum DisplayModel {
        SCD222
    }

    private StarIoExt() {
    }

    public static ICommandBuilder createCommandBuilder(Emulation emulation) {
        if (emulation == null) {
            throw new IllegalArgumentException("emulation");
        }
        return new CommandBuilder();
    }

    public static IDisplayCommandBuilder createDisplayCommandBuilder(DisplayModel model) {
        if (model == null) {
            throw new IllegalArgumentException("model");
        }
        return new DisplayCommandBuilder();
    }
}
