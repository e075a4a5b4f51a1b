/*
 * Test-print popup that builds sample documents and lets the user choose a number of copies, a
 * paired printer and the ticket types and models to print. A sale, an order and a credit note are
 * built in onCreate from fixed client, article, discount and payment data. On validate, the
 * subclass receives the chosen printer and the optional current document through
 * generateAndQueueWrappersSelected and queues the jobs. If it returns true, the queue is printed
 * and printingCallback ends the progress display; otherwise the popup closes at once. The adapter
 * keeps each entry's checked flag on its WrapperTest and each chosen model in a map, which
 * getModeleSelected reads.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.commons.graphics.componants.CustomCheckbox;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBPromo;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.DetailLineHelper;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDocLineInfo;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.core.model.payment.reglements.ReglementCheque;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.model.payment.reglements.ReglementTitreRestau;
import fr.zalritia.core.model.remise.VenteCodeRemise;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.tpe.CardType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public abstract class TestImpressionPopupActivity extends RCPopupActivity {

	protected Spinner spinnerQuantite;
	protected TestImpresstionAdapter testImpresstionAdapter;
	/**
	 * Sample documents built once per popup; they are protected so subclasses can print them.
	 */
	protected LMBVente venteTest;
	protected LMBCommande commandeTest;
	protected LMBClientAvoir avoirTest;

	/**
	 * Created anew on each validate that has a checked ticket, and dismissed by printingCallback;
	 * it is null until the first such validate.
	 */
	private LMBSVProgressHUD progressHUD;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.popup_test_impression);
		// Built before the views are wired; the sale and the order both read the current seller
		// from VendeurHolder to pick a line discount.
		venteTest = generateVenteTest();
		commandeTest = generateCommandeTest();
		avoirTest = generateAvoirTest();
		final CustomCheckbox checkBoxDocumentCourant = (CustomCheckbox) findViewById(R.id.check_box_document_courant);
		((View) findViewById(R.id.cross)).setOnClickListener(view -> {
			Log_User.logClick(Log_User.Element.TEST_IMPRESSION_POPUP_CROSS);
			onBackPressed();
		});
		spinnerQuantite = (Spinner) findViewById(R.id.spinner_quantite_imprimee);
		// The item at index i is i+1 copies, so a stored count of 3 selects index 2; a stored
		// count outside 1..5 falls back to index 0, which is one copy.
		List<Integer> quantitesPossibles = Arrays.asList(1,2,3,4,5);

		LMBAdvancedSpinnerAdapter adapterNbQte = new LMBAdvancedSpinnerAdapter(quantitesPossibles);
		spinnerQuantite.setAdapter(adapterNbQte);

		if(quantitesPossibles.contains(RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().getPrintNbCopies())){
			spinnerQuantite.setSelection(RoverCashVariableInstance.IMPRESSION_TICKET_PARAMS.get().getPrintNbCopies()-1);
		} else {
			spinnerQuantite.setSelection(0);
		}

		final Spinner spinnerListImprimantes = (Spinner) findViewById(R.id.spinner_list_imprimantes);
		List<LMBAbstractPrinter> pairedDevices = LMBPrinterUtils.getPairedPrinterDevices();
		// The printer picker is only filled when more than one printer is paired. With zero or
		// one, the spinner has no adapter, so getSelectedItem returns null and the favourite
		// printer is used, for the queue and the print.
		if(pairedDevices.size() > 1){
			this.findViewById(R.id.group_selection_imprimante).setVisibility(View.VISIBLE);
			LMBAdvancedSpinnerAdapter<LMBAbstractPrinter> adapterListeImprimantes = new LMBAdvancedSpinnerAdapter(pairedDevices);
			spinnerListImprimantes.setAdapter(adapterListeImprimantes);
		}

		final ListView listviewTesImpression = (ListView) findViewById(R.id.list_view_type_tickets);
		// Multiple choice lets several ticket types be checked at once, but selection is read from
		// each WrapperTest's flag, not from the ListView.
		listviewTesImpression.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		testImpresstionAdapter = new TestImpresstionAdapter(getLayoutInflater(), getListTestsImpression());
		listviewTesImpression.setAdapter(testImpresstionAdapter);

		findViewById(R.id.btn_valider).setOnClickListener(new PerformedClickListener(Log_User.Element.TEST_IMPRESSION_POPUP_VALIDER) {
			@Override
			public void performClick(View v) {
				// With nothing checked, validate just closes the popup without printing.
				if(testImpresstionAdapter.getCheckedTickets().size() > 0){
					progressHUD = new LMBSVProgressHUD(TestImpressionPopupActivity.this, getString(R.string.printing));
					progressHUD.showInView();
					LMBAbstractPrinter printerSelected = (LMBAbstractPrinter) spinnerListImprimantes.getSelectedItem();
					if (printerSelected == null) {
						printerSelected = LMBPrinterUtils.getFavoriPrinter();
					}
					// Passes the current document only when the checkbox is ticked; otherwise the
					// subclass receives null.
					LMDocument docSelected = checkBoxDocumentCourant.isChecked() ? DocHolder.getInstance().getCurrentDoc() : null;
					// A false return skips printing, hides the progress display and closes the
					// popup.
					if(generateAndQueueWrappersSelected(printerSelected, docSelected)){
						RCSinglePrinterManager.Print(printerSelected, printingCallback);
					}else{
						progressHUD.dismiss();
						onBackPressed();
					}
				}else{
					onBackPressed();
				}
			}
		});
	}

	/**
	 * Subclasses queue print jobs for the checked entries on the given printer, where doc may be
	 * null; returning true makes the caller print that printer's queue with printingCallback.
	 */
	protected abstract boolean generateAndQueueWrappersSelected(LMBAbstractPrinter printer, LMDocument doc);

	/**
	 * On failure the progress display is dismissed on the UI thread and the message is shown, but
	 * the popup stays open so the user can try again; on success the popup closes.
	 */
	private LMBPrintingCallback printingCallback = new LMBPrintingCallback() {

		@Override
		public void onFailed(String message) {
			runOnUiThread(progressHUD::dismiss);
			RCToast.makeText(TestImpressionPopupActivity.this, message);
		}

		@Override
		public void onDone() {
			progressHUD.dismiss();
			onBackPressed();
		}
	};

	/**
	 * Entries shown in the list, one row each; called once in onCreate.
	 */
	protected abstract List<WrapperTest> getListTestsImpression();

	/**
	 * Fills any document with the same sample data: a fixed uuid, a client, an info line, an
	 * optional global discount and one fake payment per configured payment mode. A mode that
	 * ReglementMode returns as null is skipped, so the set of payments varies with configuration.
	 */
	private void generateDocTest(LMDocument doc) {
		doc.setData(doc.getUuidCol(), "0123456789123");

		LMBClient clientLambda = new LMBClient();
		clientLambda.setNom_complet("Martin Paul");
		clientLambda.setNom("Martin");
		clientLambda.setPrenom("Paul");
		doc.setClient(clientLambda);

		doc.addDocLineInfo(new LMBDocLineInfo(doc, "Ceci est une ligne d'information", ""));

		// The enum name is quoted and escaped so it can be placed directly in the WHERE clause.
		String sqlStrRemise = DatabaseUtils.sqlEscapeString(VenteCodeRemise.TypeRemise.taux_libre.toString());
		List<VenteCodeRemise> listDeRemise = UIFront.getListOf(new LMBSimpleSelect<>(VenteCodeRemise.class, "code_remise = 'REMISE' AND type_remise = " + sqlStrRemise));
		// Only the first matching discount code is used, at 50; with no match the document gets no
		// global discount.
		if(listDeRemise.size() > 0){
			doc.addRemiseGlobale(listDeRemise.get(0), 50.0f);
		}

		ReglementMode modeAvoir = ReglementMode.getAvoirUse();
		if (modeAvoir != null) {
			doc.getReglements().addFakeReglement(new ReglementAvoir.AvoirUse(modeAvoir, new BigDecimal(10), "2002020398000006"));
		}

		ReglementMode modeEspecesEntrant = ReglementMode.getEspecesEntrant();
		if (modeEspecesEntrant != null) {
			doc.getReglements().addFakeReglement(new ReglementEspeces(modeEspecesEntrant, new BigDecimal(10)));
		}

		ReglementMode modeCheque = ReglementMode.getChequesEntrant();
		if (modeCheque != null) {
			doc.getReglements().addFakeReglement(new ReglementCheque(modeCheque, new BigDecimal(10), "", "", "", ""));
		}

		ReglementMode modeTR = ReglementMode.getTR();
		if(modeTR != null){
			doc.getReglements().addFakeReglement(new ReglementTitreRestau(modeTR, new BigDecimal(8)));
		}

		// The dollar payment reuses the incoming cash mode, so it shares that mode's null check.
		// The currency has an exchange rate of 2, and convertir turns the amount of 10 into the
		// value passed as the converted amount.
		if(modeEspecesEntrant != null){
			LMBDevise deviseDollars = new LMBDevise();
			deviseDollars.setData("taux_change", 2);
			deviseDollars.setData("nb_decimals", 2);
			deviseDollars.setData("abrev", "US$");
			deviseDollars.setData("lib", "Dollar");
			deviseDollars.setData("symbole", "USD");
			doc.getReglements().addFakeReglement(new ReglementEspeces(ReglementMode.getEspecesEntrant(), deviseDollars.convertir(new BigDecimal(10)), new BigDecimal(10), deviseDollars));
		}
		ReglementMode modeCarteBancaire = ReglementMode.getCarteBancaireEntrant();
		if(modeCarteBancaire != null){
			// Card payment of 69.5 with card-type and card-number extras set for ticket rendering.
			ReglementCard cardReglement = new ReglementCard(modeCarteBancaire, CardType.none, new BigDecimal(69.5));
			cardReglement.setExtra("cCardType", "j");
			cardReglement.setExtra("cPan", "4568214356987452");
			doc.getReglements().addFakeReglement(cardReglement);
		}
	}

	/**
	 * Builds the sample sale: common document data, one article line with quantity 1 and the promo
	 * helper, then the first discount the current seller may apply to that line as a manual unit
	 * discount of 10. If no discount is available, the line keeps its promo price only.
	 */
	private LMBVente generateVenteTest() {
		LMBVente venteTest = new LMBVente();
		generateDocTest(venteTest);
		long idLigneArticle = venteTest.addDocLineStdImplTest(generateArticle(), generateHelper(), BigDecimal.ONE, "Ceci est un commentaire d'article", generateTaxes(), null);
		LMBDocLineStandard ligneAarticleCreated = venteTest.getDocLineByID(idLigneArticle);
		List<VenteCodeRemise> listRemise = VendeurHolder.getCurrentVendeur().getRemiseAvailable(ligneAarticleCreated);
		if(!listRemise.isEmpty()){
			VenteCodeRemise remise = listRemise.get(0);
			ligneAarticleCreated.addRemise(RemiseInstanceType.unitaire, new Remise.RemiseManuelle(remise, new BigDecimal(10)));
		}
		return venteTest;
	}

	/**
	 * Article with stock management on and its own sale tax list.
	 */
	private LMBArticle generateArticle() {
		LMBArticle article = new LMBArticle();
		article.setLibelle("ARTICLE PROMO");
		article.setGestionStock(true);
		article.setListeTaxesVente(generateTaxes());
		return article;
	}

	/**
	 * Line helper carrying a promo at 10 TTC with the label and discount details stored as given,
	 * plus the default tariff id.
	 */
	private DetailLineHelper generateHelper() {
		LMBPromo promo = new LMBPromo();
		promo.setData("pu_ttc", 10d);
		promo.setData("lib_etiquette", "Promo 2020");
		promo.setData("indice_qte", 1);
		promo.setData("detail_remises", "[{\"codec_calcul\":\"TTC_%_50.00\",\"montant_ht\":8.3333333333335,\"montant_ttc\":10.00}]\t");
		return new DetailLineHelper(new BigDecimal(500), Long.valueOf(LMBTarifs.getDefautId()), promo);
	}

	/**
	 * A single 20% VAT tax in a new list on each call, so the article and the line each get their
	 * own instance.
	 */
	private List<LMBTaxe> generateTaxes() {
		List<LMBTaxe> listeTaxesResult = new ArrayList<>();
		LMBTaxe taxe20 = new LMBTaxe();
		taxe20.setData("ref_taxe", "TVA20");
		taxe20.setData("lib", "TVA 20%");
		taxe20.setData("codec_calcul", "=Cumule+20%");
		listeTaxesResult.add(taxe20);
		return listeTaxesResult;
	}

	/**
	 * Same content as the sale, but the article line is checked for null before its discount is
	 * added.
	 */
	private LMBCommande generateCommandeTest() {
		LMBCommande commandeTest = new LMBCommande();
		commandeTest.setData(commandeTest.getUuidCol(), "0123456789123");
		generateDocTest(commandeTest);
		long ligneArticleCommande = commandeTest.addDocLineStdImplTest(generateArticle(), generateHelper(), BigDecimal.ONE, "Ceci est un commentaire d'article", generateTaxes(), null);
		LMBDocLineStandard ligneStandard = commandeTest.getDocLineByID(ligneArticleCommande);
		if(ligneStandard != null){
			List<VenteCodeRemise> listRemise = VendeurHolder.getCurrentVendeur().getRemiseAvailable(ligneStandard);
			if(!listRemise.isEmpty()){
				VenteCodeRemise remise = listRemise.get(0);
				ligneStandard.addRemise(RemiseInstanceType.unitaire, new Remise.RemiseManuelle(remise, new BigDecimal(10)));
			}
		}
		return commandeTest;
	}

	/**
	 * Credit note dated now in the request format, with the same barcode and amount of 10 as the
	 * credit-note payment added in generateDocTest, so the two samples match.
	 */
	private LMBClientAvoir generateAvoirTest() {
		LMBClientAvoir avoirTest = new LMBClientAvoir();
		avoirTest.setData("date_creation", LMBDateFormatters.getFormatterForRequest().format(new Date()));
		avoirTest.setCodeBarre("2002020398000006");
		avoirTest.setMontant(new BigDecimal(10));
		return avoirTest;
	}

	@Override
	protected boolean executeOnBackPressed() {
		KeyboardUtils.hideKeyboard(this);
		return false;
	}

	/**
	 * One printable test entry: a label, a class and a checked flag, plus optional ticket models.
	 * Being an inner class, it is tied to the activity instance.
	 */
	public class WrapperTest{
		private String libelle;
		private Class wrapperClass;
		private boolean isSelected;

		private List<LMBImpressionTicketModele> listImpressionTicketModele;

		/**
		 * Leaves the model list null, so the row shows no model spinner.
		 */
		public WrapperTest(String pLibelle, Class pWrapperClass) {
			this(pLibelle, pWrapperClass, null);
		}

		public WrapperTest(String pLibelle, Class pWrapperClass, List<LMBImpressionTicketModele> listImpressionTicketModele) {
			libelle = pLibelle;
			wrapperClass = pWrapperClass;
			this.listImpressionTicketModele = listImpressionTicketModele;
		}

		public String getLibelle() {
			return libelle;
		}

		public Class getWrapperClass() {
			return wrapperClass;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean selected) {
			isSelected = selected;
		}

		List<LMBImpressionTicketModele> getListImpressionTicketModele(){
			return listImpressionTicketModele;
		}
	}

	/**
	 * Adapter for the ticket-type list, where each row has a checkbox and, when there are several
	 * models, a model spinner.
	 */
	public static class TestImpresstionAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		private List<WrapperTest> typeTickets;
		/**
		 * Keyed by WrapperTest, which does not override equals or hashCode, so lookups match the
		 * same instance only.
		 */
		private HashMap<WrapperTest, LMBImpressionTicketModele> mapModeles;

		TestImpresstionAdapter(LayoutInflater pInflater, List<WrapperTest> pTypeTickets){
			inflater = pInflater;
			typeTickets = pTypeTickets;
			mapModeles = new HashMap<>();
		}

		@Override
		public int getCount() {
			return typeTickets.size();
		}

		@Override
		public WrapperTest getItem(int position) {
			return typeTickets.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here relies on row ids.
			return 0;
		}

		/**
		 * Returns a new list, in adapter order, of the entries whose flag is set; it is empty when
		 * none are checked.
		 */
		public List<WrapperTest> getCheckedTickets(){
			List<WrapperTest> tektTicketschecked = new ArrayList<>();
			for(WrapperTest ticket : typeTickets){
				if(ticket.isSelected()){
					tektTicketschecked.add(ticket);
				}
			}
			return tektTicketschecked;
		}

		/**
		 * Returns null for an entry whose spinner was never shown or never reported a selection.
		 */
		public LMBImpressionTicketModele getModeleSelected(WrapperTest test){
			return mapModeles.get(test);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final WrapperTest wrapperTest = typeTickets.get(position);
			TestImpressionHolder holder = null;

			// Recycles row views: a view is inflated and given a holder only on first use, then
			// reused through its tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.test_impression_line, parent, false);
				holder = new TestImpressionHolder();
				holder.checkBoxTypeImpression = (CustomCheckbox) convertView.findViewById(R.id.checkbox_test_impression);
				holder.spinnerTestImpression = (Spinner) convertView.findViewById(R.id.spinner_test_imptession);
				convertView.setTag(holder);
			} else {
				holder = (TestImpressionHolder) convertView.getTag();
			}

			holder.checkBoxTypeImpression.setText(wrapperTest.getLibelle());
			// The old listener is removed before setChecked, so binding a recycled view does not
			// write this row's state into the row it showed before.
			holder.checkBoxTypeImpression.setOnCheckedChangeListener(null);
			holder.checkBoxTypeImpression.setChecked(wrapperTest.isSelected());
			holder.checkBoxTypeImpression.setOnCheckedChangeListener((buttonView, isChecked) -> {
				Log_User.logToggle(Log_User.Element.TEST_IMPRESSION_POPUP_CHECK, wrapperTest.getLibelle(), isChecked);
				typeTickets.get(position).setSelected(isChecked);
			});


			final List<LMBImpressionTicketModele> listImpressionTicketModele = wrapperTest.getListImpressionTicketModele();
			// The model choice is only shown when there is more than one model
			if(listImpressionTicketModele != null && listImpressionTicketModele.size() >= 2) {
				holder.spinnerTestImpression.setVisibility(View.VISIBLE);
				LMBAdvancedSpinnerAdapter adapter = new LMBAdvancedSpinnerAdapter(listImpressionTicketModele);
				holder.spinnerTestImpression.setAdapter(adapter);
				final TestImpressionHolder finalHolder = holder;
				holder.spinnerTestImpression.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Records the model for this entry when the user or setSelection changes
						// the spinner.
						mapModeles.put(wrapperTest, (LMBImpressionTicketModele) finalHolder.spinnerTestImpression.getSelectedItem());
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

				// A model chosen earlier is restored; otherwise the favourite is selected. With
				// several favourites the last one wins because the loop does not stop, and with
				// none the spinner stays on its first item.
				LMBImpressionTicketModele modeleChoisi = mapModeles.get(wrapperTest);
				if(modeleChoisi != null && listImpressionTicketModele.contains(modeleChoisi)){
					holder.spinnerTestImpression.setSelection(listImpressionTicketModele.indexOf(modeleChoisi));
				} else {
					for(LMBImpressionTicketModele modele : listImpressionTicketModele){
						if(modele.isFavori()){
							holder.spinnerTestImpression.setSelection(listImpressionTicketModele.indexOf(modele));
						}
					}
				}
			}else{
				// With zero or one model there is no spinner, so mapModeles gets no entry for this
				// row.
				holder.spinnerTestImpression.setVisibility(View.GONE);
			}

			return convertView;
		}

		/**
		 * Caches a row's two views so a recycled view skips findViewById.
		 */
		private class TestImpressionHolder {
			CustomCheckbox checkBoxTypeImpression;
			Spinner spinnerTestImpression;
		}
	}
}
