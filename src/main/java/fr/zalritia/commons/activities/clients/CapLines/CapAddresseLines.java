/*
 * Builds the editable address block of a client form and ties it to an address-lookup process that
 * suggests and checks values as the user types. `getLines` creates the process and its listener,
 * then builds the lines in order: country, postal code or city, street, number, two complements,
 * and a hidden field that stores the lookup quality code. Each lookup line records itself as the
 * listener's current line when it is built and when it triggers a search, so the process callbacks
 * (waiting state, suggestions, messages) reach the line that asked. Picking a suggestion pushes it
 * to every lookup line, and each fills in the keys it owns.
 */
package fr.zalritia.commons.activities.clients.CapLines;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillField.AutocompleteFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.AutocompleteFillFileldLineStateInfo;
import fr.zalritia.commons.graphics.view.fillField.CountrySelectorFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.DummyField;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.capIntegration.CapAddressStep;
import fr.zalritia.core.capIntegration.CapAddresseProcess;
import fr.zalritia.core.capIntegration.CapObjectAddress;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Both `pays` and the `context` and `client` used below come from the parent helper; `pays` holds
 * the country used for every lookup search.
 */
public class CapAddresseLines extends CapLineHelper {

    /**
     * Rebuilt on each `getLines` call. `notifyBloc` and the listener's `validate` walk it to reach
     * all lookup lines.
     */
    private List<FillFieldLine> addressLines;

    private capAddressProcessListener listener;
    private CapAddresseProcess process;
    private CapAddresseFillFieldLine city;
    private CapAddresseFillFieldLine address;


    public CapAddresseLines(Context context, GLClient client, PostPopupListener postLinkListener) {
        super(context, client, postLinkListener);
    }

    /**
     * `getLines` must have run first, because `city` and `address` are only assigned there. The
     * block passes when either the city line or the street line holds non-blank text.
     */
    @Override
    public boolean isOk() {

        return StringUtils.isNotBlank(city.getValue()) || StringUtils.isNotBlank(address.getValue());
    }

