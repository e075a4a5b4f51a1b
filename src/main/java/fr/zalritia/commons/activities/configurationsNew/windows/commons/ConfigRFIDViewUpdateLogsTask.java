/*
 * Wraps a ConfigRFIDView in a Runnable whose run calls that view's updateLogs, so the call can be
 * scheduled wherever a Runnable is accepted.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

class ConfigRFIDViewUpdateLogsTask implements Runnable {
    final ConfigRFIDWindow.ConfigRFIDView rfidView;

    ConfigRFIDViewUpdateLogsTask(ConfigRFIDWindow.ConfigRFIDView rfidView) {
        this.rfidView = rfidView;
    }

    @Override
    public void run() {
        rfidView.updateLogs();
    }
}
