/*
 * Keeps one lazily created Observable that delivers network changes to its observers.
 */
package com.dalrovo.launcher.observable;

import java.util.Observable;

public class NetworkObservable extends Observable {

    private NetworkObservable() {
    }

    public static NetworkObservable getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Made public so receivers can flag a change, because notifyObservers does nothing until it is
     * set.
     */
    @Override
    public void setChanged() {
        super.setChanged();
    }

    private static class LazyHolder {
        private static final NetworkObservable INSTANCE = new NetworkObservable();
    }
}
