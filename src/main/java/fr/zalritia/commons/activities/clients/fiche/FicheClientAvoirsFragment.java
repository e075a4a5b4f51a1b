/*
 * Shows a client's avoirs as a list inside the client record frame. initView inflates the layout,
 * keeps the header, list and empty-state views, then starts an asynchronous load while a progress
 * overlay is displayed. The load callback posts to the UI thread, dismisses the overlay and passes
 * the result to displayListAvoirs. A non-empty result is sorted newest first and bound to an inner
 * adapter, and an empty one hides the header and list and shows the no-result layout instead.
 * refresh does nothing, so the list is loaded only when the view is built.
 */
package fr.zalritia.commons.activities.clients.fiche;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.LMBRefreshFragments;
import fr.zalritia.commons.graphics.OnDataRefresh;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClientAvoir;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FicheClientAvoirsFragment extends LMBRefreshFragments {


    private ListView lstViewObjectsAvoirs;
    private LinearLayout layoutNoResult;
    private View layoutHeaderAvoirs;
    /**
     * Set in initView and reused by the row adapter, so rows can only be inflated after initView
     * has run.
     */
    private LayoutInflater inflater;
    /**
     * Shared by every row; when formatting fails, the row falls back to the creation date string.
     */
    private SimpleDateFormat dateFormatter = LMBDateFormatters.getFrenchDateAndTimeFormatter(true);
    private Client client;

    public FicheClientAvoirsFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh, Client client) {
        super(activity, container, onDataRefresh);
        this.client = client;
    }

    /**
     * Affectation du layout du fragment à l'objet layout
     */
    @Override
    public View initView() {
        inflater = getLayoutInflater();
        View fragmentAvoir = inflater.inflate(R.layout.fragment_fiche_client_avoirs, container, false);
        layoutHeaderAvoirs = fragmentAvoir.findViewById(R.id.layout_header_avoir);
        lstViewObjectsAvoirs = fragmentAvoir.findViewById(R.id.lst_objects_avoir);
        layoutNoResult = fragmentAvoir.findViewById(R.id.layout_no_result_avoir);

        initListAvoirs();

        return fragmentAvoir;
    }

    @Override
    public void refresh(LMBRefreshData data) {

    }

    @Override
    public Integer getIdFragment() {
        return CLIENT_AVOIRS_FRAGMENT_ID;
    }

    //region AVOIRS
    private void initListAvoirs() {
        // The overlay stays up until the load callback dismisses it on the UI thread.
        final LMBSVProgressHUD loading = new LMBSVProgressHUD(getActivity()).showInView(400);
        LMBClientAvoir.getAvoirsUseFromClient(null, client, new LMBClientAvoir.AvoirsResult() {
            @Override
            public void run(final LMBClientAvoir.ResultAvoirs result) {
                // Dismissing the overlay and updating views are posted to the UI thread, because
                // Android views may only be changed from that thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.dismiss();
                        displayListAvoirs(result.avoirs);
                    }
                });
            }
        });
    }

    private void displayListAvoirs(List<LMBClientAvoir> avoirs) {

        if (avoirs.size() > 0) {
            // Sorts the list it receives in place, newest date first. An avoir with no date comes
            // first. Two equal dates, or two missing dates, compare as equal.
            Collections.sort(avoirs, new Comparator<LMBClientAvoir>() {
                @Override
                public int compare(LMBClientAvoir o1, LMBClientAvoir o2) {
                    Date dateOne = o1.getMostRecentDate();
                    Date dateTwo = o2.getMostRecentDate();

                    if (dateOne == null || dateTwo == null) {
                        if (dateOne == null) return (dateTwo == null) ? 0 : -1;
                        return 1;
                    }

                    // The reversed comparison puts the newest first: if o1 is dated before o2,
                    // dateTwo.compareTo(dateOne) is positive, so o1 sorts after o2.
                    return dateTwo.compareTo(dateOne);

                }

            });
            layoutNoResult.setVisibility(View.GONE);
            layoutHeaderAvoirs.setVisibility(View.VISIBLE);
            lstViewObjectsAvoirs.setVisibility(View.VISIBLE);
            // The adapter keeps the sorted list it is given, without copying it.
            lstViewObjectsAvoirs.setAdapter(new AvoirsListAdapter(avoirs));
        } else {
            layoutHeaderAvoirs.setVisibility(View.GONE);
            lstViewObjectsAvoirs.setVisibility(View.GONE);
            layoutNoResult.setVisibility(View.VISIBLE);
        }

    }

    private class AvoirsListAdapter extends BaseAdapter {
        private List<LMBClientAvoir> avoirs;

        private AvoirsListAdapter(List<LMBClientAvoir> avoirs) {
            this.avoirs = avoirs;
        }

        @Override
        public int getCount() {
            return avoirs.size();
        }

        @Override
        public Object getItem(int position) {
            return avoirs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the avoir's key value as the row ID.
            return avoirs.get(position).getKeyValue();
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LMBClientAvoir obj = avoirs.get(position);

            AvoirHolder holder;
            // A recycled view is reused only if it carries a holder tag; otherwise a new row is
            // inflated and its four text views are cached in a holder set as its tag.
            if (convertView != null && convertView.getTag() != null) {
                holder = (AvoirHolder) convertView.getTag();
            } else {
                // Rows reuse the history document line layout, so its designation, state and
                // amount fields show the barcode, the availability label and the amount.
                convertView = inflater.inflate(R.layout.object_fiche_client_histo_document_line, parent, false);

                holder = new AvoirHolder();

                holder.date = convertView.findViewById(R.id.historique_object_documents_date);
                holder.designation = convertView.findViewById(R.id.historique_object_documents_designation);
                holder.etat = convertView.findViewById(R.id.historique_object_documents_etat);
                holder.montant = convertView.findViewById(R.id.historique_object_documents_montant_ttc);

                convertView.setTag(holder);
            }

            // Formatting a null date throws, so an avoir without a most recent date, or any other
            // formatting failure, shows the creation date string instead.
            try {
                Date date = obj.getMostRecentDate();
                String dateStr = dateFormatter.format(date);
                holder.date.setText(dateStr);
            } catch (Exception e) {
                holder.date.setText(obj.getDateCreationAsString());
            }
            holder.designation.setText(obj.getCodeBarre());
            // Shows the available label when isDisponible is true, the used label otherwise.
            holder.etat.setText((obj.isDisponible()) ? CommonsCore.getResourceString(activity, R.string.avoir_dispo) : CommonsCore.getResourceString(activity, R.string.avoir_used));
            // The amount is read from the avoir's "montant" data as a BigDecimal and formatted by
            // getDisplayablePriceWithDevise.
            holder.montant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(obj.getDataAsBigDecimal("montant")));

            return convertView;
        }

        private class AvoirHolder {
            TextView date, designation, etat, montant;
        }
    }
    //endregion

}
