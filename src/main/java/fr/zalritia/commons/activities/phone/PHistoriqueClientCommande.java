/*
 * Lists one client's orders, fetched by an OMS HTTP request over the from–to range, and lets the
 * user act on a single order. The client comes through ClientUtils' static store: startFor sets it
 * and getContentLayout reads it. A loaded list goes to displayCommande, and a failed request or a
 * missing client sends an empty list there instead. displayCommande switches the views on the UI
 * thread and builds a list that mixes orders with date strings. Tapping an order row expands its
 * inline menu, whose two actions run through PopupClientCommandeViewModel and then close the
 * screen with a result code.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.adapter.PHistoTicketAdapter;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.popup.client.PopupClientCommandeViewModel;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.GL.CCM.CCMActionsType;
import fr.zalritia.core.internet.httpRequest.GLHttpRequest;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.ClientUtils;
import fr.zalritia.core.model.clients.GLClients.GLClientCommande;

import java.util.ArrayList;
import java.util.List;

public class PHistoriqueClientCommande extends PHistorique {

    protected Client client;

    public static void startFor(Activity activity, Client client) {
        Intent tmp = new Intent(activity, PHistoriqueClientCommande.class);
        ClientUtils.storeClient(client);
        activity.startActivity(tmp);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // This read must come before super.getContentLayout, because the parent lays out the
        // content from there.
        client = ClientUtils.getStoredClient();
        return super.getContentLayout(inflater, container);
    }

    @Override
    protected String getActivityTitle() {
        return CommonsCore.getResourceString(getApplicationContext(), R.string.historique_commande);
    }

    @Override
    protected void initHistoView() {
        loading.setVisibility(View.VISIBLE);
        executeMouvSearch();
    }

    private void executeMouvSearch() {
        if (client != null) {
            // The request is keyed on the client's internal reference. Both listener outcomes end
            // in displayCommande, so a failed request shows the no-result state and the loader
            // does not stay up.
            GLHttpRequest.OMS.getClientCommandes(client.getRef_interne(), from, to, new GLHttpRequest.OMS.OMS_Commandes_listener() {
                @Override
                public void onFail() {
                    displayCommande(new ArrayList<>());
                }

                @Override
                public void loadedCommandes(List<GLClientCommande> commandes) {
                    displayCommande(commandes);
                }
            });
        } else {
            displayCommande(new ArrayList<>());
        }
    }

    protected void displayCommande(List<GLClientCommande> results){

        // displayCommande is called from the request callback, so all view changes are posted to
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading.setVisibility(View.GONE);
                // An empty list shows only the no-result view and hides both the list and the date
                // header. generateListWithSection only runs when at least one order exists.
                if (results.size() > 0) {
                    noResult.setVisibility(View.GONE);
                    histoList.setVisibility(View.VISIBLE);
                    dateHeader.setVisibility(View.VISIBLE);
                    generateListWithSection(results);
                } else {
                    noResult.setVisibility(View.VISIBLE);
                    histoList.setVisibility(View.GONE);
                    dateHeader.setVisibility(View.GONE);
                }
            }
        });
    }

    private void generateListWithSection(List<GLClientCommande> results) {
        List<Object> objs = new ArrayList<>();
        // The header starts with the first order's date. results.get(0) cannot fail here because
        // the caller checked that size > 0.
        dateHeader.setText(getSimpleDate(results.get(0)));
        for (int i = 0; i < results.size(); i++) {
            objs.add(results.get(i));
            // A date string is inserted after order i only when the next order's formatted date
            // differs. For example, orders dated d1, d1, d2 give [o1, o2, "d2", o3]. The first
            // date never becomes a row, because it is shown as the header text.
            if (i < results.size() - 1) {
                String currentSimpleDate = getSimpleDate(results.get(i));
                String nextSimpleDate = getSimpleDate(results.get(i + 1));
                if (!currentSimpleDate.matches(nextSimpleDate)) {
                    objs.add(getSimpleDate(results.get(i + 1)));
                }
            }
        }
        // The adapter receives the mixed list, so row positions also count the date strings. The
        // parent's onHistoListScrolling is attached to the list.
        histoList.setAdapter(new PHistoTicketAdapter(objs, this, inflater));
        histoList.setOnScrollListener(onHistoListScrolling);
        histoList.setOnItemClickListener((adapterView, view, i, l) -> {
            // The tapped row may be a date string, not an order. Such rows are ignored before the
            // cast. Only null views are logged
            // here.
            try {
                View lineToExpand = view.findViewById(R.id.line_to_expand);
                Object item = histoList.getAdapter().getItem(i);
                if (!(item instanceof GLClientCommande)) {
                    return;
                }
                GLClientCommande commande = (GLClientCommande) item;
                PopupClientCommandeViewModel pccvm = new PopupClientCommandeViewModel(commande);

                // A new expand or collapse starts only when the row has no animation or its
                // animation has ended, so taps during an animation are ignored. The menu listeners
                // are bound again with a view model for the tapped order on each accepted tap.
                Animation animToExpand = lineToExpand.getAnimation();
                if (animToExpand == null || animToExpand.hasEnded()) {
                    // The line expands when it is not visible and collapses otherwise.
                    AnimationUtils.expandOrCollapse(lineToExpand, lineToExpand.getVisibility() != View.VISIBLE);
                    initExpandMenuListener(lineToExpand,pccvm);
                }
            } catch (NullPointerException e) {
                Log_Dev.client.e(PHistoriqueClientCommande.class, "setOnItemClickListener", "Erreur de chargement des options de commande : " + e.getMessage());
            }
        });
    }

    /**
     * Hides the ticket options and the deposit-return entry. Only deposit collection and order
     * refund stay visible, and those two are wired here.
     */
    private void initExpandMenuListener(View view, final PopupClientCommandeViewModel pccvm) {
        view.findViewById(R.id.option_back).setVisibility(View.GONE);
        view.findViewById(R.id.option_print_tickets).setVisibility(View.GONE);
        view.findViewById(R.id.option_show_ticket).setVisibility(View.GONE);
        view.findViewById(R.id.option_send_tickets).setVisibility(View.GONE);
        view.findViewById(R.id.menu_encaisser_acompte).setVisibility(View.VISIBLE);
        view.findViewById(R.id.menu_rendre_acompte).setVisibility(View.GONE);
        view.findViewById(R.id.menu_rembourser_commande).setVisibility(View.VISIBLE);

        view.findViewById(R.id.menu_encaisser_acompte).setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                // After the CCMPA action completes, the callback sets result RESULT_FIRST_USER + 1
                // and finishes, returning to the launching activity.
                pccvm.action(getActivity(), CCMActionsType.CCMPA, new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_FIRST_USER + 1);
                        finish();
                    }
                });
            }
        });

        view.findViewById(R.id.menu_rembourser_commande).setOnClickListener(new PerformedClickListener.TodoPerformedClick() {
            @Override
            public void performClick(View v) {
                // Same flow as the deposit entry, but with action type CCMRC. It also ends with
                // RESULT_FIRST_USER + 1 and finish.
                pccvm.action(getActivity(), CCMActionsType.CCMRC, new Runnable() {
                    @Override
                    public void run() {
                        setResult(Activity.RESULT_FIRST_USER + 1);
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Uses the parent's formatter. The same string serves as header text and as the section key,
     * so two orders share a section only when their formatted dates are equal.
     */
    private String getSimpleDate(GLClientCommande item) {
        return formatter.format(item.getDate());
    }

    @Override
    protected boolean showScan() {
        return false;
    }

    @Override
    protected boolean showSelector() {
        return false;
    }
}
