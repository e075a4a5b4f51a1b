/*
 * Exports the rows of several model tables as JSON text files, in one folder per SQL table, each
 * file holding at most 1000 objects. The constructor loads the rows on the calling thread:
 * catalogue and client tables always, and document, till, payment, tax and review tables too when
 * all is true. onPreExecute empties and recreates the output folder. doInBackground then writes
 * the rows in order as numbered JSON arrays, reporting each closed file to an optional
 * OnFilesGenerated callback.
 */
package fr.zalritia.core.sending;

import android.content.Context;
import android.os.AsyncTask;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBConstructeur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBArticlePhoto;
import fr.zalritia.core.model.articles.LMBAvisArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.clients.LMBClientCategorie;
import fr.zalritia.core.model.document.LMBBlc;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.model.document.LMBDevis;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.storage.AppFileStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class LMBModelFileGenerationTask extends AsyncTask<Void, Void, Void> {

    public interface OnFilesGenerated {
        void onSingleFileGenerated(File fileGenerated);
    }

    private static String TAG = "GenerateModelFiles";
    /**
     * Object count per file: a table's 1001st row opens its file 2.
     */
    private static final int nbMaxModels = 1000;
    /**
     * Output root when no license is connected; RC_PATH is used when one is.
     */
    private static final String RC_DATAS_DIRECTORY_PATH = AppFileStorage.getAppExternalFolderPath() + File.separator + "RC_lite_datas";
    private static final String RC_PATH = AppFileStorage.getAppExternalFolderPath() + File.separator + "RC_datas";

    private String dataDirPath;
    private Context context;
    /**
     * Filled in the constructor, one table after another; the rows of a table must stay together,
     * since each change of table starts numbering again from file 1.
     */
    private List<LMBMetaModel> models;
    private OnFilesGenerated onFilesGenerated;


    public LMBModelFileGenerationTask(Context context){
        this(context, false);
    }

    public LMBModelFileGenerationTask(Context context, boolean all) {
        this.context = context;

        if(!RoverCashLicense.getInstance().isLicenseConnected()){
            dataDirPath= RC_DATAS_DIRECTORY_PATH;
        }else{
            dataDirPath= RC_PATH;
        }

        //On créé la liste sur laquelle on va travailler
        models = new ArrayList<>();

        //On y ajoute déjà les infos
        models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBCaracteristique.class)));
        models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBConstructeur.class)));
        models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class)));
        models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBClientCategorie.class)));
        models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBArticle.class)));
        models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBClient.class)));

        // With all, the document, till, photo, payment, tax and review tables follow the base
        // tables.
        if(all) {
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBBlc.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBCommande.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBDevis.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBVente.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBTiroirCaisse.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(TiroirCaisseControle.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBArticlePhoto.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(TiroirCaisseMove.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBReglements.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBTaxe.class)));
            models.addAll(UIFront.getListOf(new LMBSimpleSelect(LMBAvisArticle.class)));
        }
    }


    /**
     * Méthode qui permet de définir la fonction de callback
     * @param onFilesGenerated
     */
    public void setOnFilesGenerated(OnFilesGenerated onFilesGenerated){
        // Set it before the task runs to hear of every file; it is called from doInBackground, not
        // from the UI thread.
        this.onFilesGenerated = onFilesGenerated;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //Puis on crée le dossier de réception du mapping
        //Nom du dossier de mapping
        File dir = new File(dataDirPath);


        //Si il existe, on le vide
        if (dir.isDirectory())
        {
            // Deletes only the direct entries that File.delete can remove, that is files and empty
            // folders; a folder that still holds files stays.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                new File(dir, children[i]).delete();
            }
        }

        // mkdir creates only the last path element, so the external app folder must already exist.
        dir.mkdir();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // A blank value means no file is open yet, so the first model always takes the new-table
        // branch.
        String currentTable = "";
        FileOutputStream fos = null;
        File fichier = null;
        int nbFile = 0;
        int tableStart = 0;
        String file_path = "";

        try{
            for(int i = 0; i < models.size(); i++){
                LMBMetaModel currentModel = models.get(i);
                // The first model, or a change of table, closes the open file and starts file 1 in
                // a folder named after the table; the table names are compared as regular
                // expressions.
                if(StringUtils.isBlank(currentTable) || !currentTable.matches(currentModel.getSQLTable())){

                    if(fos != null) {
                        fos.write("]".getBytes());
                        fos.close();
                        notifyFileGeneration(fichier);
                    }

                    currentTable = currentModel.getSQLTable();
                    file_path = dataDirPath +"/"+ currentModel.getSQLTable();
                    new File(file_path).mkdir();
                    LMBLog.i(TAG, "Création du dossier : "+ file_path);
                    nbFile = 1;
                    // Index of the table's first row, so i - tableStart counts rows within the
                    // table, starting at 0.
                    tableStart = i;
                    fichier =  new File(file_path +"/"+ currentModel.getSQLTable() +nbFile+".txt");
                    fichier.createNewFile();
                    fos = new FileOutputStream(fichier);
                    LMBLog.i(TAG, "Création du fichier : "+fichier.getName());
                    fos.write("[".getBytes());
                    // Objects are serialized from getParams, with a comma before every object but
                    // the first, so each file reads as one JSON array.
                    fos.write(new JSONObject(currentModel.getParams()).toString().getBytes());
                }else {
                    //Si la nb d'article par document n'a pas été atteint
                    if ( i - tableStart != nbFile*nbMaxModels) {
                        fos.write(",".getBytes());
                        fos.write(new JSONObject(currentModel.getParams()).toString().getBytes());
                    }else{
                        //Si on doit changer de fichier
                        if ( i - tableStart == nbFile*nbMaxModels ){
                            fos.write("]".getBytes());
                            fos.close();
                            notifyFileGeneration(fichier);
                            nbFile++;
                            fichier =  new File(file_path +"/"+ currentModel.getSQLTable() +nbFile+".txt");
                            fichier.createNewFile();
                            LMBLog.i(TAG, "Création du fichier : "+fichier.getName());
                            fos = new FileOutputStream(fichier);
                            fos.write("[".getBytes());
                            fos.write(new JSONObject(currentModel.getParams()).toString().getBytes());
                        }
                    }
                }

            }
            // Closes the last file; with no models, fos stays null and no file or callback is
            // produced.
            if(fos != null) {
                fos.write("]".getBytes());
                fos.close();
                notifyFileGeneration(fichier);
            }
        }catch (IOException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Permet d'appeler le call back lors d'un fichier généré, si une fonction de callback est set.
     */
    private void notifyFileGeneration(File file){
        LMBLog.d("LMBModelFileGenerationTask" , "File generated : " + file.getName());
        // Runs on doInBackground's thread, so the callback must not touch views directly.
        if(this.onFilesGenerated != null){
            this.onFilesGenerated.onSingleFileGenerated(file);
        }
    }
}
