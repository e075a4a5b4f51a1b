/*
 * Lets a client fetch, one call at a time, the binder of each of 38 device services from a single
 * service binder. Each Proxy getter sends a request that carries only the interface token, under
 * its own transaction code. On the service side, Stub.onTransact checks the token, calls the
 * subclass's getter, and writes back the returned object's binder or a null binder. The client
 * wraps whatever comes back with that device interface's own Stub.asInterface, so a null from the
 * service arrives as null. Stub.asInterface chooses between the service object itself, when it
 * lives in the caller's process, and a new Proxy.
 */
package com.hp.android.possdk;

/**
 * Binder contract of the POS control service (package com.hp.android.possdk). POSControlSrvClient binds
 * to it once per process; each device client asks it for the binder of its own device service.
 */
public interface IPOSControlSrv extends android.os.IInterface
{
  /** Default implementation for IPOSControlSrv: every call does nothing and returns the type's default. */
  public static class Default implements com.hp.android.possdk.IPOSControlSrv
  {
    /**
     * A caller holding this object gets null for every device, the same value it gets when the
     * service replies with a null binder, so one null check covers both cases.
     */
    @Override public IJposEntryPopulator getIJposEntryPopulator() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IBelt getIBelt() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IBillAcceptor getIBillAcceptor() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IBillDispenser getIBillDispenser() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IBiometrics getIBiometrics() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IBumpBar getIBumpBar() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ICashChanger getICashChanger() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ICashDrawer getICashDrawer() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ICAT getICAT() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ICheckScanner getICheckScanner() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ICoinAcceptor getICoinAcceptor() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ICoinDispenser getICoinDispenser() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IElectronicJournal getIElectronicJournal() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IElectronicValueRW getIElectronicValueRW() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IFiscalPrinter getIFiscalPrinter() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IGate getIGate() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IHardTotals getIHardTotals() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IImageScanner getIImageScanner() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IItemDispenser getIItemDispenser() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IKeylock getIKeylock() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ILights getILights() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ILineDisplay getILineDisplay() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IMICR getIMICR() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IMotionSensor getIMotionSensor() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IMSR getIMSR() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IPINPad getIPINPad() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IPointCardRW getIPointCardRW() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IPOSKeyboard getIPOSKeyboard() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IPOSPower getIPOSPower() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IPOSPrinter getIPOSPrinter() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IRemoteOrderDisplay getIRemoteOrderDisplay() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IRFIDScanner getIRFIDScanner() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IScale getIScale() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IScanner getIScanner() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ISignatureCapture getISignatureCapture() throws android.os.RemoteException
    {
      return null;
    }
    @Override public ISmartCardRW getISmartCardRW() throws android.os.RemoteException
    {
      return null;
    }
    @Override public IToneIndicator getIToneIndicator() throws android.os.RemoteException
    {
      return null;
    }
    /**
     * getPackageEditor is the only getter outside the getI naming, but the Stub dispatch and the
     * Proxy treat it exactly like the device getters.
     */
    @Override public IPackageEditor getPackageEditor() throws android.os.RemoteException
    {
      return null;
    }
    /**
     * Because this returns null, writing this object into a reply, as onTransact does with each
     * getter's result, sends a null binder.
     */
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.hp.android.possdk.IPOSControlSrv
  {
    /**
     * This is the key both ends share. The Proxy writes it as the interface token, every getter
     * case checks it with enforceInterface, and attachInterface and queryLocalInterface use it to
     * find a same-process object. If the two sides hold different strings, every call except
     * INTERFACE_TRANSACTION fails the check.
     */
    private static final java.lang.String DESCRIPTOR = "com.hp.android.possdk.IPOSControlSrv";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Registering under DESCRIPTOR is what lets asInterface, when called in this same process,
      // return this object instead of wrapping it in a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.hp.android.possdk.IPOSControlSrv interface,
     * generating a proxy if needed.
     */
    public static com.hp.android.possdk.IPOSControlSrv asInterface(android.os.IBinder obj)
    {
      // A null binder gives null rather than a proxy, so callers must check the result before
      // using it.
      if ((obj==null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // Same-process path: the getters then run as plain Java calls on the caller's thread, with
      // no parcels, and return the service's device objects themselves.
      if (((iin!=null)&&(iin instanceof com.hp.android.possdk.IPOSControlSrv))) {
        return ((com.hp.android.possdk.IPOSControlSrv)iin);
      }
      // Cross-process path: a new Proxy is built on every call, so two calls with the same binder
      // give two distinct proxies that both forward to that binder.
      return new com.hp.android.possdk.IPOSControlSrv.Stub.Proxy(obj);
    }
    /**
     * The stub is its own binder, so transactions sent to it arrive in onTransact below.
     */
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    /**
     * Dispatches on the transaction code the Proxy sent. Every getter case follows the same steps
     * in the same order, traced once at the first case, and unknown codes go to the default
     * branch.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // Answered without enforceInterface, so this query needs no token before it.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        // Code 1 (FIRST_CALL_TRANSACTION, which is 1, plus 0), sent by
        // Proxy.getIJposEntryPopulator. The steps are: check the token, call the subclass getter,
        // mark the reply exception-free, then write the result's binder. An exception thrown by
        // the getter leaves before writeNoException, so no binder is written.
        case TRANSACTION_getIJposEntryPopulator:
        {
          // Throws SecurityException when the request's token is not DESCRIPTOR, so a request
          // meant for another interface never reaches the getter.
          data.enforceInterface(descriptor);
          IJposEntryPopulator _result = this.getIJposEntryPopulator();
          // This must come before the binder. Proxy.readException reads this header first and only
          // then calls readStrongBinder, so swapping the two writes would misread the reply.
          reply.writeNoException();
          // A null result is sent as a null binder; on the client, readStrongBinder gives null and
          // asInterface passes it on as null.
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 2, sent by Proxy.getIBelt.
        case TRANSACTION_getIBelt:
        {
          data.enforceInterface(descriptor);
          IBelt _result = this.getIBelt();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 3, sent by Proxy.getIBillAcceptor.
        case TRANSACTION_getIBillAcceptor:
        {
          data.enforceInterface(descriptor);
          IBillAcceptor _result = this.getIBillAcceptor();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 4, sent by Proxy.getIBillDispenser.
        case TRANSACTION_getIBillDispenser:
        {
          data.enforceInterface(descriptor);
          IBillDispenser _result = this.getIBillDispenser();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 5, sent by Proxy.getIBiometrics.
        case TRANSACTION_getIBiometrics:
        {
          data.enforceInterface(descriptor);
          IBiometrics _result = this.getIBiometrics();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 6, sent by Proxy.getIBumpBar.
        case TRANSACTION_getIBumpBar:
        {
          data.enforceInterface(descriptor);
          IBumpBar _result = this.getIBumpBar();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 7, sent by Proxy.getICashChanger.
        case TRANSACTION_getICashChanger:
        {
          data.enforceInterface(descriptor);
          ICashChanger _result = this.getICashChanger();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 8, sent by Proxy.getICashDrawer.
        case TRANSACTION_getICashDrawer:
        {
          data.enforceInterface(descriptor);
          ICashDrawer _result = this.getICashDrawer();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 9, sent by Proxy.getICAT.
        case TRANSACTION_getICAT:
        {
          data.enforceInterface(descriptor);
          ICAT _result = this.getICAT();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 10, sent by Proxy.getICheckScanner.
        case TRANSACTION_getICheckScanner:
        {
          data.enforceInterface(descriptor);
          ICheckScanner _result = this.getICheckScanner();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 11, sent by Proxy.getICoinAcceptor.
        case TRANSACTION_getICoinAcceptor:
        {
          data.enforceInterface(descriptor);
          ICoinAcceptor _result = this.getICoinAcceptor();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 12, sent by Proxy.getICoinDispenser.
        case TRANSACTION_getICoinDispenser:
        {
          data.enforceInterface(descriptor);
          ICoinDispenser _result = this.getICoinDispenser();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 13, sent by Proxy.getIElectronicJournal.
        case TRANSACTION_getIElectronicJournal:
        {
          data.enforceInterface(descriptor);
          IElectronicJournal _result = this.getIElectronicJournal();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 14, sent by Proxy.getIElectronicValueRW.
        case TRANSACTION_getIElectronicValueRW:
        {
          data.enforceInterface(descriptor);
          IElectronicValueRW _result = this.getIElectronicValueRW();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 15, sent by Proxy.getIFiscalPrinter.
        case TRANSACTION_getIFiscalPrinter:
        {
          data.enforceInterface(descriptor);
          IFiscalPrinter _result = this.getIFiscalPrinter();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 16, sent by Proxy.getIGate.
        case TRANSACTION_getIGate:
        {
          data.enforceInterface(descriptor);
          IGate _result = this.getIGate();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 17, sent by Proxy.getIHardTotals.
        case TRANSACTION_getIHardTotals:
        {
          data.enforceInterface(descriptor);
          IHardTotals _result = this.getIHardTotals();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 18, sent by Proxy.getIImageScanner.
        case TRANSACTION_getIImageScanner:
        {
          data.enforceInterface(descriptor);
          IImageScanner _result = this.getIImageScanner();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 19, sent by Proxy.getIItemDispenser.
        case TRANSACTION_getIItemDispenser:
        {
          data.enforceInterface(descriptor);
          IItemDispenser _result = this.getIItemDispenser();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 20, sent by Proxy.getIKeylock.
        case TRANSACTION_getIKeylock:
        {
          data.enforceInterface(descriptor);
          IKeylock _result = this.getIKeylock();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 21, sent by Proxy.getILights.
        case TRANSACTION_getILights:
        {
          data.enforceInterface(descriptor);
          ILights _result = this.getILights();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 22, sent by Proxy.getILineDisplay.
        case TRANSACTION_getILineDisplay:
        {
          data.enforceInterface(descriptor);
          ILineDisplay _result = this.getILineDisplay();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 23, sent by Proxy.getIMICR.
        case TRANSACTION_getIMICR:
        {
          data.enforceInterface(descriptor);
          IMICR _result = this.getIMICR();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 24, sent by Proxy.getIMotionSensor.
        case TRANSACTION_getIMotionSensor:
        {
          data.enforceInterface(descriptor);
          IMotionSensor _result = this.getIMotionSensor();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 25, sent by Proxy.getIMSR.
        case TRANSACTION_getIMSR:
        {
          data.enforceInterface(descriptor);
          IMSR _result = this.getIMSR();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 26, sent by Proxy.getIPINPad.
        case TRANSACTION_getIPINPad:
        {
          data.enforceInterface(descriptor);
          IPINPad _result = this.getIPINPad();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 27, sent by Proxy.getIPointCardRW.
        case TRANSACTION_getIPointCardRW:
        {
          data.enforceInterface(descriptor);
          IPointCardRW _result = this.getIPointCardRW();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 28, sent by Proxy.getIPOSKeyboard.
        case TRANSACTION_getIPOSKeyboard:
        {
          data.enforceInterface(descriptor);
          IPOSKeyboard _result = this.getIPOSKeyboard();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 29, sent by Proxy.getIPOSPower.
        case TRANSACTION_getIPOSPower:
        {
          data.enforceInterface(descriptor);
          IPOSPower _result = this.getIPOSPower();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 30, sent by Proxy.getIPOSPrinter.
        case TRANSACTION_getIPOSPrinter:
        {
          data.enforceInterface(descriptor);
          IPOSPrinter _result = this.getIPOSPrinter();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 31, sent by Proxy.getIRemoteOrderDisplay.
        case TRANSACTION_getIRemoteOrderDisplay:
        {
          data.enforceInterface(descriptor);
          IRemoteOrderDisplay _result = this.getIRemoteOrderDisplay();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 32, sent by Proxy.getIRFIDScanner.
        case TRANSACTION_getIRFIDScanner:
        {
          data.enforceInterface(descriptor);
          IRFIDScanner _result = this.getIRFIDScanner();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 33, sent by Proxy.getIScale.
        case TRANSACTION_getIScale:
        {
          data.enforceInterface(descriptor);
          IScale _result = this.getIScale();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 34, sent by Proxy.getIScanner.
        case TRANSACTION_getIScanner:
        {
          data.enforceInterface(descriptor);
          IScanner _result = this.getIScanner();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 35, sent by Proxy.getISignatureCapture.
        case TRANSACTION_getISignatureCapture:
        {
          data.enforceInterface(descriptor);
          ISignatureCapture _result = this.getISignatureCapture();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 36, sent by Proxy.getISmartCardRW.
        case TRANSACTION_getISmartCardRW:
        {
          data.enforceInterface(descriptor);
          ISmartCardRW _result = this.getISmartCardRW();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 37, sent by Proxy.getIToneIndicator.
        case TRANSACTION_getIToneIndicator:
        {
          data.enforceInterface(descriptor);
          IToneIndicator _result = this.getIToneIndicator();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Code 38, the highest in use, sent by Proxy.getPackageEditor.
        case TRANSACTION_getPackageEditor:
        {
          data.enforceInterface(descriptor);
          IPackageEditor _result = this.getPackageEditor();
          reply.writeNoException();
          reply.writeStrongBinder((((_result!=null))?(_result.asBinder()):(null)));
          return true;
        }
        // Codes other than INTERFACE_TRANSACTION and 1 to 38 go to Binder.onTransact, which
        // handles the platform's own codes and returns false for the rest.
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    /**
     * Client side of the service binder. Each getter is one blocking round trip, and nothing is
     * cached here, so asking for the same device twice makes two transactions.
     */
    private static class Proxy implements com.hp.android.possdk.IPOSControlSrv
    {
      private android.os.IBinder mRemote;
      /**
       * Stores the binder without checking it; a dead binder shows up only at the first transact,
       * as a RemoteException.
       */
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      /**
       * Returns the remote binder, so handing this proxy to another call forwards the service
       * itself rather than a wrapper.
       */
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      /**
       * Returns the local DESCRIPTOR without contacting the service.
       */
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      /**
       * Code 1. These steps are shared by every getter below: take two pooled parcels, write only
       * the interface token as the request, transact and wait, rethrow any exception the service
       * recorded, then turn the returned binder into the device interface through that interface's
       * own Stub.asInterface.
       */
      @Override public IJposEntryPopulator getIJposEntryPopulator() throws android.os.RemoteException
      {
        // Parcel.obtain takes a parcel from a shared pool, which is why both must be recycled in
        // the finally block and never kept.
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IJposEntryPopulator _result;
        try {
          // The token is the whole request; the service's enforceInterface rejects it unless it
          // equals the service's DESCRIPTOR.
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make this synchronous: the calling thread waits here until the service's
          // onTransact has finished, so a slow getter in the service stalls the caller.
          mRemote.transact(Stub.TRANSACTION_getIJposEntryPopulator, _data, _reply, 0);
          // Rethrows an exception the service wrote into the reply. It must run before
          // readStrongBinder because that header comes before the binder in the reply.
          _reply.readException();
          // A same-process binder comes back as the service's own object, a remote one as a new
          // proxy of that device interface, and a null binder as null.
          _result = IJposEntryPopulator.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          // Runs on every exit path, including a thrown RemoteException. _result holds an
          // interface object rather than parcel data, so it stays usable after recycling.
          _reply.recycle();
          _data.recycle();
        }
        // Reached only when neither transact nor readException threw.
        return _result;
      }
      /**
       * Sends code 2 with no arguments; the reply binder is wrapped by IBelt.Stub.asInterface.
       */
      @Override public IBelt getIBelt() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IBelt _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIBelt, _data, _reply, 0);
          _reply.readException();
          _result = IBelt.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 3 with no arguments; the reply binder is wrapped by
       * IBillAcceptor.Stub.asInterface.
       */
      @Override public IBillAcceptor getIBillAcceptor() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IBillAcceptor _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIBillAcceptor, _data, _reply, 0);
          _reply.readException();
          _result = IBillAcceptor.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 4 with no arguments; the reply binder is wrapped by
       * IBillDispenser.Stub.asInterface.
       */
      @Override public IBillDispenser getIBillDispenser() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IBillDispenser _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIBillDispenser, _data, _reply, 0);
          _reply.readException();
          _result = IBillDispenser.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 5 with no arguments; the reply binder is wrapped by
       * IBiometrics.Stub.asInterface.
       */
      @Override public IBiometrics getIBiometrics() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IBiometrics _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIBiometrics, _data, _reply, 0);
          _reply.readException();
          _result = IBiometrics.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 6 with no arguments; the reply binder is wrapped by IBumpBar.Stub.asInterface.
       */
      @Override public IBumpBar getIBumpBar() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IBumpBar _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIBumpBar, _data, _reply, 0);
          _reply.readException();
          _result = IBumpBar.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 7 with no arguments; the reply binder is wrapped by
       * ICashChanger.Stub.asInterface.
       */
      @Override public ICashChanger getICashChanger() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ICashChanger _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getICashChanger, _data, _reply, 0);
          _reply.readException();
          _result = ICashChanger.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 8 with no arguments; the reply binder is wrapped by
       * ICashDrawer.Stub.asInterface.
       */
      @Override public ICashDrawer getICashDrawer() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ICashDrawer _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getICashDrawer, _data, _reply, 0);
          _reply.readException();
          _result = ICashDrawer.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 9 with no arguments; the reply binder is wrapped by ICAT.Stub.asInterface.
       */
      @Override public ICAT getICAT() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ICAT _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getICAT, _data, _reply, 0);
          _reply.readException();
          _result = ICAT.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 10 with no arguments; the reply binder is wrapped by
       * ICheckScanner.Stub.asInterface.
       */
      @Override public ICheckScanner getICheckScanner() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ICheckScanner _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getICheckScanner, _data, _reply, 0);
          _reply.readException();
          _result = ICheckScanner.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 11 with no arguments; the reply binder is wrapped by
       * ICoinAcceptor.Stub.asInterface.
       */
      @Override public ICoinAcceptor getICoinAcceptor() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ICoinAcceptor _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getICoinAcceptor, _data, _reply, 0);
          _reply.readException();
          _result = ICoinAcceptor.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 12 with no arguments; the reply binder is wrapped by
       * ICoinDispenser.Stub.asInterface.
       */
      @Override public ICoinDispenser getICoinDispenser() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ICoinDispenser _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getICoinDispenser, _data, _reply, 0);
          _reply.readException();
          _result = ICoinDispenser.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 13 with no arguments; the reply binder is wrapped by
       * IElectronicJournal.Stub.asInterface.
       */
      @Override public IElectronicJournal getIElectronicJournal() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IElectronicJournal _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIElectronicJournal, _data, _reply, 0);
          _reply.readException();
          _result = IElectronicJournal.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 14 with no arguments; the reply binder is wrapped by
       * IElectronicValueRW.Stub.asInterface.
       */
      @Override public IElectronicValueRW getIElectronicValueRW() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IElectronicValueRW _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIElectronicValueRW, _data, _reply, 0);
          _reply.readException();
          _result = IElectronicValueRW.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 15 with no arguments; the reply binder is wrapped by
       * IFiscalPrinter.Stub.asInterface.
       */
      @Override public IFiscalPrinter getIFiscalPrinter() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IFiscalPrinter _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIFiscalPrinter, _data, _reply, 0);
          _reply.readException();
          _result = IFiscalPrinter.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 16 with no arguments; the reply binder is wrapped by IGate.Stub.asInterface.
       */
      @Override public IGate getIGate() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IGate _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIGate, _data, _reply, 0);
          _reply.readException();
          _result = IGate.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 17 with no arguments; the reply binder is wrapped by
       * IHardTotals.Stub.asInterface.
       */
      @Override public IHardTotals getIHardTotals() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IHardTotals _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIHardTotals, _data, _reply, 0);
          _reply.readException();
          _result = IHardTotals.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 18 with no arguments; the reply binder is wrapped by
       * IImageScanner.Stub.asInterface.
       */
      @Override public IImageScanner getIImageScanner() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IImageScanner _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIImageScanner, _data, _reply, 0);
          _reply.readException();
          _result = IImageScanner.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 19 with no arguments; the reply binder is wrapped by
       * IItemDispenser.Stub.asInterface.
       */
      @Override public IItemDispenser getIItemDispenser() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IItemDispenser _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIItemDispenser, _data, _reply, 0);
          _reply.readException();
          _result = IItemDispenser.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 20 with no arguments; the reply binder is wrapped by IKeylock.Stub.asInterface,
       * which returns the local object in the same process and a new IKeylock proxy otherwise.
       */
      @Override public IKeylock getIKeylock() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IKeylock _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIKeylock, _data, _reply, 0);
          _reply.readException();
          _result = IKeylock.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 21 with no arguments; the reply binder is wrapped by ILights.Stub.asInterface.
       */
      @Override public ILights getILights() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ILights _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getILights, _data, _reply, 0);
          _reply.readException();
          _result = ILights.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 22 with no arguments; the reply binder is wrapped by
       * ILineDisplay.Stub.asInterface.
       */
      @Override public ILineDisplay getILineDisplay() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ILineDisplay _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getILineDisplay, _data, _reply, 0);
          _reply.readException();
          _result = ILineDisplay.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 23 with no arguments; the reply binder is wrapped by IMICR.Stub.asInterface.
       */
      @Override public IMICR getIMICR() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IMICR _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIMICR, _data, _reply, 0);
          _reply.readException();
          _result = IMICR.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 24 with no arguments; the reply binder is wrapped by
       * IMotionSensor.Stub.asInterface.
       */
      @Override public IMotionSensor getIMotionSensor() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IMotionSensor _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIMotionSensor, _data, _reply, 0);
          _reply.readException();
          _result = IMotionSensor.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 25 with no arguments; the reply binder is wrapped by IMSR.Stub.asInterface.
       */
      @Override public IMSR getIMSR() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IMSR _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIMSR, _data, _reply, 0);
          _reply.readException();
          _result = IMSR.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 26 with no arguments; the reply binder is wrapped by IPINPad.Stub.asInterface.
       */
      @Override public IPINPad getIPINPad() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IPINPad _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIPINPad, _data, _reply, 0);
          _reply.readException();
          _result = IPINPad.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 27 with no arguments; the reply binder is wrapped by
       * IPointCardRW.Stub.asInterface.
       */
      @Override public IPointCardRW getIPointCardRW() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IPointCardRW _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIPointCardRW, _data, _reply, 0);
          _reply.readException();
          _result = IPointCardRW.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 28 with no arguments; the reply binder is wrapped by
       * IPOSKeyboard.Stub.asInterface.
       */
      @Override public IPOSKeyboard getIPOSKeyboard() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IPOSKeyboard _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIPOSKeyboard, _data, _reply, 0);
          _reply.readException();
          _result = IPOSKeyboard.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 29 with no arguments; the reply binder is wrapped by
       * IPOSPower.Stub.asInterface.
       */
      @Override public IPOSPower getIPOSPower() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IPOSPower _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIPOSPower, _data, _reply, 0);
          _reply.readException();
          _result = IPOSPower.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 30 with no arguments; the reply binder is wrapped by
       * IPOSPrinter.Stub.asInterface.
       */
      @Override public IPOSPrinter getIPOSPrinter() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IPOSPrinter _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIPOSPrinter, _data, _reply, 0);
          _reply.readException();
          _result = IPOSPrinter.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 31 with no arguments; the reply binder is wrapped by
       * IRemoteOrderDisplay.Stub.asInterface.
       */
      @Override public IRemoteOrderDisplay getIRemoteOrderDisplay() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IRemoteOrderDisplay _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIRemoteOrderDisplay, _data, _reply, 0);
          _reply.readException();
          _result = IRemoteOrderDisplay.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 32 with no arguments; the reply binder is wrapped by
       * IRFIDScanner.Stub.asInterface.
       */
      @Override public IRFIDScanner getIRFIDScanner() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IRFIDScanner _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIRFIDScanner, _data, _reply, 0);
          _reply.readException();
          _result = IRFIDScanner.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 33 with no arguments; the reply binder is wrapped by IScale.Stub.asInterface.
       */
      @Override public IScale getIScale() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IScale _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIScale, _data, _reply, 0);
          _reply.readException();
          _result = IScale.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 34 with no arguments; the reply binder is wrapped by IScanner.Stub.asInterface.
       */
      @Override public IScanner getIScanner() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IScanner _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIScanner, _data, _reply, 0);
          _reply.readException();
          _result = IScanner.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 35 with no arguments; the reply binder is wrapped by
       * ISignatureCapture.Stub.asInterface.
       */
      @Override public ISignatureCapture getISignatureCapture() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ISignatureCapture _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getISignatureCapture, _data, _reply, 0);
          _reply.readException();
          _result = ISignatureCapture.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 36 with no arguments; the reply binder is wrapped by
       * ISmartCardRW.Stub.asInterface.
       */
      @Override public ISmartCardRW getISmartCardRW() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        ISmartCardRW _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getISmartCardRW, _data, _reply, 0);
          _reply.readException();
          _result = ISmartCardRW.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 37 with no arguments; the reply binder is wrapped by
       * IToneIndicator.Stub.asInterface.
       */
      @Override public IToneIndicator getIToneIndicator() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IToneIndicator _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getIToneIndicator, _data, _reply, 0);
          _reply.readException();
          _result = IToneIndicator.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      /**
       * Sends code 38, the last one, with no arguments; the reply binder is wrapped by
       * IPackageEditor.Stub.asInterface.
       */
      @Override public IPackageEditor getPackageEditor() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        IPackageEditor _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_getPackageEditor, _data, _reply, 0);
          _reply.readException();
          _result = IPackageEditor.Stub.asInterface(_reply.readStrongBinder());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
    }
    /**
     * The Proxy sends these values and onTransact switches on them, so both ends need the same
     * list. With FIRST_CALL_TRANSACTION equal to 1, the codes run from 1 to 38. Inserting a line
     * here shifts every later code by one; for example, getIBelt would move from 2 to 3 and land
     * in the wrong case on a side that kept the old numbering.
     */
    static final int TRANSACTION_getIJposEntryPopulator = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_getIBelt = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_getIBillAcceptor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_getIBillDispenser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_getIBiometrics = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getIBumpBar = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getICashChanger = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_getICashDrawer = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    static final int TRANSACTION_getICAT = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    static final int TRANSACTION_getICheckScanner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 9);
    static final int TRANSACTION_getICoinAcceptor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 10);
    static final int TRANSACTION_getICoinDispenser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 11);
    static final int TRANSACTION_getIElectronicJournal = (android.os.IBinder.FIRST_CALL_TRANSACTION + 12);
    static final int TRANSACTION_getIElectronicValueRW = (android.os.IBinder.FIRST_CALL_TRANSACTION + 13);
    static final int TRANSACTION_getIFiscalPrinter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 14);
    static final int TRANSACTION_getIGate = (android.os.IBinder.FIRST_CALL_TRANSACTION + 15);
    static final int TRANSACTION_getIHardTotals = (android.os.IBinder.FIRST_CALL_TRANSACTION + 16);
    static final int TRANSACTION_getIImageScanner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 17);
    static final int TRANSACTION_getIItemDispenser = (android.os.IBinder.FIRST_CALL_TRANSACTION + 18);
    /**
     * 1 + 19 = 20, the code the getIKeylock case matches.
     */
    static final int TRANSACTION_getIKeylock = (android.os.IBinder.FIRST_CALL_TRANSACTION + 19);
    static final int TRANSACTION_getILights = (android.os.IBinder.FIRST_CALL_TRANSACTION + 20);
    static final int TRANSACTION_getILineDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 21);
    static final int TRANSACTION_getIMICR = (android.os.IBinder.FIRST_CALL_TRANSACTION + 22);
    static final int TRANSACTION_getIMotionSensor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 23);
    static final int TRANSACTION_getIMSR = (android.os.IBinder.FIRST_CALL_TRANSACTION + 24);
    static final int TRANSACTION_getIPINPad = (android.os.IBinder.FIRST_CALL_TRANSACTION + 25);
    static final int TRANSACTION_getIPointCardRW = (android.os.IBinder.FIRST_CALL_TRANSACTION + 26);
    static final int TRANSACTION_getIPOSKeyboard = (android.os.IBinder.FIRST_CALL_TRANSACTION + 27);
    static final int TRANSACTION_getIPOSPower = (android.os.IBinder.FIRST_CALL_TRANSACTION + 28);
    static final int TRANSACTION_getIPOSPrinter = (android.os.IBinder.FIRST_CALL_TRANSACTION + 29);
    static final int TRANSACTION_getIRemoteOrderDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 30);
    static final int TRANSACTION_getIRFIDScanner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 31);
    static final int TRANSACTION_getIScale = (android.os.IBinder.FIRST_CALL_TRANSACTION + 32);
    static final int TRANSACTION_getIScanner = (android.os.IBinder.FIRST_CALL_TRANSACTION + 33);
    static final int TRANSACTION_getISignatureCapture = (android.os.IBinder.FIRST_CALL_TRANSACTION + 34);
    static final int TRANSACTION_getISmartCardRW = (android.os.IBinder.FIRST_CALL_TRANSACTION + 35);
    static final int TRANSACTION_getIToneIndicator = (android.os.IBinder.FIRST_CALL_TRANSACTION + 36);
    /**
     * Highest code, 1 + 37 = 38; a getter appended after it would take 39 without moving any
     * existing code.
     */
    static final int TRANSACTION_getPackageEditor = (android.os.IBinder.FIRST_CALL_TRANSACTION + 37);
  }
  /**
   * These are the 38 getters a service-side Stub subclass must implement. Stub.onTransact calls
   * them in the service process, and any of them may return null, which the client receives as
   * null.
   */
  public IJposEntryPopulator getIJposEntryPopulator() throws android.os.RemoteException;
  public IBelt getIBelt() throws android.os.RemoteException;
  public IBillAcceptor getIBillAcceptor() throws android.os.RemoteException;
  public IBillDispenser getIBillDispenser() throws android.os.RemoteException;
  public IBiometrics getIBiometrics() throws android.os.RemoteException;
  public IBumpBar getIBumpBar() throws android.os.RemoteException;
  public ICashChanger getICashChanger() throws android.os.RemoteException;
  public ICashDrawer getICashDrawer() throws android.os.RemoteException;
  public ICAT getICAT() throws android.os.RemoteException;
  public ICheckScanner getICheckScanner() throws android.os.RemoteException;
  public ICoinAcceptor getICoinAcceptor() throws android.os.RemoteException;
  public ICoinDispenser getICoinDispenser() throws android.os.RemoteException;
  public IElectronicJournal getIElectronicJournal() throws android.os.RemoteException;
  public IElectronicValueRW getIElectronicValueRW() throws android.os.RemoteException;
  public IFiscalPrinter getIFiscalPrinter() throws android.os.RemoteException;
  public IGate getIGate() throws android.os.RemoteException;
  public IHardTotals getIHardTotals() throws android.os.RemoteException;
  public IImageScanner getIImageScanner() throws android.os.RemoteException;
  public IItemDispenser getIItemDispenser() throws android.os.RemoteException;
  public IKeylock getIKeylock() throws android.os.RemoteException;
  public ILights getILights() throws android.os.RemoteException;
  public ILineDisplay getILineDisplay() throws android.os.RemoteException;
  public IMICR getIMICR() throws android.os.RemoteException;
  public IMotionSensor getIMotionSensor() throws android.os.RemoteException;
  public IMSR getIMSR() throws android.os.RemoteException;
  public IPINPad getIPINPad() throws android.os.RemoteException;
  public IPointCardRW getIPointCardRW() throws android.os.RemoteException;
  public IPOSKeyboard getIPOSKeyboard() throws android.os.RemoteException;
  public IPOSPower getIPOSPower() throws android.os.RemoteException;
  public IPOSPrinter getIPOSPrinter() throws android.os.RemoteException;
  public IRemoteOrderDisplay getIRemoteOrderDisplay() throws android.os.RemoteException;
  public IRFIDScanner getIRFIDScanner() throws android.os.RemoteException;
  public IScale getIScale() throws android.os.RemoteException;
  public IScanner getIScanner() throws android.os.RemoteException;
  public ISignatureCapture getISignatureCapture() throws android.os.RemoteException;
  public ISmartCardRW getISmartCardRW() throws android.os.RemoteException;
  public IToneIndicator getIToneIndicator() throws android.os.RemoteException;
  /**
   * Travels the same way as the device getters: a binder, or null, read back through
   * IPackageEditor.Stub.asInterface.
   */
  public IPackageEditor getPackageEditor() throws android.os.RemoteException;
}
