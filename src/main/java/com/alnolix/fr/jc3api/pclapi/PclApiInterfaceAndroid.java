package com.alnolix.fr.jc3api.pclapi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;
import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.TransactionIn;
import com.alnolix.pclservice.TransactionOut;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Android PCL API interface class.<br>
 * 
 */
public abstract class PclApiInterfaceAndroid extends PclApiInterface
{
  /**
   * PCL service status.
   */
  protected static final byte PCL_CONNECTED = 16;
  
  /**
   * Android context controlling PCL service.
   */
  protected Context context_;
  
  /**
   * TCP port numbers used for PCL bridging.<br>
   * They are used to create a Dynamic Bridge between current terminal and 
   * TELIUM with provided TCP port as bridging port.<br>
   * To disable the PCL bridge creation, set this value to null or to 
   * an empty array.
   */
  protected int[] teliumTcpPorts_;
  
  /**
   * Sub-class implementation of ServiceConnection interface. 
   */
  protected PclServiceConnection pclServiceConnection_;
  
  /**
   * PCL service library.
   */
  protected PclService pclServiceLib_;  //pcl-addon lib

  /**
   * Is Android dynamic bridge started ?
   */
  protected boolean dynamicBridgeStarted_;
  
  /**
   * Is barcode opened in PCL ?
   */
  protected boolean pclBarCodeOpened_;
  
  /**
   * Is barcode scan started in PCL ?
   */
  protected boolean pclBarCodeStarted_;

  /**
   * Broadcast receiver for barcode events.
   */
  protected BarCodeReceiver pclBarCodeReceiver_;
  
  /**
   * Current PCL barcode configuration (symbologies and general settings).
   */
  protected PclApiBcrSettings pclBarCodeSettings_;
  
  /**
   * PCL barcode listener.
   */
  protected PclApiBcrListener pclBarCodeListener_;
  
  /**
   * Android PCL interface constructor.<br>
   * Initializes PCL specific members and save Android Context object for future usage.
   * 
   * @param jc3ApiCallbacks JC3API callback object (see documentation).
   * @param jc3ApiParams Parameters used by PCL interface {@link JC3ApiParams}
   * @param logger Logger object.
   * @param context Android context running PCL service and beeing sole Android resource manager.
   * @param bridgePorts Array of TCP ports running PCL dynamic bridge.
   */
  public PclApiInterfaceAndroid(JC3ApiInterface.JC3ApiCallbacks jc3ApiCallbacks, 
      JC3ApiParams jc3ApiParams,Logger logger, Context context, 
      int[] bridgePorts)
  {
    super(jc3ApiCallbacks, jc3ApiParams, logger);
    // A null or empty port array disables bridge creation.
    context_ = context;
    teliumTcpPorts_ = bridgePorts;
    //PCL specific members
    pclServiceConnection_ = null;
    pclServiceLib_ = null;
    dynamicBridgeStarted_ = false;
    //
    pclBarCodeOpened_ = false;
    pclBarCodeStarted_ = false;
    pclBarCodeReceiver_ = null;
    pclBarCodeSettings_ = null;
    pclBarCodeListener_ = null;
  }

  /**{@inheritDoc}**/
  @Override
  protected boolean doPclServiceStart()
  {
    //check members
    if (context_ == null)
      return false;
    // Returns early if a connection object already exists, so repeated starts never bind the
    // service twice.
    if (pclServiceConnection_ != null)
      return true;
    
    //create and bind service
    pclServiceConnection_ = this.new PclServiceConnection();
    Intent intent = new Intent(context_, PclService.class);
    String pairingFile = params_.getPclPairingFile();
    if (pairingFile != null)
    {
      //provide extras to PCL (connexion without commander)
      logger_.info("Binding PCL with extras !");
      logger_.info("PACKAGE_NAME : "+context_.getPackageName());
      logger_.info("FILE_NAME : "+pairingFile);
      // A pairing file lets PCL connect without a commander, and the package name tells it where
      // the file is located.
      intent.putExtra("PACKAGE_NAME", context_.getPackageName());
      intent.putExtra("FILE_NAME", pairingFile);
    }
    
    //PCL debug logs
    boolean enableLog = params_.isPclLogEnabled();
    logger_.info("ENABLE_LOG : "+enableLog);
    intent.putExtra("ENABLE_LOG", enableLog);
    //always disable logcat
    boolean enableLogcat = false;
    logger_.info("LOGGER_LOGCAT : "+enableLogcat);
    // Logcat output is always disabled. PCL logs go only to the logger home directory when one
    // exists.
    intent.putExtra("LOGGER_LOGCAT", enableLogcat);
    //store PCL logs in the logger home dir
    String loggerHome = JC3ApiUtilsAndroid.getAndroidLoggerHomeDir(logger_);
    if (loggerHome != null)
    {
      logger_.info("LOGGER_HOME_DIR : "+loggerHome);
      intent.putExtra("LOGGER_HOME_DIR", loggerHome);
    }
    
    //specific IP mode
    boolean isIp = isMediaTypeIP();
    logger_.info("IS_IP_TERMINAL : "+isIp);
    intent.putExtra("IS_IP_TERMINAL", isIp);
    
    //SSL is not used
    intent.putExtra("IS_SSL", false);
    // SSL is disabled, and the object extra is sent explicitly as null.
    intent.putExtra("SSL_OBJECT", (Serializable) null);
    
    // Success here only means the bind was accepted. The service object arrives later through
    // PclServiceConnection.
    boolean bindOk = context_.bindService(intent,pclServiceConnection_,Context.BIND_AUTO_CREATE);
    logger_.info("PCL bindService() status : "+bindOk);
    return bindOk;
  }
  
