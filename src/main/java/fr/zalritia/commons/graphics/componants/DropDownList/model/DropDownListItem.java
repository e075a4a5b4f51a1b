package fr.zalritia.commons.graphics.componants.DropDownList.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry of a FixDropDownList: a name (its key), a displayed name, and the entries under it, which
 * its row shows or hides when tapped.
 */
public abstract class DropDownListItem {

    private boolean expanded = false;

    public abstract String getNomItem();

    public abstract String getNomItemAffichable();

    public List<DropDownListItem> getChildren() {
        return new ArrayList<>();
    }

    public boolean hasChildren() {
        return !getChildren().isEmpty();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
