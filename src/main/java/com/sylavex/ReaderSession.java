/*
 * Session object that inherits the listener list and adds an active flag, a ready flag and a
 * TransactionFlow state. From outside, only setState, the public state field and notifyListeners
 * are reachable; notifyListeners just delegates to the inherited loop.
 */
package com.sylavex;

public final class ReaderSession extends CallbackRegistry {
    private boolean active ;
    private boolean ready;
    public TransactionFlow state;

    private void activate(){
        active=true;
    }
    private boolean isActive(){
        return active;
    }
    private void deactivate(){
        active=false;
    }

    private void markReady(){
        ready=true;
    }
    private boolean isReady(){
        return ready;
    }
    private void clearReady(){
        ready=false;
    }
    private TransactionFlow getState(){
        return state;
    }
    @Override
    public final void notifyListeners() {
        super.notifyListeners();
    }

    public final void setState(TransactionFlow flow) {
        state = flow;
    }
}