  /**{@inheritDoc}**/
  @Override
  protected boolean doPclServiceConnected(boolean[] pclConnected)
  {
    //default : not connected
    pclConnected[0] = false;
    
    //check members
    if (pclServiceConnection_ == null)
    {
      logger_.info("PCL service not yet bound");
      // Not bound yet still counts as success with pclConnected false, so the caller can keep
      // polling instead of treating it as an error.
      return true;
    }
    if (pclServiceLib_ == null)
    {
      logger_.info("PCL service not yet connected");
      // Binding is asynchronous, and pclServiceLib_ stays null until onServiceConnected runs, so
      // this is also a normal wait state.
      return true;
    }

    //update debug logs status in PCL
    if (pclServiceLib_.isDebugLogEnabled() != params_.isPclLogEnabled())
    {
      pclServiceLib_.enableDebugLog(params_.isPclLogEnabled());
      logger_.info("PCL Logs "+(pclServiceLib_.isDebugLogEnabled()?"re-enabled":"disabled")+" !");
    }
    
    //get service status -> check if connected to commander
    if (!isPclServiceConnected(pclConnected))
    {
      logger_.warn("Failed to get PCL service status");
      return false;
    }
  
    boolean result = true;
    
    //analyse results
    if (!pclConnected[0])
    {
      logger_.info("PCL state not yet connected, wait ...");
      // Losing the commander link resets the flag, so bridges are requested again once the link
      // comes back.
      dynamicBridgeStarted_ = false;
    }
    else if (teliumTcpPorts_ == null)
    {
      logger_.info("No need to start PCL bridge (TCP port not provided)");
    }
    else if (isMediaTypeIP())
    {
      //only useful for USB or serial links
      logger_.warn("Dynamic bridge is useless for the current media - skipping creation");
      // Clearing the ports makes every later poll take the "no port" branch, so IP media never
      // tries a bridge again, even if the media type changes.
      teliumTcpPorts_ = null;
    }
    else
    {
      if (!dynamicBridgeStarted_)
      {
        //start Android dynamic bridge if requested (ext params to provide TCP port(s))
        boolean localMode = params_.isPclBridgeLocal();
        int bridgeRet = 0;
        String bridgeErrMessage = "";
        
        // With an empty port array the loop never runs, bridgeRet stays 0 and the bridge is marked
        // started without any call.
        for (int i=0; i<teliumTcpPorts_.length; i++)
        {
          // Stops at the first real failure, so later ports are not tried. The started flag then
          // ends false, so the next poll retries every port, and ports already bridged come back
          // as -2 and are reused.
          if (bridgeRet != 0)
          {
            break;
          }
          
          logger_.info("Starting PCL to TELIUM bridge on port "+teliumTcpPorts_[i]+" ("+(localMode?"LOCAL":"ANY")+")");
          if (localMode)
          {
            bridgeRet = pclServiceLib_.addDynamicBridgeLocal(teliumTcpPorts_[i], 0);
          }
          else
          {
            bridgeRet = pclServiceLib_.addDynamicBridge(teliumTcpPorts_[i], 0);
          }
          
          if (bridgeRet == 0)
          {
            logger_.info("PCL bridge started on port "+teliumTcpPorts_[i]);
          }
          else
          {
            bridgeErrMessage = String.format("Failed to start PCL bridge (ret = %d)",bridgeRet);
            switch (bridgeRet)
            {
            case -1: bridgeErrMessage += " : no more available bridges"; break;
            case -2: bridgeErrMessage += " : bridge already exists"; break;
            case -3: bridgeErrMessage += " : issue during thread creation"; break;
            case -4: bridgeErrMessage += " : bridge initialization failed"; break;
            case -5: bridgeErrMessage += " : PCL service is not started"; break;
            }
    
            // -2 means the bridge already exists on that port, so it is reset to 0: the loop goes
            // on to the next port and the bridge still counts as started.
            if (bridgeRet == -2)  //-2 is not a critical error -> bridge is kept open !
            {
              logger_.warn(bridgeErrMessage);
              logger_.warn("Trying to reuse existing bridge on port "+teliumTcpPorts_[i]);
              bridgeRet = 0;
            }
            else
            {
              logger_.error(bridgeErrMessage);
              result = false;
            }
          }
        }

        //store result
        dynamicBridgeStarted_ = bridgeRet == 0 ? true : false;
      }
    }
      
    return result;
  }

