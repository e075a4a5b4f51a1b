/*
 * Adds the article for a CCM order to the current sale. execute can first refresh the order
 * through an OMS request, but goes on whether that request succeeds or fails. Next, the client
 * with the order's idSocle is looked up and set on the current sale. Only a different client
 * already on the sale stops the process; every other outcome still reaches the validity check. A
 * valid order with an article is then added to the cart with the order's quantity, and the result
 * reaches CCMProcessListener. The static loadRelatedClient takes a CCMLoadClient, so other callers
 * can reuse the client step on their own.
 */
package fr.zalritia.commons.process;

import android.app.Activity;
import android.os.Bundle;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.panier.Panier;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.GL.CCM.CCM_CommandeActionInfos;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

/**
 *
 * L'objectif de ce process est d'executer tout un tas d'action sur une commande reçue de la part de la CCM
 *  - Aller chercher la commande
 *  - L'IdSocle est il en local ?
 *  - Est-il le même que le client courant sinon cle changer ?
 *  - Les articles sont-ils tous présent en local sinon les ajouter ?
 *  - Récupération des infos supplémentaires d'articles
 */
public class CCM_CommandeProcess
{

    /**
     * Passed to Panier.addArticleToCartNoDefaultQty along with the article to add.
     */
    public static final int CCM_REQUEST_CODE = 772;
    private CCMProcessListener listener;

    private Activity activity;
    private CCM_CommandeActionInfos commandeActionInfos;

    /**
     * Point d'entré du process
     * @param activity
     * @param commandeActionInfos
     * @param listener
     */
    public CCM_CommandeProcess(Activity activity, CCM_CommandeActionInfos commandeActionInfos, CCMProcessListener listener)
    {
        this.activity = activity;
        this.listener = listener;
        this.commandeActionInfos = commandeActionInfos;
    }

    /**
     * With fetchCommande false, the infos given to the constructor are used exactly as they are.
     */
    public void execute(boolean fetchCommande)
    {
        if(fetchCommande){
            //On va chercher une commande depuis la CCM
            GLHttpRequest.OMS.getCommande(commandeActionInfos.getRefCommande(), new GLHttpRequest.OMS.OMS_Commande_listener()
            {
                @Override
                public void onFail()
                {
                    // A failed fetch does not stop the process; it continues with the infos it
                    // already holds.
                    loadRelatedClient();
                }

                @Override
                public void loadedCommande(GLClientCommande commande)
                {
                    // Refreshed before the client step, so that step and the later ones read the
                    // fetched order.
                    commandeActionInfos.refreshInfoWith(commande);

                    loadRelatedClient();
                }
            });
        } else {
            //Sinon plus rien à faire de plus(on a déjà toutes les infos d'une commande)
            loadRelatedClient();
        }
    }

    private void loadRelatedClient(){
        // Wraps this instance as a CCMLoadClient so the static client step can call back into this
        // process's listener and executeAfterCheck.
        loadRelatedClient(new CCMLoadClient() {
            @Override
            public Activity getActivity() {
                return activity;
            }

            @Override
            public CCM_CommandeActionInfos getInfos() {
                return commandeActionInfos;
            }

            @Override
            public void onCommandeInvalidated(int errorCode) {
                listener.onCommandeInvalidated(errorCode);
            }

            @Override
            public void executeAfterCheck() {
                CCM_CommandeProcess.this.executeAfterCheck();
            }
        });
    }

