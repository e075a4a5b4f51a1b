/*
 * Builds the payment-mode groups, each shown as one icon, for the payment screen of a document.
 * getEncaissementIcons picks the modes for the payment direction. For outgoing money it may narrow
 * them to the refund modes that the document's existing payments allow, each carrying a cumulative
 * maximum amount. generateList then keeps active, visible modes and groups them by a group label,
 * falling back to the mode's own label. For outgoing money, generateEncaissementIconsFor adds an
 * "autres" group holding the remaining modes, behind a permission. Each group sorts its modes by
 * their order lazily, when read after an add.
 */
package fr.zalritia.commons.activities.encaissement.displayedIcons;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayDeviceActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBPermission;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.ReglementUtils;
import fr.zalritia.core.model.payment.ReglementsTypes;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.utils.SQLUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * One displayed group: a label, an optional fixed order, its modes paired with their status for
 * the document, an icon and the permissions needed to use it.
 */
public class EncaissementIcons {
    private String libGroup;
    /**
     * A negative value, -1 from the shorter constructors, means the group takes its order from its
     * lowest-ordered mode.
     */
    private int ordre;
    private List<ReglementModeWithStatut> reglementModesWithStatut;
    /**
     * Set by add and cleared by reorderIfNeeded, so the sort runs only on the first read after one
     * or more adds.
     */
    private boolean needRefreshOrder = false;
    private int drawableId;
    private List<LMBPermission> permissions;

    public EncaissementIcons(String libGroup, List<ReglementModeWithStatut> reglementModesWithStatut) {
        this(libGroup, -1, reglementModesWithStatut);
    }

    public EncaissementIcons(String libGroup) {
        this(libGroup, -1);
    }

    public EncaissementIcons(String libGroup, int ordre) {
        this(libGroup, ordre, new ArrayList<>());
    }

