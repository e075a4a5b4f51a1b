// Stand-in for com.starmicronics.stario.StarPrinterStatus of Star Micronics' StarIO SDK (closed, not served by any registry).
package com.starmicronics.stario;

public class StarPrinterStatus {
    public boolean offline;
    public boolean coverOpen;
    public boolean receiptPaperEmpty;
}
