package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

/**
 * This class is used to access the service for retrieving the proxy object
 * of scale class
 * The object of this class must be obtained by calling {@link createClient}
 * method statically. The lifecycle of POS Service connection will be maintained
 * automatically by implemented methods as a {@link POSServiceConnection}
 */
public class ScaleClient implements POSServiceConnection
{

    private static final String TAG = "POSSDK_ScaleClient";

    private static ScaleClient sClientInst = null;

    private IPOSControlSrv mService = null;

    private IScale proxy = null;

    private List<BaseJposControl> mControls = new ArrayList<BaseJposControl>();

    private ScaleClient()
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
     * Get the scale class proxy interface
     * 
     * @return Scale interface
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
                    proxy = mService.getIScale();
                }
                catch (RemoteException e)
                {
                }
            }
            return proxy;
        }
    }

    /**
     * Create a ScaleClient instance
     * 
     * @return ScaleClient instance
     */
    public static ScaleClient createClient()
    {
        if (sClientInst == null)
            sClientInst = new ScaleClient();

        return sClientInst;
    }

    /**
     * Get the scale class proxy
     * 
     * @return Scale interface
     */
    public static IScale getProxy()
    {
        if (sClientInst == null)
            return null;

        return (IScale)sClientInst.getInterface();
    }
}
