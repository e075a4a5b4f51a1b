/*
 * Outcome handed to AMApplicationListener.onDone: three flags that all start false, plus optional
 * extra data attached through put and read back with getExtra.
 */
package fr.zalritia.core.process.animationMarketing;

import fr.zalritia.core.process.AMApplicationExtraData;

public class AMApplicationResult{

    public boolean somethingApplied = false;
    public boolean advantageApplied = false;
    public boolean somethingToPop = false;

    AMApplicationExtraData extras;


    public void put(AMApplicationExtraData extras){
        this.extras = extras;
    }

    public AMApplicationExtraData getExtra() {
        return extras;
    }
}
