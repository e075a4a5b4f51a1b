/*
 * Test screen that lists one mock connector message per message type in a grid and lets the user
 * create those messages or queue sample events. Each row has a counter for how many copies of that
 * message to create, plus an edit button that opens a popup for changing the message's JSON fields
 * and creating one custom copy. The counts live in the adapter's `selected` map until the
 * "valider" button reads them, calls `insertMessage` with each count, and then rebuilds the
 * adapter so every counter shows zero again. The "sendtoLMB" button instead hands a fixed list of
 * `LMBEvent`s to `MetaFront.queueSaveOperation`. The edit button and the popup save share the
 * adapter's `customCurrentMessage` field.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.LessOrMoreCase;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.AskFieldsPopup;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.LMBPurgeTask;
import fr.zalritia.core.config.ListPreferences;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessage;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageArticleDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageArticleDeleteImage;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageArticleEffetDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageArticleEffetUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageArticleUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageArticleUpdateCategorie;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageArticleUpdateImage;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageArticleUpdateStock;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageArticleUpdateTarif;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageAvoirUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCaisseModeOuvertureDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCaisseModeOuvertureUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCatalogueLiaisonTypeDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCatalogueLiaisonTypeUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCategorieDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCategorieUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageClientAchatDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageClientAchatUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageClientAvoirDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageClientAvoirUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageClientCategDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageClientCategUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageClientDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageClientUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCommandeFournisseurDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCommandeFournisseurUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCompteFideliteDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageCompteFideliteUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageDeclinaisonGroupeUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageDeviseDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageDeviseUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageMarqueDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageMarqueUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageMotifOuvertureTiroirCaisseDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageMotifOuvertureTiroirCaisseUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessagePermissionDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessagePermissionUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessagePromoUpsert;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageReglementModeDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageReglementModeUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageReglementTypeDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageReglementTypeUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageStockDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageStockUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTarifDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTarifUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTaxeDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTaxeUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTicketModeleDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTicketModeleUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTiroirCaisseControleUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTiroirCaisseDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTiroirCaisseMoveUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageTiroirCaisseUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageValorisationDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageValorisationUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageVendeurDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageVendeurUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageVenteCodeRemiseUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageVenteMotifAbandonDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageVenteMotifAbandonUpdate;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageVenteMotifRetourDelete;
import fr.zalritia.core.connecteurs.esb2.factory.MockConnecteurV2.MockMessageVenteMotifRetourUpdate;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBEntrepriseConfigurations;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBListeArticles;
import fr.zalritia.core.model.LMBResendMail;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientPhoto;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.sortieStock.LMBSortieStockRaison;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen shown through the `TestWindow` base class, which also supplies the `activity` field used
 * here for inflating views, showing popups and posting back to the UI thread.
 */
public class MockConnecteurV2Window extends TestWindow {
    /**
     * Current grid adapter. It is replaced after each generation run, and the click handler reads
     * it when the worker starts, so the selection used is that of the adapter on screen at that
     * moment.
     */
    private MockMessageListAdapter adapter;

    public MockConnecteurV2Window(Activity activity) {
        super(activity);
    }

