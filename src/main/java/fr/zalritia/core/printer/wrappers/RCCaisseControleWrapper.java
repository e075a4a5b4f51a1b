/*
 * Builds the printable report for one cash-drawer control as a sequence of lines appended to the
 * inherited jsonWrapper. initJsonWrapper sets the order: a title chosen by control type, terminal
 * and cashier details, counted cash per currency, then the non-cash payment types that were
 * controlled, then the types that appear only in the theoretical totals.
 * addDetailControleNonEspeces returns the payment type ids it printed, and addDetailNonControle
 * uses that list to skip them, so each type is printed in one section only. Every add method
 * writes to the same jsonWrapper, so the wrapper must be created before any of them runs.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.caisseControle.CaisseDetails;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.caisseControle.MouvementDetail;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class RCCaisseControleWrapper extends LMBWrapper{

    /**
     * Version number passed to each JsonWrapper this class creates.
     */
    private static final int idVersion = 1;

    private final TiroirCaisseControle controle;
    /**
     * The value -1 means no currency was chosen, so the cash section prints every currency whose
     * theoretical or counted cash total is non-zero; any other value prints that currency only.
     */
    private Long idDevise = -1L;

    public RCCaisseControleWrapper(TiroirCaisseControle controle) {
        this.controle = controle;
    }

    /**
     * With a currency id, the cash section is limited to that currency and is printed even when
     * its totals are zero.
     */
    public RCCaisseControleWrapper(TiroirCaisseControle controle, Long idDevise) {
        this.controle = controle;
        this.idDevise = idDevise;
    }

    @Override
    public void initJsonWrapper(Context context) {
        // Must run first, because every later add call appends to this wrapper; it is keyed by the
        // control's id and tagged "CTRL".
        jsonWrapper = new JsonWrapper(idVersion, controle.getKeyValue(), "CTRL");

        jsonWrapper.jumpLine();

        // There is no default branch, so a control type other than these three gets no title line,
        // only the blank lines around it.
        switch (controle.getControleType()){
            case controle:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_controle_libre).toUpperCase(), JsonWrapperReader.TextAlign.CENTER),
                        JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
            case fermeture:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_de_cloture).toUpperCase(), JsonWrapperReader.TextAlign.CENTER),
                        JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
            case ouverture:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_ouverture).toUpperCase(), JsonWrapperReader.TextAlign.CENTER),
                        JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
        }

        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();

        addTerminalCaisse(context);
        addVendeurInfo(context);

        jsonWrapper.addDashLines();

        // Cash comes first; the non-cash controlled pass must run before the non-controlled pass
        // because its returned ids tell that pass which types to leave out.
        addDetailControleEspeces(context);
        CaisseDetails details = controle.getDetailsControlled();
        List<Long> idsReglementTypeControles = addDetailControleNonEspeces(context, details);

        addDetailNonControle(context, details, idsReglementTypeControles);

        jsonWrapper.jumpLine();
        jsonWrapper.addCut();

        // Called after the cut, as the last step; nothing is appended after it.
        jsonWrapper.end();
    }

    @Override
    protected Long getIdTiroirCaisse() {
        // Reads the drawer id from the control's own data column.
        return controle.getDataAsLong("id_tiroir_caisse");
    }

    /**
     * Linear scan that returns the first movement with the same payment type and currency, or
     * null. The parameters are primitive longs, so the fields are compared by numeric value.
     */
    private MouvementDetail getInGroupMouvementDetail(List<MouvementDetail> group, long idReglementType, long idDevise) {
        for (MouvementDetail mouv : group){
            if(mouv.idReglementType == idReglementType && mouv.idDevise == idDevise){
                return mouv;
            }
        }
        return null;
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.CaisseControl;
    }

    @Override
    public long getIdObjet() {
        return controle.getKeyValue();
    }

    private void addVendeurInfo(Context context) {
        // The cashier pseudo is looked up in the vendeurs table with the control's id_user value.
        String pseudo = QueryExecutor.rawSelectValue("SELECT pseudo FROM vendeurs WHERE id_vendeur = "+controle.getDataAsLong("id_user"));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.caissier_pp, pseudo), JsonWrapperReader.TextAlign.LEFT));

        jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.lmb_caisse_controle_num_controle,
                        TiroirCaisseControle.generateNiceId(controle.getKeyValue())),
                JsonWrapperReader.TextAlign.LEFT));

        SimpleDateFormat format = LMBDateFormatters.getFormatterForRequest();
        // Defaults to the current time; if parsing date_controle fails, the stack trace is printed
        // and the report shows this time instead.
        Date dateControle = new Date();
        try {
            dateControle = format.parse(controle.getDataAsString("date_controle"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.date_pp,
                        LMBDateDisplay.getDisplayableDateAndTime(dateControle, false)),
                JsonWrapperReader.TextAlign.LEFT));

    }

    private void addDetailControleEspeces(Context context) {
        if(idDevise == -1){
            CaisseDetails theoriques = controle.getDetailsTheoriques();
            CaisseDetails controlled = controle.getDetailsControlled();
            // Starts from the theoretical currencies and appends the counted ones that are
            // missing, keeping order without duplicates. For example, theoretical {1, 2} and
            // counted {2, 3} give [1, 2, 3].
            List<Long> devises = new ArrayList<>(theoriques.getDevises());
            for(Long devise : controlled.getDevises()){
                if(!devises.contains(devise)){
                    devises.add(devise);
                }
            }

            for (Long iddevise : devises){
                // A currency is printed when either its theoretical or its counted cash total is
                // non-zero. In the example above, currency 3 is skipped only if both of its totals
                // are zero.
                if(theoriques.getTotalEspece(iddevise).compareTo(BigDecimal.ZERO) != 0
                        || controlled.getTotalEspece(iddevise).compareTo(BigDecimal.ZERO) != 0){
                    addDeviseDetails(context, iddevise);
                }
            }

        } else {
            addDeviseDetails(context, idDevise);
        }
        // Closes the cash section in both branches, even when no currency was printed.
        jsonWrapper.addDashLines();
    }

    private List<Long> addDetailControleNonEspeces(Context context, CaisseDetails details) {
        List<Long> idsReglementTypeControle = new ArrayList<>();
        // Each inner list is one printed section, and it holds movements of a single payment type
        // and currency.
        List<List<MouvementDetail>> groups = new ArrayList();

        List<MouvementDetail> travaux = new ArrayList<>();
        List<MouvementDetail> mouvs = details.getAllNonEspeceMouvementDetails();
        // Movements of ignored types are skipped here and never added to the returned id list.
        List<Long> ignoredTypes = details.getIgnoredTypes();
        // Consecutive movements of the same type and currency form a group; same operator ones are merged
        for (MouvementDetail mouv : mouvs) {
            if(ignoredTypes.contains(mouv.idReglementType)){
                continue;
            }
            // Records each controlled type once, in order of first appearance. The caller and the
            // placeholder pass below rely on this list.
            if(!idsReglementTypeControle.contains(mouv.idReglementType)){
                idsReglementTypeControle.add(mouv.idReglementType);
            }
            // A new group starts whenever the current group has no movement with this type and
            // currency, so grouping follows list order. For types A, A, B, A the result is [A],
            // [B], [A]; the two first A's merge into one entry if they share an operator. A type
            // that reappears later gets a section of its own.
            MouvementDetail inGroup = getInGroupMouvementDetail(travaux, mouv.idReglementType, mouv.idDevise);
            if(inGroup == null && !travaux.isEmpty()){
                groups.add(travaux);
                travaux = new ArrayList<>();
            }
            boolean alreadyHere = false;
            for (MouvementDetail others : travaux){
                if(others.idReglementType.equals(mouv.idReglementType)
                        && others.idDevise.equals(mouv.idDevise)
                        && Objects.equals(others.operateurReglement, mouv.operateurReglement)){
                    alreadyHere = true;
                    BigDecimal total = others.getTotal();
                    BigDecimal mouvTotal = mouv.getTotal();
                    total = total.add(mouvTotal);
                    others.qte += mouv.qte;
                    // Merging keeps the combined total and turns amt into the average per unit,
                    // with 10 decimals. For example, 2 units worth 20 merged with 1 unit worth 10
                    // gives total 30, qte 3 and amt 10.0000000000. A combined qte of zero makes
                    // the division throw ArithmeticException.
                    others.amt = total.divide(new BigDecimal(others.qte), 10, RoundingMode.HALF_UP);
                    break;
                }
            }
            if(!alreadyHere){
                travaux.add(mouv);
            }
        }
        // The last group is always added. If every movement was skipped it is empty, and
        // addDetailControle prints only a blank line for it.
        groups.add(travaux);

        for (List<MouvementDetail> group : groups) {
            addDetailControle(context, group, false);
        }

        // Second pass over the per-currency totals. It covers types that had no controlled
        // movement but do have a non-zero theoretical total, so that they still appear as
        // controlled with nothing counted.
        for(DeviseDetail deviseDetails : details.getDeviseDetails()){
            Map<Long, BigDecimal> valeursDevisesNotProcessed= deviseDetails.getTotals();
            for(Long idReglementType : valeursDevisesNotProcessed.keySet()){
                // Cash in and cash out are left out because the cash section already reports them.
                // Types that are already listed or ignored are left out too.
                if(ReglementType.getEspeceEntrantID() == idReglementType
                || ReglementType.getEspeceSortantID() == idReglementType
                || idsReglementTypeControle.contains(idReglementType)
                || ignoredTypes.contains(idReglementType)){
                    continue;
                }
                if(controle.getDetailsTheoriques().getTotal(deviseDetails.getIdDevise(), idReglementType).compareTo(BigDecimal.ZERO) != 0 ){
                    if(!idsReglementTypeControle.contains(idReglementType)){
                        idsReglementTypeControle.add(idReglementType);
                    }
                    List<MouvementDetail> mouvList = new ArrayList<>();
                    // Placeholder movement with zero values. It gives the section a zero counted
                    // amount, while the theoretical and error lines come from the control itself.
                    mouvList.add(new MouvementDetail(deviseDetails.getIdDevise(), idReglementType, 0, BigDecimal.ZERO));
                    addDetailControle(context, mouvList, false);
                }
            }

        }

        // Holds each non-ignored type printed as controlled, including those added through a
        // placeholder.
        return idsReglementTypeControle;
    }

    /**
     * Prints the theoretical non-cash movements whose type was not controlled. It uses the same
     * consecutive grouping and merging as the controlled pass, and it calls addDetailControle with
     * nonControle set, so no counted total or error line is printed.
     */
    private void addDetailNonControle(Context context, CaisseDetails details, List<Long> idsReglementTypeControle) {
        List<List<MouvementDetail>> groups = new ArrayList();

        List<MouvementDetail> travaux = new ArrayList<>();
        List<MouvementDetail> detailsTheoriques = controle.getDetailsTheoriques().getAllNonEspeceMouvementDetails();
        for (MouvementDetail mouv : detailsTheoriques) {
            boolean alreadyHere = false;
            // Any movement whose type was controlled is dropped at once and takes no part in
            // grouping.
            if(idsReglementTypeControle.contains(mouv.idReglementType)){
                alreadyHere = true;
            }
            if(!alreadyHere){
                MouvementDetail inGroup = getInGroupMouvementDetail(travaux, mouv.idReglementType, mouv.idDevise);
                if(inGroup == null && !travaux.isEmpty()){
                    groups.add(travaux);
                    travaux = new ArrayList<>();
                }
                for (MouvementDetail others : travaux){
                    if(others.idReglementType.equals(mouv.idReglementType)
                            && others.idDevise.equals(mouv.idDevise)
                            && Objects.equals(others.operateurReglement, mouv.operateurReglement)){
                        BigDecimal total = others.getTotal();
                        BigDecimal mouvTotal = mouv.getTotal();
                        total = total.add(mouvTotal);
                        others.qte += mouv.qte;
                        // Same averaging as in the controlled pass: the summed total divided by
                        // the summed quantity, with 10 decimals.
                        others.amt = total.divide(new BigDecimal(others.qte), 10, RoundingMode.HALF_UP);
                        alreadyHere = true;
                        break;
                    }
                }
                if(!alreadyHere){
                    travaux.add(mouv);
                }
            }
        }
        groups.add(travaux);

        for (List<MouvementDetail> group : groups) {
            addDetailControle(context, group, true);
        }
    }

    /**
     * Prints one section. The groups built above hold a single payment type and currency, so the
     * first movement sets the title, the currency symbol and the keys used for the theoretical
     * total, error and motive.
     */
    private void addDetailControle(Context context, List<MouvementDetail> travaux, boolean nonControle) {
        jsonWrapper.jumpLine();
        // An empty group produces only the preceding blank line.
        if(travaux.size() <= 0){
            return;
        }
        MouvementDetail occ = travaux.get(0);
        BigDecimal total = BigDecimal.ZERO;
        ReglementType rt = UIFront.getById(new LMBSimpleSelectById<>(ReglementType.class, occ.idReglementType));
        LMBDevise devise = LMBMetaModel.MetaModelCache.getByID(LMBDevise.class, occ.idDevise);
        String title = CommonsCore.getResourceString(context, nonControle?R.string.lmb_caisse_non_controle:R.string.lmb_caisse_controle,
                rt.getLibelle().toUpperCase());
        jsonWrapper.addLine(new ColLine(title, JsonWrapperReader.TextAlign.LEFT),
                JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
        // Ignored types never reach here from the controlled pass. From the non-controlled pass
        // they can, and then the section shows only the title and the ignored notice, with no
        // amounts.
        if(controle.getDetailsControlled().getIgnoredTypes().contains(occ.idReglementType)){
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.lmb_caisse_ignore), JsonWrapperReader.TextAlign.LEFT),
                    JsonWrapper.PrintModes.MODE_TEXT);
            Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Controle ignoré pour le type : "+occ.idReglementType);
            return;
        }
        for (MouvementDetail mouv : travaux) {
            List<ColLine> lines = new ArrayList<>();
            // The quantity line shows the count, the type label and the payment operator, or an
            // empty string when there is none.
            String qte = CommonsCore.getResourceString(context, R.string.qte_x_type_reglement, mouv.qte, rt.getLibelle().toUpperCase(), mouv.operateurReglement != null ? mouv.operateurReglement : "");
            lines.add(new ColLine(qte, JsonWrapperReader.TextAlign.LEFT, 70));

            lines.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(mouv.getTotal()) + " " + devise.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 30));
            // This sum covers only this group's movements. When a type is split over several
            // groups, each section's counted total is partial, while the theoretical and error
            // lines below cover the whole type and currency.
            total = total.add(mouv.getTotal());

            jsonWrapper.addLines(lines);
        }

        jsonWrapper.addDashLines();
        List<ColLine> lines = new ArrayList<>();

        // A counted total is only meaningful for controlled sections, so it is left out of
        // non-controlled ones.
        if(!nonControle){
            String totalControlled = StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_controlled));
            lines.add(new ColLine(totalControlled, JsonWrapperReader.TextAlign.LEFT, 50));

            lines.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(total) + " " + devise.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 50));
            jsonWrapper.addLines(lines);

            Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDetailControle", "Ticket - Total controlé : "+LMBPriceDisplay.getDisplayablePrice(total));
        }

        // Theoretical amounts are shown only to a seller allowed to see drawer amounts. The error
        // line is also limited to controlled sections.
        if(VendeurHolder.getCurrentVendeur().canVisualiserMontantsCaisse()){
            lines = new ArrayList<>();
            String theoriqueLib = StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_theorique));
            lines.add(new ColLine(theoriqueLib, JsonWrapperReader.TextAlign.LEFT, 70));
            // The total variable is reused here and now holds the theoretical amount for the whole
            // type and currency, not the group sum.
            total = controle.getDetailsTheoriques().getTotal(occ.idDevise, occ.idReglementType);

            lines.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(total) + " " + devise.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lines);
            Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDetailControle", "Ticket - Total theorique : "+LMBPriceDisplay.getDisplayablePrice(total));

            if(!nonControle){
                lines = new ArrayList<>();
                String ecartLib = StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_erreur));
                lines.add(new ColLine(ecartLib, JsonWrapperReader.TextAlign.LEFT, 70));

                total = controle.getErrorAmt(occ.idDevise, occ.idReglementType);

                lines.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(total) + " " + devise.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 30));
                jsonWrapper.addLines(lines);

                Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDetailControle", "Ticket - Ecart : "+LMBPriceDisplay.getDisplayablePrice(total));
            }
        }

        // The motive is looked up by payment type and by the currency's key. It is printed
        // whatever the seller's permission is, whenever it is not blank.
        String motif = controle.getMotifEcart(occ.idReglementType, devise.getKeyValue());
        if(StringUtils.isNotBlank(motif)){
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.motif_erreur, motif), JsonWrapperReader.TextAlign.LEFT));
        }
        jsonWrapper.addDashLines();
    }

    /**
     * Prints the counted cash for one currency: one line per value counted, then the counted,
     * theoretical and error totals.
     */
    private void addDeviseDetails(Context context, Long iddevise) {
        CaisseDetails mouvs = controle.getDetailsControlled();
        List<MouvementDetail> mouvementsDevise = mouvs.getEspecesMouvs(iddevise);
        BigDecimal total;
        LMBDevise devise = LMBMetaModel.MetaModelCache.getByID(LMBDevise.class, iddevise);

        jsonWrapper.jumpLine();
        String str = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle, devise.getLib(context).toUpperCase());
        jsonWrapper.addLine(new ColLine(str, JsonWrapperReader.TextAlign.LEFT),
                JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
        total = BigDecimal.ZERO;

        // If either cash in or cash out is ignored, the whole currency section is just the ignored
        // notice. Returning here skips the totals, the motive and the trailing dash line.
        if(controle.getDetailsControlled().getIgnoredTypes().contains(ReglementType.getEspeceEntrantID())
        || controle.getDetailsControlled().getIgnoredTypes().contains(ReglementType.getEspeceSortantID())){
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.lmb_caisse_ignore),
                    JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_TEXT);
            Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Controle ignoré pour les espèces");
            return;
        }

        for (MouvementDetail mouv : mouvementsDevise) {
            // The amount is rounded to this currency's decimals and the quantity to a whole
            // number. Entries where either is zero are not printed.
            BigDecimal amt = mouv.amt.setScale(devise.getNbDecimals(), RoundingMode.HALF_UP);
            BigDecimal qte = new BigDecimal(mouv.qte).setScale(0, RoundingMode.HALF_UP);

            if(qte.compareTo(BigDecimal.ZERO) == 0 || amt.compareTo(BigDecimal.ZERO) == 0){
                continue;
            }
            // The line total is rounded to the current currency's decimals, not to those of the
            // currency being printed. With 2 decimals, 0.50 x 4 prints 2.00.
            BigDecimal lineTotal = amt.multiply(qte).setScale(LMBDevise.getCurrentDevise().getNbDecimals(), RoundingMode.HALF_UP);

            List<ColLine> lines = new ArrayList<>();

            lines.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(amt) + " " + devise.getSymbole() + " x " + qte.toPlainString(), JsonWrapperReader.TextAlign.LEFT, 50));
            lines.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(lineTotal) + " " + devise.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 50));

            jsonWrapper.addLines(lines);
        }

        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();

        List<ColLine> lines = new ArrayList<>();
        String totalControlled = StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_controlled));
        lines.add(new ColLine(totalControlled, JsonWrapperReader.TextAlign.LEFT, 50));
        // The counted total is taken from the control, not from the sum of the printed lines, so
        // skipped or rounded lines do not change it.
        total = controle.getDetailsControlled().getTotalEspece(devise.getKeyValue());
        String totalControlledStr = LMBPriceDisplay.getDisplayablePrice(total) + " " + devise.getSymbole();
        lines.add(new ColLine(totalControlledStr, JsonWrapperReader.TextAlign.RIGHT, 50));

        jsonWrapper.addLines(lines);
        Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Ticket - Total controle : "+totalControlledStr);

        // As in the non-cash sections, the theoretical and error lines require the seller's
        // permission to see drawer amounts.
        if(VendeurHolder.getCurrentVendeur().canVisualiserMontantsCaisse()){
            lines = new ArrayList<>();
            String theoriqueLib = StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_theorique));
            lines.add(new ColLine(theoriqueLib, JsonWrapperReader.TextAlign.LEFT, 70));
            total = controle.getDetailsTheoriques().getTotalEspece(devise.getKeyValue());

            String theoriqueStr = LMBPriceDisplay.getDisplayablePrice(total) + " " + devise.getSymbole();
            lines.add(new ColLine(theoriqueStr, JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lines);


            lines = new ArrayList<>();
            String ecartLib = StringUtils.stripAccents(CommonsCore.getResourceString(context, R.string.total_erreur));
            lines.add(new ColLine(ecartLib, JsonWrapperReader.TextAlign.LEFT, 70));

            // The cash error for this currency comes from the control itself.
            total = controle.getErrorAmtEspece(devise.getKeyValue());

            String ecartStr = LMBPriceDisplay.getDisplayablePrice(total) + " " + devise.getSymbole();
            lines.add(new ColLine(ecartStr, JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lines);

            Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Ticket - Total theorique : "+theoriqueStr);
            Log_Dev.caisse.i(RCCaisseControleWrapper.class, "addDeviseDetails", "Ticket - Ecart : "+ecartStr);
        }


        // The cash motive for each currency is stored under the cash-in payment type id.
        String motif = controle.getMotifEcart(ReglementType.getEspeceEntrantID(), devise.getKeyValue());
        if(StringUtils.isNotBlank(motif)){
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.motif_erreur, motif), JsonWrapperReader.TextAlign.LEFT));
        }
    }
}
