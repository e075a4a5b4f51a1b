/*
 * Finds a customer from a loyalty card number in up to three steps. It first asks the socle
 * loyalty-account service for an account. If an account is found, it loads the client record by
 * that account's client id. If no account is found or the request fails, it falls back to the LMB
 * client search, or it reports straight to the listener. The static get creates one instance that
 * holds the card number, the COF card and the caller's listener, and the nested callbacks read
 * these fields. Every outcome ends in one call on that listener.
 */
package fr.zalritia.core.process;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.datas.ConfigAPK;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.internet.httpRequest.HttpRequestNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;

import java.net.HttpURLConnection;

public class GLClientByCarte {


    private String numCarte;
    private String carteCOF;
    private LMBHttpRequestNew.SearchClientListener listener;

    /**
     * Recherche un client via carte COF (et une carte Client COF Fidélité)
     */
    public static void get(Context context, String numCarteCof, String carteCOF, LMBHttpRequestNew.SearchClientListener listener) {
        // A fresh instance per lookup keeps each search's card number and listener separate for
        // the asynchronous callbacks that capture them.
        new GLClientByCarte(numCarteCof, carteCOF, listener)
                .start(context);
    }

    private GLClientByCarte(String numCarteCof, String carteCOF, LMBHttpRequestNew.SearchClientListener listener) {
        this.numCarte = numCarteCof;
        this.carteCOF = carteCOF;
        this.listener = listener;
    }

    private void start(Context context) {
        launchGLCompteSearch(context);
    }

    /**
     * Recherche d'un fidelité compte ds le socle
     */
    private void launchGLCompteSearch(final Context context) {
        // The socle outcome picks the next step: no account leads to the LMB search, an account
        // leads to loading the client, and an error is sorted by its code below.
        GLHttpRequest.CompteFidelityRequest.getByNumCarte(numCarte, new GLHttpRequest.CompteFidelityRequest.GLGetCompteListener() {
            @Override
            public void noCompteFound() {
                launchSearchOnLMB();
            }

            @Override
            public void onError(int errorCode) {
                // A timeout or offline network still tries LMB, but it is flagged as a failed
                // socle search. The message names either the lost connection or the configured
                // socle timeout, and it is shown before any dummy client LMB returns.
                if (errorCode == HttpRequestNew.CustomHttpErrorCode.TIMEOUT.getErrorCode() || errorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) {
                    launchSearchOnLMB(false, errorCode == HttpRequestNew.CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode() ? context.getString(R.string.pas_internet) : context.getString(R.string.socle_timeout, ConfigAPK.getTimeout(ConfigAPK.TimeoutConfig.TimeoutKey.socle)));

                } else if (errorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
                    // HTTP 400 ends the search with an inactive-card message and no LMB fallback.
                    listener.onNotFound(context.getString(R.string.carte_client_inactive));
                } else if (errorCode == 666) {
                    // carte d'une autre enseigne
                    GLClient client = instanciateDummyClient(numCarte);
                    // For error code 666 a masked dummy client is sent, marked as not from this
                    // brand, with origin mauvaise_enseigne and no LMB search.
                    client.setFromEnseigne(false);
                    listener.onDummyClient(client, LMBHttpRequestNew.Origine.mauvaise_enseigne);
                } else {
                    // Any other error code falls back to LMB with the unrecognised-card message.
                    launchSearchOnLMB(false, context.getString(R.string.carte_non_reconnue));
                }
            }

            @Override
            public void onCompteFound(GLClient.GLFideliteCompteClient fideliteCompte) {
                loadClientFor(fideliteCompte);
            }
        });
    }

