/*
 * Enumerates the payment types as constants, each binding a horsCaisse flag, an icon resource and
 * a ReglementTypeManager strategy. Direction of money flow, drawer needs, removability,
 * availability for a document and building Reglement objects from JSON are all delegated to that
 * manager. Each manager is built once when the enum loads and is shared by every use of its
 * constant. It therefore reads the document, params manager and ReglementMode passed in on each
 * call. StatutForVente carries the availability verdict and a lazily resolved message back to
 * callers. InControleCaisse lists the types shown in the till control and maps them to
 * ReglementType keys.
 */
package fr.zalritia.core.model.payment;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.core.model.payment.reglements.ReglementBonFidelite;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.core.model.payment.reglements.ReglementCarteCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementCheque;
import fr.zalritia.core.model.payment.reglements.ReglementChequeCadeau;
import fr.zalritia.core.model.payment.reglements.ReglementChequeRendu;
import fr.zalritia.core.model.payment.reglements.ReglementCompteClient;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;
import fr.zalritia.core.model.payment.reglements.ReglementFidelite;
import fr.zalritia.core.model.payment.reglements.ReglementMobileMoney;
import fr.zalritia.core.model.payment.reglements.ReglementNonRemboursement;
import fr.zalritia.core.model.payment.reglements.ReglementNonRendu;
import fr.zalritia.core.model.payment.reglements.ReglementPourboire;
import fr.zalritia.core.model.payment.reglements.ReglementTitreRestau;
import fr.zalritia.core.model.payment.reglements.ReglementTitreVacances;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public enum ReglementsTypes {
    /**
     * Placeholder constant. Its DummyReglement manager reports itself invisible with an error
     * message and builds no Reglement from JSON, so a lookup landing here yields null rather than
     * a generic payment.
     */
    AVOID_NPE(false, R.drawable.pay_meth_div, new DummyReglement(true)),

    //reglements qui ont pour effet d'entrer des sous dans la caisse
    esp_entrant(false, R.drawable.pay_meth_esp, new EspeceManager(true)),
    cb_entrant(true, R.drawable.pay_meth_cb, new CardManager(true)),
    chq_entrant(false, R.drawable.pay_meth_chq, new ChequeManager(true)),
    vir_entrant(true, R.drawable.pay_meth_vir, new VirementManager(true)),
    /**
     * Constants given only a boolean get a plain ReglementTypeManager with that direction and
     * removable false. They keep every default: no drawer, always available, and a generic
     * Reglement built from JSON.
     */
    prb_entrant(true, R.drawable.pay_meth_prb, true), //prélèvement bancaire
    tna_entrant(true, R.drawable.pay_meth_tna, true),
    ta_entrant(false, R.drawable.pay_meth_ta, new TraiteAccManager(true)), //traite acceptée
    tr_entrant(false, R.drawable.pay_meth_tr, new TitreRestauManager(true)),
    /**
     * Behaves exactly like tr_entrant; isTicketRestaurant and InControleCaisse.types both accept
     * either constant.
     */
    tr(false, R.drawable.pay_meth_tr, new TitreRestauManager(true)),
    //le même que tr_entrant
    tv_entrant(false, R.drawable.pay_meth_tv, new TitreVacancesManager(true)),
    tv(false, R.drawable.pay_meth_tv, new TitreVacancesManager(true)),
    //le même que tv_entrant
    kdo_chq_entrant(false, R.drawable.pay_meth_cc, new ChequeCadeauManager(true)),
    kdo_carte_entrant(true, R.drawable.pay_meth_kdo, new CarteCadeauManager(true)),
    mm_entrant(true, R.drawable.pay_meth_mm, new MobileMoneyManager(true)),
    cl_entrant(true, R.drawable.pay_meth_cl, true),
    trf_entrant(false, R.drawable.pay_meth_tiers, true),
    usage_av_client(true, R.drawable.pay_meth_avoir, new AvoirManager(true)),
    fid_pts_entrant(false, R.drawable.pay_meth_fid, new FideliteManager(true)),
    bon_achat_entrant(false, R.drawable.pay_meth_fid, new FideliteManager(true)),
    fid_chq_entrant(true, R.drawable.pay_meth_fid, new BonFideliteManager(true)),
    crea_av_four(false, R.drawable.pay_meth_avoir, true),
    /**
     * Uses the two-argument constructor, which falls back to the generic pay_meth_div icon and a
     * plain manager.
     */
    perso_entrant(false, true),
    compe(false, R.drawable.pay_meth_comp, true), //compensation tiers
    /**
     * The only constant whose base ReglementTypeManager is created with removable true.
     * isRemovableFromReglements returns true here, while every other constant on the plain base
     * manager returns false.
     */
    non_paye(true, R.drawable.pay_meth_imp, new ReglementTypeManager(true, true)), //impaye : non_paye
    porte_monnaie(true, R.drawable.pay_meth_cclient, new CompteClientManager(true)),

    //reglements qui ont pour effet de sortir des sous de la caisse
    esp_sortant(false, R.drawable.pay_meth_esp, new EspeceManager(false)),
    cb_sortant(true, R.drawable.pay_meth_cb, new CardManager(false)),
    chq_sortant(true, R.drawable.pay_meth_chq, new ChequeManager(false)),
    /**
     * No direction is passed because ChequeRenduManager's constructor always fixes it to sortant.
     */
    rchq_sortant(false, R.drawable.pay_meth_chq, new ChequeRenduManager()),
    vir_sortant(true, R.drawable.pay_meth_vir, new VirementManager(false)),
    prb_sortant(true, R.drawable.pay_meth_prb, false),
    ta_sortant(true, R.drawable.pay_meth_ta, new TraiteAccManager(false)),
    tna_sortant(true, R.drawable.pay_meth_tna, false),
    trf_sortant(true, R.drawable.pay_meth_tiers, false),
    /**
     * Shares AvoirManager behaviour with usage_av_client. AvoirManager.getReglement tells the two
     * apart only by the type read from the JSON.
     */
    cavc(true, R.drawable.pay_meth_avoir, new AvoirManager(false)),
    uavf(true, R.drawable.pay_meth_avoir, false),
    /**
     * Reuses CardManager(false), so isCarteBancaire counts it like cb_sortant and, being outgoing,
     * it is not removable from the payment list.
     */
    rcb_sortant(true, R.drawable.pay_meth_cb, new CardManager(false)),
    imp_entrant(true, R.drawable.pay_meth_imp, false), //non_paye
    nrm_sortant(true, R.drawable.pay_meth_nrm, new NonRenduManager(false)),
    mm_sortant(true, R.drawable.pay_meth_mm, new MobileMoneyManager(false)),
    nrb_sortant(true, R.drawable.pay_meth_nrm, new NonRemboursementManager(false)),
    comps(true, R.drawable.pay_meth_comp, false), //compensation tiers
    /**
     * isEspeces counts this as cash, although PourboireManager keeps the default mustOpenDrawer of
     * false.
     */
    pb_sortant(false, R.drawable.pay_meth_div, new PourboireManager(false)),
    kdo_carte_sortant(true, R.drawable.pay_meth_kdo, new CarteCadeauManager(false)),
    cashless_charge(true, R.drawable.pay_meth_cl, false),
    porte_monnaie_charge(true, R.drawable.pay_meth_cclient, new CompteClientManager(false)),
    perso_sortant(false, false);

    /**
     * Passed first to every constructor chain. The field is public and non-final, so any write
     * changes the shared constant for the whole process.
     */
    public boolean horsCaisse;
    /**
     * Icon for the type. MobileMoneyManager.getDrawableID can supply an operator-specific icon
     * through the manager instead.
     */
    public int resID;
    /**
     * Strategy object owning the type's behaviour; getDirection reads its entrant field.
     */
    public ReglementTypeManager reglementManager;

    /**
     * Shorthand for constants without a dedicated icon: uses pay_meth_div and a plain manager
     * built from entrant.
     */
    ReglementsTypes(boolean horsCaisse, boolean entrant) {
        this(horsCaisse, R.drawable.pay_meth_div, entrant);
    }

    /**
     * Wraps the direction in a default ReglementTypeManager, whose removable flag is false.
     */
    ReglementsTypes(boolean horsCaisse, int resID, boolean entrant) {
        this(horsCaisse, resID, new ReglementTypeManager(entrant));
    }

    ReglementsTypes(boolean horsCaisse, int resID, ReglementTypeManager reglementManager) {
        this.horsCaisse = horsCaisse;
        this.resID = resID;
        this.reglementManager = reglementManager;
    }

    /**
     * Direction comes from the manager, not from the constant's name. chq_sortant gives sortant
     * because ChequeManager(false) was passed to it. rchq_sortant gives sortant because
     * ChequeRenduManager always calls super(false).
     */
    public ReglementType.Direction getDirection() {
        return reglementManager.entrant ? ReglementType.Direction.entrant : ReglementType.Direction.sortant;
    }

    public int getDrawableID() {
        return resID;
    }

    public boolean isTicketRestaurant() {
        return this == tr || this == tr_entrant;
    }

    public boolean isTitreVacances() {
        return this == tv || this == tv_entrant;
    }

    /**
     * Counts pb_sortant as cash alongside both cash directions. InControleCaisse.getIDs relies on
     * this test to split cash from other types.
     */
    public boolean isEspeces() {
        return this == esp_entrant || this == esp_sortant || this == pb_sortant;
    }

    public boolean isReglementationGL() {
        return this == kdo_carte_entrant || this == esp_entrant;
    }

    public boolean isCarteBancaire() {
        return this == cb_entrant || this == cb_sortant || this == rcb_sortant;
    }

    /**
     * Delegates to the manager. AvoirManager, FideliteManager and CompteClientManager override the
     * default false.
     */
    public boolean isRelatedToClient(Reglement reglement) {
        return reglementManager.isRelatedToClient(reglement);
    }

    /**
     * Membership test against the fixed InControleCaisse.types list, compared by identity through
     * List.contains.
     */
    public final boolean showInControleCaisse() {
        return InControleCaisse.types.contains(this);
    }

    /**
     * valueOf throws on an unknown name and on null, and both cases are caught and turned into
     * null, so callers must check the result. For example, get("cb_entrant") returns cb_entrant,
     * while get("CB_ENTRANT") returns null because enum names are case-sensitive.
     */
    public static ReglementsTypes get(String ref_reglement_type) {
        try {
            return valueOf(ref_reglement_type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Implemented by managers whose payment needs its own parameters object. CardManager,
     * ChequeCadeauManager, CarteCadeauManager and MobileMoneyManager each return their specific
     * ReglementParamsManager subclass.
     */
    public interface HasParamManager {
        ReglementParamsManager instanciateParamsManager();
    }

    /**
     * Matches on exact runtime class, so instances of subclasses of type are skipped. The cast to
     * T is unchecked and assumes the caller's T agrees with type. Results keep the document's list
     * order, and the list is empty when nothing matches.
     */
    public static <T extends Reglement> List<T> getReglementsOf(LMDocument document, Class type) {
        List<T> result = new ArrayList<>();

        for (Reglement reglement : document.getReglements().getList()) {
            if (reglement.getClass() == type) {
                result.add((T) reglement);
            }
        }

        return result;
    }

    /**
     * Verdict of an availability check for a payment mode on a document. AVAILABLE allows the
     * mode, UNAVAILABLE keeps it visible with a message, and INVISIBLE hides it (isVisible is
     * false).
     */
    public static class StatutForVente {
        private Statut statut;
        private String message;
        private String[] messageParams;
        private int messageID;
        private boolean moreInfosAsync = false;

        public enum Statut {
            AVAILABLE, UNAVAILABLE, INVISIBLE
        }

        /**
         * A non-available status with a message ID of zero or less gets the generic
         * mode_not_available string, as with the -1 passed by the one-argument constructor. An
         * AVAILABLE status keeps -1.
         */
        private StatutForVente(Statut statut, int messageID) {
            this.statut = statut;
            this.messageID = messageID;
            if (statut != Statut.AVAILABLE && messageID <= 0) {
                this.messageID = R.string.mode_not_available;
            }
        }

        /**
         * Unlike the constructor above, no default message is substituted here, so the caller's ID
         * is used exactly as given.
         */
        private StatutForVente(Statut statut, int messageID, String[] messageParams) {
            this.statut = statut;
            this.messageID = messageID;
            this.messageParams = messageParams;
        }

        private StatutForVente(Statut statut) {
            this(statut, -1);
        }

        public Statut getStatut() {
            return statut;
        }

        /**
         * Resolves once and caches the text. The first call formats with messageParams when any
         * are present, and later calls return the cached text whatever context is passed.
         */
        public String getMessage(Context context) {
            if (message == null) {
                if (messageParams != null && messageParams.length > 0) {
                    message = CommonsCore.getResourceString(context, messageID, (Object[]) messageParams);
                } else {
                    message = CommonsCore.getResourceString(context, messageID);
                }
            }
            return message;
        }

        public boolean isVisible() {
            return statut == Statut.AVAILABLE || statut == Statut.UNAVAILABLE;
        }

        public boolean isAvailable() {
            return statut == Statut.AVAILABLE;
        }

        /**
         * Only records a flag for callers to read through hasMoreInfosAsync; nothing in this class
         * acts on it.
         */
        public void setMoreInfosAsync() {
            this.moreInfosAsync = true;
        }

        public boolean hasMoreInfosAsync() {
            return this.moreInfosAsync;
        }

        /**
         * Each factory returns a new instance, so the cached message and async flag are never
         * shared between two checks.
         */
        public static StatutForVente getStatutAvailable() {
            return new StatutForVente(Statut.AVAILABLE);
        }

        public static StatutForVente getStatutUnavailable(int messageID) {
            return new StatutForVente(Statut.UNAVAILABLE, messageID);
        }

        public static StatutForVente getStatutUnavailable(int messageID, String... messageParams) {
            return new StatutForVente(Statut.UNAVAILABLE, messageID, messageParams);
        }

        public static StatutForVente getStatutInvisible(int messageID) {
            return new StatutForVente(Statut.INVISIBLE, messageID);
        }

        public static StatutForVente getStatutInvisible(int messageID, String... messageParams) {
            return new StatutForVente(Statut.INVISIBLE, messageID, messageParams);
        }
    }

    /**
     * Base strategy with defaults: removable only when the constructor says so, no drawer, icon 0,
     * not related to a client, and always available. It builds a generic Reglement from JSON and
     * none from a bare amount. Subclasses override only what differs.
     */
    public static class ReglementTypeManager {
        protected final boolean entrant;
        protected final boolean removable;

        protected ReglementTypeManager(boolean entrant) {
            this(entrant, false);
        }

        protected ReglementTypeManager(boolean entrant, boolean removable) {
            this.entrant = entrant;
            this.removable = removable;
        }

        /**
         * Returns the flag fixed at construction. The params manager is ignored here but is passed
         * so that overrides can use it.
         */
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return removable;
        }

        public boolean mustOpenDrawer() {
            return false;
        }

        public boolean needDrawer() {
            return false;
        }

        /**
         * Zero means no operator-specific icon, so callers keep the constant's own resID.
         */
        public int getDrawableID(ReglementParamsManager paramsManager) {
            return 0;
        }

        public boolean isRelatedToClient(Reglement reglement) {
            return false;
        }

        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            return StatutForVente.getStatutAvailable();
        }

        public Reglement getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new Reglement(reglementMode, jsonReglement);
        }

        /**
         * Returns null by default; CompteClientManager is the only manager shown that builds a
         * payment from a bare amount.
         */
        public Reglement getReglement(ReglementMode reglementMode, BigDecimal montant) {
            return null;
        }
    }

    /**
     * Backs AVOID_NPE: hidden in every status check and never turning JSON into a payment.
     */
    private static class DummyReglement extends ReglementTypeManager {
        protected DummyReglement(boolean entrant) {
            super(entrant);
        }

        @Override
        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            return StatutForVente.getStatutInvisible(R.string.error);
        }

        @Override
        public Reglement getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return null;
        }

        @Override
        public boolean mustOpenDrawer() {
            return false;
        }
    }

    /**
     * Cash: always removable, needs the drawer, and is the only manager here whose mustOpenDrawer
     * returns true.
     */
    public static class EspeceManager extends ReglementTypeManager {

        private EspeceManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public ReglementEspeces getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementEspeces(reglementMode, jsonReglement);
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }

        @Override
        public boolean mustOpenDrawer() {
            return true;
        }

        @Override
        public boolean needDrawer() {
            return true;
        }
    }

    /**
     * Card payments, with a CardParamsManager for their parameters.
     */
    public static class CardManager extends ReglementTypeManager implements HasParamManager {

        protected CardManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public ReglementCard getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementCard(reglementMode, jsonReglement);
        }

        @Override
        public ReglementParamsManager instanciateParamsManager() {
            return new ReglementParamsManager.CardParamsManager();
        }

        /**
         * Incoming card payments can be removed from the list; outgoing ones (cb_sortant,
         * rcb_sortant) cannot.
         */
        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return entrant;
        }

        @Override
        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            if (!reglementMode.getAcceptDeconnecte() && RCPaymentDevice.Utils.getPaymentDevices().isEmpty()) {
                return StatutForVente.getStatutUnavailable(R.string.message_reglement_necessite_terminal, reglementMode.getLibelle());
            }
            return StatutForVente.getStatutAvailable();
        }

        @Override
        public boolean mustOpenDrawer() {
            return false;
        }
    }

    public static class ChequeManager extends ReglementTypeManager {

        protected ChequeManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public ReglementCheque getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementCheque(reglementMode, jsonReglement);
        }

        @Override
        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            if (!reglementMode.getAcceptDeconnecte()) {
                LMBAbstractPrinter printerFavori = LMBPrinterUtils.getFavoriPrinter();
                if (printerFavori != null && printerFavori.isLectureCheque()) {
                    RCPaymentDevice favoriPayementDevice = RCPaymentDevice.Utils.getFavori();
                    if (favoriPayementDevice != null && favoriPayementDevice.hasControleCheque()) {
                        return StatutForVente.getStatutAvailable();
                    }
                }
                return StatutForVente.getStatutUnavailable(R.string.message_reglement_cheque_printer_unavailable);
            }
            return StatutForVente.getStatutAvailable();
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }

        @Override
        public boolean needDrawer() {
            return true;
        }
    }

    /**
     * Bank transfers differ from the base only by being removable.
     */
    private static class VirementManager extends ReglementTypeManager {

        public VirementManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }
    }

    /**
     * Only adds the need for a drawer; removability stays false in both directions.
     */
    private static class TraiteAccManager extends ReglementTypeManager {

        protected TraiteAccManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public boolean needDrawer() {
            return true;
        }
    }

    /**
     * Voucher types read from a scanned code. isWellFormatted recognises a code, and
     * getPriceFromCodeBarre extracts its face value from the characters.
     */
    public static abstract class TicketManager extends ReglementTypeManager {
        protected TicketManager(boolean entrant) {
            super(entrant);
        }

        public abstract boolean isWellFormatted(String input);

        public abstract BigDecimal getPriceFromCodeBarre(String input);
    }

    public static class TitreRestauManager extends TicketManager {

        protected TitreRestauManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public boolean isWellFormatted(String input) {
            TicketType[] tts = TicketType.values();
            for (TicketType tt : tts) {
                if (input.length() == tt.getLenght()) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Each constant pairs an accepted code length with the index where the price characters
         * begin; all three begin at 11.
         */
        private enum TicketType {
            accor(20, 11),
            edenred2019(18, 11),
            edenred2020(24, 11);

            private int lenght;
            private int startPriceIndexe;

            TicketType(int lenght, int startPriceIndexe) {
                this.lenght = lenght;
                this.startPriceIndexe = startPriceIndexe;
            }

            public int getLenght() {
                return lenght;
            }

            public int getStartPriceIndexe() {
                return startPriceIndexe;
            }
        }

        @Override
        public BigDecimal getPriceFromCodeBarre(String input) {
            TicketType[] tts = TicketType.values();
            TicketType currentTT = null;
            for (TicketType tt : tts) {
                if (input.length() == tt.getLenght()) {
                    currentTT = tt;
                }
            }

            if (currentTT == null) {
                return BigDecimal.ZERO;
            } else {
                String firstPart = input.substring(currentTT.getStartPriceIndexe(), currentTT.getStartPriceIndexe() + 3);
                String secondPart = input.substring(currentTT.getStartPriceIndexe() + 3, currentTT.getStartPriceIndexe() + 5);
                String price = firstPart + "." + secondPart;
                return new BigDecimal(price);
            }
        }

        @Override
        public ReglementTitreRestau getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementTitreRestau(reglementMode, jsonReglement);
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }

        @Override
        public boolean needDrawer() {
            return true;
        }
    }

    private static class TitreVacancesManager extends TicketManager {

        protected TitreVacancesManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public boolean isWellFormatted(String input) {
            return getPriceFromCodeBarre(input).compareTo(BigDecimal.ZERO) != 0;
        }

        @Override
        public BigDecimal getPriceFromCodeBarre(String input) {
            try {
                int codeBarreLenght = input.length();
                String firstPart = input.substring(codeBarreLenght - 6, codeBarreLenght - 2);
                String secondPart = input.substring(codeBarreLenght - 1);
                String price = firstPart + "." + secondPart;
                return new BigDecimal(price);
            } catch (Exception e) {
                return BigDecimal.ZERO;
            }
        }

        @Override
        public ReglementTitreVacances getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementTitreVacances(reglementMode, jsonReglement);
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }
    }

    /**
     * Gift cheques, recognised by a fixed 44-character length and a fixed three-character prefix.
     */
    public static class ChequeCadeauManager extends TicketManager implements HasParamManager {

        private static final int CHEQUE_CADEAU_LENGHT = 44;
        private static final String BEGINNING_CHAIN = "253";
        private static final int PRICE_BEGINNING_INDEX = 38;

        protected ChequeCadeauManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public boolean isWellFormatted(String input) {
            return input.length() == CHEQUE_CADEAU_LENGHT && input.startsWith(BEGINNING_CHAIN);
        }

        @Override
        public BigDecimal getPriceFromCodeBarre(String input) {
            String inputSub = input.substring(PRICE_BEGINNING_INDEX);
            String euro = inputSub.substring(0, 4);
            String cent = inputSub.substring(4, 6);
            return new BigDecimal(euro + "." + cent);
        }

        @Override
        public ReglementChequeCadeau getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementChequeCadeau(reglementMode, jsonReglement);
        }

        @Override
        public ReglementParamsManager instanciateParamsManager() {
            return new ReglementParamsManager.CheqCadeauParamsManager();
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            // Only incoming gift cheques can be removed from the payment list.
            return entrant;
        }

        @Override
        public boolean needDrawer() {
            return true;
        }
    }

    /**
     * Gift cards. Unlike CardManager, availability ignores whether the mode accepts offline use.
     */
    private static class CarteCadeauManager extends ReglementTypeManager implements HasParamManager {

        private CarteCadeauManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public ReglementCarteCadeau getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementCarteCadeau(reglementMode, jsonReglement);
        }

        @Override
        public ReglementParamsManager instanciateParamsManager() {
            return new ReglementParamsManager.CarteCadeauParamsManager();
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return entrant;
        }

        @Override
        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            if (RCPaymentDevice.Utils.getPaymentDevices().isEmpty()) {
                return StatutForVente.getStatutUnavailable(R.string.message_reglement_necessite_terminal, reglementMode.getLibelle());
            }
            return StatutForVente.getStatutAvailable();
        }

        @Override
        public boolean mustOpenDrawer() {
            return false;
        }
    }

    /**
     * Mobile money payments, whose operator comes from a MobileMoneyParamsManager.
     */
    private static class MobileMoneyManager extends ReglementTypeManager implements HasParamManager {

        private MobileMoneyManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public ReglementMobileMoney getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementMobileMoney(reglementMode, jsonReglement);
        }

        @Override
        public ReglementParamsManager instanciateParamsManager() {
            return new ReglementParamsManager.MobileMoneyParamsManager();
        }

        @Override
        public boolean mustOpenDrawer() {
            return false;
        }


        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return entrant;
        }

        @Override
        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            ReglementMobileMoney.Operateur operateur = ((ReglementParamsManager.MobileMoneyParamsManager) paramsManager).getOperateur();
            if (operateur == ReglementMobileMoney.Operateur.lyfpay && !ModuleLyfPay.get().isActif()) {
                return StatutForVente.getStatutInvisible(R.string.no_lyfpay);
            }
            // A zero or negative amount still to pay routes into the refund rules below.
            if (!Reglements.isPositive(document.getToPayValue())) {
                if (document instanceof LMBVente) {
                    LMBVente vente = ((LMBVente) document);
                    if (vente.isRetour()) {
                        if (operateur == ReglementMobileMoney.Operateur.wechat || operateur == ReglementMobileMoney.Operateur.alipay || operateur == ReglementMobileMoney.Operateur.lyfpay) {
                            for (LMBVente venteSource : vente.getVentesSources()) {
                                for (ReglementMobileMoney reglementMM : ReglementsTypes.<ReglementMobileMoney>getReglementsOf(venteSource, ReglementMobileMoney.class)) {
                                    if (reglementMM.getOperateur() == operateur) {
                                        return StatutForVente.getStatutAvailable();
                                    }
                                }
                            }
                            return StatutForVente.getStatutUnavailable(R.string.vente_source_not_with_mobile, operateur.name());
                        }
                    } else {
                        return StatutForVente.getStatutInvisible(R.string.vente_not_return);
                    }
                } else {
                    return StatutForVente.getStatutInvisible(R.string.doc_not_vente);
                }
            }
            return StatutForVente.getStatutAvailable();
        }

        @Override
        public int getDrawableID(ReglementParamsManager paramsManager) {
            ReglementMobileMoney.Operateur operateur = ((ReglementParamsManager.MobileMoneyParamsManager) paramsManager).getOperateur();
            if (operateur == ReglementMobileMoney.Operateur.alipay) {
                return R.drawable.pay_meth_alipay;
            } else if (operateur == ReglementMobileMoney.Operateur.wechat) {
                return R.drawable.pay_meth_wechat;
            } else if (operateur == ReglementMobileMoney.Operateur.lyfpay) {
                return R.drawable.pay_meth_lyfpay;
            } else {
                return super.getDrawableID(paramsManager);
            }
        }
    }

    /**
     * Credit-note payments, shared by usage_av_client and cavc and created removable.
     */
    public static class AvoirManager extends ReglementTypeManager {

        protected AvoirManager(boolean entrant) {
            super(entrant, true);
        }

        @Override
        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            if (!VendeurHolder.getInstance().getCurrent().canUserAvoirsDegrade() && !CommonsCore.isNetworkAvailable(CommonsCore.getContext())) {
                return StatutForVente.getStatutUnavailable(R.string.message_user_right_utiliser_avoirs_degrade);
            }
            if (document.getClient() == null) {
                if (!RoverCashVariableInstance.ENCAISSEMENT_GENERER_AVOIR_CLIENT_COMPTOIR.get()) {
                    return StatutForVente.getStatutInvisible(R.string.no_client);
                }
            }
            // A null maximum means no limit, and the subtraction is skipped.
            BigDecimal maxGeneration = reglementMode.getMontantMaxForCurrentVente();
            if (maxGeneration != null) {
                for (Reglement reglement : (List<Reglement>) document.getReglementList()) {
                    if (reglement instanceof ReglementAvoir) {
                        if (reglementMode.isEntrant() == reglement.isEntrant()) {
                            maxGeneration = maxGeneration.subtract(reglement.getAmount().abs());
                        }
                    }
                }
                if (maxGeneration.compareTo(BigDecimal.ZERO) <= 0) {
                    return StatutForVente.getStatutUnavailable(R.string.encaissement_montant_max_remboursement_atteint, LMBPriceDisplay.getDisplayablePriceWithDevise(reglementMode.getMontantMaxForCurrentVente()));
                }
            }
            return StatutForVente.getStatutAvailable();
        }

        @Override
        public Reglement getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            try {
                ReglementsTypes refVal = null;
                if (jsonReglement.has("ref_reglement_type")) {
                    refVal = get(jsonReglement.getString("ref_reglement_type"));
                } else if (jsonReglement.has("id_reglement_type")) {
                    refVal = ReglementType.get(GetterUtil.getLong(jsonReglement, "id_reglement_type").longValue()).getReglementTypes();
                }
                if (refVal == cavc) {
                    return new ReglementAvoir.AvoirGenerate(reglementMode, jsonReglement);
                } else if (refVal == usage_av_client) {
                    return new ReglementAvoir.AvoirUse(reglementMode, jsonReglement);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public boolean isRelatedToClient(Reglement reglement) {
            boolean isConsistant = true;
            if (reglement instanceof ReglementAvoir) {
                ReglementAvoir reglementAvoir = (ReglementAvoir) reglement;
                if (reglementAvoir == null) {
                    Exception ex = new Exception("Le règlement n'est pas un avoir");
                    CrashlyticsUtils.recordException(ex);
                    Log_Dev.reglement.e(this.getClass(), "isRelatedToClient", ex);
                    return false;
                }
                LMBClientAvoir clientAvoir = reglementAvoir.getAvoir();
                if (clientAvoir == null) {
                    Exception ex = new Exception("Impossible de trouver le clientAvoir depuis le règlement");
                    CrashlyticsUtils.recordException(ex);
                    Log_Dev.reglement.e(this.getClass(), "isRelatedToClient", ex);
                    return false;
                }
                if (clientAvoir.getClientID() == -1) {
                    isConsistant = false;
                }
            }
            return isConsistant;
        }

        @Override
        public boolean mustOpenDrawer() {
            return false;
        }
    }

    /**
     * Loyalty points and purchase vouchers: removable, always client-related, and never opening
     * the drawer.
     */
    private static class FideliteManager extends ReglementTypeManager {

        protected FideliteManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            if (document.getClient() == null) {
                return StatutForVente.getStatutInvisible(R.string.no_client);
            }
            return StatutForVente.getStatutAvailable();
        }

        @Override
        public Reglement getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementFidelite(reglementMode, jsonReglement);
        }

        @Override
        public boolean mustOpenDrawer() {
            return false;
        }

        @Override
        public boolean isRelatedToClient(Reglement reglement) {
            return true;
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }
    }

    /**
     * Loyalty cheques differ from the base only by being removable and by building a
     * ReglementBonFidelite.
     */
    private static class BonFideliteManager extends ReglementTypeManager {

        protected BonFideliteManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public ReglementBonFidelite getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementBonFidelite(reglementMode, jsonReglement);
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }
    }

    /**
     * Customer account payments, created removable and always related to a client.
     */
    private static class CompteClientManager extends ReglementTypeManager {

        protected CompteClientManager(boolean entrant) {
            super(entrant, true);
        }

        @Override
        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            if (!ProfileHolder.isActiveProfileLMB()) {
                return StatutForVente.getStatutInvisible(R.string.no_lmb);
            }
            if (document.getClient() == null) {
                return StatutForVente.getStatutUnavailable(R.string.no_client);
            }
            return StatutForVente.getStatutAvailable();
        }

        @Override
        public Reglement getReglement(ReglementMode reglementMode, BigDecimal montant) {
            return new ReglementCompteClient(reglementMode, montant);
        }

        @Override
        public Reglement getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementCompteClient(reglementMode, jsonReglement);
        }

        @Override
        public boolean isRelatedToClient(Reglement reglement) {
            return true;
        }
    }

    /**
     * Handing back cheques taken in the source sales of a return. Its status check also gathers
     * the cheques still in the drawer.
     */
    public static class ChequeRenduManager extends ReglementTypeManager {
        /**
         * Key under which getStatutForVente stores the ChequesEnCaisse it found in the document's
         * volatile data, for later steps to read.
         */
        public static final String CHEQUES_EN_CAISSE = "cheques_en_caisse";

        protected ChequeRenduManager() {
            super(false);
        }

        @Override
        public StatutForVente getStatutForVente(LMDocument document, ReglementParamsManager paramsManager, ReglementMode reglementMode) {
            if (document instanceof LMBVente) {
                LMBVente vente = (LMBVente) document;
                if (vente.isRetour()) {
                    Map<Long, ReglementCheque> sources = new HashMap<>();
                    List<ReglementChequeRendu> chequeRendus = getReglementsOf(vente, ReglementChequeRendu.class);
                    boolean someSourceComeFromFoundVente = false;
                    boolean sourceChecked = false;
                    boolean allChequesReturnedForSource = true;
                    for (LMBVente venteSource : vente.getVentesSourcesLocal()) {
                        // Only source sales whose bar code exists in the local ventes table are
                        // examined. The bar code is escaped with sqlEscapeString before being put
                        // into the query.
                        if (QueryExecutor.getCountOf("ventes", "code_barre = " + DatabaseUtils.sqlEscapeString(venteSource.getCodeBarre())) > 0) {
                            List<ReglementCheque> venteSourceCheques = getReglementsOf(venteSource, ReglementCheque.class);
                            if (!venteSourceCheques.isEmpty()) {
                                someSourceComeFromFoundVente = true;
                                sourceChecked = true;
                                for (ReglementCheque cheque : venteSourceCheques) {
                                    boolean chequeReturned = false;
                                    for (ReglementChequeRendu chequeRendu : chequeRendus) {
                                        // A cheque counts as returned when some refund line's
                                        // origin UUID equals the cheque's LM UUID.
                                        if (chequeRendu.getUuidOrigine().equals(cheque.getLmUuid())) {
                                            chequeReturned = true;
                                            break;
                                        }
                                    }
                                    if (!chequeReturned) {
                                        allChequesReturnedForSource = false;
                                        // Unreturned cheques are keyed by payment ID, so a cheque
                                        // reached through two sources is kept once.
                                        sources.put(cheque.getIdReglement(), cheque);
                                    }
                                }
                            }
                        }
                    }
                    if (!sources.isEmpty()) {
                        // The keys are longs joined with ", ", so a map with IDs 12 and 15 builds
                        // "IN (12, 15)". Only IDs still present in the drawer contents come back.
                        String req = "SELECT id_reglement FROM tiroir_caisses_contenu WHERE id_reglement IN (" + StringUtils.join(sources.keySet(), ", ") + ")";
                        List<String> sourcesInCaisse = QueryExecutor.rawSelectValues(req);
                        if (!sourcesInCaisse.isEmpty()) {
                            List<ReglementCheque> chequesMoves = new ArrayList<>();
                            for (String id_reglement : sourcesInCaisse) {
                                long idSourceMove = Long.parseLong(id_reglement);
                                ReglementCheque cheque = sources.get(idSourceMove);
                                // The drawer ID from the moves table is stored as an extra on the
                                // source cheque object itself, which changes the payment held by
                                // the source sale.
                                Long idTiroirCaisse = QueryExecutor.rawSelectLong("SELECT id_tiroir_caisse FROM tiroir_caisses_moves WHERE id_reglement = " + idSourceMove);
                                cheque.setExtra("id_tiroir_caisse", idTiroirCaisse);
                                chequesMoves.add(cheque);
                            }
                            // Stored before returning available, so this status check has a side
                            // effect and must run before any code that reads CHEQUES_EN_CAISSE.
                            document.setDataVolatile(CHEQUES_EN_CAISSE, new ChequesEnCaisse(chequesMoves));
                            return StatutForVente.getStatutAvailable();

                        } else {
                            return StatutForVente.getStatutUnavailable(R.string.cheque_not_in_caisse);
                        }
                    } else if (!someSourceComeFromFoundVente) {
                        // Reached when no local source sale both exists in ventes and holds a
                        // cheque.
                        return StatutForVente.getStatutUnavailable(R.string.vente_source_not_with_this_caisse);
                    } else if (sourceChecked && allChequesReturnedForSource) {
                        // Reached when every cheque of the checked sources already has a matching
                        // refund line.
                        return StatutForVente.getStatutUnavailable(R.string.all_cheques_are_returned);
                    } else {
                        return StatutForVente.getStatutUnavailable(R.string.vente_source_not_with_cheque);
                    }
                } else {
                    return StatutForVente.getStatutInvisible(R.string.vente_not_return);
                }
            } else {
                return StatutForVente.getStatutInvisible(R.string.doc_not_vente);
            }
        }

        @Override
        public ReglementChequeRendu getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementChequeRendu(reglementMode, jsonReglement);
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }

        /**
         * Holder for the cheques found in the drawer; it keeps the given list reference rather
         * than a copy.
         */
        public static class ChequesEnCaisse {
            private List<ReglementCheque> chequesMoves;

            public ChequesEnCaisse(List<ReglementCheque> chequesMoves) {
                this.chequesMoves = chequesMoves;
            }

            public List<ReglementCheque> getChequesMoves() {
                return chequesMoves;
            }
        }
    }

    /**
     * Non-returned change type, differing from the base only by being removable.
     */
    private static class NonRenduManager extends ReglementTypeManager {

        protected NonRenduManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public ReglementNonRendu getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementNonRendu(reglementMode, jsonReglement);
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }
    }

    /**
     * Made removable through the constructor flag rather than by an override.
     */
    private static class NonRemboursementManager extends ReglementTypeManager {
        protected NonRemboursementManager(boolean entrant) {
            super(entrant, true);
        }

        @Override
        public ReglementNonRemboursement getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementNonRemboursement(reglementMode, jsonReglement);
        }
    }

    /**
     * Tip payments: removable and built as ReglementPourboire; isEspeces counts them as cash.
     */
    private static class PourboireManager extends ReglementTypeManager {
        protected PourboireManager(boolean entrant) {
            super(entrant);
        }

        @Override
        public ReglementPourboire getReglement(ReglementMode reglementMode, JSONObject jsonReglement) {
            return new ReglementPourboire(reglementMode, jsonReglement);
        }

        @Override
        public boolean isRemovableFromReglements(ReglementParamsManager paramsManager) {
            return true;
        }
    }


    /**
     * Types counted in the till control, with their ReglementType keys.
     */
    public static class InControleCaisse {
        /**
         * Built when InControleCaisse is first used. Arrays.asList gives a fixed-size list, so add
         * and remove throw, but the public non-final field itself can be reassigned.
         */
        public static List<ReglementsTypes> types = Arrays.asList(
                esp_entrant,
                esp_sortant,
                pb_sortant,
                chq_entrant,
                tr_entrant,
                tv_entrant,
                tr,
                tv,
                kdo_chq_entrant,
                fid_chq_entrant
        );

        public static List<Long> getIDs() {
            return getIDs(true, true);
        }

        /**
         * getEspeces and getOthers filter on isEspeces. getIDs(false, true) skips esp_entrant,
         * esp_sortant and pb_sortant, leaving up to seven IDs, while getIDs(false, false) returns
         * an empty list. Types with no matching ReglementType are skipped, and the order follows
         * types.
         */
        public static List<Long> getIDs(boolean getEspeces, boolean getOthers){
            List<Long> ids = new ArrayList<>();
            for(ReglementsTypes rt : types){
                if((!getEspeces && rt.isEspeces()) || (!getOthers && !rt.isEspeces())){
                    continue;
                }
                ReglementType rType = ReglementType.get(rt);
                if(rType != null){
                    ids.add(rType.getKeyValue());
                }
            }
            return ids;
        }
    }
}
