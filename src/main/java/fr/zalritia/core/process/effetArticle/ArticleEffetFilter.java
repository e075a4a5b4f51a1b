/*
 * Dispatches run to the handler interface matching the effect's declenchement, so subclasses
 * implement interfaces such as OnPersonnalisation or OnAjoutPanier instead of switching on the
 * trigger. A missing interface, an unlisted trigger or any exception from a handler lands in one
 * catch. There the effect shows an error toast when an activity is set, logs, records and then
 * refuses, which cancels the process.
 */
package fr.zalritia.core.process.effetArticle;

import android.widget.Toast;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;

/**
 * Un filtre d'article effet permet d'enlever la repetition de switch case sur le type d'effet appelé
 */
public abstract class ArticleEffetFilter extends ArticleEffet {

    /**
     * Final so no subclass can bypass the dispatch and its error handling.
     */
    @Override
    public final void run() {
        try {
            switch (declenchement) {
                case personnalisation:
                    // For a personalisation trigger on an effect lacking OnPersonnalisation, the
                    // exception below is thrown, caught at the end and turned into refuse.
                    if (!(this instanceof OnPersonnalisation))
                        throw new NotImplementedDeclenchementInterfaceException(OnPersonnalisation.class);
                    ((OnPersonnalisation) this).onPersonnalisation();
                    break;
                case ajout_panier:
                    if (!(this instanceof OnAjoutPanier))
                        throw new NotImplementedDeclenchementInterfaceException(OnAjoutPanier.class);
                    ((OnAjoutPanier) this).onAjoutPanier();
                    break;
                case encaissement:
                    if (!(this instanceof OnEncaissement))
                        throw new NotImplementedDeclenchementInterfaceException(OnEncaissement.class);
                    ((OnEncaissement) this).onEncaissement();
                    break;
                case vente_solde:
                    if (!(this instanceof OnVenteSolde))
                        throw new NotImplementedDeclenchementInterfaceException(OnVenteSolde.class);
                    ((OnVenteSolde) this).onVenteSolde();
                    break;
                case vente_validation:
                    if (!(this instanceof OnVenteValidation))
                        throw new NotImplementedDeclenchementInterfaceException(OnVenteValidation.class);
                    ((OnVenteValidation) this).onVenteValidation();
                    break;
                // A trigger value without a case throws NoSuchFieldException, handled like every
                // other failure.
                default:
                    throw new NoSuchFieldException("Declenchement n'a pas été déclaré");
            }
        } catch (Exception e) {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, activity.getString(R.string.error_occur), Toast.LENGTH_SHORT).show();
                    }
                });
            Log_Dev.effetArticle.e(ArticleEffetFilter.class, "run", "Echec de l'effet : " + getRefEffet().toString() + " au declencheument " + declenchement.toString() + " erreur : " + e.getMessage());
            CrashlyticsUtils.recordException(e);
            e.printStackTrace();
            // Refusing comes after logging and recording, so a failed effect ends the process
            // through cancel.
            refuse();
        }
    }

    /**
     * Inner class because the message is built from a string resource of the enclosing activity,
     * filled with the interface's simple name.
     */
    private class NotImplementedDeclenchementInterfaceException extends Exception {
        public NotImplementedDeclenchementInterfaceException(Class declenchementInterface) {
            super(String.format(activity.getString(R.string.effet_interface_non_implemente_, declenchementInterface.getSimpleName())));
        }
    }
}
