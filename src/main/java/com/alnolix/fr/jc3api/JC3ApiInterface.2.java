package com.alnolix.fr.jc3api;

import com.alnolix.de.jutils.ByteBuffer;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;

/****************************************************************************************************************************************************************************
 * Define public interface for JC3Api
 ****************************************************************************************************************************************************************************
 */
public abstract class JC3ApiInterface
  implements
    JC3ApiConstants,
    JC3ApiInterfaceLite
{
  /**************************************************************************************************************************************************************************
   * Protected/Private Attributes
   **************************************************************************************************************************************************************************
   */
  protected JC3ApiParams params_;
  protected Logger logger_;
  /**
   * Used by the overloads of processC3SendOfflineTransactions that take no explicit maximum.
   */
  protected int maxOfflineTrnsToUpload_;                             // Default number of offline transactions to upload per request
  /**
   * The operation last started by this instance; each process method sets it before building its
   * command.
   */
  protected C3Operations c3Operation_;
  
  /**************************************************************************************************************************************************************************
   * JC3Api primitives processors :
   *          - C3 operations, see C3Operations enum in JC3ApiConstants for list of currently supported operation
   *              processC3CardReaderTest
   *              processC3MagneticCardReaderTest
   *              processC3ChipCardReaderTest
   *              processC3ContactlessCardReaderTest
   *              processC3CallTMS
   *              processC3LocalDownload
   *              processC3AutoTest
   *              processC3ForceOfflineMode
   *              processC3ExitOfflineMode
   *              processC3SendOfflineTransactions
   *              processC3SendOfflineTransactionsAll
   *              processC3GetNumOfOfflineTransactions
   *              processC3GetUCI
   *              processC3RebootTerminal
   *              processC3TransparentModeOpen
   *              processC3TransparentModeExec
   *              processC3TransparentModeClose
   *              processC3TransparentModePrintText
   *              processC3TransparentModePrintBitmap
   *              processC3TransparentModePrintMultiple
   *              processC3RemoteC3ConfigGetParam
   *              processC3RemoteC3ConfigSetParam
   *              processC3GetTerminalSettings
   *              processC3PingAxis
   **************************************************************************************************************************************************************************
   */
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3CardReaderTest(String relPortNb, String tenderType, String cReaderType)
  {
    C3Operations c3Operations = null;
    // Candidate operations, checked in this order; the first whose reader type equals cReaderType
    // wins, so if two entries shared a reader type, only the earlier one could ever be chosen.
    C3Operations[] c3OperationsList = {
      C3Operations.C3_OPERATION_CARDREADER_TEST_ISO2,
      C3Operations.C3_OPERATION_CARDREADER_TEST_CHIP,
      C3Operations.C3_OPERATION_CARDREADER_TEST_ALL,
      C3Operations.C3_OPERATION_CARDREADER_TEST_CONTACTLESS_FELICA,
      C3Operations.C3_OPERATION_CARDREADER_TEST_CONTACTLESS_CALIPSO,
      C3Operations.C3_OPERATION_CARDREADER_TEST_CONTACTLESS_MIFARE,
      C3Operations.C3_OPERATION_CARDREADER_TEST_BADGE_AIR,
      C3Operations.C3_OPERATION_CARDREADER_TEST_ISO1_ISO2,
      C3Operations.C3_OPERATION_CARDREADER_TEST_ISO1,
    };
    
    for (C3Operations tmpC3Operations : c3OperationsList)
    {
      // cReaderType is the argument to equals, so a null value matches no entry and ends in the
      // error branch.
      if (tmpC3Operations.getReaderType().equals(cReaderType))
      {
        // Call appropriate operation
        c3Operations = tmpC3Operations;       
        break;
      }
    }
    
    if (c3Operations != null)
    {
      return processC3CardReaderTest(relPortNb, tenderType, c3Operations);
    }
    else
    {
      logger_.warn("Card Reader Test with cReaderType `"+cReaderType+"' not supported");
      // An unknown reader type is answered locally with an invalid-parameter error; no command
      // reaches the terminal.
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3CardReaderTest(String relPortNb, String cReaderType)
  {
    return processC3CardReaderTest(relPortNb, null, cReaderType);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3MagneticCardReaderTest(String relPortNb, String tenderType)
  {
    // The magnetic, chip and contactless variants just pick the reader type of a fixed operation
    // and go through the lookup above.
    return processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_ISO2.getReaderType());
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3MagneticCardReaderTest(String relPortNb)
  {
    return processC3MagneticCardReaderTest(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3RspnExt processC3MagneticCardReaderIso1Iso2Test(String relPortNb, String tenderType)
  {
    return JC3ApiC3RspnExt.safecastC3Rspn(processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_ISO1_ISO2.getReaderType()));
  }

  /** {@inheritDoc} */
  public JC3ApiC3RspnExt processC3MagneticCardReaderIso1Iso2Test(String relPortNb)
  {
    return JC3ApiC3RspnExt.safecastC3Rspn(processC3MagneticCardReaderIso1Iso2Test(relPortNb, null));
  }

  /** {@inheritDoc} */
  public JC3ApiC3RspnExt processC3MagneticCardReaderIso1Test(String relPortNb, String tenderType)
  {
    return JC3ApiC3RspnExt.safecastC3Rspn(processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_ISO1.getReaderType()));
  }

  /** {@inheritDoc} */
  public JC3ApiC3RspnExt processC3MagneticCardReaderIso1Test(String relPortNb)
  {
    return JC3ApiC3RspnExt.safecastC3Rspn(processC3MagneticCardReaderIso1Test(relPortNb, null));
  }
  
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ChipCardReaderTest(String relPortNb, String tenderType)
  {
    return processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_CHIP.getReaderType());
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ChipCardReaderTest(String relPortNb)
  {
    return processC3ChipCardReaderTest(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ContactlessCardReaderTest(String relPortNb, String tenderType)
  {
    return processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_ALL.getReaderType());
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ContactlessCardReaderTest(String relPortNb)
  {
    return processC3ContactlessCardReaderTest(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3CallTMS(String relPortNb, String tenderType)
  {
    // Every operation records itself in c3Operation_ before its command is built, so the state
    // always matches the command last sent by this instance.
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_TMS_DOWNLOAD;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3CallTMS(String relPortNb)
  {
    return processC3CallTMS(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3LocalDownload(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_LOCAL_DOWNLOAD;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3LocalDownload(String relPortNb)
  {
    return processC3LocalDownload(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3LocalDownloadExt(String relPortNb, String tenderType, String downloadFile)
  {
    // Names longer than 64 characters cannot fit in the two user data fields and are refused
    // before any command is built.
    if (downloadFile.length() > 64)
    {
      logger_.warn("Invalid file to download `"+downloadFile+"' (too long)");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }

    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_LOCAL_DOWNLOAD;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    // The name is split into two fields of at most 32 characters each, which is why the limit
    // above is 64. Example: a 40-character name sends its first 32 characters in cUserData1 and
    // the other 8 in cUserData2.
    if (downloadFile.length() > 32)
    {
      c3Cmde.setcUserData1(downloadFile.substring(0, 32));
      c3Cmde.setcUserData2(downloadFile.substring(32));
    }
    else
    {
      c3Cmde.setcUserData1(downloadFile);
    }
    
    return processC3Cmde(c3Cmde);    
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3LocalDownloadExt(String relPortNb, String downloadFile)
  {
    return processC3LocalDownloadExt(relPortNb, null, downloadFile);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3AutoTest(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_AUTO_TEST;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3AutoTest(String relPortNb)
  {
    return processC3AutoTest(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3PingAxis(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_PING_AXIS;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3PingAxis(String relPortNb)
  {
    return processC3PingAxis(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ForceOfflineMode(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_FORCE_OFFLINE_MODE;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
    // The offline mode change is logged only when a response came back with error code 0.
    if (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0)
    {
      JC3ApiUtils.logOfflineModeResponse(logger_, true, c3Rspn);
    }
    
    return c3Rspn;
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ForceOfflineMode(String relPortNb)
  {
    return processC3ForceOfflineMode(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ExitOfflineMode(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_EXIT_OFFLINE_MODE;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    JC3ApiC3Rspn c3Rspn =  processC3Cmde(c3Cmde);
    if (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0)
    {
      JC3ApiUtils.logOfflineModeResponse(logger_, false, c3Rspn);
    }
    
    return c3Rspn;
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ExitOfflineMode(String relPortNb)
  {
    return processC3ExitOfflineMode(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactions(String relPortNb, String tenderType, int maxOfflineTrnsToUpload)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_SEND_OFFLINE_TRANSACTIONS;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    // -1 means "upload all transactions", so cUserData1 is left unset; any other value, 0
    // included, is sent as the maximum count.
    if (maxOfflineTrnsToUpload != -1)
    {
      // -1 means "upload all transactions" : don't set the value in this case
      c3Cmde.setcUserData1(Integer.toString(maxOfflineTrnsToUpload));
    }
    
    JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
    if (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0)
    {
      // The parsed result is logged only when it is not null; index 0 is the number sent and index
      // 1 the number remaining.
      int[] sendOfflineTransactionsResult = JC3ApiUtils.parseSendOfflineTransactionsResponse(c3Rspn.getcUserData2());
      if (sendOfflineTransactionsResult != null)
      {
        logger_.info("Offline transactions upload -> "+sendOfflineTransactionsResult[0]+" sent / "+sendOfflineTransactionsResult[1]+" remaining");
      }
    }
    
    return c3Rspn;
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactions(String relPortNb, int maxOfflineTrnsToUpload)
  {
    return processC3SendOfflineTransactions(relPortNb, null, maxOfflineTrnsToUpload);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactions(String relPortNb, String tenderType)
  {
    // Overloads without an explicit maximum use maxOfflineTrnsToUpload_ as set on this instance.
    return processC3SendOfflineTransactions(relPortNb, tenderType, maxOfflineTrnsToUpload_);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactions(String relPortNb)
  {
    return processC3SendOfflineTransactions(relPortNb, null, maxOfflineTrnsToUpload_);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactionsAll(String relPortNb)
  {
    return processC3SendOfflineTransactions(relPortNb, -1);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3GetNumOfOfflineTransactions(String relPortNb)
  {
    // Asking to upload at most 0 transactions sends nothing, so only the count reply is of use;
    // the sent/remaining numbers are logged from cUserData2.
    return processC3SendOfflineTransactions(relPortNb, 0);
  }
  
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3GetUCI(String relPortNb, String tenderType, boolean requestTermUCIIs, boolean requestMenuUCIIs, boolean requestStrUCIs)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_GET_UCI;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);

    // One '0'/'1' character per requested UCI kind, in the order terminal, menu, string. Example:
    // terminal and string only gives "101".
    String cOption = (requestTermUCIIs?"1":"0") + (requestMenuUCIIs?"1":"0") + (requestStrUCIs?"1":"0");
    c3Cmde.setcOption(cOption);
    return processC3Cmde(c3Cmde);      
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3GetUCI(String relPortNb, boolean requestTermUCIIs, boolean requestMenuUCIIs, boolean requestStrUCIs)
  {
    return processC3GetUCI(relPortNb, null, requestTermUCIIs, requestMenuUCIIs, requestStrUCIs);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3RebootTerminal(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_REBOOT_TERMINAL;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3RebootTerminal(String relPortNb)
  {
    return processC3RebootTerminal(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModeOpen(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_OPEN;
    // The tender type is not passed to getC3Cmde here; it is set just below as the operation's own
    // tender type followed by the caller's value.
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
    // A null tenderType is appended as the text "null".
    c3Cmde.setcTenderType(c3OperationTmp.getTenderType()+tenderType);
    // The reader type is forced to "0" when transparent mode is opened.
    c3Cmde.setcReaderType("0");
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModeExec(String relPortNb, String tenderType, byte[] apdu)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
    c3Cmde.setcTenderType(c3OperationTmp.getTenderType()+tenderType);
    // The "APDU" marker in cUserData1 goes with the raw APDU bytes set next.
    c3Cmde.setcUserData1("APDU");
    c3Cmde.setApdu(apdu);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModeClose(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_CLOSE;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
    c3Cmde.setcTenderType(c3OperationTmp.getTenderType()+tenderType);

    return processC3Cmde(c3Cmde);
  }

  protected JC3ApiC3Rspn processC3TransparentModePrint(String relPortNb, C3Operations c3OperationTmp, byte[] ticket)
  {
    this.c3Operation_ = c3OperationTmp;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
    
    // Only text and bitmap printing are handled here; any other operation is rejected without a
    // command being sent. The "POSTXT" and "POSBMP" markers tell the two payload kinds apart.
    switch(c3OperationTmp)
    {
      case C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT:
        c3Cmde.setcUserData1("POSTXT");
        c3Cmde.setTicket(ticket);
        break;
      case C3_OPERATION_TRANSPARENT_MODE_PRINT_BITMAP:
        c3Cmde.setcUserData1("POSBMP");
        c3Cmde.setTicket(ticket);
        break;
      default:
        logger_.warn("Operation `"+c3OperationTmp.getLabel()+"' is not supported by `"+params_.getC3Type()+"'");
        return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    } 
    
    return processC3Cmde(c3Cmde);
  }
  
  protected byte[] ticketLinesToBuffer(String[] ticketLines, boolean trailingNewLine) throws UnsupportedEncodingException
  {
    ByteBuffer textBuffer = new ByteBuffer();
    
    // Convert ticket lines to be printed to buffer
    for (int i=0;i<ticketLines.length;i++)
    {
      textBuffer.append(JC3ApiUtils.string2Bytes(ticketLines[i]));
      // Lines are joined with a single newline byte (10); no newline follows the last line, so the
      // padding step alone decides how the ticket ends.
      if (i<ticketLines.length-1)
      {
        // Add \n char when we're not dealing with the last line
        textBuffer.append(10);
      }
    }
    
    if (trailingNewLine)
    {
      // Pad the end of the ticket up to five newlines
      int trailingNewLines = 0;
      
      // An empty buffer, as with an empty line array, skips the count and receives all five
      // newlines.
      if (textBuffer.getLength() > 0)
      {
        // Count number of newlines already present at the end of the ticket
        int k = textBuffer.getLength()-1;
        // The scan stops at index 1, so byte 0 is never counted even when it is a newline; a
        // ticket made only of newlines is counted one short.
        while (k > 0 && textBuffer.getArray()[k] == '\n')
        {
          trailingNewLines++;
          k--;
        }
      }
      
      // Tops the tail up to five newlines in total, counting those already there. Example: a
      // ticket ending in two newlines gets three more; one ending in five or more gets none.
      int trailingNewLineToAdd =  5-trailingNewLines;
      if (trailingNewLineToAdd > 0)
      {
        for (int i=0;i<trailingNewLineToAdd;i++)
        {
          textBuffer.append(10);
        }
      }
    }
    
    return textBuffer.getArray();
  }

  protected byte[] ticketLinesToBuffer(String[] ticketLines) throws UnsupportedEncodingException
  {
    return ticketLinesToBuffer(ticketLines, true);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModePrintText(String relPortNb, String[] ticketLines, boolean trailingNewLine)
  {
    byte[] ticket = null;
    try
    {
      ticket = ticketLinesToBuffer(ticketLines, trailingNewLine);
    }
    catch(UnsupportedEncodingException e)
    {
      logger_.error("Failed to convert ticket lines to buffer : "+e);
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    // The current operation is recorded here and again inside processC3TransparentModePrint; both
    // set the same value.
    return processC3TransparentModePrint(relPortNb, this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT, ticket);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModePrintText(String relPortNb, String[] ticketLines)
  {
    return processC3TransparentModePrintText(relPortNb, ticketLines, true);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModePrintBitmap(String relPortNb, byte[] bitmapFile)
  {
    // Bitmaps are capped at 6144 bytes (6 KB); a null bitmap is refused the same way.
    if (bitmapFile == null || bitmapFile.length > 6144) // Bitmap file must be at most 6 KB
    {
      logger_.warn("Invalid bitmap file provided (null or > 6 Kb)");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    else
    {
      logger_.info("Transparent Mode Print bitmap (size = "+bitmapFile.length+" bytes)");
      return processC3TransparentModePrint(relPortNb, this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_BITMAP, bitmapFile);      
    }
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModePrintMultiple(String relPortNb, Object... objectsToPrint)
  {
    JC3ApiC3Rspn c3Rspn = null;
    boolean printSuccessful = true;
    
    // An empty or null object list is rejected before anything is sent to the terminal.
    if (objectsToPrint == null || objectsToPrint.length < 1)
    {
      logger_.warn("Invalid print objects provided");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    else
    {
      for (int i=0;i<objectsToPrint.length;i++)
      {
        // Only the last object may get trailing paper-feed padding, so text printed before a
        // following object is not padded.
        boolean lastObject = (i==objectsToPrint.length-1);
        Object objectToPrint = objectsToPrint[i];
        
        boolean stringArrayToPrint = (objectToPrint instanceof String[]);
        boolean bitmapToPrint = (objectToPrint instanceof byte[]);
        
        // Print object
        if (stringArrayToPrint)
        {
          // Print ticket
          c3Rspn = processC3TransparentModePrintText(relPortNb, (String[])objectToPrint, lastObject);
        }
        else if (bitmapToPrint)
        {
          // Print logo
          c3Rspn = processC3TransparentModePrintBitmap(relPortNb, (byte[])objectToPrint);
        }
        else 
        {
          // Objects that are neither String[] nor byte[] are treated as a failed print and end the
          // loop.
          c3Rspn = null;
        }
        // The first failure stops the loop, and the failing response (or null) is returned, so
        // later objects are never printed.
        printSuccessful = (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0);
            
        if (!printSuccessful)
        {
          logger_.error("Failed to print object "+(i+1));
          break;
        }
        else
        {
          // A bitmap leaves no newline padding behind, so a final bitmap is followed by an empty
          // text print, which the padding step turns into five newlines.
          if (lastObject && bitmapToPrint)
          {
            // Ending with a bitmap : print an empty text to feed the paper
            c3Rspn = processC3TransparentModePrintText(relPortNb, new String[]{}, true);
            // A failed paper feed is only logged; its response is still the one returned to the
            // caller.
            if (c3Rspn == null || c3Rspn.getcC3ErrorInt() != 0)
            {
              logger_.error("Failed to print paper feed object");
            }
          }
        }
      }
    }
    
    // Holds the response of the last print made, which is the paper feed when the list ends with a
    // bitmap.
    return c3Rspn;
  }
  
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3RemoteC3ConfigGetParam(String relPortNb, String c3RemoteConfigParam)
  {
    if (c3RemoteConfigParam.length() > 64)
    {
      logger_.warn("Cannot get c3config param `"+c3RemoteConfigParam+"' (too long)");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_REMOTE_CONFIG_GET_PARAM;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);

    // Same two-field split as for local download: up to 32 characters in cUserData1, the rest in
    // cUserData2.
    if (c3RemoteConfigParam.length() > 32)
    {
      c3Cmde.setcUserData1(c3RemoteConfigParam.substring(0, 32));
      c3Cmde.setcUserData2(c3RemoteConfigParam.substring(32));
    }
    else
    {
      c3Cmde.setcUserData1(c3RemoteConfigParam);
    }
    
    // Option "C" is set for both getting and setting remote C3 config parameters.
    c3Cmde.setcOption("C");
    
    return processC3Cmde(c3Cmde);
  }
  
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3RemoteC3ConfigSetParam(String relPortNb, String c3RemoteConfigParam, String c3RemoteConfigParamValue)
  {
    // A null name or value is turned into the text "null" by string concatenation, not rejected.
    String param = c3RemoteConfigParam+"="+c3RemoteConfigParamValue;
    
    // The limit covers the whole "name=value" string, separator included, since that is what goes
    // into the two 32-character fields.
    if (param.length() > 64)
    {
      logger_.warn("Cannot set c3config param `"+param+"' (too long)");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_REMOTE_CONFIG_SET_PARAM;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);

    if (param.length() > 32)
    {
      c3Cmde.setcUserData1(param.substring(0, 32));
      c3Cmde.setcUserData2(param.substring(32));
    }
    else
    {
      c3Cmde.setcUserData1(param);
    }
    
    c3Cmde.setcOption("C");
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3GetTerminalSettings(String relPortNb, C3Operations c3TerminalSettingsOperation)
  {
    // A null operation is reported as a missing parameter, which is a different error from an
    // unsupported one.
    if (c3TerminalSettingsOperation == null)
    {
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
    }
    else
    {
      C3Operations c3OperationTmp = c3TerminalSettingsOperation;
      JC3ApiC3Rspn c3Rspn = null;
      
      switch(c3TerminalSettingsOperation)
      {
        case C3_OPERATION_GET_TERMINAL_SETTINGS_TERMINAL:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_AXIS:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_ECR:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_CHEQUE:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_TMS:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_ADS:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_C3CONFIG:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_TPVNUMBER:
          
        // All settings groups, the TPV number included, fall through to the same command path.
        case C3_OPERATION_GET_TERMINAL_SETTINGS_ALL:
          this.c3Operation_ = c3OperationTmp;
          JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
          c3Rspn = processC3Cmde(c3Cmde);
          // The admin customer ticket is copied into the merchant ticket for every settings
          // response before it is returned.
          copyAdminCustomerTicketToMerchantTicket(c3Rspn);
          return c3Rspn;
        default:
          // Any operation outside the terminal-settings group is refused without being sent.
          logger_.warn("Operation `"+c3OperationTmp.getLabel()+"' not supported");
          return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
      }
    }
  }
  
}
