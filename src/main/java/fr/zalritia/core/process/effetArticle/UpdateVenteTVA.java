/*
 * Switches the VAT of an article and its document line when a document attribute holds a given
 * value, and restores the article's own VAT when it does not. onAjoutPanier applies this once,
 * through updateLineTva, to the line being added. The static onCaracChanged reapplies it to every
 * line of a document, reading each article's parameters through EffetArticleCheck. Both paths
 * compare id_carac with value, pick the tax by id_taxe or build one from taux_tva, then recompute
 * either TTC or HT and keep the other price unchanged.
 */
package fr.zalritia.core.process.effetArticle;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;

import java.math.BigDecimal;
import java.util.List;

/**
 * <b>Paramètres : </b>
 *     id_carac : Id de l'attribut du document<br/>
 *     value : Valeur qu'on recherche dans l'attribut du document<br/>
 *     id_taxe : Id de la taxe à appliquer<br/>
 *     taux_tva : Taux de TVA à appliquer si pas trouvé par "id_taxe"<br/>
 *     update_tarif_ttc : On va calculer le nouveau HT à partir du PU ttc ou vice versa<br/>
 */
public class UpdateVenteTVA extends ArticleEffetFilter implements OnAjoutPanier {

  /**
   * An update_tarif_ttc equal to 1 keeps HT and recomputes TTC. Any other value, including a
   * missing key that Gson leaves at 0, keeps TTC and recomputes HT. A missing taux_tva likewise
   * stays 0.
   */
  private static class Params {
    @SerializedName("id_carac")
    Long idCarac;
    @SerializedName("value")
    String value;
    @SerializedName("id_taxe")
    Long idTaxe;
    @SerializedName("taux_tva")
    float tauxTva;
    @SerializedName("update_tarif_ttc")
    int updateTtc;
  }

  private Params params;

  @Override
  public RefArticleEffet getRefEffet() {
    return RefArticleEffet.update_vente_tva;
  }

  @Override
  protected void doSerializeParams() {
    params = new Gson().fromJson(jsonParam, Params.class);
  }

  @Override
  public void onAjoutPanier() {
    serializeParams();
    updateLineTva();
    // validate runs whatever updateLineTva did, including when the document carries no attributes.
    validate(new PayloadInfo(article, document, BigDecimal.ONE));
  }

  private void updateLineTva(){
    if(document != null && document instanceof LMDocumentWithCarac) {
      LMDocumentWithCarac documentWCarac = ((LMDocumentWithCarac)document);
      String docCaracValue = documentWCarac.getDocCaracValue(params.idCarac);
      // A null attribute value never matches, so it goes to the restore branch below.
      if (docCaracValue != null && docCaracValue.equals(params.value)) {
        LMBTaxe tax = null;
        // The tax table lookup comes first; taux_tva is used only when id_taxe is absent or the
        // lookup returns null.
        if(params.idTaxe != null) {
          tax = UIFront.getById(LMBTaxe.class, params.idTaxe);
        }
        if(tax == null){
          tax = LMBTaxe.newTVA(params.tauxTva);
        }
        if(article != null){
          if(params.updateTtc == 1) {
            // The new price is computed from the price read before upsertTVA, with the new tax
            // passed explicitly. With update_tarif_ttc at 1, the HT stays as it was.
            BigDecimal ttc = Maths.getTTCOf(article.getPuHT(), tax);
            article.upsertTVA(tax);
            article.setPuTTC(ttc);
          }else{
            BigDecimal ht = Maths.getHTOf(article.getPuTTC(), tax);
            article.upsertTVA(tax);
            article.setPuHT(ht);
          }
          String log = "Etat de l'article après application de la nouvelle TVA : "+article.getLibelle()+" puttc "+article.getPuTTC()+ " puht "+article.getPuHT()+" tva "+article.getTVA().getLibelle();
          Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", log);
        }
        if(docLine != null) {
          if (params.updateTtc == 1) {
            BigDecimal ttc = Maths.getTTCOf(docLine.getPuHt(), tax);
            docLine.upsertTVA(tax);
            docLine.setPuTtc(ttc);
          } else {
            BigDecimal ht = Maths.getHTOf(docLine.getPuTtc(), tax);
            docLine.upsertTVA(tax);
            docLine.setPuHt(ht);
          }
          String log = "Etat de la ligne après application de la nouvelle TVA : "+docLine.toString()+" puttc "+docLine.getPuTtc()+ " puht "+docLine.getPuHt()+" tva "+docLine.getTva().getLibelle();
          Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", log);
        }
      } else {
        // Only the line is restored from its article's tax and price; the article itself is not
        // touched in this branch.
        if(docLine != null){
          docLine.refreshTaxeFromArticle();
          docLine.refreshPuFromArticle();
          String log = "Etat de la ligne après reinitialisation de l'ancienne TVA : "+docLine.toString()+" puttc "+docLine.getPuTtc()+ " puht "+docLine.getPuHt()+" tva "+docLine.getTva().getLibelle();
          Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", log);
        }
      }
    }
  }

  /**
   * Reapplies the rule to every line of a document that has attributes; other documents are
   * ignored. The content list is cast to standard lines, so each element must be an
   * LMBDocLineStandard. When an article has several update_vente_tva parameter sets, each is
   * applied in turn, and the last one decides the final tax and prices.
   */
  public static void onCaracChanged(LMDocument document){
    if(document instanceof LMDocumentWithCarac) {
      LMDocumentWithCarac documentWCarac = (LMDocumentWithCarac) document;
      List<LMBDocLineStandard> contentList = (List<LMBDocLineStandard>) document.getContentList();
      for (LMBDocLineStandard item : contentList) {
        for (String param : EffetArticleCheck.getParams(item.getArticle().getKeyValue(), RefArticleEffet.update_vente_tva)) {
          Params params = new Gson().fromJson(param, Params.class);
          String docCaracValue = documentWCarac.getDocCaracValue(params.idCarac);
          if (docCaracValue != null && docCaracValue.equals(params.value)) {
            LMBTaxe tax = null;
            if(params.idTaxe != null) {
              tax = UIFront.getById(LMBTaxe.class, params.idTaxe);
            }
            if(tax == null){
              tax = LMBTaxe.newTVA(params.tauxTva);
            }
            // As in updateLineTva, TTC is recomputed from HT when update_tarif_ttc is 1; otherwise
            // HT is recomputed from TTC.
            BigDecimal ttc = Maths.getTTCOf(item.getPuHt(), tax);
            BigDecimal ht = Maths.getHTOf(item.getPuTtc(), tax);
            item.upsertTVA(tax);
            if(params.updateTtc == 1) {
              item.setPuTtc(ttc);
            } else {
              item.setPuHt(ht);
            }
            String log = "Etat de la ligne après application de la nouvelle TVA : "+item.toString()+" puttc "+item.getPuTtc()+ " puht "+item.getPuHt()+" tva "+item.getTva().getLibelle();
            Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", log);
          } else {
            // A non-matching attribute resets the line to its article's tax and price, undoing an
            // earlier switch.
            item.refreshTaxeFromArticle();
            item.refreshPuFromArticle();
            String log = "Etat de la ligne après reinitialisation de l'ancienne TVA : "+item.toString()+" puttc "+item.getPuTtc()+ " puht "+item.getPuHt()+" tva "+item.getTva().getLibelle();
            Log_Dev.effetArticle.i(UpdateVenteTVA.class, "onCaracChanged", log);
          }
        }
      }
    }
  }
}