  /**{@inheritDoc}**/
  @Override
  protected boolean doPclServiceStop()
  {
    //use Android context to unbind PCL service
    if (pclBarCodeOpened_)
      pclServiceBcrClose();
    // Any open barcode reader is closed above while the service is still bound, because closing
    // needs pclServiceLib_.
    if (context_ != null && pclServiceConnection_ != null)
    {
      context_.unbindService(pclServiceConnection_);
      pclServiceConnection_ = null;
      // Unbinding drops all bridges on our side, so the flag must not stay true for a later start.
      dynamicBridgeStarted_ = false;  //useless in this case
      logger_.info("PCL service unbound");  
    }
    return true;
  }

  /**{@inheritDoc}**/
  @Override
  protected String getPclVersion()
  {
    String pclVersion = null;
    if (pclServiceConnection_ != null && pclServiceLib_ != null)
    {
      //PCL version
      byte[] version = new byte[4];
      if (pclServiceLib_.getSPMCIVersion(version))
      {
        try
        {
          pclVersion = "SPMCI "+JC3ApiUtils.bytes2String(version);
        } 
        catch (UnsupportedEncodingException uee)
        {
          pclVersion = null;
        }
      }
    }
  
    if (pclVersion == null)
    {
      logger_.warn("Failed to get PCL SPMCI version !");
    }
    else
    {
      // This gives a string such as "ADDON <addon> - SPMCI <spmci>". It is null when the SPMCI
      // version could not be read.
      pclVersion = "ADDON "+pclServiceLib_.getAddonVersion()+" - "+pclVersion;
    }
    
    return pclVersion;
  }
  
  /**{@inheritDoc}**/
  @Override
  public int getBatteryLevel()
  {
    // -1 means not connected or not readable.
    int batteryLevel = -1;
    if (pclServiceConnection_ != null && pclServiceLib_ != null)
    {
      //Battery level
      int[] level = new int[1];
      if (pclServiceLib_.getBatteryLevel(level))
      {
        batteryLevel = level[0];
        logger_.info(String.format("Battery level : %d %%",batteryLevel));
      }
    }
  
    if (batteryLevel == -1)
    {
      logger_.warn("Failed to get PCL Battery Level !");
    }
    
    return batteryLevel;
  }

  /**{@inheritDoc}**/
  @Override
  public boolean getTerminalComponents(String teliumJsonFileName)
  {
    boolean result = false;
    if (pclServiceConnection_ != null && pclServiceLib_ != null)
    {
      result = pclServiceLib_.getTerminalComponents(teliumJsonFileName);
    }
      
    if (!result)
    {
      logger_.warn("Failed to get terminal components !");
    }
    else
    {
      logger_.info("Fetched terminal components into file `"+teliumJsonFileName+"'");
    }
      
    return result;
  }
  
  /**{@inheritDoc}**/
  @Override
  protected boolean doPclServiceDoUpdate(boolean[] terminalUpdated)
  {
    boolean ok = false;
    //default : terminal not updated
    terminalUpdated[0] = false;
    byte[] result = new byte[1];
    if (pclServiceConnection_ != null && pclServiceLib_ != null)
    {
      ok = pclServiceLib_.doUpdate(result);
    }
  
    if (ok)
    {
      /*
       * result = 0 means terminal updated
       */
      terminalUpdated[0] = result[0] == 0 ? true : false;
      // A result byte of 0 means the terminal was updated. Any other value is a successful call
      // with no update.
      logger_.info("PCL doUpdate OK, result : 0x"+LogUtil.getByteToHexStr(result[0])+" (terminal "+(terminalUpdated[0]?"updated":"not updated")+")");
    }
    else
    {
      logger_.warn("PCL doUpdate KO");
    }
    return ok;
  }
  
  /**
   * Fill PCL transaction input object from API transaction input object.<BR>
   * Only non null API fields are copied.
   * @param apiTransactionIn API transaction input object.
   * @param pclTransactionIn PCL transaction input object to fill.
   */
  protected void fillPclTransactionIn(PclApiTransactionIn apiTransactionIn, TransactionIn pclTransactionIn)
  {
    //amount
    if (apiTransactionIn.getAmount() != null)
      pclTransactionIn.setAmount(apiTransactionIn.getAmount());
    //terminal number
    if (apiTransactionIn.getTerminalNumber() != null)
      pclTransactionIn.setTermNum(apiTransactionIn.getTerminalNumber());
    //currency code
    if (apiTransactionIn.getCurrencyCode() != null)
      pclTransactionIn.setCurrencyCode(apiTransactionIn.getCurrencyCode());
    //operation code
    if (apiTransactionIn.getOperation() != null)
      pclTransactionIn.setOperation(apiTransactionIn.getOperation());
    //authorization type
    if (apiTransactionIn.getAuthorizationType() != null)
    {
      pclTransactionIn.setAuthorizationType(apiTransactionIn.getAuthorizationType());
    }
    //cheque control
    if (apiTransactionIn.getCtrlCheque() != null)
      pclTransactionIn.setCtrlCheque(apiTransactionIn.getCtrlCheque());
    //userData1
    if (apiTransactionIn.getUserData1() != null)
      pclTransactionIn.setUserData1(apiTransactionIn.getUserData1());
  }

