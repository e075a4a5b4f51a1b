package teltato.printer.charset;

/**
 * Thai42 code page of this SDK: the same table as com.fenvilia.printer.charset.Thai42.
 */
public class Thai42 extends com.fenvilia.printer.charset.Thai42 {
}
