/*
 * Groups Boolean toggle rows and enforces that at least one of them stays on. The constructor
 * gives every row a listener. After any update, that listener scans the bloc's lines and, when
 * none is on, calls the alert listener with the row that triggered the check.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import java.util.List;

public class ConstraintBooleanConfigBloc extends ConfigBloc {

    public interface ConstraintAlertListener {
        void alertConstraint(ConfigToggleLine caller);
    }

    private ConstraintAlertListener alertListener;

    public ConstraintBooleanConfigBloc(String libBloc, List<ConfigToggleLine> configBoolList,ConstraintAlertListener l) {
        super(libBloc, configBoolList);
        alertListener = l;

        ConstraintBooleanListener cbl;
        for (ConfigToggleLine configBool : configBoolList) {
            cbl = new ConstraintBooleanListener(configBool);
            // Replaces any listener the row already had, since each row holds only one.
            configBool.setOnVariableUpdated(cbl);
        }
    }

    private class ConstraintBooleanListener implements ConfigVariableLine.OnVariableUpdated<Boolean> {
        private ConfigToggleLine configBool;

        private ConstraintBooleanListener(ConfigToggleLine boolC) {
            configBool = boolC;
        }

        @Override
        public void onUpdated(Boolean value) {
            // Every line is cast to ConfigToggleLine, so the bloc must contain only toggle rows.
            // The scan returns as soon as one is on. For example, switching off the last active
            // row of three triggers the alert for that row.
            for (Object line : configLines) {
                ConfigToggleLine cLine = (ConfigToggleLine) line;
                if (cLine.getvalue()) {
                    return;
                }
            }
            alertListener.alertConstraint(configBool);
        }
    }

}
