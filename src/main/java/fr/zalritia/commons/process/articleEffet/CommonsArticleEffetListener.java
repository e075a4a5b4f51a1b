/*
 * Bridges core article-effect notifications to Android popups. When a smartbox gift box effect
 * needs a retry, it shows an activation popup. When a client-identification effect needs customer
 * data, it shows a form. Each path ends by calling validate or refuse on the notifying effect
 * object, which lets that effect finish. Client popups and failure messages are posted to the main
 * looper, so they are built on the UI thread whatever thread calls in.
 */
package fr.zalritia.commons.process.articleEffet;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.process.articleEffet.clientIdentifie.AskClientPopup;
import fr.zalritia.commons.process.articleEffet.coffretSmartbox.ActivationSmartboxListener;
import fr.zalritia.commons.process.articleEffet.coffretSmartbox.PopupCoffretSmartbox;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.process.effetArticle.ArticleEffetListener;
import fr.zalritia.core.process.effetArticle.ClientIdentifie;
import fr.zalritia.core.process.effetArticle.CoffretSmartbox;

import java.util.List;

public class CommonsArticleEffetListener extends ArticleEffetListener {
    @Override
    public void needRetrySmartBoxPopup(CoffretSmartbox notify) {
        // The popup needs a sale line, so the line is cast to LMBDocLineVente after this check;
        // any other line type stops here with an exception.
        if (!(notify.getDocLine() instanceof LMBDocLineVente)) {
            throw new IllegalArgumentException("Impossible de lancer l'effet de coffret smartbox sur une docline autre que celle d'une vente");
        }
        PopupCoffretSmartbox popupCoffretSmartbox = new PopupCoffretSmartbox(notify.getActivity(), notify.getDocument(), (LMBDocLineVente) notify.getDocLine(), new ActivationSmartboxListener() {
            @Override
            public void onSuccess(String numSerie) {
                // The activated serial is attached to the same doc line before validating, so the
                // line carries its number once the effect completes.
                notify.addSerialIfSuccess(numSerie, notify.getDocLine());
                notify.validate(null);
            }

            @Override
            public void onFail() {
                // Failure may be reported off the UI thread, so the message popup is created and
                // shown through the main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    MessagePopupNice messagePopupNice = new MessagePopupNice(notify.getActivity().getString(R.string.rapprochement_client), notify.getActivity().getString(R.string.error));
                    // The effect is still validated when the message is dismissed, so a failed
                    // activation leaves the line in place without a serial.
                    messagePopupNice.setOnDismissListener(() -> notify.validate(null));
                    messagePopupNice.show(notify.getActivity());
                });
            }
        });
        popupCoffretSmartbox.show();

    }

    @Override
    public void requireUserInfos(ClientIdentifie clientIdentifie, List<ClientIdentifie.RequiredFields> requiredFields, String[] clientFields) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AskClientPopup askClientPopup = new AskClientPopup(clientIdentifie.getActivity(), clientIdentifie.getArticle().getLibelle(), clientIdentifie.getDocument() != null ? clientIdentifie.getDocument().getClient() : null, requiredFields, clientFields, (isValid) -> {
                // A refused form still validates when the effect fires on basket add; for example,
                // a cancelled form with trigger ajout_panier keeps the article, while other
                // triggers refuse it.
                if (isValid || clientIdentifie.getDeclenchement().equals(LMBArticleEffetAssocie.Declenchement.ajout_panier))
                    clientIdentifie.validate(null);
                else clientIdentifie.refuse();
            });
            askClientPopup.show();
        });
    }


}
