/*
 * Pairs a document line with the most that may be picked from it and the amount currently picked.
 * The static helpers build one entry per document line, taking the maximum from the line's
 * quantity and starting the selection at 0, and they can keep only non-negative or only
 * non-positive lines. Instances cross Android components as Parcelables. cloneList copies the list
 * so selections can change without altering the source entries.
 */
package fr.zalritia.core.objectTools;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class LineAndQtes implements Parcelable, Cloneable {

    public LMBDocLineStandard docLine;
    public int maxQte, selectedQte;

    public LineAndQtes(LMBDocLineStandard docLine, int maxQte) {
        this(docLine, maxQte, 0);
    }

    public LineAndQtes(LMBDocLineStandard docLine, int maxQte, int selectedQte) {
        this.docLine = docLine;
        this.maxQte = maxQte;
        this.selectedQte = selectedQte;
    }

    public static List<LineAndQtes> cloneList(List<LineAndQtes> lines) {
        List<LineAndQtes> res = new ArrayList<>(lines.size());
        for (LineAndQtes lineAndQtes : lines) {
            // The two counts are copied, but the same docLine object is shared, so changes to the
            // line itself show in both lists.
            res.add(new LineAndQtes(lineAndQtes.docLine, lineAndQtes.maxQte, lineAndQtes.selectedQte));
        }
        return res;
    }

    public static List<LineAndQtes> getLinesByQte(LMDocument doc) {
        List<LineAndQtes> res = new ArrayList<>();
        for (LMBDocLineStandard docLine : (List<LMBDocLineStandard>) doc.getContentList()) {
            // intValue() drops the fraction, so a quantity of 2.5 gives a maximum of 2 and 0.4
            // gives 0.
            res.add(new LineAndQtes(docLine, docLine.getQuantity().intValue()));
        }
        return res;
    }

    public static List<LineAndQtes> getLinesByQtePositive(LMDocument doc) {
        return getLinesByQte(doc, true);
    }

    public static List<LineAndQtes> getLinesByQte(LMDocument doc, boolean positive) {
        List<LineAndQtes> res = new ArrayList<>();
        for (LMBDocLineStandard docLine : (List<LMBDocLineStandard>) doc.getContentList()) {
            if (positive) {
                // Zero-quantity lines pass both tests, so they are included whether positive is
                // true or false.
                if (docLine.getQuantity().compareTo(BigDecimal.ZERO) >= 0) {
                    res.add(new LineAndQtes(docLine, docLine.getQuantity().intValue()));
                }
            } else {
                if (docLine.getQuantity().compareTo(BigDecimal.ZERO) <= 0) {
                    // Negative quantities keep their sign as the maximum, so -3 gives a maxQte of
                    // -3.
                    res.add(new LineAndQtes(docLine, docLine.getQuantity().intValue()));
                }
            }
        }
        return res;
    }

    /**
     * IMPLEMENTS PARCELABLE
     */
    public static final Parcelable.Creator<LineAndQtes> CREATOR = new Parcelable.Creator<LineAndQtes>() {
        public LineAndQtes createFromParcel(Parcel in) {
            return new LineAndQtes(in);
        }

        public LineAndQtes[] newArray(int size) {
            return new LineAndQtes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(docLine, flags);
        dest.writeInt(maxQte);
        dest.writeInt(selectedQte);
    }

    protected LineAndQtes(Parcel source) {

        // Reads follow writeToParcel's order (line, maximum, selection), and the line's class
        // loader is needed to rebuild the nested Parcelable.
        docLine = source.readParcelable(LMBDocLineStandard.class.getClassLoader());
        maxQte = source.readInt();
        selectedQte = source.readInt();
    }
}
