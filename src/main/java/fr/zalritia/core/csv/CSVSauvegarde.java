/*
 * Backs up sales, orders and quotes as a chain of CSV files. Each document type gives one file of
 * table rows and one file of line rows. Two static fields, a six-entry work list and a position,
 * drive the sequence, and one OnResultCSV listener is passed to every step. Each success moves to
 * the next entry until the final callback receives all files. The state is static, so a new call
 * resets the position and list of any export still running.
 */
package fr.zalritia.core.csv;

import android.content.Context;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CSVSauvegarde {
    private static List<Object> lstObjectToWrite;
    private static int position;
    /**
     * Export la sauvegarde des documents en CSV
     */
    public static void exportSauvegarde(final Context context, final String path, final CSVFile.ResultCSV resultCSVListener) {

        // The three lists feed the line exports. The table exports reload their rows from the
        // template's class.
        List<LMDocument> ventes = UIFront.getListOf(new LMBSimpleSelect(LMBVente.class, "", 1, "id_vente"));
        List<LMDocument> commandes = UIFront.getListOf(new LMBSimpleSelect(LMBCommande.class, "", 1, "id_vente"));
        List<LMDocument> devis = UIFront.getListOf(new LMBSimpleSelect(LMBDevis.class, "", 1, "id_vente"));

        initListObjectTowrite(ventes, commandes, devis);
        // Starts the chain with entry 0, the LMBVente template. The listener continues from there.
        exportTableDocument(context, (LMDocument) lstObjectToWrite.get(position), path, new OnResultCSV(context, path, resultCSVListener));
    }
    private static void initListObjectTowrite(List<LMDocument> ventes, List<LMDocument> commandes, List<LMDocument> devis) {
        position = 0;
        lstObjectToWrite = new ArrayList<>();
        // The list alternates between a template document, which exports its table, and a list of
        // documents, which exports their lines. OnResultCSV dispatches on the type of each entry.
        // The commande list is followed by an LMBDevis template.
        lstObjectToWrite.add(new LMBVente());
        lstObjectToWrite.add(ventes);
        lstObjectToWrite.add(new LMBCommande());
        lstObjectToWrite.add(commandes);
        lstObjectToWrite.add(new LMBDevis());
        lstObjectToWrite.add(devis);
    }

    //<editor-fold desc="EXPORT DE LA TABLE">
    private static void exportTableDocument(final Context context, LMDocument pDocument, final String path, final CSVFile.ResultCSV resultCSVListener) {
        // The template supplies only its class and key name, and the rows are loaded afresh from
        // the database.
        List<?> lstMetaBases = UIFront.getListOf(new LMBSimpleSelect(pDocument.getClass(), "", 1, pDocument.getKeyName()));
        List<List<String>> lstStringsContenu = new LinkedList<>();

        if (!lstMetaBases.isEmpty()) {
            //On genere l'entete
            List<String> header = Arrays.asList(((LMDocument) lstMetaBases.get(0)).getDBModel());

            for (Object metaBase : lstMetaBases) {
                LMBMetaModel document = (LMBMetaModel) metaBase;
                // Each row's cells come from the values of getAllDatas in iteration order, with ""
                // passed as the fallback to GetterUtil.getString.
                List<Object> list = new ArrayList<>(document.getAllDatas().values());
                List<String> lignes = new ArrayList<>();
                for (Object aList : list) lignes.add(GetterUtil.getString(aList, ""));
                lstStringsContenu.add(lignes);
            }

            // For a path "x/y" and a table T the file is "x-y - T.csv".
            CSVFile.writeCSV(context, path.replaceAll("/", "-")+" - "+pDocument.getSQLTable() + ".csv", header, lstStringsContenu, resultCSVListener);
        }else{
            // An empty table still reports success, with no files, so the chain moves on to the
            // next entry.
            resultCSVListener.onSuccess(new ArrayList<File>());
        }
    }

    private static void exportContenuDocument(final Context context, final List<LMDocument> lstDocuments, final String path, final CSVFile.ResultCSV resultCSVListener) {
        List<List<String>> lstStringsContenu = new LinkedList<>();
        List<String> header =  new ArrayList<>();
        List<LMBDocLineStandard> listDocLines = new ArrayList<>();
        LMBDocLineStandard firstLine = null;

        if (!lstDocuments.isEmpty()) {
            for (LMDocument pDocuments: lstDocuments){
                listDocLines = pDocuments.getContentList();
                for (LMBDocLineStandard line: listDocLines){
                    // Lines of every document in the list go into one file. The header is taken
                    // from the parameter keys of the first line encountered.
                    Map<String, Object> tableLine = line.getParams();
                    if (header.isEmpty()) {
                        firstLine = line;
                        header.addAll(tableLine.keySet());
                    }
                    List<Object> list = new ArrayList<>(tableLine.values());
                    List<String> lignes = new ArrayList<>();
                    for (Object aList : list) lignes.add(GetterUtil.getString(aList, ""));
                    lstStringsContenu.add(lignes);
                }
            }
            // The table name is taken from the first line found. If no document has lines, no
            // file is created and the chain moves on.
            if (firstLine != null) CSVFile.writeCSV(context, path.replaceAll("/", "-")+" - "+firstLine.getSqlTableName() + ".csv", header, lstStringsContenu, resultCSVListener);
            else resultCSVListener.onSuccess(new ArrayList<File>());
        }else{
            resultCSVListener.onSuccess(new ArrayList<File>());
        }
    }
    //</editor-fold>


    private static class OnResultCSV implements CSVFile.ResultCSV{
        Context context;
        String fileName;
        CSVFile.ResultCSV resultCSVListener;
        /**
         * Collects the files from every step, since this same instance is passed as the listener
         * each time.
         */
        List<File> lstFiles;
        private OnResultCSV(Context context, String fileName, CSVFile.ResultCSV pResultCSVListener){
            this.context = context;
            this.fileName = fileName;
            this.resultCSVListener = pResultCSVListener;
            this.lstFiles = new ArrayList<>();
        }

        @Override
        public void onSuccess(List<File> incomeList) {
            lstFiles.addAll(incomeList);
            // The position is incremented before the lookup. After the success of entry 5, the
            // position becomes 6, which equals the list size, so the collected files are reported.
            position++;
            if (position < lstObjectToWrite.size()) {
                Object o = lstObjectToWrite.get(position);
                if (o instanceof LMDocument) {
                    //C'EST UNE TABLE DE DOCUMENT (VENTE, COMMANDE, DEVIS)
                    exportTableDocument(context, (LMDocument) o, fileName, this);
                }else if (o instanceof ArrayList) {
                    //C'EST LE CONTENU (LIGNES) D'UNE LISTE DE DOCUMENTS
                    exportContenuDocument(context, (ArrayList<LMDocument>) o, fileName, this);
                }
            }else{
                resultCSVListener.onSuccess(lstFiles);
            }
        }

        @Override
        public void onError(CSVFile.ErrorCSV error) {
            // An error is passed on at once. The remaining entries are not exported, and the files
            // already written are not reported.
            resultCSVListener.onError(error);
        }
    }
}
