/*
 * Lets the user pick the seller of the current sale document, either one seller for every sale
 * line or a seller per line, and applies the choice only when the validate button is pressed.
 * initView inflates the layout, then initContent shows the global section and the line list
 * according to feature flags, and initListeners binds validation. refresh rebuilds that state:
 * code 11 applies a seller choice, and any other code reloads the lines from the document. Pending
 * per-line choices live in detailsTemp, index-aligned with listDocVente, and the global flag picks
 * GLOBAL or DETAIL attribution mode when validating.
 */
package fr.zalritia.rovercash.tablet.ui.activity.accueil;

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

import fr.zalritia.commons.activities.panier.Panier;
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
import fr.zalritia.rovercash.R;

import java.util.ArrayList;
import java.util.List;

public class AttributionVenteFragment extends LMBRefreshFragments {

    /**
     * Refresh code whose data.obj is a long[] {idDocLine, idVendeur}; any other code drops pending
     * choices and rebuilds them from the document.
     */
    private static final int CODE_REFRESH_DOCLINE_VENDEUR = 11;

    private View layoutAssignationGlobale;
    private TextView txtLabelAssigner;
    private ListView listAttribution;
    private Button btnValider;
    private Spinner spinnerVendeurs;
    private TextView txtChangerVendeur;
    /**
     * Sale lines of the current document in display order; entry i matches detailsTemp entry i and
     * adapter row i.
     */
    private List<LMBDocLineVente> listDocVente = new ArrayList<>();
    /**
     * Seller chosen in the global section, from the spinner or the switch popup; while it is null,
     * validation leaves the document's seller unchanged.
     */
    private LMBVendeur vendeurSelected;
    private boolean isFirstInit;
    /**
     * True when rows offer an in-place spinner or switch popup; false in search mode, where rows
     * show a button opening PopupRechercheVendeur. Set on each refresh.
     */
    private boolean isSpinnerMode = true;

    /**
     * Handler for the assign-all row in search mode; it passes -1 as the line id, the value that
     * refresh with code 11 treats as all lines.
     */
    private final View.OnClickListener onClickSearchListener = new PerformedClickListener(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_CLICK_RECHERCHE_VENDEUR) {
        @Override
        public void performClick(View v) {
            PopupRechercheVendeur.open(getActivity(), -1);
        }
    };


