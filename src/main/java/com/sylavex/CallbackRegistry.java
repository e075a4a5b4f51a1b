/*
 * Keeps an ordered list of EventCallback listeners; entries are added and removed only from inside
 * the class, and notifyListeners walks them in insertion order.
 */
package com.sylavex;

import java.util.ArrayList;
import java.util.List;

public class CallbackRegistry {
    private final List<EventCallback> listeners = new ArrayList<>();

    private void addListener(EventCallback listener) {
        listeners.add(listener);
    }

    private void removeListener(EventCallback listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        for (EventCallback listener : listeners) {
        }
    }
}
