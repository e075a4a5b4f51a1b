/*
 * Makes a sale line's NGP characteristics mandatory once its unit price is above a configured
 * amount. Parameters are parsed in doSerializeParams and completed by verifParams, and each entry
 * point calls serializeParams before reading them. At cart addition, onAjoutPanier flags the
 * listed characteristics as required on the article and adds any it lacks. At personalisation,
 * effetPersonnalisation checks the entered values in the caracteristiques map and refuses while
 * any listed one is empty. Both paths read the price from the document line when it is an
 * LMBDocLineStandard, otherwise from the article.
 */
package fr.zalritia.core.process.effetArticle;

import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.document.LMBDocLineStandard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <b>Description :</b>
 *   Effet qui permet de saisir une NGP si besoin pour un article<br/>
 *   Si le prix articlePrincipal est supérieur à la valeur du param "pu_min_montant", on passe en NGP<br/>
 * <p>
 * <b>Paramètre : </b><br/>
 *   pu_min_montant : montant minimum du prix de l'articlePrincipal pour que la NGP soit nécessaire<br/>
 *   id_caracs : Id pour vérifier si les caracteristiques de NGP sont correctement remplies (obligatoire et non vide)<br/>
 *   puMinHtTtc : Le montant de pu_min_montant est il à utiliser en HT ou TTC>
 * <p>
 * <b>Tag :</b> NGP,Achat,ArticleEffet
 */
public class SaisieNGP extends ArticleEffetFilter implements OnPersonnalisation, OnAjoutPanier {


  /**
   * Receives the characteristics found empty, just before the refusal; when null, only the toast
   * is shown.
   */
  private final OnCaracRequired onCaracRequired;

  public SaisieNGP(Map<LMBCaracteristique, Object> caracteristiques, OnCaracRequired onCaracRequired) {
    this.caracteristiques = caracteristiques;
    this.onCaracRequired = onCaracRequired;
  }

  private Params params;
  /**
   * Values entered for each characteristic, keyed by characteristic; only effetPersonnalisation
   * reads them.
   */
  private Map<LMBCaracteristique, Object> caracteristiques;

  @Override
  public RefArticleEffet getRefEffet() {
    return RefArticleEffet.saisie_ngp_obligatoire;
  }

  @Override
  protected void doSerializeParams() {
    params = new Gson().fromJson(jsonParam, Params.class);
    verifParams();
  }

  /**
   * Fills defaults so the later comparisons never meet a null: a blank pu_min_ht_ttc becomes
   * "ttc", and a missing pu_min_montant becomes zero, so any positive price passes the threshold.
   * A missing or empty id_caracs is only logged, which leaves both entry points nothing to check,
   * so they validate.
   */
  private void verifParams() {
    if(StringUtils.isBlank(params.puMinHtTtc)){
      Log_Dev.effetArticle.w(getClass(), "verifParams", "Mauvais paramètre de l'effet NGP : puMinHtTtc");
      params.puMinHtTtc = "ttc";
    }

    if(params.puMinMontant == null){
      Log_Dev.effetArticle.w(getClass(), "verifParams", "Mauvais paramètre de l'effet NGP : puMinMontant");
      params.puMinMontant = BigDecimal.ZERO;
    }

    if(params.idCaracs == null || params.idCaracs.length <= 0){
      Log_Dev.effetArticle.w(getClass(), "verifParams", "Mauvais paramètre de l'effet NGP : idCaracs");
    }
  }

  @Override
  public void onPersonnalisation() {
    serializeParams();
    effetPersonnalisation();
  }

