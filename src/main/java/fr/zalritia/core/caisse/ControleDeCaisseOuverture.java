package fr.zalritia.core.caisse;

import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;

/**
 * Classe mettant en relation un controle de caisse et la classe OuvertureDeCaisse.
 * Elle donne au controle son type.
 */
public class ControleDeCaisseOuverture extends ControleDeCaisse{

    // GETTERS / SETTERS :
    @Override
    protected TiroirCaisseControle.CaisseControleType getControleType() {
        // Every control built through this class is tagged as an opening.
        return TiroirCaisseControle.CaisseControleType.ouverture;
    }

}
