/*
 * Cash check view for the till float: it only supplies its own layout through getLayoutID, and all
 * wiring and behavior come from ControleEspecesView.
 */
package fr.zalritia.commons.activities.caisse.componants;

import android.content.Context;
import android.util.AttributeSet;

import fr.zalritia.commons.R;

public class ControleEspecesFondCaisseView extends ControleEspecesView {

    public ControleEspecesFondCaisseView(Context context) {
        super(context);
    }

    public ControleEspecesFondCaisseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControleEspecesFondCaisseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.controle_especes_fond_caisse_layout;
    }
}
