package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.SpinnerCategoriesAdapter;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.List;

/**
 * <b>Popup de base pour la gestion (Création/Modification) des catégories.</b>
 * <p>
 * Cette classe abstraite centralise la logique standard d'un formulaire d'édition de catégorie :
 * saisie du libellé, sélection de la catégorie parente et validation.
 * </p>
 *
 * <p>
 * Les sous-classes fournissent le layout via {@link #getResLayoutId()}.
 * </p>
 */
public abstract class PopupManageCategArticle {

	protected Activity context;
	protected ViewGroup mainLayout;
	protected LMBCategArticle categArticle;
	private boolean editMode;

	private AlertDialog alertDialog;

	private View cross;
	private EditText edtLibelle;
	protected Spinner spinnerCategParent;
	private Button btnSupprimer;
	private TextView txtBtnEnregistrer;

	private OnCategSaveListener onCategSaved;
	private DeleteListener onDeletedListener;
	LMBSVProgressHUD progressHUD;

	/**
	 * <b>Interface de callback pour l'enregistrement d'une catégorie.</b>
	 */
	public interface OnCategSaveListener {
		/**
		 * <b>Callback de sauvegarde réussie.</b>
		 *
		 * @param categArticle La catégorie mise à jour ou créée.
		 */
		void onSave(LMBCategArticle categArticle);
	}
	/**
	 * <b>Interface de callback pour la suppression d'une catégorie.</b>
	 */
	public interface DeleteListener{
		/**
		 * <b>Callback de suppression.</b>
		 *
		 * @param categArticle La catégorie à supprimer.
		 */
		void onDeleted(LMBCategArticle categArticle);
	}

	public void setOnSaveListener(OnCategSaveListener listener) {
		this.onCategSaved = listener;
	}

	public void setOnDeletedListener(DeleteListener listener) {
		this.onDeletedListener = listener;
	}

	/**
	 * Initialise la popup en mode Création.
	 */
	public PopupManageCategArticle() {
		this(null);
	}

	/**
	 * Initialise la popup.
	 *
	 * @param categ
	 *        Si {@code null}, une nouvelle catégorie est créée (Mode Création).
	 *        Sinon, la catégorie fournie est éditée (Mode Édition).
	 */
	public PopupManageCategArticle(LMBCategArticle categ) {
		// With no category given, a new one is created; editMode is only true when a category was
		// passed in.
		this.categArticle = categ == null ? ModelBridge.getInstance().newCategArticle() : categ;
		this.editMode = categ != null;
	}

	/**
	 * Affiche la boîte de dialogue sur l'interface utilisateur.
	 *
	 * @param context
	 *        L'activité Android parente.
	 */
	public final void show(Activity context) {
		this.context = context;
		mainLayout = (ViewGroup) this.context.getLayoutInflater().inflate(getResLayoutId(), null, false);
		alertDialog = new AlertDialog.Builder(this.context).create();
        alertDialog.setView(mainLayout, 0, 0, 0, 0);

		// This order is required: initContent binds the views that initDisplayedDatas,
		// initListeners and setAppiumIds use, and would throw a NullPointerException if they ran
		// first.
		initContent();
		initDisplayedDatas();
		initListeners();
		setAppiumIds();

		// The dialog cannot be closed by touching outside it; only the cross, save or delete close
		// it.
		alertDialog.setCanceledOnTouchOutside(Boolean.FALSE);
		alertDialog.show();
	}

	/**
	 * Initialise les composants graphiques (findViewById).
	 * <p>
	 * Cette méthode peut être surchargée pour modifier la visibilité ou le style des boutons.
	 * </p>
	 */
	protected void initContent() {
		this.cross = mainLayout.findViewById(R.id.cross_gestion_famille);

		this.edtLibelle = mainLayout.findViewById(R.id.edt_lib_gestion_famille);
		this.spinnerCategParent = mainLayout.findViewById(R.id.spinner_categ_parent_gestion_famille);

		this.txtBtnEnregistrer = mainLayout.findViewById(R.id.btn_enregistrer_gestion_famille);
		this.btnSupprimer = mainLayout.findViewById(R.id.btn_supprimer_gestion_famille);
	}

	/**
	 * Remplit les champs du formulaire avec les données de la catégorie.
	 */
	protected void initDisplayedDatas() {
		initCreateOrUpdate();
		this.edtLibelle.setText(categArticle.getLibelle(context));

		initSpinnerCategParent();
	}

