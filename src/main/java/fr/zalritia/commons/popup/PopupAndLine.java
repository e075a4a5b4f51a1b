/*
 * Gathers line ids, skipping duplicates, and popups, kept in insertion order with duplicates
 * allowed.
 */
package fr.zalritia.commons.popup;

import fr.zalritia.commons.popup.communication.IPopup;

import java.util.ArrayList;
import java.util.List;

public class PopupAndLine {

    public List<Long> linesIds;
    public List<IPopup> popups;

    public PopupAndLine() {
        linesIds = new ArrayList<>();
        popups = new ArrayList<>();
    }

    public void add(Long id) {
        // `contains` compares the `Long` values with `equals`.
        if (!linesIds.contains(id)) {
            linesIds.add(id);
        }
    }

    public void add(IPopup popup) {
        popups.add(popup);
    }

}
