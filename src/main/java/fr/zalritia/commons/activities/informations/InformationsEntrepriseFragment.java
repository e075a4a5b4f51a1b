/*
 * Fragment form for the company name, address, postal code, city and country, built on
 * InformationsFragment, which inflates the layout and then calls initContent and loadContent. Text
 * fields are compound views filled from MappingManager variables; the country spinner is filled by
 * a background task whose callback installs the adapter and picks a default. setMap registers the
 * views so the base class can validate and save the text fields, and setChamps adds the country
 * label after the base save.
 */
package fr.zalritia.commons.activities.informations;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.typeface.InformationChampCompoundView;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.List;

public class InformationsEntrepriseFragment extends InformationsFragment {

    private InformationChampCompoundView champNom;
    private InformationChampCompoundView champAdresse;
    private InformationChampCompoundView champCP;
    private InformationChampCompoundView champVille;
    private Spinner spinnerPays;

    @Override
    protected int getLayoutId() {
        return R.layout.informations_entreprise_fragment;
    }

    /**
     * Each compound field gets its log element here; the country is logged by the spinner listener
     * instead.
     */
    @Override
    protected void initContent(View rootView) {
        champNom =  (InformationChampCompoundView) rootView.findViewById(R.id.champ_nom_informations_entreprise);
        champAdresse = (InformationChampCompoundView) rootView.findViewById(R.id.champ_adresse_informations_entreprise);
        champCP = (InformationChampCompoundView) rootView.findViewById(R.id.champ_cp_informations_entreprise);
        champVille = (InformationChampCompoundView) rootView.findViewById(R.id.champ_ville_informations_entreprise);
        spinnerPays = (Spinner) rootView.findViewById(R.id.spinner_pays_informations_entreprise);
        champNom.setElementLog(Log_User.Element.INFO_ENTREPRISE_NOM);
        champAdresse.setElementLog(Log_User.Element.INFO_ENTREPRISE_ADRESSE);
        champCP.setElementLog(Log_User.Element.INFO_ENTREPRISE_CODE_POSTALE);
        champVille.setElementLog(Log_User.Element.INFO_ENTREPRISE_VILLE);
    }

    @Override
    protected void loadContent() {
        champNom.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_NAME)));
        champAdresse.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS)));
        champCP.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CP)));
        champVille.setText(GetValue(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CITY)));

        // Until this task finishes the spinner has no adapter, so setChamps stores no country.
        new LoadCountryTask(new LoadCountryCallback()).executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void setMap() {
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_NAME, champNom);
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_ADDRESS, champAdresse);
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_CP, champCP);
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_CITY, champVille);
        // Mapped as well, but the base loops act only on InformationChampCompoundView entries, so
        // the spinner is never checked for emptiness.
        mapInfosEntreprise.put(RoverCashVariableInstance.COMPANY_COUNTRY, spinnerPays);
    }

    /**
     * The base class saves the text fields first, then the country label is written. It is skipped if
     * the country list has not loaded yet and nothing is selected.
     */
    @Override
    protected void setChamps(){
        super.setChamps();
        LMBPays currentSelectedCountry = (LMBPays) spinnerPays.getSelectedItem();
        if (currentSelectedCountry != null) {
            // Uses getLib() without a context, the same form initDefaultCountry compares with the
            // profile country.
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY, currentSelectedCountry.getLib());
        }
    }

    private interface ILoadCountryCallback {
        void initCountries(final List<LMBPays> countryList);
    }

    private class LoadCountryCallback implements ILoadCountryCallback {
        @Override
        public void initCountries(final List<LMBPays> countryList) {
            LMBAdvancedSpinnerAdapter<LMBPays> countryAdapter = new LMBAdvancedSpinnerAdapter<>(countryList);
            countryAdapter.setBaseLayoutID(R.layout.spinner_base3);
            spinnerPays.setAdapter(countryAdapter);
            spinnerPays.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The pick is logged as an entry with logSaisie, whereas the activity version
                    // logs it as a click.
                    Log_User.logSaisie(Log_User.Element.INFO_ENTREPRISE_PAYS, countryList.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            initDefaultCountry(countryList);
        }

        /**
         * Same rule as the activity version: profile country match first, else the earliest
         * France-only key, else -1 passed to setSelection.
         */
        private void initDefaultCountry(List<LMBPays> countryList) {
            int defaultIdx = -1;
            int franceIdx = -1;
            for (int i = 0; i < countryList.size(); i++) {
                if (countryList.get(i).getLib().equals(ProfileHolder.getInstance().getActiveProfile().getCountry())) {//in company infos
                    defaultIdx = i;
                    break;
                }
                if (LMBPays.isFranceOnly(countryList.get(i).getKeyValue()) && franceIdx == -1) {//first france in list
                    franceIdx = i;
                }
            }
            if (defaultIdx == -1) {
                defaultIdx = franceIdx;
            }
            spinnerPays.setSelection(defaultIdx);
        }
    }

    /**
     * doInBackground runs the select on a worker thread and onPostExecute passes the list to the
     * callback on the main thread.
     */
    private static class LoadCountryTask extends AsyncTask<Void, Void, List<LMBPays>> {

        private LoadCountryCallback loadCountryCallback;

        LoadCountryTask(LoadCountryCallback loadCountryCallback) {
            this.loadCountryCallback = loadCountryCallback;
        }

        @Override
        protected List<LMBPays> doInBackground(Void... params) {
            return UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));

        }

        @Override
        protected void onPostExecute(List<LMBPays> countryList) {
            loadCountryCallback.initCountries(countryList);
        }
    }

}
