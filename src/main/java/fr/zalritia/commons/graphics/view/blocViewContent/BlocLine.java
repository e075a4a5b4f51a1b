/*
 * Builds one horizontal row of form fields from LineItem entries and passes checking and saving on
 * to the FillFieldLine each item holds. generateView turns every item into a weighted child view,
 * and an item without a field becomes an empty spacer. getFieldLine, checkBlocLine and save skip
 * spacers and visit fields in insertion order.
 */
package fr.zalritia.commons.graphics.view.blocViewContent;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BlocLine {
    private static final int SEPARATION_MARGIN = 10;
    private List<LineItem> lines;

    public BlocLine(){
        lines = new ArrayList<LineItem>();
    }

    public BlocLine(LineItem item){
        this();
        addItemLine(item);
    }

    public void addItemLine(LineItem itemToAdd){
        lines.add(itemToAdd);
    }

    /**
     * marginBottom is in dp and is applied only when positive, so 0 leaves the items without a
     * bottom margin.
     */
    public View generateView(LayoutInflater inflater, ViewGroup parent, int marginBottom){
        LinearLayout llContainer = new LinearLayout(parent.getContext());
        llContainer.setOrientation(LinearLayout.HORIZONTAL);
        llContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        llContainer.removeAllViews();
        for(int i = 0; i < lines.size(); i++){
            LineItem item = lines.get(i);
            View itemView;
            if(item.getFieldLine() != null){
                itemView = item.getFieldLine().generateView(inflater, parent);
            } else {
                // An item without a field still takes part in the weight split as an empty
                // full-size layout, so it leaves a gap in the row.
                itemView = new LinearLayout(parent.getContext());
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // Weight and margins are set after addView because LinearLayout converts or creates
            // the child's params on add. This makes the casts to LinearLayout.LayoutParams below
            // hold.
            llContainer.addView(itemView);
            ((LinearLayout.LayoutParams) itemView.getLayoutParams()).weight = item.getWeight();
            // Only items after the first get the separation gap: with three items, the second and
            // third get SEPARATION_MARGIN dp on their left.
            if(i > 0) {
                ((LinearLayout.LayoutParams) itemView.getLayoutParams()).leftMargin = (int) DisplayUtils.convertDpToPixel(SEPARATION_MARGIN, parent.getContext());
            }

            if(marginBottom > 0) {
                ((LinearLayout.LayoutParams) itemView.getLayoutParams()).bottomMargin = (int) DisplayUtils.convertDpToPixel(marginBottom, parent.getContext());
            }
        }
        return llContainer;
    }


    public List<FillFieldLine> getFieldLine() {
        List<FillFieldLine> fillFieldLines = new ArrayList<>();
        for (LineItem item : lines){
            if(item.getFieldLine() != null){
                fillFieldLines.add(item.getFieldLine());
            }
        }
        return fillFieldLines;
    }

    /**
     * Returns a failing result for the first field whose check fails; otherwise the result is ok,
     * also when the row holds only spacers.
     */
    public SaveResult checkBlocLine() {
        for (LineItem item : lines) {
            if (item.getFieldLine() != null && !item.getFieldLine().check()) {
                return new SaveResult(item.getFieldLine());
            }
        }
        return new SaveResult();
    }

    public void save(){
        for(LineItem item : lines){
            if(item.getFieldLine() != null){
                item.getFieldLine().save();
            }
        }
    }
}
