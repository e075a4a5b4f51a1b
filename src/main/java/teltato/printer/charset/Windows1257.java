package teltato.printer.charset;

/**
 * Windows1257 code page of this SDK: the same table as com.fenvilia.printer.charset.Windows1257.
 */
public class Windows1257 extends com.fenvilia.printer.charset.Windows1257 {
}
