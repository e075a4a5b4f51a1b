package teltato.printer.charset;

/**
 * Farsi code page of this SDK: the same table as com.fenvilia.printer.charset.Farsi.
 */
public class Farsi extends com.fenvilia.printer.charset.Farsi {
}
