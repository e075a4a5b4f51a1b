package fr.zalritia.core.printer.printerServices.Albert;

/**
 * entity containing array of PrinterSettings.
 */
public class PrinterSettingsList implements Jsonable {
    private final PrinterSettings[] printerSettings;

    public PrinterSettingsList(PrinterSettings[] printerSettings) {
        this.printerSettings = printerSettings;
    }

    public PrinterSettings[] getPrinterSettings() {
        return printerSettings;
    }

    @Override
    public String toJson() {
        return JsonConverter.serialize(this);
    }

    /**
     * create instantiated settings list from json string
     * @param json settings list in string format
     * @return instantiated object
     */
    public static PrinterSettingsList fromJson(String json) {
        return JsonConverter.deserialize(json, PrinterSettingsList.class);
    }
}