  /**
   * Convert PCL transaction output object into API transaction output object.<BR>
   * API transaction out object must contain data returned by TELIUM.
   * @param pclTransactionOut PCL transaction output.
   * @param apiTransactionOut API transaction output.
   */
  protected void fillPclApiTransactionOut(TransactionOut pclTransactionOut, PclApiTransactionOut apiTransactionOut)
  {
    //amount
    if (pclTransactionOut.getAmount() != null)
      apiTransactionOut.setAmount(pclTransactionOut.getAmount());
    //get c3 error, mainly useful for not authorized result
    if (pclTransactionOut.getC3Error() != null)
      apiTransactionOut.setC3Error(pclTransactionOut.getC3Error());
    //currency code
    if (pclTransactionOut.getCurrencyCode() != null)
      apiTransactionOut.setCurrencyCode(pclTransactionOut.getCurrencyCode());
    //terminal number
    if (pclTransactionOut.getTerminalNumber() != null)
      apiTransactionOut.setTerminalNumber(pclTransactionOut.getTerminalNumber());
    //user data
    if (pclTransactionOut.getUserData() != null)
      apiTransactionOut.setUserData1(pclTransactionOut.getUserData());
    //FFU to private data
    if (pclTransactionOut.getFFU() != null)
      apiTransactionOut.setPrivateData(pclTransactionOut.getFFU());
  }
  
  /**{@inheritDoc}**/
  @Override
  public boolean pclServiceDoTransaction(PclApiTransactionIn transactionInput, PclApiTransactionOut transactionOutput)
  {
    //check connection
    if (pclServiceConnection_ == null || pclServiceLib_ == null)
    {
      logger_.warn("Cannot perform transaction, PCL is not yet ready !");
      return false;
    }
    
    //create PCL objects
    TransactionIn pclTransactionInput = new TransactionIn();
    TransactionOut pclTransactionOutput = new TransactionOut();
    
    //fill PCL input object
    fillPclTransactionIn(transactionInput, pclTransactionInput);
    
    //try to perform transaction
    boolean result = pclServiceLib_.doTransaction(pclTransactionInput, pclTransactionOutput);
    // The output object is only filled when the call succeeds. On failure it is left untouched.
    if (result)
    {
      logger_.info("PCL doTransaction OK");
      //fill PCL output object
      fillPclApiTransactionOut(pclTransactionOutput, transactionOutput);
    }
    else
    {
      logger_.warn("PCL doTransaction KO");
    }
    
    return result;
  }
  
