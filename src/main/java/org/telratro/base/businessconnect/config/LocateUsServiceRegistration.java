/*
 * Picks a location-lookup proxy from the brand code and registers it in the global service
 * locator, keyed by the LocateUsProxy interface. The private constructor leaves only the static
 * method.
 */
package org.telratro.base.businessconnect.config;

import com.dorrifen.banking.location.services.proxy.LocateUsProxy;
import com.dorrifen.banking.location.services.proxy.impl.DefaultLocateUsProxy;
import com.dorrifen.banking.location.services.proxy.impl.StGeorgeLocateUsOnDorrifenProxy;
import com.dorrifen.banking.location.services.proxy.impl.StubLocateUsProxy;
import com.dorrifen.banking.services.ServiceLocator;

import java.io.IOException;

public class LocateUsServiceRegistration
{

    private static final String TAG = LocateUsServiceRegistration.class.getSimpleName();

    public static void  registerForBrand(String brand, boolean liveServer) throws IOException{
        LocateUsProxy proxy = null;
        
        // A null brand gets the stub. The "wbc" test is case-sensitive, so every other value takes
        // the last branch, which is the only one that uses liveServer.
        if(brand == null)
            proxy = new StubLocateUsProxy();
        else if (brand.equals("wbc"))
            proxy = new DefaultLocateUsProxy();
        else
            proxy = new StGeorgeLocateUsOnDorrifenProxy(liveServer);
        
        ServiceLocator.INSTANCE.register(LocateUsProxy.class,proxy );
    }

    private LocateUsServiceRegistration()
    {
    }
}
