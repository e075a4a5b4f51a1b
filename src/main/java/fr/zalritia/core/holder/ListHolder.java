/*
 * Contract for holders of a list with lookup by index or id and a current id.
 */
package fr.zalritia.core.holder;

import java.util.List;

public interface ListHolder<T> {

    long INVALID_DEFAULT_ID = -1L;

    List<T> getList();

    void setList(List<T> list);

    T get(int index);

    T getById(long id);

    T getCurrent();

    void setCurrentId(long id);

    long getCurrentId();
}