    @Override
    public List<FillFieldLine> getLines() {

        // A new listener and process are made on each call. Earlier lines keep their references
        // through the outer fields, which now point at the new pair.
        listener = new capAddressProcessListener();
        process = new CapAddresseProcess(context, listener, client);

        addressLines = new ArrayList<>();

        final List<LMBPays> countries = UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));
        // Uses the client's country, or when it has none, the country whose id is held in the
        // configured default-country variable.
        pays = client.getPays();
        if(pays == null){
            long defaultId = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY).longValue();
            pays = (LMBPays) UIFront.getById(LMBPays.class, defaultId);
        }
        // Captured so `save` can tell whether the chosen country differs from the starting one.
        final LMBPays defaultPays = pays;
        CountrySelectorFillFieldLine countrySelectorFillFieldLine = new CountrySelectorFillFieldLine(CommonsCore.getResourceString(context, R.string.country),
                LINE_STYLE.CLIENT_DATA, countries, defaultPays, Log_User.Element.FICHE_CLIENT_PAYS) {

            @Override
            public void save(LMBPays newValue) {
                // An unchanged country leaves the client untouched and does not flag an address
                // change.
                if (defaultPays.equals(newValue))
                    return;
                client.setAdressChange(true);
                client.setId_pays(newValue.getKeyValue());
            }

            @Override
            public void onSelectedItem(LMBPays selectedItem) {
                // Keeps `pays` in step with the selector so later searches run against the newly
                // chosen country.
                pays = selectedItem;
            }

            @Override
            public boolean checkValue(LMBPays value) {
                return true;
            }
        };
        addressLines.add(countrySelectorFillFieldLine);

        String cpValue = client.getDataAsString("cp");
        String villeValue = client.getDataAsString("ville");
        // Joins postal code and city with a space only when a postal code exists, for example
        // "75001" and "Paris" give "75001 Paris", while "" and "Paris" give "Paris". The result is
        // also the baseline that `save` compares against.
        String finalCpVilleValue = cpValue + ((StringUtils.isBlank(cpValue)) ? villeValue : " " + villeValue);
        (city = new CapAddresseFillFieldLine(CapAddressStep.SearchLocality, context.getString(R.string.cp_ou_ville), finalCpVilleValue,
                new String[]{"postalCode", "locality"},
                Log_User.Element.FICHE_CLIENT_CP_VILLE) {
            @Override
            public void save(String newValue) {

                // The process's current suggestion is preferred over the typed text when it
                // carries both a postal code and a locality.
                CapObjectAddress suggestion = process.getSuggestion();
                String cp = GetterUtil.getString(suggestion.getContent(), "postalCode");
                String ville = GetterUtil.getString(suggestion.getContent(), "locality");

                // For example, a suggestion of "69001" and "Lyon" against a starting "75001 Paris"
                // writes both parts. The same pair as the start writes nothing.
                if (StringUtils.isNoneBlank(cp, ville) && !StringUtils.equals(finalCpVilleValue, cp + " " + ville)) {
                    client.setAdressChange(true);
                    client.setCp(cp);
                    client.setVille(ville);
                } else if (StringUtils.isNotBlank(newValue) && !StringUtils.equals(finalCpVilleValue, newValue)) {
                    // cas ou zone imprecise
                    client.setAdressChange(true);
                    // When there is no full suggestion, the typed text becomes the city and the
                    // postal code is emptied, so the two never disagree.
                    client.setCp("");
                    client.setVille(newValue);
                }
            }

            @Override
            public boolean checkValue(String value) {
                // While the process is locked, any non-blank text is accepted.
                if (process.isLocked())
                    return StringUtils.isNotBlank(value);

                CapObjectAddress capObjectAddress = process.getSuggestion();
                String cp = GetterUtil.getString(capObjectAddress.getContent(), "postalCode");
                String ville = GetterUtil.getString(capObjectAddress.getContent(), "locality");
                // Otherwise the line fails if the client already had a postal code and the
                // suggestion has none, or already had a city and the suggestion has none.
                return !(StringUtils.isNotBlank(client.getDataAsString("cp")) && StringUtils.isBlank(cp))
                        && !(StringUtils.isNotBlank(client.getDataAsString("ville")) && StringUtils.isBlank(ville));
            }
        }).setResetOnClear();
        addressLines.add(city);

        String voieValue = client.getVoie();
        (address = new CapAddresseFillFieldLine(CapAddressStep.SearchStreet, context.getString(R.string.adresse_voie), voieValue,
                new String[]{"streetName"},
                Log_User.Element.FICHE_CLIENT_ADRESSE_VOIE) {
            @Override
            public void save(String newValue) {
                // Unchanged street text is not written back and does not flag an address change.
                if (StringUtils.equals(voieValue, newValue))
                    return;
                client.setAdressChange(true);
                client.setVoie(newValue);
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }
        }).setResetOnClear();
        addressLines.add(address);


        String numeroValue = client.getNum();
        addressLines.add(new CapAddresseFillFieldLine(CapAddressStep.SearchStreetNumber, context.getString(R.string.adresse_numero), numeroValue,
                new String[]{"streetNumber", "streetNumberExt"},
                Log_User.Element.FICHE_CLIENT_ADRESSE_NUMERO) {
            @Override
            public void save(String newValue) {
                if (StringUtils.equals(numeroValue, newValue))
                    return;
                client.setAdressChange(true);
                client.setNum(newValue);
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }

            @Override
            protected void onValidated() {
                // When the number line is not yet marked OK on validation, a street-number check
                // runs for the current country and text.
                if (!isOK()) {
                    process.search(pays, CapAddressStep.CheckStreetNumber, getValue());
                }
            }
        });
        // The empty key list means a picked suggestion never fills this line. Its initial value is
        // always empty.
        addressLines.add(new CapAddresseFillFieldLine(CapAddressStep.SearchBuilding, context.getString(R.string.adresse_complement_, 1), "",
                new String[]{},
                Log_User.Element.FICHE_CLIENT_COMPLETMENT_UN) {
            @Override
            public void save(String newValue) {
                // Appends to the existing first address line with a space, for example "Bat A"
                // plus "Esc 2" gives "Bat A Esc 2". Blank input leaves it untouched.
                if(StringUtils.isNotBlank(newValue)) {
                    String ad1 = client.getAddress1();
                    client.setAddress1(StringUtils.isNotBlank(ad1) ? ad1 + " " + newValue : newValue);
                }
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }
        });

        // Uses the same append rule as the first complement. When both are saved in list order,
        // the first complement's text comes before the second's.
        addressLines.add(new CapAddresseFillFieldLine(CapAddressStep.SearchBuilding, context.getString(R.string.adresse_complement_, 2), "",
                new String[]{},
                Log_User.Element.FICHE_CLIENT_COMPLEMENT_DEUX) {
            @Override
            public void save(String newValue) {
                if(StringUtils.isNotBlank(newValue)) {
                    String ad1 = client.getAddress1();
                    client.setAddress1(StringUtils.isNotBlank(ad1) ? ad1 + " " + newValue : newValue);
                }
            }

            @Override
            public boolean checkValue(String value) {
                return true;
            }
        });

        // This hidden field carries no value. Its only job at save time is to copy the process's
        // quality code onto the client's address.
        addressLines.add(new DummyField(null) {
            @Override
            public void save(Object newValue) {
                client.getGlAddres().setCapQuality(process.getCodeQualite());
            }
        });

        return addressLines;
    }


    /**
     * Gives the selected suggestion to every lookup line. Each line picks out its own keys and
     * ignores the rest.
     */
    private void notifyBloc(final CapObjectAddress cap) {
        for (FillFieldLine line : addressLines) {
            if (line instanceof CapAddresseFillFieldLine)
                ((CapAddresseFillFieldLine) line).refreshWith(cap);
        }
    }

    /**
     * Routes process callbacks to `current`, the lookup line that most recently was built or
     * triggered a search. After `getLines` finishes, that is the last complement line until
     * another line triggers.
     */
    private class capAddressProcessListener implements CapAddresseProcess.ProcessListener {

        private CapAddresseFillFieldLine current;

        void setCurrent(CapAddresseFillFieldLine current){
            this.current = current;
        }

        @Override
        public void beginSearch() {
            current.setWaiting(true);
        }

        @Override
        public void endingSearch() {
            current.setWaiting(false);
        }

        @Override
        public void askSuggestions(List<CapObjectAddress> suggestions) {
            current.display(suggestions);
        }

        @Override
        public void validate() {
            // A whole-address validation marks every lookup line OK, not just the current one.
            for (FillFieldLine line : addressLines) {
                if (line instanceof CapAddresseFillFieldLine)
                    ((CapAddresseFillFieldLine) line).setState(true);
            }
        }

        @Override
        public void displayLockMessage(String lockMessage) {
            current.addInfos(lockMessage);

        }

        @Override
        public void setStateOK() {
            current.setState(true);
        }

    }

    /**
     * Wraps an autocomplete line with the lookup step it searches at and the suggestion keys whose
     * values it displays.
     */
    private abstract class CapAddresseFillFieldLine extends AutocompleteFillFileldLineStateInfo {

        CapAddressStep step;
        String[] capKeys;

        /**
         * A single trigger moment defaults to `edition`.
         */
        public CapAddresseFillFieldLine(CapAddressStep step, String label, String value, String[] capKeys, Log_User.Element elem, Object... initCounterParams){
            this(AutocompleteFillFieldLine.When.edition, step, label, value, capKeys, elem, initCounterParams);
        }

        public CapAddresseFillFieldLine(AutocompleteFillFieldLine.When when, CapAddressStep step, String label, String value, String[] capKeys, Log_User.Element elem, Object... initCounterParams){
            this(Arrays.asList(when), step, label, value, capKeys, elem, initCounterParams);
        }

        public CapAddresseFillFieldLine(List<AutocompleteFillFieldLine.When> when, CapAddressStep step, String label, String value, String[] capKeys, Log_User.Element elem, Object... initCounterParams){
            super(when, label, LINE_STYLE.CLIENT_DATA, value, elem, initCounterParams);

            this.step = step;
            this.capKeys = capKeys;
            // The first lines built in `getLines` already see the new listener, because it is
            // assigned before any line is constructed.
            if(listener != null)
                listener.setCurrent(this);
        }

        /**
         * Builds the value from the suggestion's non-blank values for this line's keys, joined by
         * spaces. For example, a street number "12" with extension "bis" gives "12 bis".
         */
        public void refreshWith(CapObjectAddress cap) {

            List<String> toSet = new ArrayList<>();
            for (String key : capKeys) {
                String valueKey = GetterUtil.getString(cap.getContent(), key);
                if (StringUtils.isNotBlank(valueKey))
                    toSet.add(valueKey);

            }
            // A filled value also marks the line OK.
            if (!toSet.isEmpty()) {
                setValue(StringUtils.join(toSet, " "));
                fieldStateInfos.setState(true);
            }else{
                // When the suggestion has nothing for this line, the state is cleared. It is
                // marked OK only when the step reports the suggestion as above it.
                if(step.isUpper(cap)){
                    fieldStateInfos.clear();
                    fieldStateInfos.setState(true);
                }else {
                    fieldStateInfos.clear();
                }
            }
        }

        @Override
        public void onTrigger() {
            // Becomes the callback target before searching, so waiting state and suggestions show
            // on this line.
            listener.setCurrent(this);
            process.search(pays, step, getValue());
        }

        public void display(List<CapObjectAddress> suggestions) {
            displaySuggestions(context, suggestions);
        }

        @Override
        public <T> void onSelectedItem(T selectedItem) {

            // The process records the choice first. Then every lookup line is refreshed, and this
            // line stops waiting and is marked OK.
            process.selectSuggestion((CapObjectAddress) selectedItem);

            notifyBloc((CapObjectAddress) selectedItem);
            setWaiting(false);
            setState(true);
        }
    }

}
