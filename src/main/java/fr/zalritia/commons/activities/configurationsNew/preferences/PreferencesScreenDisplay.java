/*
 * Lets the user choose the screen layout mode, the date format and the number separators, as three
 * blocs returned in that order. A change of screen mode opens a restart confirmation that either
 * restarts the app or restores the orientation mode read when the bloc was built. The number
 * format lines are not tied to one stored value; each works out its checked state from the
 * thousands and decimal separators together, and applies a whole separator preset when clicked.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.logger.Log_User;

import java.util.ArrayList;
import java.util.List;

public class PreferencesScreenDisplay extends ConfigurationVariableBlocWindow {

    public PreferencesScreenDisplay(Activity activity, ConfigurationWindowManager windowManager, int windowIndex) {
        super(activity, R.string.config_pref_display_mode, windowManager, windowIndex, Appium.AppiumId.CONFIG_PREFERENCES_BTN_FORMAT_AFFICHAGE);
    }

    /**
     * A new list and new blocs are built on each call, so each bloc reads the stored values
     * current at that moment.
     */
    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> blocs = new ArrayList<>();
        blocs.add(getScreenDisplay());
        blocs.add(getDateDisplay());
        blocs.add(getNumberDisplay());
        return blocs;
    }

    private ConfigBloc getScreenDisplay() {
        // Captured when the bloc is built, before any choice is made, so declining the restart can
        // put this value back.
        final String initialDisplayMode = CommonsCore.getOrientationMode();
        List<ConfigVariable> displayModes = new ArrayList<>();
        displayModes.add(new ConfigVariableString("rovercash_tablet", CommonsCore.getResourceString(activity, R.string.display_mode_tablet)));
        displayModes.add(new ConfigVariableString("rovercash_phone", CommonsCore.getResourceString(activity, R.string.display_mode_phone)));
        // Unlike the date and number blocs, this bloc is not set to refresh on change; its
        // listener opens the restart popup instead.
        return new ConfigBloc<>(activity.getResources().getString(R.string.config_pref_display_mode),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.ROVERCASH_SCREEN_MODE, displayModes)
        ).setOnListener(() -> {
            // The popup is marked not cancellable. Its buttons carry the CONFIG_APPLY_AND_RESTART
            // log element on validation.
            YesNoPopupNice yesNoPopup = new YesNoPopupNice(activity.getResources().getString(R.string.restart_app_warning), activity.getResources().getString(R.string.important_info));
            yesNoPopup.setYesButtonText(activity.getResources().getString(R.string.follow));
            yesNoPopup.setCancellable(false);
            yesNoPopup.setElementForValidate(Log_User.Element.CONFIG_APPLY_AND_RESTART);
            // Yes restarts the app so the new mode takes effect. No resets the orientation mode to
            // the captured initial value.
            yesNoPopup.setOnValidateListener(isYes -> {
                if (isYes) {
                    CommonsCore.restartApp(activity);
                } else {
                    CommonsCore.setOrientationMode(initialDisplayMode);
                }
            });
            // Closing the popup also resets the orientation mode to the value captured at build
            // time.
            yesNoPopup.setOnCloseListener(new Runnable() {
                @Override
                public void run() {
                    CommonsCore.setOrientationMode(initialDisplayMode);
                }
            });
            yesNoPopup.show(activity);
        });
    }

    private ConfigBloc getDateDisplay() {
        // Each key is the value written to DATE_FORMATTER and each label is the text shown; one
        // check line is made per formatter.
        List<ConfigVariable> dateFormatters = new ArrayList<>();
        dateFormatters.add(new ConfigVariableString("french_formatter", CommonsCore.getResourceString(activity, R.string.config_pref_date_fr)));
        dateFormatters.add(new ConfigVariableString("uk_formatter", CommonsCore.getResourceString(activity, R.string.config_pref_date_uk)));
        dateFormatters.add(new ConfigVariableString("us_formatter", CommonsCore.getResourceString(activity, R.string.config_pref_date_us)));
        ConfigBloc cb = new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_format_dates),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.DATE_FORMATTER, dateFormatters)
        );
        // Set to refresh on change so the check lines redraw with the newly selected formatter.
        cb.setRefreshOnChanged();
        return cb;
    }

    private ConfigBloc getNumberDisplay() {
        List<ConfigLine> tlNumberDisplay = new ArrayList<>();

        // Bound to LOCAL_MILLIER_SEPARATOR for display, but its checked state reads both
        // separators.
        ConfigVariableCheckLine tmpNumberDisplayFR = new ConfigVariableCheckLine(CommonsCore.getResourceString(activity, R.string.config_separation_espace_virgule), RoverCashVariableInstance.LOCAL_MILLIER_SEPARATOR) {
            @Override
            protected boolean isChecked() {
                String separatorI = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOCAL_MILLIER_SEPARATOR);
                String separatorD = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR);
                // String.matches tests the whole string, so this is true only when the thousands
                // separator is exactly one space and the decimal separator exactly one comma. For
                // example, " " and "," check this line.
                return separatorI.matches(" ") && separatorD.matches(",");
            }

            @Override
            protected PerformedClickListener onVariableClick() {
                return new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View view) {
                        // A click applies the french separator preset through LMBNumberDisplay
                        // rather than writing a single variable.
                        LMBNumberDisplay.initSeparator(LMBNumberDisplay.NUMBER_SEPARATOR.french);
                    }
                };
            }
        };

        tlNumberDisplay.add(tmpNumberDisplayFR);

        ConfigVariableCheckLine tmpNumberDisplayUS = new ConfigVariableCheckLine(CommonsCore.getResourceString(activity, R.string.config_separation_virgule_point), RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR) {
            @Override
            protected boolean isChecked() {
                String separatorI = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOCAL_MILLIER_SEPARATOR);
                String separatorD = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.LOCAL_DECIMAL_SEPARATOR);
                // Exact negation of the french line's test, so exactly one of the two lines is
                // checked at any time. For example, "," and "." fail the french test, so this line
                // is checked.
                return !separatorI.matches(" ") || !separatorD.matches(",");
            }

            @Override
            protected PerformedClickListener onVariableClick() {
                return new PerformedClickListener.TodoPerformedClick() {
                    @Override
                    public void performClick(View view) {
                        // A click applies the english separator preset.
                        LMBNumberDisplay.initSeparator(LMBNumberDisplay.NUMBER_SEPARATOR.english);
                    }
                };
            }

        };
        tlNumberDisplay.add(tmpNumberDisplayUS);

        ConfigBloc cb = new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_format_nombres), tlNumberDisplay);
        // Refresh on change makes both lines re-run isChecked after a preset is applied, so the
        // check mark moves to the clicked line.
        cb.setRefreshOnChanged();
        return cb;
    }

}
