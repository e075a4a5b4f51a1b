/*
 * Shows a flat, mutable list of article categories as a collapsible tree. Expanding a row inserts
 * its direct children right after it, and collapsing removes every following row that is deeper.
 * selectedPosition marks the bold row, and openExpand and closeExpand shift it whenever rows are
 * inserted or removed before it, so it keeps pointing at the same category. A tap on a label
 * reports the category, then selects and opens it. A tap on the arrow toggles the row without
 * moving the selection.
 */
package fr.zalritia.rovercash.tablet.ui.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.rovercash.R;

import java.util.List;

public class CategFilterAdapter extends BaseAdapter {

    /**
     * Shared with the caller and edited in place by openExpand and closeExpand;
     * getCategArticleList hands back this same list.
     */
    private List<LMBCategArticle> categArticleList;
    private LayoutInflater inflater;
    private Activity activity;
    private int selectedPosition = 0;

    private OnClickItemCategs onClickItemCategs;

    /**
     * Both callbacks receive the tapped category and whether it is now open; the label tap always
     * passes true.
     */
    public interface OnClickItemCategs {
        void onClickNomCateg(LMBCategArticle categ, boolean isOpened);

        void onClickExpand(LMBCategArticle categ, boolean isOpened);
    }

    public CategFilterAdapter(List<LMBCategArticle> categ, LayoutInflater inflater, Activity activity, OnClickItemCategs onClickItemCategs) {
        this.categArticleList = categ;
        this.inflater = inflater;
        this.activity = activity;
        this.onClickItemCategs = onClickItemCategs;
    }


    @Override
    public int getCount() {
        return categArticleList.size();
    }

    @Override
    public LMBCategArticle getItem(int position) {
        return categArticleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return categArticleList.get(position).getKeyValue();
    }

