package fr.zalritia.core.process.effetArticle;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocumentWithCarac;

import org.apache.commons.lang3.StringUtils;

/**
 * Effet qui bloque la possibilité d'ajouter un article au panier si condition non remplie
 * params : "id_carac", "value", "error_message" -> {"id_carac" : "0125", "value": "valeur de comparaison", "error_message": "message d''erreur affiché quand l''ajout est bloqué"}
 */
public class ConditionVente extends ArticleEffetFilter implements OnAjoutPanier {

    private static class Params{

        @SerializedName("id_carac")
        Long idCarac;

        @SerializedName("value")
        String value;

        @SerializedName("error_message")
        String errorMessage;
    }

    private Params params;

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.condition_vente;
    }

    @Override
    protected void doSerializeParams(){
        this.params = new Gson().fromJson(jsonParam, Params.class);
    }

    @Override
    public void onAjoutPanier() {
        serializeParams();
        effetAjoutPanier();
    }

    /**
     * Permet de vérifier la valeur contenue dans une caractéristique du document
     */
    private void effetAjoutPanier() {
        onFinishUI = new OnFinishUI() {
            @Override
            public void refuse() {
                Toast.makeText(activity, params.errorMessage, Toast.LENGTH_SHORT).show();
            }
        };

        // The check goes through the LMDocumentWithCarac test but casts to LMBVente. Any other
        // subtype of LMDocumentWithCarac would throw here.
        if(document instanceof LMDocumentWithCarac) {
            ((LMBVente) document).loadCaracs();
            String docCaracValue = ((LMBVente) document).getDocCaracValue(params.idCarac);

            // StringUtils.equals treats two nulls as equal, so a missing carac matches a missing
            // value.
            if (StringUtils.equals(docCaracValue, params.value)) {
                validate(null);
            }
            else {
                Log_Dev.effetArticle.d(getClass(), "ConditionVente#effetPanier", String.format("Condition non remplie pour la carac %s, requis->[%s], obtenu->[%s]", params.idCarac, params.value, docCaracValue));
                refuse();
            }
        }
        else {
            // Documents without caracs always block the addition.
            refuse();
        }
    }
}
