/*
 * Both names are read once from the MultipleLabelsItem when built: the label serves as the key,
 * and the displayable label, resolved with the context, is what is shown. getChildren stays the
 * base's empty list, so this entry has no children.
 */
package fr.zalritia.commons.graphics.componants.DropDownList.model;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;

/**
 * Leaf entry: tapping it hands it to the list's listener.
 */
public class ItemEnfant extends DropDownListItem {

    private final String nomItem;
    private final String nomItemAffichable;

    public ItemEnfant(Context context, MultipleLabelsItem item) {
        this.nomItem = item.getLabel();
        this.nomItemAffichable = item.getDisplayableLabel(context);
    }

    @Override
    public String getNomItem() {
        return nomItem;
    }

    @Override
    public String getNomItemAffichable() {
        return nomItemAffichable;
    }
}
