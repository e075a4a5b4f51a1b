/*
 * Builds the printable ticket for a cash-drawer operation (a deposit, withdrawal or correction) as
 * a JsonWrapper of lines. initJsonWrapper lays out the heading, the operator and date, one section
 * per currency for cash moves, then one section per run of non-cash moves of the same payment type
 * and currency, and optional extra details, in that order. Each section prints its individual
 * moves and then three rows: initial balance, operation amount and final balance. The initial
 * balance comes from one of three sources chosen by useMontantControle and totalDevisesMoves. The
 * move list must hold at least one element, because its first move supplies the operator and date.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;
import android.util.Pair;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.caisse.CaisseReglementDeviseTotal;
import fr.zalritia.core.caisse.ControleDeCaisse;
import fr.zalritia.core.caisse.OperationsDeCaisse;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.display.LMBDateDisplay;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.caisseControle.MouvementDetail;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseOperation;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Ticket wrapper whose identity and drawer come from baseTiroirCaisseMove, while the printed
 * content comes from the moves list and the control.
 */
public class RCCaisseMovesWrapper extends LMBWrapper {

    /**
     * Version number passed to the JsonWrapper built in initJsonWrapper.
     */
    private static final int idVersion = 1;
    private final TiroirCaisseMove baseTiroirCaisseMove;
    private final ControleDeCaisse controle;
    private final String numControle;
    /**
     * When true, initial balances are read from the control's counted amounts instead of
     * totalDevisesMoves or the theoretical amounts; only the first constructor can set it, so it
     * stays false otherwise.
     */
    private boolean useMontantControle = false;
    /**
     * Moves printed on the ticket; split into cash and non-cash moves, and its first element gives
     * the operator id and the date.
     */
    private final List<TiroirCaisseMove> moves;
    /**
     * When non-empty, supplies the initial balance for each payment type and currency pair; it
     * must not be null, since its size is always checked.
     */
    private final List<CaisseReglementDeviseTotal> totalDevisesMoves;
    private final OperationsDeCaisse.OperationType operationType;
    private final TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType;
    private final TiroirCaisseOperation.TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos;

    /**
     * Passes no operation subtype or extra details, so initJsonWrapper prints neither the subtype
     * line nor the details block, and sets useMontantControle after delegating because the full
     * constructor leaves it false.
     */
    public RCCaisseMovesWrapper(ControleDeCaisse caisse, OperationsDeCaisse.OperationType operationType, List<CaisseReglementDeviseTotal> totalDevisesMoves, List<TiroirCaisseMove> moves, TiroirCaisseMove baseTiroirCaisseMove, boolean useMontantControle) {
        this(caisse, operationType, null, null, totalDevisesMoves, moves, baseTiroirCaisseMove, "");
        this.useMontantControle = useMontantControle;
    }

    /**
     * Delegates with an empty control number, so addVendeurInfo prints no control-number line.
     */
    public RCCaisseMovesWrapper(ControleDeCaisse controle, OperationsDeCaisse.OperationType operationType, TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType, TiroirCaisseOperation.TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos, List<CaisseReglementDeviseTotal> totalDevisesMoves, List<TiroirCaisseMove> moves, TiroirCaisseMove baseTiroirCaisseMove) {
        this(controle, operationType, tiroirCaisseOperationType, tiroirCaisseOperationInfos, totalDevisesMoves, moves, baseTiroirCaisseMove, "");
    }

    /**
     * Full constructor; stores the values as given and leaves useMontantControle at false.
     */
    public RCCaisseMovesWrapper(ControleDeCaisse controle, OperationsDeCaisse.OperationType operationType, TiroirCaisseOperation.TiroirCaisseOperationType tiroirCaisseOperationType, TiroirCaisseOperation.TiroirCaisseOperationType.Infos tiroirCaisseOperationInfos, List<CaisseReglementDeviseTotal> totalDevisesMoves, List<TiroirCaisseMove> moves, TiroirCaisseMove baseTiroirCaisseMove, String numControle) {
        this.controle = controle;
        this.operationType = operationType;
        this.tiroirCaisseOperationType = tiroirCaisseOperationType;
        this.tiroirCaisseOperationInfos = tiroirCaisseOperationInfos;
        this.totalDevisesMoves = totalDevisesMoves;
        this.moves = moves;
        this.baseTiroirCaisseMove = baseTiroirCaisseMove;
        this.numControle = numControle;
    }

