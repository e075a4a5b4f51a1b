package fr.zalritia.core.printer.printerServices.Albert;

import io.reactivex.Observable;
import io.reactivex.Single;

/**
 * interface to manage printer functionality
 */
public interface PrinterManager {
    /**
     * get the configured printer settings
     * @return Observable of printer settings
     */
    Observable<PrinterSettingsList> getPrintersSettings();


    /**
     * get the default printer settings
     * @return Single of printer settings
     */
    Single<PrinterSettings> getDefaultPrinterSettings();

    /**
     * ask for printing a payload
     * @param printPayload the {@link PrintPayload} to be printed
     * @return Observable of {@link PrintJob}
     */
    Observable<PrintJob> print(PrintPayload printPayload);


    /**
     * ask for the "status" of the printer
     * @param printerId Id of the printer to speak to
     * @return Observable of {@link PrinterStatus}
     */
    Observable<PrinterStatus> status(String printerId);


    /**
     * sends a custom action to the printer
     * @param printerId id of the printer
     * @param action name of the action to trigger
     */
    void sendAction(String printerId, String action);

    /**
     * get information on the printer service
     * @return true if printer service available
     */
    boolean isPrinterServiceAvailable();
}
