/*
 * Handles the specific line-edition effect: run() flags the article so its data must be edited,
 * then validates it with the current document and quantity. The static open() then chooses which
 * editor to show from the "ref_editeur" parameter. Only EDIT_VENTE_LINE_ACOMPTE_CCM has a
 * dedicated path, a CCM order deposit popup. Every other case falls through to the free-payment
 * edition activity.
 */
package fr.zalritia.commons.process.articleEffet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.zalritia.commons.popup.client.PopupGLCommande;
import fr.zalritia.commons.popup.lineEdition.PopUpEncaissementLibre;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfos;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.effetArticle.ArticleEffet;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.process.effetArticle.RefArticleEffet;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class PopupEditionSpecifique extends ArticleEffet {

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.pp_edition_specifique;
    }

    @Override
    protected void doSerializeParams() {
        //Nothing
    }

    @Override
    public void run() {
        // Setting this flag before validate is what marks the article for the editor that open()
        // later displays.
        article.setDatasMustBeEdited(true);
        validate(new PayloadInfo(article, document, qty));
    }

    public static void open(final Activity activity, LMBArticle article, JSONObject paramsJson, Bundle payload, int requestCode, final LMBAbstractDocument.RCResultAddArticleListener listener) {
        // A missing or unknown ref makes valueOf throw; the catch below logs it and open()
        // continues to the free-payment activity.
        String ref_editeur = GetterUtil.getString(paramsJson, "ref_editeur");
        try {
            SPEC_RC_popup_edition_vente_lines ref = SPEC_RC_popup_edition_vente_lines.valueOf(ref_editeur);
            switch (ref) {
                case EDIT_VENTE_LINE_ACOMPTE_CCM:
                    // The CCM path reads the order JSON from the payload under
                    // "CCM_JSON_COMMANDE"; a missing or malformed entry ends in the catch and the
                    // fallback.
                    GLClientCommande commande = new GLClientCommande(GetterUtil.getJson(payload.getString("CCM_JSON_COMMANDE")));
                    LMDocument.SourceAddArticle source = LMDocument.SourceAddArticle.get(payload);
                    CCM_CommandeActionInfos action = CCM_CommandeActionInfos.getInstanceFromArticleID(article.getKeyValue(), commande);
                    // The dedicated popup is shown only when an action matches this article's key
                    // in the order. A null action breaks out and reaches the generic activity.
                    if (action != null) {
                        PopupGLCommande.show(activity, source, commande, action, listener);
                        return;
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log_Dev.article.e(PopupEditionSpecifique.class, "open", e.getMessage());
        }

        Intent intent = new Intent(activity, PopUpEncaissementLibre.class);
        // With no article, a free-payment article is built from ENCAISSEMENT_LIBRE data, so the
        // editor always receives an article.
        LMBArticle newArticle = article == null ? new LMBArticle(EncaissementLibre.ENCAISSEMENT_LIBRE.getAllDatas()) : article;
        Bundle bun = new Bundle();
        bun.putParcelable("article", newArticle);
        intent.putExtras(bun);
        // Payload extras are added after the article bundle, so a payload key also named "article"
        // would replace it.
        intent.putExtras(payload);
        // The result comes back through the activity's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    private enum SPEC_RC_popup_edition_vente_lines {
        EDIT_VENTE_LINE_ACOMPTE_CCM;
    }
}
