/*
 * Builds the payment options area by clearing the print_layout view found in the given container
 * and filling it with blocs. The cash drawer bloc is added only when one is given and the terminal
 * is a shared caisse, and the print bloc always follows it. The accessors hand out lines of that
 * print bloc. refresh() updates only the drawer bloc, under the same condition.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TicketQuantityFillFieldLine;
import fr.zalritia.commons.graphics.view.fillField.TicketToggleFillFieldLine;
import fr.zalritia.core.holder.TerminalCaisseHolder;

public class EncaissementOptionLayout {
    private Activity activity;

    private LinearLayout encaissementOptionContainer;

    protected PrintBloc printBloc;
    protected TiroirCaisseBloc tiroirCaisseBloc;

    /**
     * The view is built during construction. printBloc is used without a null check, while a null
     * tiroirCaisseBloc just skips the drawer bloc.
     */
    public EncaissementOptionLayout(ViewGroup container, Activity activity, PrintBloc printBloc, TiroirCaisseBloc tiroirCaisseBloc){
        this.activity = activity;
        this.encaissementOptionContainer = container.findViewById(R.id.print_layout);
        this.printBloc = printBloc;
        this.tiroirCaisseBloc = tiroirCaisseBloc;
        refreshView();
    }

    public PrintBloc getPrintBloc(){
        return this.printBloc;
    }

    public PrintBloc.SendMailTicket getSendMailLine() {
        return printBloc.getSendTicketLine();
    }

    public PrintBloc.PrintTicketLine getPrintTicketLine(){
        return printBloc.getPrintTicketLine();
    }

    public TicketQuantityFillFieldLine printCadeauLine() {
        return printBloc.getTicketCadeauLine();
    }

    public PrintBloc.PrintFactureInfo getPrintFactureInfo() { return printBloc.getPrintFactureInfo(); }

    private void refreshView() {
        // Clearing first keeps a repeated call from stacking duplicate blocs in the container.
        encaissementOptionContainer.removeAllViews();

        if (tiroirCaisseBloc != null && TerminalCaisseHolder.getInstance().isCaissePartage()) {
            encaissementOptionContainer.addView(tiroirCaisseBloc.initBloc(activity));
        }
        encaissementOptionContainer.addView(printBloc.initBloc(activity));

        // Once the blocs are in the container, each ticket toggle or quantity line of the print
        // bloc sets its own initial visibility.
        for (FillFieldLine lineObject : printBloc.getFieldLines()) {
            if (lineObject instanceof TicketToggleFillFieldLine) {
                ((TicketToggleFillFieldLine) lineObject).initVisibility();
            }
            if (lineObject instanceof TicketQuantityFillFieldLine) {
                ((TicketQuantityFillFieldLine) lineObject).initVisibility();
            }
        }

    }

    public void refresh() {
        if (tiroirCaisseBloc != null && TerminalCaisseHolder.getInstance().isCaissePartage()) {
            tiroirCaisseBloc.refresh();
        }
    }
}
