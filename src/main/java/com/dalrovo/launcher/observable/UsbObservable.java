package com.dalrovo.launcher.observable;

import java.util.Observable;

public class UsbObservable extends Observable {

    private UsbObservable() {
    }

    public static UsbObservable getInstance() {
        return LayzHolder.INSTANCE;
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }

    private static final class LayzHolder {
        private static final UsbObservable INSTANCE = new UsbObservable();
    }
}
