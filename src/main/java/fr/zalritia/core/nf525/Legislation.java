/*
 * Defines the shared base for the fiscal compliance layer: getInstance picks a subclass from the
 * configured country, subclasses fill in the abstract hooks, and the shared code records signed
 * events ("jets"), archives and period closings. Each event method first calls
 * checkActiveAndCrash, builds a details string, wraps it in a JetNF and hands it to tracer, which
 * logs a KPI entry around each model's own tracer call. Archive methods build grand-total objects,
 * wrap them in ArchiveInfoNF and trace them, while SendSavesTask uploads the resulting zip over
 * HTTP and records a save event on success. The singleton and the instance's certificate number
 * are the only shared state.
 */
package fr.zalritia.core.nf525;

import android.content.Context;
import android.util.Pair;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.appHealth.archives.archiveNF.ArchivesNF;
import fr.zalritia.core.appHealth.archives.backup.Sauvegardes;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.RCHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.archive.ArchiveInfoNF;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalCloture;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalExercice;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalPeriode;
import fr.zalritia.core.nf525.modele.fr.jet.JetNF;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Legislation {

    /**
     * Whitelist for enregistrerJetInfosEntreprise: a change to any configuration key not in this
     * list is not recorded.
     */
    private static List<String> CONFIGS_INFOS_ENTREPRISE = Arrays.asList(
            "informations_magasin_lib"
            , "informations_magasin_text_adresse"
            , "informations_magasin_code_postal"
            , "informations_magasin_ville"
            , "informations_magasin_pays"
            , "informations_magasin_tel"
            , "informations_entreprise_siret"
            , "informations_entreprise_tva_intra"
            , "informations_entreprise_code_activite");

    private static final String TAG = "Legislation";

    /**
     * Id du certificat actuel
     */
    public static final String NUM_CERT_AK = "18/0277";
    public static final String NUM_CERT_RC = "17/0121";
    /**
     * Starts at NUM_CERT_RC for every new instance, so after refreshInstance any value set through
     * setNumCertificat is lost.
     */
    private String numCertificat = NUM_CERT_RC; //Defaut RoverCash

    /**
     * Lazily built by getInstance without any lock, and cleared by killInstance.
     */
    private static Legislation SINGLETON = null;

    /**
     * Only OK counts as active for isActive; checkActiveAndCrash also accepts COMPTE_DEMO and
     * COMPTE_DECOUVERTE, so demo and discovery accounts pass the guard yet are reported as
     * inactive.
     */
    public static enum ResultActive{
        OK,NOT_ACTIVE_IN_VARIABLES,DB_CLOSED, COMPTE_DEMO, COMPTE_DECOUVERTE;
    }

    public static String ancienneVersionHolder = "";

    /**
     * France and its overseas territories get LegislationFR; any other country gets
     * LegislationZero, and if the norm is active a LOCALE_NOT_HANDLED event naming the country's
     * label is recorded. This happens only when the instance is first built.
     */
    public static Legislation getInstance() {
        if (SINGLETON == null) {
            long countryId = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY);
            if(LMBPays.isFranceOuDomTom(countryId)){
                /*On est en mode NF pour cet iso*/
                SINGLETON = new LegislationFR();
            }else{
                /*On est dans un autre iso*/
                SINGLETON = new LegislationZero();
                // SINGLETON is already assigned at this point, so a getInstance call made while
                // the event is recorded returns this instance instead of building another.
                if(Legislation.isActive()){
                    LMBPays pays = UIFront.getById(new LMBSimpleSelectById<>(LMBPays.class, countryId));
                    SINGLETON.enregistrerJet(NFEvenement.LOCALE_NOT_HANDLED, pays.getDataAsString("lib"));
                }
            }
        }
        return SINGLETON;
    }


    /**
     * Rebuilds the instance so that a changed country variable selects the matching subclass.
     */
    public static void refreshInstance(){
        killInstance();
        Legislation.getInstance();
    }

    public static void killInstance(){
        SINGLETON = null;
    }

    public abstract void onLaunchApplication();

    /**
     * Uses the current time as the client date.
     */
    public void autoArchivageNF(){
        autoArchivageNF(new Date());
    }

    abstract public void autoArchivageNF(Date dateClient);

    abstract public void enregistrerJetDemarrage();

    abstract public void enregistrerJetFondCaisse(Context context, NFEvenement nfEvenement, TiroirCaisseControle controleTiroir, TiroirCaisseControle controleOuverture);

    /**
     * Three initNorme overloads let subclasses set up norm data from a document content, a generic
     * norm behaviour, or a drawer move with its document.
     */
    abstract public void initNorme(DocContentNormeNFBehavior contentNormeNF);

    abstract public void initNorme(NormeNFBehavior normeNFBehavior);

    abstract public void initNorme(TiroirCaisseMove tiroirCaisseMove, LMDocument document);
    /**
     * Public form always records an unchecked event; only enregistrerJetDefautIntegrite sets the
     * checked flag.
     */
    public synchronized void enregistrerJet(NFEvenement nfEvenement, String details){
        enregistrerJet(nfEvenement, false, details);
    }


    /**
     * Order matters: the guard runs before the JetNF is built, and the checked flag is set before
     * tracing so it is part of what gets traced.
     */
    private synchronized void enregistrerJet(NFEvenement nfEvenement, boolean check, String details){
        checkActiveAndCrash();

        final JetNF jetNF = new JetNF(nfEvenement, details);
        jetNF.setChecked(check);
        tracer(jetNF);
    }

    /**
     * Details come from a resource template filled with the file name and file id of the faulty
     * event or archive.
     */
    public synchronized void enregistrerJetDefautIntegrite(ModelNF jetOrArchive){
        enregistrerJet(
            NFEvenement.DEFAUT_INTEGRITE,
            true,
            CommonsCore.getResourceString(R.string.nf_defaut_integrite_horodatage, jetOrArchive.getNomFichier(), jetOrArchive.getIdFichier())
        );
    }

    /**
     *
     * @param nfEvenement L'evenement NF
     * @param prefix Soit null, soit la partie avant {
     * @param before La valeur AVANT
     * @param after La valeur APRES
     */
    public synchronized void enregistrerJet(NFEvenement nfEvenement, String prefix, String before, String after){
        // Builds "{before-text ; after-text}" from the avant and apres resources, then wraps it as
        // "[prefix{...}]" when a prefix is given; for example prefix "TVA" with values 5 and 10
        // gives "[TVA{<avant 5> ; <apres 10>}]".
        checkActiveAndCrash();

        String temp = CommonsCore.getResourceString(R.string.avant, before);
        temp += " ; " + CommonsCore.getResourceString(R.string.apres, after);
        temp = "{"+temp+"}";
        if(prefix != null){
            temp = "["+prefix+temp+"]";
        }
        enregistrerJet(nfEvenement, temp);
    }

    /**
     * The prefix is glued straight onto the compare output with no extra brackets, unlike the
     * before/after overload.
     */
    public synchronized void enregistrerJet(NFEvenement nfEvenement, String prefix, LMBMetaModel oldModel, LMBMetaModel newModel){
        checkActiveAndCrash();

        String temp = compare(oldModel, newModel);
        if(prefix != null){
            temp = prefix + temp;
        }
        enregistrerJet(nfEvenement, temp);
    }

    /**
     * Same as the model overload but the diff comes from a key to (old, new) map; an empty map
     * gives an empty string, so only the prefix is recorded.
     */
    public synchronized void enregistrerJet(NFEvenement nfEvenement, String prefix, HashMap<String, Pair<Object, Object>> modifs){
        checkActiveAndCrash();

        String temp = compare(modifs);
        if(prefix != null){
            temp = prefix + temp;
        }
        enregistrerJet(nfEvenement, temp);
    }

    /**
     * Returns silently unless the result is OK, so demo and discovery accounts record nothing
     * here, whereas the other overloads still record for them. Details are an empty string.
     */
    public synchronized void enregistrerJet(NFEvenement nfEvenement){
        if(!Legislation.isActive()){
            return;
        }

        checkActiveAndCrash();
        enregistrerJet(nfEvenement, "");
    }

    /**
     * Any result other than OK, demo or discovery is passed to NFCrashForDevs; the caller carries
     * on once that returns.
     */
    public static void checkActiveAndCrash(){
        ResultActive result = Legislation.getResultActive();
        if(result != Legislation.ResultActive.OK && result != Legislation.ResultActive.COMPTE_DECOUVERTE && result != Legislation.ResultActive.COMPTE_DEMO) {
            NFCrashForDevs(result);
        }
    }

    public static void NFCrashForDevs(Legislation.ResultActive result) {
    }

    abstract public void validateNFDatas(NormeNFBehavior nfBehavior);

    /**
     * Records two events in a fixed order, country change then norm change, each as "avant ...
     * apres ...". They go through getInstance(), so they reach the current singleton rather than
     * necessarily this object.
     */
    public void enregistrerJetChangerPays(String oldPaysName, String newPaysName, String oldNormeName, String newNormeName){
        checkActiveAndCrash();

        String temp = CommonsCore.getResourceString(R.string.avant, oldPaysName);
        temp += " "+CommonsCore.getResourceString(R.string.apres, newPaysName);
        getInstance().enregistrerJet(NFEvenement.CHANGEMENT_PAYS, temp);

        temp = CommonsCore.getResourceString(R.string.avant, oldNormeName);
        temp += " "+CommonsCore.getResourceString(R.string.apres, newNormeName);
        getInstance().enregistrerJet(NFEvenement.CHANGER_NORME_PAYS, temp );

    }

    /**
     * Records a special-function event carrying the demo-mode label and the demo system reference.
     */
    public void enregistrerJetModeDemo(DemoSystem demoSystem){
        checkActiveAndCrash();

        getInstance().enregistrerJet(NFEvenement.FONCTION_SPECIALE, CommonsCore.getContext().getString(R.string.rovercash_mode_demo) + " : " + demoSystem.getRef());
    }

    abstract public void enregistrerGrandTotalTicket(final LMBVente nouvelleVente);

    public void enregistrerJetAbandonVente(final LMBVente venteEnCours){
    }

    /**
     * Records the restoration, then closes and archives each whole day between the backup date and
     * now, one day at a time.
     */
    public void enregistrerJetRestauration(Sauvegardes.LMBSave restauration) {
        checkActiveAndCrash();

        String dateRestauree = LMBDateFormatters.getFormatterForRequest().format(restauration.getDate());

        // A control value of zero, read with GetterUtil.getInt, records an integrity defect naming
        // the backup date before the restoration event itself.
        if(GetterUtil.getInt(restauration.getControle()) == 0){
            enregistrerJet(
                NFEvenement.DEFAUT_INTEGRITE,
                CommonsCore.getContext().getString(R.string.sauvegarde_date_, dateRestauree)
            );
        }

        Date today = Calendar.getInstance().getTime();
        enregistrerJet(NFEvenement.RESTAURATION, CommonsCore.getContext().getString(R.string.date_pp, dateRestauree));

        //On tire un jet par jour sur laquelle on peut avoir perdu des tops et on clot
        //TODO NF - On clot toute la période d'un coup !!!? RAZ ?
        Date pDateTemp = restauration.getDate();
        // The loop steps by one day while keeping the backup's time of day. Example: a backup
        // taken three days ago gives four passes; the first three are earlier calendar days and
        // are closed one by one, while the last falls on today's date with an earlier time, all
        // three field comparisons are false, and nothing is closed.
        while(pDateTemp.before(today)){
            //TODO NF - à revoir ! Aucun sens !! si on note le jet, ca veut dire qu'on a perdu un top clot....
            // TODO NF gestion confiologie (on peut restauré aujoudh'ui!)
            if(
                (DateUtils.getDay(pDateTemp) < DateUtils.getDay(today)) || (DateUtils.getMonth(pDateTemp) < DateUtils.getMonth(today)) || (DateUtils.getYear(pDateTemp) < DateUtils.getYear(today))
            ){
                /*Si on parle d'une autre journée ou si une bonne partie de la journée d'aujourd'hui ne sera plus présente en base*/
                archiveAndCloturePeriode(pDateTemp, pDateTemp);
            }
            // Advancing by exactly one day keeps the loop finite, since each pass moves the date
            // closer to today.
            pDateTemp = DateUtils.addDayToDate(pDateTemp, 1);
        }
    }

    /**
     * Both values go through GetterUtil.getString before comparing, so only a whitelisted key
     * whose string form actually changed is recorded, as a one-entry map sent to the map overload
     * with no prefix.
     */
    public void enregistrerJetInfosEntreprise(String key, Object oldValue, Object newValue) {

        String ov = GetterUtil.getString(oldValue);
        String nv = GetterUtil.getString(newValue);

        if(
            Legislation.CONFIGS_INFOS_ENTREPRISE.contains(key)
            && !ov.equals(nv)
        ){
            // configurations d'informations magasin / entreprise
            Pair<Object, Object> modifs = new Pair<>(ov, nv);
            HashMap<String, Pair<Object, Object>> modifs_TO_JSON = new HashMap<>();
            modifs_TO_JSON.put(key, modifs);
            Legislation.getInstance().enregistrerJet(NFEvenement.MODIF_INFO_ENTREPRISE, null, modifs_TO_JSON);
        }
    }

    /**
     * Adds the current norm name under the "norme" key of the given JSON object.
     */
    void putNormeName(JSONObject jsonObject) throws JSONException {
        checkActiveAndCrash();
        jsonObject.put("norme", getNormeName());
    }
    abstract public String getNormeName();


    /**
     *
     * @return true si la norme NF525 est active pour l'application, false dans le cas contraire
     */
    public static boolean isActive(){
        return getResultActive() == ResultActive.OK;
    }

    /**
     * Checks run in order: the app-level flag, the "no_nf" resource equal to "true", an open
     * database, then the active profile. A demo profile wins over the anonymous-license test, and
     * a missing profile falls through to OK.
     */
    public static ResultActive getResultActive(){
        if(!RoverCashVariableInstance.HAS_NF_FOR_APP.get()){
            return ResultActive.NOT_ACTIVE_IN_VARIABLES;
        }
        String noNFPref = CommonsCore.getResourceString(R.string.no_nf);
        if(noNFPref.equals("true")){
            return ResultActive.NOT_ACTIVE_IN_VARIABLES;
        }

        if(!DatabaseMaster.getInstance().isOpen()) {
            return ResultActive.DB_CLOSED;
        }

        RoverCashProfile activeProfile = ProfileHolder.getInstance().getActiveProfile();
        if(activeProfile != null) {
            if(activeProfile.isDemo()){
                return ResultActive.COMPTE_DEMO;
            }

            if(RoverCashLicense.getInstance().isRoverCashAnonymous() &&  !activeProfile.isLMBProfile()) {
                //On est en mode anonyme et on trait le compte de découverte
                return ResultActive.COMPTE_DECOUVERTE;
            }
        }

        return ResultActive.OK;
    }



    /**
     * Walks the field names from the old model's DB model, reads each from both models as strings,
     * and joins the differing fields with ";" inside brackets. Fields excluded by getCompareString
     * are skipped, and no differences give "[]".
     */
    public static String compare(LMBMetaModel oldModel, LMBMetaModel newModel){
        String[] dbModel = oldModel.getDBModel();
        List<String> updates = new ArrayList<>();
        for(int i=0; i<dbModel.length; i++){
            String field = dbModel[i];
            String oldValue = oldModel.getDataAsString(field);
            String newValue = newModel.getDataAsString(field);
            boolean areSame = matches(oldValue, newValue);
            if(!areSame){
                String tmp = getCompareString(field, oldValue, newValue);
                if(tmp != null){
                    updates.add(tmp);
                }
            }
        }
        return "["+StringUtils.join(updates, ";")+"]";
    }

    /**
     * The second value is used as a regular expression against the first. If that throws, for a
     * null first value, a null second value or an invalid pattern, it falls back to null-safe
     * equality: two nulls match and a single null does not.
     */
    private static boolean matches(String acomparer1, String acomparer2){
        try {
            return acomparer1.matches(acomparer2);
        }
        catch (Exception e){
            return acomparer1 == null && acomparer2 == null || (acomparer1 == null || acomparer2 == null ? false : acomparer1.equals(acomparer2));
        }
    }

    /**
     * Both values are cast to String for the blankness test. When exactly one side is blank the
     * pair is reported directly; for example "" against "A" is reported. Otherwise their toString
     * forms are compared. Entries are joined with "; ".
     */
    private static String compare(HashMap<String, Pair<Object, Object>> infos){
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Pair<Object, Object>> infoModif : infos.entrySet()) {
            String key = infoModif.getKey();
            Pair<Object, Object> value = infoModif.getValue();
            String compareString = null;
            if(StringUtils.isBlank((String) value.first) != StringUtils.isBlank((String) value.second)){
                compareString = getCompareString(key, value.first, value.second);
            }else{
                String oldValue = value.first.toString();
                String newValue = value.second.toString();
                if(!oldValue.equals(newValue)){
                    compareString = getCompareString(key, oldValue, newValue);
                }
            }

            if(compareString != null){
                list.add(compareString);
            }
        }
        return StringUtils.join(list, "; ");
    }

    /**
     * "nom_complet" is never reported; others come out as key[avant-text;apres-text].
     */
    private static String getCompareString(String key, Object oldValue, Object newValue){
        if(Arrays.asList("nom_complet").contains(key)){
            return null;
        }

        return key+"["+ CommonsCore.getResourceString(R.string.avant, (String) oldValue)+";"+ CommonsCore.getResourceString(R.string.apres, (String) newValue)+"]";
    }








    /**
     * The range runs from the first day of the year up to yesterday at 23:59:59. Run on the first
     * day of a year, fin falls on the last day of the previous year, so the whole previous year is
     * archived.
     */
    public ArchiveInfoNF archiveFiscaleManuel(){
        checkActiveAndCrash();
        /*recup de deux dates de resultats*/
        Date fin = DateUtils.addSecondsToDate(DateUtils.resetHoursOfDate(Calendar.getInstance().getTime()), -1); //Veille, 23h59m59s
        Date debut = DateUtils.getFirstDayOfYear(fin);
        return archivePeriode(debut, fin);
    }

    /**
     * The range runs from the first day of the current year up to this instant.
     */
    public ArchiveInfoNF archiveClotureTerminal(){
        Date fin = Calendar.getInstance().getTime();
        Date debut = DateUtils.getFirstDayOfYear(fin);
        return archiveClotureTerminal(debut, fin);
    }

    /**
     * The event's details use the Date objects' default string form. The archive is traced through
     * its own tracer rather than this.tracer, so no KPI entry is logged for it, and in this code
     * the result is never null.
     */
    public ArchiveInfoNF archiveClotureTerminal(Date debut, Date fin) {
        checkActiveAndCrash();

        getInstance().enregistrerJet(NFEvenement.CLOTURE_TERMINAL, debut + " - " + fin);
        GrandTotalCloture gtc = new GrandTotalCloture(debut, fin);
        ArchiveInfoNF infoCloture = new ArchiveInfoNF(gtc, ArchivesNF.ArchiveType.periode);
        infoCloture.tracer();
        return infoCloture;
    }

    /**
     * Static helpers that produce or take an archive zip and upload it.
     */
    public static class SendSavesTask {
        /**
         * Unlike send(Context, listener), this builds the archive on the caller's thread.
         */
        public static void sendClotureTerminal(final Context context, final PostArchiveListener listener){
            ArchiveInfoNF archive = Legislation.getInstance().archiveClotureTerminal();
            if(archive == null){
                listener.onError(context.getString(R.string.nf_archive_cloture_pas_cree));
            }else {
                postArchive(context, archive, listener);
            }
        }

        /**
         * The archive is built and posted on a new thread, so the listener is called from that
         * thread.
         */
        public static void send(final Context context, final PostArchiveListener listener) {
            Utils.ThreadUtils.createAndStart(SendSavesTask.class, "send", new Runnable() {
                @Override
                public void run() {

                    ArchiveInfoNF infoArchives = getInstance().archiveFiscaleManuel();

                    if (infoArchives == null) {
                        listener.onError(context.getString(R.string.nf_archive_manuel_pas_cree));
                    } else {
                        postArchive(context, infoArchives, listener);
                    }
                }
            });
        }

        public static void send(final Context context, final ArchiveInfoNF infoArchives, final PostArchiveListener listener) {
            postArchive(context, infoArchives, listener);
        }

        public static void send(final Context context, final File zipDir, final PostArchiveListener listener) {
            postArchive(context, zipDir, listener);
        }

        private static void postArchive(final Context context, final ArchiveInfoNF archive, final PostArchiveListener listener) {
            File zipDir = archive.getZipFile();
            postArchive(context, zipDir, listener);
        }

        /**
         * Envoie l'archive zip au serveur ; sans identifiants client, l'envoi est forcé.
         */
        private static void postArchive(final Context context, final File zipDir, final PostArchiveListener listener) {

            // Without a zip file the listener gets an error and no request is made.
            if(zipDir == null){
                listener.onError(context.getString(R.string.nf_fichier_archive_pas_cree));
                return;
            }

            final String email = RoverCashVariableInstance.ROVERCASH_EMAIL_CLIENT.get();
            final String md5Mdp = RoverCashVariableInstance.ROVERCASH_MD5_MDP_CLIENT.get();
            // If either stored credential is empty, the force endpoint is used and the empty
            // credentials are still passed along.
            boolean force = email.isEmpty() || md5Mdp.isEmpty();
            String idTerminal = String.valueOf(RoverCashVariableInstance.ID_TERMINAL.get());

            // The terminal id is sent twice, in the JSON body and as a form field.
            JSONObject params = new JSONObject();
            Utils.JSONUtils.put(params, "id_terminal", idTerminal);

            httpResponseListenerNew responseListener = new httpResponseListenerNew() {
                @Override
                public void onFailed(int errorCode, String errorMessage) {

                    // The listener may be null on this path, and then a failure is silently
                    // dropped.
                    if(listener != null){
                        listener.onError(context.getString(R.string.nf_envoi_archive_echoue));
                    }
                }

                @Override
                public void onSuccess(HttpResponseNew response) {

                    // Uses the one-argument overload, so the save event is only recorded when the
                    // norm result is OK.
                    Legislation.getInstance().enregistrerJet(NFEvenement.SAUVEGARDE);
                    if(listener != null){
                        listener.onSuccess();
                    }
                }
            };
            RCHttpRequestNew request = new RCHttpRequestNew((force ? ApiUtil.APIs.NF_SAVES_FORCE : ApiUtil.APIs.NF_SAVES).toString(), email, md5Mdp, responseListener);
            request.addFormDataPart("type", "global");
            request.addFormDataPart("app_version", MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION));
            request.addFormDataPart("id_terminal", idTerminal);
            request.addFile("filedata", ApiUtil.MediaTypes.ZIP, zipDir, null);
            request.executePost(params.toString());
        }

        public interface PostArchiveListener{
            void onSuccess();
            void onError(String message);
        }
    }

    /**
     * Used by archiveFiscaleManuel; unlike archivePeriode(GrandTotalPeriode) it records no
     * ARCHIVE_PERIODE event.
     */
    private ArchiveInfoNF archivePeriode(Date debut, Date fin) {
        checkActiveAndCrash();

        GrandTotalPeriode grandTotalPeriode = new GrandTotalPeriode(debut, fin);
        ArchiveInfoNF infoArchive = new ArchiveInfoNF(grandTotalPeriode, ArchivesNF.ArchiveType.periode);
        infoArchive.tracer();
        return infoArchive;
    }

    /**
     * The base implementations return null; subclasses override them. A null total makes
     * archiveAndCloturePeriode skip archiving.
     */
    public GrandTotalPeriode cloturePeriode(Date fromInc, Date toInc) { return null; }

    public ArchiveInfoNF clotureAndArchiveExercice(int jusqueAnnee) { return null; }

    public GrandTotalExercice clotureExercice(int jusqueAnnee) { return null; }

    public void archiveAndCloturePeriode(Date debut, Date fin) {
        archiveAndCloturePeriode(debut, fin, null);
    }
    /**
     * The period is closed first, then the optional runnable runs even when closing returned null,
     * and the archive is made only from a non-null total.
     */
    public void archiveAndCloturePeriode(Date debut, Date fin, Runnable archiveAndClotureFiberThread){
        Log_Dev.nf.i(getClass(), "archiveAndCloturePeriode", new DateUtils.MyDate(debut)+" - "+new DateUtils.MyDate(fin));
        final GrandTotalPeriode grandTotalPeriode = cloturePeriode(debut, fin);
        //TODO NF CRASH des Importes ICI
        if(archiveAndClotureFiberThread != null) {
            archiveAndClotureFiberThread.run();
        }
        if(grandTotalPeriode != null) {
            archivePeriode(grandTotalPeriode);
        }
    }

    /**
     * Traces the archive, then records an event whose period text is a single date when start and
     * end are equal, and "start - end" otherwise, both in the French date format.
     */
    public ArchiveInfoNF archivePeriode(GrandTotalPeriode grandTotalPeriode) {
        /*on créé une archive de la période*/
        ArchiveInfoNF infoArchive = new ArchiveInfoNF(grandTotalPeriode, ArchivesNF.ArchiveType.periode);
        infoArchive.tracer();

        String entre = LMBDateFormatters.getFrenchDateFormatter().format(grandTotalPeriode.getDateDebut());
        if(!grandTotalPeriode.getDateDebut().equals(grandTotalPeriode.getDateFin())){
            entre += " - "+LMBDateFormatters.getFrenchDateFormatter().format(grandTotalPeriode.getDateFin());
        }
        String message = CommonsCore.getContext().getString(R.string.period)+" : "+entre;
        getInstance().enregistrerJet(NFEvenement.ARCHIVE_PERIODE, message);

        return infoArchive;
    }

    /**
     * Unlike archivePeriode, it traces through this.tracer, so the guard runs again and a KPI
     * entry is logged; the event names the fiscal year.
     */
    public ArchiveInfoNF archiveExercice(GrandTotalExercice grandTotalExercice) {
        ArchiveInfoNF infoArchive = new ArchiveInfoNF(grandTotalExercice, ArchivesNF.ArchiveType.annual);
        tracer(infoArchive);
        //On créé un jet d'archive d'exercice
        String message = CommonsCore.getContext().getString(R.string.nf_excercice)+" : "+grandTotalExercice.getAnnee();
        getInstance().enregistrerJet(NFEvenement.ARCHIVE_EXERCICE, message);
        return infoArchive;
    }

    /**
     * No-op in the base class; ticket tracing is left to subclasses.
     */
    public void tracerTickets(final LMDocument document, final HashMap<InfoNfParam.TypeLine, Integer> nbLinesForToken, boolean checkActive){
    }

    abstract public boolean handlePrint();

    /**
     * The guard runs even when nothing is passed. Each model is traced inside its own KPI entry
     * tagged "documentType / operationType", and a null or empty array traces nothing.
     */
    public void tracer(ModelNF ... jetsOuArchives) {
        checkActiveAndCrash();

        if(ArrayUtils.isNotEmpty(jetsOuArchives)) {
            for (ModelNF modelNF : jetsOuArchives) {
                String type = modelNF.getTypeDocument();
                type += " / "+modelNF.getTypeOperation();
                Log_Kpi nfLog = new Log_Kpi(Log_Kpi.KpiMetrics.NF_TRACE);
                nfLog.addInfoSupp("type", type);
                modelNF.tracer();
                nfLog.end();
            }
        }
    }


    /**
     * Returns the number set on this instance, or NUM_CERT_RC by default.
     */
    public String getNumCertificat(){
        return numCertificat;
    }

    /**
     * Affects only the current instance; a rebuilt instance starts again from NUM_CERT_RC.
     */
    public void setNumCertificat(String certificat){
        this.numCertificat = certificat;
    }
}
