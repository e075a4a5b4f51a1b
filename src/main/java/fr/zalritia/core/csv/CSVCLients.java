/*
 * Exports every stored client as one CSV row. The row holds the civility, first name, last name,
 * creation date, e-mail and the summed amount of that client's purchases. The rows, headed by the
 * column titles, are handed to CSVFile.writeCSV, which writes the file and reports through the
 * given listener.
 */
package fr.zalritia.core.csv;

import android.content.Context;

import fr.zalritia.core.R;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientAchat;
import fr.zalritia.core.utils.StringsUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class CSVCLients {
    /**
     * Export le fichier client en CSV
     */
    public static void exportFicheClients(final Context context, final String path, CSVFile.ResultCSV resultCSVListener) {
        // Loads all clients. A null or empty result still produces a file that holds only the
        // header row.
        List<?> lstMetaBases = UIFront.getListOf(LMBClient.class);
        List<List<String>> lstStringsContenu = new LinkedList<>();

        //On genere l'entete
        List<String> header = new LinkedList<>(Arrays.asList("Titre", "Pr\u00e9nom", "Nom", "Cr\u00e9ation Client", "Adresse E-mail",
                "Montant Total Commandes TTC"));
        // The header is sent as the first content row and the header argument to writeCSV is null,
        // so makeLine skips it and the titles are written once.
        lstStringsContenu.add(header);

        if (lstMetaBases != null && !lstMetaBases.isEmpty()) {
            for (Object metaBase : lstMetaBases) {
                LMBClient client = (LMBClient) metaBase;
                lstStringsContenu.add(getContenuForCSV(context,client));
            }
        }

        LMBDateFormatters.getFrenchDateFormatter();

        // Slashes in the given name become dashes, so "a/b" gives the file "a-b.csv" directly in
        // the app folder instead of a sub-path.
        CSVFile.writeCSV(context,  path.replaceAll("/", "-")+ ".csv", null, lstStringsContenu, resultCSVListener);
    }

    /**
     * Contenu d'une ligne du CSV a partir d'un client
     */
    private static List<String> getContenuForCSV(Context context, LMBClient pClient){
        // Columns follow the header order. When the creation date is null, the n_a value fills
        // its cell, so every row has as many columns as the header.
        List<String> contenu = new LinkedList<>();
        //Titre
        if(pClient.getCivilite() != null) {
            // The civility abbreviation is added as is, while the n_a fallback and the other text
            // cells are wrapped in double quotes.
            contenu.add(pClient.getCivilite().getAbrev(context));
        }else{
            contenu.add(StringsUtils.doubleQuoteEncapsulate(context.getResources().getString(R.string.n_a)));
        }

        //Prénom
        if(pClient.getPrenom() != null) {
            contenu.add(pClient.getPrenom());
        }else{
            contenu.add(StringsUtils.doubleQuoteEncapsulate(context.getResources().getString(R.string.n_a)));
        }

        //Nom
        if(pClient.getNom() != null) {
            contenu.add(pClient.getNom());
        }else{
            contenu.add(StringsUtils.doubleQuoteEncapsulate(context.getResources().getString(R.string.n_a)));
        }

        //Date création
        if(pClient.getDate_creation() != null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(pClient.getDate_creation());
            int day_of_month = calendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from zero, hence the +1. Day and month are not padded, so the
            // 5th of month index 2 at 14:05 gives "5/3/<year> 14:05".
            String month = String.format("%s", 1+calendar.get(Calendar.MONTH));
            String year = String.format("%s", calendar.get(Calendar.YEAR));
            // HOUR_OF_DAY is the 24-hour field and minutes are zero-padded; 14:05 is written as
            // "14:05".
            String hour = String.format("%s", calendar.get(Calendar.HOUR_OF_DAY));
            String min = String.format("%02d", calendar.get(Calendar.MINUTE));

            StringBuilder builder = new StringBuilder();
            builder.append(day_of_month).append("/").append(month).append("/").append(year).append(" ").append(hour).append(":").append(min);
            contenu.add(StringsUtils.doubleQuoteEncapsulate(builder.toString()));
        }else{
            contenu.add(StringsUtils.doubleQuoteEncapsulate(context.getResources().getString(R.string.n_a)));
        }

        //Mail
        if(pClient.getMail() != null) {
            contenu.add(StringsUtils.doubleQuoteEncapsulate(pClient.getMail()));
        }else{
            contenu.add(StringsUtils.doubleQuoteEncapsulate(context.getResources().getString(R.string.n_a)));
        }

        //Post traitement du montant total d'achats depuis le client
        long id_client = pClient.getKeyValue();
        // Runs one query per client, with the numeric key appended to the SQL text, and collects
        // that client's purchase rows.
        List<?> lstAchatsClients = UIFront.getListOf(LMBClientAchat.class, "SELECT * FROM clients_achats WHERE id_client="+id_client, true);
        Float total = 0f;
        for (Object metaBase : lstAchatsClients) {
            LMBClientAchat achat = (LMBClientAchat) metaBase;
            // Each TTC amount is converted through its text form. For example, 12.5 and 7.25 add
            // up to 19.75.
            total += Float.valueOf(achat.getMontantTtc().toString());
        }
        // The default locale formats the total to two decimals and may use a comma as the
        // separator. The surrounding quotes keep such a comma inside the cell when the line is
        // split on commas.
        contenu.add("\""+String.format("%.2f", total) + "\"");

        return contenu;
    }
}