  /**
   * Configure PCL barcode reader (PCL method).
   * @param forceApply True to force settings apply.<br>
   * Useful in case of settings validation during first barcode open.
   * @return True if processed successfully, False otherwise.
   * Processing includes :
   * <ul>
   * <li>Get barcode reader firmware version
   * <li>Get barcode reader settings version
   * <li>Compare settings version to current barcode settings hash CRC16 (skip if forceApply)
   * <li>Apply settings if needed
   * </ul>
   */
  private boolean pclServiceBcrConfigure(boolean forceApply)
  {
    //return and checked results
    byte[] returnCode = new byte[1];
    boolean nativeResult;
    int index;
    int index2;
    
    //firmware
    byte[] firmwareVersion;
    String firmwareLabel;
    
    //settings
    byte[] settingsVersion;
    int settingsSnVersion;
    String settingsHexVersion;
    String deviceSnHex;
    byte[] deviceSN;
    byte[] deviceSP;
    ByteBuffer byteBuffer;
    
    int nbSymbologies;
    int nbEnabled;
    StringBuilder symbologies;
    int[] bcrCodes;
    
    //check barcode settings
    logger_.info("PCL BCR : applying following settings if needed ... "+LS+pclBarCodeSettings_.toString());
    
    //1. get firmware version
    logger_.info("PCL BCR : getting firmware version ...");
    firmwareVersion = new byte[128];
    Arrays.fill(firmwareVersion,(byte)0x00);
    //call
    nativeResult = pclServiceLib_.bcrGetFirmwareVersion(firmwareVersion);
    //check result
    if (!pclAnalyseResult(nativeResult, "bcrGetFirmwareVersion", "failed to get firmware version !"))
    {
      return false;
    }
    //get actual length (no double 0x00) - non NULL terminated
    for (index = 0; firmwareVersion[index] != 0x00 && index < 128; index++);
    //convert
    try
    {
      firmwareLabel = JC3ApiUtils.bytes2String(firmwareVersion, 0, index);
      logger_.info("PCL BCR : firmware version `"+firmwareLabel+"'");
    }
    catch (UnsupportedEncodingException uee)
    {
      logger_.warn("Failed to decode firmware version !");
    }
    
    //2. get settings version
    logger_.info("PCL BCR : getting settings version ...");
    settingsVersion = new byte[2];
    Arrays.fill(settingsVersion,(byte)0x00);
    //call
    nativeResult = pclServiceLib_.bcrGetSettingsVersion(settingsVersion);
    //check result
    if (!pclAnalyseResult(nativeResult, "bcrGetSettingsVersion", "failed to get settings version !"))
    {
      return false;
    }
    //get settings version
    byteBuffer = new ByteBuffer(settingsVersion);
    // The reader returns the settings version as 2 bytes in network order. For example, bytes 0x12
    // 0x34 give 0x1234, and that value is compared with our CRC16.
    settingsSnVersion = JC3ApiUtils.ntohs(byteBuffer,0);
    settingsHexVersion = String.format("%04x",settingsSnVersion);
    logger_.info("PCL BCR : settings version 0x"+settingsHexVersion);
    
    //3. get terminal serial number
    deviceSN = new byte[4];
    deviceSP = new byte[4];
    //call
    nativeResult = pclServiceLib_.getTerminalInfo(deviceSN, deviceSP);
    //check result
    if (!pclAnalyseResult(nativeResult, "getTerminalInfo", "failed to get terminal info !"))
    {
      return false;
    }
    //conversion to hexa string
    deviceSnHex = String.format("%08x",
        (deviceSN[0]&0x000000FF) + ((deviceSN[1]&0x000000FF)<<8) + ((deviceSN[2]&0x000000FF)<<16) + ((deviceSN[3]&0x000000FF) << 24));
    // The serial string above is assembled little-endian. For example, deviceSN
    // {0x78,0x56,0x34,0x12} gives "12345678". It is the input of the settings CRC, so changing the
    // byte order changes every computed version and forces a reapply.
    logger_.info("PCL BCR : terminal serial number 0x"+deviceSnHex);
    
    //4. compute our settings version (hexa string CRC16)
    index = pclBarCodeSettings_.getCRC16SettingsSN(deviceSnHex);
    
    //5. compare with settings version
    if (index != settingsSnVersion || forceApply)
    {
      //6. apply settings if needed
      //6.a non volatile mode
      logger_.info("PCL BCR : setting non volatile mode to `true' ...");
      // Non volatile mode is set before any other setting so that the settings written after it
      // are stored by the reader. A failure here aborts before anything else is changed.
      nativeResult = pclServiceLib_.bcrSetNonVolatileMode(1, returnCode);
      if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrSetNonVolatileMode", "failed to set non volatile mode !"))
      {
        return false;
      }
      //6.b reader mode
      if (pclBarCodeSettings_.getScanMode() != null)
      {
        logger_.info("PCL BCR : setting reader mode to `"+pclBarCodeSettings_.getScanMode().getLabel()+"' ...");
        nativeResult = pclServiceLib_.bcrSetReaderMode(pclBarCodeSettings_.getScanMode().getValue(), returnCode);
        if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrSetReaderMode", "failed to set reader mode !"))
        {
          return false;
        }
      }
      //6.c good scan beep
      if (pclBarCodeSettings_.getGoodScanBeep() != null)
      {
        logger_.info("PCL BCR : setting good scan beep to `"+pclBarCodeSettings_.getGoodScanBeep().getLabel()+"' ...");
        nativeResult = pclServiceLib_.bcrSetGoodScanBeep(pclBarCodeSettings_.getGoodScanBeep().getValue(), returnCode);
        if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrSetGoodScanBeep", "failed to set good scan beep !"))
        {
          return false;
        }
      }
      //6.d imager mode
      if (pclBarCodeSettings_.getImagerMode() != null)
      {
        logger_.info("PCL BCR : setting imager mode to `"+pclBarCodeSettings_.getImagerMode().getLabel()+"' ...");
        nativeResult = pclServiceLib_.bcrSetImagerMode(pclBarCodeSettings_.getImagerMode().getValue(), returnCode);
        if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrSetImagerMode", "failed to set imager mode !"))
        {
          return false;
        }
      }
      //6.e lighting mode
      if (pclBarCodeSettings_.getLightingMode() != null)
      {
        logger_.info("PCL BCR : setting lighting mode to `"+pclBarCodeSettings_.getLightingMode().getLabel()+"' ...");
        nativeResult = pclServiceLib_.bcrSetLightingMode(pclBarCodeSettings_.getLightingMode().getValue(), returnCode);
        // Only this setting may fail without aborting. The remaining settings and the version
        // update still run.
        if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrSetLightingMode", "failed to set lighting mode !"))
        {
          //lighting mode error is not fatal
          logger_.warn("PCL BCR : skipping lighting mode error (workaround SUPTEL-11645)");
        }
      }
      //6.f beep
      if (pclBarCodeSettings_.getBeepFrequency() != -1 && pclBarCodeSettings_.getBeepDuration() != -1)
      {
        // A frequency or duration of -1 means unset. The beep is only sent when both are set.
        logger_.info("PCL BCR : setting beep with "+pclBarCodeSettings_.getBeepFrequency()+"Hz frequency and "+
            pclBarCodeSettings_.getBeepDuration()+"ms duration ...");
        nativeResult = pclServiceLib_.bcrSetBeep(pclBarCodeSettings_.getBeepFrequency(), pclBarCodeSettings_.getBeepDuration(), returnCode);
        if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrSetBeep", "failed to set beep !"))
        {
          return false;
        }
      }
      //6.g trigger
      logger_.info("PCL BCR : setting trigger to `"+pclBarCodeSettings_.isEnableTrigger()+"' ...");
      nativeResult = pclServiceLib_.bcrEnableTrigger(pclBarCodeSettings_.isEnableTrigger()?1:0, returnCode);
      if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrEnableTrigger", "failed to set trigger !"))
      {
        return false;
      }
      //6.h symbologies
      if (pclBarCodeSettings_.getSymbologies() != null)
      {
        // An empty list is rejected before the disable-all call, so this path never leaves the
        // reader with every symbology disabled.
        if (pclBarCodeSettings_.getSymbologies().length == 0)
        {
          logger_.error("No symbologies enabled !");
          return false;
        }
        
        // disable all symbologies
        logger_.info("PCL BCR : disabling all symbologies ...");
        // Everything is disabled first, so after the enable call the active set matches the
        // requested list exactly and earlier enables do not linger.
        bcrCodes = new int[1];
        bcrCodes[0] = PclApiBcrSettings.Symbologies.SYMBOLOGY_ALL_SYMBOLOGIES.getValue();
        nativeResult = pclServiceLib_.bcrDisableSymbologies(bcrCodes,1,returnCode);
        if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrDisableSymbologies", "failed to disable all symbologies !"))
        {
          return false;
        }
        
        // enable requested symbologies if possible
        bcrCodes = new int[pclBarCodeSettings_.getSymbologies().length];
        symbologies = new StringBuilder();
        for (index2=0,nbEnabled=0; index2<pclBarCodeSettings_.getSymbologies().length; index2++)
        {
          bcrCodes[index2] = pclBarCodeSettings_.getSymbologies()[index2].getValue();
          if (symbologies.length() > 0)
            symbologies.append(";");
          symbologies.append(pclBarCodeSettings_.getSymbologies()[index2].getLabel());
          nbEnabled++;
        }
        
        // The count passed to the reader is the array length, so all requested entries are sent.
        nbSymbologies = bcrCodes.length;
        logger_.info("PCL BCR : enabling "+nbEnabled+" symbologies `"+symbologies+"' ...");
        nativeResult = pclServiceLib_.bcrEnableSymbologies(bcrCodes,nbSymbologies,returnCode);
        if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrEnableSymbologies", "failed to enable symbologies !"))
        {
          return false;
        }
      }
      
      //7. update settings serial number
      settingsHexVersion = String.format("%04x",index);
      logger_.info("PCL BCR : setting settings version to 0x"+settingsHexVersion+" ...");
      byteBuffer = new ByteBuffer();
      JC3ApiUtils.htons(index, byteBuffer);
      nativeResult = pclServiceLib_.bcrSetSettingsVersion(byteBuffer.getArray(), returnCode);
      if (!pclAnalyseResult(nativeResult, returnCode[0], "bcrSetSettingsVersion", "failed to set settings version !"))
      {
        return false;
      }
    }
    else
    {
      //8. settings versions are equal => nothing to do
      logger_.info("PCL BCR : settings are up-to-date 0x"+settingsHexVersion+" => no need to apply them again");
    }

    return true;
  }
  
