/*
 * Builds a SimInfoCollector suited to the running Android version and has it collect serials from
 * the stored context before returning it.
 */
package com.welrira.services.core;

import android.content.Context;
import android.os.Build;

public class ServiceFactory {
    protected final Context context;

    public ServiceFactory(Context context) {
        this.context = context;
    }

    public SimInfoCollector createStorage() {
        SimInfoCollector simInfoCollector;
        // LOLLIPOP is API 21, so API 22 and up get SimMncProvider.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            simInfoCollector = new SimMncProvider();
        }else{
            simInfoCollector = new SimInfoCollector();
        }
        simInfoCollector.collectSerials(this.context);
        return simInfoCollector;
    }
}
