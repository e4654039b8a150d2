/*
 * Keeps one lazily created Observable that delivers storage mount changes to its observers.
 */
package com.dalrovo.launcher.observable;

import java.util.Observable;

public class UsbObservable extends Observable {

    private UsbObservable() {
    }

    public static UsbObservable getInstance() {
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

    private static final class LazyHolder {
        private static final UsbObservable INSTANCE = new UsbObservable();
    }
}