  /**{@inheritDoc}**/
  @Override
  public boolean pclServiceBcrOpen(int inactivityTimeout, PclApiBcrSettings settings, PclApiBcrListener listener)
  {
    //check connection
    if (pclServiceConnection_ == null || pclServiceLib_ == null)
    {
      logger_.error("PCL BCR : cannot open reader, PCL is not yet ready !");
      return false;
    }
    
    //force close scan + unregister receiver
    pclServiceBcrClose();
    
    //1. set current barcode settings / listener internal references
    pclBarCodeSettings_ = settings;
    pclBarCodeListener_ = listener;
    
    //return and checked results
    byte[] returnCode = new byte[1];
    boolean nativeResult;
    
    //2. open barcode in PCL
    if (inactivityTimeout == -1)
    {
      logger_.info("PCL BCR : opening reader with default inactivity timeout ..."); 
      nativeResult = pclServiceLib_.openBarcode(returnCode);
      if (!pclAnalyseResult(nativeResult, returnCode[0], "openBarcode", "failed to open reader !"))
      {
        return false;
      }   
    }
    else
    {
      // The timeout unit is 1/100 s, as this log divides by 100. For example, 3000 gives 30
      // seconds. -1 selects the reader's own default.
      logger_.info("PCL BCR : opening reader with "+(inactivityTimeout/100)+" seconds inactivity timeout ..."); 
      nativeResult = pclServiceLib_.openBarcodeWithInactivityTo(inactivityTimeout,returnCode);
      if (!pclAnalyseResult(nativeResult, returnCode[0], "openBarcodeWithInactivityTo", "failed to open reader !"))
      {
        return false;
      }
    }
    
    //3. configure barcode reader if needed
    if (pclBarCodeSettings_ != null)
    {
      // This is not forced, so settings are only rewritten when the stored version differs from
      // our CRC.
      nativeResult = pclServiceBcrConfigure(false);
      if (!nativeResult)
      {
        // A configuration failure also closes the reader and drops settings and listener, so no
        // half-configured reader is left open.
        pclServiceBcrClose();
        return false;
      }
    }
    
    //4. Android specific step for broadcast receiver registration
    if (context_!= null && pclBarCodeReceiver_ == null)
    {
      logger_.info("PCL BCR : registering barcode receiver ..."); 
      pclBarCodeReceiver_ = this.new BarCodeReceiver();
      IntentFilter filter = new IntentFilter("com.alnolix.pclservice.action.BARCODE_EVENT");
      filter.addAction("com.alnolix.pclservice.action.BARCODE_CLOSED");
      //Android register (barcode events are only sent by the PCL service of this application)
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
      {
        // From Android 13 a runtime receiver must state whether it is exported. It is not
        // exported, so only this application's PCL service delivers barcode events.
        context_.registerReceiver(pclBarCodeReceiver_, filter, Context.RECEIVER_NOT_EXPORTED);
      }
      else
      {
        context_.registerReceiver(pclBarCodeReceiver_, filter);
      }
      logger_.info("PCL BCR : barcode receiver registered"); 
    }
    pclBarCodeOpened_ = true;
    
    // This reflects the open call, or the configure call when settings were provided.
    return nativeResult;
  }

