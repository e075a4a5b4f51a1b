/*
 * Callbacks for a plain addition, and for adding or removing a menu line or a whole menu, each
 * passed as a document line.
 */
package fr.zalritia.core.model.utils;

import fr.zalritia.core.model.document.LMBDocLineStandard;

public interface DocumentEditQteListener {
    void onAdded();

    void onMenuLineAdded(LMBDocLineStandard ligneDetailMenu);
    void onMenuLineRemove(LMBDocLineStandard ligneDetailMenu);
    void onRemoveMenu(LMBDocLineStandard menu);
}
