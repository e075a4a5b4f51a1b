/*
 * Phone layout of the seller history: it inflates its own layout, limits the types to those
 * returned for the "VENTE" ref, and starts the first query right away from initView. Depending on
 * a mapping variable, the seller is chosen either through a search popup button or through the
 * spinner. Popup results come back through refresh, which updates vendeur and the button label
 * before reloading. Two date pickers change from and to and reload.
 */
package fr.zalritia.commons.activities.historique.vendeur;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.popup.PopupRechercheVendeur;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.componants.RCDatePicker;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBHistoEventType;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.utils.DateUtils;

import java.util.Calendar;

public class PhoneHistoriqueVendeurFragment extends HistoriqueVendeurFragment {

    /**
     * Refresh code for which data.obj holds a long seller id, with -1 meaning no seller.
     */
    static final int CODE_REFRESH_VENDEUR = 99;
    private TextView btnSearch;

    PhoneHistoriqueVendeurFragment(Activity activity, ViewGroup container) {
        super(activity, container);
    }

    @Override
    public View initView() {
        mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.historique_vendeur_phone, container, false);
        initContent();
        // initContent has already set typeSelected, so this first query is limited to the sale
        // types.
        refreshList(typeSelected);
        return mainLayout;
    }

    @Override
    protected void initContent() {
        super.initContent();

        // When the popup is active, btnSearch is set. Otherwise it stays null, for example when
        // the spinner mode is active, and refresh() leaves it alone.
        if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.VENDEUR_POPUP_SEARCH_ACTIVATED).booleanValue()) {
            mainLayout.findViewById(R.id.histo_vendeur_spinner).setVisibility(View.GONE);
            btnSearch = mainLayout.findViewById(R.id.button_search);
            btnSearch.setVisibility(View.VISIBLE);
            btnSearch.setOnClickListener(v -> PopupRechercheVendeur.open(getActivity(), -1L));
        }else{
            initVendeurSpinner();
        }
        initDateSelecteur();
        typeSelected = LMBHistoEventType.getByRef("VENTE");
    }

    private void initDateSelecteur(){
        View fromPick = mainLayout.findViewById(R.id.p_date_picker_from);
        View toPick = mainLayout.findViewById(R.id.p_date_picker_to);
        TextView fromTxt = fromPick.findViewById(R.id.date_picker_text);
        TextView toTxt= toPick.findViewById(R.id.date_picker_text);
        new RCDatePicker(getActivity(), fromPick, fromTxt, fromTxt, Calendar.getInstance().getTime(),  date -> {
            this.from = date;
            refreshList(typeSelected);
        } );
        new RCDatePicker(getActivity(), toPick, toTxt, toTxt, Calendar.getInstance().getTime(),  date -> {
            // The start date is used as picked, while the end date is moved to the last hour of
            // its day so that day's actions stay in range.
            this.to = DateUtils.getDateAtLastHourOfDay(date);
            refreshList(typeSelected);
        } );
    }

    @Override
    public void refresh(LMBRefreshData data) {
        if(data.code == CODE_REFRESH_VENDEUR) {
            long id = (long) data.obj;
            if (id == -1) {
                vendeur = 0;
                if (btnSearch != null) btnSearch.setText(R.string.rechercher);
            }else {
                // The field is set first; the local variable of the same name then shadows it and
                // is used only for the button label.
                vendeur = id;
                LMBVendeur vendeur = (LMBVendeur) UIFront.getById(new LMBSimpleSelectById(LMBVendeur.class, id));
                if (btnSearch != null) btnSearch.setText(vendeur.getPseudo());
            }
        }else{
            // Any other refresh code drops the seller filter.
            vendeur = 0;
            if (btnSearch != null) btnSearch.setText(R.string.rechercher);
        }
        refreshList(typeSelected);
    }
}
