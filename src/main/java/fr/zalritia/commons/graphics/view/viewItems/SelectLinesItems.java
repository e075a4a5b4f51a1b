/*
 * Shows a list of document lines in a container and lets the user confirm either every line or
 * only the chosen quantities through the supplied ILinesSelected listener. The view is built once
 * by initView, which wires a DocLineSelectionComposant to the list view and two buttons. Each
 * change reported by that component calls updateView, which sums selectedQte over the shared
 * lineAndQtes list and switches which of the two buttons is coloured and clickable.
 */
package fr.zalritia.commons.graphics.view.viewItems;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.composantView.lineSelection.DocLineSelectionComposant;
import fr.zalritia.commons.composantView.lineSelection.ILinesSelected;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.objectTools.LineAndQtes;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class SelectLinesItems {

    private ILinesSelected listener;
    private List<LineAndQtes> lineAndQtes;
    private View btnPrintAll, btnPrintSelection;

    public SelectLinesItems(ILinesSelected listener, List<LineAndQtes> lineAndQtes) {
        this.listener = listener;
        this.lineAndQtes = lineAndQtes;
    }

    /**
     * Replaces everything in containerView with the inflated selection layout, so it must be
     * called before updateView, which dereferences both button fields.
     */
    public void initView(ViewGroup containerView){
        int res = CommonsCore.isTabMode() ? R.layout.select_lines_item_view : R.layout.select_lines_item_view_phone;
        View selectLines = LayoutInflater.from(containerView.getContext()).inflate(res, containerView, false);
        ListView listView = selectLines.findViewById(R.id.select_lines_list_view);
        // The component receives the same list reference that updateView later sums, so both read
        // the same LineAndQtes entries.
        DocLineSelectionComposant docLineSelectionComposant = new DocLineSelectionComposant(lineAndQtes);
        docLineSelectionComposant.display(listView);

        docLineSelectionComposant.setOnChanged(new Runnable() {
            @Override
            public void run() {
                updateView();
            }
        });

        btnPrintAll = selectLines.findViewById(R.id.select_lines_print_all);
        btnPrintAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDone(docLineSelectionComposant.getFullLinesAndQte());
            }
        });
        DisplayUtils.addRippleEffect(btnPrintAll);
        btnPrintSelection = selectLines.findViewById(R.id.select_lines_validate);
        btnPrintSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDone(docLineSelectionComposant.getLinesAndQte());
            }
        });
        DisplayUtils.addRippleEffect(btnPrintSelection);
        // Existing children are removed first so repeated calls never stack several selection
        // views in the container.
        containerView.removeAllViews();
        containerView.addView(selectLines);
        // Must run after the click listeners are set, because setting an OnClickListener makes a
        // view clickable and would undo the enabled state computed here.
        updateView();
    }

    /**
     * Exactly one button is active at a time; for quantities 0, 2 and 0 the sum is 2, so the
     * selection button gets the theme colour and is clickable while print-all turns grey and is
     * not clickable.
     */
    private void updateView() {
        int nbSelected = 0;
        for (LineAndQtes l : lineAndQtes) {
            nbSelected += l.selectedQte;
        }
        btnPrintSelection.setBackgroundResource(nbSelected > 0 ? RCCommons.getColor() : R.color.gris_clair);
        btnPrintSelection.setClickable(nbSelected > 0);
        btnPrintAll.setBackgroundResource(nbSelected > 0 ? R.color.gris_clair : RCCommons.getColor());
        // A sum of zero or below counts as nothing selected, leaving only print-all usable.
        btnPrintAll.setClickable(nbSelected <= 0);
    }
}
