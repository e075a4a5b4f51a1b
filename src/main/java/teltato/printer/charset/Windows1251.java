package teltato.printer.charset;

/**
 * Windows1251 code page of this SDK: the same table as com.fenvilia.printer.charset.Windows1251.
 */
public class Windows1251 extends com.fenvilia.printer.charset.Windows1251 {
}
