/*
 * Builds one shared, statically initialised article that stands for a free-amount sale line. It
 * has key 0, zero purchase prices, empty purchase-tax and component lists, and a label and
 * description both read from the same string resource. It also carries the encaissement_libre flag
 * set to true.
 */
package fr.zalritia.core.model.articles;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class EncaissementLibre {
    public static final String ENCAISSEMENT_LIBRE_KEY = "encaissement_libre";

    public static final LMBArticle ENCAISSEMENT_LIBRE = new LMBArticle();
    static {
        ENCAISSEMENT_LIBRE.setKeyValue(0L);
        int stringRsc = R.string.encaissement_libre_vente;
        ENCAISSEMENT_LIBRE.setData("lib", CommonsCore.getResourceString(stringRsc));
        ENCAISSEMENT_LIBRE.setData("description", CommonsCore.getResourceString(R.string.encaissement_libre_vente));
        ENCAISSEMENT_LIBRE.setData("pa_fournisseur_ht", "0.00");
        ENCAISSEMENT_LIBRE.setData("pa_fournisseur_ttc", "0.00");
        ENCAISSEMENT_LIBRE.setData("liste_taxes_achat", "[]");
        ENCAISSEMENT_LIBRE.setData("qte_nb_decimales", 10);
        ENCAISSEMENT_LIBRE.setData("liste_composants", "[]");
        ENCAISSEMENT_LIBRE.setData("date_debut_dispo", "1970-01-01");
        // One shared level, 2, feeds the five ve_edit_* fields below, so changing this value
        // changes all of them at once.
        Integer defaultEditLevel = 2;
        ENCAISSEMENT_LIBRE.setData("ve_edit_lib", defaultEditLevel);
        ENCAISSEMENT_LIBRE.setData("ve_edit_description", defaultEditLevel);
        ENCAISSEMENT_LIBRE.setData("ve_edit_prix", defaultEditLevel);
        ENCAISSEMENT_LIBRE.setData("ve_edit_tva", defaultEditLevel);
        ENCAISSEMENT_LIBRE.setData("ve_edit_qte", defaultEditLevel);
        ENCAISSEMENT_LIBRE.setData("ve_allow_retours", 1);
        ENCAISSEMENT_LIBRE.setData("ordre_preparation", 0);
        ENCAISSEMENT_LIBRE.setData(ENCAISSEMENT_LIBRE_KEY, true);
        ENCAISSEMENT_LIBRE.setData("qte_nb_decimales", 0);
        ENCAISSEMENT_LIBRE.setData("price_nb_decimales", 2);
        // The default tariff is built with two zero amounts and an empty list, then stored under
        // key 0 in the tariff manager, the same value used as this article's key.
        ArticleTarif tarifDefaut = new ArticleTarif(LMBTarifs.getDefautId(), BigDecimal.ZERO, BigDecimal.ZERO, new ArrayList<>());
        ENCAISSEMENT_LIBRE.getTarifsManager().put(0L, tarifDefaut);
    }

}
