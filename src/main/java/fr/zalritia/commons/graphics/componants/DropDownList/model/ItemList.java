/*
 * The parent's names come from the first item at construction, and each further item is wrapped as
 * an ItemEnfant in argument order. getChildren returns that same list, so hasChildren is true only
 * when at least one child item was passed, and the row then has something to expand.
 */
package fr.zalritia.commons.graphics.componants.DropDownList.model;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry named after its first item, holding the other items as leaf entries under it.
 */
public class ItemList extends DropDownListItem {

    private final String nomItem;
    private final String nomItemAffichable;
    private final List<DropDownListItem> children = new ArrayList<>();

    public ItemList(Context context, MultipleLabelsItem item, MultipleLabelsItem... childrenItems) {
        this.nomItem = item.getLabel();
        this.nomItemAffichable = item.getDisplayableLabel(context);
        for (MultipleLabelsItem child : childrenItems) {
            children.add(new ItemEnfant(context, child));
        }
    }

    @Override
    public String getNomItem() {
        return nomItem;
    }

    @Override
    public String getNomItemAffichable() {
        return nomItemAffichable;
    }

    /**
     * The stored list itself is returned, not a copy, so changes made by callers show in this
     * entry.
     */
    @Override
    public List<DropDownListItem> getChildren() {
        return children;
    }
}