	/**
	 * Initialise les écouteurs d'événements (clics).
	 */
	protected void initListeners(){
		cross.setOnClickListener(onClickCross);
		txtBtnEnregistrer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onSave();
			}
		});
	}

	/**
	 * Valide les données saisies avant l'enregistrement.
	 *
	 * @return {@code true} si la saisie est valide (ex: libellé non vide).
	 */
	protected boolean checkSave(){
		// Only an empty label is rejected. A label made of spaces only passes this check.
		boolean saveIsOk = !this.edtLibelle.getText().toString().isEmpty();
		if(!saveIsOk){
			RCToast.makeText(context, CommonsCore.getResourceString(context, R.string.config_libelle_categorie_obligatoire), Toast.LENGTH_SHORT);
		}
		return saveIsOk;
	}

	private void onSave(){
		KeyboardUtils.hideKeyboard(this.context, edtLibelle);
		if(checkSave()){
			progressHUD = new LMBSVProgressHUD(this.context, CommonsCore.getResourceString(context, R.string.loading));
			progressHUD.showInView();
			saveDatas();
			// The first entry ("aucune") is not an LMBCategArticle, so choosing it saves the
			// category without a parent.
			if(spinnerCategParent.getSelectedItem() instanceof LMBCategArticle) {
				LMBCategArticle.saveNewCateg(categArticle, ((LMBCategArticle) spinnerCategParent.getSelectedItem()).getKeyValue(), saveListener);
			}
			else{
				LMBCategArticle.saveNewCateg(categArticle, saveListener);
			}
			// The HUD is dismissed right after the save call. saveListener dismisses it again when
			// the save ends.
			progressHUD.dismiss();
		}
	}

	/**
	 * Applique les modifications de l'interface vers l'objet de données.
	 */
	protected void saveDatas() {
		categArticle.setLibelle(this.edtLibelle.getText().toString());
	}

	/**
	 * Adapte le titre et les boutons de la popup selon qu'il s'agit d'une création ou d'une modification.
	 */
	private void initCreateOrUpdate() {
		if(editMode) {
			if(ProfileHolder.isActiveProfileLMB()){
				mainLayout.findViewById(R.id.txt_libelle_famille_gestion_famille).setVisibility(View.GONE);
				edtLibelle.setVisibility(View.GONE);
				mainLayout.findViewById(R.id.txt_categ_parent_gestion_famille).setVisibility(View.GONE);
				spinnerCategParent.setVisibility(View.GONE);
			}
			TextView title = mainLayout.findViewById(R.id.txt_title_gestion_famille);
			title.setText(CommonsCore.getResourceString(context, R.string.config_modifier, categArticle.getLibelle(context)));
			// Deletion is hidden for categories with a non-empty ref_system and for the LMB
			// profile. The delete listener is only attached otherwise.
			boolean deleteForbidden = categArticle.getDataAsString("ref_system").length() > 0 || ProfileHolder.isActiveProfileLMB();
			if(deleteForbidden){
				btnSupprimer.setVisibility(View.GONE);
			}
			else{
				btnSupprimer.setOnClickListener(onClickBtnSupprimer);
			}
		}
		else{
			btnSupprimer.setVisibility(View.GONE);
		}
	}

	/**
	 * Remplit le Spinner des catégories parentes disponibles.
	 * <p>
	 * Exclut la catégorie elle-même.
	 * </p>
	 */
	private void initSpinnerCategParent(){
		List<LMBCategArticle> categArticles = getListOfCategsWithSubCategs();
		spinnerCategParent.setAdapter(new SpinnerCategoriesAdapter(CommonsCore.getResourceString(context, R.string.no_one), categArticles));
		// If the parent is not found, the rank stays -1, and -1 + 1 selects entry 0, "aucune".
		int selectedRank = -1;
		LMBCategArticle mainCateg = categArticle.getDirectParent();
		if(categArticle != null && mainCateg != null){
			for(int i = 0; i < categArticles.size(); i++) {
				LMBCategArticle categArticle = categArticles.get(i);
				if(categArticle.getKeyValue() == mainCateg.getKeyValue()){
					selectedRank = i;
					break;
				}
			}
			// +1 : la première entrée de l'adapter est "aucune"
			spinnerCategParent.setSelection(selectedRank + 1);
		}
	}

	private List<LMBCategArticle> getListOfCategsWithSubCategs() {
		// The list excludes the category itself by its id, so it cannot be chosen as its own
		// parent.
		LMBSimpleSelect select = new LMBSimpleSelect(LMBCategArticle.class, "id_catalogue_categorie != " + categArticle.getKeyValue());
		select.setOrderByClause("ordre_general ASC");
		return UIFront.getListOf(select);
	}

	/**
	 * @return L'identifiant de la ressource XML du layout spécifique.
	 */
	protected abstract int getResLayoutId();

	//----------------------------------------------------------------------------------------------
	//------------------------------------------ LISTENERS -----------------------------------------
	//----------------------------------------------------------------------------------------------

	/**
	 * Fermeture via la croix.
	 */
	private View.OnClickListener onClickCross = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			KeyboardUtils.hideKeyboard(context, edtLibelle);
			alertDialog.dismiss();
		}
	};

	private View.OnClickListener onClickBtnSupprimer = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			KeyboardUtils.hideKeyboard(context, edtLibelle);
			alertDialog.dismiss();
			// The dialog is closed before the callback. onDeletedListener must be set whenever the
			// delete button can be shown.
			onDeletedListener.onDeleted(categArticle);
		}
	};

	private CategArticleUtils.OnOrderEnded saveListener = new CategArticleUtils.OnOrderEnded() {
		@Override
		public void onEnded() {
			// The category is reloaded from the database so the caller receives the saved state,
			// including its parent.
			categArticle = (LMBCategArticle) UIFront.getById(ModelBridge.getInstance().getCategArticle(), categArticle.getKeyValue());
			alertDialog.dismiss();
			progressHUD.dismiss();
			// onCategSaved must be set before saving, because it is called without a null check.
			onCategSaved.onSave(categArticle);
		}
	};

	/**
	 * Associe des IDs spécifiques pour les tests d'automatisation Appium.
	 */
	protected void setAppiumIds() {
		Appium.setId(this.cross, Appium.AppiumId.CONFIG_POPUP_GESTION_FAMILLE_CROSS);
		Appium.setId(this.edtLibelle, Appium.AppiumId.CONFIG_POPUP_GESTION_FAMILLE_EDIT_LIBELLE);
		Appium.setId(this.spinnerCategParent, Appium.AppiumId.CONFIG_POPUP_GESTION_FAMILLE_SPINNER_CATEG_PARENT);
		Appium.setId(this.txtBtnEnregistrer, Appium.AppiumId.CONFIG_POPUP_GESTION_FAMILLE_BUTTON_ENREGISTRER);
	}
}