  /**{@inheritDoc}**/
  @Override
  public boolean pclServiceBcrClose()
  {
    // The public close always stops scanning and closes the reader on the terminal.
    return pclServiceBcrClose(true);
  }
  
  /**
   * Close barcode reader on PCL and stop broadcast receiver.
   * @param stopScanAndCloseReader To stop scan and close reader.<br>
   * Be careful because this action is longer due to {@link PclService#closeBarcode} API call.
   * @return True if successfully closed, False otherwise.
   */
  private boolean pclServiceBcrClose(boolean stopScanAndCloseReader)
  {
    //check connection
    if (pclServiceConnection_ == null || pclServiceLib_ == null)
    {
      logger_.warn("PCL BCR : cannot close reader, PCL is not yet ready !");
      return false;
    }
    
    //Android specific step to stop Broadcast Receiver
    if (context_!= null && pclBarCodeReceiver_ != null)
    {
      // The receiver is removed first, so no barcode event reaches the listener while the reader
      // is being torn down.
      context_.unregisterReceiver(pclBarCodeReceiver_);
      pclBarCodeReceiver_ = null;
      logger_.info("PCL barcode receiver unregistered"); 
    }
    
    //reset internal members
    pclBarCodeSettings_ = null;
    pclBarCodeListener_ = null;
    
    //return and checked results
    boolean result = true;
    byte[] returnCode = new byte[1];
    
    // false is used when the service reported BARCODE_CLOSED: the reader is already closed, so
    // only the local state is reset and closeBarcode is not called.
    if (stopScanAndCloseReader)
    {
      //stop scan if needed
      if (pclBarCodeStarted_)
        pclServiceBcrStopScan();
      
      //close reader
      logger_.info("PCL BCR : closing reader ..."); 
      result = pclServiceLib_.closeBarcode(returnCode);
      //analyse result
      if (!pclAnalyseResult(result, returnCode[0], "closeBarcode", "failed to close reader !"))
      {
        result = false;
      }
    }
  
    //PCL has stopped barcode scan & closed reader
    pclBarCodeOpened_ = false;
    // Both flags are cleared even when closeBarcode fails, so a later open starts from a closed
    // state.
    pclBarCodeStarted_ = false;
    
    return result;
  }
  
