/*
 * One cell of a BlocLine: either a FillFieldLine, or an empty spacer when built from a weight
 * alone, together with the layout weight its view gets in the row.
 */
package fr.zalritia.commons.graphics.view.blocViewContent;

import fr.zalritia.commons.graphics.view.fillField.FillFieldLine;

public class LineItem {
    private int weight;
    private FillFieldLine fieldLine;

    public LineItem(int weight){
        this.weight = weight;
    }

    public LineItem(FillFieldLine fieldLine){
        this(fieldLine, 1);
    }

    public LineItem(FillFieldLine fieldLine, int weight){
        this.fieldLine = fieldLine;
        this.weight = weight;
    }

    public FillFieldLine getFieldLine() {
        return fieldLine;
    }

    public int getWeight() {
        return weight;
    }
}
