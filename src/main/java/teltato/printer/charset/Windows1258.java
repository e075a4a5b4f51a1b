package teltato.printer.charset;

/**
 * Windows1258 code page of this SDK: the same table as com.fenvilia.printer.charset.Windows1258.
 */
public class Windows1258 extends com.fenvilia.printer.charset.Windows1258 {
}