    /**
     * Recycled rows keep their holder in the view tag. The holder's position is rebound on every
     * call because a recycled row may now show another category, and the click listeners read that
     * position when tapped.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategHolder catHolder;
        if (convertView != null && convertView.getTag() != null) {
            catHolder = (CategHolder) convertView.getTag();
        } else {
            catHolder = new CategHolder(position);
            convertView = inflater.inflate(R.layout.object_filtres_categs, parent, false);
            catHolder.imgExpandSousCateg = convertView.findViewById(R.id.moreOrLess);
            catHolder.txtLibCateg = convertView.findViewById(R.id.txt_categ);
            catHolder.pointDeclin = convertView.findViewById(R.id.point_declinaison);
            convertView.setTag(catHolder);
        }
        catHolder.setPosition(position);
        catHolder.initListener();

        // The arrow points up when the row is expanded and down when collapsed. Rows without
        // children get no arrow, and neither does row 0, whatever its children.
        if (categArticleList.get(position).hasChildren(true) && position != 0) {
            catHolder.imgExpandSousCateg.setVisibility(View.VISIBLE);
            if (categArticleList.get(position).isExpanded()) {
                catHolder.imgExpandSousCateg.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.arrow_top_slim_90));
            } else {
                catHolder.imgExpandSousCateg.setImageDrawable(ContextCompat.getDrawable(this.activity, R.drawable.arrow_bot_slim_64));
            }
        } else {
            catHolder.imgExpandSousCateg.setVisibility(View.GONE);
        }
        catHolder.txtLibCateg.setText(categArticleList.get(position).getLibelle(this.activity));

        if (position == selectedPosition) {
            catHolder.txtLibCateg.setTypeface(null, Typeface.BOLD);
        } else {
            catHolder.txtLibCateg.setTypeface(null, Typeface.NORMAL);
        }

        // The indent is 20 px per depth level, so depth 2 gives 40; a depth of -1 leaves the
        // padding as it was.
        if (categArticleList.get(position).getProfondeur() != -1) {
            convertView.setPadding(categArticleList.get(position).getProfondeur() * 20, 0, 0, 0);
        }

        return convertView;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public List<LMBCategArticle> getCategArticleList() {
        return categArticleList;
    }

    /**
     * With changeCurrentSelectedPosition, the selection moves to the target, and the old
     * selection's branch is collapsed first unless the target lies inside it or is its expanded
     * direct parent. Exceptions are caught and printed, leaving the list as far as it got.
     */
    public void openExpand(int position, boolean changeCurrentSelectedPosition) {
        try {
            //Si la position a animé quelque chose d'autre, fermer d'abord les autres branches dans lequel on ne se trouve pas !
            if (changeCurrentSelectedPosition) {
                // Nothing needs closing when the same row is re-selected or the selection is still
                // on row 0.
                if (this.selectedPosition == position || this.selectedPosition == 0) {
                    this.selectedPosition = position;
                } else {
                    if (this.selectedPosition < position) {
                        // Alors on ferme d'abord les enfants !
                        LMBCategArticle parent = categArticleList.get(position).getDirectParent();
                        // Climbs the target's ancestors looking for the selected category; parent
                        // ends as null when it is not an ancestor.
                        while (parent != null && parent.getKeyValue() != categArticleList.get(this.selectedPosition).getKeyValue()) {
                            parent = parent.getDirectParent();
                        }
                        // If the target is a descendant of the selected, opened category, that
                        // branch stays open.
                        if (categArticleList.get(this.selectedPosition).isExpanded() && parent != null && parent.getKeyValue() == categArticleList.get(this.selectedPosition).getKeyValue()) {
                            this.selectedPosition = position;
                        } else {
                            // Closing removes rows that lie between the selection and the target,
                            // so the target's index drops by that count. Example: B is selected at
                            // 1 with children at 2 and 3, and the target C is at 4; closeExpand(1)
                            // returns 2, and C is now at 2.
                            int nbrCategsFermees = closeExpand(this.selectedPosition);
                            this.selectedPosition = position - nbrCategsFermees;
                        }
                    } else {
                        // On ferme les autres avant !
                        LMBCategArticle parent = categArticleList.get(this.selectedPosition).getDirectParent();
                        if (categArticleList.get(position).isExpanded() && parent != null && parent.getKeyValue() == categArticleList.get(position).getKeyValue()) {
                            this.selectedPosition = position;
                        } else {
                            closeExpand(this.selectedPosition);
                            this.selectedPosition = position;
                        }
                    }
                }
            }

            // When the selection moves, selectedPosition already holds the target's corrected
            // index; otherwise the given position is used as is.
            int finalPos = (changeCurrentSelectedPosition) ? this.selectedPosition : position;

            int nbrSousCategsToOpen = 0;
            // Rows that are already expanded are left alone, so their children are never inserted
            // twice; position 0 is never expanded here.
            if (position != 0 && !categArticleList.get(finalPos).isExpanded()) {
                categArticleList.get(finalPos).setExpanded(true);
                List<LMBCategArticle> categAOuvrir = categArticleList.get(finalPos).getDirectChildren();
                nbrSousCategsToOpen = categAOuvrir.size();
                categArticleList.addAll(finalPos + 1, categAOuvrir);
                // Children inserted above the selected row push it down by their count.
                if (finalPos < this.selectedPosition) {
                    this.selectedPosition = this.selectedPosition + nbrSousCategsToOpen;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param position La position de la categ dans la liste.
     * @return Le nombre de catégs d'enfant fermées
     */
    public int closeExpand(int position) {
        // Rows after position are removed while they are deeper than it, which takes all its
        // descendants and stops at the next sibling or shallower row. i is not incremented because
        // each removal shifts the next row into index i. Example: A(depth 0), B(1), B1(2), B2(2),
        // C(1) with B2 selected at 3. closeExpand(1) removes index 2 twice, and the selection goes
        // from 3 to 2, then to B at 1. It returns 2.
        int nbrCategsRetirees = 0;
        try {
            categArticleList.get(position).setExpanded(false);
            for(int i = position + 1 ; i < categArticleList.size() && categArticleList.get(i).getProfondeur() > categArticleList.get(position).getProfondeur(); ){
                categArticleList.remove(i);
                nbrCategsRetirees++;
                // A removed row above the selection moves it up by one, and removing the selected
                // row itself moves the selection to the category being collapsed.
                if (i < this.selectedPosition) {
                    this.selectedPosition--;
                } else if (i == this.selectedPosition) {
                    this.selectedPosition = position;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nbrCategsRetirees;
    }

    /**
     * Toggles the row without touching the selection; returns true when the row is now open.
     */
    public boolean openOrCloseExpand(int position) {
        if (categArticleList.get(position).isExpanded()) {
            closeExpand(position);
            return false;
        } else {
            openExpand(position, false);
            return true;
        }
    }

    /**
     * Compares key values across every row and keeps the indexOf of the last match; returns 0 when
     * no row matches.
     */
    public int getIndexCategInList(LMBCategArticle c) {
        int indexCateg = 0;

        for (LMBCategArticle categ : categArticleList) {
            if (categ.getKeyValue() == c.getKeyValue()) {
                indexCateg = categArticleList.indexOf(categ);
            }
        }

        return indexCateg;
    }

    private class CategHolder {
        private TextView txtLibCateg;
        private ImageViewColored imgExpandSousCateg;
        private ImageView pointDeclin;

        private int position;

        public CategHolder(int position) {
            this.position = position;
        }

        public void setPosition(int pos) {
            this.position = pos;
        }

        public void initListener() {
            txtLibCateg.setOnClickListener(onClickLib);
            imgExpandSousCateg.setOnClickListener(onClickExpand);
        }


        /**
         * The callback fires before the list changes. The category is then opened and selected
         * unless it is already both expanded and selected, and the list is redrawn.
         */
        private View.OnClickListener onClickLib = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LMBCategArticle c = categArticleList.get(position);
                onClickItemCategs.onClickNomCateg(c, true);
                if (!c.isExpanded()) {
                    openExpand(position, true);
                } else {
                    if (position != selectedPosition) {
                        openExpand(position, true);
                    }
                }
                notifyDataSetChanged();
            }
        };

        private View.OnClickListener onClickExpand = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LMBCategArticle c = categArticleList.get(position);
                // Goes through openExpand without a selection change, so the bold row stays on the
                // same category, apart from index shifts.
                boolean isOpened = openOrCloseExpand(position);
                onClickItemCategs.onClickExpand(c, isOpened);
                notifyDataSetChanged();
            }
        };

    }
}