  private void effetPersonnalisation(){
    // Stays true while every listed characteristic has a value; each empty one flips it and is
    // collected into caracteristiquesOblig.
    boolean carSansValeur = true;
    List<LMBCaracteristique> caracteristiquesOblig = new ArrayList<>();
    BigDecimal puForEffet;
    BigDecimal puForEffetTTC;
    if(docLine != null && docLine instanceof LMBDocLineStandard){
      puForEffet = docLine.getPuHt();
      puForEffetTTC = docLine.getPuTtc();
    }else {
      puForEffet = article.getPuHT();
      puForEffetTTC = article.getPuTTC();
    }

    Log_Dev.effetArticle.d(getClass(), "run", "PuHt de l'article "+puForEffet);
    Log_Dev.effetArticle.d(getClass(), "run", "PuTtc de l'article "+puForEffetTTC);
    Log_Dev.effetArticle.d(getClass(), "run", "Pu"+params.puMinHtTtc+" nécéssaire pour jouer l'effet : "+params.puMinMontant);
    try{
      boolean isPuMinSuperieur;
      // Only the exact lower-case "ht" selects the HT price; any other value, such as "HT", falls
      // back to TTC. The test is strict: a price of 50 against pu_min_montant 50 is not above, so
      // the line is validated.
      if("ht".equals(params.puMinHtTtc)) {
        isPuMinSuperieur = puForEffet.compareTo(params.puMinMontant) > 0;
      } else {
        isPuMinSuperieur = puForEffetTTC.compareTo(params.puMinMontant) > 0;
      }
      if(isPuMinSuperieur){
        // Each entry is compared with every listed id. An empty id_caracs validates on the first
        // entry and returns, while an empty map skips the loop and leads to validate below.
        for(Map.Entry<LMBCaracteristique, Object> item : caracteristiques.entrySet()){
          if(params.idCaracs != null && params.idCaracs.length > 0) {
            LMBCaracteristique carac = item.getKey();
            for (Long idCarac : params.idCaracs) {
              if (idCarac == carac.getKeyValue() && LMBCaracteristique.isValueEmpty(item.getValue())) {
                //La carac est vide alors qu'elle ne devrait pas l'être
                carSansValeur = false;
                Log_Dev.effetArticle.d(getClass(), "run", String.format("Valeur de NGP non remplie, id carac = %s", idCarac));
                caracteristiquesOblig.add(carac);
              }
            }
          }else{
            validate(null);
            return;
          }
        }

        // All empty required characteristics were collected first, so the callback gets the full
        // list in a single call before the refusal.
        if(!carSansValeur){
          Toast.makeText(activity, activity.getString(R.string.champ_option_obligatoire_pas_saisie), Toast.LENGTH_SHORT).show();
          if(onCaracRequired != null){
            onCaracRequired.onCaracRequired(caracteristiquesOblig);
          }
          refuse();
        }else {
          validate(null);
        }
      } else {
        validate(null);
      }
    }catch (Exception e){
      // Any failure during the check, such as a missing price, refuses the line rather than
      // letting it through.
      Toast.makeText(this.activity, R.string.erreur_survenue, Toast.LENGTH_SHORT).show();
      Log_Dev.effetArticle.e(SaisieNGP.class, "effetPersonnalisation", e.getMessage());
      CrashlyticsUtils.recordException(e);
      e.printStackTrace();
      refuse();
    }
  }

  @Override
  public void onAjoutPanier() {
    serializeParams();

    BigDecimal puForEffet;
    BigDecimal puForEffetTTC;
    if(docLine != null && docLine instanceof LMBDocLineStandard){
      puForEffet = docLine.getPuHt();
      puForEffetTTC = docLine.getPuTtc();
    }else {
      puForEffet = article.getPuHT();
      puForEffetTTC = article.getPuTTC();
    }

    // Nothing is flagged when id_caracs is missing or the price is not above the threshold;
    // validate runs in every case.
    if(params.idCaracs != null && params.idCaracs.length > 0) {
      boolean isPuMinSuperieur;
      if("ht".equals(params.puMinHtTtc)) {
        isPuMinSuperieur = puForEffet.compareTo(params.puMinMontant) > 0;
      } else {
        isPuMinSuperieur = puForEffetTTC.compareTo(params.puMinMontant) > 0;
      }
      if(isPuMinSuperieur){
        for (Long idCarac : params.idCaracs) {
          boolean found = false;
          // A listed characteristic already on the article is flagged required in place; one not
          // found is loaded by id, flagged, and added with a null value.
          for(ArticleCarac articleCarac : article.getListOfCaracs()){
            if(articleCarac.getCarac().getKeyValue() == idCarac){
              articleCarac.getCarac().setObligatoire(true);
              found = true;
              break;
            }
          }
          if(!found){
            LMBCaracteristique carac = UIFront.getById(LMBCaracteristique.class, idCarac);
            carac.setObligatoire(true);
            article.addCarac(carac, null);
          }
        }
      }
    }
    validate(null);
  }

  /**
   * Filled by Gson from the JSON keys pu_min_montant, pu_min_ht_ttc and id_caracs.
   */
  private static class Params {
    @SerializedName("pu_min_montant")
    BigDecimal puMinMontant;
    @SerializedName("pu_min_ht_ttc")
    String puMinHtTtc;
    @SerializedName("id_caracs")
    Long[] idCaracs;

  }
}
