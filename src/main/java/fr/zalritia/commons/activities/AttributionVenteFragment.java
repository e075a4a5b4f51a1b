/*
 * Lets the user assign sellers to the current document, both as a whole and per sale line, before
 * validating the changes. The seller list is loaded from the database. Each choice is shown either
 * as a spinner, when there are five sellers or fewer, or as a text that opens SwitchVendeurPopup,
 * or, outside spinner mode, as a search button. Per-line choices are kept in detailsTemp,
 * index-aligned with listDocVente, and touch the lines only when Valider is pressed. Valider then
 * sets the document seller and attribution mode and calls onDataRefresh with code 213. refresh
 * rebuilds the content, and a refresh with code 11 applies a (line id, seller id) pair to
 * detailsTemp.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.PopupRechercheVendeur;
import fr.zalritia.commons.activities.popup.SwitchVendeurPopup;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.spinners.SpinnerReselect;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.VenteLineDetailVendeur;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class AttributionVenteFragment extends LMBRefreshFragments{

    /**
     * Refresh code whose data.obj is a long[] of {line id, seller id}. In refresh, a line id of -1
     * means every line.
     */
    private static final int CODE_REFRESH_DOCLINE_VENDEUR = 11;

    //Vues globale
    private View layoutAssignationGlobale;
    private TextView txtLabelAssigner;
    private Button btnValider;
    private Spinner spinnerVendeurs;
    private TextView txtChangerVendeur;
    private ListView listAttribution;
    private boolean isFirstInit;
    /**
     * Chooses, in the row views, between spinner or popup-text selection and the search button. It
     * is set by refresh from tab mode and the popup-search variable.
     */
    private boolean isSpinnerMode = true;

    /**
     * Sale lines of the current document, rebuilt by refreshLines. Entry i pairs with entry i of
     * detailsTemp, which Valider relies on when copying details back.
     */
    private List<LMBDocLineVente> listDocVente = new ArrayList<>();
    /**
     * True while the last assignment covered all lines. It selects GLOBAL or DETAIL mode on
     * validation and becomes false as soon as one line gets its own seller.
     */
    private boolean global;

    /**
     * Opens the seller search with -1L as the line id, the same value refresh treats as "all
     * lines" for code 11. It is used by the final "assign all" row outside spinner mode.
     */
    private final View.OnClickListener onClickSearchListener = new PerformedClickListener(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_CLICK_RECHERCHE_VENDEUR) {
        @Override
        public void performClick(View view) {
            PopupRechercheVendeur.open(getActivity(), -1L);
        }
    };

    private List<LMBVendeur> vendeurs;
    /**
     * Working copy of per-line seller details, edited by the rows and written to the lines only by
     * Valider.
     */
    private List<VenteLineDetailVendeur> detailsTemp;
    /**
     * Document-level seller picked in the global section. While it is null, Valider leaves the
     * document seller unchanged.
     */
    private LMBVendeur vendeurSelected;

    public AttributionVenteFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh){
        super(activity, container, 1, onDataRefresh);
        global = true;
        detailsTemp = new ArrayList<>();
        // Sellers are loaded once here. refresh reloads them only in spinner mode.
        vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
    }
    
    @Override
    public View initView() {
        //Vues de base
        View root = getLayoutInflater().inflate(R.layout.layout_attribution_vente_fragment, container, false);
        layoutAssignationGlobale = root.findViewById(R.id.layout_attribution_globale);
        txtLabelAssigner = root.findViewById(R.id.txt_label_assigner_lignes);
        listAttribution = root.findViewById(R.id.liste_document_vente);
        btnValider = root.findViewById(R.id.btn_valider_modification);
        spinnerVendeurs = root.findViewById(R.id.spinner_vendeurs);
        txtChangerVendeur = root.findViewById(R.id.txt_changer_vendeur);

        isFirstInit = true;
        initContent();
        initListeners();

        return root;
    }

    private void initContent(){
        // The global assignment section appears only when the seller-assignment feature is
        // enabled.
        if (Fonctionnalites.vendeur.vendeurAssignation.get()) {
            layoutAssignationGlobale.setVisibility(View.VISIBLE);

            LMBVendeur currentVendeur = DocHolder.getInstance().getNonNullCurrentDoc().getVendeur();
            // With five sellers or fewer a spinner is used. Above that, a text opens
            // SwitchVendeurPopup. The row adapter uses the same threshold.
            if(vendeurs.size() <= 5){
                txtChangerVendeur.setVisibility(View.GONE);
                spinnerVendeurs.setAdapter(new LMBAdvancedSpinnerAdapter<>(vendeurs));

                // Preselects the document's seller by key. If no seller matches, the spinner keeps
                // its default position.
                long id_vendeur = currentVendeur.getKeyValue();
                for (int i = 0; i < vendeurs.size(); i++) {
                    if (vendeurs.get(i).getKeyValue() == id_vendeur) {
                        spinnerVendeurs.setSelection(i);
                        break;
                    }
                }

                spinnerVendeurs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
                        AttributionVenteFragment.this.vendeurSelected = vendeurs.get(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                        AttributionVenteFragment.this.vendeurSelected = null;
                    }
                });
            }
            else{
                spinnerVendeurs.setVisibility(View.GONE);

                txtChangerVendeur.setText(currentVendeur.toString());
                txtChangerVendeur.setOnClickListener(v -> {
                    // The popup starts on the document's seller. The chosen seller becomes
                    // vendeurSelected and replaces the label text.
                    SwitchVendeurPopup.show(activity, currentVendeur, changedVendeur -> {
                        vendeurSelected = changedVendeur;
                        txtChangerVendeur.setText(changedVendeur.toString());
                    });
                });
            }
        } else {
            layoutAssignationGlobale.setVisibility(View.GONE);
        }

        // Per-line assignment needs its own feature flag. When it is on, the lines are loaded and
        // the list adapter is set.
        if (Fonctionnalites.vendeur.vendeurAssignationLignes.get()) {
            txtLabelAssigner.setVisibility(View.VISIBLE);
            listAttribution.setVisibility(View.VISIBLE);
            refreshLines();
        } else {
            txtLabelAssigner.setVisibility(View.GONE);
            listAttribution.setVisibility(View.GONE);
        }
    }

    @Override
    public Integer getIdFragment(){
        return ATTRIBUTION_VENTE_FRAGMENT_ID;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        initContent();
        // Spinner mode is used in tab mode or when popup search is switched off. Otherwise rows
        // show a search button instead.
        if(CommonsCore.isTabMode() || !MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.VENDEUR_POPUP_SEARCH_ACTIVATED)){
            isSpinnerMode = true;
            spinnerVendeurs.setVisibility(View.VISIBLE);
            vendeurs = UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
            isFirstInit = true;
            // Reselects the document's seller by id. The position check skips a setSelection when
            // the spinner already points at it.
            for (int i = 0 ; i < vendeurs.size() ; i++) {
                if ( vendeurs.get(i).getKeyValue() == DocHolder.getInstance().getNonNullCurrentDoc().getIdVendeur()
                        && spinnerVendeurs.getSelectedItemPosition() != i) {
                    spinnerVendeurs.setSelection(i);
                    break;
                }
            }
        }
        else {
            isSpinnerMode = false;
            spinnerVendeurs.setVisibility(View.GONE);
        }

        // Code 11 edits only detailsTemp; all other codes reload from the document.
        if(data.code == CODE_REFRESH_DOCLINE_VENDEUR){
            long[] data_code = (long[]) data.obj;
            long id_ligne = data_code[0];
            long new_vendeur_id = data_code[1];
            for(VenteLineDetailVendeur vLdV : detailsTemp){
                if(id_ligne == -1  && new_vendeur_id != -1 || id_ligne == vLdV.getIdDocLine()) {
                    vLdV.setIdVendeur(new_vendeur_id);
                }
            }
            // A single-line change switches validation to DETAIL mode. An all-lines change leaves
            // global as it was.
            if(id_ligne != -1) {
                global = false;
            }
            // A fresh adapter makes every row re-read detailsTemp.
            listAttribution.setAdapter(new LineAssignationAdapter());
        }
        else {
            // Unsaved per-line edits are discarded, so refreshLines rebuilds all details from the
            // document.
            detailsTemp = new ArrayList<>();
            refreshLines();
        }
    }

    private void initListeners(){

        btnValider.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_CLICK_VALIDER) {
            @Override
            public void performClick(View view) {
                // The document seller is only set when a seller was picked and a document is held.
                if (AttributionVenteFragment.this.vendeurSelected != null && DocHolder.getInstance().isNotNull()) {
                    DocHolder.getInstance().setVendeur(AttributionVenteFragment.this.vendeurSelected);
                }
                // Copies each working detail onto its line by index. This depends on refreshLines
                // having trimmed detailsTemp to the size of listDocVente.
                for (int i = 0; i < listDocVente.size(); i++) {
                    listDocVente.get(i).setDetailsVendeur(detailsTemp.get(i));
                }

                // The whole document gets GLOBAL or DETAIL attribution mode according to the last
                // kind of assignment made.
                DocumentUtils.setDetailsModeAttribution(DocHolder.getInstance().getCurrentDoc(), global ? VenteLineDetailVendeur.Mode_attribution.GLOBAL : VenteLineDetailVendeur.Mode_attribution.DETAIL);

                Toast toast = Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.modifications_validees), Toast.LENGTH_SHORT);
                toast.show();

                onDataRefresh.onDataRefresh(new LMBRefreshData(213));
            }
        });
    }

    /**
     * Rebuilds listDocVente from the held content, keeping only LMBDocLineVente entries. For each
     * line it appends a detail to detailsTemp without clearing it first, then trims to the line
     * count, so entries already present win. With 3 lines and an empty detailsTemp the 3 new
     * details stay. With 3 existing entries, 6 exist after the loop and the 3 appended ones are
     * cut. This is how an "assign all" edit survives the refreshLines call that follows it.
     */
    private void refreshLines(){
        listDocVente = new ArrayList<>();
        List list = DocHolder.getInstance().getContentList();
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i) instanceof LMBDocLineVente)
            {
                LMBDocLineVente ligne = (LMBDocLineVente) list.get(i);
                listDocVente.add(ligne);
                // Copies the line's first seller detail into a new object so edits stay off the
                // line until validation. A line without details gets the document's default detail
                // instead.
                if(!ligne.getDetailVendeur().isEmpty()) detailsTemp.add(new VenteLineDetailVendeur(ligne.getDetailVendeur().get(0)));
                else detailsTemp.add(DocumentUtils.getBasicDetailsForDocument(DocHolder.getInstance().getNonNullCurrentDoc(), ligne));
            }
        }

        // Cuts every entry past the number of sale lines, leaving exactly one detail per line.
        detailsTemp.subList(listDocVente.size(), detailsTemp.size()).clear(); //Réduit la liste de rextra aux simples lignes

        listAttribution.setAdapter(new LineAssignationAdapter());
    }

    /**
     * Spinner adapter with its prompt hidden, so positions map directly onto sellers. Drop-down
     * rows take their text from the fragment's vendeurs list and get a 1dp separator added below.
     */
    private class VendeurSpinnerAdapter extends LMBAdvancedSpinnerAdapter<LMBVendeur> {

        private VendeurSpinnerAdapter(List<LMBVendeur> dataList){
            super(dataList);
            hidePrompt();
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup parent) {
            LinearLayout layoutItem = (LinearLayout) mInflater.inflate(getDropDownLayoutId(), parent, false);
            TextView textView = layoutItem.findViewById(getDropDownLayoutTextViewId());
            textView.setText(vendeurs.get(position).toString());

            // Add Separator
            View dropDownSeparator = new View(layoutItem.getContext());
            LinearLayout.LayoutParams sepParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.convertDpToPixel(1, layoutItem.getContext()));
            dropDownSeparator.setLayoutParams(sepParam);
            // The last row gets a different separator colour. With 4 sellers, positions 0 to 2 use
            // gris_clair_clair and position 3 uses gris_clair.
            dropDownSeparator.setBackgroundResource(position < getCount() - 1 ?  R.color.gris_clair_clair : R.color.gris_clair);

            layoutItem.addView(dropDownSeparator);
            layoutItem.setContentDescription(DisplayUtils.formatStrToContentDescription("vendeurs " + textView.getText()));
            return layoutItem;
        }

    }

    /**
     * List adapter with one row per sale line plus a final "assign all" row, so getCount is the
     * line count plus one. Items and ids are not used.
     */
    private class LineAssignationAdapter extends BaseAdapter {

        private LMBVendeur vendeurSelected;

        @Override
        public int getCount() {
            return listDocVente.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call rather than reusing the recycled view, so
            // listeners set on one row never carry over to another.
            View root = LayoutInflater.from(getActivity()).inflate(R.layout.accueil_attribution_liste_item, null, false);
            if (position < listDocVente.size()) {
                LMBDocLineVente docLineVente = listDocVente.get(position);
                return generateLineAssignationView(root, docLineVente, position);
            } else {
                return generateFullAssignationLine(root);
            }
        }

        private View generateLineAssignationView(View root, LMBDocLineVente docLineVente, int position){
            //On récup le vendeur actuel
            vendeurSelected = DocHolder.getInstance().getNonNullCurrentDoc().getVendeur();

            //Recup des views
            TextView nomArticle = root.findViewById(R.id.nom_article);
            TextView txtQtePrix = root.findViewById(R.id.quantite_prix_article);
            Spinner spinnerVendeurs = (SpinnerReselect) root.findViewById(R.id.spinner_vendeurs);
            TextView txtChangerVendeur = root.findViewById(R.id.txt_changer_vendeur);
            TextView btnRechercheVendeur = root.findViewById(R.id.button_search);

            //Remplissage du texte des spinner et de la quantité
            nomArticle.setText(docLineVente.getArticle().getLibelle());
            txtQtePrix.setText(docLineVente.getQuantity().intValue() + " x " + LMBPriceDisplay.getDisplayablePriceWithDevise(docLineVente.getArticle().getPuTTC()));

            //Remplissage et initialisation du spinner
            spinnerVendeurs.setAdapter(new VendeurSpinnerAdapter(vendeurs));
            // Stays -1 when no seller matches the detail's seller id. In search-button mode the
            // button then shows the "rechercher" label.
            int spinner_pos = -1;
            long idVendeur = detailsTemp.get(position).getIdVendeur();
            for (int i = 0; i < vendeurs.size(); i++) {
                if (idVendeur == vendeurs.get(i).getKeyValue()) {
                    vendeurSelected = vendeurs.get(i);
                    spinner_pos = i;
                }
            }

            if(isSpinnerMode) {
                if(vendeurs.size() > 5) {
                    spinnerVendeurs.setVisibility(View.GONE);

                    // The text and popup start from vendeurSelected. A choice in the popup updates
                    // the label and rewrites this line's detail through selectNewVendeur.
                    txtChangerVendeur.setText(vendeurSelected.toString());
                    txtChangerVendeur.setOnClickListener(v -> {
                        SwitchVendeurPopup.show(activity, vendeurSelected, changedVendeur -> {
                            vendeurSelected = changedVendeur;
                            txtChangerVendeur.setText(changedVendeur.toString());
                            selectNewVendeur(changedVendeur, position);
                        });
                    });
                }
                else {
                    txtChangerVendeur.setVisibility(View.GONE);
                    final int fposition = position;

                    //On set le spinner
                    spinnerVendeurs.setOnItemSelectedListener(null); //A chaque appel de setSelection sur spinner, onItemSelectedListener est rappelé -> on spécifie un listener vide puis celui qu'il faut à la suite
                    spinnerVendeurs.setSelection(spinner_pos, false);
                    spinnerVendeurs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> v, View vv, int loc, long p) {
                            LMBVendeur vend = (LMBVendeur) spinnerVendeurs.getAdapter().getItem(loc);
                            selectNewVendeur(vend, fposition);
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                }
            }
            else{
                spinnerVendeurs.setVisibility(View.GONE);
                txtChangerVendeur.setVisibility(View.GONE);
                btnRechercheVendeur.setVisibility(View.VISIBLE);
                // The button shows the pseudo of the line's current seller, or the search label if
                // none matches.
                btnRechercheVendeur.setText(spinner_pos > -1 ? vendeurs.get(spinner_pos).getPseudo() : activity.getResources().getString(R.string.rechercher));
                btnRechercheVendeur.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_CLICK_RECHERCHE_VENDEUR){
                    @Override
                    public void performClick(View view) {
                        LMBDocLineVente docLineVente = listDocVente.get(position);
                        // Passes this line's key, unlike the all-lines button which passes -1L.
                        PopupRechercheVendeur.open(getActivity(), docLineVente.getKeyValue());
                    }
                });
            }

            return root;
        }

        /**
         * Replaces the detail at pos with a DETAIL-mode detail built from the line's key, the
         * seller's key, the line's unit price incl. tax and its quantity. It also marks the
         * assignment as non-global. Removing then inserting at pos keeps detailsTemp aligned with
         * listDocVente.
         */
        private void selectNewVendeur(LMBVendeur vendeur, int pos){
            Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_SPINNER_VENDEUR_SELECTED, vendeur.getPseudo());
            global = false;
            VenteLineDetailVendeur vLdV =  new VenteLineDetailVendeur(listDocVente.get(pos).getKeyValue(), vendeur.getKeyValue(), VenteLineDetailVendeur.Mode_attribution.DETAIL, listDocVente.get(pos).getPuTtc(), listDocVente.get(pos).getQuantity());
            detailsTemp.remove(pos);
            detailsTemp.add(pos, vLdV);
        }

        /**
         * Builds the final row, which assigns one seller to all lines. The quantity/price text is
         * hidden, and selection works by spinner, popup or search button following the same rules
         * as the line rows.
         */
        private View generateFullAssignationLine(View root){
            //Recup des views
            TextView nomArticle = root.findViewById(R.id.nom_article);
            TextView txtQtePrix = root.findViewById(R.id.quantite_prix_article);
            Spinner spinnerVendeurs = (SpinnerReselect) root.findViewById(R.id.spinner_vendeurs);
            TextView txtChangerVendeur = root.findViewById(R.id.txt_changer_vendeur);
            TextView btnRechercheVendeur = root.findViewById(R.id.button_search);

            nomArticle.setText(activity.getResources().getString(R.string.tout_attribuer_a));
            txtQtePrix.setVisibility(View.GONE);

            if(isSpinnerMode){
                // On ajoute le mode pour tout assigner avec à un vendeur
                if(vendeurs.size() > 5){
                    LMBVendeur vendeurDoc = DocHolder.getInstance().getNonNullCurrentDoc().getVendeur();
                    spinnerVendeurs.setVisibility(View.GONE);
                    txtChangerVendeur.setText(CommonsCore.getResourceString(activity, R.string.select));
                    txtChangerVendeur.setOnClickListener(v -> {
                        // The popup starts on the document seller. The chosen seller is written
                        // into every detail in global mode, then refreshLines and
                        // notifyDataSetChanged redraw the rows from those kept details.
                        SwitchVendeurPopup.show(activity, vendeurDoc, vendeur -> {
                            Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_SPINNER_ALL_LINES_SELECTED, vendeur);
                            global = true;
                            for (int i = 0 ; i < detailsTemp.size() ; i++) {
                                VenteLineDetailVendeur details = detailsTemp.get(i);
                                details.setIdVendeur(vendeur.getKeyValue());
                                details.setToGlobal();
                            }
                            refreshLines();
                            notifyDataSetChanged();
                        });
                    });
                }
                else {
                    txtChangerVendeur.setVisibility(View.GONE);
                    // This adapter puts the "select" prompt at position 0, so seller positions are
                    // shifted by one in onAllLinesAssignated.
                    spinnerVendeurs.setAdapter(new LMBAdvancedSpinnerAdapter<>(activity.getResources().getString(R.string.select), vendeurs));
                    spinnerVendeurs.setOnItemSelectedListener(onAllLinesAssignated);
                }
            }
            else{
                txtChangerVendeur.setVisibility(View.GONE);
                spinnerVendeurs.setVisibility(View.GONE);
                btnRechercheVendeur.setVisibility(View.VISIBLE);
                btnRechercheVendeur.setOnClickListener(onClickSearchListener);
            }

            return root;
        }

        /**
         * Listener for the all-lines spinner. Picking a seller writes it into every detail, sets
         * them to global mode and redraws the rows.
         */
        private AdapterView.OnItemSelectedListener onAllLinesAssignated = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_SPINNER_ALL_LINES_SELECTED, i);
                // La position 0 correspond à l'invite "select"
                if(i == 0) return;
                global = true;
                for (int j = 0 ; j < detailsTemp.size() ; j++) {
                    // The prompt shift is undone here: picking position 3 assigns vendeurs.get(2)
                    // to every line.
                    detailsTemp.get(j).setIdVendeur(vendeurs.get(i-1).getKeyValue());
                    detailsTemp.get(j).setToGlobal();
                }
                // Rebuilding keeps the edited details, because entries already in detailsTemp take
                // precedence over those refreshLines appends.
                refreshLines();
                notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }
}
