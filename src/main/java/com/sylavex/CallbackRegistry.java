package com.sylavex;

import java.util.ArrayList;
import java.util.List;

public class CallbackRegistry {
    private final List<Callback2> listeners = new ArrayList<>();

    private void addListener(Callback2 listener) {
        listeners.add(listener);
    }

    private void removeListener(Callback2 listener) {
        listeners.remove(listener);
    }

    /**
     * Walks the listeners without calling onEvent on any of them.
     */
    public void notifyListeners() {
        for (Callback2 listener : listeners) {
        }
    }
}
