/*
 * Keeps a single shared record of the till session: whether the terminal is open, whether it is a
 * fixed or mobile terminal, the opening mode that limits payment modes, and the cash drawer in
 * use. State is read from stored RoverCash variables when the instance is first built, and setters
 * write changes back through MappingManager so they survive a restart. The drawer is loaded lazily
 * and cleared whenever the opening mode changes, so the next read picks it again.
 */
package fr.zalritia.core.holder;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.caisseControle.LMBTerminalModeOuverture;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse;
import fr.zalritia.core.utils.SQLUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

/**
 * Classe contenant toutes les informations concernant une session de caisse.
 * Entre autres, elle récupère les variables tels que la caisse courante. La classe est
 * un singleton
 */
public class TerminalCaisseHolder {

    /**
     * Terminal kind read from the TYPE_TPV variable; mobile is what isCaissePartage reports as
     * true, and in that mode a drawer is only loaded when a positive drawer id is stored.
     */
    public enum TypeTPV{
        fixe, mobile
    }
    /**
     * Mirrors the CAISSE_STATE variable; setTerminalOpen keeps the field and the stored value in
     * step.
     */
    private boolean terminalOpen ;
    private TypeTPV typeTPV ;

    public boolean isCaissePartage() {
        return typeTPV.equals(TypeTPV.mobile);
    }

    public void setCaissePartage(TypeTPV type_tpv) {
        typeTPV = type_tpv;
    }

    /**
     * Ids of the drawers this terminal may use; getTiroirCaisseAvailable builds its query from
     * this array.
     */
    private JSONArray listTCAssocies;

    public enum PurgeTC{
        none, after_vente, on_deconnection
    }
    private static TerminalCaisseHolder INSTANCE;
    private LMBTiroirCaisse tiroirCaisse;
    private LMBTerminalModeOuverture terminalModeOuverture;


    /**
     * Created on the first call; the constructor reads stored variables and may query the
     * database, so that first call carries this work.
     */
    public static TerminalCaisseHolder getInstance() {
        if (INSTANCE==null) {
            INSTANCE = new TerminalCaisseHolder();
        }
        return INSTANCE;
    }

    private TerminalCaisseHolder(){
        init();
    }

    private void init() {
        // Only the exact string "1" counts as open; any other stored value, including the "-1"
        // written by setTerminalOpen, means closed.
        terminalOpen = RoverCashVariableInstance.CAISSE_STATE.get().matches("1");
        typeTPV = RoverCashVariableInstance.TYPE_TPV.get();
        listTCAssocies = RoverCashVariableInstance.TIROIRS_CAISSES_ASSOCIES.get();

        // On a tablet with the till closed nothing is loaded here, so terminalModeOuverture stays
        // unset until setTerminalModeOuverture is called.
        if(terminalOpen || !CommonsCore.isTabMode()){
            // Must run before needTiroir, which reads the payment modes of the opening mode loaded
            // here.
            loadTerminalModeOuverture();//On récupère le mode d'ouverture de la caisse (contraintes sur les modes de réglements)
            /*
            S'il y a besoin d'un tiroir de caisse (car au moins un mode de réglement en caisse) ou si l'on n'est pas en mode tablette
            */
            if(needTiroir() || !CommonsCore.isTabMode()){
                loadCurrentTiroirCaisse();
            }
        }
    }

    /**
     * Modifie la liste des tiroirs caisses associes au terminal de caisse.
     * @param listTCAssocies liste d'id de tiroirs caisses.
     */
    public void setListTCAssocies(JSONArray listTCAssocies){
        this.listTCAssocies = listTCAssocies;
        // On a fixed terminal the first matching drawer becomes current and its id is stored; on a
        // mobile terminal, or when no drawer matches, the current drawer is left as it was.
        List<LMBTiroirCaisse> tiroirCaisseAvailable = getTiroirCaisseAvailable();
        if(!isCaissePartage() && tiroirCaisseAvailable.size() > 0){
            setTiroirCaisse(tiroirCaisseAvailable.get(0));
        }
    }

    public boolean hasTiroir(){
        return getTiroirCaisse() != null;
    }

    public boolean isTiroirOpen() throws NoTiroirCaisseException {
        if(hasTiroir()) {
            return getTiroirCaisse().isOpen();
        }else throw new NoTiroirCaisseException();
    }

    /**
     * @return Le tiroir caisse courant de la caisse.
     */
    public LMBTiroirCaisse getTiroirCaisse() {
        // A null drawer is reloaded from the stored id on each read; on a mobile terminal with no
        // positive stored id it stays null.
        if(tiroirCaisse == null){
            loadCurrentTiroirCaisse();
        }
        return tiroirCaisse;
    }

