/*
 * Test tool that turns recorded sales into CREATE event messages and stores them in a separate
 * temporary table, esb_emission_queue_temp, which getView creates if missing. The user picks a
 * period; refreshList loads the ticket references validated in it into a spinner. One button
 * generates the message for the selected ticket and shows it. Another processes every reference in
 * batches on a worker thread. The table can be cleared, or exported to CSV and mailed.
 */
package fr.zalritia.commons.maintenance;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.historique.RCCreneaux;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.LMBSVProgressHUD;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.PeriodSelectorComponent;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.LMBDatabase;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.MailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class GenerateCreateMessageVente extends TestWindow {
    /**
     * Period bounds, shared by the period selector callback and refreshList.
     */
    private Date from;
    private Date to;

    public GenerateCreateMessageVente(Activity activity) {
        super(activity);
    }

    private Spinner spinnerVentes;
    private EditText txtMessage;
    private List<String> refVentes;

    @Override
    public View getView() {
        // The temporary table is created on each getView call; IF NOT EXISTS keeps existing rows
        // between openings.
        DatabaseMaster.getInstance().execSQL("CREATE TABLE IF NOT EXISTS 'esb_emission_queue_temp' ('id' INTEGER PRIMARY KEY AUTOINCREMENT,'ref_msg_type' TEXT,'id_objet_rc' INTEGER,'message' TEXT,'date_creation' TEXT,'date_envoi' TEXT)");

        View layout = activity.getLayoutInflater().inflate(R.layout.generate_create_vente_test_window, null, false);
        spinnerVentes = layout.findViewById(R.id.spinner_vente_to_create);
        txtMessage = layout.findViewById(R.id.txt_message_generated);
        PeriodSelectorComponent vente_periode = layout.findViewById(R.id.vente_periode);

        from = Calendar.getInstance().getTime();
        to = Calendar.getInstance().getTime();

        MappingManager mp = MappingManager.getInstance();
        // The default period is today, from the configured day start hour to the configured day
        // end hour.
        from = RCCreneaux.getDateWithCreneau(from, mp.getVariableValue(RoverCashVariableInstance.JOURNEE_HEURE_DEBUT));
        to = RCCreneaux.getDateWithCreneau(to, mp.getVariableValue(RoverCashVariableInstance.JOURNEE_HEURE_FIN));

        vente_periode.setOnSelectDateListener((dateDebut, dateFin) -> {
            Log_User.logClick(Log_User.Element.HISTORIQUE_VENTE_PERIODE, dateDebut, dateFin);
            from = dateDebut;
            to = dateFin;
            refreshList();
        });

        refreshList();

        layout.findViewById(R.id.btn_generer_message).setOnClickListener(v -> {
            String ref = GetterUtil.getString(spinnerVentes.getSelectedItem());
            if(StringUtils.isNotBlank(ref)) {

                // The reference is escaped with sqlEscapeString before being put into the filter.
                List<LMBVente> ventes = Arrays.asList(UIFront.get(LMBVente.class,"ref_ticket = " + DatabaseUtils.sqlEscapeString(ref), true));
                addVentesToTemp(ventes);
            }else{
                RCToast.makeText(activity, "Veuillez sélectionner une vente", Toast.LENGTH_SHORT);
            }
        });

        layout.findViewById(R.id.btn_generate_all_message).setOnClickListener(v -> {
            LMBSVProgressHUD spvHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.loading));
            spvHUD.showInView();
            // Runs off the UI thread; progress and dismissal of the HUD are posted back with
            // runOnUiThread.
            new Thread(() -> {
                if(refVentes.size() != 0) {
                    // Batch size of 100 references per query. For 250 references, the batches are
                    // 0–100, 100–200, then 200–250, because the size is cut to 50 on the last
                    // pass. Progress shows 100/250, 200/250 and 250/250.
                    int trenteSix = 100;
                    for (int i = 0; i < refVentes.size(); i += trenteSix) {
                        if (i + trenteSix > refVentes.size()) {
                            trenteSix = refVentes.size() - i;
                        }
                        List<String> listMini = refVentes.subList(i, i + trenteSix);

                        String join = "";
                        // Builds the SQL IN list from escaped, comma-separated references.
                        StringBuilder stringBuffer = new StringBuilder();
                        for (int j = 0; j < listMini.size(); j++) {
                            String s = listMini.get(j);
                            stringBuffer.append(DatabaseUtils.sqlEscapeString(s));

                            if (j < listMini.size() - 1) {
                                stringBuffer.append(", ");
                            }
                        }
                        join = String.valueOf(stringBuffer);
                        List<LMBVente> ventes = UIFront.getListOf(LMBVente.class, "SELECT * from ventes WHERE ref_ticket IN (" + join + ")", true);
                        addVentesToTemp(ventes);

                        int finalI = i + trenteSix;
                        activity.runOnUiThread(() -> {
                            spvHUD.setMessage(finalI + "/" + refVentes.size());
                        });
                    }
                    activity.runOnUiThread(spvHUD::dismiss);
                }else{
                    // The dismiss and the toast are posted to the UI thread through runOnUiThread.
                    activity.runOnUiThread(() -> {
                        spvHUD.dismiss();
                        RCToast.makeText(activity, "Aucune vente dans la période de temps donnée", Toast.LENGTH_SHORT);
                    });
                }
            }).start();
        });

        // Empties the temporary table; the sales themselves are not touched.
        layout.findViewById(R.id.clear_table).setOnClickListener(v -> {
            DatabaseMaster.getInstance().execSQL("DELETE FROM 'esb_emission_queue_temp'");
        });

        layout.findViewById(R.id.btn_send_mail).setOnClickListener(v -> {
            exportTempsMessage();
        });

        return layout;
    }

    private void refreshList() {
        // Only references whose date_validation falls in the current from/to period are listed.
        DateFilter filter = new DateFilter("ventes", "date_validation", from, to, true);
        refVentes = QueryExecutor.rawSelectValues("SELECT ref_ticket from ventes where "+filter.generateSqlitePart());

        LMBAdvancedSpinnerAdapter<String> adapter = new LMBAdvancedSpinnerAdapter<>("Ticket", refVentes);
        spinnerVentes.setAdapter(adapter);
    }

    /**
     * Runs on the UI thread for a single ticket and on the worker thread in batch mode. Each sale
     * is completed with onLoadedFromDatabase before its event is built. Null entries produce a
     * toast and are skipped.
     */
    private void addVentesToTemp(List<LMBVente> ventes){
        for(LMBVente vente : ventes) {
            if(vente != null) {
                vente.onLoadedFromDatabase();
                // Overriding getSQLTable makes insert write the event into the temporary table
                // instead of the event's usual table.
                LMBEvent event = new LMBEvent(LMBEvent.Type.CREATE, vente) {
                    @Override
                    public String getSQLTable() {
                        return "esb_emission_queue_temp";
                    }
                };
                // Only a one-sale call shows the generated JSON, so batch runs do not overwrite
                // the text field for each sale.
                if (ventes.size() == 1) {
                    activity.runOnUiThread(() -> {
                        try {
                            txtMessage.setText(event.generateJSONMessage());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });
                }
                QueryExecutor.insert(event);
            }else{
                RCToast.makeText(activity, "Vente nulle", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * On a worker thread, exports the temporary table to esb_emission_queue.csv in the app's
     * external folder, updating the HUD as rows are written. It then hands the file to the mail
     * helper as an attachment and dismisses the HUD on the UI thread.
     */
    public void exportTempsMessage() {
        LMBSVProgressHUD spvHUD = new LMBSVProgressHUD(activity, activity.getResources().getString(R.string.loading));
        spvHUD.showInView();
        new Thread(() -> {
            File fileExport = FileUtils.createFile(AppFileStorage.getAppExternalFolderPath() + File.separator + "esb_emission_queue.csv", true);
            LMBDatabase.exportToCSV(fileExport, "esb_emission_queue_temp", new LMBDatabase.ExportListener() {
                @Override
                public void onUpdate(int actuel, int total) {
                    activity.runOnUiThread(() -> {
                        spvHUD.setMessage(actuel + "/" + total);
                    });
                }
            });

            ArrayList<Uri> listAttachments = new ArrayList<>();
            listAttachments.add(Uri.fromFile(fileExport));
            MailUtils.MailContent mc = new MailUtils.MailContent();
            mc.objet = RCCommons.getAppName(activity) + " - Fichiers esb_emission_queue_temp.csv de sauvegarde";
            mc.attachments = listAttachments;
            mc.to = new String[]{"support@mail.example"};
            MailUtils.sendMail(activity, mc);
            activity.runOnUiThread(spvHUD::dismiss);
        }).start();
    }
}
