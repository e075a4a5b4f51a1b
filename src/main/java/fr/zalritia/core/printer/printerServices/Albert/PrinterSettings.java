package fr.zalritia.core.printer.printerServices.Albert;

/**
 * Settings of one printer known to the device's print service, as it sends them in JSON.
 */
public class PrinterSettings implements Jsonable {
    private final String printerId;
    private final String displayName;

    public PrinterSettings(String printerId, String displayName) {
        this.printerId = printerId;
        this.displayName = displayName;
    }

    public String getPrinterId() {
        return printerId;
    }

    /**
     * The name shown to the user; the printer id when the service gave none.
     */
    public String getDisplayName() {
        return displayName != null ? displayName : printerId;
    }

    @Override
    public String toJson() {
        return JsonConverter.serialize(this);
    }

    public static PrinterSettings fromJson(String json) {
        return JsonConverter.deserialize(json, PrinterSettings.class);
    }
}
