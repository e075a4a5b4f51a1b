/*
 * Abstract phone screen listing history between two dates, by default from one month ago to now.
 * Subclasses decide what is loaded in initHistoView and pass the rows to displayResults.
 * displayResults builds a list in which date strings are slipped in wherever the day changes. A
 * sticky header follows the first visible row. Changing either date or the movements/tickets
 * selector reloads through initHistoView, and a barcode scan can show a single sale on its own.
 * Tapping a row expands a panel of actions: show, print, send, invoice and return. Payment rows
 * are resolved to their document first. Completing a return closes the screen with INDEX_PANIER.
 */
package fr.zalritia.commons.activities.phone;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.adapter.PHistoTicketAdapter;
import fr.zalritia.commons.activities.retour.RetourArticle;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.componants.RCDatePicker;
import fr.zalritia.commons.graphics.typeface.TextViewSelectable;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.scanner.ScannerUtils;
import fr.zalritia.commons.utils.DocActionUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.barcode.BarCodeListener;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.callback.LMBRequestOneCallback;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.CouponWrapper;
import fr.zalritia.core.process.CouponsManagerProcess;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class PHistorique extends LMBPhoneActivity {

	/**
	 * Result code set when a return made from this history completes, see onActivityResult.
	 */
	public static final int INDEX_PANIER = 2;

	/** Le formateur de date */
    protected static final SimpleDateFormat formatter = LMBDateFormatters.getDateFormatter();

	protected View noResult;
	protected ListView histoList;
	protected LayoutInflater inflater;

	protected View loading;
	/**
	 * Exactly one selector is selected: tickets at start, and every change flips both together.
	 */
	protected TextViewSelectable selectorMouv, selectorTicket;
	protected TextView dateHeader;
	private TextView textFrom, textTo;
	private View viewFrom, viewTo;

	/**
	 * This activity, kept as the context for the listeners and helpers bound on the row panels.
	 */
	private PHistorique activity;

    /** Les dates */
    protected Date to, from;
	private View btnScan;

	@Override
	protected String getActivityTitle() {
		return CommonsCore.getResourceString(getApplicationContext(), R.string.historique);
	}

	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup addArticleLayout) {
		// The inflater is kept because the list adapter is created later, when results arrive.
		View v = inflater.inflate(R.layout.p_historique, addArticleLayout, false);
		activity = this;
		this.inflater = inflater;

		histoList = (ListView) v.findViewById(R.id.p_list_histo);
		// The list, the empty message and the loading view start hidden until results or a scan
		// decide what to show.
		histoList.setVisibility(View.GONE);
		noResult = v.findViewById(R.id.no_result);
		noResult.setVisibility(View.GONE);
		dateHeader = (TextView) v.findViewById(R.id.p_date_section);
		viewFrom = v.findViewById(R.id.p_date_picker_from);
		viewTo = v.findViewById(R.id.p_date_picker_to);
		textFrom = (TextView) viewFrom.findViewById(R.id.date_picker_text);
		textTo = (TextView) viewTo.findViewById(R.id.date_picker_text);
		btnScan = v.findViewById(R.id.historique_btn_scan);

		selectorMouv = (TextViewSelectable) v.findViewById(R.id.histo_mouv);
		selectorTicket = (TextViewSelectable) v.findViewById(R.id.histo_ticket);

		loading = v.findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		// Subclasses decide through showSelector and showScan whether the tabs and the scan button
		// appear.
		selectorMouv.setVisibility(showSelector() ? View.VISIBLE : View.GONE);
		selectorTicket.setVisibility(showSelector() ? View.VISIBLE : View.GONE);
		btnScan.setVisibility(showScan() ? View.VISIBLE : View.GONE);

		initDatePicker();
		initScan();
		hideFooter();
		hideHeaderImgRight();
		setHeaderOnBackArrow();
		hideMenu();

		initSelectors();

		// initHistoView runs last, once the dates, scanner and selectors are set, so anything it
		// reads from them is already initialised.
		initHistoView();
		return v;
	}

	private void initScan() {
		// The same callback is given to ScannerUtils' constructor and to the camera button, so
		// both routes end in onBarcodeScanned.
		BarCodeListener callback = code -> onBarcodeScanned(code);
		new ScannerUtils(callback);
		btnScan.setOnClickListener(view -> ScannerUtils.startCamera(getActivity(), CameraScanner.SCAN_MODE.Fullscreen, callback, false));
	}

	/**
	 * Looks up a single sale by its barcode. If one is found, it is shown alone in the list; if
	 * not, the empty message is shown. Any exception is only printed and leaves the views as they
	 * were.
	 */
	private void onBarcodeScanned(String code) {
		try {
			// échappement des apostrophes pour la requête SQL
			String escapedCode = String.valueOf(code).replace("'", "''");
			LMBVente vente = ((LMBVente)UIFront.get(LMBVente.class, "code_barre = '"+ escapedCode+"'", true));
			noResult.setVisibility(vente != null ? View.GONE : View.VISIBLE);
			histoList.setVisibility(vente != null ? View.VISIBLE : View.GONE);
			dateHeader.setVisibility(vente != null ? View.VISIBLE : View.GONE);
			if(vente != null) {
				// A sale is a ticket, so the tickets tab is forced selected by flipping both
				// selectors, without reloading through initHistoView.
				if(!selectorTicket.isSelected()) {
					selectorMouv.switchState();
					selectorTicket.switchState();
				}
				generateListWithSection(Collections.singletonList(vente));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract boolean showSelector();

	protected abstract boolean showScan();
	protected abstract void initHistoView();

	/**
	 * Can be called from any thread; the views are updated on the UI thread. An empty list shows
	 * the no-result view. Otherwise the rows go to generateListWithSection, which reads each one
	 * as an LMBMetaModel.
	 */
	protected void displayResults(final List results) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loading.setVisibility(View.GONE);
				if (results.size() > 0) {
					noResult.setVisibility(View.GONE);
					histoList.setVisibility(View.VISIBLE);
					dateHeader.setVisibility(View.VISIBLE);
					generateListWithSection(results);
				} else {
					noResult.setVisibility(View.VISIBLE);
					histoList.setVisibility(View.GONE);
					dateHeader.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Insertion des sections par date dans la liste des transactions
	 * @param _results La liste des transactions à afficher.
	 */
	private void generateListWithSection(List<? extends LMBMetaModel> _results) {
		// on insère les sections (date)
		List<Object> finalList = new ArrayList<>();
		// The header shows the first row's date, since no section string is added before the first
		// row. This needs a non-empty list, which both callers guarantee.
		dateHeader.setText(getSimpleDate(_results.get(0)));
		// A date string is added after each row whose day differs from the next row's. For
		// example, rows dated D1, D1, D2 give [row1, row2, "D2", row3].
		for (int i = 0; i < _results.size(); i++) {
			// ajout du ticket a la liste
			finalList.add(_results.get(i));
			if (i < _results.size() - 1){
				String currentSimpleDate = getSimpleDate(_results.get(i));
				String nextSimpleDate = getSimpleDate(_results.get(i+1));
				if (!currentSimpleDate.matches(nextSimpleDate)){
					//insertion d'une section date
					finalList.add(getSimpleDate((_results.get(i+1))));
				}
			}
		}

		// The adapter gets models and strings mixed; the scroll listener and the click handler
		// tell them apart by type.
		PHistoTicketAdapter adapter = new PHistoTicketAdapter(finalList, this, inflater);
		histoList.setAdapter(adapter);
		histoList.setOnScrollListener(onHistoListScrolling);
		// Clicks on date strings are ignored. A model row toggles its panel only when no expand
		// animation is running, and the panel's actions are bound again to that row on each
		// toggle.
		histoList.setOnItemClickListener((parent, view, position, id) -> {
			if (histoList.getAdapter().getItem(position) instanceof LMBMetaModel){
				try {
					View toExpand = view.findViewById(R.id.line_to_expand);
					Animation anim = toExpand.getAnimation();
					if (anim == null || anim.hasEnded()){
						AnimationUtils.expandOrCollapse(toExpand, toExpand.getVisibility() != View.VISIBLE);
						initExpandMenuListener((LMBMetaModel) histoList.getAdapter().getItem(position), toExpand);
					}
				} catch (NullPointerException e){
                    e.getMessage();
				}
			}
		});
	}

	private void showTicketFromDoc(LMDocument doc){
		DocActionUtils.showTicket(activity, doc);
	}

	private void initExpandMenuListener(final LMBMetaModel toDisplay, View v) {
		// The return option appears only for sales, and only when returns from a ticket are
		// enabled.
		if(Fonctionnalites.vente.retourDepuisTicket.get() && (toDisplay instanceof LMBVente)){
			initOptionRetour(toDisplay, v);
		}

		// affichage du ticket
		v.findViewById(R.id.option_show_ticket).setOnClickListener(v1 -> actionTicket(toDisplay, ActionTicket.ACTION_SHOW_TICKETS));

		// impression des tickets
		boolean venteRetourne = false;
		if (toDisplay instanceof LMBVente) {
			LMBVente vente = (LMBVente) toDisplay;
			// A sale with no returnable article left counts as returned: print and send are dimmed
			// to 0.45 and only show a toast.
			venteRetourne =  !vente.hasAnyRetournableArticle();
		}
		View printV = v.findViewById(R.id.option_print_tickets);
		if(venteRetourne){
			printV.setAlpha(0.45f);
			printV.setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_IMPRIMER) {
				@Override
				public void performClick(View v) {
					Toast.makeText(activity, activity.getString(R.string.impossible_imprimer_vente_retourne), Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			printV.setAlpha(1f);
			// In this case the click is logged by actionTicket, whereas the dimmed listener above
			// logs through its element.
			printV.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					actionTicket(toDisplay, ActionTicket.ACTION_PRINT_TICKETS);
				}
			});
		}

		// envoi des tickets
        View sendV = v.findViewById(R.id.option_send_tickets);
		// Sending is offered only when digital tickets are enabled; otherwise the option is
		// hidden.
		if(Fonctionnalites.ticket.ticketDemat.get()){
			sendV.setVisibility(View.VISIBLE);
			if(venteRetourne){
				sendV.setAlpha(0.45f);
				sendV.setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_ENVOYER) {
					@Override
					public void performClick(View v) {
						Toast.makeText(activity, activity.getString(R.string.impossible_envoyer_vente_retourne), Toast.LENGTH_SHORT).show();
					}
				});
			} else {
				sendV.setAlpha(1f);
				sendV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						actionTicket(toDisplay, ActionTicket.ACTION_SEND_TICKETS);
					}
				});
			}
		} else {
			sendV.setVisibility(View.GONE);
		}


		// The invoice option stays only with the GL template and for sales that already have an
		// invoice or can get one.
		if(ApplicationTemplate.isGL() && toDisplay instanceof LMBVente){
			LMBVente vente = (LMBVente) toDisplay;
			if(vente.hasFacture() || vente.canFacture()){
				v.findViewById(R.id.option_facture).setOnClickListener(v12 -> DocActionUtils.handleFacture(activity, (LMBVente) toDisplay));
			} else {
				v.findViewById(R.id.option_facture).setVisibility(View.GONE);
			}
		} else {
			v.findViewById(R.id.option_facture).setVisibility(View.GONE);
		}
	}

	private void initOptionRetour(final LMBMetaModel toDisplay, View v) {
		v.findViewById(R.id.option_back).setVisibility(View.VISIBLE);
		v.findViewById(R.id.option_back).setOnClickListener(new PerformedClickListener(Log_User.Element.HISTORIQUE_VENTE_LINE_RETOUR){
			@Override
			public void performClick(View arg0) {
				// The return screen opens only after the user confirms this yes/no popup.
				YesNoPopupNice popup = new YesNoPopupNice(CommonsCore.getResourceString(PHistorique.this, R.string.confirm_sell_back),
						CommonsCore.getResourceString(PHistorique.this, R.string.retour_vente));
				popup.setYesButtonText(CommonsCore.getResourceString(PHistorique.this, R.string.yes));
				popup.setNoButtonText(CommonsCore.getResourceString(PHistorique.this, R.string.no));
				popup.setOnValidateListener(new YesNoPopupNice.OnPopupValidatedListener() {
					@Override
					public void onPopupValidated(boolean isValidate) {
						if (isValidate){
							RetourArticle.open(getActivity(), (LMBVente) toDisplay);
						}
					}
				});
				popup.show(PHistorique.this);
			}
		});
	}

	protected enum ActionTicket {
		ACTION_SHOW_TICKETS, ACTION_PRINT_TICKETS, ACTION_SEND_TICKETS
	}

	/**
	 * Documents are handled directly. A payment is first resolved to its document: a blank
	 * document built from type_doc gives the class, then the document is loaded by id_doc, and the
	 * same dispatch runs in the callback. Any other model does nothing. Each action logs its click
	 * before running.
	 */
	private void actionTicket(LMBMetaModel model, ActionTicket action) {
		if (model instanceof LMDocument) {
			LMDocument doc = ((LMDocument) model);
			switch (action) {
				case ACTION_SEND_TICKETS:
					Log_User.logClick(Log_User.Element.HISTORIQUE_VENTE_LINE_ENVOYER);
					resendTicket(doc);
					break;
				case ACTION_SHOW_TICKETS:
					Log_User.logClick(Log_User.Element.HISTORIQUE_VENTE_LINE_CONSULTER);
					showTicketFromDoc(doc);
					break;
				case ACTION_PRINT_TICKETS:
					Log_User.logClick(Log_User.Element.HISTORIQUE_VENTE_LINE_IMPRIMER);
					printTickets(doc);
					break;
			}
		} else if (model instanceof LMBReglements) {
			final LMDocument doc = DocumentUtils.docTypeToBlankDocument(model.getDataAsString("type_doc"));
			MetaFront.getById(new LMBRequestOneCallback<LMDocument>() {
				@Override
				public void callback(LMDocument modelInstance) {
					switch (action) {
						case ACTION_SEND_TICKETS:
							Log_User.logClick(Log_User.Element.HISTORIQUE_VENTE_LINE_ENVOYER);
							resendTicket(modelInstance);
							break;
						case ACTION_SHOW_TICKETS:
							Log_User.logClick(Log_User.Element.HISTORIQUE_VENTE_LINE_CONSULTER);
							showTicketFromDoc(modelInstance);
							break;
						case ACTION_PRINT_TICKETS:
							Log_User.logClick(Log_User.Element.HISTORIQUE_VENTE_LINE_IMPRIMER);
							printTickets(modelInstance);
							break;
					}
				}
			}, doc.getClass(), model.getDataAsInt("id_doc"));
		}
	}

	private void resendTicket(LMDocument doc){
		DocActionUtils.resendTicket(activity, doc);
	}
	private void printTickets(LMDocument doc){
		// Reprinting needs a favourite printer; without one, only an info message is posted.
		if (LMBPrinterUtils.getFavoriPrinter() == null) {
			RoverCashMessageService.getInstance().postInfo(CommonsCore.getResourceString(getApplicationContext(), R.string.no_printer_added));
		} else {
			DocActionUtils.reprintTicket(activity, doc, true);
		}
	}
	private void queueGeneratedCoupons(LMDocument doc) {
		for (AMDocLine coupon : CouponsManagerProcess.getGeneratedCouponsLines(doc)) {
			AMDocLine.Coupon couponMetaData = coupon.getCreatedCoupon();
			if (couponMetaData != null){
				if(!StringUtils.isNotBlank(couponMetaData.getError())){
					String code = couponMetaData.getCode();
					RCSinglePrinterManager.Queue(new CouponWrapper(code, coupon.getJsonParams()));
				}
			}
		}
	}

	private void suggestVenteRetour(LMBVente currentDocument) {
		DocHolder.getInstance().setCurrentDocument(currentDocument);
		onBackPressed();
	}

	/**
	 * Obtention de la date d'une ligne, formatée pour l'affichage
	 */
	private String getSimpleDate(LMBMetaModel ticket) {
		// Payments are dated by date_reglement and sales by date_validation, both formatted with
		// the shared formatter.
		String dateR = "";
		if(ticket instanceof LMBReglements){
			dateR = ticket.getDataAsString("date_reglement");
		} else if(ticket instanceof LMBVente){
			dateR = ticket.getDataAsString("date_validation");
		}
		return LMBDateDisplay.getDisplayableDate(formatter, dateR);
	}

	/**
	 * Intialisation des bouton de selection du type d'historique
	 */
	private void initSelectors() {
		// The movements tab uses the left-hand drawables and the tickets tab the right-hand ones.
		selectorMouv.setBackgroundDrawableSelected(R.drawable.histo_left_selected);
		selectorMouv.setBackgroundDrawableUnselect(R.drawable.histo_left_unselect);

		selectorTicket.setBackgroundDrawableSelected(R.drawable.histo_right_selected);
		selectorTicket.setBackgroundDrawableUnselect(R.drawable.histo_right_unselected);

		// Tickets are selected at start, which keeps exactly one tab selected for the flips below.
		selectorMouv.unselect();
		selectorTicket.setSelected();

		selectorMouv.setOnClickListener(OnSelectorClick);
		selectorTicket.setOnClickListener(OnSelectorClick);
	}


	/**
	 * Initialisation des deux date pickers 'Du' et 'au'
	 */
	private void initDatePicker() {
		/** Les dates */
		to = Calendar.getInstance().getTime();
		// From is one calendar month before now; Calendar clamps the day, so a 31st going back
		// into a 30-day month gives the 30th.
		Calendar instance = Calendar.getInstance();
		instance.add(Calendar.MONTH, -1);
		from = instance.getTime();

		// Each picker writes its date into its text view; the refresh reads from and to back from
		// those texts, not from the callback's date.
		new RCDatePicker(getActivity(), viewFrom, textFrom, textFrom, from, date -> refreshTabContentHistoList());
		new RCDatePicker(getActivity(), viewTo, textTo, textTo, to, date -> refreshTabContentHistoList());
	}

	/**
	 * Rafraichissement de la liste d'historique lors de la modification de l'une des bornes (from et to)
	 */
	private void refreshTabContentHistoList() {
		try {
			// If either text fails to parse, the error is logged and the list is not reloaded;
			// from may already hold its new value while to does not.
			from = formatter.parse(textFrom.getText().toString());
			to = formatter.parse(textTo.getText().toString());
			initHistoView();
		} catch (ParseException e) {
			LMBLog.exception("Exception", e.getMessage(), e);
		}
	}


	/**
	 * Switch de l'historique à afficher
	 */
	private final View.OnClickListener OnSelectorClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clicking the tab that is already selected leaves the state as is, but the list is
			// still reloaded below.
			if (v.getId() == R.id.histo_mouv) {
				if (!selectorMouv.isSelected()){
					selectorMouv.switchState();
					selectorTicket.switchState();
				}
			} else if(v.getId() == R.id.histo_ticket) {
				if (!selectorTicket.isSelected()){
					selectorMouv.switchState();
					selectorTicket.switchState();
				}
			}
			initHistoView();
		}
	};

	/**
	 * Keeps the sticky header in step with the first visible row. A section string is shown as is,
	 * a GLClientCommande shows its formatted date, and any other row shows its model date.
	 */
	protected final AbsListView.OnScrollListener onHistoListScrolling = new AbsListView.OnScrollListener(){
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// This is registered only after the adapter has been set, so the adapter is present
			// here.
			Object displayedElement = histoList.getAdapter().getItem(firstVisibleItem);
			if(displayedElement instanceof String){
				dateHeader.setText(displayedElement.toString());
			} else if (displayedElement instanceof GLClientCommande){
				GLClientCommande clientCommande = (GLClientCommande) displayedElement;
				dateHeader.setText(formatter.format(clientCommande.getDate()));
			} else {
				dateHeader.setText(getSimpleDate((LMBMetaModel) displayedElement));
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// nothing to do here
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A return created on the return screen closes history and reports INDEX_PANIER to the caller.
		if(requestCode == RetourArticle.CODE_RETOUR_REQUEST && resultCode == RetourArticle.CODE_RETOUR_RESULT){
			// INDEX_PANIER is handed back to whichever screen opened this history.
			setResult(PHistorique.INDEX_PANIER);
			finish();
		}
	}
}
