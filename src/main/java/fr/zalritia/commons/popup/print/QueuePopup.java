/*
 * Builds a cancelable dialog from the print queue layout for a given printer and shows it, keeping
 * references to the layout's list and bitmap views; open() creates and shows it in one call.
 */
package fr.zalritia.commons.popup.print;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.zalritia.commons.R;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

public class QueuePopup {

    private Context context;
    private AlertDialog alertDialog;
    private LMBAbstractPrinter printer;

    private ListView listView;
    private View bmpView;

    public static void open(Context context, LMBAbstractPrinter printer){
        new QueuePopup(context, printer).show();
    }

    public QueuePopup(Context context, LMBAbstractPrinter printer){
        this.context = context;
        this.printer = printer;
    }

    /**
     * Affiche la popup
     */
    public void show(){
        LayoutInflater inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layoutPrincipal = (LinearLayout)inf.inflate(R.layout.print_queue_popup,null, false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        alertDialog = builder.create();

        // Runs before setView and show, so the view references are set as soon as the layout is
        // inflated.
        initContent(layoutPrincipal);

        alertDialog.setView(layoutPrincipal, 0, 0, 0, 0);

        // The back button and a touch outside both close the dialog.
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);

        alertDialog.show();
    }

    private void initContent(LinearLayout layoutPrincipal){
        listView = (ListView) layoutPrincipal.findViewById(R.id.print_queue_list_view);
        bmpView = layoutPrincipal.findViewById(R.id.print_queue_bitmap);
    }

}
