/*
 * Prints the header block of a sales ticket as a series of left-aligned lines. The header shows
 * the date and item count, the till and ticket reference, the seller, and the customer and loyalty
 * card details. Cancellation reasons, delivery mode and note, and the status of non-sale documents
 * follow. manageJSONWrapper drives the sequence and hands the customer section to addClientInfos.
 * addClientInfos works out a masked loyalty card number, taking it either from the first loyalty
 * detail or from the sale itself through getNumFideliteGLFromDoc. isDocAnnule is shared to treat
 * cancelling and cancelled documents the same way.
 */
package fr.zalritia.core.printer.ticket_modele;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.codeBarre.CodeBarreManager;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.printer.ticket_modele.param.LMBModelParam;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.GetterUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class GLEnteteTicketWrapperBloc extends TicketWrapperBloc {

    @Override
    public BlocType getType() {
        return BlocType.EnteteTicketGL;
    }

    @Override
    public JsonWrapper manageJSONWrapper(Context context, JsonWrapper printerWrapper, LMDocument doc, LMBModelParam modelParam) {
        // Date and time are both parsed from the same date_validation value, then joined after the
        // localized date label, e.g. "<date label> 12:30".
        String dateString = LMBDateDisplay.getDisplayableDate(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), true);
        String heure = LMBDateDisplay.getDisplayableTime(LMBDateDisplay.StringToDate(doc.getDataAsString("date_validation")), false);
        String date = CommonsCore.getResourceString(context, R.string.document_wrapper_date, dateString) + " " + heure;
        // A cancelled or cancelling document always shows "0" items, whatever getNbArticles
        // returns; otherwise the count is truncated to an int before formatting.
        String articles = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_nb_articles, (isDocAnnule(doc) ? "0" : GetterUtil.getString(Integer.valueOf(doc.getNbArticles(true).intValue()))));
        printerWrapper.addLine(new ColLine(date + "  " + articles, JsonWrapperReader.TextAlign.LEFT));

        StringBuilder refLine = new StringBuilder();

        String refSiteInterne = doc.getCaisseRefInterne();
        // The literal text "null" is rejected as well as null and empty, so a ref stored as that
        // string never reaches the ticket.
        if (refSiteInterne != null && !refSiteInterne.isEmpty() && !refSiteInterne.equals("null")) {
            refLine.append(CommonsCore.getResourceString(context, R.string.document_wrapper_caisse, refSiteInterne));
        }
        // The barcode number is derived from the till ref together with the document's own code,
        // and is appended even when the till ref was rejected above; the " - " separator is only
        // inserted when a till part already exists.
        if (doc instanceof WithBarCode) {
            String barCode = CodeBarreManager.getCodeBarreNumber(refSiteInterne, ((WithBarCode) doc).getCodeBarre());
            String ticket = CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_ticket, barCode);
            if (refLine.length() > 0) {
                refLine.append(" - ");
            }
            refLine.append(ticket);
        }

        // An empty refLine (no usable till ref and no barcode) prints no line at all rather than a
        // blank one.
        if (!refLine.toString().isEmpty()) {
            printerWrapper.addLine(new ColLine(refLine.toString(), JsonWrapperReader.TextAlign.LEFT));
        }

        LMBVendeur vendeur = doc.getVendeur();
        String pseudoVendeur = null;
        // The system seller is detected by reference identity and contributes no pseudo, so
        // automatic documents print no seller unless ref_vendeur is set.
        if (vendeur != VendeurHolder.VENDEUR_SYSTEM) {
            pseudoVendeur = vendeur.getDataAsString("pseudo");
        }

        // A ref_vendeur stored on the document takes precedence over the seller's own pseudo.
        if (doc.hasData("ref_vendeur")) {
            pseudoVendeur = doc.getDataAsString("ref_vendeur");
        }
        if (StringUtils.isNotBlank(pseudoVendeur)) {
            printerWrapper.addLine(new ColLine(
                    context.getResources().getString(R.string.document_wrapper_galeries_vendeur, pseudoVendeur),
                    JsonWrapperReader.TextAlign.LEFT));
        }

        addClientInfos(context, printerWrapper, doc);

        if (isDocAnnule(doc)) {
            if (doc instanceof LMBVente) {
                LMBVente vente = ((LMBVente) doc);
                String strMotif = vente.getMotifAbandonLibelle();
                // A transfer reason is printed as its raw label, while any other reason is wrapped
                // in the abandon-reason template; an empty label prints nothing.
                if (!strMotif.isEmpty()) {
                    String motif;
                    if (!vente.isMotifAbandonTransfert()) {
                        motif = CommonsCore.getResourceString(context, R.string.document_wrapper_motif_abandon, strMotif);
                    } else {
                        motif = strMotif;
                    }
                    printerWrapper.addLine(new ColLine(motif, JsonWrapperReader.TextAlign.LEFT, true));
                }
            }
        }
        if (doc instanceof LMBCommande) {
            LMBCommande commande = (LMBCommande) doc;
            if (commande.getModeLivraison() != null) {
                printerWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_mode_livraison, commande.getModeLivraison().toString()), JsonWrapperReader.TextAlign.LEFT));
            }
        }

        // The delivery note line is printed only for orders with a non-empty livraison_note.
        if (doc instanceof LMBCommande && !doc.getDataAsString("livraison_note").equals("")) {
            String noteLivraison = CommonsCore.getResourceString(context, R.string.document_wrapper_info_compl, doc.getDataAsString("livraison_note"));
            printerWrapper.addLine(new ColLine(noteLivraison, JsonWrapperReader.TextAlign.LEFT, true));
        }

        // Sales never print a status line; other documents print one only when the displayable
        // status is not blank.
        if (!(doc instanceof LMBVente)) {
            if (StringUtils.isNotBlank(doc.getDisplayableStatut(context))) {
                String statut = CommonsCore.getResourceString(context, R.string.document_wrapper_statut, doc.getDisplayableStatut(context));
                printerWrapper.addLine(new ColLine(statut, JsonWrapperReader.TextAlign.LEFT));
            }
        }

        return printerWrapper;
    }

    /**
     * Always starts with a blank line. It then prints the customer name or masked employee card,
     * then the customer number, and finally the loyalty card number computed at the top.
     */
    private void addClientInfos(Context context, JsonWrapper printerWrapper, LMDocument doc) {
        Client client = doc.getClient();
        printerWrapper.jumpLine();
        String numFideliteGl = "";

        if (client instanceof GLClient) {
            try {
                List<DetailFidelite> detailFidelites = doc.getDetailsFidelite();
                if (detailFidelites.size() > 0) {
                    // Only the first loyalty detail is read; for a 16-character account the result
                    // is the first 6 characters, 6 stars (16 - 10) and the last 4, e.g.
                    // "1234567890123456" -> "123456******3456".
                    String numGLCompte = ((DetailFidelite.GLDetailFidelite) detailFidelites.get(0)).getNumGLCompte();
                    if (numGLCompte.length() > 0) {
                        String compte = numGLCompte.substring(0, 6)
                                + new String(new char[numGLCompte.length() - 10]).replace("\0", "*")
                                + numGLCompte.substring(numGLCompte.length() - 4);
                        numFideliteGl = compte;
                    } else {
                        if (doc instanceof LMBVente) {
                            numFideliteGl = getNumFideliteGLFromDoc(doc);
                        }
                    }
                } else {
                    if (doc instanceof LMBVente) {
                        numFideliteGl = getNumFideliteGLFromDoc(doc);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            }

        } else {
            if (doc instanceof LMBVente) {
                numFideliteGl = getNumFideliteGLFromDoc(doc);
            }
        }
        // HR customers get an employee-card line instead of their name; a name already containing
        // '*' is treated as masked and printed as is.
        if (client instanceof GLClient && ((GLClient) client).isClientRH()) {
            String nom = client.getDisplayableName().trim();
            if (nom.length() > 0) {
                if (nom.contains("*")) {
                    printerWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_carte_employe, nom),
                            JsonWrapperReader.TextAlign.LEFT));
                } else {
                    // Stars all but the last 7 chars, keeps 6 of them and stars the final one,
                    // e.g. "12345678901" -> "****678901*". Names under 7 chars only get the final one starred.
                    String compte = new String(new char[Math.max(0, nom.length() - 7)]).replace("\0", "*")
                            + nom.substring(Math.max(0, nom.length() - 7), nom.length() - 1) + "*";
                    printerWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_carte_employe, compte),
                            JsonWrapperReader.TextAlign.LEFT));
                }
            }
        } else if (client != null && client.getDisplayableName() != null && (!(client instanceof GLClient) || !client.getDisplayableName().equals(numFideliteGl))) {
            printerWrapper.addLine(new ColLine(StringUtils.stripAccents(client.getDisplayableName().trim()), JsonWrapperReader.TextAlign.LEFT));
        }

        // The line last written (the name or employee card line, if any) is recorded as the client
        // line in the InfoNfParam.
        if (modelParam instanceof InfoNfParam) {
            ((InfoNfParam) modelParam).addinfoArticle(InfoNfParam.TypeLine.CLIENT, printerWrapper.getLine());
        }

        // The customer number is left off for HR customers, whose identity is already given by the
        // employee card line.
        if (client != null && !(client instanceof GLClient && ((GLClient) client).isClientRH()) && client.getRef_interne() != null && !client.getRef_interne().isEmpty()) {
            printerWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_num_client, client.getRef_interne()),
                    JsonWrapperReader.TextAlign.LEFT));
        }

        if (!numFideliteGl.isEmpty()) {
            printerWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.document_wrapper_galeries_carte_fidelite, numFideliteGl),
                    JsonWrapperReader.TextAlign.LEFT));
        }
    }

    /**
     * Reads the card number from the sale and masks it. Numbers of 9 characters or fewer are
     * returned unchanged, and a null or empty number yields "".
     */
    private String getNumFideliteGLFromDoc(LMDocument doc) {
        String numFideliteGl;
        numFideliteGl = ((LMBVente) doc).getNumCarteFidelite();
        if (!(numFideliteGl == null || numFideliteGl.isEmpty())) {
            // Masks like above when longer than 9 chars, so the middle length is never
            // negative.
            if (numFideliteGl.length() > 9) {
                numFideliteGl = ((LMBVente) doc).getNumCarteFidelite().substring(0, 6)
                        + new String(new char[((LMBVente) doc).getNumCarteFidelite().length() - 10]).replace("\0", "*")
                        + ((LMBVente) doc).getNumCarteFidelite().substring(((LMBVente) doc).getNumCarteFidelite().length() - 4);
            }
        } else {
            numFideliteGl = "";
        }
        return numFideliteGl;
    }

    /**
     * Cancelling and cancelled documents are handled identically throughout this header.
     */
    private boolean isDocAnnule(LMDocument doc) {
        return doc.isCancelling() || doc.isCancelled();
    }


}
