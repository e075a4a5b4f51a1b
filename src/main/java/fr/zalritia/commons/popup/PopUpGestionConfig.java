/*
 * Builds, shows and wires a configuration dialog for adding or editing a named entry, with an
 * optional rate field for tax entries and an optional parent-category spinner. Callers construct
 * it, set mode flags, prefixes and listeners, then call show(), which inflates a tablet or phone
 * layout, fills the views through initContent and displays the dialog. Flags and initCategSpinner
 * must be set before show(), because initContent reads them once. On save, one listener is picked
 * from the flags in a fixed priority, so the listener for the active mode must be set before the
 * user presses save. Subclasses can override initContent, getPrompter, getSearchEngineCategs and
 * refreshAdditionnalContent.
 */
package fr.zalritia.commons.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.graphics.spinners.SpinnerCategoriesAdapter;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.LessThanValuable;
import fr.zalritia.core.query.MoreThanValuable;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UnlikeValuable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PopUpGestionConfig {
    private Context context;
    protected LinearLayout view;
    private AlertDialog alertDialog;

    private ImageView cross;
    private EditText editLibelle;
    private Button btnSupprimer;
    private Button btnEnregistrer;
    protected Spinner objetSpinner;

    private String libelleItem;
    private String txtObjet;
    private String titlePrefix;

    private boolean isAdditionalContentDisplayed = false;

    /**
     * Any of these three flags shows the rate field and locks the label text. isTVA and isAddTVA
     * both send the save to onValidateTVAListener, while isEditTVA sends it to
     * onEditedTVAListener.
     */
    private boolean isAddTVA = false;
    private boolean isEditTVA = false;
    private boolean isTVA = false;

    protected LinearLayout additionalLibelle;
    protected LinearLayout additionalContent;

    private String libellePrefix;

    /**
     * Only looked up when a tax flag is set, so it stays null otherwise and is read only behind
     * the same flag check.
     */
    private EditText editConfigTaux;
    private String taux;

    /**
     * Only consulted when libelleItem is non-blank; in add mode the delete button is hidden
     * regardless.
     */
    private boolean isSupprimable = true;

    /**
     * Cast to LMBCategArticle when the category spinner is used on an existing item, and to
     * LMBTaxe when editing a tax, so it must have that type in those modes.
     */
    private LMBMetaModel item;

    public interface OnPopupGestionConfigValidatedListener{
        void onValidated(String newLibelle);
    }

    public interface OnPopupGestionConfigEditedTVAListener{
        void onEditedTVA(LMBTaxe tva, String newLibelle, String newTaux);
    }

    public interface OnPopupGestionConfigValidatedTVAListener{
        void onValidatedTVA(String newLibelle, String newtaux);
    }

    public interface OnPopupGestionConfigValidatedCategListener{
        void onValidatedCateg(String newLibelle, LMBCategArticle categ);
    }
    public interface OnPopupGestionConfigDeletedListener{
        void onDeleted(LMBMetaModel item);
    }

    public void setOnEditedTVAListener(OnPopupGestionConfigEditedTVAListener onEditedTVAListener){
        this.onEditedTVAListener = onEditedTVAListener;
    }
    public void setOnValidatedCategListener(OnPopupGestionConfigValidatedCategListener onValidatedCateg){
        this.onValidatedCateg = onValidatedCateg;
    }
    public void setOnValidateTVAListener(OnPopupGestionConfigValidatedTVAListener onValidatedTVElistener) {
        this.onValidateTVAListener = onValidatedTVElistener;
    }
    public void setOnValidateListener(OnPopupGestionConfigValidatedListener onValidatedListener) {
        this.onValidateListener = onValidatedListener;
    }

    public void setOnDeletedListener(OnPopupGestionConfigDeletedListener onDeletedListener) {
        this.onDeletedListener = onDeletedListener;
    }

    private OnPopupGestionConfigDeletedListener onDeletedListener;
    private OnPopupGestionConfigValidatedListener onValidateListener;
    private OnPopupGestionConfigValidatedTVAListener onValidateTVAListener;
    private OnPopupGestionConfigEditedTVAListener onEditedTVAListener;
    private OnPopupGestionConfigValidatedCategListener onValidatedCateg;

    /**
     * Without an item or libelleItem, initContent treats the dialog as an add: no delete button
     * and an empty label field.
     */
    public PopUpGestionConfig(Context context, String txtObjet){
        this.context = context;
        this.txtObjet = txtObjet;
    }

    public PopUpGestionConfig(Context context, String txtObjet, LMBMetaModel item, String libelleItem){
        this.context = context;
        this.txtObjet = txtObjet;
        this.item = item;
        this.libelleItem = libelleItem;
    }

    public PopUpGestionConfig(Context context, String txtObjet, LMBMetaModel item, String libelleItem, String titlePrefix){
        this.context = context;
        this.txtObjet = txtObjet;
        this.item = item;
        this.libelleItem = libelleItem;
        this.titlePrefix = titlePrefix;
    }

    public PopUpGestionConfig(Context context, String txtObjet, String titlePrefix){
        this.context = context;
        this.txtObjet = txtObjet;
        this.titlePrefix = titlePrefix;
    }

    public void setAddTVA(boolean addTVA) {
        isAddTVA = addTVA;
    }

    public void setEditTVA(boolean editTVA) {
        isEditTVA = editTVA;
    }

    public void setTVA(boolean TVA) {
        isTVA = TVA;
    }

    public void setTaux(String taux) {
        this.taux = taux;
    }

    /**
     * Picks the tablet or phone layout from CommonsCore.isTabMode(), so both layouts must define
     * the same view ids. The view is set with zero padding, and initContent runs before show() so
     * the dialog opens fully wired.
     */
    public void show(){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(CommonsCore.isTabMode()){
            view = (LinearLayout) inflater.inflate(R.layout.popup_gestion_config, null, false);
        }
        else{
            view = (LinearLayout) inflater.inflate(R.layout.p_popup_gestion_config, null, false);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertDialog = builder.create();
        alertDialog.setView(view, 0, 0, 0, 0);

        initContent();

        // Touching outside does not close the dialog; only the cross, delete or save buttons
        // dismiss it.
        alertDialog.setCanceledOnTouchOutside(Boolean.FALSE);
        alertDialog.show();
    }

    /**
     * Looks up the views, then applies the tax mode, the spinner setup and the add-or-edit branch,
     * and sets the Appium ids last, once every view field is assigned.
     */
    protected void initContent() {
        cross = view.findViewById(R.id.cross);
        TextView title = view.findViewById(R.id.popup_title);
        TextView libelle = view.findViewById(R.id.popup_gestion_config_lib);
        editLibelle = view.findViewById(R.id.popup_gestion_config_edit_lib);
        btnSupprimer = view.findViewById(R.id.btn_supprimer);
        btnEnregistrer = view.findViewById(R.id.btn_enregistrer);
        objetSpinner = view.findViewById(R.id.spinner_categ_parent);
        additionalLibelle = view.findViewById(R.id.additional_lib);
        additionalContent = view.findViewById(R.id.additional_content);

        cross.setOnClickListener(onClickCross);

        libelle.setText(setLibelle());

        // In tax mode the label is filled with the tax string and made non-focusable, so only the
        // rate is typed. In edit mode the label is then overwritten with libelleItem further down.
        if(isTVA || isAddTVA || isEditTVA){
            TextView libelleTaux = view.findViewById(R.id.popup_gestion_config_taux);
            editConfigTaux = (EditText) view.findViewById(R.id.popup_gestion_config_edit_taux);

            libelleTaux.setVisibility(View.VISIBLE);
            editConfigTaux.setVisibility(View.VISIBLE);
            editLibelle.setText(context.getResources().getString(R.string.tva));
            editLibelle.setFocusable(false);
        }

        // INVISIBLE keeps the button's space in the layout, unlike the GONE used in add mode.
        if(item instanceof LMBCaracteristique){
            btnSupprimer.setVisibility(View.INVISIBLE);
        }

        // Runs only after initCategSpinner(); the adapter gets a prompter row first when
        // getPrompter() returns non-null.
        if(initSpinner){
            List<LMBCategArticle> categories = getListOfCategs();
            final SpinnerCategoriesAdapter adapter;
            if(getPrompter() != null){
                adapter = new SpinnerCategoriesAdapter(getPrompter(), categories);
            }
            else {
                adapter = new SpinnerCategoriesAdapter(categories);
            }
            objetSpinner.setAdapter(adapter);
            objetSpinner.setVisibility(View.VISIBLE);
            objetSpinner.setOnItemSelectedListener(onSpinnerItemSelected);

            // For an existing item, preselects its direct parent by matching key values against
            // the loaded list.
            LMBCategArticle parent = item != null ? ((LMBCategArticle)item).getDirectParent() : null;
            if(item != null && parent != null){
                // Example: parent found at index 2 with a prompter gives selection 3. If the
                // parent is absent, -1 becomes 0 with a prompter, selecting the prompter row.
                int position = -1;
                for(int i = 0; i < categories.size(); i++){
                    if(categories.get(i).getKeyValue() == parent.getKeyValue()){
                        position = i;
                        break;
                    }
                }
                // The prompter takes the first row of the adapter
                if(getPrompter() != null){
                    position++;
                }
                objetSpinner.setSelection(position);
            }
            view.findViewById(R.id.popup_gestion_config_lib_spinner_categ_parent).setVisibility(View.VISIBLE);
        }

        // A blank libelleItem means add mode. For a given item at depth 0 ("profondeur"), the
        // additional-content hook is refreshed right away.
        if(StringUtils.isBlank(libelleItem)) {
            title.setText(titlePrefix != null ?
                    titlePrefix + txtObjet
                    : context.getResources().getString(R.string.config_gestion_popup_ajout_masc) + " " + txtObjet);
            btnSupprimer.setVisibility(View.GONE);
            if(item != null && item.getDataAsInt("profondeur") == 0){
                refreshAdditionnalContent();
            }
        }
        else{
            // Edit mode: the title uses the same text as add mode, and the label and, in tax mode,
            // the rate are prefilled.
            title.setText(titlePrefix != null ?
                    titlePrefix + txtObjet
                    : context.getResources().getString(R.string.config_gestion_popup_ajout_masc) + " " + txtObjet);
            editLibelle.setText(libelleItem);
            if(isTVA || isAddTVA || isEditTVA){
                editConfigTaux.setText(taux);
            }
            if (isSupprimable) {
                btnSupprimer.setOnClickListener(onClickBtnSupprimer);
            } else {
                btnSupprimer.setVisibility(View.GONE);
            }
        }

        btnEnregistrer.setOnClickListener(onClickBtnEnregistrer);

        setAppiumIds();
    }

    /**
     * Empty hook for subclasses.
     */
    protected void addAdditionalContent(){

    }

    /**
     * Empty hook that subclasses override; it is called on every spinner selection and in add mode
     * for a depth-0 item.
     */
    protected void refreshAdditionnalContent() {
    }

    /**
     * The base returns a non-null string, so the spinner always starts with a "no one" row. A
     * subclass returning null drops that row and the index shift that goes with it.
     */
    protected String getPrompter(){
        return context.getResources().getString(R.string.no_one);
    }

    /**
     * Categories form a nested set, where a subtree's arbre_gauche values lie between its root's
     * left and right bounds. The two filters keep rows whose left bound is below the item's left
     * or above its right. Example: an item with left 4 and right 9 loses itself and its children
     * (lefts 5 to 8), while lefts 3 and 10 remain. This stops a category from being chosen as its
     * own parent or descendant.
     */
    private List<LMBCategArticle> getListOfCategs(){
        SearchEngine search = getSearchEngineCategs();
        if(libelleItem != null){
            // Keep only categories outside the edited item's subtree
            MultiAbstractFilter filterOr = new MultiAbstractFilter();
            ColumnFilter columnFilter = new ColumnFilter("catalogue_categories",
                    "arbre_gauche",
                    new LessThanValuable(((LMBCategArticle)item).getArbreGauche()));
            filterOr.addFilter(columnFilter);
            columnFilter = new ColumnFilter("catalogue_categories",
                    "arbre_gauche",
                    new MoreThanValuable(((LMBCategArticle)item).getArbreDroit()));
            filterOr.addFilter(columnFilter);
            search.addFilter(filterOr);
        }
        LMBSimpleSelect select = new LMBSimpleSelect(LMBCategArticle.class, search.generateWhereClause());
        // Rows are ordered by ordre_general except when RCCommons.isAirKitchen() is true, where no
        // order clause is set.
        if(!RCCommons.isAirKitchen()){
            select.setOrderByClause("ordre_general ASC");
        }
        return UIFront.getListOf(select);
    }

    /**
     * Returns a new engine on each call with only active categories (actif not 0). Because it is
     * fresh each time, getListOfCategs can add the subtree filter without it building up.
     */
    protected  SearchEngine getSearchEngineCategs(){
        SearchEngine search = new SearchEngine();
        ColumnFilter columnFilter = new ColumnFilter("catalogue_categories",
                "actif",
                new UnlikeValuable(0L));
        search.addFilter(columnFilter);
        return search;
    }

    public void setLibellePrefix(String libellePrefix){
        this.libellePrefix = libellePrefix;
    }

    /**
     * Returns the label text rather than storing it. Example: prefix "Name of " with txtObjet
     * "Category" gives "Name of category". Without a prefix, the resource string, a space and the
     * lowercased txtObjet are joined.
     */
    public String setLibelle() {
        return (libellePrefix != null ?
                libellePrefix + txtObjet.toLowerCase()
                : context.getResources().getString(R.string.config_gestion_popup_lib_masc) + " " + txtObjet.toLowerCase());
    }

    /**
     * Also decides the save route, so it must be set through initCategSpinner before show().
     */
    private boolean initSpinner = false;

    public void initCategSpinner(){
        initSpinner = true;
    }

    /**
     * The keyboard is hidden before dismissing, while editLibelle is still attached.
     */
    private View.OnClickListener onClickCross = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_CROSS);
            KeyboardUtils.hideKeyboard(context, editLibelle);
            alertDialog.dismiss();
        }
    };

    /**
     * The dialog closes first, then the listener receives the item exactly as it was passed in.
     */
    private View.OnClickListener onClickBtnSupprimer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_DELETE, editLibelle.getText().toString());
            KeyboardUtils.hideKeyboard(context, editLibelle);
            alertDialog.dismiss();
            onDeletedListener.onDeleted(item);
        }
    };

    /**
     * Exactly one listener is called, in priority order: add or plain tax, then tax edit, then
     * category, then plain label. Example: with both isAddTVA and isEditTVA set,
     * onValidateTVAListener wins.
     */
    private View.OnClickListener onClickBtnEnregistrer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(context, editLibelle);
            alertDialog.dismiss();
            if(isTVA || isAddTVA){
                Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_SAVE,
                        editLibelle.getText().toString(), editConfigTaux.getText().toString());
                onValidateTVAListener.onValidatedTVA(
                        editLibelle.getText().toString(), editConfigTaux.getText().toString());
            }
            else if (isEditTVA){
                Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_SAVE,
                        editLibelle.getText().toString(), editConfigTaux.getText().toString());
                onEditedTVAListener.onEditedTVA((LMBTaxe) item, editLibelle.getText().toString(), editConfigTaux.getText().toString());
            }
            else if(initSpinner){
                // When the prompter row is selected, the item is a String rather than a category,
                // so null is passed as the parent.
                if(objetSpinner.getSelectedItem() instanceof LMBCategArticle){
                    onValidatedCateg.onValidatedCateg(editLibelle.getText().toString(), (LMBCategArticle)objetSpinner.getSelectedItem());
                }
                else{
                    Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_SAVE, editLibelle.getText().toString());
                    onValidatedCateg.onValidatedCateg(editLibelle.getText().toString(), null);
                }
            }
            else{
                Log_User.logClick(Log_User.Element.POPUP_GESTION_CONFIG_SAVE, editLibelle.getText().toString());
                onValidateListener.onValidated(editLibelle.getText().toString());
            }
        }
    };

    /**
     * Also fires when the adapter is set or setSelection preselects a parent, which refreshes
     * additional content at startup.
     */
    private AdapterView.OnItemSelectedListener onSpinnerItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            refreshAdditionnalContent();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public void setSupprimable(boolean supprimable) {
        isSupprimable = supprimable;
    }

    public LMBMetaModel getItem(){
        return item;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Each view gets an id built from the same screen key, txtObjet and a role, so tests can tell
     * the dialogs apart by their object text.
     */
    private void setAppiumIds(){
        Appium.setId(editLibelle, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.CHAMP_LIBELLE);
        Appium.setId(cross, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.FERMER);
        Appium.setId(btnSupprimer, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.SUPPRIMER);
        Appium.setId(btnEnregistrer, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.ENREGISTER);
        Appium.setId(objetSpinner, Appium.AppiumId.POPUP_NOUVELLE, txtObjet, Appium.AppiumId.SPINNER);
    }
}
