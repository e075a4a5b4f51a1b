/*
 * Draws one group of cheques under a clickable header and keeps the header's selected mark in step
 * with its rows. The constructor takes over each row's click listener and adds the row's view,
 * with an 8 dp bottom margin, to the group's container. A header click selects or clears every
 * row, while a row click toggles that row and then checks whether the whole group is selected.
 * Each row change goes through setSelectedWithUpdate, so the owning screen's totals refresh.
 */
package fr.zalritia.commons.activities.caisse.componants.cheques;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

/**
 * Layout commun aux chèques cadeaux et chèque délivré par un parténaire commercial
 * Dessine une ligne d'en-tête et versat la liste de ChequeCadeau appartenant à un opérateur particulier
 */

public class ChequeCadeauLayout {
    private View rootView;
    private List<BaseChequeScreen.ChequeView>  tickets;
    /**
     * Header state. The header toggle reads it, so it must match the rows; the row listener keeps
     * it in step.
     */
    private boolean selected;

    public ChequeCadeauLayout(String libelle, List<BaseChequeScreen.ChequeView> tickets, LayoutInflater inflater){
        this.tickets = tickets;

        rootView = inflater.inflate(R.layout.cheque_cadeau_layout, null, false);

        TextView txtTitre = rootView.findViewById(R.id.title_type_tickets);
        FrameLayout titreContainer = rootView.findViewById(R.id.line_type_cheque);
        ViewGroup ticketsContainer = rootView.findViewById(R.id.container_tickets);

        setSelected(false);
        txtTitre.setText(libelle);
        // Every row is set to the opposite of the header flag rather than flipped on its own, so a
        // partly selected group becomes fully selected; each row also refreshes the totals.
        titreContainer.setOnClickListener(v -> {
            if(!selected){
                Log_User.logClick(Log_User.Element.CAISSE_CONTROLE_CHEQUE_SELECT_TYPE, libelle);
            }else{
                Log_User.logClick(Log_User.Element.CAISSE_CONTROLE_CHEQUE_UNSELECT_TYPE, libelle);
            }
            for(BaseChequeScreen.ChequeView ticket : tickets){
                ticket.getView().findViewById(R.id.txtDesignation).setSelected(!selected);
                ticket.setSelectedWithUpdate(!selected);
            }
            setSelected(!selected);
        });

        ticketsContainer.removeAllViews();
        // Row views must not already have a parent, because addView rejects a view attached
        // elsewhere; the screen leaves grouped rows out of its own container.
        for (final BaseChequeScreen.ChequeView chequeView : tickets){
            View view = chequeView.getView();
            view.setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
                @Override
                public void performClick(View v) {
                    if(!chequeView.isSelected()){
                        Log_User.logClick(Log_User.Element.CAISSE_CLICK_ADD_CHEQUE, chequeView.getMontant(), chequeView.getLibOperator(), chequeView.getBarCode());
                    }else{
                        Log_User.logClick(Log_User.Element.CAISSE_CLICK_REMOVE_CHEQUE, chequeView.getMontant(), chequeView.getLibOperator(), chequeView.getBarCode());
                    }
                    // Any row change first drops the header mark, then sets it again only if every
                    // row ends up selected.
                    if(selected){
                        setSelected(false);
                    }
                    view.findViewById(R.id.txtDesignation).setSelected(!chequeView.isSelected());
                    chequeView.setSelectedWithUpdate(!chequeView.isSelected());
                    if(areAllChequeSelected()){
                        setSelected(true);
                    }
                }
            });
            // Ajout d'une marge
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, (int) DisplayUtils.convertDpToPixel(8, rootView.getContext()));
            view.setLayoutParams(params);
            ticketsContainer.addView(view);
        }

    }

    /**
     * Vérifie si tout les chèques de la liste sont sélectionné
     */

    private boolean areAllChequeSelected(){
        // Returns true for an empty list.
        for (BaseChequeScreen.ChequeView chequeView : tickets){
            if(!chequeView.isSelected()){
                return false;
            }
        }
        return true;
    }

    /**
     * Toggles only the header's selected icon; the rows are not touched.
     */
    public void setSelected(boolean selected){
        this.selected = selected;
        rootView.findViewById(R.id.imgSelected).setVisibility(this.selected ? View.VISIBLE : View.GONE);
    }

    public View getView(){
        return rootView;
    }
}
