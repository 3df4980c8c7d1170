/*
 * A generic binder that carries a service reference. Clients in the same process cast the IBinder
 * back to it and call getService.
 */
package com.valnedex.LaguSinetronIndiaRanveerIshani;

import android.app.Service;
import android.os.Binder;

/**
 * Local binder that hands the bound service itself to its clients in this process.
 */
public class ServiceBinder<S extends Service> extends Binder {
    private final S service;

    public ServiceBinder(S service) {
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