    /**
     * Builds a placeholder client when no real record is available. The displayed name is the card
     * number with its middle masked, while the full number is kept as the loyalty number.
     */
    public static GLClient instanciateDummyClient(String numCarte) {
        GLClient dummyClient = new GLClient();

        int nbNumbers;
        String nomAffiche;
        // Masking needs more than 10 characters. The first 6 and last 4 are kept and the rest
        // become '*'; for example "1234567890123456" gives "123456******3456". Shorter numbers, or
        // null, are used as they are.
        if (numCarte != null && numCarte.length() > 5 && (nbNumbers = numCarte.length() - 10) > 0) {
            // masque le milieu du numéro de carte
            nomAffiche = numCarte.substring(0, 6) + (new String(new char[nbNumbers]).replace("\0", "*")) + numCarte.substring(numCarte.length() - 4);
        } else {
            nomAffiche = numCarte;
        }
        dummyClient.setNom(nomAffiche);
        dummyClient.setNom(nomAffiche);
        dummyClient.setNom_complet(nomAffiche);
        dummyClient.setNum_fidelite(numCarte);
        dummyClient.setActif(true);
        // Marks the client active both through the setter and in the generic data map.
        dummyClient.setData("actif", true);
        return dummyClient;
    }


    /**
     * si on trouve pas de client ds le socle, on cherche ds le LMB
     */
    private void launchSearchOnLMB() {
        // Reached only when the socle answered without an account, so the search counts as
        // successful and no message is needed.
        launchSearchOnLMB(true, "");
    }

    /**
     * Wraps the caller's listener. When the socle lookup failed, LMB results are preceded by
     * messageIfNoClientLMB, and an LMB "not found" becomes a bare dummy client instead of a plain
     * not-found.
     */
    private void launchSearchOnLMB(final boolean socleResearchOk, final String messageIfNoClientLMB) {
        LMBHttpRequestNew.searchGLClient(numCarte, new LMBHttpRequestNew.SearchClientListener() {
            @Override
            public void onDummyClient(Client dummyClient, LMBHttpRequestNew.Origine origine) {
                if (!socleResearchOk) {
                    listener.onAfficheMessage(messageIfNoClientLMB);
                }
                listener.onDummyClient(dummyClient, origine);
            }

            @Override
            public void onNotFound(String msgClientInactif) {
                if (!socleResearchOk) {
                    listener.onAfficheMessage(messageIfNoClientLMB);
                    // This bare client carries the unmasked card number as both name and loyalty
                    // number, with origin erreur.
                    GLClient glClient = new GLClient();
                    glClient.setNum_fidelite(numCarte);
                    glClient.setNom(numCarte);
                    listener.onDummyClient(glClient, LMBHttpRequestNew.Origine.erreur);
                } else {
                    // Both sources answered and neither knows the card, so the caller gets a plain
                    // not-found with an empty message.
                    listener.onNotFound("");
                }
            }

            @Override
            public void onClientFound(Client client) {
                listener.onClientFound(client);
            }

            @Override
            public void onAfficheMessage(String msg) {
                listener.onAfficheMessage(msg);
            }
        });
    }

    /**
     * Second request of the socle path: it fetches the client by the account's client id.
     */
    private void loadClientFor(final GLClient.GLFideliteCompteClient fideliteCompte) {
        GLHttpRequest.ClientRequest.get(fideliteCompte.getIdClient(), new GLHttpRequest.ClientRequest.GetClientListener() {
            @Override
            protected void onNotFound() {
                listener.onNotFound("");
            }

            @Override
            protected void onError(String msg) {
                // A failed client fetch still gives the caller a masked dummy client with origin
                // erreur rather than an error.
                listener.onDummyClient(instanciateDummyClient(numCarte), LMBHttpRequestNew.Origine.erreur);
            }

            @Override
            protected void onFound(GLClient client) {
                // Attaches the scanned card number, the found account and the COF card to the
                // client before handing it on.
                client.setNum_fidelite(numCarte);
                client.setFideliteCompte(fideliteCompte);
                client.setCarteCOF(carteCOF);
                listener.onClientFound(client);
            }
        });
    }

}
