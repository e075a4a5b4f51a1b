/*
 * Shows a read-only summary of one client as a list: a header row with the name, then icon blocs
 * for category, loyalty, contact, address and custom characteristics. Which blocs appear depends
 * on the app template, the client's confidentiality and the access settings. InfoClientAdapter
 * picks the blocs once, when initView sets it, and each bloc is a FillFieldBloc filled with
 * InfoClientLine rows. Balance lines start with a placeholder and fill in when the client's
 * asynchronous balance callback returns. Buttons either pass the client to the subclass for the
 * current sale or notify the host through onDataRefresh; refresh either redraws the list or
 * re-applies the seller permission to the full-record link.
 */
package fr.zalritia.commons.activities.clients;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.graphics.typeface.FideliteImagesCompoundView;
import fr.zalritia.commons.graphics.view.blocViewContent.FillFieldBloc;
import fr.zalritia.commons.graphics.view.fillField.DisplayFieldLine;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.caracteristique.ClientCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClientAvoir;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class ClientsInfoFragment extends LMBRefreshFragments {

    /**
     * Code sent through onDataRefresh, together with the client, when the menu icon is tapped in
     * GL mode.
     */
    public static final int OPEN_MENU_OPTIONS = 666;
    private final Client client;

    public ClientsInfoFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, Client client, boolean isExterne) {
        super(activity, container, onDataRefresh);
        this.client = client;
        this.isExterne = isExterne;
    }

    private final boolean isExterne;

    private TextView txtFicheComplete;
    private Button btnSelectClient;
    private ListView clientInfoListView;

    @Override
    public void refresh(LMBRefreshData refreshData) {
        // Code 777 only refreshes the seller permissions
        if (refreshData.code != 777) {
            ((BaseAdapter) clientInfoListView.getAdapter()).notifyDataSetChanged();
        } else {
            refreshPermission();
        }
    }

    @Override
    public View initView() {
        View layout = getLayoutInflater().inflate(R.layout.fragment_clients_affichage, container, false);
        txtFicheComplete = layout.findViewById(R.id.layout_fiche_complete);
        clientInfoListView = layout.findViewById(R.id.info_client_list_view);
        btnSelectClient = layout.findViewById(R.id.btn_select_client);
        btnSelectClient.setOnClickListener(new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_SELECTIONNER, new Object[]{client.getNom_complet()}) {
            @Override
            public void performClick(View v) {
                onSelectForCurrentVente(client);
            }
        });

        setAppiumIds();

        // The seller permission is applied first; the template and access checks below can then
        // hide the link regardless of it.
        refreshPermission();
        // In GL mode the menu icon takes the place of the full-record link, which this branch
        // hides.
        if (ApplicationTemplate.isGL()) {
            View v = layout.findViewById(R.id.img_menu_client);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(v1 -> {
                onDataRefresh.onDataRefresh(OPEN_MENU_OPTIONS, client);
            });
            txtFicheComplete.setVisibility(View.GONE);
        } else {
            if (ActionAccess.getInstance().displayFullFicheClient()) {
                txtFicheComplete.setOnClickListener(new PerformedClickListener(Log_User.Element.CLIENT_ANNUAIRE_FICHE_COMPLETE, new Object[]{client.getNom_complet()}) {
                    @Override
                    public void performClick(View v) {
                        // Notifies the host with no code and no data.
                        onDataRefresh.onDataRefresh();
                    }
                });
            } else {
                txtFicheComplete.setVisibility(View.GONE);
            }
        }
        // The blocs are chosen once here, from the client and the settings as they are at this
        // moment.
        clientInfoListView.setAdapter(new InfoClientAdapter());

        return layout;
    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_INFO_FRAGMENT_ID;
    }

    private void refreshPermission() {
        // The link is visible only when the current seller can administer clients.
        txtFicheComplete.setVisibility(VendeurHolder.getInstance().getCurrent().canAdminClients() ? View.VISIBLE : View.GONE);
    }

    public abstract void onSelectForCurrentVente(Client currentClient);

    private class InfoClientAdapter extends BaseAdapter {

        /**
         * The order in this list is the display order below the header row.
         */
        private List<InfoClientBloc> blocs = new ArrayList<>();

        InfoClientAdapter() {
            if (ApplicationTemplate.isGL()) {
                blocs.add(getCategorieBloc());
            }
            blocs.add(getFideliteBloc());
            // Contact and address blocs are left out for a GL client flagged confidential; every
            // other client shows them.
            if (!(client instanceof GLClient) || !((GLClient) client).isConfidentiel()) {
                blocs.add(getContactBloc());
                blocs.add(getAdressBloc());
            }
            List<ClientCarac> clientCaracs = client.getListOfCaracs();
            // Characteristics get a bloc only when the access setting allows it and the client has
            // at least one.
            if (ActionAccess.getInstance().caracClients() && clientCaracs.size() > 0) {
                blocs.add(getCaracsBloc(clientCaracs));
            }
        }

        @Override
        public int getCount() {
            // One extra row is added for the name header at position 0, so row i shows blocs.get(i
            // - 1).
            return blocs.size() + 1;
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
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (i == 0) {
                return getLibClientLine();
            }
            return blocs.get(i - 1).initBloc(activity);
        }

        private View getLibClientLine() {
            View view = activity.getLayoutInflater().inflate(R.layout.fragment_client_lib_line, null, false);
            // Loyalty images are filled only for a GL client in GL mode; otherwise the view keeps
            // its inflated state.
            if (ApplicationTemplate.isGL() && client instanceof GLClient) {
                FideliteImagesCompoundView fideliteImagesCompoundView = view.findViewById(R.id.client_loyalty);
                fideliteImagesCompoundView.display(((GLClient) client));
            }
            TextView textView = view.findViewById(R.id.client_txt_nom);
            textView.setText(client.getNameToDisplayRC(activity, true));
            return view;
        }
    }

    private InfoClientBloc getCategorieBloc() {
        InfoClientBloc infoClientBloc = new InfoClientBloc(ContextCompat.getDrawable(getActivity(), R.drawable.copy));
        // Fallback label, kept when reading the category throws a NullPointerException.
        String libCateg = "N.A";
        try {
            libCateg = client.getLibCateg();
        } catch (NullPointerException ignored) {
        }

        infoClientBloc.addFieldFillLine(
                new InfoClientLine(
                        CommonsCore.getResourceString(activity, R.string.client_categorie),
                        libCateg));

        return infoClientBloc;
    }

    private InfoClientBloc getFideliteBloc() {
        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.heart_green);
        InfoClientBloc infoClientBloc = new InfoClientBloc(d);
        if (client instanceof GLClient) {
            String numFidelite = client.getNum_fidelite();
            // A blank number adds no line. For 1234567890 (ten characters) the loop adds six
            // asterisks and the substring keeps 7890, giving ******7890; with four characters or
            // fewer the loop does not run and Math.max keeps the start at 0, so the whole number
            // shows.
            if (StringUtils.isNotBlank(numFidelite)) {
                // Mask all but the last four characters
                int len = numFidelite.length();
                String numFideliteCorr = "";
                for (int i = 0; i < len - 4; i++) {
                    numFideliteCorr += "*";
                }
                numFideliteCorr += numFidelite.substring(Math.max(0, len - 4), len);

                infoClientBloc.addFieldFillLine(
                        new InfoClientLine(
                                CommonsCore.getResourceString(activity, R.string.fiche_client_numero_fidelite),
                                numFideliteCorr));
            }

            // GL clients show a points balance and a coupon count with total value; other clients
            // show category, billing type, points only with an active account, and the credit note
            // balance.
            infoClientBloc.addFieldFillLine(
                    new InfoClientLine(
                            CommonsCore.getResourceString(activity, R.string.solde),
                            activity.getString(R.string.x_points, this.client.getNbFidelityPoints().toPlainString()))
            );

            infoClientBloc.addFieldFillLine(
                    new InfoClientLine(
                            activity.getString(R.string.bon_achats),
                            activity.getString(R.string.nb_bons, ((GLClient) this.client).getNbCoupons(),
                                    LMBPriceDisplay.getDisplayablePrice(((GLClient) this.client).getCouponsValue(), true)))
            );

        } else {
            infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.category), this.client.getLibCateg()));
            infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.facturation), this.client.getTypeFacturationLibelle(activity)));
            if (this.client.hasActiveFidelityAccount()) {
                infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.fidelite),
                        activity.getString(R.string.x_pts, this.client.getNbFidelityPoints().toPlainString())));
            }
            infoClientBloc.addFieldFillLine(new SoldeAvoirLine());
        }

        // The wallet line is added for both kinds of client whenever the wallet setting is on.
        if (RoverCashVariableInstance.PORTE_MONNAIE_ACTIF.get()) {
            infoClientBloc.addFieldFillLine(new PorteMonnaieLine());
        }

        return infoClientBloc;
    }

    private InfoClientBloc getContactBloc() {
        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.phone);
        InfoClientBloc infoClientBloc = new InfoClientBloc(d);
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.display_tel), client.getTel1()));
        // The second phone appears only when it is filled, while the first phone and the mail
        // always get a line; blank values show the not-filled hint.
        if (StringUtils.isNotBlank(client.getTel2())) {
            infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.display_tel_fix), client.getTel2()));
        }
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.mail), client.getMail()));
        return infoClientBloc;
    }

    private InfoClientBloc getAdressBloc() {
        Drawable d = ContextCompat.getDrawable(getActivity(), R.drawable.envelope_full);
        InfoClientBloc infoClientBloc = new InfoClientBloc(d);
        String adresse = client.getAdresse();
        // A null address becomes an empty string, which InfoClientLine then shows with the
        // not-filled hint.
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.address), (adresse != null ? client.getAdresse().trim() : "")));
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.postal_code), client.getCp()));
        infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.city), client.getVille()));
        // The country is looked up by id; when no row is found the country line still appears,
        // with an empty value.
        LMBPays pays = (LMBPays) UIFront.getById(new LMBSimpleSelectById(LMBPays.class, client.getId_pays()));
        if (pays != null)
            infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.country), pays.getLib(activity)));
        else
            infoClientBloc.addFieldFillLine(new InfoClientLine(CommonsCore.getResourceString(activity, R.string.country), ""));

        return infoClientBloc;
    }

    private InfoClientBloc getCaracsBloc(List<ClientCarac> caracs) {
        InfoClientBloc infoClientBloc = new InfoClientBloc(ContextCompat.getDrawable(getActivity(), R.drawable.bookmark_128));
        for (ClientCarac carac : caracs) {
            // Characteristics with no definition or no type fall back to showing the raw stored
            // value.
            if (carac.getCarac() != null && carac.getCarac().getTypeCarac() != null) {
                switch (carac.getCarac().getTypeCarac()) {
                    case DATE:
                        try {
                            String valueStr = carac.getValue();
                            // A DATE value is parsed with the request formatter and shown again in
                            // display format; a value that fails to parse is shown as stored.
                            Date valueDate = LMBDateFormatters.getFormatterForRequest(true).parse(valueStr);
                            String valueStrDate = LMBDateDisplay.getDisplayableDate(valueDate, true);
                            infoClientBloc.addFieldFillLine(new InfoClientLine(carac.getLib(), valueStrDate));
                        } catch (ParseException e) {
                            infoClientBloc.addFieldFillLine(new InfoClientLine(carac.getLib(), carac.getValue()));
                        }
                        break;
                    default:
                        infoClientBloc.addFieldFillLine(new InfoClientLine(carac.getLib(), carac.getValue()));
                        break;
                }
            } else {
                infoClientBloc.addFieldFillLine(new InfoClientLine(carac.getLib(), carac.getValue()));
            }
        }
        return infoClientBloc;
    }

    /**
     * Bloc with a leading icon; its rows are placed in fragment_client_bloc_container.
     */
    private static class InfoClientBloc extends FillFieldBloc {

        private Drawable icone;

        public InfoClientBloc(Drawable d) {
            super(null);
            icone = d;
        }

        @Override
        protected int getBlocViewResId() {
            return R.layout.fragment_client_info_bloc;
        }

        @Override
        public int getContainerResId() {
            return R.id.fragment_client_bloc_container;
        }

        @Override
        public void initOtherBlocContents() {
            ((ImageView) mLayout.findViewById(R.id.client_data_bloc_icone)).setImageDrawable(icone);
        }

        @Override
        public int getTitleResId() {
            return 0;
        }

    }

    /**
     * Read-only label and value row; the value is passed as the line's default value.
     */
    private static class InfoClientLine extends DisplayFieldLine {
        public InfoClientLine(String lib, String value) {
            super(lib, null, value);
        }

        @Override
        public int getResLayoutId() {
            return R.layout.fragment_client_info_line;
        }

        @Override
        public int getTitleResId() {
            return R.id.client_data_line_title;
        }

        @Override
        public int getValueResId() {
            return R.id.client_data_line_field_container;
        }

        @Override
        public void initOtherContent(Context context) {
            // A blank or missing value gets the not-filled hint instead of empty text.
            if (StringUtils.isBlank(getDefaultValue())) {
                valueTv.setHint(CommonsCore.getResourceString(context, R.string.non_renseigne_masc));
            }
        }
    }

    /**
     * Credit note balance row that shows a dash until the asynchronous balance arrives.
     */
    private class SoldeAvoirLine extends InfoClientLine {
        public SoldeAvoirLine() {
            super(CommonsCore.getResourceString(activity, R.string.avoirs), "-");
        }

        @Override
        public void initOtherContent(Context context) {
            super.initOtherContent(context);
            // The result can arrive later, so valueTv is updated on the UI thread, where the
            // formatted amount replaces the dash.
            client.getSoldeAvoirs(null, new LMBClientAvoir.SoldeResult() {
                @Override
                public void onResult(final BigDecimal solde) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            valueTv.setText(LMBPriceDisplay.getDisplayablePrice(solde, true));
                        }
                    });
                }
            });
        }
    }

    private class PorteMonnaieLine extends InfoClientLine {
        public PorteMonnaieLine() {
            super(CommonsCore.getResourceString(activity, R.string.porte_monnaie), "-");
        }

        @Override
        public void initOtherContent(Context context) {
            super.initOtherContent(context);
            // Same pattern as the credit note line, applied to the wallet balance.
            client.getSoldePorteMonnaie(new LMBClientAvoir.SoldeResult() {
                @Override
                public void onResult(final BigDecimal solde) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            valueTv.setText(LMBPriceDisplay.getDisplayablePrice(solde, true));
                        }
                    });
                }
            });
        }
    }

    private void setAppiumIds(){
        Appium.setId(txtFicheComplete, Appium.AppiumId.CLIENTS_AFFICHER_FICHE_CLIENT);
        Appium.setId(btnSelectClient, Appium.AppiumId.CLIENTS_SELECT_CLIENT);
    }
}
