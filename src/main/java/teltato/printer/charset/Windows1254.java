package teltato.printer.charset;

/**
 * Windows1254 code page of this SDK: the same table as com.fenvilia.printer.charset.Windows1254.
 */
public class Windows1254 extends com.fenvilia.printer.charset.Windows1254 {
}
