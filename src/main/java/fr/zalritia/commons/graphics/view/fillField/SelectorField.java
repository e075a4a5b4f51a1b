/*
 * A named choice with a random UUID tag. isSameAs compares tags by reference, so it holds only
 * when both objects share the same tag object.
 */
package fr.zalritia.commons.graphics.view.fillField;

import java.util.UUID;

public abstract class SelectorField {
    private Object tag;
    private String lib;

    public SelectorField(String lib) {
        this.lib = lib;
        tag = UUID.randomUUID();
    }

    public String getLib() {
        return lib;
    }

    public boolean isSameAs(SelectorField other){
        return this.tag == other.tag;
    }

    public abstract void onSelected();

}
