/*
 * Decides whether a sale is past the configured return period and reports the verdict to a
 * listener. The static start builds a single-use checker whose start reads the period from the
 * mapped variable, compares it with the sale's creation date and calls onSuccess once, on the
 * calling thread.
 */
package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.Date;

import org.json.JSONObject;

class CheckDelaiRetour {
    private LMBVente venteSource;
    private ICheckDelaiRetour listener;

    private CheckDelaiRetour(LMBVente venteSource, ICheckDelaiRetour listener) {
        this.venteSource = venteSource;
        this.listener = listener;
    }

    public void start() {
        // The variable is read as a JSON object with an integer "value" and a "unit"; a missing,
        // zero or negative value turns the check off.
        JSONObject jsonValue = GetterUtil.getJson(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.VENTE_RETOUR_DELAI_MAX));
        int valeur = GetterUtil.getInt(jsonValue, "value", 0);

        boolean horsDelais = false;
        Date dateVente = null;
        if (valeur > 0) {
            String unit = GetterUtil.getString(jsonValue, "unit");
            DateUtils.Unit unitRetour = DateUtils.Unit.get(unit);
            dateVente = venteSource.getCreationDate();
            Date ventePlusDelais = DateUtils.getDateAgo(valeur, unitRetour);
            // The cutoff is whatever getDateAgo gives for that many units, and a sale created
            // before the cutoff is out of time; a null cutoff leaves it in time.
            if (ventePlusDelais != null && ventePlusDelais.after(dateVente)) {
                horsDelais = true;
            }
        }
        // dateVente stays null when the check is turned off.
        listener.onSuccess(horsDelais, dateVente);
    }



    static void start(LMBVente vente, ICheckDelaiRetour retour) {
        new CheckDelaiRetour(vente, retour).start();
    }

    interface ICheckDelaiRetour {
        void onSuccess(boolean isHorsDelai, Date dateVente);
    }
}