    /**
     * @param itc Id de tiroir de caisse
     * @return La ref interne de tc recherché par id
     */
    public String getTiroirCaisseRefById(Long itc){
        // When no drawer has this id, the reference of the current drawer is returned instead of
        // null.
        LMBTiroirCaisse byKey = UIFront.getById(LMBTiroirCaisse.class, itc);
        if(byKey != null){
            return byKey.getRefInterne();
        }else{
            return getTiroirCaisse().getRefInterne();
        }
    }

    /**
     * @return La liste de tiroircaisses disponibles pour cette caisse.
     */
    public List<LMBTiroirCaisse> getTiroirCaisseAvailable(){
        // The formatted id list is appended directly after IN, so the result holds only drawers
        // whose id appears in listTCAssocies.
        String ids = SQLUtils.format(listTCAssocies);
        return UIFront.getListOf(LMBTiroirCaisse.class, "SELECT * FROM tiroir_caisses WHERE id_tiroir_caisse IN "+ids);
    }

    public Long getTiroirId() throws  NoTiroirCaisseException{
        if(getTiroirCaisse() == null) throw new NoTiroirCaisseException();
        // A key of zero or less maps to 1: a key of 0 or -1 returns 1, while a key of 7 returns 7.
        return getTiroirCaisse().getKeyValue() <= 0 ? 1 : getTiroirCaisse().getKeyValue();
    }

    /**
     * @param rg Un mode reglement
     *            Retourne si la caisse autorise l'usage de ce réglement.
     */
    public boolean manageReglementMode(ReglementMode rg){
        // An empty list of modes means the opening mode sets no limit, so every payment mode is
        // allowed.
        if(getInstance().getTerminalReglementsModes().isEmpty()){
            return true;
        }else {
            return getInstance().getTerminalReglementsModes().contains(rg);
        }
    }

    /**
     * Requires terminalModeOuverture to have been set, by init or by setTerminalModeOuverture.
     */
    private List<ReglementMode> getTerminalReglementsModes(){
        return terminalModeOuverture.getListModesReglements();
    }

    public boolean isTerminalOpen() {
        return terminalOpen;
    }

    public void setTerminalOpen(boolean terminalOpen) {
        MappingManager m = MappingManager.getInstance();
        // Stored as "1" or "-1" together with the time of the change, formatted for requests; init
        // later treats only "1" as open.
        m.setVariableValue(RoverCashVariableInstance.CAISSE_STATE, (terminalOpen) ? "1" : "-1");
        m.setVariableValue(RoverCashVariableInstance.CAISSE_STATE_DATE, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        this.terminalOpen = terminalOpen;
    }

    public LMBTerminalModeOuverture getTerminalModeOuverture() {
        return terminalModeOuverture;
    }

    public void setTerminalModeOuverture(LMBTerminalModeOuverture terminalModeOuverture) {
        Log_Dev.caisse.i(getClass(), "setTerminalModeOuverture", "Selection du terminal d'ouverture: " + terminalModeOuverture.getLib());
        this.terminalModeOuverture = terminalModeOuverture;
        // The id is persisted so that loadTerminalModeOuverture restores this mode at the next
        // start.
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CURRENT_TERMINAL_MODE_OUVERTURE_ID, terminalModeOuverture.getKeyValue());
        List<ReglementMode> listModesReglements = terminalModeOuverture.getListModesReglements();
        // The list of refs is built only when debug logging is on; modes without a system ref are
        // left out.
        if(Log_Dev.caisse.d()){
            List<String> refs = new ArrayList<>();
            for(ReglementMode rg : listModesReglements){
                ReglementMode.RefModesSystem refReglementMode = rg.getRefReglementMode();
                if(refReglementMode != null) refs.add(refReglementMode.name());
            }
            Log_Dev.caisse.d(getClass(), "setTerminalModeOuverture", "Liste des ref de reglement modes actifs: "+StringUtils.join(refs, ','));
        }
        // Clearing the field makes the next getTiroirCaisse reload the drawer; CURRENT_CAISSE_ID
        // is not touched, so the reload tries the stored id first.
        this.tiroirCaisse = null;
    }

    public void setTiroirCaisse(LMBTiroirCaisse tiroirCaisse) {
        // Logs "INCONNU" as the cause of the change.
        setTiroirCaisse(tiroirCaisse, "INCONNU", false);
    }

