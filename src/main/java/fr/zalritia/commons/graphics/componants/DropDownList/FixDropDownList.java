/*
 * Builds a vertically stacked, indented tree of rows from DropDownListItem objects. Tapping a row
 * that has children opens or closes a nested list beneath it, and tapping a leaf reports the item
 * to a callback. The public constructor makes a depth-0 list, and its init step creates one row
 * view per item through the private row constructor. Each expand builds a fresh nested list one
 * level deeper inside that row. The same OnClickItemEnfant is handed down to every level, and each
 * view added through addView gets default layout params, an expand animation and vertical
 * orientation.
 */
package fr.zalritia.commons.graphics.componants.DropDownList;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.componants.DropDownList.model.DropDownListItem;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

public class FixDropDownList<T extends DropDownListItem> extends LinearLayout {

    /**
     * Nesting depth, 0 for the top list; a list at depth n gives its rows a left padding of (n +
     * 1) * 20 dp.
     */
    private int niveau;
    private List<T> listItems;
    private OnClickItemEnfant onClickItemEnfant;

    /**
     * Invoked only by rows whose item has no children, since rows with children use their tap to
     * expand or collapse instead.
     */
    public interface OnClickItemEnfant {
        void onClick(DropDownListItem item);
    }

    public FixDropDownList(Context c, List<T> listItems, OnClickItemEnfant onClickItemEnfant) {
        this(c, listItems, 0, onClickItemEnfant);
    }

    private FixDropDownList(Context c, List<T> listItems, int niveau, OnClickItemEnfant onClickItemEnfant) {
        super(c);
        this.listItems = listItems;
        this.niveau = niveau;
        this.onClickItemEnfant = onClickItemEnfant;
        init(c);
    }

    /**
     * Builds one row: a horizontal strip holding the label and, for items with children, an arrow.
     * The strip is the row's first child, and an open nested list is its second.
     */
    private FixDropDownList(Context c, DropDownListItem item, int niveau, OnClickItemEnfant onClickItemEnfant) {
        super(c);
        LinearLayout linearLayout = new LinearLayout(getContext());
        TextView txt = new TypefaceTextView(getContext(), null);
        txt.setText(item.getNomItemAffichable());
        // For example, a display name of "Red Fruit" gives the description "red_fruit".
        txt.setContentDescription(item.getNomItemAffichable().toLowerCase().replace(" ", "_"));
        linearLayout.addView(txt);
        this.addView(linearLayout);
        this.setBackground(ContextCompat.getDrawable(c, R.drawable.dr_border_grey_top));
        // Indents by nesting depth: depth 0 gives 20 dp of left padding, and depth 1 gives 40 dp.
        txt.setPadding((int) DisplayUtils.convertDpToPixel((niveau + 1) * 20, c), 0, 0, 0);
        txt.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) DisplayUtils.convertDpToPixel(50, c), 8));
        txt.setGravity(Gravity.CENTER_VERTICAL);
        if (item.hasChildren()) {
            final ImageView imgArrowDropDown = new ImageView(c);
            imgArrowDropDown.setImageDrawable(ContextCompat.getDrawable(c, R.drawable.arrow_bot_slim_64));
            // A freshly built row has no nested list yet, so it starts collapsed.
            item.setExpanded(false);
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isExpanded()) {
                        imgArrowDropDown.animate().rotation(0);
                        // view is the strip, so its parent is this row and the open nested list
                        // sits right after it at indexLayout + 1.
                        final LinearLayout parentLayout = (LinearLayout) view.getParent();
                        final int indexLayout = parentLayout.indexOfChild(view);
                        // Goes through this class's removeView override, since the parent is a
                        // FixDropDownList, so the collapse animation is started before the nested
                        // list is detached.
                        parentLayout.removeView(parentLayout.getChildAt(indexLayout + 1));
                        item.setExpanded(false);
                    } else {
                        imgArrowDropDown.animate().rotation(180);
                        // The nested list is rebuilt on every expand, so its inner rows start
                        // collapsed.
                        FixDropDownList child = new FixDropDownList(getContext(), item.getChildren(), niveau + 1, onClickItemEnfant);
                        // Appended after the strip through the addView override, so it stacks
                        // below the label and is animated open.
                        FixDropDownList.this.addView(child);
                        item.setExpanded(true);
                    }
                }
            });
            LinearLayout.LayoutParams layoutParams = new LayoutParams((int) DisplayUtils.convertDpToPixel(20, c), (int) DisplayUtils.convertDpToPixel(20, c), 1);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            imgArrowDropDown.setLayoutParams(layoutParams);
            linearLayout.addView(imgArrowDropDown);
        } else {
            linearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickItemEnfant.onClick(item);
                }
            });
        }
    }

    private void init(Context c) {
        removeAllViews();
        this.setBackground(ContextCompat.getDrawable(c, R.drawable.dr_contour_grey_bg));
        for (T categorieFamille : listItems) {
            View viewcategorieFamilleLayout = new FixDropDownList(getContext(), categorieFamille, niveau, onClickItemEnfant);
            this.addView(viewcategorieFamilleLayout);
        }
    }

    @Override
    public void removeView(final View view) {
        AnimationUtils.collapse(view);
        super.removeView(view);
    }

    @Override
    public void addView(View view) {
        // Only views without layout params get full width and wrapped height, which the row strips
        // and nested lists rely on; params already set are kept.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        AnimationUtils.expand(view);
        // Forces vertical stacking on every add, which is what lays rows and nested lists out one
        // above another.
        this.setOrientation(VERTICAL);
        super.addView(view);
    }
}
