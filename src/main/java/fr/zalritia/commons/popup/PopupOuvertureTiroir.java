package fr.zalritia.commons.popup;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.ouvertureTiroir.MotifOuvertureTiroir;

import java.util.List;

/**
 * <b>Popup de demande d'ouverture du tiroir caisse.</b>
 * <p>
 * Étend {@link MessagePopupNice} pour afficher une alerte informative tout en permettant
 * à l'utilisateur de sélectionner un motif d'ouverture du tiroir via un Spinner injecté dans le corps de la popup.
 * </p>
 *
 * @see MessagePopupNice pour la structure de base de la popup.
 * @see MotifOuvertureTiroir pour le modèle de données des motifs.
 */
public class PopupOuvertureTiroir extends MessagePopupNice {
    private OnValidateOuvertureTiroir onValidateOuvertureTiroir;

    /**
     * <b>Interface de callback pour la validation de l'ouverture du tiroir.</b>
     */
    public interface OnValidateOuvertureTiroir{
        void onValidate(MotifOuvertureTiroir motifOuvertureTiroir);
    }

    /**
     * Constructeur de la popup d'ouverture tiroir.
     *
     * @param message Le message à afficher.
     * @param onValidateOuvertureTiroir Le callback exécuté lors de la confirmation de l'ouverture.
     */
    public PopupOuvertureTiroir(String message, OnValidateOuvertureTiroir onValidateOuvertureTiroir) {
        // The title is empty; only the message is shown above the motif spinner.
        super("", message);
        this.onValidateOuvertureTiroir = onValidateOuvertureTiroir;
    }

    /**
     * Injecte le Spinner de sélection du motif et configure le listener de validation.
     */
    @Override
    protected void addAdditionalContent(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.popup_ouverture_tiroir, null);
        Spinner spinner = (Spinner) content.findViewById(R.id.spinner_motifs);
        // Motifs flagged systeme = 1 are excluded from the choices.
        List<MotifOuvertureTiroir> listMotifsOuvertureTiroir = UIFront.getListOf(new LMBSimpleSelect(MotifOuvertureTiroir.class, "systeme!= 1"));
        LMBAdvancedSpinnerAdapter adapter = new LMBAdvancedSpinnerAdapter(context.getString(R.string.aucun_motif), listMotifsOuvertureTiroir);
        spinner.setAdapter(adapter);

        additionalContent.addView(content);
        LinearLayout.LayoutParams contentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentParam.gravity = Gravity.CENTER;
        // The parameters center the whole additional content block horizontally within the popup.
        additionalContent.setLayoutParams(contentParam);

        setOnValidateListener(new OnMessagePopupValidatedListener() {
            @Override
            public void onValidated() {
                // Position 0 is the "aucun motif" placeholder, so it yields null. Any higher
                // position is a MotifOuvertureTiroir.
                MotifOuvertureTiroir motifOuvertureTiroir = spinner.getSelectedItemPosition() > 0 ? (MotifOuvertureTiroir) spinner.getSelectedItem() : null;
                // Receives null when no motif was chosen. The callback given to the constructor
                // must be non-null.
                onValidateOuvertureTiroir.onValidate(motifOuvertureTiroir);
            }
        });
    }
}
