/*
 * Lets a user edit one sale line on a phone screen, either a line already in the current document
 * (PhoneModifLineActivity) or an article about to be added as a new line
 * (PhoneModifArticleLineActivity). getContentLayout calls loadItem so the subclass can load its
 * source, then initContent binds the views. setDatas fills the fields, updateMontant shows the
 * total, and refreshPermissions locks or unlocks each field from the article flags and seller
 * rights. The validate button calls save, persists the current document through DocHolder, and
 * then runs playAmAndFinish. That method checks marketing animations only when the price, quantity
 * or options changed, and closes the screen once any popups are done. The shared state across
 * these steps is taxe, isResetRemises, linesCaracsPrev and modifLineDatas, which the base class
 * and the subclasses both read and write.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.PermissionsManager;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.article.ArticleCaracsFieldsManager;
import fr.zalritia.commons.activities.panier.doclineHolder.ExpandMenuHolder;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.SimpleSpinnerAdapter;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.graphics.view.input.InputGenerator;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.popup.lineEdition.ModifLineDatas;
import fr.zalritia.commons.popup.lineEdition.PopUpEncaissementLine;
import fr.zalritia.commons.process.amProcess.AMInterraction.AMPopupsManager;
import fr.zalritia.commons.process.articleEffet.PopupEditionSpecifique;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.commons.utils.DecimalValueFilter;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.display.LMBNumberDisplay;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AnimationMarketing;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTarifs;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelArticleCarac;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.document.DetailPuObject;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMBAbstractDocument;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.utils.TvaUtils;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.process.animationMarketing.AMApplicationListener;
import fr.zalritia.core.process.animationMarketing.AMApplicationResult;
import fr.zalritia.core.process.animationMarketing.CheckAnimationMarketingAuto;
import fr.zalritia.core.process.effetArticle.ArticleEffetProcessNew;
import fr.zalritia.core.process.effetArticle.DefaultQuantity;
import fr.zalritia.core.process.effetArticle.PayloadInfo;
import fr.zalritia.core.process.effetArticle.RefArticleEffet;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.json.JSONObject;

public abstract class AbstractPhoneModifLineActivity extends LMBPhoneActivity {

	/**
	 * Extra key for the article parcelable; the article overload of open writes it and
	 * PhoneModifArticleLineActivity.loadItem reads it back.
	 */
	private static final String ARTICLE = "article";

	protected ViewGroup mainLayout;

	protected TextView txtCategorie;
	protected EditText lineLib;
	private TextView txtLib;
	protected EditText qte;
	protected View qteCadenas;
	protected PriceEditText puTtc;
	protected View puCadenas;
	protected EditText commentaire;
	protected View commentaireCadenas;
	/**
	 * Permet d'afficher le commentaire dans le cas où il n'est pas modifiable.
	 */
	private TextView txtCommentaire;
	protected TextView montant;
	protected View taxCadenas;
	protected View layoutTarifs;
	protected Spinner tarifSpinner;
	protected Spinner tva;
	protected TextView txtTva;
	/**
	 * Set to true when the price text changes or the quantity is confirmed with Enter;
	 * PhoneModifLineActivity.save then removes the line's discounts.
	 */
	protected boolean isResetRemises;

	private ImageView iconeLibelle;

	/**
	 * Tax chosen for the line; it stays null until the first handleTaxe builds the TVA spinner,
	 * and both save methods write it into the line or article.
	 */
	LMBTaxe taxe;

	private LinearLayout paramsContainer;
	private LinearLayout caracContainer;
	protected ArticleCaracsFieldsManager articleCaracsFieldsManager;
	
	/**
	 * Filled only by PhoneModifLineActivity.loadItem; it stays null for the new-article screen,
	 * and several checks below depend on that null.
	 */
	protected ModifLineDatas modifLineDatas;

	/**
	 * Snapshot of the option map taken right after the option fields are initialised;
	 * optionChanged compares the current map against it.
	 */
	Map<LMBCaracteristique, Object> linesCaracsPrev;

	public static void open(Activity activity, final long lineId) {
		open(activity, ActivityBridge.getInstance().getModifLineActivityClass(), lineId);
	}

	/**
	 * In tablet mode the line is edited in a popup; otherwise the activity is started with the
	 * line id packed by ModifLineDatas, and the subclass reads it back in loadItem.
	 */
	public static void open(Activity activity, Class activityClass, final long lineId) {
		if(!CommonsCore.isTabMode()) {
			Intent intent = new Intent(activity, activityClass);
			Bundle bundle = ModifLineDatas.getDataBundle(lineId);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}else{
			PopUpEncaissementLine.open(activity, lineId);
		}
	}

	/**
	 * Articles with specific-edition parameters go to their own popup; all others open
	 * PhoneModifArticleLineActivity for a result. Extras in infos are merged after the article, so
	 * they can carry values such as "commentaire", which loadItem reads.
	 */
	public static void open(final Activity activity, LMBArticle article, Bundle infos, int requestCode, LMBAbstractDocument.RCResultAddArticleListener finishListener) {
		JSONObject params = RefArticleEffet.getParamsFor(RefArticleEffet.pp_edition_specifique, article);
		if (params != null) {
			/*Cas particulier des editions specifiques*/
			PopupEditionSpecifique.open(activity, article, params, infos, requestCode, finishListener);
		} else {

			Intent intent = new Intent(activity, PhoneModifArticleLineActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable(ARTICLE, article);
			intent.putExtras(bundle);
			if (infos != null) {
				intent.putExtras(infos);
			}
			activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected String getActivityTitle() {
		return CommonsCore.getResourceString(getApplicationContext(), R.string.fiche_client_modif);
	}

	@Override
	protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
		hideFooter();
		hideHeaderImgRight();
		setHeaderOnBackArrow();
		hideMenu();

		// Inflated without a parent because the caller attaches the returned view itself.
		mainLayout = (ViewGroup) inflater.inflate(R.layout.phone_modif_line_activity, null, false);

		final View validate = mainLayout.findViewById(R.id.phone_modif_line_validate);
		validate.setOnClickListener(onValidate);
		DisplayUtils.addRippleEffect(validate);

		// loadItem must run before initContent, because setDatas and refreshPermissions read the
		// article or line data that loadItem loads.
		loadItem();
		initContent();

		return mainLayout;
	}
	
	protected abstract void loadItem();

	private void initContent() {
		txtCategorie = mainLayout.findViewById(R.id.txt_categorie_article);
		lineLib = (EditText) mainLayout.findViewById(R.id.phone_modif_line_lib);
		txtLib = (TextView) mainLayout.findViewById(R.id.txtLib);
		iconeLibelle = (ImageView) mainLayout.findViewById(R.id.icone_libelle);
		qte = (EditText) mainLayout.findViewById(R.id.phone_modif_line_qte);
		qteCadenas = mainLayout.findViewById(R.id.editQte_cadenas);
		puTtc = (PriceEditText) mainLayout.findViewById(R.id.phone_modif_line_pu);
		puCadenas = mainLayout.findViewById(R.id.editPu_cadenas);
		commentaire = (EditText) mainLayout.findViewById(R.id.phone_modif_line_commentaire);
		commentaireCadenas = mainLayout.findViewById(R.id.editCom_cadenas);
		txtCommentaire = (TextView) mainLayout.findViewById(R.id.txtCom);
		montant = (TextView) mainLayout.findViewById(R.id.phone_modif_line_amt);
		taxCadenas = mainLayout.findViewById(R.id.editTax_cadenas);
		tva = (Spinner) mainLayout.findViewById(R.id.modif_tva);
		txtTva = (TextView) mainLayout.findViewById(R.id.txt_tva);
		paramsContainer = (LinearLayout) mainLayout.findViewById(R.id.params_container);
		caracContainer = (LinearLayout) mainLayout.findViewById(R.id.caracs_container);
		layoutTarifs = mainLayout.findViewById(R.id.layout_tarifs);
		tarifSpinner = (Spinner) mainLayout.findViewById(R.id.editTarif);

		// Menu and preparation lines hide the whole quantity zone, whatever rights the seller
		// holds.
		if(modifLineDatas != null && (modifLineDatas.isMenu() || modifLineDatas.isPreparation())) {
			mainLayout.findViewById(R.id.zone_qte).setVisibility(View.GONE);
		}

		// Fields are filled before refreshPermissions so that locked fields can copy the filled
		// text into their read-only labels; txtLib is copied from lineLib and txtCommentaire from
		// commentaire.
		setDatas();

		updateMontant();
		refreshPermissions();
	}

	/**
	 * Permet d'initialiser les caracs.
	 */
	protected void initCaracs() {
		// Each option field spans the full width and gets a 10 dp right and bottom margin,
		// converted to pixels for the current screen.
		LinearLayout.LayoutParams paramsFields = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int marginPx = (int) DisplayUtils.convertDpToPixel(10, getActivity());
		paramsFields.setMargins(0, 0, marginPx, marginPx);
		this.articleCaracsFieldsManager = new ArticleCaracsFieldsManager(getActivity(),
				getArticle(),
				caracContainer,
				caracContainer,
				paramsFields,
				LINE_STYLE.BASIC,
				InputGenerator.STYLE.BASIC,
				false,
				new ArticleCaracsFieldsManager.ArticlesCaracsListener() {
					@Override
					public void onCaracSelected(ModelArticleCarac carac) {

					}

					@Override
					public void onFound(List<LMBArticle> articles) {

					}
				});

		// Fields must exist before they are given values; a new article starts from its
		// declinaison options, while an existing line starts from its stored doc line options.
		articleCaracsFieldsManager.generateFields(getActivity());
		if (modifLineDatas == null) {
			this.articleCaracsFieldsManager.notifyOnCaracSelected(getArticle().getAllCaracsOptionsDeclinaisons());
		} else {
			this.articleCaracsFieldsManager.initWithDocLineCarac(modifLineDatas.mainLine.getDocLineCaracs());
		}

		// Taken after initialisation, so optionChanged only reports edits the user makes
		// afterwards.
		linesCaracsPrev = articleCaracsFieldsManager.getMapCaracs();

	}

	private void initSpinnerTVA() {
		// Returns the available rates and the index of the original rate. For example, with rates
		// [5.5, 10, 20] and an original rate of 20, the index is 2, taxe starts at 20 and txtTva
		// shows "20 %".
		Pair<List<LMBTaxe>, Integer> tvas = TvaUtils.getTvaListAndTvaIndex(getOriginalTva());
		taxe = tvas.first.get(tvas.second);

		List<SimpleSpinnerAdapter.SpinnerItem> tvasToDisplay = new ArrayList<>();
		for(LMBTaxe tva : tvas.first){
			tvasToDisplay.add(new SimpleSpinnerAdapter.SpinnerItem(){
				@Override
				public String toString() {
					// toPlainString keeps the rate free of exponent notation in the label.
					return tva.getTvaValue().toPlainString()+" %";
				}
			});
		}

		SimpleSpinnerAdapter.Config config = new SimpleSpinnerAdapter.Config();
		config.labelGravity = Gravity.CENTER;
		SimpleSpinnerAdapter adapter = new SimpleSpinnerAdapter(getLayoutInflater(), tva, tvasToDisplay);
		adapter.setConfig(config);
		adapter.build();
		tva.setSelection(tvas.second);
		tva.setOnItemSelectedListener(new SimpleSpinnerAdapter.SimpleSelectedItemSelected(){
			@Override
			public void onItemSelected(int position) {
				// Tracks the spinner position so that save writes the rate picked last.
				taxe = tvas.first.get(position);
			}
		});

		// Read-only label shown in place of the spinner when the seller may not change the TVA.
		txtTva.setText(tvas.first.get(tvas.second).getTvaValue().toPlainString()+" %");
	}

	protected void refreshPermissions(){
		refreshPermissions(null);
	}

	/**
	 * A field is unlocked when the article flag allows it, when the current seller has the admin
	 * right, or when the given negotiating seller has it. Nothing is changed when there is no
	 * current seller or no article; in that case the TVA spinner is not built either.
	 */
	protected void refreshPermissions(LMBVendeur negociateur){
		LMBVendeur vendeur = VendeurHolder.getInstance().getCurrent();
		LMBArticle article = getArticle();
		if (vendeur != null && article != null) {
			handleEditLibelle(vendeur, negociateur, article);
			handleQuantite(vendeur, negociateur, article);
			handlePrice(vendeur, negociateur, article);
			handleTaxe(vendeur, negociateur, article);
			handleCommentaire(vendeur, negociateur, article);
		}
	}

	/**
	 * An editable price selects all its text on focus so that typing replaces it, and it
	 * recomputes the total through priceTextWatcher. A locked price shows the padlock and asks for
	 * permission on click.
	 */
	private void handlePrice(LMBVendeur vendeur, LMBVendeur negociateur, LMBArticle article){
		if(article.isVeEditPrix() || vendeur.canAdminModifierPrixLigne() || (negociateur != null && negociateur.canAdminModifierPrixLigne()) ){
			puTtc.setFocusableInTouchMode(true);
			puTtc.setFocusable(true);
			puTtc.setSelectAllOnFocus(true);
			puTtc.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					puTtc.selectAll();
				}
			});
			puCadenas.setVisibility(View.GONE);
			puTtc.setOnClickListener(null);
			puTtc.addTextChangedListener(priceTextWatcher);
		}else{
			puTtc.setFocusableInTouchMode(false);
			puTtc.setFocusable(false);
			puCadenas.setVisibility(View.VISIBLE);
			puTtc.setOnClickListener(onClickAskPermissions);
			puTtc.setOnFocusChangeListener(null);
		}
	}

	private void handleTaxe(LMBVendeur vendeur, LMBVendeur negociateur, LMBArticle article){
		if(article.isVeEditTVA() || vendeur.canAdminModifierTvaLigne() || (negociateur != null && negociateur.canAdminModifierTvaLigne())){
			tva.setVisibility(View.VISIBLE);
			taxCadenas.setVisibility(View.GONE);
			txtTva.setVisibility(View.GONE);
			txtTva.setOnClickListener(null);
		}else{
			tva.setVisibility(View.GONE);
			taxCadenas.setVisibility(View.VISIBLE);
			txtTva.setVisibility(View.VISIBLE);
			txtTva.setOnClickListener(onClickAskPermissions);
		}
		// The TVA spinner is built on the first refresh only, so a later refresh keeps the
		// selected tax.
		if (taxe == null) {
			initSpinnerTVA();
		}
	}

	/**
	 * Switches between the editable EditText and a read-only TextView holding a copy of the same
	 * text. The icon shows a pencil or a padlock; the pencil moves focus and the cursor to the end
	 * of the label and opens the keyboard.
	 */
	private void handleEditLibelle(LMBVendeur vendeur, LMBVendeur negociateur, LMBArticle article){
		final boolean canEditLib = article.isVeEditLib() || vendeur.canAdminModifierLibelleLigne() || (negociateur != null && negociateur.canAdminModifierLibelleLigne());
		txtLib.setVisibility(canEditLib ? View.GONE : View.VISIBLE);
		txtLib.setOnClickListener(canEditLib ? null : onClickAskPermissions);
		iconeLibelle.setImageDrawable(ContextCompat.getDrawable(getActivity(), canEditLib ? R.drawable.pencil_black : R.drawable.lock_black_64));
		lineLib.setVisibility(canEditLib ? View.VISIBLE : View.GONE);
		if (canEditLib) {
			iconeLibelle.setOnClickListener(v -> {
				lineLib.requestFocus();
				lineLib.setSelection(lineLib.getText().length());
				KeyboardUtils.showKeyboard(getActivity(), lineLib);
			});
		} else {
			txtLib.setText(lineLib.getText());
			iconeLibelle.setOnClickListener(onClickAskPermissions);
		}
	}

	private void handleQuantite(LMBVendeur vendeur, LMBVendeur negociateur, LMBArticle article) {
		// Only the article flag can unlock quantity; seller rights are not checked here.
		// DecimalValueFilter limits input to the article's quantity decimals.
		if(article.isVeEditQte()){
			qte.setFilters(new InputFilter[] {new DecimalValueFilter(article.getQteNbDecimales())});
			qte.setEnabled(true);
			qte.setFocusable(true);
			qte.setFocusableInTouchMode(true);
			qte.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
				@Override
				public void performClick(View v) {
					onClickQte();
				}
			});
			qteCadenas.setVisibility(View.GONE);
		}else{
			qte.setEnabled(false);
			qte.setFocusableInTouchMode(false);
			qte.setFocusable(false);
			qte.setOnClickListener(null);
			qteCadenas.setVisibility(View.VISIBLE);
			qte.setOnClickListener(onClickAskPermissions);
		}

		ArticleEffetProcessNew process = ArticleEffetProcessNew.getInstance();
		// Callback for the default-quantity effect; when it is the last effect, the quantity field
		// is locked in the same way as the branch above.
		DefaultQuantity.UIListener defaultQuantityUi = (quantityProposer, isLastEffect) -> {
			if(isLastEffect) {
				qte.setEnabled(false);
				qte.setFocusableInTouchMode(false);
				qte.setFocusable(false);
				qte.setOnClickListener(null);
				qteCadenas.setVisibility(View.VISIBLE);
				qte.setOnClickListener(onClickAskPermissions);
			}
		};
		process.pushArticleEffet(new DefaultQuantity(defaultQuantityUi));
		// The effect process is started only for an existing line whose quantity may be edited,
		// and it starts from that line's current quantity.
		boolean forceDialogOnDefaultQuantity = modifLineDatas != null && modifLineDatas.canEditQte();
		if (forceDialogOnDefaultQuantity) {
			PayloadInfo infos = new PayloadInfo(article, DocHolder.getInstance().getCurrentDoc(), modifLineDatas.mainLine.getQuantity());
			process.start(getActivity(), LMBArticleEffetAssocie.Declenchement.personnalisation, infos, null);
		}
	}

	/**
	 * Clears the quantity so the user types a fresh value. Enter hides the keyboard, makes the
	 * field non-focusable again, flags discounts for reset and refreshes the total. Returning
	 * false lets the default editor action still run.
	 */
	private void onClickQte() {
		qte.setFocusable(true);
		qte.setFocusableInTouchMode(true);
		qte.setText("");
		qte.requestFocus();
		qte.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(KeyboardUtils.pressedEnter(actionId, event)) {
					KeyboardUtils.hideKeyboard(getActivity(),qte);
					qte.setFocusable(false);
					qte.setFocusableInTouchMode(false);
					isResetRemises = true;
					updateMontant();
				}
				return false;
			}
		});
		KeyboardUtils.showKeyboard(getActivity(), qte);
	}

	/**
	 * With the right, the editable comment is shown; without it, the current comment text is
	 * copied into a read-only TextView that asks for permission on click.
	 */
	private void handleCommentaire(LMBVendeur vendeur, LMBVendeur negociateur, LMBArticle article){
		if(article.isVeAddCommentary() || vendeur.canAdminModifierCommentaireLigne() || (negociateur != null && negociateur.canAdminModifierCommentaireLigne())){
			//L'utilisateur a les droits pour afficher le champ de commentaire
			txtCommentaire.setVisibility(View.GONE);
			commentaire.setVisibility(View.VISIBLE);
			commentaireCadenas.setVisibility(View.GONE);
			txtCommentaire.setOnClickListener(null);
		}else{
			//L'utilisateur n'a pas les droits. On affiche donc un textView non modifiable.
			String comment = commentaire.getText().toString();
			txtCommentaire.setText(comment);
			txtCommentaire.setOnClickListener(onClickAskPermissions);
			commentaireCadenas.setVisibility(View.VISIBLE);
		}

	}

	protected void updateMontant() {
		// Total including tax is unit price times quantity; for example, a price of 2.50 and a
		// quantity of "3" display 7.50 with the currency sign.
		BigDecimal montantTTC = puTtc.getPrice().multiply(GetterUtil.getBigDecimal(qte.getText().toString()));
		montant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montantTTC));
	}

	protected abstract void setDatas();

	protected abstract void save() throws ArticleCaracsFieldsManager.FieldEmptyException, ArticleCaracsFieldsManager.CaracCheckException;

	/**
	 * Attached only when the price is editable, after setDatas has filled it, so only later
	 * changes reset discounts; this includes price text set by the tariff spinner.
	 */
	private TextWatcher priceTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			isResetRemises = true;
			updateMontant();
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	private View.OnClickListener onClickAskPermissions = v -> {
		// When supervisor intervention is enabled, permission is requested for the line returned
		// by getDocLine, and refreshPermissions re-evaluates every field afterwards; otherwise a
		// toast says authorisation is required.
		if(ActionAccess.getInstance().interventionSuperviseur()) {
			PermissionsManager.getInstance().askPermissionEditLine(AbstractPhoneModifLineActivity.this, AbstractPhoneModifLineActivity.this.getDocLine(), AbstractPhoneModifLineActivity.this::refreshPermissions);
		}else{
			RCToast.makeText(AbstractPhoneModifLineActivity.this, CommonsCore.getResourceString(AbstractPhoneModifLineActivity.this, R.string.autorisation_requise));
		}
	};

	private View.OnClickListener onValidate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// If save throws a missing-field or option-check error, the document is not persisted
			// and the screen stays open.
			try {
				save();
				DocHolder.getInstance().doSaveOrUpdate();
				playAmAndFinish();
			} catch (ArticleCaracsFieldsManager.FieldEmptyException | ArticleCaracsFieldsManager.CaracCheckException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Builds the list of animation triggers: a price change adds prix, and a quantity or option
	 * change adds article. With no trigger, the progress HUD is dismissed and the screen closes at
	 * once; otherwise the checker runs, and any resulting popups are shown before finish.
	 */
	private void playAmAndFinish() {
		final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(getActivity()).showInView();
		AMApplicationListener listener = new AMApplicationListener() {
			@Override
			public void onDone(AMApplicationResult result) {
				progressHUD.dismiss();
				if(result.somethingToPop){
					new AMPopupsManager(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}).start(getActivity());
				}else{
					finish();
				}
			}
		};
		List<AnimationMarketing.Declencheur> filters = new ArrayList<>();
		if (puChanged()) {
			Log_Dev.vente.i(AbstractPhoneModifLineActivity.class, "playAmAndFinish", "Le prix de l'article a \u00e9t\u00e9 chang\u00e9");
			filters.add(AnimationMarketing.Declencheur.prix);
		}
		// Each check is called again inside the block only to log which one fired; both lead to
		// the same article trigger.
		if (qteChanged() || optionChanged()) {
			if (qteChanged()) {
				Log_Dev.vente.i(AbstractPhoneModifLineActivity.class, "playAmAndFinish", "La quantit\u00e9 de l'article a \u00e9t\u00e9 chang\u00e9e");
			}
			if (optionChanged()) {
				Log_Dev.vente.i(AbstractPhoneModifLineActivity.class, "playAmAndFinish", "Les options de l'article ont \u00e9t\u00e9 chang\u00e9es");
			}
			filters.add(AnimationMarketing.Declencheur.article);
		}
		if (filters.size() > 0) {
			CheckAnimationMarketingAuto ar = CheckAnimationMarketingAuto.getInstance();
			ar.checkAMs(filters, "PhoneModifLineActivity " + filters.toString(), listener);
		}else{
			progressHUD.dismiss();
			finish();
		}
	}

	/**
	 * Returns false when there is no snapshot, the snapshot is empty or there is no option
	 * manager. Only options present in both maps are compared, so an option absent from the
	 * snapshot never counts. For example, a colour going from red to blue returns true.
	 */
	protected boolean optionChanged() {
		if (linesCaracsPrev == null || linesCaracsPrev.size() == 0 || articleCaracsFieldsManager == null) {
			return false;
		}
		Map<LMBCaracteristique, Object> linesCaracsActuelles = articleCaracsFieldsManager.getMapCaracs();
		for (Map.Entry<LMBCaracteristique, Object> caracsActuelle : linesCaracsActuelles.entrySet()) {
			if (linesCaracsPrev.containsKey(caracsActuelle.getKey())) {
				Object prev = linesCaracsPrev.get(caracsActuelle.getKey());
				if (ObjectUtils.notEqual(prev, caracsActuelle.getValue())) {
					return true;
				}
			}
		}
		return false;
	}

	protected abstract boolean qteChanged();

	protected abstract boolean puChanged();

	protected abstract LMBArticle getArticle();

	protected abstract LMBDocLineStandard getDocLine();

	protected abstract LMBTaxe getOriginalTva();

	/**
	 * Adds a new article line to the current document from the values the user typed.
	 */
	public static class PhoneModifArticleLineActivity extends AbstractPhoneModifLineActivity {

		/**
		 * Initial comment passed in the "commentaire" extra; it stays null when that extra is
		 * absent.
		 */
		protected String commentaireText;

		private LMBArticle article;

		/**
		 * Price of the article when the fields were filled; puChanged compares against it.
		 */
		BigDecimal oldPu;

		@Override
		protected void loadItem() {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey(ARTICLE)) {
					article = bundle.getParcelable(ARTICLE);
				}
				if (bundle.containsKey("commentaire")) {
					commentaireText = bundle.getString("commentaire", "");
				}
			}
		}

		@Override
		protected LMBTaxe getOriginalTva() {
			return article.getTVA();
		}

		@Override
		protected void setDatas() {
			// Captured before the price field is filled, so the text watcher cannot have changed
			// it yet.
			oldPu = article.getPuTTC();
			String strCategorie = article.getStrCategorie();
			txtCategorie.setText(strCategorie);
			lineLib.setText(article.getLibelle());
			// A new line always starts at quantity 1, formatted with the article's quantity
			// decimals.
			qte.setText(LMBNumberDisplay.getDisplayableNumber(BigDecimal.ONE, article.getQteNbDecimales()));
			String price = LMBNumberDisplay.getDisplayableNumber(article.getPuTTC(), article.getPriceNbDecimales());
			puTtc.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(price));
			commentaire.setText(commentaireText);
			boolean veEditPrix = article.isVeEditPrix();
			boolean canAdminModifierPrixLigne = VendeurHolder.getCurrentVendeur().canAdminModifierPrixLigne();
			// Price focus is requested only when both the article flag and the current seller's
			// right allow price editing.
			if (veEditPrix && canAdminModifierPrixLigne) {
				puTtc.requestFocus();
			}
			if (article.hasCaracOptionPersonnalisation() || OptionPersonnalisationVente.anyOptionPersonnalisationGlobale(false)) {
				initCaracs();
			}
		}

		@Override
		protected void save() throws ArticleCaracsFieldsManager.FieldEmptyException, ArticleCaracsFieldsManager.CaracCheckException {
			article.setLibelle(lineLib.getText().toString());
			article.setDatasMustBeEdited(false);
			article.setValorisationMustBeEdited(false);
			article.setListeTaxesVente(new ArrayList<>(Collections.singletonList(taxe)));

			BigDecimal pu = puTtc.getPrice();
			BigDecimal qteLine = GetterUtil.getBigDecimal(qte.getText().toString());
			String text = commentaire.getText().toString();

			// The quantity is passed through ExpandMenuHolder.checkQteLine before use, and the
			// returned value replaces the typed one.
			qteLine = ExpandMenuHolder.checkQteLine(this, qteLine);
			List<DocLineCarac> linesCaracs = new ArrayList<>();
			try {
				if (articleCaracsFieldsManager != null) {
					linesCaracs.addAll(articleCaracsFieldsManager.getLinesCaracs());
				}
				DocHolder.getInstance().addDocLineStdImpl(article, pu, new DetailPuObject.TarifManuel(pu), qteLine, text, null);
				// Relies on addDocLineStdImpl having appended the new line as the last line of the
				// current document.
				LMBDocLineStandard doc = createDocLine(DocHolder.getInstance().getCurrentDoc());
				if (!linesCaracs.isEmpty()) {
					doc.setDocLineCaracs(linesCaracs);
				}
				doc.updateRowInDatabase();

				UiUtils.displayToastAddArticle(this, article);
				LMBDisplayerManager.getInstance().post(article);
			} catch (ArticleCaracsFieldsManager.FieldEmptyException e) {
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(() -> RCToast.makeText(getApplicationContext(), getString(fr.zalritia.core.R.string.champ_option_obligatoire_pas_saisie), 0));
				e.printStackTrace();
				throw e;
			} catch (ArticleCaracsFieldsManager.CaracCheckException e) {
				e.printStackTrace();
				throw e;
			}
		}

		/**
		 * Récupère la dernière ligne du document et lui applique le commentaire saisi s'il n'est pas vide.
		 */
		private LMBDocLineStandard createDocLine(LMDocument currentDoc) {
			String commentaire = this.commentaire.getText().toString();
			LMBDocLineStandard docLineStandard = currentDoc.getContentLine(currentDoc.getContentList().size() - 1);
			if (!commentaire.isEmpty())
				docLineStandard.setComment(commentaire);
			return docLineStandard;
		}

		@Override
		protected boolean puChanged() {
			return !RoverCashVariable.BigDecimalUtils.equals(oldPu, puTtc.getPrice());
		}

		@Override
		protected LMBArticle getArticle() {
			return article;
		}

		/**
		 * Builds an unsaved sale line from the current inputs for the permission request, using
		 * the document's next line number and tariff. Any comma in the price is replaced by a dot
		 * before parsing into BigDecimal.
		 */
		@Override
		protected LMBDocLineStandard getDocLine() {
			LMDocument currentDoc = DocHolder.getInstance().getCurrentDoc();
			BigDecimal price = new BigDecimal(puTtc.getPrice().toString().replace(",", "."));
			return new LMBDocLineVente(currentDoc.getKeyValue(),
					currentDoc.getModeCalcul(),
					article,
					price,
					new DetailPuObject.TarifManuel(price),
					GetterUtil.getBigDecimal(qte.getText().toString()),
					commentaire.getText().toString(),
					article.getTaxes(),
					currentDoc.getNextNumLine(),
					currentDoc.getIdTarif());
		}

		/**
		 * A new line always counts as a quantity change, so validating always asks the animation
		 * checker with the article trigger.
		 */
		@Override
		protected boolean qteChanged() {
			return true;
		}
	}

	/**
	 * Edits a line already in the current document through modifLineDatas, and writes each field
	 * back in save.
	 */
	public static class PhoneModifLineActivity extends AbstractPhoneModifLineActivity {

		/**
		 * Price and quantity captured in setDatas; puChanged and qteChanged compare the current
		 * inputs against them.
		 */
		BigDecimal oldPu;
		BigDecimal oldQte;

		private List<LMBTarifs> lstTarifs;

		/**
		 * The spinner fires onItemSelected once on its own after setup; skipping that call keeps
		 * the line's saved price. Later selections put the article's price for the chosen tariff
		 * into the price field.
		 */
		private boolean isFirstSelect = true;
		private final AdapterView.OnItemSelectedListener onTarifSelected = new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(isFirstSelect){
					//On skip l'auto fire de l'OnItemSelectedListener
					isFirstSelect = false;
				}else{
					LMBTarifs tarif = lstTarifs.get(position);
					puTtc.setText(modifLineDatas.article.getPuTTC(tarif.getKeyValue()).toPlainString());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		};

		@Override
		protected void loadItem() {
			// checkOptions is passed to ModifLineDatas.getDatas and can be overridden by
			// subclasses.
			modifLineDatas = ModifLineDatas.getDatas(getIntent(), checkOptions());

		}

		protected boolean checkOptions(){
			return true;
		}

		@Override
		protected LMBTaxe getOriginalTva() {
			return modifLineDatas.mainLine.getTva();
		}

		@Override
		protected void setDatas() {
			// Old values are captured before the fields are filled, so qteChanged and puChanged
			// start out false.
			oldQte = modifLineDatas.mainLine.getQuantity();
			qte.setText(LMBNumberDisplay.getDisplayableNumber(modifLineDatas.mainLine.getQuantity(), modifLineDatas.article.getQteNbDecimales()));
			oldPu = modifLineDatas.mainLine.getPuTtc();
			String strCategorie = modifLineDatas.article.getStrCategorie();
			txtCategorie.setText(strCategorie);
			lineLib.setText(modifLineDatas.mainLine.getLibelle());
			puTtc.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(LMBNumberDisplay.getDisplayableNumber(modifLineDatas.mainLine.getPuTtc(), modifLineDatas.mainLine.getPriceNbDecimales())));
			commentaire.setText(modifLineDatas.mainLine.getComment());
			// Quantity is disabled here for return lines.
			qte.setEnabled(!modifLineDatas.mainLine.isRetour());

			if (modifLineDatas.mainLine.hasOptionPersonnalisation() || OptionPersonnalisationVente.anyOptionPersonnalisationGlobale(false)) {
				initCaracs();
			}

			initTarifsSpinner();
		}

		private void initTarifsSpinner() {
			// The spinner appears only when special tariff management is on and more than one
			// tariff is active. The line's tariff is preselected by key, and the listener is
			// attached afterwards.
			lstTarifs = LMBTarifs.getListTarifsActifs();
			if (LMBTarifs.isGestionTarifSpecial(true) && lstTarifs.size() > 1) {

				layoutTarifs.setVisibility(View.VISIBLE);

				LMBAdvancedSpinnerAdapter adapter = new LMBAdvancedSpinnerAdapter(lstTarifs);
				adapter.setBaseLayoutID(R.layout.spinner_base_popup_modif);
				tarifSpinner.setAdapter(adapter);

				for (int i = 0; i < tarifSpinner.getCount(); i++) {
					if (((LMBTarifs) tarifSpinner.getItemAtPosition(i)).getKeyValue() == modifLineDatas.mainLine.getIdTarif()) {
						tarifSpinner.setSelection(i);
						break;
					}
				}
				tarifSpinner.setOnItemSelectedListener(onTarifSelected);
			}
		}

		protected boolean displayInfosSupp() {
			return ApplicationTemplate.isGL();
		}

		@Override
		protected void save() throws ArticleCaracsFieldsManager.FieldEmptyException, ArticleCaracsFieldsManager.CaracCheckException {
			if (articleCaracsFieldsManager != null)
				modifLineDatas.mainLine.setDocLineCaracs(articleCaracsFieldsManager.getLinesCaracs());
			modifLineDatas.updateLib(lineLib.getText().toString());

			if (modifLineDatas.canEditQte()) {
				BigDecimal qteLine = GetterUtil.getBigDecimal(qte.getText().toString());
				qteLine = ExpandMenuHolder.checkQteLine(this, qteLine);
				DocHolder.getInstance().getCurrentDoc().updateQtyOf(modifLineDatas.mainLine, qteLine);
			}

			modifLineDatas.updatePuTTC(puTtc.getPrice());
			modifLineDatas.updateTVA(taxe);
			modifLineDatas.mainLine.setComment(commentaire.getText().toString());
			if (isResetRemises) {
				// Discounts are removed only after a price edit or a confirmed quantity entry.
				modifLineDatas.removeRemises();
			}

			if (LMBTarifs.isGestionTarifSpecial(true) && lstTarifs.size() > 1) {
				long tarifSelected = ((LMBTarifs) tarifSpinner.getSelectedItem()).getKeyValue();
				modifLineDatas.updateTarif(tarifSelected);
			}
		}

		@Override
		protected boolean puChanged() {
			return !RoverCashVariable.BigDecimalUtils.equals(oldPu, puTtc.getPrice());
		}

		@Override
		protected boolean qteChanged() {
			// Compares the parsed quantity text against the quantity captured in setDatas.
			BigDecimal qteLine = GetterUtil.getBigDecimal(qte.getText().toString());
			return !RoverCashVariable.BigDecimalUtils.equals(oldQte, qteLine);
		}

		@Override
		protected LMBArticle getArticle() {
			// Returns null when modifLineDatas is null, so refreshPermissions leaves every field
			// untouched in that case.
			return (modifLineDatas == null ? null : modifLineDatas.mainLine.loadFullArticle());
		}

		@Override
		protected LMBDocLineStandard getDocLine() {
			// Permission requests use the real document line rather than a temporary copy.
			return modifLineDatas.mainLine;
		}
	}


}
