package teltato.printer.charset;

/**
 * Katakana code page of this SDK: the same table as com.fenvilia.printer.charset.Katakana.
 */
public class Katakana extends com.fenvilia.printer.charset.Katakana {
}
