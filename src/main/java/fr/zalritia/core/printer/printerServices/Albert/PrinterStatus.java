/*
 * Immutable status of one printer, read by fromJson from each JSON reply of a status request in
 * PrinterManagerImpl and written back by toJson; getPrinterStatus returns the status string
 * exactly as the service sent it.
 */
package fr.zalritia.core.printer.printerServices.Albert;

/**
 * Status of one printer (e.g. "ready", "outOfPaper"), as reported by the device's print service.
 */
public class PrinterStatus implements Jsonable {
    private final String printerId;
    private final String status;

    public PrinterStatus(String printerId, String status) {
        this.printerId = printerId;
        this.status = status;
    }

    public String getPrinterId() {
        return printerId;
    }

    public String getPrinterStatus() {
        return status;
    }

    @Override
    public String toJson() {
        return JsonConverter.serialize(this);
    }

    public static PrinterStatus fromJson(String json) {
        return JsonConverter.deserialize(json, PrinterStatus.class);
    }
}
