/*
 * Contract for adapters whose row data can be replaced, appended to or pruned.
 */
package fr.zalritia.commons.activities.popup.serial;

public interface ModifiableDatas<T> {

    void onNewDatas(T newList);
    void onDataAdded(T dataAdded);
    void removeDatas(T removedDatas);

}
