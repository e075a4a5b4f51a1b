/*
 * Provides the no-norm legislation. getNormeName returns the localized "no norm" resource string
 * and handlePrint returns false. Every other method it overrides, covering archiving, grand
 * totals, jets, norme initialisation, validation and launch, has an empty body, so those calls do
 * nothing.
 */
package fr.zalritia.core.nf525;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;
import fr.zalritia.core.model.terminalCaisse.TiroirCaisseMove;
import fr.zalritia.core.nf525.modele.fr.jet.NFEvenement;

import java.util.Date;

public class LegislationZero extends Legislation {


    @Override
    public String getNormeName() {
        return CommonsCore.getResourceString(R.string.nf_aucune_norme);
    }


    @Override
    public void autoArchivageNF(Date dateArchivage) {

    }

    @Override
    public void enregistrerGrandTotalTicket(LMBVente vente) {

    }

    @Override
    public void enregistrerJetFondCaisse(Context context, NFEvenement evt, TiroirCaisseControle before, TiroirCaisseControle after) {

    }

    @Override
    public void enregistrerJetDemarrage() {

    }

    @Override
    public boolean handlePrint() {
        // Always false, whereas LegislationFR decides from the configured country.
        return false;
    }

    @Override
    public void initNorme(NormeNFBehavior doc) {

    }

    @Override
    public void initNorme(DocContentNormeNFBehavior doc) {

    }

    @Override
    public void initNorme(TiroirCaisseMove lmbMove, LMDocument lDoc) {

    }

    @Override
    public void validateNFDatas(NormeNFBehavior doc) {

    }

    @Override
    public void onLaunchApplication() {

    }

}
