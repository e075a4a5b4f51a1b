/*
 * Builds the printed receipt for one cash-drawer movement by filling the inherited jsonWrapper.
 * initJsonWrapper starts a fresh wrapper and writes the header, the denomination details and the
 * totals, then a cut and an end marker. Each helper appends to the same jsonWrapper, so the order
 * of calls is the order on paper. A correction prints the source movement's details before its
 * own. Other movements print an opening balance first, taken from the supplied control amount or
 * derived from the theoretical cash.
 */
package fr.zalritia.core.printer.wrappers;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.caisseControle.DeviseDetail;
import fr.zalritia.core.model.caisseControle.MouvementDetail;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMoveType;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OperationCaisseWrapper extends LMBWrapper {

    /**
     * Movement being printed; every section reads its type, currency, amounts and data fields.
     */
    private TiroirCaisseMove move;
    /**
     * Must not be null, because addVendeurInfo calls isEmpty on it; an empty string suppresses the
     * control-number line.
     */
    private String numControle;
    /**
     * Null means the opening balance is computed from theoretical cash in initDetails instead of
     * using this figure.
     */
    private BigDecimal montantControle;

    /**
     * Empty control number and null control amount, so the receipt has no control line and a
     * derived opening balance.
     */
    public OperationCaisseWrapper(TiroirCaisseMove move) {
        this(move, "");
    }

    public OperationCaisseWrapper(TiroirCaisseMove move, String numControle) {
        this(move, numControle, null);
    }

    public OperationCaisseWrapper(TiroirCaisseMove move, String numControle, BigDecimal montantControle) {
        this.move = move;
        this.numControle = numControle;
        this.montantControle = montantControle;
    }

    @Override
    public void initJsonWrapper(Context context) {
        // A new wrapper is created on each call, so calling this again rebuilds the receipt
        // instead of appending to the old one.
        jsonWrapper = new JsonWrapper(0, 0L, null);
        jsonWrapper.jumpLine();
        initHeader(context);
        jsonWrapper.jumpLine();
        initDetails(context);
        initTotals(context);
        jsonWrapper.addCut();
        jsonWrapper.end();
    }

    private void initHeader(Context context) {
        // The title is the movement's display type in upper case, centred on its own line.
        jsonWrapper.addLine(new ColLine(move.getDisplayableType(context.getResources()).toUpperCase(), JsonWrapperReader.TextAlign.CENTER));
        jsonWrapper.jumpLine();
        addTerminalCaisse(context);
        addVendeurInfo(context);
    }

    @Override
    protected Long getIdTiroirCaisse() {
        // Reads the drawer id from the movement's data under the key "id_tiroir_caisse".
        return move.getDataAsLong("id_tiroir_caisse");
    }

    private void addVendeurInfo(Context context) {
        // Looks up the cashier's pseudo by the movement's id_user, which is concatenated into the
        // SQL text.
        String pseudo = QueryExecutor.rawSelectValue("SELECT pseudo FROM vendeurs WHERE id_vendeur = " + move.getDataAsLong("id_user"));
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.caissier_pp, pseudo), JsonWrapperReader.TextAlign.LEFT));

        // The control-number line is printed only when a non-empty control number was given.
        if (!numControle.isEmpty()) {
            String s = CommonsCore.getResourceString(context, R.string.lmb_caisse_controle_num_controle, numControle);
            jsonWrapper.addLine(new ColLine(s, JsonWrapperReader.TextAlign.LEFT));
        }

        SimpleDateFormat formatterForRequest = LMBDateFormatters.getFormatterForRequest();
        // Starts from the current time so that a date that fails to parse prints the print time
        // rather than failing the receipt.
        Date date = new Date();
        try {
            date = formatterForRequest.parse(move.getDataAsString("date"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String dateAffichee = LMBDateFormatters.getDateAndTimeFormatter().format(date);
        jsonWrapper.addLine(new ColLine(context.getResources().getString(R.string.date_pp, dateAffichee), JsonWrapperReader.TextAlign.LEFT));
    }

    private void initDetails(Context context){
        // A correction prints two sections, the source values and then the corrected values, with
        // no opening-balance line.
        if (move.getType() == TiroirCaisseMoveType.MOUVEMENT_TYPE.correction) {
            jsonWrapper.addDashLines();
            jsonWrapper.addLine(new ColLine(context.getString(R.string.val_avant_correction).toUpperCase(), JsonWrapperReader.TextAlign.LEFT));
            // Assumes a correction's source is itself a TiroirCaisseMove; any other source type
            // throws ClassCastException here.
            TiroirCaisseMove source = (TiroirCaisseMove) move.getSource();
            DeviseDetail devDetail = source.getDeviseDetails();
            printDetails(devDetail);
            jsonWrapper.jumpLine();
            jsonWrapper.addDashLines();
            jsonWrapper.addLine(new ColLine(context.getString(R.string.val_apres_correction).toUpperCase(), JsonWrapperReader.TextAlign.LEFT));
            printDetails(move.getDeviseDetails());
        } else {
            DeviseDetail devDetail = move.getDeviseDetails();
            List<ColLine> soldeInitial = new ArrayList<>();
            String solde_initial = CommonsCore.getResourceString(context,R.string.solde_initial_value,move.getDevise().getSymbole());
            soldeInitial.add(new ColLine(solde_initial, JsonWrapperReader.TextAlign.LEFT,50));

            // Sans montant de contrôle, le solde initial est déduit des espèces théoriques
            BigDecimal montantControle = this.montantControle == null ?
                    TiroirCaisseContenu.getEspecesEntrantTheo(move.getIdDevise())
                            .add(move.getMontant().negate()) : this.montantControle;

            // Example with no control amount: theoretical incoming cash of 150 and a movement
            // amount of 50 give 150 + (-50) = 100 as the opening balance.
            soldeInitial.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(montantControle), JsonWrapperReader.TextAlign.RIGHT,50));
            jsonWrapper.addLines(soldeInitial);
            jsonWrapper.jumpLine();
            // Libellé du détail selon le type de mouvement
            String mDetail = move.getType().equals(TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement) ?
                    CommonsCore.getResourceString(context,R.string.detail_preleve):
                    move.getType().equals(TiroirCaisseMoveType.MOUVEMENT_TYPE.apport)?
                            CommonsCore.getResourceString(context,R.string.detail_apporte) :
                            CommonsCore.getResourceString(context,R.string.detail);
            // Falls back to the generic detail label for any type other than prelevement or
            // apport.
            jsonWrapper.addLine(new ColLine(mDetail, JsonWrapperReader.TextAlign.LEFT));
            jsonWrapper.addDashLines();
            printDetails(devDetail);
        }
    }

    private void printDetails(DeviseDetail devDetail) {
        // For gift-cheque or meal-voucher payment types, one label line replaces the denomination
        // breakdown, even when devDetail is present.
        ReglementType type = ReglementType.get(move.getIdReglementType());
        if (type != null && (type.isChequeCadeau() || type.isTitreRestaurant())) {
            List<ColLine> moves = new ArrayList<>();
            String operateur = GetterUtil.getString(move.getInfoSupp("operateur_reglement"));
            // The operator from the movement's extra info is appended after a space only when it
            // is non-empty, e.g. label plus " " plus operator.
            String s = type.getLibelle() + (!operateur.isEmpty() ? " " + operateur : "");
            moves.add(new ColLine(s, JsonWrapperReader.TextAlign.LEFT, 50));
            jsonWrapper.addLines(moves);
        } else if(devDetail != null){
            for (MouvementDetail mouv : devDetail.getAllMouvs()) {
                // Denominations with a quantity of zero or less are skipped, so only counted units
                // appear.
                if (mouv.qte > 0) {
                    List<ColLine> moves = new ArrayList<>();
                    // The unit value is shown as an absolute amount while the right column shows
                    // getTotal as returned, e.g. qte 3 and amt -10 print "3 x 10" on the left.
                    String s = mouv.qte + " x " + LMBPriceDisplay.getDisplayablePriceWithDevise(mouv.amt.abs(), move.getDevise());
                    moves.add(new ColLine(s, JsonWrapperReader.TextAlign.LEFT, 50));
                    moves.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(mouv.getTotal(), move.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 50));
                    jsonWrapper.addLines(moves);
                }
            }
        }
    }

    /**
     * Writes the movement total and then the drawer's resulting cash amount, each as a 70/30
     * label-amount row.
     */
    private void initTotals(Context context) {
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        List<ColLine> totalInfo = new ArrayList<>();
        if (move.getType() == TiroirCaisseMoveType.MOUVEMENT_TYPE.correction) {
            totalInfo.add(new ColLine(context.getString(R.string.montant_la_correction), JsonWrapperReader.TextAlign.LEFT, 70));
        }else{
            // Prelevement and apport get their own total labels; every other non-correction type
            // uses the generic total in upper case.
            String sTotal = move.getType().equals(TiroirCaisseMoveType.MOUVEMENT_TYPE.prelevement) ?
                    CommonsCore.getResourceString(context, R.string.total_prelevements):
                    move.getType().equals(TiroirCaisseMoveType.MOUVEMENT_TYPE.apport)?
                            CommonsCore.getResourceString(context,R.string.total_apports):
                            CommonsCore.getResourceString(context, R.string.total).toUpperCase();
            totalInfo.add(new ColLine(sTotal, JsonWrapperReader.TextAlign.LEFT, 70));
        }

        // A correction shows its signed amount so that a downward correction reads negative; other
        // types show the absolute amount.
        if (move.getType() == TiroirCaisseMoveType.MOUVEMENT_TYPE.correction) {
            totalInfo.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(move.getMontantDevise(), move.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 30));
        } else {
            totalInfo.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(move.getMontantDevise().abs(), move.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 30));
        }
        jsonWrapper.addLines(totalInfo);
        jsonWrapper.jumpLine();
        jsonWrapper.addDashLines();
        // The new drawer amount is the current theoretical cash for the movement's currency,
        // printed as an absolute value.
        BigDecimal montantInitial = TiroirCaisseContenu.getEspecesTheo(move.getIdDevise());
        List<ColLine> totalInitial = new ArrayList<>();
        totalInitial.add(new ColLine(context.getResources().getString(R.string.nouveau_montant_caisse), JsonWrapperReader.TextAlign.LEFT, 70));
        totalInitial.add(new ColLine(LMBPriceDisplay.getDisplayablePriceWithDevise(montantInitial.abs(), move.getDevise()), JsonWrapperReader.TextAlign.RIGHT, 30));
        jsonWrapper.addLines(totalInitial);
    }

    @Override
    public WrapperType getTypeObjet() {
        // Identifies this receipt as an operation for whatever consumes the wrapper type.
        return WrapperType.OPERATION;
    }

    @Override
    public long getIdObjet() {
        // The movement's key value serves as the printed object's id.
        return move.getKeyValue();
    }
}
