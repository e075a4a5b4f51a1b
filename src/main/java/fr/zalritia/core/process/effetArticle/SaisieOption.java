/*
 * Forces the listed personalisation characteristics to be filled before a sale line is accepted.
 * At cart addition, onAjoutPanier queries whether the article has any of the listed id_caracs
 * among its sale personalisation options, and refuses the addition when it does. At
 * personalisation, effetPersonnalisation checks the values in the caracteristiques map and refuses
 * while any listed one is empty, reporting them through onCaracRequired. Both entry points call
 * serializeParams first so that params is filled.
 */
package fr.zalritia.core.process.effetArticle;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>Description :</b><br/>
 *    Permet de rendre une saisie d'option obligatoire
 * <p>
 * <b>paramètres :</b><br/>
 *    id_caracs : Id des caracteristiques à remplir<br/>
 * <p>
 * <b>Tag : </b> Option,UI
 */
public class SaisieOption extends ArticleEffetFilter implements OnAjoutPanier, OnPersonnalisation {

  private final OnCaracRequired onCaracRequired;

  public SaisieOption(Map<LMBCaracteristique, Object> caracteristiques, OnCaracRequired onCaracRequired) {
    this.caracteristiques = caracteristiques;
    this.onCaracRequired = onCaracRequired;
  }

  private Params params;
  private Map<LMBCaracteristique, Object> caracteristiques;

  @Override
  public RefArticleEffet getRefEffet() {
    return RefArticleEffet.personnalisation_obligatoire;
  }

  @Override
  protected void doSerializeParams() {
    params = new Gson().fromJson(jsonParam, Params.class);
  }

  @Override
  public void onAjoutPanier() {
    serializeParams();
    // Without id_caracs there is nothing to require, so the addition is accepted at once.
    if(params.idCaracs == null){
      validate(null);
      return;
    }

    // Returns one row per matching characteristic, and a single row is enough to refuse. With
    // article 12 and id_caracs [3, 5], the condition reads id_article = 12 AND id_carac IN (3,5).
    String query = "SELECT 1 FROM caracs"+
            " NATURAL JOIN articles_option_personnalisation_vente_caracs"+
            " WHERE id_article = "+getArticle().getKeyValue()+
            " AND id_carac IN ("+StringUtils.joinWith(",", (Object[])params.idCaracs)+") ";
    try {
      List<HashMap<String, Object>> list = QueryExecutor.rawSelect(query);
      if(list.isEmpty()){
        validate(null);
      }else{
        refuse();
      }
    } catch (Exception e) {
      // A failed query lets the line through instead of blocking the sale.
      e.printStackTrace();
      validate(null);
    }
  }

  @Override
  public void onPersonnalisation() {
    serializeParams();
    effetPersonnalisation();
  }

  private void effetPersonnalisation(){
    //On vérifie que les caracs de personnalisation de la liste sont remplies
    boolean carSansValeur = true;
    List<LMBCaracteristique> caracteristiquesOblig = new ArrayList<>();
    for(Map.Entry<LMBCaracteristique, Object> item : caracteristiques.entrySet()){
      LMBCaracteristique carac = item.getKey();
      // A missing or empty id_caracs leaves carSansValeur true, so the line is validated; an empty
      // map has the same result.
      if(params.idCaracs != null && params.idCaracs.length > 0) {
        for (Long idCarac : params.idCaracs) {
          if (idCarac == carac.getKeyValue() && LMBCaracteristique.isValueEmpty(item.getValue())) {
            //La carac est vide alors qu'elle ne devrait pas l'être
            carSansValeur = false;
            Log_Dev.effetArticle.d(getClass(), "run", String.format("Valeur de carac de personnalisation obligatoire non remplie, id carac = %s", idCarac));
            caracteristiquesOblig.add(carac);
          }
        }
      }
    }

    if(carSansValeur){
      validate(null);
    }else{
      Toast.makeText(activity, activity.getString(R.string.champ_option_obligatoire_pas_saisie), Toast.LENGTH_SHORT).show();
      if(onCaracRequired != null){
        onCaracRequired.onCaracRequired(caracteristiquesOblig);
      }
      refuse();
    }
  }


  private static class Params {
    @SerializedName("id_caracs")
    Long[] idCaracs;
  }
}
