/*
 * Shows a client's credit notes as one page of the client record. The client arrives as a
 * Parcelable argument under SELECTED_CLIENT, and the credit notes are requested through
 * LMBClientAvoir. The result is displayed on the main thread, either as a list or, when it is
 * empty, as a no-result image and text.
 */
package fr.zalritia.commons.activities.phone.ficheClient;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fr.zalritia.commons.R;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClientAvoir;

import java.text.SimpleDateFormat;
import java.util.List;

public class PFragmentClientAvoirs extends Fragment {

    private Client client;
    private LayoutInflater inflater;
    private ListView avoirList;
    private TextView noResult;
    private ImageView imgNoResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needs arguments to be set; the record screen's pager adapter sets them in getItem before
        // showing this page.
        Bundle bundle = getArguments();
        client = bundle.getParcelable(PFicheClientActivity.SELECTED_CLIENT);
        View result = inflater.inflate(R.layout.p_fragment_client_avoirs, null);
        this.inflater = inflater;
        avoirList = (ListView) result.findViewById(R.id.avoir_list);
        noResult = (TextView) result.findViewById(R.id.fiche_client_avoirs_no_result);
        imgNoResult = (ImageView) result.findViewById(R.id.image_client_avoirs_no_result);
        initClientAvoirList();
        return result;
    }

    private void initClientAvoirList() {
        // The callback may arrive off the UI thread, so all view changes are posted to the main
        // looper.
        LMBClientAvoir.getAvoirsDisponibleFromClient(null, client, new LMBClientAvoir.AvoirsResult() {
            @Override
            public void run(final LMBClientAvoir.ResultAvoirs result) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty result hides the list and shows the no-result image and text;
                        // any other size shows the list instead.
                        if(result.avoirs.size() > 0) {
                            imgNoResult.setVisibility(View.GONE);
                            noResult.setVisibility(View.GONE);
                            avoirList.setAdapter(new AvoirsListAdapter(getActivity(), inflater, result.avoirs));
                            avoirList.setVisibility(View.VISIBLE);
                        }
                        else {
                            imgNoResult.setVisibility(View.VISIBLE);
                            noResult.setVisibility(View.VISIBLE);
                            avoirList.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }
    /**
     * Builds every row from a fresh inflate without reusing convertView. Each row shows a date, a
     * state label (available or used) and an amount with its currency. Every row id is 0.
     */
    private static class AvoirsListAdapter<L> extends BaseAdapter {
        private final SimpleDateFormat formatter = LMBDateFormatters.getDateFormatter();
        private Context context;
        private LayoutInflater inflater;
        private List<LMBClientAvoir> avoirs;

        public AvoirsListAdapter(Context context, LayoutInflater inflater, List<LMBClientAvoir> avoirs) {
            this.context = context;
            this.inflater = inflater;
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            {
                final LMBClientAvoir avoir = avoirs.get(position);
                LinearLayout root = (LinearLayout) inflater.inflate(R.layout.p_line_avoir_client, parent, false);
                TextView date = (TextView) root.findViewById(R.id.doc_date);
                TextView state = (TextView) root.findViewById(R.id.doc_state);
                TextView amount = (TextView) root.findViewById(R.id.doc_amt);

                // The stored creation date string is formatted for display with this adapter's
                // date formatter.
                date.setText(LMBDateDisplay.getDisplayableDate(formatter, avoir.getDateCreationAsString()));
                state.setText(avoir.isDisponible() ? context.getResources().getString(R.string.avoir_dispo) : context.getResources().getString(R.string.avoir_used));
                amount.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(avoir.getMontant()));

                result = root;
            }
            return result;
        }
    }
}
