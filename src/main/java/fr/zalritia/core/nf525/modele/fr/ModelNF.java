/*
 * Builds rows for a CSV journal tied to one document, or to the current vendor when there is no
 * document, and appends them to a file in an internal "encours" folder, chaining each row to the
 * signature found on the file's last line. A subclass fills rows in initContenu through
 * ajouterLigne, usually passing each row through manageSignature after calling setSignatureNF.
 * Then tracer writes a header if the file is new, appends the rows, advances a running id per file
 * name kept in a static map and SharedPreferences, and checks that time has not gone backwards.
 * The file's first two lines and its last line are read once per instance and cached, and the last
 * signature, the id and the time check all reuse those caches.
 */
package fr.zalritia.core.nf525.modele.fr;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.VenteLineDetailVendeur;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.DocContentNormeNFBehavior;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureNF;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.StringsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.Charsets;
import org.apache.commons.io.input.ReversedLinesFileReader;
import org.apache.commons.lang3.StringUtils;

/**
 * T must be both an LMDocument and a NormeNFBehavior, so docNF can give its content list and
 * vendor as well as its document type string.
 */
public abstract class ModelNF<T extends LMDocument & NormeNFBehavior> {

    protected String TAG = this.getClass().getSimpleName();
    /**
     * Appends the register id, zero-padded to three digits, to "C": id 7 gives "C007". If the
     * variable cannot be read as an int, the fallback -1 gives "C-01".
     */
    public static final String templateCodeCaisse() {
        return TEMPLATE_CODE_CAISSE + String.format("%03d", GetterUtil.getInt(RoverCashVariableInstance.CAISSE_ID.get(), -1));
    }

    /**
     * These paths sit under the external app folder. The journal files themselves are written
     * under NF_PATH_ENCOURS, which is in internal storage.
     */
    public static final String NF_LEGISLATION_FOLDER = AppFileStorage.getAppExternalFolderPath() + File.separator + "legislation";
    public static final String NF_PATH_ARCHIVE = NF_LEGISLATION_FOLDER + File.separator + "archives";
    public static final String NF_PATH_EXPORTS = NF_LEGISLATION_FOLDER + File.separator + "exports";
    public static final String NF_PATH_ARCHIVE_BACKUP = NF_PATH_ARCHIVE + File.separator + "backup";

    public static final String NF_PATH = AppFileStorage.getAppInternalFolderPath() + File.separator + ".legislation";
    public static final String NF_PATH_ENCOURS = NF_PATH + File.separator + "encours";
    public static final String NF_PATH_ENCOURS_TMP = NF_PATH_ENCOURS + File.separator + "tmp";


    public static final String TEMPLATE_CODE_CAISSE = "C";
    /**
     * Null when the no-argument constructor is used. getVendeur then falls back to the current
     * vendor from VendeurHolder.
     */
    protected T docNF;

    //region InfoBases
    private String typeDocument;
    private int nbLignes;
    private Long[] codeVendeurs;
    private String[] nomVendeurs;
    private long codeOperateur;
    private String nomOperateur;
    private String rcVersion;
    private String codeCaisse = "";
    private String codeBarreNumber;
    //endregion

    private String dateNow;
    protected String lastSignature;
    private SignatureNF signatureNF;
    /**
     * Rows queued by ajouterLigne and written by tracer. The key order of each LinkedHashMap is
     * its column order, and the keys of the first row become the header of a new file.
     */
    private List<LinkedHashMap<String, Object>> toutesLesLignes = new ArrayList<>();

    public static final String EXTENSION = ".csv";
    /**
     * Static and shared by all instances. It maps a file name to the next row id and is also the
     * lock for every id operation.
     */
    public static Map<String, Long> idFichier = new HashMap<>();
    /**
     * Once set to true, checkTimeConsistency does nothing.
     */
    private boolean isChecked = false;
    /**
     * Neither cache is ever reset. Both therefore hold the file as it was when first read, which
     * is before tracer appends, because the constructor already reads them.
     */
    private Pair<String, String> twoFirstLine = null;
    private String[] lastLineStrings = null;
    private static final String NF_SHARED_PREF = "NF_SHARED_PREF";

    public abstract void initContenu();

    public ModelNF() {
        initBasicInfos();
    }

