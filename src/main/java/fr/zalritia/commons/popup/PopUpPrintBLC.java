/*
 * Shows a popup where the user picks what to do with a delivery document: print it, print the
 * related sale's ticket with or without prices, and email an invoice. `open` registers a result
 * listener on the caller and starts this activity with only the document id and type. `onCreate`
 * reloads the document from the database and builds the toggles. Validating writes the chosen
 * counts and address into the result intent. The caller's listener then queues the print jobs,
 * stores the invoice address on the sale and calls `OnValidatePrintBLC`.
 */
package fr.zalritia.commons.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.printer.utils.DocQueueBuilder;
import fr.zalritia.core.utils.activity.ActivityListenable;
import fr.zalritia.core.utils.activity.ActivityListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.json.JSONArray;

public class PopUpPrintBLC extends RCPopupActivity implements View.OnClickListener {

	private static final String NB_BLC = "nbBLC";
	private static final String MAIL_SEND_FACTURE = "sendFacture";
	private static final String NB_TICKET_PRICE = "nbTicketWithPrice";
	private static final String NB_TICKET_NO_PRICE = "nbTicketWithoutPrice";
	/**
	 * Serves as both the request code passed to `startActivityForResult` and the result code set
	 * on validation, so the listener below acts only when both match.
	 */
	private static final int RESULT_CODE_PRINT_BLC = 1544;

	private LMBBlc document;

	private ToggleButtonAnimation togglePrintBLC;
	private ToggleButtonAnimation togglePrintTicketPrice;
	private ToggleButtonAnimation togglePrintTicketNoPrice;
	private ToggleButtonAnimation toggleSendBlc;
	private EditText edtMail;

	public static void open(final ActivityListenable activityListenable, final LMBBlc doc, final OnValidatePrintBLC validateListener){
		ActivityListener activityListener = new ActivityListener();
		activityListener.setOnActivityResultListener(new ActivityListener.OnActivityResultListener() {
			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				// Leaving the popup without validating (for example with back) gives a different
				// result code, so nothing is queued and `validateListener` is not called.
				if(requestCode == RESULT_CODE_PRINT_BLC && resultCode == RESULT_CODE_PRINT_BLC){
					int nbBLCS = data.getIntExtra(NB_BLC, 0);
					if (nbBLCS > 0) {
						// Queued with `false`, like the ticket without prices below; the priced
						// ticket is queued with `true`.
						DocQueueBuilder.getInstance().queue(doc, nbBLCS, false);
					}

					LMBCommande cdc = doc.getRelatedCDC();
					LMBVente lmbVente = cdc.getRelatedVente();
					// Ticket counts and the invoice address are read only when the order has a
					// related sale; otherwise those extras are ignored.
					if (lmbVente != null) {
						int nbTicketWithPrice = data.getIntExtra(NB_TICKET_PRICE, 0);
						int nbTicketWithoutPrice = data.getIntExtra(NB_TICKET_NO_PRICE, 0);
						// Holds an empty string when the send toggle was off, so the blank check
						// below skips the invoice step.
						String sendFacture = data.getStringExtra(MAIL_SEND_FACTURE);

						if (nbTicketWithPrice > 0) {
							DocQueueBuilder.getInstance().queue(lmbVente, nbTicketWithPrice, true);
						}
						if (nbTicketWithoutPrice > 0) {
							DocQueueBuilder.getInstance().queue(lmbVente, nbTicketWithoutPrice, false);
						}

						// Sets the sale's `facture` flag, stores a one-address list under
						// `mails_efacture`, then saves the sale.
						if (StringUtils.isNotBlank(sendFacture)) {
							lmbVente.setData("facture", 1);
							JSONArray mails = new JSONArrayParcelable();
							mails.put(sendFacture);
							lmbVente.setData("mails_efacture", mails);
							lmbVente.doSaveOrUpdate();
						}
					}

					validateListener.onValidate();
				}
				// Returns false in every case, including after handling this popup's result.
				return false;
			}
		});
		activityListenable.addActivityListener(activityListener);

