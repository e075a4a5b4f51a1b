/*
 * Implements the NF525 legislation hooks. It writes event records (jets) through the inherited
 * enregistrerJet, traces grand totals for tickets, periods and fiscal years, traces the six
 * sections of a printed ticket, and builds the norme JSON attached to cash drawer moves.
 * onLaunchApplication starts a background task that records startup, starts archiving, records a
 * version change and flags missing company identifiers. Many entry points call the inherited
 * checkActiveAndCrash guard before doing any work. The state shared across calls is the static TAG
 * and the inherited ancienneVersionHolder, which the launch task reads and then clears.
 */
package fr.zalritia.core.nf525;

import android.content.Context;
import android.os.AsyncTask;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.utils.NetworkUtils;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.VenteLineDetailVendeur;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalExercice;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalPeriode;
import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalTicket;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;
import fr.zalritia.core.nf525.modele.fr.ticket.AbstractTicket;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketCompteClient;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketEntete;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketLignes;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketMontantTotal;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketReglements;
import fr.zalritia.core.nf525.modele.fr.ticket.TicketTotal;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LegislationFR extends Legislation {

    /**
     * Static, so each constructor call overwrites it for all instances with the runtime class's
     * simple name, which is a subclass name when a subclass is instantiated.
     */
    private static String TAG = "LegislationFR";
    public static final String NAME = "NF525";

    public LegislationFR(){
        TAG = getClass().getSimpleName();
    }

    @Override
    public void enregistrerGrandTotalTicket(LMBVente vente) {
        Log_Dev.nf.i(getClass(), "enregistrerGrandTotalTicket");
        checkActiveAndCrash();
        GrandTotalTicket gt = new GrandTotalTicket(vente);
        tracer(gt);
    }

    @Override
    public void autoArchivageNF(Date dateArchivage){
        Log_Dev.nf.i(getClass(), "autoArchivageNF");
        checkActiveAndCrash();
        try {
            // A null date means archive as of now. Only exceptions thrown while creating or
            // starting the ProcessArchivage task are caught and logged here, not failures inside
            // its background work.
            if (dateArchivage == null) dateArchivage = new Date();
            new ProcessArchivage().execute(dateArchivage);
        }catch (Exception e) {
            Log_Dev.nf.e(getClass(), "autoArchivageNF", e);
        }
    }

    @Override
    public void enregistrerJetFondCaisse(Context context, NFEvenement evt, TiroirCaisseControle before, TiroirCaisseControle after) {
        checkActiveAndCrash();
        // The jet note is the control type label followed by the total cash before and after, as
        // plain decimal strings inserted into the formatted resource.
        enregistrerJet(
                evt,
                after.getControleType().getLib(context) + " / "
                        + context.getString(R.string.jet_fond_caisse_avant_apres,  before.getDetailsControlled().getTotalAllEspeces().toPlainString(), after.getDetailsControlled().getTotalAllEspeces().toPlainString())
        );
    }

    @Override
    public void enregistrerJetDemarrage() {
        checkActiveAndCrash();
        // -1 : aucune connexion
        String infoSuppStart =
                    NetworkUtils.getConnectivityStatus(CommonsCore.getContext()) == -1 ?
                            CommonsCore.getResourceString(R.string.nf_start_fonction_hors_connexion) :
                            CommonsCore.getResourceString(R.string.nf_start_fonction_normal);
        // The startup jet, carrying the online or offline note, is recorded before the
        // data-initialisation jet.
        enregistrerJet(NFEvenement.DEMARRAGE_APPLICATION, infoSuppStart);
        enregistrerJet(NFEvenement.INIT_DONNEES);
    }

    @Override
    public void enregistrerJetAbandonVente(LMBVente lmbVente){
        // The note identifies the abandoned sale by its barcode number.
        enregistrerJet(NFEvenement.ABANDON_VENTE, CommonsCore.getContext().getString(R.string.document_wrapper_galeries_ticket, lmbVente.getCodeBarreNumber()));
    }

    @Override
    public void onLaunchApplication() {
        // Runs the launch sequence on an AsyncTask so its recording and archiving stay off the
        // calling thread.
        new LegislationNFInit().execute();
    }
    private class LegislationNFInit extends AsyncTask{

        @Override
        protected Object doInBackground(Object[] params) {

            enregistrerJetDemarrage();
            autoArchivageNF();

            // A non-blank previous version means an upgrade was detected. The jet carries the old
            // and current versions, and resetting the holder to "" stops a later launch in the
            // same process from recording it again.
            if(StringUtils.isNotBlank(ancienneVersionHolder)){
                enregistrerJet(
                        NFEvenement.NOUVELLE_VERSION,
                        null,
                        ancienneVersionHolder,
                        MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_VERSION));
                ancienneVersionHolder = "";
            }

            // Each of the three identifiers is checked separately, so a device missing all three
            // records three jets.
            MappingManager mappingManager = MappingManager.getInstance();
            String compSiret = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_SIRET);
            String compApe = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_APE);
            String compTVA = mappingManager.getVariableValue(RoverCashVariableInstance.COMPANY_TVA);

            //On s'assure que le SIRET existe sinon on enregistre l'erreur
            if (StringUtils.isBlank(compSiret)) {
                enregistrerJet(NFEvenement.MISSING_COMPANY_SIRET);
            }

            //On s'assure que le CODE APE existe sinon on enregistre l'erreur
            if (StringUtils.isBlank(compApe)) {
                enregistrerJet(NFEvenement.MISSING_COMPANY_APE);
            }

            //On s'assure que le TVA existe sinon on enregistre l'erreur
            if (StringUtils.isBlank(compTVA)) {
                enregistrerJet(NFEvenement.MISSING_COMPANY_TVA);
            }
            // Runs only after all launch jets have been recorded.
            RoverCashLicense.manageDateConnection();
            return null;
        }
    }

    @Override
    public String getNormeName() {
        checkActiveAndCrash();
        return NAME;
    }

    @Override
    public boolean handlePrint() {
        // Printing is handled only when the configured country id passes LMBPays.isFranceOuDomTom.
        return LMBPays.isFranceOuDomTom(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ID_COUNTRY));
    }

    @Override
    public void initNorme(NormeNFBehavior doc) {
        String nomFichier = doc.getNomFichier();
        // The KPI timer starts before the guard and is tagged with the document's archive file
        // name; kpi.end runs only if initialisation returns normally.
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.NF_INIT_NORME_DOCUMENT)
                .addInfoSupp("nomFichier", nomFichier);
        checkActiveAndCrash();
        doc.initNormeNFDatas(CommonsCore.getContext());
        kpi.end();
    }

    @Override
    public void initNorme(DocContentNormeNFBehavior doc) {

        String typeOp = doc.getTypeOp();
        // Same timing pattern as the document overload, tagged with the line's operation type.
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.NF_INIT_NORME_LINE)
                .addInfoSupp("typeOperation", typeOp);
        checkActiveAndCrash();
        doc.initNormeNFDatas();
        kpi.end();
    }

    @Override
    public void initNorme(TiroirCaisseMove lmbMove, LMDocument lDoc) {
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.NF_INIT_NORME_CAISSE_MOVE);
        checkActiveAndCrash();
        // The operation type is the label of the move's payment type; it is written under both
        // TYPE_OP and CODE_OP.
        String typeOp =  getTypeOpTicketReglements(ReglementType.get(lmbMove.getIdReglementType()));
        JSONObjectParcelable oNorme = null;

        try {
            // An existing norme string is parsed and extended, so keys it already holds survive
            // unless overwritten below; otherwise a new object is started.
            if(StringUtils.isNotBlank(lmbMove.getNorme())){
                oNorme = new JSONObjectParcelable(lmbMove.getNorme());
            }else{
                oNorme = new JSONObjectParcelable();
            }
            putNormeName(oNorme);
            oNorme.put(ConstantNF.TYPE_OP.toString(), typeOp);
            oNorme.put(ConstantNF.CODE_OPERATEUR.toString(), VendeurHolder.getCurrentId());
            oNorme.put(ConstantNF.CODE_CENTRE_PROFIT.toString(), MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CODE_CENTRE_PROFIT));

            // With codeVendeur true this adds vendor ids under CODE_VENDEUR rather than names.
            updateNormeNomVendeurJson(lDoc, oNorme, true);

            oNorme.put(ConstantNF.CODE_OP.toString(), typeOp);

        } catch (JSONException e) {
            // A JSON failure is only logged. The move still receives oNorme as it stands, which
            // stays null if the stored string could not be parsed.
            Log_Dev.nf.w(getClass(), "initNorme", "Problème lors de la génération du JSON de norme "+e.getMessage());
            e.printStackTrace();
        }

        lmbMove.setData("norme", oNorme);

        kpi.end();

    }

    @Override
    public void validateNFDatas(NormeNFBehavior doc){
        String nomFichier = doc.getNomFichier();
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.NF_VALIDATE_NORME_DOCUMENT)
                .addInfoSupp("nomFichier", nomFichier);
        doc.validateNFDatas();
        kpi.end();
    }

    //------------- UTILS

    public static String getTypeOpTicketReglements(Long idReglement){
        // Resolves the id to its ReglementType and returns that type's label.
        return getTypeOpTicketReglements(ReglementType.get(idReglement));
    }

    public static String getTypeOpTicketReglements(ReglementType type){
        checkActiveAndCrash();
        return type.getLibelle();
    }

    /**
     * Builds the de-duplicated vendor list for the document and stores it in json: ids under
     * CODE_VENDEUR when codeVendeur is true, full names under NOM_VENDEUR otherwise.
     */
    private void updateNormeNomVendeurJson(LMDocument lDoc, JSONObject json, boolean codeVendeur) throws JSONException {

        checkActiveAndCrash();

        JSONArrayParcelable arrayVendeurs = new JSONArrayParcelable();
        List<String> vendeursAjoutes = new ArrayList<>();

        if(lDoc instanceof LMBVente){

            for (LMBDocLineVente cLine : (List<LMBDocLineVente>) ((LMBVente) lDoc).getContentList()) {
                List<Object> detailedList = new ArrayList<>();

                List<VenteLineDetailVendeur> detailVendeur = cLine.getDetailVendeur();

                // A line with no per-line vendor details falls back to the document's main vendor.
                if(detailVendeur.isEmpty()){
                    //En gros on doit avoir un seul vendeur
                    LMBVendeur mainVendeur = lDoc.getVendeur();
                    detailedList.add(codeVendeur ? mainVendeur.getKeyValue() : mainVendeur.getNomComplet());
                }else{
                    //Les vendeurs sont multiples on check les autres vendeurs
                    for (VenteLineDetailVendeur venteLineDetailVendeur : detailVendeur){
                        detailedList.add(codeVendeur ? venteLineDetailVendeur.getIdVendeur() : venteLineDetailVendeur.getNomVendeur());
                    }
                }
                // Duplicates are detected by toString and first-seen order is kept. For example,
                // main vendor V1, line one without details and line two detailed as V2 and V1
                // gives [V1, V2].
                for(Object vend : detailedList){

                    //N'ajoute le vendeur que s'il n'est pas déjà présent
                    if(!vendeursAjoutes.contains(vend.toString())){
                        vendeursAjoutes.add(vend.toString());
                        arrayVendeurs.put(vend);
                    }

                }
            }

        }else{
            LMBVendeur vendeur = lDoc.getVendeur();
            // Documents that are not sales carry only their main vendor, wrapped in a one-element
            // list.
            arrayVendeurs.put(Collections.singletonList(codeVendeur ? vendeur.getKeyValue() : vendeur.getNomComplet()));

        }

        json.put((codeVendeur ? ConstantNF.CODE_VENDEUR : ConstantNF.NOM_VENDEUR).toString(), arrayVendeurs);
    }

    //---------- Gestion des grand totaux

    @Override
    public GrandTotalExercice clotureExercice(int noExercice) {
        // The grand total is traced before the closing jet, whose note is the fiscal-year label
        // followed by the year number.
        GrandTotalExercice gt = new GrandTotalExercice(noExercice);
        tracer(gt);
        String cloturePeriodeNote = CommonsCore.getContext().getString(R.string.nf_excercice) +" : "+noExercice;
        enregistrerJet(NFEvenement.CLOTURE_EXERCICE, cloturePeriodeNote);
        return gt;
    }

    @Override
    public GrandTotalPeriode cloturePeriode(Date dDebut, Date dFin) {
        Context context = CommonsCore.getContext();
        Log_Dev.nf.i(getClass(), "cloturePeriode", new DateUtils.MyDate(dDebut)+" - "+new DateUtils.MyDate(dFin));
        GrandTotalPeriode gt = new GrandTotalPeriode(dDebut, dFin);

        String debutStr =  LMBDateFormatters.getFrenchDateFormatter().format(dDebut);

        // When the two Date values are equal the note shows only the start date; otherwise " - "
        // and the end date are appended.
        String finStr = (dDebut.equals(dFin) ?
                "" : " - "+ LMBDateFormatters.getFrenchDateFormatter().format(dFin));


        // The note then appends "; GT = " with gt.getTotalTTC(), followed by the perpetual
        // cumulative from getTotalPerpetuelAbs formatted through a resource.
        String mtTTC = "; GT = "+gt.getTotalTTC();

        String perpHT = "; "+context.getString(R.string.nf_cumul_perpetuel_, gt.getTotalPerpetuelAbs());


        // The note strings are read from gt before it is traced, and the closing jet is recorded
        // after the trace.
        tracer(gt);
        String cloturePeriodeNote = context.getString(R.string.period) +" : "+debutStr+finStr+mtTTC+perpHT;
        enregistrerJet(NFEvenement.CLOTURE_PERIODE, cloturePeriodeNote);
        return gt;
    }

    //----------- Zone de tracage

    @Override
    public void tracerTickets(LMDocument lDoc, HashMap<InfoNfParam.TypeLine, Integer> trameMap, boolean forcePrintCompteCLient) {
        Log_Kpi kpi = new Log_Kpi(Log_Kpi.KpiMetrics.NF_TRACE_TICKET);
        // The six sections are traced in this fixed order: header, lines, total, customer account,
        // payments, overall amount. Each cast checks at runtime that lDoc is both an LMDocument
        // and a NormeNFBehavior, and throws ClassCastException otherwise.
        List<AbstractTicket> ticketListTmp = Arrays.asList(
                new TicketEntete<>(CommonsCore.getContext(), (LMDocument & NormeNFBehavior) lDoc, forcePrintCompteCLient),
                new TicketLignes<>((LMDocument & NormeNFBehavior) lDoc),
                new TicketTotal<>((LMDocument & NormeNFBehavior) lDoc),
                new TicketCompteClient<>((LMDocument & NormeNFBehavior) lDoc),
                new TicketReglements<>(CommonsCore.getContext(), (LMDocument & NormeNFBehavior) lDoc),
                new TicketMontantTotal<>((LMDocument & NormeNFBehavior) lDoc));

        // Each section gets the same line-number map before tracing. The document is marked traced
        // only after all six sections, and the interface's default setTraced does nothing unless
        // the document overrides it.
        for(AbstractTicket ticket : ticketListTmp){
            ticket.setMapNumLine(trameMap);
            ticket.tracer();
        }
        ((NormeNFBehavior) lDoc).setTraced(true);
        kpi.end();
    }
}