    /**
     * keySet and values of the same HashMap iterate in the same order, so codeVendeurs[i] and
     * nomVendeurs[i] belong to the same vendor.
     */
    public ModelNF(T docNF) {
        this.docNF = docNF;
        initBasicInfos();
        HashMap<Long, String> mapVendeur = getVendeurs();
        codeVendeurs = new Long[mapVendeur.size()];
        mapVendeur.keySet().toArray(codeVendeurs);
        nomVendeurs = new String[mapVendeur.size()];
        mapVendeur.values().toArray(nomVendeurs);
        if(docNF instanceof WithBarCode){
            codeBarreNumber = ((WithBarCode)docNF).getCodeBarreNumber();
        }
        typeDocument = StringUtils.upperCase(docNF.getDocTypeString());
        nbLignes = docNF.getContentList().size();
    }

    /**
     * Runs inside the superclass constructor, so getNomFichier is called before any subclass field
     * is initialised and must not depend on one. The timestamp is taken once here, and every row
     * of this instance shares it as its GDH.
     */
    private void initBasicInfos(){
        Legislation.checkActiveAndCrash();
        LMBVendeur vendeur = getVendeur();
        codeOperateur = vendeur != null ? vendeur.getKeyValue() : -1;
        nomOperateur = vendeur != null ? vendeur.getPseudo() : "";
        rcVersion = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION);
        codeCaisse = templateCodeCaisse();
        dateNow = SignatureNF.NF_DATE_FORMATER.format(Calendar.getInstance().getTime());
        initLastSignatureFromFile();
    }

    protected void setTypeDocument(String typeDocument){
        this.typeDocument = typeDocument;
    }

    public abstract String getNomFichier();

    public abstract String getTypeOperation();

    /**
     * Writes a header only when the file does not exist yet and at least one row is queued: row
     * keys A,B,C give "A,B,C\n". tracer calls this before appending rows, because once rows exist
     * the file is present and no header would be written.
     */
    private void generateTitles(List<LinkedHashMap<String,Object>> lignes){
        Legislation.checkActiveAndCrash();
        if (!getFile().getAbsoluteFile().exists() && !lignes.isEmpty()) {
            LinkedList<String> keys = new LinkedList<>();
            LinkedHashMap<String, Object> map = lignes.get(0);
            keys.addAll(map.keySet());
            String titles = StringUtils.join(keys, ",").concat("\n");
            FileUtils.putContent(getNomFichier()+".csv", titles, NF_PATH_ENCOURS, true);
        }
    }

    public File getFile(){
        Legislation.checkActiveAndCrash();
        return new File(NF_PATH_ENCOURS, getNomFichier()+".csv");
    }

    /**
     * A previous signature is read only when the file has a header and at least one more line. The
     * SIGNATURE column is found in the header and read from the last line. If the column is
     * missing, its index is -1, the array access throws, and the exception leaves lastSignature
     * empty, like every other exception here.
     */
    protected void initLastSignatureFromFile(){
        Legislation.checkActiveAndCrash();
        try {
            Pair<String, String> twoFirstLines = get2FirstLines();
            String[] lastLineValues = getLastLineStrings();

            if(twoFirstLines != null && twoFirstLines.second != null && lastLineValues != null){
                String title = twoFirstLines.first;
                List<String> listTitle = Arrays.asList(title.split(","));
                int indexSignatureTile = listTitle.indexOf(ConstantNF.SIGNATURE.toString());
                lastSignature = lastLineValues[indexSignatureTile];
            } else {
                lastSignature = "";
            }
        } catch (Exception e) {
            lastSignature = "";
        }
    }

    /**
     * Returns the last line's values in the order SignatureNF defines for this file. It returns an
     * empty list when the file has only a header or cannot be read, or when a signature key is not
     * among the columns.
     */
    protected List<String> getLastSignContentFromFile(){
        Legislation.checkActiveAndCrash();
        try {

            Pair<String, String> twoFirstLines = get2FirstLines();
            String[] lastLineValues = getLastLineStrings();

            if(twoFirstLines != null && twoFirstLines.second != null){
                String title = twoFirstLines.first;
                List<String> listTitle = Arrays.asList(title.split(","));
                return getLastContentsToSign(listTitle, lastLineValues);
            } else {
                return new ArrayList<>();
            }


        }catch (ArrayIndexOutOfBoundsException e) {
            return new ArrayList<>();
        }
    }

    /**
     * The pair is cached only after a successful read. A missing file throws
     * FileNotFoundException, which returns null without caching, so a later call reads again. A
     * null second element means the file holds only a header.
     */
    private Pair<String, String> get2FirstLines(){
        if(this.twoFirstLine == null){
            try {
                File file = getFile();
                BufferedReader br = new BufferedReader(new FileReader(file));
                String fisrtLine = br.readLine();
                String secondLigne = br.readLine();
                br.close();
                twoFirstLine = new Pair<>(fisrtLine, secondLigne);
            } catch (IOException e){
                return null;
            }
        }
        return twoFirstLine;
    }

    /**
     * ReversedLinesFileReader reads from the end in 4096-byte blocks as UTF-8, so only the tail of
     * a large file is scanned. On an empty file readLine gives null, nothing is cached, and null
     * is returned.
     */
    private String[] getLastLineStrings(){
        if(this.lastLineStrings == null){
            try {
                File file = getFile();

                ReversedLinesFileReader reversedLinesReader = new ReversedLinesFileReader(file, 4096, Charsets.UTF_8);
                String lastLine = reversedLinesReader.readLine();
                reversedLinesReader.close();

                if(lastLine != null){
                    this.lastLineStrings = lastLine.split(",");
                    return lastLineStrings;
                }
            } catch (IOException e){
                return null;
            }
        }
        return lastLineStrings;
    }

    /**
     * Each signature key is looked up in the header to pick its column. For example, keys [A,B],
     * header "ID,B,A" and line "5,x,y" give [y,x]. A key missing from the header yields index -1
     * and an ArrayIndexOutOfBoundsException.
     */
    protected List<String> getLastContentsToSign(List<String> listTitle, String[] lineForValues){
        Legislation.checkActiveAndCrash();
        List<String> signOrdre = SignatureNF.getCompositionSignature(getNomFichier());
        List<String> lastContentSign = new ArrayList<>();
        for(int i = 0 ; i < signOrdre.size() ; i++){
            String key = signOrdre.get(i);
            String value = lineForValues[listTitle.indexOf(key)];
            lastContentSign.add(value);
        }
        return lastContentSign;
    }

    /**
     * Compares this instance's GDH with the GDH of the line that was last before this write, both
     * read as longs through GetterUtil.getLong. If the new time is lower, an integrity fault is
     * recorded through Legislation. Nothing is checked when there is no GDH column or no data
     * line, and exceptions are swallowed.
     */
    private void checkTimeConsistency(){
        try {
            Pair<String, String> twoFirstLines = get2FirstLines();
            String[] lastLineValues = getLastLineStrings();
            if(!isChecked()  && twoFirstLines != null && twoFirstLines.second != null && lastLineValues != null){
                String title = twoFirstLines.first;
                List<String> listTitle = Arrays.asList(title.split(","));
                int indexOfGdh = listTitle.indexOf(ConstantNF.GDH.toString());
                if(indexOfGdh == -1){
                    return;
                }
                String gdh = lastLineValues[indexOfGdh];
                long previousTime = GetterUtil.getLong(gdh);
                long monTemps = GetterUtil.getLong( getGDH());
                if(monTemps < previousTime){
                    Legislation.getInstance().enregistrerJetDefautIntegrite(this);
                }
            }
        } catch (Exception e) {
        }
    }

    public LMBVendeur getVendeur(){
        return docNF == null ? VendeurHolder.getInstance().getCurrent() : docNF.getVendeur();
    }

    /**
     * Returns true after the active check, so tracer always calls checkLastLineIntegrite.
     */
    public boolean hasSignature() {
        Legislation.checkActiveAndCrash();
        return true;
    }

    /**
     * Returns the id for the next row of this file. On first use for a file name it is loaded by
     * initIdFichier while holding the lock.
     */
    public long getIdFichier(){
        Legislation.checkActiveAndCrash();
        synchronized (idFichier) {
            if (!idFichier.containsKey(getNomFichier())){
                initIdFichier();
            }
            return idFichier.get(getNomFichier());
        }
    }

    /**
     * Defaults to 1 when no id has been saved for this file name.
     */
    protected long getFirstId(){
        synchronized (idFichier){
            SharedPreferences prefs = getSharedPrefs();
            return prefs.getLong(getNomFichier(), 1L);
        }
    }

    /**
     * Advances by the number of rows just written: a stored id of 10 and 3 rows gives 13. apply
     * saves to SharedPreferences asynchronously, and the map is updated at once so later calls in
     * this process see 13.
     */
    protected void updateId(){
        synchronized (idFichier) {
            long id = getIdFichier();
            id += toutesLesLignes.size();
            SharedPreferences prefs = getSharedPrefs();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putLong(getNomFichier(), id);
            edit.apply();
            idFichier.put(getNomFichier(), id);
        }
    }

    /**
     * The file takes priority over preferences. If it has a data line, the first column of the
     * last line plus one is used, so "41,..." gives 42. Otherwise the saved preference, or 1, is
     * used.
     */
    private void initIdFichier(){
        synchronized (idFichier) {
            long ret;
            Pair<String, String> linesOfFile = get2FirstLines();
            String[] lastLineValues = getLastLineStrings();

            if(linesOfFile != null && linesOfFile.second != null && lastLineValues != null){
                ret = GetterUtil.getLong(lastLineValues[0]) + 1L;
            } else {
                ret = getFirstId();
            }
            Log_Dev.nf.i(getClass(), "initIdFichier", "ID Fichier : " + ret);
            idFichier.put(getNomFichier(), ret);
        }

    }

    /**
     * Order matters. initContenu builds the rows and may read getIdFichier and the last signature.
     * The header must be written before the rows. The id is advanced only after all rows are
     * appended. The time check uses the cached line from before this write. Each row's values are
     * joined with commas and passed through formatStringNF before being appended.
     */
    public void tracer() {
        Legislation.checkActiveAndCrash();
        initContenu();
        if(hasSignature()){
            checkLastLineIntegrite();
        }

        generateTitles(toutesLesLignes);

        for (LinkedHashMap<String, Object> map : toutesLesLignes) {
            String line = StringUtils.join(map.values(), ",");
            line = StringsUtils.formatStringNF(line);
            FileUtils.putContent(getNomFichier()+".csv", line, NF_PATH_ENCOURS, true);
        }

        updateId();
        checkTimeConsistency();
        onFinishWriting(CommonsCore.getContext());

    }

    /**
     * Hook called after writing. It does nothing here.
     */
    protected void onFinishWriting(Context context){

    }

    /**
     * The signature must be set with setSignatureNF first, or an empty string is stored.
     * REPORT_SIGNATURE is "N" when there is no previous signature and "O" otherwise. The map is
     * changed in place: new keys go to the end of the column order, and keys already present keep
     * their place.
     */
    protected final LinkedHashMap<String, Object> manageSignature(LinkedHashMap<String, Object> infosLertRapport){
        Legislation.checkActiveAndCrash();
        String lastSignature = getLastSignature();
        String signature = getSignatureFormatted();

        String rapportSignatureEnvoyee = StringUtils.isBlank(lastSignature) ? "N" : "O";

        infosLertRapport.put(ConstantNF.REPORT_SIGNATURE.toString(), rapportSignatureEnvoyee);
        infosLertRapport.put(ConstantNF.SIGNATURE_PRECEDENTE.toString(), lastSignature);
        infosLertRapport.put(ConstantNF.SIGNATURE.toString(), signature);

        return infosLertRapport;
    }

    /**
     * Rows are only queued here. They reach the file when tracer runs.
     */
    protected final void ajouterLigne(LinkedHashMap<String, Object> ligne) {
        Legislation.checkActiveAndCrash();
        this.toutesLesLignes.add(ligne);
    }

    public String getCodeCaisse() {
        Legislation.checkActiveAndCrash();
        return codeCaisse;
    }

    public T getDocNF() {
        return docNF;
    }

    public String getTypeDocument() {
        return typeDocument;
    }

    public String getCodeBarreNumber() {
        return codeBarreNumber;
    }

    public String getRcVersion() {
        return rcVersion;
    }

    /**
     * Codes are joined with ';' so the list stays in a single field of the comma-separated line.
     * For example, ids 3 and 8 give "3;8".
     */
    public String getCodeVendeurs() {
        return StringUtils.join(this.codeVendeurs, ';');
    }

    public String getNomVendeur() {
        return StringUtils.join(this.nomVendeurs, ';');
    }

    public long getCodeOperateur() {
        return codeOperateur;
    }

    public String getNomOperateur() {
        return nomOperateur;
    }

    public String getGDH() {
        return dateNow;
    }

    public int getNbLignes() {
        return nbLignes;
    }
    /**
     * Overrides the count of content lines taken from the document in the constructor.
     */
    public void setNbLignes(int nb){
        this.nbLignes = nb;
    }

    public SignatureNF getSignatureNF(){
        return this.signatureNF;
    }

    public String getSignatureFormatted(){
        Legislation.checkActiveAndCrash();
        if(this.signatureNF == null){
            return "";
        }
        return this.signatureNF.getSignatureFormatted();
    }

    public String getLastSignature() {
        return this.lastSignature;
    }

    /**
     * Joins the distinct operation types of the lines with " & ": types VENTE, RETOUR, VENTE give
     * "VENTE & RETOUR". The check uses contains, so a type that appears as a substring of the text
     * collected so far is skipped. An empty list gives "". Each line must implement
     * DocContentNormeNFBehavior, or the cast fails.
     */
    public static String getTypeOperation(LMDocument doc){
        Legislation.checkActiveAndCrash();
        String s = "";
        List<LMBDocLineStandard> contentList = (List<LMBDocLineStandard>) doc.getContentList();
        for (LMBDocLineStandard line : contentList) {
            DocContentNormeNFBehavior lineNF = (DocContentNormeNFBehavior) line;
            String typeOp = lineNF.getTypeOp();
            if(StringUtils.isBlank(s)){
                s = typeOp;
            }else{
                if(!s.contains(typeOp)){
                    s += " & "+typeOp;
                }
            }
        }
        return s;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public boolean checkLastLineIntegrite() {
        return true;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * For a sale, vendors come from each line's detail, and a line without details counts as the
     * document's vendor. Entries with the same id collapse into one, and the name read last wins.
     * Any other document, or no document, gives the single vendor from getVendeur.
     */
    public HashMap<Long, String> getVendeurs(){
        Legislation.checkActiveAndCrash();
        HashMap<Long, String> mapVendeur = new HashMap<>();
        if(getDocNF() instanceof LMBVente){
            for (Object line : getDocNF().getContentList()) {
                LMBDocLineVente docLineVente = (LMBDocLineVente) line;
                List<VenteLineDetailVendeur> detailsVendeur = docLineVente.getDetailVendeur();
                if(detailsVendeur.isEmpty()){
                    LMBVendeur vendeur = getVendeur();
                    mapVendeur.put(vendeur.getKeyValue(), vendeur.getPseudo());
                } else {
                    for (VenteLineDetailVendeur detailVendeur : detailsVendeur) {
                        mapVendeur.put(detailVendeur.getIdVendeur(), detailVendeur.getNomVendeur());
                    }
                }

            }
        }else{
            LMBVendeur vendeur = getVendeur();
            mapVendeur.put(vendeur.getKeyValue(), vendeur.getPseudo());
        }
        return mapVendeur;
    }

    protected void setSignatureNF(SignatureNF signatureNF) {
        Legislation.checkActiveAndCrash();
        this.signatureNF = signatureNF;
    }

    //region " Gestion de l'index "
    private static SharedPreferences getSharedPrefs() {
        // A private preferences file that stores the next row id under each journal file name.
        Context context = CommonsCore.getContext();
        return context.getSharedPreferences(NF_SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Clears the in-memory ids and the saved ones. The next id for each file then comes again from
     * that file's last line, or from 1.
     */
    public static void clearIndex() {
        idFichier.clear();
        clearSharedPrefs();
    }

    /**
     * commit writes synchronously and returns false on failure, which is only logged. Exceptions
     * are reported to Crashlytics and logged rather than thrown.
     */
    public static void clearSharedPrefs() {
        try {
            SharedPreferences prefsNF = getSharedPrefs();
            SharedPreferences.Editor editor = prefsNF.edit();
            if (!editor.clear()
                    .commit()) {
                Log_Dev.nf.e(ModelNF.class, "clearSharedPrefs", "Impossible de clear les SharedPrefs de la NF");
            }
        } catch (Exception e) {
            CrashlyticsUtils.recordException(e);
            Log_Dev.nf.e(ModelNF.class, "clearSharedPrefs", e);
            e.printStackTrace();
        }
    }

    /**
     * Holds one int id that can be read and replaced.
     */
    public static class IdHolder {
        int firstId;

        public IdHolder(int id) {
            firstId = id;
        }

        public int getFirstId() {
            return firstId;
        }

        public void setFirstId(int firstId) {
            this.firstId = firstId;
        }
    }
    //endregion

}
