/*
 * Base for information fragments: it inflates the subclass layout, lets the subclass bind and fill
 * its views, and offers shared validation and saving over a map from configuration variables to
 * views. Subclasses fill mapInfosEntreprise in setMap; checkChamps and setChamps see only what is
 * there, so setMap must run before them.
 */
package fr.zalritia.commons.activities.informations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.graphics.typeface.InformationChampCompoundView;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class InformationsFragment extends Fragment {

    /**
     * Only InformationChampCompoundView values are checked and saved here; other views, such as
     * spinners, are left to subclasses.
     */
    protected HashMap<RoverCashVariable, View> mapInfosEntreprise = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initContent runs before loadContent because loading writes
        // into the views it binds.
        View rootView = inflater.inflate(getLayoutId(), null, false);
        initContent(rootView);
        loadContent();

        return rootView;
    }

    abstract protected int getLayoutId();

    abstract protected void initContent(View rootView);

    abstract protected void loadContent();

    abstract protected void setMap();

    protected String GetValue(String value) {
        if ("null".equals(value))
            return "";
        else
            return value;
    }

    /**
     * True only if no mapped compound field is empty; every field's error state is updated, not
     * just the first one that fails.
     */
    protected boolean checkChamps() {
        boolean ret = true;
        for(Map.Entry<RoverCashVariable, View> infosEntrepriseEntry : mapInfosEntreprise.entrySet()){
            View champInfos = infosEntrepriseEntry.getValue();
            if(champInfos instanceof InformationChampCompoundView){
                InformationChampCompoundView champCompoundView = (InformationChampCompoundView) champInfos;
                if(champCompoundView.getText().isEmpty()){
                    champCompoundView.setErrorState(true);
                    ret = false;
                } else {
                    champCompoundView.setErrorState(false);
                }
            }
        }
        return ret;
    }

    protected void setChamps() {
        Set<Map.Entry<RoverCashVariable, View>> es = mapInfosEntreprise.entrySet();
        for (Map.Entry<RoverCashVariable, View> entry : es) {
            View view = entry.getValue();
            if (view instanceof InformationChampCompoundView) {
                // Writes each field's text under its key as is, so an empty field is stored as an
                // empty string.
                MappingManager.getInstance().setVariableValue(entry.getKey(), ((InformationChampCompoundView) view).getText());
            }
        }
    }

}
