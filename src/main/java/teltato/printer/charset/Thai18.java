package teltato.printer.charset;

/**
 * Thai18 code page of this SDK: the same table as com.fenvilia.printer.charset.Thai18.
 */
public class Thai18 extends com.fenvilia.printer.charset.Thai18 {
}