		Intent intent = new Intent(activityListenable.getActivity(), PopUpPrintBLC.class);
		Bundle bundle = new Bundle();
		// Only the key and type travel in the intent; `onCreate` rebuilds the document from them.
		bundle.putLong("selected_doc_id",doc.getKeyValue());
		bundle.putString("selected_doc_type",doc.getDocTypeString());
		intent.putExtras(bundle);
		activityListenable.getActivity().startActivityForResult(intent, RESULT_CODE_PRINT_BLC);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_print_blc);
		Bundle bundle = getIntent().getExtras();
		long docId = bundle.getLong("selected_doc_id");
		String docType = bundle.getString("selected_doc_type");
		// The class is resolved from the type string, and the result is cast to `LMBBlc`.
		document = (LMBBlc) UIFront.getById(new LMBSimpleSelectById(LMDocument.getClassForDocType(docType),docId));
		// `initContent` must run first because `fillContent` and `initListeners` use the view
		// fields it sets.
		initContent();
		fillContent();
		initListeners();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void initContent() {
		togglePrintBLC = findViewById(R.id.popup_print_blc_toggle_blc);
		togglePrintTicketPrice = findViewById(R.id.popup_print_blc_toggle_ticket_price);
		togglePrintTicketNoPrice = findViewById(R.id.popup_print_blc_toggle_ticket_no_price);
		toggleSendBlc = findViewById(R.id.popup_print_blc_toggle_send_blc);
		edtMail = findViewById(R.id.popup_send_blc_facture);
	}

	private void fillContent() {
		// Reloads the order by id from the database, so `stillCanBeDelivered` sees the stored
		// state rather than the related object held by the document.
		LMBCommande commande = (LMBCommande) UIFront.getById(new LMBSimpleSelectById(LMBCommande.class, document.getRelatedCDC().getKeyValue()));
		// The ticket rows are made visible only once the order can no longer be delivered. If the
		// document must be printed, the priced ticket is forced on, disabled and dimmed to 0.3
		// alpha.
		if (!commande.stillCanBeDelivered()) {
			((View) togglePrintTicketPrice.getParent()).setVisibility(View.VISIBLE);
			((View) togglePrintTicketNoPrice.getParent()).setVisibility(View.VISIBLE);
			if (document.hasToBePrint()) {
				togglePrintTicketPrice.setToggled(true);
				togglePrintTicketPrice.setEnabled(false);
				togglePrintTicketPrice.setAlpha(0.3F);
			}
		}
	}

	private void initListeners() {
		findViewById(R.id.popup_print_blc_valider)	.setOnClickListener(this);
		toggleSendBlc.setOnToggledListener(onToggleSendMail);

		findViewById(R.id.popup_print_blc_txt_blc)		.setOnClickListener(this);
		findViewById(R.id.popup_print_blc_txt_ticket_price)		.setOnClickListener(this);
		findViewById(R.id.popup_print_blc_txt_ticket_no_price)		.setOnClickListener(this);
		findViewById(R.id.popup_print_blc_txt_send_blc)		.setOnClickListener(this);
		edtMail.setOnEditorActionListener(onEditorEdt);
	}

	TextView.OnEditorActionListener onEditorEdt = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			// A null key event comes from an editor action such as Done. That case and a key-down
			// both hide the keyboard and consume the event; other key events return false.
			if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
				KeyboardUtils.hideKeyboard(getActivity(), textView);
				return true;
			} else {
				return false;
			}
		}
	};

	ToggleButtonAnimation.OnButtonToggledListener onToggleSendMail = new ToggleButtonAnimation.OnButtonToggledListener() {
		@Override
		public void OnButtonToggled(ToggleButtonAnimation toggleButtonAnimation, boolean b) {
			// Turning on shows the field and prefills it with the client's mail when one exists.
			// Turning off only hides it, but `onClick` ignores the text while the toggle is off.
			if (b) {
				edtMail.setVisibility(View.VISIBLE);
				if (document.getClient() != null && StringUtils.isNotBlank(document.getClient().getMail())) {
					edtMail.setText(document.getClient().getMail());
				}
			} else {
				edtMail.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.popup_print_blc_valider) {

			int nbBLCS = 0;
			if (togglePrintBLC.isToggled()) {
				// The BLC and the priced ticket both use the configured copy count, while the
				// unpriced ticket is always a single copy. Example: with 2 copies configured and
				// all three toggled, the counts are 2, 2 and 1.
				nbBLCS = RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().getPrintNbCopies();
			}
			int nbTicketWithPrice = 0;
			if(togglePrintTicketPrice.isToggled()) {
				nbTicketWithPrice = RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().getPrintNbCopies();
			}
			int nbTicketWithoutPrice = 0;
			if (togglePrintTicketNoPrice.isToggled()) {
				nbTicketWithoutPrice = 1;
			}

			String sendFacture = toggleSendBlc.isToggled() ? edtMail.getText().toString() : "";

			// A blank or malformed address shows a warning and returns, so the popup stays open
			// and no result is set.
			if (toggleSendBlc.isToggled()) {
				if (StringUtils.isBlank(sendFacture)) {
					MessagePopupNice.show(PopUpPrintBLC.this, PopUpPrintBLC.this.getResources().getString(R.string.histo_popup_no_mail),
							getResources().getString(R.string.warning));
					return;
				} else if (!EmailValidator.getInstance().isValid(sendFacture)) {
					MessagePopupNice.show(PopUpPrintBLC.this, PopUpPrintBLC.this.getResources().getString(R.string.invalid_mail),
							getResources().getString(R.string.warning));
					return;
				}
			}

			// Reuses the launching intent, so the document id and type go back with the choices.
			Intent i = getIntent();
			i.putExtra(NB_BLC, nbBLCS);
			i.putExtra(NB_TICKET_PRICE, nbTicketWithPrice);
			i.putExtra(NB_TICKET_NO_PRICE, nbTicketWithoutPrice);
			i.putExtra(MAIL_SEND_FACTURE, sendFacture);
			setResult(RESULT_CODE_PRINT_BLC, i);
			finish();
		} else if (id == R.id.popup_print_blc_txt_blc) {
			togglePrintBLC.toggle();
		} else if (id == R.id.popup_print_blc_txt_ticket_price) {
			togglePrintTicketPrice.toggle();
		} else if (id == R.id.popup_print_blc_txt_ticket_no_price) {
			togglePrintTicketNoPrice.toggle();
		} else if (id == R.id.popup_print_blc_txt_send_blc) {
			toggleSendBlc.toggle();
		}
	}

	/**
	 * Called after the caller's listener has queued the chosen jobs.
	 */
	public interface OnValidatePrintBLC{
		void onValidate();
	}
}
