/*
 * Holds the currency used by the till behind a lazily created singleton. The currency is loaded by
 * the id stored in the CURRENT_CAISSE_DEVISE_ID mapping variable. A built-in euro record with two
 * decimals is used when that lookup finds nothing or throws. The constructor loads the currency at
 * once so the static helpers can read it straight away, and refresh drops the singleton so the
 * next getInstance reloads it.
 */
package fr.zalritia.core.holder;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBDevise;

public class DeviseHolder {

    private LMBDevise currentDevise;

    private static DeviseHolder INSTANCE = null;

    private DeviseHolder() {
        getCurrentDevise();
    }

    public static DeviseHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DeviseHolder();
        }
        return INSTANCE;
    }

    public static int getNbDeviseDecimals() {
        return getInstance().currentDevise.getNbDecimals();
    }

    public static long getCurrentId() {
        return getInstance().getCurrentDevise().getKeyValue();
    }

    /**
     * Loads only while currentDevise is null, so after setCurrentDevise(null) the next call
     * fetches it again.
     */
    public LMBDevise getCurrentDevise() {
        if (currentDevise == null) {
            try {
                currentDevise = (LMBDevise) UIFront.getById(new LMBSimpleSelectById(LMBDevise.class, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_CAISSE_DEVISE_ID).longValue()));
                if (currentDevise == null) {
                    setDefaultDevise();
                }
            } catch (Exception ignored) {
                setDefaultDevise();
            }
        }
        return currentDevise;
    }

    /**
     * Fallback values: exchange rate 1, active, two decimals, and the symbol shown after the
     * price. Notes and coins are given as comma-separated amounts.
     */
    private void setDefaultDevise() {
        currentDevise = new LMBDevise();
        currentDevise.setData("libs", "Euros");
        currentDevise.setData("taux_change", 1);
        currentDevise.setData("active", 1);
        currentDevise.setData("billets", "500,200,100,50,20,10,5");
        currentDevise.setData("symbole_is_after_price", 1);
        currentDevise.setData("nb_decimals", 2);
        currentDevise.setData("symbole", "EUR");
        currentDevise.setData("pieces", "2,1,0.5,0.2,0.1,0.05,0.02,0.01");
        currentDevise.setData("id_devise", 1);
        currentDevise.setData("abrev", "€");
    }

    public void setCurrentDevise(LMBDevise currentDevise) {
        this.currentDevise = currentDevise;
    }

    /**
     * Clears only the static instance; holders already obtained keep their currency.
     */
    public void refresh() {
        INSTANCE = null;
    }
}
