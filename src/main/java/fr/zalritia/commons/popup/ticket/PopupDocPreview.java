/*
 * Dialog that previews a document as its printed ticket and, when allowActions is set, offers
 * actions on it. show() builds the layout, renders the preview on a worker thread and swaps it in
 * on the UI thread. It then wires the print and mail buttons, plus return and payment buttons that
 * appear only for sales while the terminal is open. The two-argument constructor opens a read-only
 * preview with the action bar hidden.
 */
package fr.zalritia.commons.popup.ticket;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.graphics.view.RCPrintedWrapperPreviewBuilder;
import fr.zalritia.commons.popup.print.PrintTicketPopup;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.tpe.utils.Utils;

public class PopupDocPreview extends Dialog {

    private final Activity activity;
    private final LMDocument document;
    private final boolean allowActions;

    /**
     * Preview only: allowActions defaults to false, which hides the action container.
     */
    public PopupDocPreview(Activity activity, LMDocument doc) {
        this(activity, doc, false);
    }

    public PopupDocPreview(Activity activity, LMDocument doc, boolean allowActions) {
        super(activity, R.style.DialogTheme);
        this.activity = activity;
        this.document = doc;
        this.allowActions = allowActions;
    }



    @Override
    public void show() {
        LinearLayout content = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.popup_doc_preview, null, false);

        content.findViewById(R.id.layout_header_preview).setBackground(RCCommons.getColoredDrawable(activity, R.drawable.back_green_rounded_top));

        setContentView(content);

        // Tablet mode adds 20dp of padding around the scroll view, and after showing it resizes
        // the window to wrap its content.
        if(CommonsCore.isTabMode()) {
            int dp20 = DisplayUtils.convertDpToPixelInt(20, activity);
            content.findViewById(R.id.vertical_scroll_view).setPadding(dp20, dp20, dp20, dp20);
        }

        LinearLayout ticketContainer = content.findViewById(R.id.ticket_container);
        // The preview is generated off the UI thread. The listener hops back with runOnUiThread
        // because views may only be changed there, and it clears the container first so only one
        // preview is shown.
        Utils.ThreadUtils.createAndStart(this.getClass(), "show", new Runnable() {
            @Override
            public void run() {
                new RCPrintedWrapperPreviewBuilder(activity, new RCPrintedWrapperPreviewBuilder.PreviewListener() {
                    @Override
                    public void onPreviewGenerated(View generatedPreview) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ticketContainer.removeAllViews();
                                ticketContainer.addView(generatedPreview);
                            }
                        });

                    }
                }, document , LMBImpression.TypeImpressions.postview).generateView();
            }
        });

        ((TextView) content.findViewById(R.id.doc_title)).setText(document.getDisplayableLabel());

        // cancel() rather than dismiss(), so a cancel listener set on this dialog also fires.
        content.findViewById(R.id.cross).setOnClickListener(view -> this.cancel());

        if(allowActions) {
            View printView = content.findViewById(R.id.action_print);
            printView.setOnClickListener(view -> {
                PrintTicketPopup printTicketPopup = new PrintTicketPopup(activity, document);
                printTicketPopup.show();
            });

            View sendView = content.findViewById(R.id.action_send);
            sendView.setOnClickListener(view -> {
                new PopupSendMailTicket(document).show(activity);
            });

            // Return and payment apply only to an LMBVente and only while the cash terminal is
            // open; otherwise neither button is made visible.
            if (document instanceof LMBVente && TerminalCaisseHolder.getInstance().isTerminalOpen()) {
                // Only a validated sale can be returned; the popup closes before the return screen
                // opens.
                if (document.isValidated()) {
                    View retourView = content.findViewById(R.id.action_retour);
                    retourView.setVisibility(View.VISIBLE);
                    retourView.setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_RETOUR) {
                        @Override
                        public void performClick(View v) {
                            dismiss();
                            RetourArticle.open(activity, (LMBVente) document);
                        }
                    });
                }

                // An unpaid sale becomes the current document in DocHolder before the checkout
                // screen opens, so that screen works on this document.
                if(!document.isPaid()) {
                    View payView = content.findViewById(R.id.action_pay);
                    payView.setVisibility(View.VISIBLE);
                    payView.setOnClickListener(view -> {
                        DocHolder.getInstance().setCurrentDocument(document);
                        dismiss();
                        Encaissement.goToEncaissement(activity);
                    });
                }
            }

        } else {
            content.findViewById(R.id.action_container).setVisibility(View.GONE);
        }

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // The window layout change below comes after super.show(), once the window is on screen.
        super.show();
        if(CommonsCore.isTabMode()) {
            if(getWindow() != null) {
                getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }
}
