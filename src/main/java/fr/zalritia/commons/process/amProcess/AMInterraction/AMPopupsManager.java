/*
 * Runs the pending AM effects of the current document as a chain of popups, then calls a
 * completion callback. start reads the document's unapplied, active effect lines and turns each
 * one into a message, question or code-choice popup. It gathers every client address, email and
 * phone request into one shared field popup. manageEffetsToPop shows the popups one at a time on
 * the main thread, each dismissal showing the next; once the queue is empty it marks every queued
 * line applied and runs the callback. A static list of line ids keeps a line from being queued
 * again while its chain is still running.
 */
package fr.zalritia.commons.process.amProcess.AMInterraction;

import android.content.Context;
import android.database.DatabaseUtils;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.clients.CapLines.CapAddresseLines;
import fr.zalritia.commons.activities.clients.CapLines.CapLineHelper;
import fr.zalritia.commons.graphics.view.fillField.AutocompleteFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.SpinnerFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TextFillFieldLine;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.commons.popup.AskFieldsPopup;
import fr.zalritia.commons.popup.PopupAndLine;
import fr.zalritia.commons.popup.abstraction.SoftInputPopup;
import fr.zalritia.commons.popup.abstraction.SoftMessagePopup;
import fr.zalritia.commons.popup.communication.IPopup;
import fr.zalritia.commons.popup.communication.RadioPopupNice;
import fr.zalritia.core.Selectable;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.LMBVille;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMPopupsManager {

    /**
     * Keys in each effect line's params JSON: TEXT holds the prompt shown to the user, RESPONSE
     * the answer stored back.
     */
    private static final String TEXT = "text";
    private static final String RESPONSE = "response";
    private static final String AFFICHAGE = "affichage";
    /**
     * Set in start from DocHolder and read later by the save and validate callbacks, which build
     * their SQL from its AM table and key names; those callbacks run after start returns, so it
     * must stay assigned while popups are open.
     */
    private LMDocument document;
    /**
     * Completion callback, run when there is no current document or when the popup queue has
     * drained.
     */
    private Runnable runnable;

    /**
     * Ids of AM lines whose popups are queued or showing, shared by all instances. start skips ids
     * found here, so calling start again before a chain ends does not queue the same line twice;
     * ids leave only when manageEffetsToPop drains the queue, so a chain that never finishes keeps
     * its lines blocked.
     */
    public static List<Long> lineInProgress = new ArrayList<>();

    public AMPopupsManager(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Context used by postPopupListener to show sub-popups; it has to be assigned before any line
     * that can post through that listener is built.
     */
    private Context context;

    public void start(Context context) {
        // With no current document there is nothing to show, so the callback runs straight away.
        if (DocHolder.getInstance().isNull()) {
            runnable.run();
        } else {
            document = DocHolder.getInstance().getCurrentDoc();
            // Selects this document's AM lines that are not yet applied (applied = 0) and enabled
            // (actif = 1); the key value is concatenated unquoted into the SQL.
            List<HashMap<String, Object>> effetsToPop = QueryExecutor.rawSelect("" +
                    "SELECT " + document.getAMKeyName() + ", id_am_effet_type, params " +
                    "FROM " + document.getAMTableName() + " " +
                    "WHERE " + document.getKeyName() + " = " + document.getKeyValue() + " " +
                    "AND applied = 0 " +
                    "AND actif = 1 ");
            // Client fields requested by ASK_* effects are pooled into these lines, and the
            // matching rows into effetClientList, so a single popup asks for them all.
            List<FillFieldLine> clientAskLines = new ArrayList<>();
            List<HashMap<String, Object>> effetClientList = new ArrayList<>();
            Client client = document.getClient();

            PopupAndLine popupAndLine = new PopupAndLine();
            if (!effetsToPop.isEmpty()) {
                for (HashMap<String, Object> effetToPop : effetsToPop) {
                    Long idAMLine = GetterUtil.getLong(effetToPop.get(document.getAMKeyName()));
                    AMEffetType.EFFETS amEffet = AMEffetType.get(GetterUtil.getLong(effetToPop.get("id_am_effet_type")));
                    JSONObject params = GetterUtil.getJson(effetToPop.get("params"));
                    // Skips lines already queued by a chain still in progress; otherwise the id is
                    // claimed at once and also recorded in popupAndLine, so it is marked applied
                    // when this chain ends.
                    if(lineInProgress.contains(idAMLine)){continue;}
                    Log_Dev.am.d(AMPopupsManager.class, "start", lineInProgress.toString());
                    lineInProgress.add(idAMLine);
                    popupAndLine.add(idAMLine);
                    IPopup popupToPop;
                    Log_Dev.am.i(AMPopupsManager.class, "start", "Popup to pop : " + amEffet.name());
                    // Each effect type maps to one popup, while ASK_* types add field lines
                    // instead, and only when the document has a client. Lines that yield no popup,
                    // including ASK_* without a client and unhandled types, stay in linesIds and
                    // are still marked applied at the end.
                    switch (amEffet) {
                        case QUESTION_VENDEUR:
                            popupToPop = getQuestionVendeurPopup(idAMLine, params);
                            if (popupToPop != null) {
                                popupAndLine.add(popupToPop);
                            }
                            break;
                        case MESSAGE_VENDEUR:
                            popupToPop = getMessageVendeurPopup(params);
                            if (popupToPop != null) {
                                popupAndLine.add(popupToPop);
                            }
                            break;
                        case ASK_ADRESSE:
                            if (client != null) {
                                clientAskLines.addAll(generateAddressLines(context, client));
                                effetClientList.add(effetToPop);
                            }
                            break;
                        case ASK_EMAIL:
                            if (client != null) {
                                // postPopupListener shows sub-popups through the context field,
                                // so it is stored here as generateMailLines cannot set it.
                                this.context = context;
                                clientAskLines.addAll(generateMailLines(context, client, postPopupListener));
                                effetClientList.add(effetToPop);
                            }
                            break;
                        case ASK_TELEPHONE:
                            if (client != null) {
                                clientAskLines.addAll(generateTelLines(context, client));
                                effetClientList.add(effetToPop);
                            }
                            break;
                        case CHOIX_CODE_CREDIT:
                            // getChoixCodePopup always returns a new popup, so no null check is
                            // needed here.
                            popupToPop = getChoixCodePopup(idAMLine, params);
                            popupAndLine.add(popupToPop);
                            break;
                        default:
                            Log_Dev.am.w(getClass(), "start", "Effet de popup non géré : " + amEffet.name());
                    }
                }
            }
            // The pooled client popup is added after all per-line popups, so it is shown last.
            if (!clientAskLines.isEmpty()) {
                popupAndLine.add(new AskFieldsPopup.ClientAskFieldsPopup(client, clientAskLines) {
                    @Override
                    protected void onSave() {
                        // After the parent save, the answers below are read back from the client
                        // object, which the field lines' save methods write into.
                        super.onSave();
                        try {
                            // Writes each ASK_* line's answer into its params under RESPONSE and
                            // persists the escaped params JSON on that AM row.
                            for (HashMap<String, Object> effetToPop : effetClientList) {
                                Long idAMLine = GetterUtil.getLong(effetToPop.get(document.getAMKeyName()));
                                AMEffetType.EFFETS amEffet = AMEffetType.get(GetterUtil.getLong(effetToPop.get("id_am_effet_type")));
                                JSONObject params = GetterUtil.getJson(effetToPop.get("params"));

                                if(amEffet != null && client != null) {
                                    String response = "";
                                    switch (amEffet) {
                                        case ASK_ADRESSE:
                                            response = client.getFullAdresseOnOneLines(context);
                                            break;
                                        case ASK_EMAIL:
                                            response = client.getMail();
                                            break;
                                        case ASK_TELEPHONE:
                                            // Adds the comma only when both numbers are non-blank:
                                            // tel1 "0102" and tel2 "0607" give "0102, 0607", while
                                            // tel1 "" and tel2 "0607" give just "0607".
                                            response = client.getTel1() + (StringUtils.isNotBlank(client.getTel1()) && StringUtils.isNotBlank(client.getTel2()) ? ", " : "") + client.getTel2();
                                            break;
                                        default:
                                            break;
                                    }
                                    params.put(RESPONSE, response);
                                    QueryExecutor.rawQuery("" +
                                            "UPDATE " + document.getAMTableName() + " " +
                                            "SET " +
                                            "params" + " = " + DatabaseUtils.sqlEscapeString(params.toString()) + " " +
                                            "WHERE " + document.getAMKeyName() + " = " + idAMLine);
                                }
                            }
                        } catch (JSONException e) {
                            // The catch sits outside the loop, so a JSON failure leaves the
                            // remaining entries of effetClientList without a stored response.
                            e.printStackTrace();
                        }
                    }
                });
            }
            // Starts the chain; with no popups queued this immediately marks the lines applied and
            // runs the callback.
            manageEffetsToPop(context, popupAndLine);
        }
    }

    /**
     * Recursive step of the popup chain. It takes the first queued popup, sets its dismiss
     * listener to call this method again and posts show to the main looper, so popups appear
     * strictly one after another. popupAndLine.popups is consumed as it goes.
     */
    private void manageEffetsToPop(Context context, PopupAndLine popupAndLine) {
        if (popupAndLine.popups.isEmpty()) {
            if(!popupAndLine.linesIds.isEmpty()) {
                // Marks every line of this chain applied in one statement, turning the list's
                // toString into an SQL list: [12, 15] becomes (12, 15). The ids are then released
                // from lineInProgress. Skipped when no line was queued.
                QueryExecutor.rawQuery("" +
                        "UPDATE " + document.getAMTableName() + " " +
                        "SET " +
                        "applied" + " = 1 " +
                        "WHERE " + document.getAMKeyName() + " IN " + popupAndLine.linesIds.toString().replace("[", "(").replace("]", ")"));
                lineInProgress.removeAll(popupAndLine.linesIds);
                Log_Dev.am.d(AMPopupsManager.class, "manageEffetsToPop", "Fin des popups");
            }
            // Runs whether or not any line was queued.
            runnable.run();
        } else {
            IPopup popupToPop = popupAndLine.popups.remove(0);
            // The listener is set before the show is posted, so the next step always follows this
            // popup's dismissal.
            popupToPop.setOnDismissListener(dialog -> manageEffetsToPop(context, popupAndLine));
            // The show is posted to the main looper, so it runs on the UI thread and only after
            // the current call has returned.
            new Handler(Looper.getMainLooper()).post(() -> popupToPop.show(context));
        }
    }

    /**
     * Builds a radio popup listing the entries of params.codes, each wrapped with the AM line id
     * so a selection can write itself back. Entries that fail to parse are logged and left out.
     */
    private IPopup getChoixCodePopup(Long idLine, JSONObject params) {
        String title = GetterUtil.getString(params, TEXT);
        JSONArray code = GetterUtil.getJsonArray(params, "codes");
        List<Selectable> codesCoffinoga = new ArrayList<>();
        for (int i = 0; i < code.length(); i++) {
            try {
                codesCoffinoga.add(new CodeCofinoga(idLine, code.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RadioPopupNice popup = new RadioPopupNice(title);
        popup.setSelectableItems(codesCoffinoga);
        // On validation, records the chosen code under "result" in this in-memory params, then
        // through update in the line's stored params, which update re-reads from the database.
        popup.setOnValidateListener(selectable -> {
            CodeCofinoga selected = (CodeCofinoga) selectable;
            try {
                params.put("result", selected.toJson());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            selected.update();
        });
        return popup;
    }

    /**
     * Shows sub-popups requested by the Cap line helpers on the main thread, using the context
     * field, which must be set beforehand.
     */
    private CapLineHelper.PostPopupListener postPopupListener = new CapLineHelper.PostPopupListener() {
        @Override
        public void popupToPost(IPopup popup) {
            new Handler(Looper.getMainLooper()).post(() -> popup.show(context));
        }
    };


    /**
     * Builds the fields that ask for the client's email. A GLClient gets the helper's mail lines,
     * with first and last name taken from the client and telOk forced to true. Any other client
     * gets one text line that refuses a blank value and saves into setMail. It is static, so the
     * caller supplies the listener for sub-popups.
     */
    public static List<FillFieldLine> generateMailLines(Context context, Client client, CapLineHelper.PostPopupListener postPopupListener) {
        List<FillFieldLine> lines = new ArrayList<>();
        if (client instanceof GLClient) {
            CapLineHelper.CapMailLines secondaryLines = new CapLineHelper.CapMailLines(context, (GLClient) client, postPopupListener) {
                @Override
                public String getNom() {
                    return this.client.getNom();
                }

                @Override
                public String getPrenom() {
                    return this.client.getPrenom();
                }

                @Override
                public boolean telOk() {
                    return true;
                }
            };
            lines.addAll(secondaryLines.getLines());
        } else {
            TextFillFieldLine mailLine = new TextFillFieldLine.ClientDataLine(context.getResources().getString(R.string.hint_mail), LINE_STYLE.CLIENT_DATA, client.getMail(), Log_User.Element.FICHE_CLIENT_MOBILE) {
                @Override
                public void save(String value) {
                    client.setMail(value);
                }

                @Override
                public boolean checkValue(String value) {
                    return StringUtils.isNotBlank(value);
                }
            };
            mailLine.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            lines.add(mailLine);
        }
        return lines;
    }

    /**
     * Builds the fields that ask for the phone. A GLClient gets the helper's phone lines, fed with
     * every country row and with mailOk forced to true; other clients get one non-blank line saved
     * to tel1. Sets the context field first, since the helper may post sub-popups through
     * postPopupListener.
     */
    private List<FillFieldLine> generateTelLines(Context context, Client client) {
        this.context = context;
        List<FillFieldLine> lines = new ArrayList<>();
        List<LMBPays> pays = UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));
        if (client instanceof GLClient) {
            CapLineHelper.CapPhoneLine secondaryLines = new CapLineHelper.CapPhoneLine(context, (GLClient) client, postPopupListener, pays) {
                @Override
                public boolean mailOk() {
                    return true;
                }
            };
            lines.addAll(secondaryLines.getLines());
        } else {
            TextFillFieldLine telLine = new TextFillFieldLine.ClientDataLine(context.getResources().getString(R.string.phone), LINE_STYLE.CLIENT_DATA, client.getTel1(), Log_User.Element.FICHE_CLIENT_MOBILE) {
                @Override
                public void save(String value) {
                    client.setTel1(value);
                }

                @Override
                public boolean checkValue(String value) {
                    return StringUtils.isNotBlank(value);
                }
            };
            telLine.setInputType(InputType.TYPE_CLASS_PHONE);
            lines.add(telLine);
        }
        return lines;
    }

    /**
     * Builds the address fields. A GLClient uses CapAddresseLines; other clients get address,
     * postal code, city and country lines, each refusing an empty value. Sets the context field
     * for postPopupListener.
     */
    private List<FillFieldLine> generateAddressLines(Context context, Client client) {
        this.context = context;
        List<FillFieldLine> lines = new ArrayList<>();
        if (client instanceof GLClient) {
            CapAddresseLines secondaryLines = new CapAddresseLines(context, (GLClient) client, postPopupListener);
            lines.addAll(secondaryLines.getLines());
        } else {
            lines.add(new TextFillFieldLine.ClientDataLine(context.getResources().getString(R.string.address), LINE_STYLE.CLIENT_DATA, client.getAdresse(), Log_User.Element.FICHE_CLIENT_ADRESSE) {
                @Override
                public void save(String value) {
                    client.setAdresse(value);
                }

                @Override
                public boolean checkValue(String value) {
                    return StringUtils.isNotBlank(value);
                }
            });
            TextFillFieldLine codePostal = new TextFillFieldLine.ClientDataLine(context.getResources().getString(R.string.postal_code), LINE_STYLE.CLIENT_DATA, client.getCp(), Log_User.Element.FICHE_CLIENT_CP_VILLE) {
                @Override
                public void save(String value) {
                    client.setCp(value);
                }

                @Override
                public boolean checkValue(String value) {
                    return StringUtils.isNotBlank(value);
                }
            };
            codePostal.setInputType(InputType.TYPE_CLASS_NUMBER);
            lines.add(codePostal);
            // City suggestions come on focus from the cities whose code_postal equals the postal
            // code line's current value, read live through the captured codePostal and escaped;
            // nothing is suggested while that value is blank or matches no city.
            lines.add(new AutocompleteFillFieldLine(AutocompleteFillFieldLine.When.focused, context.getResources().getString(R.string.city), LINE_STYLE.CLIENT_DATA, client.getVille(), Log_User.Element.FICHE_CLIENT_CP_VILLE) {
                @Override
                public void onTrigger() {
                    if (StringUtils.isNotBlank(codePostal.getValue())) {
                        List<LMBVille> villes = UIFront.getListOf(new LMBSimpleSelect(LMBVille.class, "code_postal = " + DatabaseUtils.sqlEscapeString(codePostal.getValue())));
                        if (!villes.isEmpty()) {
                            displaySuggestions(context, villes);
                        }
                    }
                }

                @Override
                public void save(String value) {
                    client.setVille(value);
                }

                @Override
                public boolean checkValue(String value) {
                    return StringUtils.isNotBlank(value);
                }
            });
            List<LMBPays> pays = UIFront.getListOf(new LMBSimpleSelect(LMBPays.class));
            // The country spinner offers every country row and saves the selected row's key as the
            // client's id_pays; a null selection is refused.
            lines.add(new SpinnerFillFieldLine.ClientData<LMBPays>(context.getResources().getString(R.string.country), LINE_STYLE.CLIENT_DATA, pays, client.getPays(), Log_User.Element.FICHE_CLIENT_PAYS) {
                @Override
                public void save(LMBPays selected) {
                    client.setId_pays(selected.getKeyValue());
                }

                @Override
                public boolean checkValue(LMBPays selected) {
                    return selected != null;
                }
            });
        }

        return lines;
    }

    /**
     * Plain message popup showing params.text; no answer is stored for it.
     */
    private IPopup getMessageVendeurPopup(JSONObject params) {
        return new SoftMessagePopup(GetterUtil.getString(params, TEXT));
    }

    /**
     * Builds a free-text question popup for one AM line with params.text as the prompt. An empty
     * answer is refused, and a validated one is stored under RESPONSE in the line's params and
     * persisted on that row.
     */
    private IPopup getQuestionVendeurPopup(Long idLine, JSONObject params) {
        // Passed to the popup as true when GetterUtil.getInt reads the stored response as 0.
        boolean currentResponse = GetterUtil.getInt(params, RESPONSE) == 0;
        SoftInputPopup softInputPopup = new SoftInputPopup(GetterUtil.getString(params, TEXT), currentResponse);
        softInputPopup.setOnCheckValueListener(new SoftInputPopup.CheckValueListener() {
            @Override
            public boolean isOk(String value) {
                return !value.isEmpty();
            }
        });
        softInputPopup.setOnValidateListener(new SoftInputPopup.ValidateListener() {
            @Override
            public void onValidate(String value) {
                try {
                    params.put(RESPONSE, value);
                    QueryExecutor.rawQuery("" +
                            "UPDATE " + document.getAMTableName() + " " +
                            "SET " +
                            "params" + " = " + DatabaseUtils.sqlEscapeString(params.toString()) + " " +
                            "WHERE " + document.getAMKeyName() + " = " + String.valueOf(idLine));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        return softInputPopup;
    }


}
