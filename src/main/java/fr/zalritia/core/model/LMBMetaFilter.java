/*
 * A named, selectable filter that tests models through matches.
 */
package fr.zalritia.core.model;

public interface LMBMetaFilter<T extends LMBMetaModel> {

    String getFilterName();

    void setSelected(boolean isSelected);

    boolean isSelected();

    boolean matches(T o);
}