    /**
     * Modifie le tiroircaisses courant pour la caisse. Le passer a null signifie de perdre l'information et d'utiliser à nouveau
     * le tiroircaisses stocké dans la base
     * @param tiroirCaisse Le nouveau tiroirCaisses ou null pour récupérer une nouvelle instance
     * @param cause origine du changement, reprise dans le log
     */
    public void setTiroirCaisse(LMBTiroirCaisse tiroirCaisse, String cause, boolean forced) {
        // The stored CURRENT_CAISSE_ID follows the field: the drawer's key, or -1 when cleared,
        // and -1 makes a later load on a mobile terminal keep no drawer.
        this.tiroirCaisse = tiroirCaisse;
        if(tiroirCaisse != null) {
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CURRENT_CAISSE_ID, tiroirCaisse.getKeyValue());
            Log_Dev.caisse.i(getClass(), "setTiroirCaisse", "Selection du tiroirCaisse : " + tiroirCaisse.toString() + " depuis "+cause);
        }else{
            MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CURRENT_CAISSE_ID, -1L);
            Log_Dev.caisse.i(getClass(), "setTiroirCaisse", "Reinitialisation du tiroirCaisse");
        }
    }

    private void loadTerminalModeOuverture(){
        Long currentTerminalId = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.CURRENT_TERMINAL_MODE_OUVERTURE_ID);
        // An id of 0 or less selects the default mode without a database lookup; an id with no
        // matching row also ends on the default just below.
        terminalModeOuverture = currentTerminalId > 0 ? UIFront.getById(LMBTerminalModeOuverture.class, currentTerminalId) : LMBTerminalModeOuverture.DEFAUT_MODE_OUVERTURE;
        if(terminalModeOuverture == null){
            terminalModeOuverture = LMBTerminalModeOuverture.DEFAUT_MODE_OUVERTURE;
        }
    }

    /**
     * A drawer is needed unless every allowed mode is marked hors caisse: with no limit on modes
     * it is needed, and with two modes where only one is hors caisse, the other one returns true.
     */
    public boolean needTiroir(){
        if(getTerminalReglementsModes().isEmpty()) return true;
        for (ReglementMode rg : getTerminalReglementsModes()) {
            if(!rg.isHorsCaisse()){
                return true;
            }
        }
        return false;
    }

    /**
     * Both terminal kinds take the first available drawer, or clear the drawer and log a warning
     * when none is available; each choice is stored through setTiroirCaisse.
     */
    public void initFirstTiroir() {
        LMBTiroirCaisse tiroir = null ;
        List<LMBTiroirCaisse> tiroirCaisseAvailable = getTiroirCaisseAvailable();
        if(isCaissePartage()) {
            if(tiroirCaisseAvailable.size() > 0){
                setTiroirCaisse(tiroirCaisseAvailable.get(0), "Ouverture de caisse - Mono", true);
            }else {
                setTiroirCaisse(null, "Ouverture de caisse - Mono", true);
                Log_Dev.caisse.w(TerminalCaisseHolder.class, "onClickNextStep", "Aucun tiroir caisse disponible");
            }
        }else{
            long size = tiroirCaisseAvailable.size();
            Log_Dev.caisse.i(TerminalCaisseHolder.class, "onClickNextStep", size+" tiroir caisse disponnibles, mode tiroir caisse partag\u00e9e");
            if(size > 0 ) tiroir = tiroirCaisseAvailable.get(0);
            if(tiroir == null){
                setTiroirCaisse(null, "Ouverture de caisse - Multi",true);
                Log_Dev.caisse.w(TerminalCaisseHolder.class, "onClickNextStep", "Aucun tiroir caisse disponible, mode tiroir caisse partag\u00e9e");
            }else{
                setTiroirCaisse(tiroir, "Ouverture de caisse - Multi", true);
            }
        }
    }

    public void loadCurrentTiroirCaisse(){
        Long currentCaisseId =RoverCashVariableInstance.CURRENT_CAISSE_ID.get();
        boolean holderNeeded = isCaissePartage() ? (currentCaisseId > 0) : true;//En mode fixe on charge toujours un tiroirCaisse, en mode mobile seulement si un id est enregistré
        if(holderNeeded) {
            // Fallback order is the stored id, then the first available drawer, then
            // CAISSE_DEFAULT; the field is set directly, so CURRENT_CAISSE_ID is not updated by
            // these fallbacks.
            LMBTiroirCaisse byKey = UIFront.getById(LMBTiroirCaisse.class, currentCaisseId);
            if (byKey != null) {
                tiroirCaisse = byKey;
            } else if (getTiroirCaisseAvailable().size() > 0) {
                tiroirCaisse = getTiroirCaisseAvailable().get(0);
            } else {
                tiroirCaisse = LMBTiroirCaisse.CAISSE_DEFAULT;
                Log_Dev.caisse.w(TerminalCaisseHolder.class, "loadCurrentTiroirCaisse", "Pas de tiroir caisse trouv\u00e9 sur la caisse, tiroir caisse par d\u00e9faut utilis\u00e9");
            }
        }
    }

    /**
     * Checked exception thrown by isTiroirOpen and getTiroirId when no drawer is current.
     */
    public static class NoTiroirCaisseException extends Exception{
        public NoTiroirCaisseException() {
            super("Le tiroir caisse est null");
        }
    }
}
