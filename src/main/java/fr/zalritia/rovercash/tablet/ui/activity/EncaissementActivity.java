/*
 * Drives the tablet checkout screen for the document held in DocHolder. A client fragment sits on
 * the left and a payment fragment on the right, and both report back through one OnDataRefresh
 * callback. Validation starts from the terminate button or from the payment fragment's listener.
 * It passes through checkValidateDocument (client, signature and invoice mail checks), then
 * validateDocument (ticket mail check), then launchValidation, which sets isvalidating and hands
 * the document to DocValidationProcess. The docValidation callbacks then show the validation
 * popup, may generate, print or mail an invoice for a sale, and finish the activity.
 */
package fr.zalritia.rovercash.tablet.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.activities.clients.Clients;
import fr.zalritia.commons.activities.encaissement.EncaissementReglementComponent;
import fr.zalritia.commons.activities.encaissement.displayDatas.Encaissement;
import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementClientFragment;
import fr.zalritia.commons.activities.encaissement.displayDatas.EncaissementReglementFragment;
import fr.zalritia.commons.activities.encaissement.displayDatas.PrintBloc;
import fr.zalritia.commons.activities.encaissement.displayDatas.TabletPrintBloc;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.afficheur.AfficheurManager;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.popup.ValidationPopup;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.SignaturePopup;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.popup.factureEdition.PopupEditFactureIdentite;
import fr.zalritia.commons.popup.payments.PaymentAddedListener;
import fr.zalritia.commons.process.EasyPrintingProcess;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBFacture;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.process.DocValidationProcess;
import fr.zalritia.core.process.document.GenerationFactureProcess;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.rovercash.R;
import fr.zalritia.rovercash.tablet.ui.activity.accueil.AccueilActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class EncaissementActivity extends LMBTabletActivity {

	/**
	 * Single action button. Its label depends on the document type, and it is hidden while a
	 * validation runs or when the document validates itself.
	 */
	private Button btnTerminateVente;
	/**
	 * Generic handles on the two panes, used by refreshFragments and onVendeurSwitched. They point
	 * to fragmentClient and fragmentReglement once initContent has run.
	 */
	private LMBRefreshFragments leftFrag;
	private LMBRefreshFragments rightFrag;

	/**
	 * Created on the first order validation that needs a signature and reused for later attempts.
	 */
	private SignaturePopup signaturePopup;

	private EncaissementReglementFragment fragmentReglement;
	private EncaissementClientFragment fragmentClient;

	/**
	 * Created just before DocValidationProcess starts and ended in endPrint, so each instance
	 * measures one validation.
	 */
	private Log_Kpi kpiValidationVente;
    private PaymentAddedListener onPaymentAddedListener;

    /**
     * Set to false when the activity is opened with is_from_abandon_process. In that case the back
     * button is hidden and every back press is consumed.
     */
    private boolean canReturn = true;

    public LayoutInflater inflater;
	/**
	 * Central dispatcher for refresh events raised by both fragments and the payment listener. Any
	 * code not matched below triggers a full refresh of both panes, the pay button and the
	 * secondary screen.
	 */
	private OnDataRefresh onDataRefresh = new OnDataRefresh() {
		@Override
		public void onDataRefresh(LMBRefreshData data) {
			switch (data.code) {
                // A refund event carries the Reglement the payment fragment must act on before its
                // list is redrawn.
                case PaymentAddedListener.CODE_REFUND:
                    Reglement reg = (Reglement) data.obj;
                    fragmentReglement.actFor(reg);
                    fragmentReglement.refresh();
                    break;
            	// Choosing a client opens the client screen on the current client instead of
            	// refreshing here.
            	case EncaissementClientFragment.CODE_CLIENT_CHOOSEN:
					Clients.openWithCurrentClient(EncaissementActivity.this, true);
					break;
                case EncaissementReglementFragment.VENTE_EFFET_END:
					fragmentReglement.refresh();
					refreshPayButton();
					break;
				default:
					fragmentReglement.refresh();
                    // The current document can be null, in which case the client pane is refreshed
                    // with a null client.
                    LMDocument document = DocHolder.getInstance().getCurrentDoc();
					fragmentClient.refresh(new LMBRefreshData(EncaissementClientFragment.ENCAISSEMENT_CLIENT, document != null ? document.getClient() : null));
					refreshPayButton();
					refreshSecondaryScreen();
					break;
			}
		}
	};

	/**
	 * When the seller changes, both panes are refreshed with the same code.
	 */
	@Override
	protected void onVendeurSwitched() {
		leftFrag.refresh(new LMBRefreshData(777));
		rightFrag.refresh(new LMBRefreshData(777));

	}

	/**
	 * Listener appelé par le fragment de règlement pour demander la validation du document
	 */
	private EncaissementReglementFragment.ValidateDocumentListener docValidationListener = new EncaissementReglementFragment.ValidateDocumentListener() {

		@Override
		public void onValidate() {
			checkValidateDocument();
		}
	};

	/**
	 * Becomes true in launchValidation and returns to false when the process reports an unpaid
	 * document or the signature is refused. While it is true, refreshPayButton hides the button
	 * and validateDocument returns at once.
	 */
	private boolean isvalidating = false;

	/**
	 * Callbacks of DocValidationProcess. A message sent by the process is kept in popupNice and
	 * only shown at the end, just before the activity closes.
	 */
	private DocValidationProcess.OnDocValidation docValidation = new DocValidationProcess.OnDocValidation() {

		MessagePopupNice popupNice;

		@Override
		public void onAfficheMessage(String message) {
			super.onAfficheMessage(message);
			popupNice = new MessagePopupNice(message, getString(R.string.information));
		}

		// Only sales go through invoice handling; every other document type goes straight to
		// closing.
		private void beforePrint(LMDocument document) {
			if (document instanceof LMBVente) {
				handleFacture((LMBVente) document, () -> showPopupAndFinish());
			} else {
				showPopupAndFinish();
			}
		}

		// With a stored message, the activity finishes when the user dismisses it; without one, it
		// finishes immediately.
		private void showPopupAndFinish() {
            if (popupNice != null) {
                popupNice.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                popupNice.show(getActivity());
            } else {
                Log_Dev.general.i(EncaissementActivity.this.getClass(), "showPopupAndFinish", "call finnish");
                finish();
            }
        }

		private void endPrint() {
			System.out.println("docValidation endPrint");
			kpiValidationVente.end();
		}

		// Clears isvalidating so a later attempt can run. The error popup is skipped when the
		// activity is already destroyed or finishing.
		@Override
		public void onDocNotPayed() {
			isvalidating = false;
			if(!isDestroyed() && !isFinishing()){

				MessagePopupNice.show(getActivity(), getResources().getString(R.string.paid_less_than_to_pay), getResources().getString(R.string.header_popup_erreur));
			}
		}

		// Updates the customer display, then lets Encaissement show the validation popup, with
		// beforePrint and endPrint as its two callbacks.
		@Override
		public void onDocValidated(LMDocument document) {
			AfficheurManager.getINSTANCE().AfficherFinVente(EncaissementActivity.this);
			Encaissement.onDocValidated(EncaissementActivity.this, new ValidationPopup(EncaissementActivity.this, EncaissementReglementComponent.getMessageValidatedDoc(getActivity(), document)), () -> beforePrint(document), () -> endPrint());
		}

		// A signature requested by the process starts a new DocValidationProcess on the signed
		// document, with the cancellation intent for cancelled or cancelling documents. Refusing
		// to sign clears isvalidating and shows the button again.
		@Override
		public void onRequestSignature(LMDocument doc) {
			new SignaturePopup(EncaissementActivity.this, new SignaturePopup.OnSignatureValidated() {
				@Override
				public void onSignatureValidated(Bitmap bitmap) {
					doc.attachSignature(bitmap);
					new DocValidationProcess(EncaissementActivity.this.getActivity(), doc, docValidation, doc.isCancelled() || doc.isCancelling() ? DocValidationProcess.DocIntention.ANNULATION : DocValidationProcess.DocIntention.VALIDATION);
				}

				@Override
				public void onNotSigned() {
					isvalidating = false;
					refreshPayButton();
				}
			}).show();
		}

        // Non-cancellable choice: retry calls manageCoupons again, while continue calls
        // forceCouponsNoInternet. The popup is shown through runOnUiThread.
        @Override
        public void askInternetConnection() {
            YesNoPopupNice nice = new YesNoPopupNice(getResources().getString(R.string.create_coupon_need_internet), "");
            nice.setNoButtonText(getResources().getString(R.string.continuer));
            nice.setYesButtonText(getResources().getString(R.string.retry));
            nice.setCancellable(false);

            nice.setOnValidateListener(validate -> {
                if(validate){
                    docValidationProcess.manageCoupons();
                } else {
                    docValidationProcess.forceCouponsNoInternet();
                }
            });
            runOnUiThread(() -> {
                nice.show(getActivity());
            });
        }
    };


	/**
	 * Order matters here. The bundle is read first so canReturn is known before initContent
	 * decides on the back button, and the listeners and test ids need the btnTerminateVente that
	 * initContent looks up.
	 */
	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
		LinearLayout content = (LinearLayout) inflater.inflate(R.layout.activity_encaissement_ticket, container, false);
      this.inflater = inflater;
		getDatasFromBundle();
		initContent(content);
		initListeners();
		hideMenuButton();
        setAppiumIds();
		return content;
	}

	@Override
	public String getPageTitle() {
		LMDocument doc = DocHolder.getInstance().getCurrentDoc();
		// Cancelling or cancelled documents get the cancellation title; all others, including a
		// missing document, get the checkout title.
		int title = doc != null && (doc.isCancelling() || doc.isCancelled()) ? R.string.titre_annulation : R.string.titre_encaissement;
		return String.valueOf(title);
	}

	private void getDatasFromBundle() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Missing extras keep the default canReturn of true.
			canReturn = !extras.getBoolean("is_from_abandon_process", false);
		}
	}

	private void initContent(LinearLayout content) {
		btnTerminateVente = content.findViewById(R.id.encaissement_terminate_vente);
		ViewGroup vgClient = content.findViewById(R.id.encaissement_client_fragment);
		ViewGroup vgReglements = content.findViewById(R.id.encaissement_ticket_reglement_fragment);

		Client client = DocHolder.getInstance().getCurrentClient();

        // Built on the document that is current at creation time; it also receives payment popup
        // results through onActivityResult.
        onPaymentAddedListener = new Encaissement.PaymentAddedListenerFinal(this, DocHolder.getInstance().getCurrentDoc(), onDataRefresh);

		// Anonymous subclass supplying the tablet print block; the order of its lines is the order
		// in which the receipt options are listed.
		fragmentClient = new EncaissementClientFragment(this, vgClient, onDataRefresh, client) {
			@Override
			protected PrintBloc getPrintBloc(Activity activity) {
				return new TabletPrintBloc(activity, getString(R.string.ticket_de_caisse), getDrawable(R.drawable.receipt)) {

					@Override
					protected List<FillFieldLine> getLines() {
						// Shared handler for the two invoice lines, showing a warning that asks
						// for a client.
						PrintBloc.IGenerateFacture igenerate = () -> MessagePopupNice.show(EncaissementActivity.this, getString(R.string.select_client_facture), getString(R.string.warning));
						List<FillFieldLine> lines = new ArrayList<>();
						lines.add(getPrintTicketLine());
						lines.add(getSendTicketLine());
						lines.add(getGenerateFactureLine(igenerate));
						lines.add(getSendFacturesLine(igenerate));
						lines.addAll(getModeleTicketLines());
						lines.add(getTicketCadeauLine());
						lines.add(getPrintRecu());
						lines.add(getPrintFacture());

						return lines;
					}
				};
			}
		};
		leftFrag = fragmentClient;
		fragmentClient.show();

		fragmentReglement = new EncaissementReglementFragment(this, vgReglements, onDataRefresh, docValidationListener, onPaymentAddedListener);
		rightFrag = fragmentReglement;
		fragmentReglement.show();

		if (!canReturn) {
			hideBackButton();
		}

		// Runs after both fragments are shown and the button is found, since it only sets the
		// button label.
		initForDocumentType();
		refreshPayButton();
	}

	/**
	 * Example: with isvalidating false and a null document, the button is visible; with a document
	 * whose autoValidate is true, it is hidden.
	 */
	private void refreshPayButton() {
		if (isvalidating) {
			btnTerminateVente.setVisibility(View.GONE);
		} else {
			LMDocument doc = DocHolder.getInstance().getCurrentDoc();
			if (doc != null && doc.autoValidate()) {
				btnTerminateVente.setVisibility(View.GONE);
			} else {
				btnTerminateVente.setVisibility(View.VISIBLE);
			}
		}
	}

	private void initListeners() {
		btnTerminateVente.setOnClickListener(new PerformedClickListener(Log_User.Element.ENCAISSEMENT_CLICK_TERMINER_VENTE) {
			@Override
			public void performClick(View v) {
				// Hidden at once so a second tap cannot start another validation; the empty ticket
				// mail popup in validateDocument shows it again on dismiss.
				btnTerminateVente.setVisibility(View.GONE);
				checkValidateDocument();
			}
		});
	}

	/**
	 * Vérification des informations necessaire (client...) pour les proccess de secondage (envoi de facture..)
	 */
	private void checkValidateDocument() {
		// Orders need a client and, when DEMANDER_SIGNATURE_CLIENT is on, a signature attached
		// under signature_validation. A sale whose invoice is to be printed or sent needs a client
		// or client reference, plus an invoice mail. All other cases validate directly.
		LMDocument document = DocHolder.getInstance().getCurrentDoc();
		if (document instanceof LMBCommande) {
			if (DocHolder.getInstance().getCurrentDoc().getClient() == null) {
				MessagePopupNice.show(EncaissementActivity.this, getResources().getString(R.string.encaissement_commande_impossible_client), getResources().getString(R.string.warning));
			} else {
				if (RoverCashVariableInstance.DEMANDER_SIGNATURE_CLIENT.get()) {
					if (signaturePopup == null) {
						signaturePopup = new SignaturePopup(this, true, getResources().getString(R.string.validation_commande_signature), bmp -> {
							document.attachSignature(bmp, "signature_validation");
							validateDocument();
						});
					}
					signaturePopup.show();
				} else {
					validateDocument();
				}
			}
		} else {
			if ((fragmentClient.getPrintFactureInfo().printFacture || fragmentClient.getPrintFactureInfo().sendFacture) && document instanceof LMBVente) {
				// Example: no client and an empty contact reference blocks here, while no client
				// with a non-empty contact reference and client id 5 passes this check.
				if (document.getClient() == null && (document.getContactRefInterne().isEmpty() || document.getIdClient() == -1)) {
					MessagePopupNice.show(EncaissementActivity.this, getString(R.string.select_client_facture), getString(R.string.warning));
					return;
				}
				if (StringUtils.isEmpty(fragmentClient.getPrintFactureInfo().mail)) {
					MessagePopupNice.show(EncaissementActivity.this, getString(R.string.client_empty_mail), getString(R.string.warning));
					return;
				}
			}
			validateDocument();
		}
	}

	/**
	 * Initialisation pour le type de document concerné (Vente, Commande, Devis, BLC)
	 */
	private void initForDocumentType() {
		LMDocument document = DocHolder.getInstance().getCurrentDoc();
		// Document types not listed below leave the label empty.
		String text = "";
		if (document instanceof LMBVente) {
			text = getString(R.string.encaissement_validate_vente);
		} else if (document instanceof LMBCommande) {
			text = getString(R.string.end_cmd);
		} else if (document instanceof LMBDevis) {
			text = getString(R.string.end_devis);
		} else if (document instanceof LMBBlc) {
			text = getString(R.string.end_blc);
		}
		btnTerminateVente.setText(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On return from request 37, both panes are refreshed with the possibly changed client.
		// Every result is then offered to the payment popups first and only reaches the parent
		// when they do not handle it.
		if (requestCode == 37) {
			if (fragmentClient != null) {
				LMDocument doc = DocHolder.getInstance().getCurrentDoc();
				fragmentClient.refresh(new LMBRefreshData(EncaissementClientFragment.ENCAISSEMENT_CLIENT, doc != null ? doc.getClient() : null));
			}
			if (fragmentReglement != null) {
				fragmentReglement.refresh(new LMBRefreshData(-1));
			}
		}
		if(!PopupAbstractPayActivity.manageActivityResult(requestCode, resultCode, data, onPaymentAddedListener)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected Class getPreviousClassActivity() {
		return AccueilActivity.class;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	protected void onStart() {
		// Both panes and the button are refreshed at each start so they match the current document
		// after coming back to this screen.
		super.onStart();
		refreshFragments();
		refreshPayButton();
	}

	@Override
	protected void amRefresh() {
			fragmentReglement.refresh(new LMBRefreshData(-1));
	}


	private void refreshFragments() {
		leftFrag.refresh(new LMBRefreshData(EncaissementClientFragment.ENCAISSEMENT_CLIENT));
		rightFrag.refresh();
	}

	@Override
	protected boolean executeOnBackPressed() {
		// Returns false only when canReturn is set and the payment fragment does not handle the
		// press; the default customer display message is posted first in that case.
		Log_User.logClick(Log_User.Element.ENCAISSEMENT_CLICK_BACK, canReturn);
		if (canReturn) {
			if (!fragmentReglement.onBackPressed()) {
				LMBDisplayerManager.getInstance().postDefaultMessage();
				return false;
			}

			return true;
		} else {
			return true;
		}
	}

	/**
	 * Lances la validation du document
	 */
	private void validateDocument() {
		// Stops a second validation while one is already running.
		if (isvalidating) {
			return;
		}
		PrintBloc.SendMailTicket ticketEmisInfo = fragmentClient.getMailSendMailLine();
		// The ticket mail check applies only with dematerialised tickets enabled, a non-demo
		// profile and email active in the ticket settings. In that case, asking to send the ticket
		// by mail with an empty address stops with a warning.
		if (Fonctionnalites.ticket.ticketDemat.get() && !ProfileHolder.isActiveProfileDemo() && RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().isEmailActive()) {
			if (ticketEmisInfo.getValue() && ticketEmisInfo.getTxtMail().isEmpty()) {
				Log_Dev.vente.i(EncaissementReglementFragment.class, "validateDocument", "Besoins d'un email pour valider le document");
				MessagePopupNice msg = new MessagePopupNice(CommonsCore.getResourceString(this, R.string.message_erreur_adresse_mail_vide), CommonsCore.getResourceString(this, R.string.warning));
				msg.setOnDismissListener(dialog -> btnTerminateVente.setVisibility(View.VISIBLE));
				msg.show(this);
			} else {
				launchValidation();
			}
		} else {
			launchValidation();
		}
	}

	private void launchValidation() {
		Log_Dev.vente.d(EncaissementReglementFragment.class, "launchValidation", "");
		LMDocument document = DocHolder.getInstance().getCurrentDoc();
		// Copies the mailing choices onto the document. A document whose key is -1 is logged and
		// not validated, and isvalidating stays false.
		fragmentClient.formatMailingDatas(document);
		if (document.getKeyValue() == -1) {
			Log_Dev.vente.e(EncaissementActivity.class, "launchValidation", "Validation demandé sur un ticket avec id = -1");
			return;
		}

		isvalidating = true;
		fragmentClient.initTicketEmisInfos(document);
		// DocValidationProcess is created only after the printer setup runs this callback. The
		// cancellation intent is chosen for cancelled or cancelling documents.
		fragmentClient.initDocPrinter(document, new Runnable() {
			@Override
			public void run() {
				kpiValidationVente = new Log_Kpi(Log_Kpi.KpiMetrics.VENTE_VALIDATION);
				new DocValidationProcess(getActivity(), document, docValidation, document.isCancelled() || document.isCancelling() ? DocValidationProcess.DocIntention.ANNULATION : DocValidationProcess.DocIntention.VALIDATION);
			}
		});
	}

	/**
	 * When the client pane asks to print or send an invoice for a sale, GenerationFactureProcess
	 * produces it: generation is accepted without asking, while editing is asked through a yes/no
	 * popup. onEnd runs after a failure toast or once the invoice is printed and/or mailed;
	 * otherwise it runs at once.
	 */
	private void handleFacture(LMDocument document, Runnable onEnd) {
		if (fragmentClient != null && (fragmentClient.getPrintFactureInfo().sendFacture || fragmentClient.getPrintFactureInfo().printFacture) && document.isVente()) {
			GenerationFactureProcess factureProcess = new GenerationFactureProcess();
			factureProcess.start((LMBVente) document, new GenerationFactureProcess.IGenerationFactureProcess() {

				@Override
				public void onFactureNotFound() {
					Toast.makeText(getActivity(), R.string.error_recup_facture, Toast.LENGTH_SHORT).show();
					onEnd.run();
				}

				@Override
				public void askGenerateFacture(GenerationFactureProcess.YesNoListener listener) {
					listener.onAnswer(true);
				}

				@Override
				public void askEditFacture(GenerationFactureProcess.YesNoListener listener) {
					YesNoPopupNice yesno = new YesNoPopupNice(getActivity().getString(R.string.ask_edit_facture), getActivity().getString(R.string.facture));
					yesno.setYesButtonText(getActivity().getString(R.string.oui));
					yesno.setNoButtonText(getActivity().getString(R.string.non));
					yesno.setOnValidateListener(listener::onAnswer);
					yesno.show(getActivity());
				}

				@Override
				public void onCannotFacture() {
					Toast.makeText(getActivity(), R.string.facturation_impossible, Toast.LENGTH_SHORT).show();
					onEnd.run();
				}

				@Override
				public void onEditFacture(LMBFacture facture, Runnable onend) {
					new PopupEditFactureIdentite(getActivity(), facture, onend).show(getActivity());
				}

				@Override
				public void onFactureReady(LMBFacture facture) {
					if (fragmentClient.getPrintFactureInfo().printFacture) {
						Log_Dev.vente.i(EncaissementActivity.class, "onFactureReady", "impression de la facture " + facture.getCodeBarre());
						// Queues nbImpression copies of the invoice, then prints the queue.
						DocQueueBuilder.getInstance().queue(facture, fragmentClient.getPrintFactureInfo().nbImpression);
						EasyPrintingProcess.printQueue();
					}
					if (fragmentClient.getPrintFactureInfo().sendFacture) {
						Log_Dev.vente.i(EncaissementActivity.class, "onFactureReady", "envoi de la facture " + facture.getCodeBarre());
						LMBResendMail.resendMail(EncaissementActivity.this, facture, true, fragmentClient.getPrintFactureInfo().mail);
					}
					if (onEnd != null) {
						onEnd.run();
					}
				}
			});
		} else {
			onEnd.run();
		}
	}

    /**
     * Gives the terminate button its Appium id so UI automation can find it.
     */
    private void setAppiumIds() {
        Appium.setId(btnTerminateVente, Appium.AppiumId.REGLEMENT_TERMINER_VENTE);
    }
}
