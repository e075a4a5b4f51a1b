package teltato.printer.charset;

/**
 * Windows1255 code page of this SDK: the same table as com.fenvilia.printer.charset.Windows1255.
 */
public class Windows1255 extends com.fenvilia.printer.charset.Windows1255 {
}
