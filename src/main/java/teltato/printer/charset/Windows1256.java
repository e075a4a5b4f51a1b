package teltato.printer.charset;

/**
 * Windows1256 code page of this SDK: the same table as com.fenvilia.printer.charset.Windows1256.
 */
public class Windows1256 extends com.fenvilia.printer.charset.Windows1256 {
}