  /**{@inheritDoc}**/
  @Override
  public boolean pclServiceBcrStartScan()
  {
    //check connection
    if (pclServiceConnection_ == null || pclServiceLib_ == null)
    {
      logger_.error("PCL BCR : cannot start scan, PCL is not yet ready !");
      return false;
    }
    
    //return and checked results
    boolean result = false;
    byte[] returnCode = new byte[1];
    
    //main process
    if (!pclBarCodeOpened_)
    {
      logger_.error("PCL BCR : cannot start scan, barcode reader is not opened !");
    }
    else
    {
      if (pclBarCodeStarted_)
      {
        logger_.warn("PCL BCR : scan is already started !");
        // A second start is not an error and reports success without calling the reader.
        result = true;
      }
      else
      {
        //start scan
        logger_.info("PCL BCR : starting scan ..."); 
        boolean nativeResult = pclServiceLib_.bcrStartScan(returnCode);
        //analyse result
        if (pclAnalyseResult(nativeResult, returnCode[0], "bcrStartScan", "failed to start scan !"))
        {
          result = nativeResult;
          // The flag only changes when the reader confirms, so a failed start can be retried.
          pclBarCodeStarted_ = true;
        }
      }
    }
    
    return result;
  }

  /**{@inheritDoc}**/
  @Override
  public boolean pclServiceBcrStopScan()
  {
    //check connection
    if (pclServiceConnection_ == null || pclServiceLib_ == null)
    {
      logger_.error("PCL BCR : cannot stop scan, PCL is not yet ready !");
      return false;
    }
    
    //return and checked results
    boolean result = false;
    byte[] returnCode = new byte[1];
    
    if (!pclBarCodeOpened_)
    {
      logger_.error("PCL BCR : cannot stop scan, barcode reader is not opened !");
    }
    else
    {
      if (!pclBarCodeStarted_)
      {
        logger_.error("PCL BCR : cannot stop scan, scan is not started !");
      }
      else
      {
        //stop scan
        logger_.info("PCL BCR : stopping scan ..."); 
        boolean nativeResult = pclServiceLib_.bcrStopScan(returnCode);
        //analyse result
        if (pclAnalyseResult(nativeResult, returnCode[0], "bcrStopScan", "failed to stop scan !"))
        {
          result = nativeResult;
          // Scanning stays marked as started if the stop fails.
          pclBarCodeStarted_ = false;
        }
      }
    }
    
    return result;
  }
  
  /**
   * Get PCL service connection status.
   * @param pclConnected Output : True if PCL is connected.
   * @return True if status was retrieved, False otherwise.
   */
  protected abstract boolean isPclServiceConnected(boolean[] pclConnected);
  
  /**
   * Defines actions at ServiceConnection connection and disconnection.
   */
  class PclServiceConnection implements ServiceConnection
  {
    /**{@inheritDoc}**/
    @Override
    public void onServiceConnected(ComponentName className, IBinder service)
    {
      logger_.info("PCL service connected");
      PclService.LocalBinder binder = (PclService.LocalBinder)service;
      // LocalBinder means the service runs in this process, so it is used directly through the
      // returned object.
      pclServiceLib_ = binder.getService();
    }

    /**{@inheritDoc}**/
    @Override
    public void onServiceDisconnected(ComponentName className)
    {
      // The connection object is kept, so a new start will not bind again. Until the system
      // reconnects, every operation reports that PCL is not ready.
      pclServiceLib_ = null;
      logger_.info("PCL service disconnected");
    }
  }
  
  /**
   * Android Broadcast receiver.<br>
   * Intents (EXTRA values) received :<br>
   * - action value "com.alnolix.pclservice.action.BARCODE_EVENT" &rarr; data scan<br>
   * - action value "com.alnolix.pclservice.action.BARCODE_CLOSED" &rarr; reader closed<br>
   * 
   * Action EVENT fields :<br>
   * - byte[] "barcode" : data scanned<br>
   * - int "barcode_symbology" : symbology scanned<br>
   */
  class BarCodeReceiver extends BroadcastReceiver
  {
    /**{@inheritDoc}**/
    @Override
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      logger_.info("Barcode receiver received action `"+action+"'");
      
      if (action.equals("com.alnolix.pclservice.action.BARCODE_CLOSED"))
      {
        //inform listener if it exists
        if (pclBarCodeListener_ != null)
        {
          // The listener is called before the internal close, because that close clears the
          // listener reference.
          pclBarCodeListener_.onBarCodeClosed();
        }
        //internal closing
        pclServiceBcrClose(false);
      }
      else if (action.equals("com.alnolix.pclservice.action.BARCODE_EVENT"))
      {
        //get pointer on data and symbology
        byte[] data = intent.getByteArrayExtra("barcode");
        try
        {
          String dataString = JC3ApiUtils.bytes2String(data);
          logger_.info("Barcode value : "+dataString);
        }
        catch (UnsupportedEncodingException uee)
        {
          logger_.warn("Failed to decode barcode data");
        }
        // -2 is the value used when the intent carries no symbology.
        int symbology = intent.getIntExtra("barcode_symbology", -2);
        String symbologyLabel = pclServiceLib_.bcrSymbologyToText(symbology);
        logger_.info("Barcode symbology : "+symbology+" - "+symbologyLabel);
        
        if (pclBarCodeListener_ != null)
        {
          pclBarCodeListener_.onBarCodeReceived(data, symbology, symbologyLabel);
        }
      }
      else
      {
        logger_.warn("Unknown barcode receiver action !");
      }
    }
  }

}
