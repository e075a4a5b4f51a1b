/*
 * Toggle line for one ticket option. The constructor takes the title and the default value from
 * the TicketOptionManager and uses the TICKET_DATA line style. Once the toggle view is built, the
 * toggle is disabled when the option is locked, and the starting value is logged at once. The line
 * is shown only while the option is visible and the line is either expanded or switched on. Saving
 * with true hands off to the subclass's onValidate.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.view.View;

import fr.zalritia.commons.activities.encaissement.displayDatas.TicketOptionManager;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

/**
 * Ajout de la gestion du champ dans la liste des champ du ticket.
 */
public abstract class TicketToggleFillFieldLine extends ToggleFillFieldLine{

    /**
     * Supplies the title, the default value, the lock state and the visibility of the ticket
     * option.
     */
    protected TicketOptionManager ticketOptionManager;

    public TicketToggleFillFieldLine(Context context, TicketOptionManager ticketOptionManager, Log_User.Element element, Object... params) {
        super(ticketOptionManager.getTitle(context), LINE_STYLE.TICKET_DATA, ticketOptionManager.getDefaultValue(), element, params);
        this.ticketOptionManager = ticketOptionManager;
        // Lines start collapsed, so a switched-off toggle stays hidden until setExpanded(true) is
        // called.
        isExpanded = false;
    }

    public boolean isExpanded;
    /**
     * Stores the flag and recomputes visibility at once, so fieldView must already have been built
     * by initField.
     */
    public void setExpanded(boolean lockInTicket) {
        this.isExpanded = lockInTicket;
        initVisibility();
    }

    /**********************************************
     * VIEW
     *********************************************/

    @Override
    protected void initOtherContent() {
        // The parent sets the content description first, then the lock and the initial log are
        // applied.
        super.initOtherContent();

        //Gestion du lock
        setEnabled(!ticketOptionManager.isLocked());

        //Sauvegarde la valeur
        onToggled(getDefaultValue());

    }

    protected void setEnabled(boolean enabled){
        // Before initField has run there is no toggle, and the call does nothing.
        if(toggle!=null){
            toggle.setEnabled(enabled);
        }
    }

    public void initVisibility(){
        // Example: a visible option that is collapsed shows when its toggle is on and is GONE when
        // it is off. A hidden option is always GONE.
        fieldView.setVisibility(ticketOptionManager.isVisible() && (isExpanded || getValue()) ? View.VISIBLE : View.GONE);
    }

    /**********************************************
     * PERSISTANCE
     *********************************************/

    @Override
    public void save(Boolean save) {
        // Only a true flag triggers onValidate. false leaves everything unsaved.
        if(save){
            onValidate();
        }
    }

    protected abstract void onValidate();
}