    /**
     * All sellers, loaded at construction and reloaded by refresh in spinner mode; spinner
     * positions index into this list. The double cast only changes the generic type.
     */
    private List<LMBVendeur> vendeurs = (List<LMBVendeur>) (List<?>) UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));

    /**
     * Vrai : le vendeur est attribué à toutes les lignes (mode GLOBAL).
     * <p>
     * Faux : le vendeur est attribué ligne par ligne (mode DETAIL).
     */
    private boolean global = true;

    /**
     * Pending seller detail per sale line, written to the lines only by the validate handler.
     */
    private List<VenteLineDetailVendeur> detailsTemp = new ArrayList<>();

    AttributionVenteFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, 1, onDataRefresh);
    }

    @Override
    public View initView() {
        View view = getLayoutInflater().inflate(R.layout.layout_attribution_vente_fragment, container, false);
        layoutAssignationGlobale = view.findViewById(R.id.layout_attribution_globale);
        txtLabelAssigner = (TextView) view.findViewById(R.id.txt_label_assigner_lignes);
        listAttribution = (ListView) view.findViewById(R.id.liste_document_vente);
        btnValider = (Button) view.findViewById(R.id.btn_valider_modification);

        spinnerVendeurs = (Spinner) view.findViewById(R.id.spinner_vendeurs);
        txtChangerVendeur = view.findViewById(R.id.txt_changer_vendeur);


        isFirstInit = true;
        initContent();
        initListeners();
        return view;
    }

    /**
     * Sets up the global section when the vendeurAssignation feature is on, and the per-line list
     * when vendeurAssignationLignes is on. Each section is hidden independently when its feature
     * is off.
     */
    private void initContent() {
        if (Fonctionnalites.vendeur.vendeurAssignation.get()) {
            layoutAssignationGlobale.setVisibility(View.VISIBLE);
            LMBVendeur vendeur = DocHolder.getInstance().getNonNullCurrentDoc().getVendeur();
            // Small lists use a spinner; larger ones use a text that opens a popup. For example, 3
            // sellers give a spinner and 6 give the popup text. The row views use the same
            // threshold of 5.
            if (vendeurs.size() <= 5) {
                txtChangerVendeur.setVisibility(View.GONE);
                spinnerVendeurs.setAdapter(new LMBAdvancedSpinnerAdapter(vendeurs));
                long keyVendeur = vendeur.getKeyValue();
                // Preselects the document's current seller by key; if no seller matches, the
                // spinner keeps its default position.
                for (int i = 0; i < vendeurs.size(); i++) {
                    if (vendeurs.get(i).getKeyValue() == keyVendeur) {
                        spinnerVendeurs.setSelection(i);
                        break;
                    }
                }
                spinnerVendeurs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        vendeurSelected = vendeurs.get(i);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        vendeurSelected = null;
                    }
                });
            } else {
                spinnerVendeurs.setVisibility(View.GONE);
                txtChangerVendeur.setText(vendeur.toString());
                // The popup starts from the document's seller captured here, and its callback
                // replaces both vendeurSelected and the shown label.
                txtChangerVendeur.setOnClickListener(view -> SwitchVendeurPopup.show(activity, vendeur, vendeurSelected -> {
                    this.vendeurSelected = vendeurSelected;
                    txtChangerVendeur.setText(vendeurSelected.toString());
                }));
            }
        } else {
            layoutAssignationGlobale.setVisibility(View.GONE);
        }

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
    public Integer getIdFragment() {
        return ATTRIBUTION_VENTE_FRAGMENT_ID;
    }

    @Override
    public void refresh(LMBRefreshData data) {
        // initContent may call refreshLines, which keeps any pending details already in
        // detailsTemp; the branch below then decides whether those are kept or rebuilt.
        initContent();
        // Spinner mode applies on tablets or when the popup search variable is off; otherwise the
        // global spinner is hidden and rows switch to search buttons.
        if (CommonsCore.isTabMode() || !MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.VENDEUR_POPUP_SEARCH_ACTIVATED)) {
            isSpinnerMode = true;
            spinnerVendeurs.setVisibility(View.VISIBLE);
            vendeurs = (List<LMBVendeur>) (List<?>) UIFront.getListOf(new LMBSimpleSelect(LMBVendeur.class));
            isFirstInit = true;
            // Reselects the document's seller by id, and only when the spinner is not already on
            // that position.
            for (int i = 0; i < vendeurs.size(); i++) {
                if (vendeurs.get(i).getKeyValue() == DocHolder.getInstance().getNonNullCurrentDoc().getIdVendeur()
                        && spinnerVendeurs.getSelectedItemPosition() != i) {
                    spinnerVendeurs.setSelection(i);
                    break;
                }
            }
        } else {
            isSpinnerMode = false;
            spinnerVendeurs.setVisibility(View.GONE);
        }
        if(data.code == CODE_REFRESH_DOCLINE_VENDEUR){
            // data.obj : {idDocLine, idVendeur} ; idDocLine à -1 pour toutes les lignes
            long[] idss = (long[]) data.obj;
            long idDocLine = idss[0];
            long idVendeur = idss[1];

            for(VenteLineDetailVendeur detail : detailsTemp){
                if((idDocLine == -1 && idVendeur != -1) || idDocLine == detail.getIdDocLine()) {
                    detail.setIdVendeur(idVendeur);
                }
            }
            // A single-line change switches to DETAIL mode; the all-lines case leaves the global
            // flag as it was.
            if(idDocLine != -1) {
                global = false;
            }
            // A fresh adapter redraws every row from the updated detailsTemp.
            listAttribution.setAdapter(new LineAssignationAdapter());
        }else{
            // Clearing first makes refreshLines rebuild each detail from the document, discarding
            // unvalidated choices.
            detailsTemp = new ArrayList<>();
            refreshLines();
        }
    }

    private void initListeners() {
        btnValider.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_CLICK_VALIDER) {
            @Override
            public void performClick(View v) {
                // Changes the document's seller only if a global choice exists and a current
                // document is held.
                if (vendeurSelected != null && DocHolder.getInstance().isNotNull()) {
                    DocHolder.getInstance().setVendeur(vendeurSelected);
                }

                // Relies on the index alignment kept by refreshLines: detailsTemp entry i goes to
                // line i.
                for (int i = 0; i < listDocVente.size(); i++) {
                    listDocVente.get(i).setDetailsVendeur(detailsTemp.get(i));
                }
                DocumentUtils.setDetailsModeAttribution(DocHolder.getInstance().getCurrentDoc(),
                    global ? VenteLineDetailVendeur.Mode_attribution.GLOBAL : VenteLineDetailVendeur.Mode_attribution.DETAIL);
                Toast.makeText(activity.getBaseContext(), activity.getResources().getString(R.string.modifications_validees), Toast.LENGTH_SHORT).show();
                // SHOW_PANIER is the refresh code sent back to the host.
                onDataRefresh.onDataRefresh(new LMBRefreshData(Panier.SHOW_PANIER));
            }
        });
    }

    /**
     * Collects only LMBDocLineVente entries from the document content and skips any other type.
     * Each line gets a detail: a copy built from its first existing seller detail, or otherwise
     * the basic details for the document.
     */
    private void refreshLines() {
        listDocVente = new ArrayList<>();
        List<?> docContentList = DocHolder.getInstance().getContentList();

        for (int i = 0; i < docContentList.size(); i++) {
            if (docContentList.get(i) instanceof LMBDocLineVente) {
                LMBDocLineVente docLine = (LMBDocLineVente) docContentList.get(i);

                listDocVente.add(docLine);

                if(!docLine.getDetailVendeur().isEmpty()){
                    detailsTemp.add(new VenteLineDetailVendeur(docLine.getDetailVendeur().get(0)));
                }else {
                    detailsTemp.add(DocumentUtils.getBasicDetailsForDocument(DocHolder.getInstance().getNonNullCurrentDoc(), docLine));
                }
            }
        }

        // Keeps the first listDocVente.size() entries, so details already pending win over the
        // ones just appended. For example, 3 pending plus 3 appended make 6, and indices 3 to 5
        // are removed; when detailsTemp started empty, the new ones remain.
        detailsTemp.subList(listDocVente.size(), detailsTemp.size()).clear();
        listAttribution.setAdapter(new LineAssignationAdapter());
    }

    /**
     * One row per sale line plus a final assign-all row; 3 lines give 4 rows, with row 3 assigning
     * all. Rows read listDocVente directly, so getItem and getItemId carry no data.
     */
    private class LineAssignationAdapter extends BaseAdapter {
        /**
         * Shadows the fragment's field and is shared by all rows of this adapter; each line row
         * overwrites it with that row's seller.
         */
        LMBVendeur vendeurSelected;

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
        public View getView(int i, View view, ViewGroup viewGroup) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // A fresh view is inflated on every call and the recycled view is ignored, so
            // listeners set for one row never stay on another.
            View convertView = inflater.inflate(R.layout.accueil_attribution_liste_item, null, false);

            if (i < listDocVente.size()) {
                return generateLineAssignationView(convertView, listDocVente.get(i), i);
            } else {
                return generateFullAssignationLine(convertView);
            }
        }

        private View generateLineAssignationView(View convertView, LMBDocLineVente lineVente, final int i) {

            // Defaults to the document's seller, then is replaced by the seller whose key matches
            // this row's pending detail.
            vendeurSelected = DocHolder.getInstance().getNonNullCurrentDoc().getVendeur();

            TextView nomArticle = convertView.findViewById(R.id.nom_article);
            TextView quantite_prix_article = convertView.findViewById(R.id.quantite_prix_article);
            SpinnerReselect spinnerVendeurs = convertView.findViewById(R.id.spinner_vendeurs);
            TextView txtChangerVendeur = convertView.findViewById(R.id.txt_changer_vendeur);
            TextView buttonAssignerVendeur = convertView.findViewById(R.id.button_search);

            nomArticle.setText(lineVente.getArticle().getLibelle());
            quantite_prix_article.setText(lineVente.getQuantity().intValue() + " x " + LMBPriceDisplay.getDisplayablePriceWithDevise(lineVente.getArticle().getPuTTC()));

            spinnerVendeurs.setAdapter(new VendeurSpinnerAdapter(vendeurs));

            long idCurrentVendeur = detailsTemp.get(i).getIdVendeur();

            int posCurrentVendeur = -1;
            // Has no break, so the last match wins; posCurrentVendeur stays -1 when no seller
            // matches.
            for (int ii = 0; ii < vendeurs.size(); ii++) {
                if (idCurrentVendeur == vendeurs.get(ii).getKeyValue()) {
                    vendeurSelected = vendeurs.get(ii);
                    posCurrentVendeur = ii;
                }
            }
            if (isSpinnerMode) {
                if (vendeurs.size() > 5) {
                    spinnerVendeurs.setVisibility(View.GONE);
                    txtChangerVendeur.setText(vendeurSelected.toString());
                    // A popup choice updates the label and records a DETAIL-mode detail for this
                    // row through selectNewVendeur.
                    txtChangerVendeur.setOnClickListener(v -> SwitchVendeurPopup.show(activity, vendeurSelected, vendeurSelected -> {
                        this.vendeurSelected = vendeurSelected;
                        txtChangerVendeur.setText(vendeurSelected.toString());
                        selectNewVendeur(vendeurSelected, i);
                    }));

                } else {
                    txtChangerVendeur.setVisibility(View.GONE);
                    // The pending seller is preselected with no listener attached, and the
                    // listener is added only afterwards, because selectNewVendeur also switches
                    // the document to DETAIL mode.
                    spinnerVendeurs.setOnItemSelectedListener(null);
                    spinnerVendeurs.setSelection(posCurrentVendeur, false);
                    spinnerVendeurs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            LMBVendeur selectedVendeur = (LMBVendeur) spinnerVendeurs.getAdapter().getItem(position);
                            selectNewVendeur(selectedVendeur, i);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
                }
            } else {
                spinnerVendeurs.setVisibility(View.GONE);
                txtChangerVendeur.setVisibility(View.GONE);
                buttonAssignerVendeur.setVisibility(View.VISIBLE);
                // Shows the matched seller's pseudo, or the search label when the row has no known
                // seller.
                buttonAssignerVendeur.setText(posCurrentVendeur > -1 ? vendeurs.get(posCurrentVendeur).getPseudo() : activity.getResources().getString(R.string.rechercher));
                buttonAssignerVendeur.setOnClickListener(new PerformedClickListener(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_CLICK_RECHERCHE_VENDEUR) {
                    @Override
                    public void performClick(View v) {
                        LMBDocLineVente lineVente = listDocVente.get(i);
                        // The line key sent to the popup is the idDocLine value that refresh with
                        // code 11 matches against.
                        PopupRechercheVendeur.open(getActivity(), lineVente.getKeyValue());
                    }
                });
            }


            return convertView;
        }

        /**
         * Replaces the row's pending detail with a DETAIL-mode one built from the line key, the
         * seller key, and the line's unit price and quantity. It also sets the document to DETAIL
         * mode. Removing and re-adding at index i keeps detailsTemp aligned with listDocVente.
         */
        private void selectNewVendeur(LMBVendeur selectedVendeur, final int i) {
            Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_SPINNER_VENDEUR_SELECTED, selectedVendeur.getPseudo());
            global = false;

            VenteLineDetailVendeur detail = new VenteLineDetailVendeur(listDocVente.get(i).getKeyValue(),
                    selectedVendeur.getKeyValue(),
                    VenteLineDetailVendeur.Mode_attribution.DETAIL,
                    listDocVente.get(i).getPuTtc(), listDocVente.get(i).getQuantity());
            detailsTemp.remove(i);
            detailsTemp.add(i, detail);
        }

        /**
         * Builds the last row, labelled to assign every line, with the quantity and price text
         * hidden; it uses the same three modes as the line rows.
         */
        private View generateFullAssignationLine(View convertView) {
            TextView nomArticle = convertView.findViewById(R.id.nom_article);
            TextView quantite_prix_article = convertView.findViewById(R.id.quantite_prix_article);
            SpinnerReselect spinnerVendeurs = convertView.findViewById(R.id.spinner_vendeurs);
            TextView txtChangerVendeur = convertView.findViewById(R.id.txt_changer_vendeur);
            TextView buttonAssignerVendeur = convertView.findViewById(R.id.button_search);

            nomArticle.setText(activity.getResources().getString(R.string.tout_attribuer_a));
            quantite_prix_article.setVisibility(View.GONE);

            if (isSpinnerMode) {
                if (vendeurs.size() > 5) {
                    LMBVendeur vendeur = DocHolder.getInstance().getNonNullCurrentDoc().getVendeur();
                    spinnerVendeurs.setVisibility(View.GONE);
                    txtChangerVendeur.setText(CommonsCore.getResourceString(activity, R.string.select));
                    // A popup choice sets the chosen seller on every pending detail, marks each
                    // one global and sets GLOBAL mode. refreshLines then keeps these full-length
                    // pending details and redraws the rows.
                    txtChangerVendeur.setOnClickListener(v -> SwitchVendeurPopup.show(activity, vendeur, vendeurChoisi -> {
                        Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_SPINNER_ALL_LINES_SELECTED, vendeurChoisi);
                        global = true;
                        for (int ii = 0; ii < detailsTemp.size(); ii++) {
                            detailsTemp.get(ii).setIdVendeur(vendeurChoisi.getKeyValue());
                            detailsTemp.get(ii).setToGlobal();
                        }
                        refreshLines();
                        notifyDataSetChanged();
                    }));
                } else {
                    txtChangerVendeur.setVisibility(View.GONE);
                    // This adapter puts a "select" prompt at position 0, so sellers are offset by
                    // one.
                    spinnerVendeurs.setAdapter(new LMBAdvancedSpinnerAdapter(activity.getResources().getString(R.string.select), vendeurs));
                    spinnerVendeurs.setOnItemSelectedListener(onAllLinesAssignated);
                }
            } else {
                txtChangerVendeur.setVisibility(View.GONE);
                spinnerVendeurs.setVisibility(View.GONE);
                buttonAssignerVendeur.setVisibility(View.VISIBLE);
                buttonAssignerVendeur.setOnClickListener(onClickSearchListener);
            }

            return convertView;
        }

        // Position 0 : invite « select », les vendeurs commencent à la position 1
        private AdapterView.OnItemSelectedListener onAllLinesAssignated = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                Log_User.logClick(Log_User.Element.PANIER_FRAGMENT_ATTRIBUTION_VENTE_SPINNER_ALL_LINES_SELECTED, i);
                // Position 0 is the prompt and also the initial selection, so it changes nothing.
                if (i == 0) return;
                global = true;
                for (int ii = 0; ii < detailsTemp.size(); ii++) {
                    // Maps the spinner position back to a seller index; for example, position 3
                    // selects vendeurs[2].
                    detailsTemp.get(ii).setIdVendeur(vendeurs.get(i - 1).getKeyValue());
                    detailsTemp.get(ii).setToGlobal();
                }

                refreshLines();
                notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    /**
     * Seller spinner for line rows with its prompt hidden, so spinner positions equal indices in
     * vendeurs; setSelection(posCurrentVendeur) in the row code depends on this.
     */
    private class VendeurSpinnerAdapter extends LMBAdvancedSpinnerAdapter<LMBVendeur> {

        private VendeurSpinnerAdapter(List<LMBVendeur> listItems) {
            super(listItems);
            hidePrompt();
        }

        @Override
        public View getDropDownView(int i, View convertView, ViewGroup viewGroup) {
            LinearLayout ligne = (LinearLayout) mInflater.inflate(getDropDownLayoutId(), viewGroup, false);
            TextView libelle = ligne.findViewById(getDropDownLayoutTextViewId());
            // The label comes from the fragment's vendeurs list, which is the same list the row
            // code passes to this adapter.
            libelle.setText(vendeurs.get(i).toString());

            View separator = new View(ligne.getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.convertDpToPixel(1, ligne.getContext()));
            separator.setLayoutParams(layoutParams);
            // Every item except the last gets the lighter separator color.
            separator.setBackgroundResource(i < getCount() - 1 ? R.color.gris_clair_clair : R.color.gris_clair);
            ligne.addView(separator);

            // Sets an accessibility description built from the seller's label.
            ligne.setContentDescription(DisplayUtils.formatStrToContentDescription("vendeurs " + libelle.getText()));
            return ligne;
        }
    }
}
