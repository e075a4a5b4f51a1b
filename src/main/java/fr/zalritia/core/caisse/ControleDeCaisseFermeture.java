package fr.zalritia.core.caisse;

import fr.zalritia.core.model.terminalCaisse.TiroirCaisseControle;

/**
 * Classe mettant en relation un controle de caisse et la classe FermetureDeCaisse.
 */
public class ControleDeCaisseFermeture extends ControleDeCaisse {

    /**
     * Gives controls created for a closing the fermeture type.
     */
    @Override
    protected TiroirCaisseControle.CaisseControleType getControleType() {
        return TiroirCaisseControle.CaisseControleType.fermeture;
    }
}
