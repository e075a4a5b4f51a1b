package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

/**
 * This class is used to access the service for retrieving the proxy object
 * of the tone indicator class
 * The object of this class must be obtained by calling {@link createClient}
 * method statically. The lifecycle of POS Service connection will be maintained
 * automatically by implemented methods as a {@link POSServiceConnection}
 */
public class ToneIndicatorClient implements POSServiceConnection
{

    private static final String TAG = "POSSDK_ToneIndicatorClient";

    private static ToneIndicatorClient sClientInst = null;

    private IPOSControlSrv mService = null;

    private IToneIndicator proxy = null;

    private List<BaseJposControl> mControls = new ArrayList<BaseJposControl>();

    private ToneIndicatorClient()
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
     * Get the tone indicator class proxy interface
     * 
     * @return Tone indicator interface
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
                    proxy = mService.getIToneIndicator();
                }
                catch (RemoteException e)
                {
                }
            }
            return proxy;
        }
    }

    /**
     * Create a ToneIndicatorClient instance
     * 
     * @return ToneIndicatorClient instance
     */
    public static ToneIndicatorClient createClient()
    {
        if (sClientInst == null)
            sClientInst = new ToneIndicatorClient();

        return sClientInst;
    }

    /**
     * Get the tone indicator class proxy
     * 
     * @return Tone indicator interface
     */
    public static IToneIndicator getProxy()
    {
        if (sClientInst == null)
            return null;

        return (IToneIndicator)sClientInst.getInterface();
    }
}
