/*
 * Static helpers around article reviews. They open the review popup and turn its validated fields
 * into a new review for a listener. They also convert clients to and from the Selectable items a
 * picker works with.
 */
package fr.zalritia.commons.activities.article;

import android.content.Context;

import fr.zalritia.commons.activities.popup.PopupAvisArticle;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.articles.LMBAvisArticle;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.Calendar;
import java.util.List;

public class AvisArticleUtil{

    public static void addAvisArticle(Context context, final OnAvisCreatedListener listener){
        PopupAvisArticle popup = new PopupAvisArticle(context);
        popup.setOnValidateListener(new PopupAvisArticle.OnAvisPopupValidatedListener() {
            @Override
            public void onValidated(int note, String title, String desc, LMBClient client) {
                // The review is built only when the popup validates, then handed to the caller's
                // listener.
                listener.avisCreated(createAvisArticle(note, title, desc, client));
            }
        });
        popup.show();
    }

    public interface OnAvisCreatedListener{
        void avisCreated(LMBAvisArticle avisArticle);
    }

    /**
     * The returned item reads the client on each call: the id is the client key, the label is its
     * full name, and the context is ignored.
     */
    public static Selectable clientToSelectableItem(final LMBClient client){
        return new Selectable() {
            @Override
            public long getId() {
                return client.getKeyValue();
            }

            @Override
            public String getLabel(Context context) {
                return client.getDataAsString("nom_complet");
            }
        };

    }

    /**
     * Linear search comparing the selectable's id with each client key; returns the first match,
     * or null when none matches or the list is empty.
     */
    public static LMBClient selectableItemToLMBClient(List<LMBClient> clients, Selectable selectable){
        for(LMBClient client : clients){
            if(client.getKeyValue() == selectable.getId()){
                return client;
            }
        }
        return null;
    }

    /**
     * The client must not be null, since its key is stored as id_client. The date is stamped with
     * the current time in the request format.
     */
    private static LMBAvisArticle createAvisArticle(int note, String title, String desc, LMBClient client){
        LMBAvisArticle avis = new LMBAvisArticle();
        avis.setData("id_client", client.getKeyValue());
        avis.setData("titre", title);
        avis.setData("corps", desc);
        avis.setData("note", note);
        avis.setData("date", LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        return avis;
    }

}
