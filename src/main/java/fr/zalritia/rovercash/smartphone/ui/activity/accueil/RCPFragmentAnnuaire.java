/*
 * Client directory page for the phone home screen. Outside GL mode it uses RCAnnuaireTemplate,
 * which turns a search into a where clause and hands it to a paging adapter. When a local page
 * comes back empty and the stored terms are not blank, an external search is scheduled after a
 * delay, and its clients are shown through ExterneAdapter. The counter currentSearchID is shared
 * across these steps so that results from a superseded search are dropped. Picking an external
 * client attaches it to the current sale and returns to page 2.
 */
package fr.zalritia.rovercash.smartphone.ui.activity.accueil;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import fr.zalritia.commons.activities.clients.AnnuaireTemplateNew;
import fr.zalritia.commons.activities.clients.GLPhoneAnnuaireTemplate;
import fr.zalritia.commons.activities.phone.adapter.PAnnuairePagingAdapter;
import fr.zalritia.commons.activities.phone.fragment.PFragmentAnnuaire;
import fr.zalritia.commons.ui.adapter.UnlimitedBaseAdapter;
import fr.zalritia.commons.utils.ListenerUtils;
import fr.zalritia.core.appTemplate.ApplicationTemplate;
import fr.zalritia.core.model.clients.ClientSearchUtils;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.rovercash.smartphone.ui.adapter.RCPAnnuairePagingAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class RCPFragmentAnnuaire extends PFragmentAnnuaire {

    @Override
    public void goToPanier() {
        // Page index 2 is the one every goToPanier in these home-screen fragments uses.
        RCPhoneAccueilActivity.goToPage(getActivity(), 2);
    }


    @Override
    protected AnnuaireTemplateNew getAnnuaireTemplate(ListView annuaireListView, View noResults, AnnuaireTemplateNew.AnnuaireListener annuaireListener) {
        // GL mode builds its own listener, in which only goToPanier acts, so the annuaireListener
        // passed in is not used on that branch.
        if (ApplicationTemplate.isGL()) {
            return new GLPhoneAnnuaireTemplate(getActivity(), annuaireListView, noResults, new AnnuaireTemplateNew.AnnuaireListener() {
                @Override
                public void goToPanier() {
                    RCPhoneAccueilActivity.goToPage(getActivity(), 2);
                }

                @Override
                public void onResults() {

                }

                @Override
                public void onNothingFound() {

                }

                @Override
                public void onError() {

                }
            });
        } else {
            return new RCAnnuaireTemplate(getActivity(), annuaireListView, noResults, annuaireListener);
        }
    }

    private static class RCAnnuaireTemplate extends AnnuaireTemplateNew {


        private RechercheExternerManager rechercheExternerManager = new RechercheExternerManager();
        /**
         * Incremented by each executeSearch; the delayed runnable and the external callback
         * compare their own copy with it to know whether they still belong to the latest search.
         */
        private long currentSearchID = 0;

        public RCAnnuaireTemplate(Activity activity, ListView annuaireListView, View noResults, AnnuaireListener annuaireListener) {
            super(activity, annuaireListView, noResults, annuaireListener);
        }

        @Override
        public void search(String s) {
            // Terms are stored before the local query so that an empty local result can fall back
            // to the external search with the same text.
            rechercheExternerManager.setTerms(s);
            String whereClause = ClientSearchUtils.getClientSearchFilter(s, ClientSearchUtils.DisponibilityParam.ALL).generateWhereClause();
            executeSearch(whereClause);
        }

        @Override
        public void search(HashMap<String, String> stringsMap) {
            // Builds one "key like '%value%'" condition per entry, joined by AND; for example,
            // {nom=du} gives nom like '%du%', with the value escaped by sqlEscapeString.
            Iterator<Map.Entry<String, String>> iterator = stringsMap.entrySet().iterator();
            StringBuilder queryBuider = new StringBuilder();
            int i = 0;
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                if (i > 0) queryBuider.append(" AND ");
                queryBuider.append(entry.getKey() + " like " + DatabaseUtils.sqlEscapeString("%" + entry.getValue().toString() + "%"));
                // Each entry is removed from the passed map as it is read, so the caller's map is
                // empty afterwards; an empty map yields an empty where clause.
                iterator.remove();
                i++;
            }
            String whereClause = queryBuider.toString();
            executeSearch(whereClause);
        }

        private void executeSearch(String whereClause) {
            // Pre-increment, so the first search gets ID 1, and an external search still pending
            // from an earlier ID sees the mismatch and stops.
            final long runningSearchID = ++currentSearchID;
            RCPAnnuairePagingAdapter annuairePagingAdapter = new RCPAnnuairePagingAdapter(activity, listView, noResult, whereClause);
            annuairePagingAdapter.setOnListLoadedListener(new UnlimitedBaseAdapter.onListLoadedListener() {
                @Override
                public <T> void onListLoaded(int page, List<T> fetchResult) {
                    // An empty result starts the external fallback tagged with this search's ID;
                    // any other result only notifies the listener.
                    if (fetchResult.isEmpty()) {
                        annuaireListener.onNothingFound();
                        rechercheExternerManager.search(runningSearchID);
                    } else {
                        annuaireListener.onResults();
                    }
                }
            });
            // Replacing the adapter drops the previous list, including an ExterneAdapter left over
            // from an earlier fallback.
            listView.setAdapter(annuairePagingAdapter);
            listView.setVisibility(View.VISIBLE);
        }


        private class RechercheExternerManager {
            private String terms = "";
            /**
             * Wait in milliseconds before the external search; it is posted with delay + 1, which
             * is 1001 ms.
             */
            private long delay = 1000;
            /**
             * Created lazily on the main looper so that the delayed runnable runs on the main
             * thread.
             */
            private Handler handler;

            private void setTerms(String terms) {
                this.terms = terms;
            }

            private void search(final long runningSearchID) {
                // Blank terms skip the fallback entirely, so the listener is never told that an
                // external search is running.
                if (StringUtils.isBlank(terms)) {
                    return;
                }

                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
                annuaireListener.onRechercheExterneEnCours();
                // The no-result view stays hidden while the external search is pending.
                noResult.setVisibility(View.GONE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A newer search was started in the meantime
                        if(currentSearchID != runningSearchID) return;
                        // The terms are read and trimmed when the delay ends, not when the search
                        // was scheduled.
                        ClientUtils.rechercheExterne(ClientSearchUtils.getClientSearchEngineParam(terms.trim(), ClientSearchUtils.DisponibilityParam.ALL), false, new ClientUtils.ClientExterneListener() {
                            @Override
                            public void onResult(List<LMBClient> clients) {
                                // Checked again because the external call answers later, and a
                                // newer search may have started in the meantime.
                                if (currentSearchID != runningSearchID) return;
                                listView.setAdapter(new ExterneAdapter(clients));
                                if (clients.isEmpty()) {
                                    noResult.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                    annuaireListener.onNothingFound();
                                } else {
                                    noResult.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                    annuaireListener.onResults();
                                }
                            }
                        });
                    }
                }, delay + 1);

            }
        }

        public class ExterneAdapter extends BaseAdapter {
            private List<LMBClient> clients;

            public ExterneAdapter(List<LMBClient> clients) {
                // A null list becomes an empty one, so getCount returns 0 for it.
                this.clients = clients != null ? clients : new ArrayList<>();
            }

            @Override
            public int getCount() {
                return clients.size();
            }

            @Override
            public Object getItem(int position) {
                return clients.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The position doubles as the row ID.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // convertView is not reused; every row is built afresh by the shared client-line
                // builder.
                return PAnnuairePagingAdapter.getParticularClientLine(activity, clients.get(position), listView, new PAnnuairePagingAdapter.OnClientSelected() {
                    @Override
                    public void selectedClient(LMBClient lmbClient) {
                        // Sets the chosen client on the current sale; success returns to page 2,
                        // and an error does nothing.
                        ListenerUtils.setClientForCurrentVente(activity, lmbClient, new ListenerUtils.SelectClientListener() {
                            @Override
                            public void onSuccess() {
                                //Revient au panier
                                RCPhoneAccueilActivity.goToPage(activity, 2);
                            }

                            @Override
                            public void onError(LMDocument.ResultSetClient resultSet) {

                            }
                        });
                    }
                });
            }
        }

    }
}
