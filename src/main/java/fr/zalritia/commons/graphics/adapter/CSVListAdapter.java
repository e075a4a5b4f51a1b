/*
 * Shows the rows of a CSV file as a scrolling table, each row being a horizontal LinearLayout of
 * text cells. The constructor copies the file's rows and sizes each column by measuring that
 * column's longest text. It then takes the first row off as the header, kept in `title`, and
 * reverses the rest so the last data row comes first. getView reuses each row container through a
 * tag holder and refills its cells with the row's values and the precomputed widths.
 */
package fr.zalritia.commons.graphics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.core.csv.CSVFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CSVListAdapter extends BaseAdapter {
    /**
     * Pixel cap on a measured column width. A width of 450 or less gets a 40 px margin (300
     * becomes 340), while anything wider is clamped to exactly 450 (500 becomes 450).
     */
    private static final int MAX_WIDTH = 450;
    private Context context;
    private List<String[]> contenuList;
    private String[] title;
    private String fileName;
    private int[] widthsArray;
    private List<String> txtsLesPlusLongs;

    public CSVListAdapter(Context context, CSVFile csv) {
        this.context = context;
        // Copied into a new ArrayList so that the header removal and the reversal below leave the
        // CSVFile's own list untouched.
        this.contenuList = new ArrayList<>(csv.getContenu());
        this.txtsLesPlusLongs = csv.getTxtsLesPlusLongs();
        this.fileName = csv.getName();
        // Widths depend only on the longest-text list, so computing them before the header is
        // removed gives one width per column either way.
        widthsArray = calculateWidthsNew();
        // on vire les titres pour le moment !
        title = contenuList.remove(0);

        // Reversed so that position 0 shows the last row of the file.
        Collections.reverse(contenuList);
    }

    @Override
    public int getCount() {
        return contenuList.size();
    }

    @Override
    public String[] getItem(int position) {
        return contenuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class LigneHolder {
        LinearLayout ligneContainer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        LigneHolder holder;
        // A convertView is reused only if it carries the holder tag set below; otherwise a fresh
        // row container is built.
        if (view != null && view.getTag() != null) {
            holder = (LigneHolder) view.getTag();
        } else {
            holder = new LigneHolder();
            // The cell count comes from the first displayed row's length, so every row container
            // gets the same number of cells.
            view = holder.ligneContainer = initContainer(context, contenuList.get(0).length);
            view.setTag(holder);
        }

        String[] data = getItem(position);
        for (int i = 0; i < widthsArray.length; i++) {
            // getChildAt returns null when i is past the number of cells, so columns beyond the
            // row container's cells are skipped by the null check.
            TextView tv = (TextView) holder.ligneContainer.getChildAt(i);
            if (tv != null) {
                tv.setWidth(widthsArray[i]);
                tv.setPadding(5, 5, 5, 5);
                tv.setBackground(ContextCompat.getDrawable(context, R.drawable.dr_border_grey_solid_white_rectangle));
                // Rows shorter than the column count set no text for their missing cells.
                if (i < data.length) {
                    tv.setText(data[i]);
                }

                // Each cell takes the row's full height, so cells of one row share the height of
                // the tallest.
                tv.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }

        return view;
    }

    private LinearLayout initContainer(Context context, int nbView) {
        LinearLayout ligneContainer = new LinearLayout(context);
        for (int i = 0; i < nbView; i++) {
            ligneContainer.addView(new TypefaceTextView(context, null), i);
        }
        return ligneContainer;
    }

    private int[] calculateWidthsNew() {
        int[] res = new int[txtsLesPlusLongs.size()];
        for (int i = 0; i < txtsLesPlusLongs.size(); i++) {
            TextView tv = new TextView(context);
            tv.setText(txtsLesPlusLongs.get(i));
            // A MeasureSpec of 0 means UNSPECIFIED, so the view reports the natural width of its
            // text with no constraint.
            tv.measure(0, 0);       //must call measure!
            int width = tv.getMeasuredWidth();

            int width_maj = width <= MAX_WIDTH ? width + 40 : MAX_WIDTH;//+ une marge de 40px
            res[i] = width_maj;
        }

        return res;
    }

    /**
     * Returns the adapter's own array, so callers see the same column widths the rows use.
     */
    public int[] getWidthArray() {
        return widthsArray;
    }
}