    public EncaissementIcons(String libGroup, int ordre, List<ReglementModeWithStatut> reglementModesWithStatut) {
        this.libGroup = libGroup;
        this.ordre = ordre;
        this.reglementModesWithStatut = reglementModesWithStatut;
        this.permissions = new ArrayList<>();
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public void addPermission(LMBPermission permission) {
        permissions.add(permission);
    }

    /**
     * A group with no permissions is always enabled; otherwise the current seller must be allowed
     * all the listed permissions, as checked by isAllowedTo.
     */
    public boolean isEnable() {
        return permissions.isEmpty() || VendeurHolder.getCurrentVendeur().isAllowedTo(permissions);
    }

    public List<LMBPermission> getPermissions() {
        return permissions;
    }

    /**
     * Keeps only modes that are active and visible for this document and direction, in input
     * order, each paired with the status computed here.
     */
    public static List<ReglementModeWithStatut> from(LMDocument doc, boolean isReglementEntrant, List<ReglementMode> reglementModes) {
        List<ReglementModeWithStatut> encaissementModes = new ArrayList<>();
        for (ReglementMode mode : reglementModes) {
            boolean isActif = mode.isActifLMB();
            ReglementsTypes.StatutForVente visibilite = mode.getStatutForVente(doc, isReglementEntrant);

            if (isActif && visibilite.isVisible()) {
                encaissementModes.add(new ReglementModeWithStatut(mode, visibilite));
            }
        }
        return encaissementModes;
    }

    public void add(ReglementModeWithStatut reglementMode) {
        this.reglementModesWithStatut.add(reglementMode);
        this.needRefreshOrder = true;
    }

    public String getLibGroup() {
        return libGroup;
    }

    public List<ReglementModeWithStatut> getReglementModes() {
        reorderIfNeeded();
        return reglementModesWithStatut;
    }

    public int getOrdre() {
        reorderIfNeeded();
        // Needs at least one mode when ordre is negative. Example: modes with orders 5 and 2 are
        // sorted to 2, 5, so the group's order is 2.
        return this.ordre < 0 ? reglementModesWithStatut.get(0).getReglementMode().getOrdre() : this.ordre;
    }

    private void reorderIfNeeded() {
        if (this.needRefreshOrder) {
            // Ascending by the mode's order; equal orders keep their relative position, since the
            // sort is stable.
            Collections.sort(reglementModesWithStatut, new Comparator<ReglementModeWithStatut>() {
                @Override
                public int compare(ReglementModeWithStatut o1, ReglementModeWithStatut o2) {
                    return o1.getReglementMode().getOrdre() - o2.getReglementMode().getOrdre();
                }
            });
            this.needRefreshOrder = false;
        }
    }

    @Override
    public String toString() {
        return libGroup;
    }

    /**
     * Incoming payments use every mode for the entrant direction unchanged; only outgoing ones may
     * be narrowed below.
     */
    public static List<EncaissementIcons> getEncaissementIcons(Context context, LMDocument doc, boolean isReglementEntrant) {
        ReglementType.Direction direction;

        direction = isReglementEntrant ? ReglementType.Direction.entrant : ReglementType.Direction.sortant;
        List<ReglementMode> reglementModesAutorises = ReglementMode.get(direction);

        if (!isReglementEntrant) {
            List<Reglement> reglements = doc.getReglementList();
            BigDecimal respectRembInit = doc.getMontantReglementsFromPayments();
            BigDecimal respectRbst = doc.getMontant();
            if (doc instanceof LMBVente) {
                LMBVente vente = (LMBVente) doc;
                List<Reglement> allRelatedReglements = ReglementUtils.getAllRelatedReglements(vente);
                // For a sale, payments related through ReglementUtils take priority and are
                // treated as a return; the document's own payments are considered only when there
                // are none.
                if (allRelatedReglements.size() > 0) {
                    reglementModesAutorises = generateReglementsAutorisesModesFromReglements(true, allRelatedReglements);
                } else if (reglements.size() > 0) {
                    // Narrow only if the payments cover at least the document amount in absolute
                    // value. Example: payments 50, amount -30: 50 ≥ 30, so narrow; payments 20,
                    // amount 30: keep all outgoing modes.
                    if(respectRembInit.abs().compareTo(respectRbst.abs())>=0) {
                        reglementModesAutorises = generateReglementsAutorisesModesFromReglements(false, reglements);
                    }
                }
            } else {
                // Documents that are not sales are narrowed whenever they have any payment, with
                // no amount comparison.
                if (reglements.size() > 0) {
                    reglementModesAutorises = generateReglementsAutorisesModesFromReglements(false, reglements);
                }
            }
        }

        return generateEncaissementIconsFor(context, doc, isReglementEntrant, reglementModesAutorises);
    }

    /**
     * Génère la liste des modes de reglements autorisés depuis une liste de reglements,
     * avec pour chaque mode le montant maximum cumulé des reglements correspondants
     *
     * @param isRetour si le document actuel est de type retour
     * @return les modes de reglements autorisés, avec leur montant maximum
     */
    private static List<ReglementMode> generateReglementsAutorisesModesFromReglements(boolean isRetour, List<Reglement> reglements) {
        // The current document id is used only in the log stack below.
        long doc = DocHolder.getInstance().getCurrentId();
        List<ReglementMode> toRet = new ArrayList<>();
        String log = "G\u00e9n\u00e9ration des la liste des mode de reglements autoris\u00e9s, reglement de d\u00e9part : " + SQLUtils.format(reglements) + "\r\n";

        for (Reglement reglement : reglements) {
            ReglementMode mode = reglement.getReglementMode();
            // A return offers the mode's return refund modes; otherwise it offers the modes for
            // refunding an overpayment.
            List<ReglementMode> modes = isRetour ? mode.getModesRemboursementRetour() : mode.getModesRemboursementTropPercu();
            for (ReglementMode modeAutorise : modes) {
                // Matching relies on the list's contains; the entry is then found by key so its
                // maximum can grow. Example: cash payments of 20 and 30 that both allow cash give
                // a maximum of 20, then 50.
                if (toRet.contains(modeAutorise)) { // Si le mode existe dejà, on incrémente le montant maximum
                    for (ReglementMode l : toRet) {
                        if (l.getKeyValue() == modeAutorise.getKeyValue()) {
                            BigDecimal montantMaxMode = l.getMontantMaxForCurrentVente();
                            l.setMontantMaxOnCurrentVente(montantMaxMode.add(reglement.getAmount()));
                            log += "R\u00e8glement " + reglement.getLibelle() + " reglement mode " + modeAutorise.getLibelle() + " Montant du r\u00e8glement " + reglement.getAmount() + " montant max " + montantMaxMode + "\r\n";
                            break;
                        }
                    }
                } else {
                    log += "Mode de r\u00e8glement autoris\u00e9 autoris\u00e9 : " + modeAutorise.getLibelle() + " montant max du r\u00e8glement : " + reglement.getAmount() + "\r\n";
                    // The maximum is written onto the mode object itself, so later readers of
                    // getMontantMaxForCurrentVente see it.
                    modeAutorise.setMontantMaxOnCurrentVente(reglement.getAmount());
                    toRet.add(modeAutorise);
                }
            }
        }
        Log_Dev.reglement.i(PopupPayDeviceActivity.class, "generateReglementsAutorisesModesFromReglements", log);
        // The detailed stack of ids and amounts is built and sent only when the no-argument i()
        // check returns true.
        if(Log_Dev.reglement.i()) {
            Log_Dev.LogStack stack = new Log_Dev.LogStack(Log_Dev.reglement, EncaissementIcons.class, "generateReglementsAutorisesModesFromReglements");
            stack.add("id : " + doc + " - isRetour : " + isRetour);
            for (Reglement r : reglements) {
                stack.add("Amount : " + r.getAmount());
            }
            for (ReglementMode r : toRet) {
                stack.add("Montant max : " + r.getMontantMaxForCurrentVente());
            }
            stack.send();
        }
        return toRet;
    }

    private static List<EncaissementIcons> generateEncaissementIconsFor(Context context, LMDocument doc, boolean isReglementEntrant, List<ReglementMode> mAutorises) {
        List<EncaissementIcons> tmp = generateList(doc, isReglementEntrant, mAutorises);

        if (!isReglementEntrant) {
            List<ReglementMode> modesNonAutorises = new ArrayList<>();
            // Every mode from ReglementMode.get() that is not in the allowed list becomes a
            // candidate for the extra group.
            for (ReglementMode modeComptoir : ReglementMode.get()) {
                if (!mAutorises.contains(modeComptoir)) {
                    modesNonAutorises.add(modeComptoir);
                }
            }
            if (!modesNonAutorises.isEmpty()) {
                List<ReglementModeWithStatut> reglementModesWithStatut = from(doc, false, modesNonAutorises);
                if (!reglementModesWithStatut.isEmpty()) {
                    // The fixed order 999 is used instead of deriving the group's order from its
                    // modes.
                    EncaissementIcons gModesNonAutorises = new EncaissementIcons(context.getString(R.string.autres), 999, reglementModesWithStatut);
                    gModesNonAutorises.setDrawableId(R.drawable.pay_meth_esp);
                    // Refund documents need the refund permission; other outgoing documents need
                    // the change-giving permission.
                    LMBPermission.Permission permission = doc.isRefund() ? LMBPermission.Permission.use_mode_non_autorise_remboursement : LMBPermission.Permission.use_mode_non_autorise_rendu_monnaie;
                    gModesNonAutorises.addPermission(permission.get());
                    tmp.add(gModesNonAutorises);
                }
            }
        }

        return tmp;
    }

    /**
     * Groups are keyed by label, so modes sharing a label share a group. The returned list follows
     * HashMap iteration, not any mode order.
     */
    private static List<EncaissementIcons> generateList(LMDocument doc, boolean isReglementEntrant, List<ReglementMode> reglementModes) {
        String libGroup;
        HashMap<String, EncaissementIcons> groupMap = new HashMap<>();
        for (ReglementMode mode : reglementModes) {
            // A static flag in ReglementUtils chooses between the RC group and the regular group;
            // a blank group in either case falls back to the mode's label.
            if (!ReglementUtils.currentModeGroupFromRC) {
                if (StringUtils.isBlank(mode.getGroup())) {
                    libGroup = mode.getLibelle();
                } else {
                    libGroup = mode.getGroup();
                }
            } else {
                if (StringUtils.isBlank(mode.getGroupRC())) {
                    libGroup = mode.getLibelle();
                } else {
                    libGroup = mode.getGroupRC();
                }

            }

            boolean isActif = mode.isActifLMB();
            ReglementsTypes.StatutForVente visibilite = mode.getStatutForVente(doc, isReglementEntrant);

            if (isActif && visibilite.isVisible()) {
                // Groups are created on first use with the default order -1, so each takes its
                // order from its modes.
                if (!groupMap.containsKey(libGroup)) {
                    groupMap.put(libGroup, new EncaissementIcons(libGroup));
                }
                groupMap.get(libGroup).add(new ReglementModeWithStatut(mode, visibilite));
            } else {
                // Skipped modes are logged with their active flag and the status message for the
                // sale.
                Log_Dev.reglement.i(EncaissementIcons.class, "generateList", "Reglement non affich\u00e9 : " + mode.getLibelle() + " / actif : " + isActif + " / statut pour la vente : " + visibilite.getMessage(CommonsCore.getContext()));
            }
        }
        return new ArrayList<>(groupMap.values());
    }


    /**
     * Pairs a mode with the status computed for the current document when the groups were built;
     * setStatutForVente lets that status be replaced later.
     */
    public static class ReglementModeWithStatut {
        private ReglementMode reglementMode;

        private ReglementsTypes.StatutForVente statutForVente;

        public ReglementModeWithStatut(ReglementMode reglementMode, ReglementsTypes.StatutForVente statutForVente) {
            this.reglementMode = reglementMode;
            this.statutForVente = statutForVente;
        }

        public ReglementMode getReglementMode() {
            return reglementMode;
        }

        public ReglementsTypes.StatutForVente getStatutForVente() {
            return statutForVente;
        }

        public void setStatutForVente(ReglementsTypes.StatutForVente statutForVente) {
            this.statutForVente = statutForVente;
        }
    }
}
