package teltato.printer.charset;

/**
 * Windows1253 code page of this SDK: the same table as com.fenvilia.printer.charset.Windows1253.
 */
public class Windows1253 extends com.fenvilia.printer.charset.Windows1253 {
}
