/*
 * Immutable progress report of one print request, read by fromJson from a JSON reply of the print
 * service and written back by toJson; PrinterManagerImpl.print maps each reply of a print request
 * to one of these.
 */
package fr.zalritia.core.printer.printerServices.Albert;

/**
 * Progress of a print request, as reported by the device's print service.
 */
public class PrintJob implements Jsonable {

    public enum State {
        IN_PROGRESS,
        PRINTED,
        FAILED
    }

    private final State printJobState;
    private final String failedReason;

    public PrintJob(State printJobState, String failedReason) {
        this.printJobState = printJobState;
        this.failedReason = failedReason;
    }

    public State getPrintJobState() {
        return printJobState;
    }

    public String getFailedReason() {
        return failedReason;
    }

    @Override
    public String toJson() {
        return JsonConverter.serialize(this);
    }

    public static PrintJob fromJson(String json) {
        return JsonConverter.deserialize(json, PrintJob.class);
    }
}
