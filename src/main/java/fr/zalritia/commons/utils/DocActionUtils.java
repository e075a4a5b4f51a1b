/*
 * Opens views, print and send flows for sales documents from history lines and invoice actions.
 * Every public entry point first goes through loadDocument, which on GL setups fetches a document
 * that has no lines by its transaction_id or code_barre and merges the result into the given
 * object, then hands the resolved document to a callback. Most entry points then run
 * LMDocument.initClientDoc before opening a popup. handleFacture instead asks whether to print or
 * send and drives GenerationFactureProcess through a set of popup callbacks, while the two
 * handleDuplicata methods bind a row's buttons to reprintTicket and resendTicket, or to a refusal
 * toast for fully returned sales.
 */
package fr.zalritia.commons.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.factureEdition.PopupEditFactureIdentite;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.commons.popup.ticket.PopupDocPreview;
import fr.zalritia.commons.popup.ticket.PopupSendMailTicket;
import fr.zalritia.commons.ui.LMOnClickListener;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.process.document.GenerationFactureProcess;
import fr.zalritia.tpe.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class DocActionUtils {

    /**
     * Shows a progress HUD, loads the document and initialises its client data, then on the UI
     * thread dismisses the HUD and opens the preview. The preview is opened without the extra flag
     * that showTicketWithActions passes. The HUD is dismissed only in that last step, so it stays
     * up while both loading stages run.
     */
    public static void showTicket(final Activity activity, final LMDocument sourceDocument) {
        final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity).showInView(500);
        loadDocument(activity, sourceDocument, new OnDocumentLoading() {
            @Override
            public void onDocumentLoaded(LMDocument document) {
                LMDocument.initClientDoc(document, new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                new PopupDocPreview(activity, document).show();
                            }
                        });

                    }
                });

            }
        });
    }

    /**
     * Same chain as showTicket, but with no HUD and with true passed to PopupDocPreview. The popup
     * is created directly inside the initClientDoc callback rather than posted through
     * runOnUiThread.
     */
    public static void showTicketWithActions(final Activity activity, final LMDocument document) {
        loadDocument(activity, document, new OnDocumentLoading() {
            @Override
            public void onDocumentLoaded(LMDocument document) {
                LMDocument.initClientDoc(document, new Runnable() {
                    @Override
                    public void run() {
                        new PopupDocPreview(activity, document, true).show();
                    }
                });

            }
        });
    }

    /**
     * Convenience overload that passes true for isChoixToPrint.
     */
    public static void reprintTicket(final Activity activity, final LMDocument doc) {
        reprintTicket(activity, doc, true);
    }

    /**
     * Loads the document and initialises its client data, then on the UI thread dismisses the HUD
     * and opens PrintTicketPopup. isChoixToPrint is forwarded unchanged: handleDuplicataPrint
     * passes RCCommons.isRoverCash(), and the invoice flow passes false.
     */
    public static void reprintTicket(final Activity activity, final LMDocument sourceDocument, final boolean isChoixToPrint) {
        final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity).showInView(500);
        loadDocument(activity, sourceDocument, new OnDocumentLoading() {
            @Override
            public void onDocumentLoaded(LMDocument document) {
                LMDocument.initClientDoc(document, new Runnable() {
                    @Override
                    public void run() {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismiss();
                                new PrintTicketPopup(activity, document, isChoixToPrint).show();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Loads the document and initialises its client data before opening the mail popup. Like
     * showTicketWithActions, it shows no HUD and does not post to the UI thread itself.
     */
    public static void resendTicket(final Activity activity, final LMDocument sourceDocument) {
        loadDocument(activity, sourceDocument, new OnDocumentLoading() {
            @Override
            public void onDocumentLoaded(LMDocument document) {
                LMDocument.initClientDoc(document, new Runnable() {
                    @Override
                    public void run() {
                        new PopupSendMailTicket(document).show(activity);
                    }
                });
            }
        });
    }

    /**
     * Asks whether to print or send an invoice. The yes button reads print and the no button reads
     * send, so the validated flag is forwarded as toPrint: true prints, false mails.
     */
    public static void handleFacture(final Activity activity, final LMBVente vente) {
        YesNoPopupNice popupSelectFile = new YesNoPopupNice(activity.getString(R.string.ask_choose_facture_type));
        popupSelectFile.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
            @Override
            public void onPopupValidated(boolean validated) {
                generateFactureIfNeededThenAct(activity,vente,validated);
            }
        });
        popupSelectFile.setYesButtonText(activity.getString(R.string.print));
        popupSelectFile.setNoButtonText(activity.getString(R.string.send_button));
        popupSelectFile.show(activity);
    }

    /**
     * Calls loadDocument only for its side effect: in the GL branch the fetched data and lines are
     * copied into vente itself. The process below therefore starts from the same object whether or
     * not a fetch took place, and the doc argument of the callback is not read.
     */
    private static void generateFactureIfNeededThenAct(final Activity activity, final LMBVente vente, boolean toPrint){
        loadDocument(activity, vente, new OnDocumentLoading() {
            @Override
            public void onDocumentLoaded(LMDocument doc) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // GenerationFactureProcess makes the decisions and calls back into the
                        // handlers below; each handler turns a request into a popup, a toast or
                        // the final print or send action.
                        GenerationFactureProcess process = new GenerationFactureProcess();
                        process.start(vente, new GenerationFactureProcess.IGenerationFactureProcess() {
                            @Override
                            public void askGenerateFacture(final GenerationFactureProcess.YesNoListener listener) {
                                YesNoPopupNice popupNice = new YesNoPopupNice(activity.getString(R.string.ask_generer_facture), activity.getString(R.string.facture));
                                popupNice.setYesButtonText(activity.getString(R.string.oui));
                                popupNice.setNoButtonText(activity.getString(R.string.non));
                                popupNice.setOnValidateListener(listener::onAnswer);
                                popupNice.show(activity);
                            }


                            @Override
                            public void askEditFacture(final GenerationFactureProcess.YesNoListener listener) {
                                YesNoPopupNice popupNice = new YesNoPopupNice(activity.getString(R.string.ask_edit_facture), activity.getString(R.string.facture));

                                popupNice.setYesButtonText(activity.getString(R.string.oui));
                                popupNice.setNoButtonText(activity.getString(R.string.non));
                                popupNice.setOnValidateListener(listener::onAnswer);
                                popupNice.show(activity);
                            }

                            @Override
                            public void onCannotFacture() {
                                Toast.makeText(activity, R.string.facturation_impossible, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onEditFacture(LMBFacture facture, Runnable doOnPopupClose) {
                                new PopupEditFactureIdentite(activity, facture, doOnPopupClose).show(activity);

                            }

                            @Override
                            public void onFactureNotFound() {
                                Toast.makeText(activity, activity.getString(R.string.error_recup_facture), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFactureReady(LMBFacture facture) {
                                if(toPrint){
                                    Log_Dev.vente.i(DocActionUtils.class,"onFactureReady", "ouverture popup impression facture");
                                    new PrintTicketPopup(activity, facture, false).show();
                                } else {
                                    Log_Dev.vente.i(DocActionUtils.class,"onFactureReady", "ouverture popup envoi facture");
                                    new PopupSendMailTicket(facture).show(activity);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Binds the print button of a history line. A sale where hasAnyRetournableArticle is false is
     * dimmed to 0.45 alpha and only shows a toast when clicked. Every other document, including
     * any that is not an LMBVente, gets full alpha and reprints. Both branches set alpha and
     * listener, so calling this again on the same view for another document replaces the earlier
     * binding.
     */
    public static void handleDuplicataPrint(final Activity activity, View duplicata_print, final LMDocument doc) {
        if (doc instanceof LMBVente && !((LMBVente) doc).hasAnyRetournableArticle()) {
            duplicata_print.setAlpha(0.45f);
            // PerformedClickListener disables the button for 600 ms after each tap, so taps in
            // that window do not reach performClick.
            duplicata_print.setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_IMPRIMER) {
                @Override
                public void performClick(View v) {
                    Toast.makeText(activity, activity.getString(R.string.impossible_imprimer_vente_retourne), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            duplicata_print.setAlpha(1);
            duplicata_print.setOnClickListener(new LMOnClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_IMPRIMER, doc.toString()) {
                @Override
                public void onClickDone(View v) {
                    reprintTicket(activity, doc, RCCommons.isRoverCash());
                }
            });
        }
    }

    /**
     * Binds the send button the same way as handleDuplicataPrint, but only when the ticketDemat
     * feature is on; otherwise the button is GONE and no listener is set. A sale with no
     * returnable article is dimmed and shows a toast, and anything else resends the ticket by
     * mail.
     */
    public static void handleDuplicataSend(final Activity activity, View duplicata_send, final LMDocument doc) {
        if (Fonctionnalites.ticket.ticketDemat.get()) {
            duplicata_send.setVisibility(View.VISIBLE);
            if (doc instanceof LMBVente && !((LMBVente) doc).hasAnyRetournableArticle()) {
                duplicata_send.setAlpha(0.45f);
                duplicata_send.setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_ENVOYER) {
                    @Override
                    public void performClick(View v) {
                        Toast.makeText(activity, activity.getString(R.string.impossible_envoyer_vente_retourne), Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                duplicata_send.setAlpha(1);
                duplicata_send.setOnClickListener(new LMOnClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_ENVOYER, doc.toString()) {
                    @Override
                    public void onClickDone(View v) {
                        resendTicket(activity, doc);
                    }
                });
            }
        } else {
            duplicata_send.setVisibility(View.GONE);
        }
    }

    /**
     * Resolves a document before an action, inside a Runnable given to
     * Utils.ThreadUtils.createAndStart. On GL setups a document with no lines is fetched. Any
     * other document goes to the callback at once, from inside that Runnable and without
     * runOnUiThread, so callers that need the UI thread post to it themselves, as showTicket and
     * reprintTicket do.
     */
    public static void loadDocument( final Activity activity, final LMDocument document, final OnDocumentLoading onDocumentLoading) {
        Utils.ThreadUtils.createAndStart(DocActionUtils.class, "loadDocument", new Runnable() {
            @Override
            public void run() {
                if(ApplicationTemplate.isGL() && document.getDocLines().isEmpty()){
                    final LMBSVProgressHUD loading = new LMBSVProgressHUD(activity).showInView(300);
                    // The key is transaction_id when it holds non-whitespace text, otherwise
                    // code_barre. For example, a transaction_id of "  " counts as blank for
                    // isNotBlank, so the lookup uses code_barre.
                    GLClient.getVente(StringUtils.isNotBlank(document.getDataAsString("transaction_id"))?document.getDataAsString("transaction_id"):document.getDataAsString("code_barre"), new Client.DocumentResult() {
                        @Override
                        public void run(LMDocument data) {
                            // On success the fetched datas and content list are copied into the
                            // caller's document, so the original object also reflects the fetch;
                            // on a null result the document is left untouched.
                            if(data != null) {
                                document.setDatas(data.getAllDatas());
                                document.setContentList(data.getContentList());
                            }
                            // The callback gets the fetched object when there is one and the
                            // original otherwise, so this branch never passes null to
                            // onDocumentLoaded.
                            final LMDocument resolved = data != null ? data : document;
                            // Only in this branch are the HUD dismissal and the callback posted to
                            // the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loading.dismiss();
                                    onDocumentLoading.onDocumentLoaded(resolved);
                                }
                            });
                        }
                    });
                } else {
                    onDocumentLoading.onDocumentLoaded(document);
                }

            }
        });
    }

    /**
     * Callback through which loadDocument delivers the resolved document; it is private, so only
     * this class supplies implementations.
     */
    private interface OnDocumentLoading {
        void onDocumentLoaded(LMDocument document);
    }

}
