package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

/**
 * This class is used to access the service for retrieving the proxy object
 * of scanner class
 * The object of this class must be obtained by calling {@link createClient}
 * method statically. The lifecycle of POS Service connection will be maintained
 * automatically by implemented methods as a {@link POSServiceConnection}
 */
public class ScannerClient implements POSServiceConnection
{

    private static final String TAG = "POSSDK_ScannerClient";

    private static ScannerClient sClientInst = null;

    private IPOSControlSrv mService = null;

    private IScanner proxy = null;

    private List<BaseJposControl> mControls = new ArrayList<BaseJposControl>();

    private ScannerClient()
    {
    }

    /**
     * Clearing proxy forces getInterface to fetch a fresh binder from the new service. Listeners
     * are told only after mService is set, so they can reach it.
     */
    @Override
    public void onServiceConnected(IPOSControlSrv service)
    {
        mService = service;
        proxy = null;

        for (int i = 0; i < mControls.size(); i++)
        {
            mControls.get(i)
                .onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected()
    {
        mService = null;
        proxy = null;

        for (int i = 0; i < mControls.size(); i++)
        {
            mControls.get(i)
                .onServiceDisconnected();
        }
    }

    @Override
    public void addListener(BaseJposControl control)
    {
        // Null controls are ignored. A control added twice is notified twice.
        if (control != null)
            mControls.add(control);
    }

    @Override
    public void removeListener(BaseJposControl control)
    {
        mControls.remove(control);
    }

    /**
     * Get the scanner class proxy interface
     * 
     * @return Scanner interface
     */
    @Override
    public IInterface getInterface()
    {
        synchronized (this)
        {
            if (mService == null)
                return null;

            if (proxy == null)
            {
                try
                {
                    proxy = mService.getIScanner();
                }
                catch (RemoteException e)
                {
                }
            }
            return proxy;
        }
    }

    /**
     * Create a ScannerClient instance
     * 
     * @return ScannerClient instance
     */
    public static ScannerClient createClient()
    {
        if (sClientInst == null)
            sClientInst = new ScannerClient();

        return sClientInst;
    }

    /**
     * Get the scanner class proxy
     * 
     * @return Scanner interface
     */
    public static IScanner getProxy()
    {
        if (sClientInst == null)
            return null;

        return (IScanner)sClientInst.getInterface();
    }
}
