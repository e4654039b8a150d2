/*
 * Reports each package broadcast to the PackageObservable observers as a PackageModel that holds
 * the action and the package name.
 */
package com.dalrovo.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrovo.launcher.bean.PackageModel;
import com.dalrovo.launcher.observable.PackageObservable;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PackageModel packageModel = new PackageModel();
        packageModel.action = intent.getAction();

        String data = intent.getDataString();
        // The data is a package: URI, so the text after the first colon is the name. For example,
        // package:com.example.app gives com.example.app.
        packageModel.packageName = data.substring(data.indexOf(":") + 1);
        PackageObservable.getInstance().setChanged();
        PackageObservable.getInstance().notifyObservers(packageModel);
    }
}
