/*
 * Gathers the parameters of the extra tickets to print for a validated sale. Adding to the cart
 * always validates. When the sale is validated, getParamsToPrint reads the stored ticket effects
 * of the current document and hands them to the UIListener given to the constructor. The listener
 * is needed only for that second step.
 */
package fr.zalritia.core.process.effetArticle;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TicketSupplementaire extends ArticleEffetFilter implements  OnAjoutPanier, OnVenteValidation {
  /**
   * Params
   */
  private static class Params {
    @SerializedName("message")
    String message;
    @SerializedName("printer_message")
    JsonArray printerMessage;
  }

  /**
   * Receives, in one call, one JSON object per matching sale content: the stored effect parameters
   * plus that content's lib and codec_personnalisation.
   */
  public interface UIListener {
    void onParamToPrint(List<JSONObject> docParam);
  }

  private final UIListener uiListener;

  /**
   * Constructeur utilisé ici pour récupérer les params de l'UI
   * @param uiListener listener UI
   */
  public TicketSupplementaire(UIListener uiListener){
    this.uiListener = uiListener;
  }


  @Override
  public RefArticleEffet getRefEffet() {
    return RefArticleEffet.impression_ticket_supp;
  }

  @Override
  public void onAjoutPanier() {
    serializeParams();
    effetAjoutPanier();
  }

  @Override
  public void onVenteValidation() {
    serializeParams();

    // Checked before the query, so a missing listener fails at once instead of after reading the
    // database.
    if(uiListener == null){
      throw new IllegalStateException("UI listener nécessaire pour lancer l'impression des tickets supplémentaire. Passer un UIListener dans le processus d'effets d'article qui correspond");
    }

    getParamsToPrint();
  }

  private void effetAjoutPanier(){
    validate(null);
  }

  @Override
  protected void doSerializeParams() {
  }

  /**
   * Pour préparer les param to print à afficher à l'UI
   */
  private void getParamsToPrint(){
    // Keeps effects of this type triggered on vente_solde for the current document. Grouping by
    // ve.id_vente_contenu returns one row per sale content.
    String query =
            "SELECT DISTINCT ve.id_vente, vc.lib, vc.codec_personnalisation, ve.params " +
                    "FROM vente_effets ve LEFT JOIN articles_effets ae ON ve.id_article_effet = ae.id_article_effet " +
                    "LEFT JOIN ventes_contenu vc ON ve.id_vente_contenu = vc.id_vente_contenu " +
                    "WHERE ve.id_vente="+document.getKeyValue() +
                    " AND effet_type = '"+RefArticleEffet.impression_ticket_supp.name()+"'" +
                    " AND declenchement = '"+ LMBArticleEffetAssocie.Declenchement.vente_solde.name()+"'" +
                    " GROUP BY ve.id_vente_contenu";
    Log_Dev.effetArticle.d(TicketSupplementaire.class, "getParamsToPrint", "Recherche de l'effet dans la table par id de vente. Query : "+query);
    List<HashMap<String, Object>> list = QueryExecutor.rawSelect(query);
    Log_Dev.effetArticle.d(TicketSupplementaire.class, "getParamsToPrint", "Résultat de la recherche de l'effect. Size : "+list.size());
    // With no rows the listener is not called, but validate still runs, so the sale goes on either
    // way.
    if (!list.isEmpty()) {
      if(this.uiListener == null){
        Log_Dev.effetArticle.d(TicketSupplementaire.class, "getParamsToPrint", "UI Listener pour l'impression du ticket ne doit pas être null ! ");
        throw new NullPointerException("UI Listener pour l'impression du ticket ne doit pas être null !");
      }
      List<JSONObject> jsonToPrint = new ArrayList<>();
      for (HashMap<String, Object> object : list) {
        // The params column holds the effect's JSON. The label and personalisation code of the
        // sale content are added to the same object, so each entry carries both.
        String params = (String) object.get("params");
        JSONObject jsonParam = Utils.JSONUtils.getJSONObject(params);
        Utils.JSONUtils.put(jsonParam, "lib", object.get("lib"));
        Utils.JSONUtils.put(jsonParam, "codec_personnalisation", object.get("codec_personnalisation"));
        jsonToPrint.add(jsonParam);
        Log_Dev.effetArticle.d(TicketSupplementaire.class, "getParamsToPrint", "JSON object : "+ GetterUtil.getString(jsonParam));
      }

      uiListener.onParamToPrint(jsonToPrint);
    }
    validate(null);
  }
}
