/*
 * Wraps one standard document line in a public, reassignable field so it can be passed around as a
 * single object.
 */
package fr.zalritia.core.process;

import fr.zalritia.core.model.document.LMBDocLineStandard;

public class AMApplicationExtraData {

    public LMBDocLineStandard line;

    public AMApplicationExtraData(LMBDocLineStandard line) {
        this.line = line;
    }

}
