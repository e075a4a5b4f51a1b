package fr.zalritia.commons.activities.configurationsNew.windows.commons;

/**
 * Runnable that calls updateLogs on the given view when run.
 */
class ConfigRFIDWindowConfigRFIDViewClosure5 implements Runnable {
    final ConfigRFIDWindow.ConfigRFIDView rfidView;

    ConfigRFIDWindowConfigRFIDViewClosure5(ConfigRFIDWindow.ConfigRFIDView rfidView) {
        this.rfidView = rfidView;
    }

    @Override
    public void run() {
        rfidView.updateLogs();
    }
}