    @Override
    public void initJsonWrapper(Context context) {
        // Starts a fresh wrapper on each call, so calling this again rebuilds the ticket from
        // scratch rather than appending to it.
        jsonWrapper = new JsonWrapper(idVersion, -1L, "CTRL");
        jsonWrapper.jumpLine();
        // Bold centred heading naming the operation; any other operation type gets no heading
        // line.
        switch (operationType){
            case apport:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_apport).toUpperCase(), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
            case correction:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_correction).toUpperCase(), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
            case prelevement:
                jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.rapport_prelevement).toUpperCase(), JsonWrapperReader.TextAlign.CENTER), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
                break;
        }
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        jsonWrapper.jumpLine();

        // The subtype line is optional and appears only when a subtype was given at construction.
        if(tiroirCaisseOperationType != null) {
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.caisse_operation_type,tiroirCaisseOperationType.getLibelle(context)), JsonWrapperReader.TextAlign.LEFT));
        }

        // The drawer line comes first, then the operator, the control number and the date from
        // addVendeurInfo.
        addTerminalCaisse(context);
        addVendeurInfo(context);

        jsonWrapper.addDashLines();

        // Cash sections come before non-cash sections, so the drawer's cash always leads the
        // detail.
        addDetailControleEspeces(context);
        addDetailControleNonEspeces(context);

        jsonWrapper.jumpLine();

        // Both values are needed, since addInfosTypeOperation reads fields of the details object
        // for most subtypes.
        if(tiroirCaisseOperationType != null && tiroirCaisseOperationInfos != null) {
            addInfosTypeOperation(context);
            jsonWrapper.jumpLine();
        }

        // Cut and end close the ticket and must stay last.
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    /**
     * Prints the operator's pseudo looked up from the first move's user id, the control number
     * when one was given, and the first move's date.
     */
    private void addVendeurInfo(Context context) {
        String pseudoVendeur = QueryExecutor.rawSelectValue("SELECT pseudo FROM vendeurs WHERE id_vendeur = " + moves.get(0).getDataAsLong("id_user"));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.caissier_pp, pseudoVendeur), JsonWrapperReader.TextAlign.LEFT));
        // The shorter constructors pass an empty string, which suppresses this line.
        if(!this.numControle.isEmpty()) {
            String numControleString = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle_num_controle, numControle);
            jsonWrapper.addLine(new ColLine(numControleString, JsonWrapperReader.TextAlign.LEFT));
        }

        SimpleDateFormat formatterFromBase = LMBDateFormatters.getFormatterForRequest();
        // If the stored date can't be parsed, the ticket falls back to the current time instead of
        // failing.
        Date dateParsed = new Date();
        try {
            dateParsed = formatterFromBase.parse(moves.get(0).getDataAsString("date"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.date_pp, LMBDateDisplay.getDisplayableDateAndTime(dateParsed, false)), JsonWrapperReader.TextAlign.LEFT));
    }

    private void addDetailControleEspeces(Context context) {
        // One section per currency known to the control for incoming cash or moved in cash (an
        // opening's count holds none when the drawer was empty); a currency with no cash moves
        // prints nothing, because addDeviseDetails skips empty lists.
        List<Long> devises = controle.getAllDevisesID(ReglementType.getEspeceEntrantID());
        List<TiroirCaisseMove> movsEsp = getEspecesMouvs();
        // Adds currencies that have cash moves but are unknown to the control, so their moves
        // still get a section; the check relies on Long.equals, so no currency is added twice.
        for(TiroirCaisseMove mvt : movsEsp){
            if(!devises.contains(mvt.getIdDevise())) devises.add(mvt.getIdDevise());
        }
        // Each currency shows only its own cash moves, so a deposit in two currencies prints two
        // sections with separate balances.
        for(Long deviseId : devises) {
            LMBDevise devise = (LMBDevise) LMBMetaModel.MetaModelCache.getByID(LMBDevise.class, deviseId.longValue());

            String title;
            switch (operationType){
                case apport:
                    {  title = devises.size() > 0 ? CommonsCore.getResourceString(context, R.string.lmb_caisse_apport_esp, devise.getLib(context).toUpperCase()) : CommonsCore.getResourceString(context, R.string.lmb_caisse_apport);  }
                    break;
                    case correction:
                {  title = devises.size() > 0 ? CommonsCore.getResourceString(context, R.string.lmb_caisse_correction_esp, devise.getLib(context).toUpperCase()) : CommonsCore.getResourceString(context, R.string.lmb_caisse_correction);  }
                    break;
                    case prelevement:
                {  title = devises.size() > 0 ? CommonsCore.getResourceString(context, R.string.lmb_caisse_prelevement_esp, devise.getLib(context).toUpperCase()) : CommonsCore.getResourceString(context, R.string.lmb_caisse_prelevement);  }
                    break;
                    default:
                {  title = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle, devise.getLib(context).toUpperCase()); }
                    break;
            }

            List<TiroirCaisseMove> movs = getMouvsByDevise(movsEsp, deviseId);
            addDeviseDetails(context, movs, title);
        }
    }

    /**
     * Groups consecutive non-cash moves with the same payment type and currency, then prints one
     * section per group. Only adjacent moves merge: types A, A, B, A give the groups [A, A], [B],
     * [A]. When there are no non-cash moves, the single empty group still goes to
     * addDetailControle, which adds just a blank line.
     */
    private void addDetailControleNonEspeces(Context context) {

        List<TiroirCaisseMove> movs = getNonEspecesMouvs();
        List<List<TiroirCaisseMove>> grouped = new ArrayList<>();
        List<TiroirCaisseMove> lastGroup = new ArrayList<>();
        for(TiroirCaisseMove m : movs){
            // Every move in lastGroup shares one payment type and currency, so a match on any
            // member means the move belongs to the current run.
            TiroirCaisseMove lastUsed = getInGroupMouvementDetail(lastGroup, m.getIdReglementType(), m.getIdDevise());
            if(lastUsed != null){
                lastGroup.add(m);
            } else {
                if(!lastGroup.isEmpty()) {
                    grouped.add(lastGroup);
                    lastGroup = new ArrayList<>();
                }
                lastGroup.add(m);
            }
        }
        // Adds the run still open when the loop ends; without this the last group would never
        // print.
        grouped.add(lastGroup);
        for (List<TiroirCaisseMove> group : grouped){
            addDetailControle(context, group);
        }
    }

    /**
     * Va permettre de regrouper plsuieurs mouvements sur un meme groupe
     * @param listMvts
     * @param idReglementType
     * @param idDevise
     */
    private TiroirCaisseMove getInGroupMouvementDetail(List<TiroirCaisseMove> listMvts, long idReglementType, long idDevise) {
        // Returns the first matching move, which callers use only as a yes-or-no membership test.
        for (TiroirCaisseMove move : listMvts){
            if(move.getIdReglementType() == idReglementType && move.getIdDevise() == idDevise){
                return move;
            }
        }
        return null;
    }

    /**
     * Prints one cash section: bold title, the denomination lines of each move, a dash line, then
     * the initial, operation and final balance rows. It prints nothing for an empty list. The
     * currency used to format the amounts is read from the first move, since every move here
     * shares it.
     */
    private void addDeviseDetails(Context context, List<TiroirCaisseMove> movs, String title) {
        if(movs.size() > 0){
            TiroirCaisseMove firstMove = movs.get(0);
            LMBDevise devise = firstMove.getDevise();

            jsonWrapper.jumpLine();
            jsonWrapper.addLine(new ColLine(title, JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);
            for(TiroirCaisseMove mvt : movs){
                printDetailsEspeces(mvt, mvt.getDeviseDetails());
            }
            jsonWrapper.addDashLines();
            List<ColLine> leines;

            leines = new ArrayList<>();
            leines.add(new ColLine(CommonsCore.getResourceString(context, R.string.solde_initial), JsonWrapperReader.TextAlign.LEFT, 50));
            // The operation amount is a sum of absolute values, so the sign of the operation comes
            // only from the operation type in getSoldeBeforeAfter.
            BigDecimal mvtTotal = getMouvsTotal(movs);
            Pair<BigDecimal, BigDecimal> solde = getSoldeBeforeAfter(devise, mvtTotal);
            leines.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(solde.first, devise), JsonWrapperReader.TextAlign.RIGHT, 50));
            jsonWrapper.addLines(leines);

            leines = new ArrayList<>();
            leines.add(new ColLine(getLibMontantOpe(context), JsonWrapperReader.TextAlign.LEFT, 50));
            String mouvStr = LMBPriceDisplay.getDisplayablePriceWithDevise(mvtTotal, devise);
            leines.add(new ColLine(mouvStr, JsonWrapperReader.TextAlign.RIGHT, 50));
            jsonWrapper.addLines(leines);

            leines = new ArrayList<>();
            leines.add(new ColLine(CommonsCore.getResourceString(context, R.string.solde_final), JsonWrapperReader.TextAlign.LEFT, 70));
            leines.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(solde.second, devise), JsonWrapperReader.TextAlign.RIGHT, 30));
            Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - Solde initiale : " + solde.first);
            Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - " + getLibMontantOpe(context) + " : " + mouvStr);
            Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - Solde final : " + solde.second);
            jsonWrapper.addLines(leines);
        }
    }

    /**
     * Returns the cash balance before and after the operation for one currency. For example, with
     * an initial balance of 100 and a withdrawal whose moves are -20 and -30, mvtTotal is 50 and
     * the final balance is 100 - 50 = 50.
     */
    private Pair<BigDecimal, BigDecimal> getSoldeBeforeAfter(LMBDevise devise, BigDecimal mvtTotal){
        BigDecimal solde_initial;
        BigDecimal solde_final;

        // Source of the initial balance, by priority: the counted amount when useMontantControle
        // is set, then the matching entry of totalDevisesMoves, then the control's theoretical
        // amount.
        if(useMontantControle) {
            solde_initial = controle.getControleReglementType(ReglementType.getEspeceEntrantID()).getTotalByDevise(devise.getKeyValue());
        } else if(totalDevisesMoves.size() > 0) {
            CaisseReglementDeviseTotal reglement = CaisseReglementDeviseTotal.getElementInList(totalDevisesMoves, devise.getKeyValue(), ReglementType.getEspeceEntrantID());
            solde_initial = reglement.getTotal();
        } else {
            solde_initial = controle.getTheoriqueReglementType(ReglementType.getEspeceEntrantID()).getTotalByDevise(devise.getKeyValue());
        }

        // A deposit adds and a withdrawal subtracts; any other type, such as a correction, takes
        // the drawer's theoretical cash for this currency instead of computing the result.
        switch (operationType) {
            case apport:
                solde_final = solde_initial.add(mvtTotal);
                break;
            case prelevement:
                solde_final = solde_initial.subtract(mvtTotal);
                break;
            default:
                solde_final = TiroirCaisseContenu.getEspecesTheo(Long.valueOf(devise.getKeyValue()));
                break;
        }
        return new Pair<>(solde_initial, solde_final);
    }

    /**
     * Prints one non-cash section for a group that shares a payment type and currency. It uses the
     * same three rows as the cash sections, but takes the initial balance and the final balance by
     * payment type.
     */
    private void addDetailControle(Context context, List<TiroirCaisseMove> moves){

        // The blank line is added before the empty check, so an empty group still leaves one blank
        // line on the ticket.
        jsonWrapper.jumpLine();

        if(moves.size() <= 0){
            return;
        }

        TiroirCaisseMove firstMove = moves.get(0);
        // The payment type and currency of the whole group come from its first move, which holds
        // because groups are built on that shared key.
        ReglementType reglementType = (ReglementType) UIFront.getById(new LMBSimpleSelectById(ReglementType.class, firstMove.getIdReglementType()));
        LMBDevise devise = (LMBDevise) LMBMetaModel.MetaModelCache.getByID(LMBDevise.class, firstMove.getIdDevise().longValue());

        String title;
        switch (operationType){
            case apport:
                {  title = CommonsCore.getResourceString(context, R.string.lmb_caisse_apport, reglementType.getLibelle().toUpperCase());  }
                break;
            case correction:
                {  title = CommonsCore.getResourceString(context, R.string.lmb_caisse_correction, reglementType.getLibelle().toUpperCase());  }
                break;
            case prelevement:
                {  title = CommonsCore.getResourceString(context, R.string.lmb_caisse_prelevement, reglementType.getLibelle().toUpperCase());  }
                break;
            default:
                {  title = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle, reglementType.getLibelle().toUpperCase());  }
                break;
        }
        jsonWrapper.addLine(new ColLine(title, JsonWrapperReader.TextAlign.LEFT), JsonWrapper.PrintModes.MODE_TEXT, JsonWrapper.TextStyle.BOLD);

        BigDecimal montantTotal = BigDecimal.ZERO;
        // One line per move, showing a quantity of 1, the payment type and the optional operator
        // stored in the move's extra info, next to the absolute amount with the currency symbol.
        for (TiroirCaisseMove move : moves){
            List<ColLine> lines = new ArrayList<>();

            montantTotal = montantTotal.add(move.getMontant());
            String operateurReglement = GetterUtil.getString(move.getInfoSupp("operateur_reglement"),"");
            lines.add(new ColLine(CommonsCore.getResourceString(context, R.string.qte_x_type_reglement, 1, reglementType.getLibelle().toUpperCase(), operateurReglement), JsonWrapperReader.TextAlign.LEFT, 70));
            lines.add(new ColLine(LMBPriceDisplay.getDisplayablePrice(move.getMontant().abs()) + " " + devise.getSymbole(), JsonWrapperReader.TextAlign.RIGHT, 30));
            jsonWrapper.addLines(lines);
        }

        jsonWrapper.addDashLines();
        List<ColLine> lines;

        lines = new ArrayList<>();
        lines.add(new ColLine(CommonsCore.getResourceString(context, R.string.solde_initial), JsonWrapperReader.TextAlign.LEFT, 50));
        BigDecimal solde_initial;
        // Same three-way choice of source as getSoldeBeforeAfter, but keyed on the group's payment
        // type rather than on incoming cash.
        if(useMontantControle) {
            solde_initial = controle.getControleReglementType(firstMove.getIdReglementType()).getTotalByDevise(devise.getKeyValue());
        } else if(totalDevisesMoves.size() > 0) {
            CaisseReglementDeviseTotal reglement = CaisseReglementDeviseTotal.getElementInList(totalDevisesMoves, devise.getKeyValue(), firstMove.getIdReglementType());
            solde_initial = reglement.getTotal();
        } else {
            solde_initial = controle.getTheoriqueReglementType(firstMove.getIdReglementType()).getTotalByDevise(devise.getKeyValue());
        }
        lines.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(solde_initial, devise), JsonWrapperReader.TextAlign.RIGHT, 50));
        jsonWrapper.addLines(lines);

        lines = new ArrayList<>();
        lines.add(new ColLine(getLibMontantOpe(context), JsonWrapperReader.TextAlign.LEFT, 50));
        BigDecimal mvtTotal = getMouvsTotal(moves);
        String mouvStr = LMBPriceDisplay.getDisplayablePriceWithDevise(mvtTotal, devise);
        lines.add(new ColLine(mouvStr, JsonWrapperReader.TextAlign.RIGHT, 50));
        jsonWrapper.addLines(lines);

        lines = new ArrayList<>();
        lines.add(new ColLine(CommonsCore.getResourceString(context, R.string.solde_final), JsonWrapperReader.TextAlign.LEFT, 70));
        // Unlike the cash sections, only a withdrawal is computed here; a deposit or correction
        // shows the drawer's theoretical amount for this currency and payment type.
        BigDecimal solde_final = getSoldeFinal(firstMove, solde_initial, mvtTotal);
        lines.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(solde_final, devise), JsonWrapperReader.TextAlign.RIGHT, 30));
        Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - Solde initiale : " + solde_initial);
        Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - " + getLibMontantOpe(context) + " : " + mouvStr);
        Log_Dev.caisse.i(RCCaisseMovesWrapper.class, "addDeviseDetails", "Ticket - Solde final : " + solde_final);
        jsonWrapper.addLines(lines);
    }

    /**
     * Label of the operation amount row, chosen by operation type and upper-cased; any other type
     * falls back to the control label.
     */
    private String getLibMontantOpe(Context context){
        String libMontantOpe;
        switch (operationType){
            case apport:
                {  libMontantOpe = CommonsCore.getResourceString(context, R.string.montant_apport);  }
                break;
            case correction:
                {  libMontantOpe = CommonsCore.getResourceString(context, R.string.montant_correction);  }
                break;
            case prelevement:
                {  libMontantOpe = CommonsCore.getResourceString(context, R.string.montant_preleve);  }
                break;
                default:
                {  libMontantOpe = CommonsCore.getResourceString(context, R.string.montant_controle);  }
                break;
        }
        return libMontantOpe.toUpperCase();
    }

    /**
     * A withdrawal subtracts the absolute total from the initial balance; every other type reads
     * the theoretical amount for the first move's currency and payment type.
     */
    private BigDecimal getSoldeFinal(TiroirCaisseMove firstMove, BigDecimal solde_initial, BigDecimal montantTotal) {
        BigDecimal solde_final;
        if(operationType == OperationsDeCaisse.OperationType.prelevement){
            solde_final = solde_initial.subtract(montantTotal);
        } else {
            solde_final = TiroirCaisseContenu.getTheo(firstMove.getIdDevise(), firstMove.getIdReglementType());
        }
        return solde_final;
    }

    /**
     * Sums the absolute amount in the move's currency, so that mixed signs don't cancel out: moves
     * of -20 and 30 give 50.
     */
    private BigDecimal getMouvsTotal(List<TiroirCaisseMove> moves) {
        BigDecimal montantTotal = BigDecimal.ZERO;
        for (TiroirCaisseMove move : moves){
            montantTotal = montantTotal.add(move.getMontantDevise().abs());
        }
        return montantTotal;
    }

    /**
     * Prints one line per denomination actually counted in a cash move, as quantity times unit
     * value on the left and the line total on the right. A move without a denomination breakdown
     * prints no lines.
     */
    private void printDetailsEspeces(TiroirCaisseMove move, DeviseDetail devise) {
        if(devise != null){
            List<MouvementDetail> mvtsDetails = devise.getAllMouvs();
            for(MouvementDetail detail : mvtsDetails){
                // Zero or negative quantities are skipped, so unused denominations don't fill the
                // ticket.
                if(detail.qte > 0){
                    List<ColLine> lines = new ArrayList<>();
                    String textColPrix = detail.qte + " x " + LMBPriceDisplay.getDisplayablePriceWithDevise(detail.amt.abs(), move.getDevise());
                    lines.add(new ColLine(textColPrix, JsonWrapperReader.TextAlign.LEFT, 50));
                    lines.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(detail.getTotal(), move.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 50));
                    jsonWrapper.addLines(lines);
                }
            }
        }
    }

    /**
     * Cash moves are those whose payment type is incoming or outgoing cash; getNonEspecesMouvs
     * keeps exactly the others, so each move lands in one of the two lists.
     */
    private List<TiroirCaisseMove> getEspecesMouvs(){
        List<TiroirCaisseMove> especes = new ArrayList<>();
        for(TiroirCaisseMove move : moves){
            if(ReglementType.getEspeceEntrantID() == move.getIdReglementType() || ReglementType.getEspeceSortantID() == move.getIdReglementType()){
                especes.add(move);
            }
        }
        return especes;
    }

    private List<TiroirCaisseMove> getNonEspecesMouvs(){
        List<TiroirCaisseMove> autres = new ArrayList<>();
        for(TiroirCaisseMove move : moves){
            if(ReglementType.getEspeceEntrantID() != move.getIdReglementType() && ReglementType.getEspeceSortantID() != move.getIdReglementType()){
                autres.add(move);
            }
        }
        return autres;
    }

    /**
     * Filters moves on a currency id. Long.equals compares values rather than boxed references,
     * and a move with no currency never matches.
     */
    private List<TiroirCaisseMove> getMouvsByDevise(List<TiroirCaisseMove> moves, Long deviseId){
        List<TiroirCaisseMove> mvtsDevise = new ArrayList<>();
        for(TiroirCaisseMove mvt : moves){
            if(deviseId.equals(mvt.getIdDevise())){
                mvtsDevise.add(mvt);
            }
        }
        return mvtsDevise;
    }

    /**
     * The drawer id comes from the base move's stored data, not from the list of printed moves.
     */
    @Override
    protected Long getIdTiroirCaisse() {
        return baseTiroirCaisseMove.getDataAsLong("id_tiroir_caisse");
    }

    @Override
    public WrapperType getTypeObjet() {
        return WrapperType.OPERATION;
    }

    /**
     * The printed object is identified by the base move's key, paired with the OPERATION type
     * above.
     */
    @Override
    public long getIdObjet() {
        return baseTiroirCaisseMove.getKeyValue();
    }

    /**
     * Adds the lines that belong to the operation subtype: a withdrawal reference, a deposit slip
     * reference, transfer source and target, supplier and purchase reference, or an external
     * comment. Other subtypes add nothing.
     */
    private void addInfosTypeOperation(Context context){
        StringBuilder stringBuilder = new StringBuilder();
        if(tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.apport_retrait_bancaire) {

            stringBuilder
                    .append(CommonsCore.getResourceString(context,R.string.reference_retrait))
                    .append(" : ")
                    .append(tiroirCaisseOperationInfos.numeroRetrait);
            jsonWrapper.addLine(new ColLine(stringBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
        } else if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_remise_bancaire) {

            stringBuilder
                    .append(CommonsCore.getResourceString(context,R.string.reference_remise))
                    .append(" : ")
                    .append(tiroirCaisseOperationInfos.numeroRemise);
            jsonWrapper.addLine(new ColLine(stringBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
        } else if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.apport_transfert_caisse || tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_transfert_caisse) {
            // For a transfer, the current drawer is the destination of a deposit and the source of
            // a withdrawal. The other side comes from the drawer's configured destination or
            // source label.
            String caissePrelevementDestinataire = TerminalCaisseHolder.getInstance().getTiroirCaisse().getLib();
            if (operationType == OperationsDeCaisse.OperationType.prelevement) {
                caissePrelevementDestinataire = TerminalCaisseHolder.getInstance().getTiroirCaisse().getLibCaissePrelevementDestination();
            }

            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.destinataire_value, caissePrelevementDestinataire), JsonWrapperReader.TextAlign.LEFT));
            String caisseApportProvenance = TerminalCaisseHolder.getInstance().getTiroirCaisse().getLib();
            if (operationType != OperationsDeCaisse.OperationType.prelevement) {
                caisseApportProvenance = TerminalCaisseHolder.getInstance().getTiroirCaisse().getLibCaisseApportProvenance();
            }
            jsonWrapper.addLine(new ColLine(CommonsCore.getResourceString(context, R.string.provenance_value, caisseApportProvenance), JsonWrapperReader.TextAlign.LEFT));
        } else if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_achat) {

            stringBuilder
                    .append(CommonsCore.getResourceString(context,R.string.fournisseur))
                    .append(" : ")
                    .append(tiroirCaisseOperationInfos.fournisseur);
            jsonWrapper.addLine(new ColLine(stringBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));

            String refLine = CommonsCore.getResourceString(context,R.string.reference) + " : " + tiroirCaisseOperationInfos.refAchat;
            jsonWrapper.addLine(new ColLine(refLine, JsonWrapperReader.TextAlign.LEFT));
        } else if (tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.apport_externe || tiroirCaisseOperationType == TiroirCaisseOperation.TiroirCaisseOperationType.prelevement_externe) {
            // The comment line appears only when the text isn't null, empty or whitespace.
            String commentaire = tiroirCaisseOperationInfos.commentaire;
            if(StringUtils.isNotBlank(commentaire)){
                stringBuilder
                        .append(CommonsCore.getResourceString(context,R.string.commentaire))
                        .append(" : ")
                        .append(commentaire);
                jsonWrapper.addLine(new ColLine(stringBuilder.toString(), JsonWrapperReader.TextAlign.LEFT));
            }
        }

    }

}
