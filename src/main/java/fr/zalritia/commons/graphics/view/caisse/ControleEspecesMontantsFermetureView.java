/*
 * Cash control view for closing the till, with its own layout. setControleCaisse puts the parent
 * view in cloture mode, which loads the manager's controlled cash amount for every active currency
 * into the selector, so setCashMoneySelector must be called first.
 */
package fr.zalritia.commons.graphics.view.caisse;

import android.content.Context;
import android.util.AttributeSet;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.caisseControle.ControleCaisseManager;

public class ControleEspecesMontantsFermetureView extends ControleEspecesMontantsView{

    public ControleEspecesMontantsFermetureView(Context context) {
        super(context);
    }

    public ControleEspecesMontantsFermetureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ControleEspecesMontantsFermetureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setControleCaisse(ControleCaisseManager controleCaisseManager){
        setMode(controleCaisseManager, ControlleMode.cloture);
    }

    @Override
    protected int getLayoutID() {
        return R.layout.controle_especes_montants_fermeture_layout;
    }
}