    @Override
    public View getView() {
        // The layout is inflated with no parent and is not attached, so the base class's caller
        // decides where the returned view goes.
        View view = activity.getLayoutInflater().inflate(R.layout.mock_connecteur_test, null, false);
        final GridView messageList = view.findViewById(R.id.mock_message_list);
        // Built once per `getView` call and reused when the adapter is rebuilt, so the rows keep
        // the same `MockMessage` instances and the same order.
        final List<MockMessage> mockMessageList = generateList();
        messageList.setAdapter(adapter = new MockMessageListAdapter(mockMessageList));
        view.findViewById(R.id.valider).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity, "Génération des messages en cours");
                progressHUD.showInView();
                // The inserts run through `Utils.ThreadUtils.createAndStart`, with this class and
                // the name "getView" passed alongside the task. The UI changes afterwards are
                // posted back with `runOnUiThread`.
                Utils.ThreadUtils.createAndStart(MockConnecteurV2Window.class, "getView", new Runnable() {
                    @Override
                    public void run() {
                        // This is the adapter's own map, not a copy. It iterates in `HashMap`
                        // order, so message types are created in no fixed order. For example,
                        // ArticleUpdate set to 3 and TaxeDelete set to 1 give `insertMessage(3)`
                        // on the first instance and `insertMessage(1)` on the second, in either
                        // order.
                        HashMap<MockMessage, Integer> selectedMessages = adapter.getSelected();
                        for (Map.Entry<MockMessage, Integer> entry : selectedMessages.entrySet()) {
                            entry.getKey().insertMessage(entry.getValue());
                        }
                        // Back on the UI thread, the progress display is closed and a fresh
                        // adapter with an empty selection is set, which resets every row counter
                        // to 0.
                        activity.runOnUiThread(() -> {
                            progressHUD.dismiss();
                            adapter = new MockMessageListAdapter(mockMessageList);
                            messageList.setAdapter(adapter);
                        });
                    }
                });
            }
        });

        view.findViewById(R.id.sendtoLMB).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike "valider", this handler does all its work synchronously on the click, so
                // the progress display is shown and dismissed within the same call.
                final LMBSVProgressHUD progressHUD = new LMBSVProgressHUD(activity, "Envoit des messages en cours");
                progressHUD.showInView();
                // A new event list is built on every click, so clicking twice queues every event
                // twice.
                List<LMBEvent> events = generateListEvent();
                for (LMBEvent event : events) {
                    // Events are queued one by one, in the order `generateListEvent` built them.
                    MetaFront.queueSaveOperation(event);
                }
                progressHUD.dismiss();
            }
        });
        return view;
    }

    /**
     * Builds a fixed list of 19 events from default-constructed model objects, mixing CREATE,
     * UPDATE, DELETE and CUSTOM types. The favourites holder and the preferences come from their
     * singletons rather than from new objects.
     */
    protected List<LMBEvent> generateListEvent() {
        List<LMBEvent> list = new ArrayList<>();
        list.add(new LMBEvent(LMBEvent.Type.CREATE, new LMBArticlePhoto()));
        list.add(new LMBEvent(LMBEvent.Type.UPDATE, new LMBArticlePhoto()));
        list.add(new LMBEvent(LMBEvent.Type.DELETE, new LMBArticlePhoto()));
        list.add(new LMBEvent(LMBEvent.Type.CREATE, new LMBDevis()));
        list.add(new LMBEvent(LMBEvent.Type.UPDATE, new LMBDevis()));
        list.add(new LMBEvent(LMBEvent.Type.CREATE, new LMBCommande()));
        list.add(new LMBEvent(LMBEvent.Type.UPDATE, new LMBCommande()));
        list.add(new LMBEvent(LMBEvent.Type.CREATE, new LMBVente()));
        list.add(new LMBEvent(LMBEvent.Type.UPDATE, new LMBVente()));
        list.add(new LMBEvent(LMBEvent.Type.CREATE, new LMBClient()));
        list.add(new LMBEvent(LMBEvent.Type.UPDATE, new LMBClient()));
        list.add(new LMBEvent(LMBEvent.Type.CREATE, new LMBClientPhoto()));
        list.add(new LMBEvent(LMBEvent.Type.UPDATE, new LMBEntrepriseConfigurations()));
        list.add(new LMBEvent(LMBEvent.Type.UPDATE, ListFavorisHolder.getInstance()));
        list.add(new LMBEvent(LMBEvent.Type.UPDATE, ListPreferences.getInstance()));
        list.add(new LMBEvent(LMBEvent.Type.DELETE, new LMBSortieStockRaison()));
        list.add(new LMBEvent(LMBEvent.Type.DELETE, new LMBListeArticles()));
        list.add(new LMBEvent(LMBEvent.Type.CUSTOM, new LMBResendMail()));
        // The purge task is built for the active profile with the flag set to `true`. Its listener
        // callbacks are empty, so nothing here reacts when a purge begins or ends.
        list.add(new LMBEvent(LMBEvent.Type.CUSTOM, new LMBPurgeTask(ProfileHolder.getActive(), true, new LMBPurgeTask.OnCataloguePurgeTaskListener() {
            @Override
            public void onPurgeBegin() {
            }

            @Override
            public void onPurgeEnded() {
            }
        })));
        return list;
    }

    /**
     * Creates one instance of each of the 63 mock message types. Only these instances appear in
     * the grid and can be selected or edited.
     */
    protected List<MockMessage> generateList() {
        List<MockMessage> list = new ArrayList<>();
        list.add(new MockMessageArticleUpdate());
        list.add(new MockMessageArticleDelete());
        list.add(new MockMessageArticleDeleteImage());
        list.add(new MockMessageArticleUpdateCategorie());
        list.add(new MockMessageArticleUpdateImage());
        list.add(new MockMessageArticleUpdateStock());
        list.add(new MockMessageArticleUpdateTarif());
        list.add(new MockMessageCategorieUpdate());
        list.add(new MockMessageCategorieDelete());
        list.add(new MockMessageMarqueUpdate());
        list.add(new MockMessageMarqueDelete());
        list.add(new MockMessageStockUpdate());
        list.add(new MockMessageStockDelete());
        list.add(new MockMessageTarifUpdate());
        list.add(new MockMessageTarifDelete());
        list.add(new MockMessageVendeurUpdate());
        list.add(new MockMessageVendeurDelete());
        list.add(new MockMessagePermissionUpdate());
        list.add(new MockMessagePermissionDelete());
        list.add(new MockMessageCatalogueLiaisonTypeUpdate());
        list.add(new MockMessageCatalogueLiaisonTypeDelete());
        list.add(new MockMessageDeclinaisonGroupeUpdate());
        list.add(new MockMessageDeviseUpdate());
        list.add(new MockMessageDeviseDelete());
        list.add(new MockMessageArticleEffetUpdate());
        list.add(new MockMessageArticleEffetDelete());
        list.add(new MockMessagePromoUpsert());
        list.add(new MockMessageTaxeUpdate());
        list.add(new MockMessageTaxeDelete());
        list.add(new MockMessageAvoirUpdate());
        list.add(new MockMessageCompteFideliteUpdate());
        list.add(new MockMessageCompteFideliteDelete());
        list.add(new MockMessageTiroirCaisseMoveUpdate());
        list.add(new MockMessageCommandeFournisseurUpdate());
        list.add(new MockMessageCommandeFournisseurDelete());
        list.add(new MockMessageMotifOuvertureTiroirCaisseUpdate());
        list.add(new MockMessageMotifOuvertureTiroirCaisseDelete());
        list.add(new MockMessageCaisseModeOuvertureUpdate());
        list.add(new MockMessageCaisseModeOuvertureDelete());
        list.add(new MockMessageTiroirCaisseControleUpdate());
        list.add(new MockMessageTiroirCaisseUpdate());
        list.add(new MockMessageTiroirCaisseDelete());
        list.add(new MockMessageVenteCodeRemiseUpdate());
        list.add(new MockMessageVenteMotifRetourUpdate());
        list.add(new MockMessageVenteMotifRetourDelete());
        list.add(new MockMessageVenteMotifAbandonUpdate());
        list.add(new MockMessageVenteMotifAbandonDelete());
        list.add(new MockMessageClientUpdate());
        list.add(new MockMessageClientDelete());
        list.add(new MockMessageClientAchatUpdate());
        list.add(new MockMessageClientAchatDelete());
        list.add(new MockMessageClientAvoirUpdate());
        list.add(new MockMessageClientAvoirDelete());
        list.add(new MockMessageClientCategUpdate());
        list.add(new MockMessageClientCategDelete());
        list.add(new MockMessageReglementModeUpdate());
        list.add(new MockMessageReglementModeDelete());
        list.add(new MockMessageReglementTypeUpdate());
        list.add(new MockMessageReglementTypeDelete());
        list.add(new MockMessageValorisationUpdate());
        list.add(new MockMessageValorisationDelete());
        list.add(new MockMessageTicketModeleUpdate());
        list.add(new MockMessageTicketModeleDelete());
        // Sorting uses the natural order of `getRefTypeMessage`, the same value each row shows as
        // its label, so rows appear in that order rather than in the order they were added.
        Collections.sort(list, new Comparator<MockMessage>() {
            @Override
            public int compare(MockMessage o1, MockMessage o2) {
                return o1.getRefTypeMessage().compareTo(o2.getRefTypeMessage());
            }
        });
        return list;
    }

    /**
     * Adapter for the grid. It binds each mock message to a row and records how many copies the
     * user wants. It also holds the JSON currently being edited, which both the edit click and the
     * popup's save use.
     */
    private class MockMessageListAdapter extends BaseAdapter{
        private List<MockMessage> mockMessageList;
        /**
         * Holds only counts above zero. A message missing from the map means a count of 0, both
         * when a row is bound and when "valider" reads the map.
         */
        private HashMap<MockMessage, Integer> selected;
        /**
         * Set from `getMessage()` each time any edit button is clicked. One field serves all rows,
         * so the popup saves the JSON from the most recent edit click.
         */
        JSONObject customCurrentMessage = null;

        private MockMessageListAdapter(List<MockMessage> mockMessageList) {
            this.mockMessageList = mockMessageList;
            this.selected = new HashMap<>();
        }

        @Override
        public int getCount() {
            return mockMessageList.size();
        }

        @Override
        public Object getItem(int i) {
            return mockMessageList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id, -1, so nothing may rely on item ids to tell rows
            // apart.
            return -1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final MockMessage mockMessage = mockMessageList.get(i);
            MockMessageHolder holder;
            // Reuses a recycled row only when it already carries a holder in its tag. Otherwise it
            // inflates a new row and caches its child views in a new holder.
            if(view == null || view.getTag() == null){
                view = activity.getLayoutInflater().inflate(R.layout.mock_message_element, null);
                holder = new MockMessageHolder();
                holder.edit = view.findViewById(R.id.edit);
                holder.lib = view.findViewById(R.id.mock_message_type);
                holder.lessOrMoreCase = view.findViewById(R.id.lessOrMoreCase);
                view.setTag(holder);
            } else {
                holder = (MockMessageHolder) view.getTag();
            }
            holder.lib.setText(mockMessage.getRefTypeMessage());
            // A minimum of 0 keeps the counter from going negative. Together with the listener
            // below, a count of 0 means the message is absent from `selected`.
            holder.lessOrMoreCase.setMin(0);

            // A recycled row still shows the previous row's count, so the value is always reset
            // from the map, or to 0 when the message is absent.
            if(selected.containsKey(mockMessage)){
                holder.lessOrMoreCase.setNb(selected.get(mockMessage));
            } else {
                holder.lessOrMoreCase.setNb(0);
            }
            // The listener is replaced on every bind so that it captures this row's `mockMessage`
            // and not that of a row the view showed earlier. Both callbacks follow the same rule:
            // decrementing from 1 to 0 removes the entry, and incrementing from 2 to 3 stores 3.
            holder.lessOrMoreCase.setOnValueEditedListener(new LessOrMoreCase.OnValueEditedListener() {
                @Override
                public void onIncremented(int nb) {
                    if(nb > 0) {
                        selected.put(mockMessage, nb);
                    } else {
                        selected.remove(mockMessage);
                    }
                }

                @Override
                public void onDecremented(int nb) {
                    if(nb > 0) {
                        selected.put(mockMessage, nb);
                    } else {
                        selected.remove(mockMessage);
                    }
                }
            });
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Each top-level key of the message JSON becomes one editable text line,
                        // prefilled through `GetterUtil.getString` for that key.
                        customCurrentMessage = mockMessage.getMessage();
                        Iterator<String> keysIterator = customCurrentMessage.keys();
                        List<FillFieldLine> list = new ArrayList<>();
                        while(keysIterator.hasNext()){
                            final String finalKey = keysIterator.next();
                            // Saving a line writes the typed text back under the same key as a
                            // `String`, so a field whose value was not a string is stored as a
                            // string afterwards.
                            list.add(new TextFillFieldLine.ClientDataLine(finalKey, LINE_STYLE.CLIENT_DATA, GetterUtil.getString(customCurrentMessage, finalKey), Log_User.Element.AUTRE) {
                                @Override
                                public void save(String value) {
                                    try {
                                        customCurrentMessage.put(finalKey, value);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public boolean checkValue(String toTest) {
                                    // Every input passes validation, including an empty one.
                                    return true;
                                }
                            });
                        }
                        CustomMessagePopup popup = new CustomMessagePopup(list, mockMessage);
                        popup.show(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return view;
        }

        /**
         * Returns the live map itself, so the caller sees later counter changes and shares it with
         * this adapter.
         */
        public HashMap<MockMessage, Integer> getSelected() {
            return selected;
        }

        /**
         * Row view cache stored in the row's tag, so a recycled row avoids repeated `findViewById`
         * calls.
         */
        private class MockMessageHolder {
            View edit;
            LessOrMoreCase lessOrMoreCase;
            TextView lib;
        }

        /**
         * Field-editing popup for one mock message. Saving it creates a single message from the
         * edited `customCurrentMessage`.
         */
        private class CustomMessagePopup extends AskFieldsPopup {
            private MockMessage mockMessage;
            public CustomMessagePopup(List<FillFieldLine> dataList, MockMessage mockMessage) {
                super(dataList);
                this.mockMessage = mockMessage;
            }

            @Override
            protected int getLayoutId() {
                // Uses the fixed-height popup layout instead of the base class's default.
                return R.layout.ask_fields_popup_fixed_height;
            }

            @Override
            protected void onSave() {
                // The popup closes first. When `customCurrentMessage` is set, the edited JSON is
                // passed to `insertCustomMessageMessage`, and a confirmation naming the message's
                // type is shown.
                dismiss();
                if(customCurrentMessage != null) {
                    mockMessage.insertCustomMessageMessage(customCurrentMessage);
                    new MessagePopupNice("Le message " + mockMessage.getRefTypeMessage() + " a bien été généré", "Félicitation").show(activity);
                }
            }
        }
    }
}