    private void executeAfterCheck(){
        // Checked only after the client step, whatever that step's outcome was.
        CCM_CommandeActionInfos.ResultCheckValidity checkValidity = commandeActionInfos.getValidity();
        if(checkValidity.isValid()){
            LMBArticle articleToAdd = commandeActionInfos.generateArticle();
            if(articleToAdd == null){
                // On this path onFinished is not called; only onNoArticle is.
                listener.onNoArticle();
            } else {
                // Reported before the cart add completes; onSuccess follows only once onDone
                // delivers the new line id.
                listener.onFinished(true);
                //Tout les controls c'est bon -> On peut ajouter l'article au panier
                LMDocument currentVente = DocHolder.getInstance().getNonNullCurrentDoc();
                final BigDecimal quantity = commandeActionInfos.getQuantityForPanier();

                Panier.addArticleToCartNoDefaultQty(activity, currentVente, listener.getSourceAddArticle(),
                        articleToAdd, quantity, new LMBAbstractDocument.RCResultAddArticleListener() {
                            @Override
                            public void onDone(long idLigne) {
                                // The line is looked up by the returned id in the same document
                                // the article was added to.
                                LMBDocLineStandard docLine = currentVente.getDocLineByID(idLigne);
                                commandeActionInfos.addInfosToDocLine(activity, docLine);

                                listener.onSuccess(idLigne);
                            }

                            @Override
                            public Bundle addBundleForPopupEdition() {
                                // Builds the bundle for the edit popup: the order as JSON under
                                // "CCM_JSON_COMMANDE", plus the listener's article source.
                                GLClientCommande bindedClientCommande = commandeActionInfos.getCommande();

                                Bundle itemBundle = new Bundle();

                                itemBundle.putString("CCM_JSON_COMMANDE", bindedClientCommande.toJSON().toString());
                                LMDocument.SourceAddArticle.add(itemBundle, listener.getSourceAddArticle());

                                return itemBundle;
                            }
                        }, CCM_REQUEST_CODE);
            }
        } else {
            //Validité de la commande invalidée
            listener.onFinished(false);
            // The error code is a resource id, as with R.string.not_same_client in the client
            // step.
            listener.onCommandeInvalidated(checkValidity.getResErrorID());
        }
    }

    /**
     * Of the outcomes below, only a current client that differs from the order's client ends
     * without calling executeAfterCheck.
     */
    public static void loadRelatedClient(CCMLoadClient ccmLoadClient)
    {
        //Récupération du Client grâce à son idSocle
        GLHttpRequest.ClientRequest.get(
                ccmLoadClient.getInfos().getIdSocle(),
                new GLHttpRequest.ClientRequest.GetClientListener() {
                    @Override
                    protected void onError(String message)
                    {
                        // A lookup error means the process continues without setting a client.
                        ccmLoadClient.executeAfterCheck();
                    }

                    @Override
                    protected void onFound(GLClient client)
                    {
                        Client currentClient = DocHolder.getInstance().getCurrentClient();
                        //si le client de la commande n'est pas le meme que celui en session
                        if (currentClient != null && !currentClient.isSameAs(client)) {
                            ccmLoadClient.onCommandeInvalidated(R.string.not_same_client);
                            return;
                        }

                        ListenerUtils.setClientForCurrentVente(
                                ccmLoadClient.getActivity(),
                                client,
                                new ListenerUtils.SelectClientListener() {
                                    @Override
                                    public void onSuccess()
                                    {
                                        ccmLoadClient.executeAfterCheck();
                                    }

                                    @Override
                                    public void onError(LMDocument.ResultSetClient error)
                                    {
                                        // A failure to set the client still lets the process reach
                                        // the validity check.
                                        ccmLoadClient.executeAfterCheck();
                                    }
                                }
                        );
                    }

                    @Override
                    protected void onNotFound() {
                        ccmLoadClient.executeAfterCheck();
                    }
                }
        );
    }

    public interface CCMProcessListener {
        void onCommandeInvalidated(int errorCode);
        /**
         * true when a valid article is about to be added, false when the validity check fails.
         */
        void onFinished(Boolean added);
        void onSuccess(long idLigne);

        /**
         * Si la CallbackResult est vide, c'est qu'il n'y a pas d'article ayant la ref de commande
         */
        void onNoArticle();

        LMDocument.SourceAddArticle getSourceAddArticle();
    }

    /**
     * The callbacks the static loadRelatedClient needs: where to show UI, which order infos to
     * read, and how to abort or continue.
     */
    public interface CCMLoadClient{
        Activity getActivity();
        CCM_CommandeActionInfos getInfos();
        void onCommandeInvalidated(int errorCode);
        void executeAfterCheck();
    }

}
