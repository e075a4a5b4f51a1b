package teltato.printer.charset;

/**
 * Thai14 code page of this SDK: the same table as com.fenvilia.printer.charset.Thai14.
 */
public class Thai14 extends com.fenvilia.printer.charset.Thai14 {
}
