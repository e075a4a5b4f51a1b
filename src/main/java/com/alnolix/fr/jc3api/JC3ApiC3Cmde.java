package com.alnolix.fr.jc3api;

import com.alnolix.de.jlog.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

//
// Ce fichier représente une structure de type C3CMDE
//

/**
 * A C3 command
 */
public class JC3ApiC3Cmde extends JC3ApiC3Frame implements JC3ApiConstants {

  /**
   * A printed ticket buffer. See {@link #getTicket()}, {@link #setTicket(byte[])}
   */
  protected byte[] ticket_;

  /**
   * Constructor
   * @throws IllegalArgumentException
   *           If the frame cannot be initialized
   */
  public JC3ApiC3Cmde() throws IllegalArgumentException {
    super();
  }
  
  /**
   * Constructor from the C3 command buffer.
   * The frame is initialized from the data buffer.
   * @param buffer - the buffer to initialize the frame from.
   * @throws IllegalArgumentException
   *           If the buffer is rejected.
   */
  public JC3ApiC3Cmde(byte[] buffer) throws IllegalArgumentException {
    // The frame is set up first, then the given array is attached as its buffer. The command works
    // on that array itself, so later changes on either side are shared.
    super();
    setBuffer(buffer);
  }
  
  /**
   * Constructor from the TPV number.<br/>
   * Build a new {@link #JC3ApiC3Cmde()} and set its tpv number.
   * @param tpvNum - the TPV (unique) number
   * @throws IllegalArgumentException
   *           If the TPV is null or its format is bad
   */
  public JC3ApiC3Cmde(String tpvNum) throws IllegalArgumentException {
    // The default frame is built first, so these checks run on an already created frame. Any
    // exception still discards the whole object.
    this();
    
    if (tpvNum == null) {
      throw new IllegalArgumentException("Bad tpv number (null)");
    }
    // cTermNum is 8 characters long in the field table, so exactly 8 numeric characters are
    // required here instead of relying on setField to cut or pad the value.
    if (tpvNum.length() != 8) {
      throw new IllegalArgumentException("Bad tpv number `" + tpvNum + "', expecting length 8");
    }
    if (!JC3ApiUtils.isN(tpvNum)) {
      throw new IllegalArgumentException("Bad tpv number `" + tpvNum + "', not numeric");
    }
    setcTermNum(tpvNum);
  }


  /**
   * Get the C3 frame name.<br/>
   * Used for display and error purpose
   * @return a C3 frame name, e.g. <code>"C3 command"</code>
   * @see #getC3CmdeName()
   */
  @Override
  protected String getC3FrameName() {
    return getC3CmdeName();
  }
  

  /**
   * Get the C3 command name.<br/>
   * Used for display and error purpose
   * @return A C3 command name, e.g. <code>"C3 command"</code>
   */
  protected String getC3CmdeName() {
    return "C3 command";
  }

  /**
   * Get the C3 frame size.<br/>
   * @return the C3 frame size, see {@link #getC3CmdeSize()}
   */
  @Override
  protected int getC3FrameSize() {
    return getC3CmdeSize();
  }
  
  /**
   * Dump the C3 frame to the specified log at debug level.<br/>
   * The C3 command buffer is dumped with its PCI related fields masked, followed by the additional
   * APDU, ticket and JSON if any, and then each C3 command field is dumped individually.
   * @param logger - the logger. Nothing is dumped if it is null or debug is disabled.
   */
  @Override
  public void dumpToLog(Logger logger) {
    
    // All formatting, including the hex dumps and the masking, is skipped unless debug output is
    // enabled.
    if ( (logger != null) && (logger.isDebugEnabled()) ) {
      
      // The masked copy is what gets logged, so the raw buffer with PCI fields never reaches the
      // log. The per-field dump below is handled by logC3Fields using the sensitive flag of each
      // field.
      byte[] pciCmdeBuffer = JC3ApiUtils.pciMaskC3Cmde(this);
      logger.debug(getC3FrameName() + " buffer (" + pciCmdeBuffer.length + " bytes):" + LogUtil.getBinaryToHexDump(pciCmdeBuffer, 0, pciCmdeBuffer.length));
      
      if (apdu_ != null) {
        logger.debug(getC3FrameName() + " additional APDU (" + apdu_.length + " bytes):" + LogUtil.getBinaryToHexDump(apdu_, 0, apdu_.length));
      }
      if (ticket_ != null) {
        logger.debug(getC3FrameName() + " additional ticket (" + ticket_.length + " bytes):" + LogUtil.getBinaryToHexDump(ticket_, 0, ticket_.length));
      }
      if (json_ != null) {
        logger.debug(getC3FrameName() + " additional JSON (" + json_.length() + " chars):" + LS + json_);    
      }
      
      logC3Fields(logger, getC3CmdeName(), JC3ApiC3CmdeFields.values());
      
    }

  }
  
  /**
   * Get a list of C3 commands
   * from a file.<br/>
   * Each C3 command will be read sequencially and recreated from the file using a standard {@link JC3ApiC3Cmde buffer}.
   * @param path
   *            A file pathname containing only one or many C3 commands.
   * @return
   *          A list of C3 commands
   * @throws IOException
   *           The file doesn't exist, or a problem occured while opening or reading the file.
   * @throws IllegalArgumentException
   *           If the file is empty or its size is not a multiple of the C3 command size.
   */
  public static List<JC3ApiC3Cmde> getCommandsFromFile(String path) throws IOException {
    return getCommandsFromFile (path, false);
  }

  
  /**
   * Get a list of C3 commands<br>
   * from a file.<br>
   * Each C3 command will be read sequencially and recreated from the file using a standard {@link JC3ApiC3Cmde buffer} or an extended {@link JC3ApiC3CmdeExt buffer}.
   * @param path
   *            A file pathname containing only one or many C3 commands.
   * @param extended
   *            <code>false</code> to treat the file as containing standard C3 commands, <code>true</code> to treat it as containing extended C3 commands 
   * @return
   *          A list of C3 commands
   * @throws IOException
   *           The file doesn't exist, or a problem occured while opening or reading the file.
   * @throws IllegalArgumentException
   *           If the file is empty or its size is not a multiple of the C3 command size.
   */
  public static List<JC3ApiC3Cmde> getCommandsFromFile(String path, boolean extended) throws IOException {
    
    // These sizes must match getC3CmdeSize() here and in the extended command: 384 bytes for a
    // standard command, 1024 for an extended one. A wrong value makes the size check below reject
    // valid files or split the commands at the wrong offsets.
    int cmdeSize = (extended ? 1024 : 384);

    File file = new File(path);
    if (!file.exists()) {
      throw new IOException("c3cmde `" + path + "' file not found");
    }
    else {
      
      long fileSize = file.length();
      // An empty file or a partial trailing command is rejected before anything is read. For
      // example, 768 bytes with standard commands gives two commands, and 770 bytes throws.
      if ((fileSize == 0) || ((fileSize % cmdeSize) != 0)) {
        throw new IllegalArgumentException("c3cmde file `" + path + "' does not contain an exact number of C3 commands (expected C3 command size = " + cmdeSize + " bytes)");
      }
      
      List<JC3ApiC3Cmde> l = new LinkedList<JC3ApiC3Cmde>();
      Reader reader = null;
      
      try {
        FileInputStream fis = new FileInputStream(file);
        reader = new InputStreamReader(fis, CHARSET_JC3API);
        
        // The size check above makes this division exact, and the size is known to be above zero,
        // so at least one command is returned.
        int numCommands = (int) (fileSize / cmdeSize);
        
        for (int i=0 ; i < numCommands ; i++) {
          // Each command gets its own buffer, as the command keeps a reference to it
          byte[] cmdeArray = new byte[cmdeSize];
          
          // This fills exactly cmdeSize units per command. An early end of stream means the file
          // shrank after the size check, and it is reported as an IOException rather than
          // returning a short buffer.
          for (int j=0 ; j < cmdeSize ; j++) {
            int read = reader.read();
            if (read == -1) {
              throw new IOException("Unexpected EOF while reading file");
            }
            cmdeArray[j] = (byte)(read & 0xFF);
          }
          // The same flag picks both the record size and the class, so a buffer is always passed
          // to the class whose layout it matches.
          l.add((extended ? new JC3ApiC3CmdeExt(cmdeArray) : new JC3ApiC3Cmde(cmdeArray)));
        }
        
      } finally {
        // The reader is closed even when a read or a constructor throws. If the reader itself
        // cannot be built, it stays null and nothing is closed here.
        if (reader != null) {
          reader.close();
        }
      }

      return l;
      
    }
    
  }

    
    
  /**
   * Convert a C3 command to its buffer.<br/>
   * @param c3Cmde - A C3 command. Must not be null or an exception is raised
   * @return the C3 command buffer, directly taken from {@link JC3ApiC3Frame#getBuffer()}.
   */
  public static byte[] toBuffer(JC3ApiC3Cmde c3Cmde) {
    // The returned array is the command's own buffer, not a copy. A null command throws a
    // NullPointerException.
    return c3Cmde.getBuffer();
  }


  /**
   * Get cAmount
   */
  public String getcAmount() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAMOUNT);
  }
  /**
   * Set cAmount
   */
  public void setcAmount(String cAmount) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAMOUNT, cAmount);
  }
  /**
   * Get cCurrency
   */
  public String getcCurrency() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCURRENCY);
  }
  /**
   * Set cCurrency
   */
  public void setcCurrency(String cCurrency) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCURRENCY, cCurrency);
  }
  /**
   * Get the cCurrency enum
   * @return The matching currency, or null
   */
  public C3Currencies getcCurrencyEnum () {
    String codeNum = getcCurrency();
    return C3Currencies.findCodeNum(codeNum);
  }
  /**
   * Set cCurrency from a currency enum
   * @param currencyEnum - The matching currency enum to set
   */
  public void setcCurrencyEnum (C3Currencies currencyEnum) {
    // A null enum leaves the current field unchanged instead of clearing it. The other enum
    // setters follow the same rule.
    if (currencyEnum != null) {
      setcCurrency(currencyEnum.getCurrencyCodeNum());
    }
  }


  /**
   * Get cAmount2
   */
  public String getcAmount2() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAMOUNT2);
  }
  /**
   * Set cAmount2
   */
  public void setcAmount2(String cAmount2) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAMOUNT2, cAmount2);
  }
  /**
   * Get cCurrency2
   */
  public String getcCurrency2() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCURRENCY2);
  }
  /**
   * Set cCurrency2
   */
  public void setcCurrency2(String cCurrency2) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCURRENCY2, cCurrency2);
  }
  /**
   * Get the cCurrency2 enum
   * @return The matching currency, or null
   */
  public C3Currencies getcCurrency2Enum () {
    String codeNum = getcCurrency2();
    return C3Currencies.findCodeNum(codeNum);
  }
  /**
   * Set cCurrency2 from a currency enum
   * @param currency2Enum - The matching currency enum to set
   */
  public void setcCurrency2Enum (C3Currencies currency2Enum) {
    if (currency2Enum != null) {
      setcCurrency2(currency2Enum.getCurrencyCodeNum());
    }
  }

  /**
   * Get the cOperation field.<br/>
   * Note: cOperation field is not sensitive and can be dumped in clear
   * @return the C3 Operation
   */
  public String getcOperation() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_COPERATION);
  }
  /**
   * Set cOperation
   */
  public void setcOperation(String cOperation) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_COPERATION, cOperation);
  }
  /**
   * Get the cOperation enum.
   * @return The matching operation enum, or null.
   */
  public C3Operations getcOperationEnum () {
    // Unlike the other enum getters, the lookup is given the whole command rather than the field
    // value.
    return C3Operations.findOperation(this);
  }
  /**
   * Set cOperation from an operation enum
   * @param cOperation - The matching operation
   */
  public void setcOperationEnum (C3Operations cOperation) {
    if (cOperation != null) {
      setcOperation(cOperation.getOperation());
    }
  }

  /**
   * Get cTenderType
   */
  public String getcTenderType() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTENDERTYPE);
  }
  /**
   * Set cTenderType
   */
  public void setcTenderType(String cTenderType) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTENDERTYPE, cTenderType);
  }
  /**
   * Get the cTenderType enum.
   * @return The matching tender type enum, or null.
   */
  public C3TenderTypes getcTenderTypeEnum () {
    return C3TenderTypes.findType(getcTenderType());
  }
  /**
   * Set cTenderType from a tender type enum
   * @param cTenderTypeEnum - The matching tender type enum
   */
  public void setcTenderTypeEnum (C3TenderTypes cTenderTypeEnum) {
    if (cTenderTypeEnum != null) {
      setcTenderType(cTenderTypeEnum.getTenderType());
    }
  }
  
  /**
   * Get cReaderType
   */
  public String getcReaderType() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CREADERTYPE);
  }
  /**
   * Set cReaderType
   */
  public void setcReaderType(String cReaderType) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CREADERTYPE, cReaderType);
  }
  /**
   * Get the cReaderType enum.
   * @return The matching reader type enum, or null.
   */
  public C3ReaderTypes getcReaderTypeEnum () {
    return C3ReaderTypes.findType(getcReaderType());
  }
  /**
   * Set cReaderType from a reader type enum
   * @param cReaderTypeEnum - The matching reader type enum
   */
  public void setcReaderTypeEnum (C3ReaderTypes cReaderTypeEnum) {
    if (cReaderTypeEnum != null) {
      setcReaderType(cReaderTypeEnum.getReaderType());
    }
  }


  /**
   * This reads the same cReaderType field as getcReaderTypeEnum, but maps it through
   * C3CardReaders.
   */
  public C3CardReaders getcCardReaderEnum () {
    return C3CardReaders.findReader(getcReaderType());
  }
  public void setcCardReaderEnum (C3CardReaders cReaderTypeEnum) {
    if (cReaderTypeEnum != null) {
      setcReaderType(cReaderTypeEnum.getCardReader());
    }
  }

  /**
   * Get cCustomerPresent
   */
  public String getcCustomerPresent() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCUSTOMERPRESENT);
  }
  /**
   * Set cCustomerPresent
   */
  public void setcCustomerPresent(String cCustomerPresent) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCUSTOMERPRESENT, cCustomerPresent);
  }
  
  /**
   * Get cTermNum
   */
  public String getcTermNum() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTERMNUM);
  }
  /**
   * Set cTermNum
   */
  public void setcTermNum(String cTermNum) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTERMNUM, cTermNum);
  }

  /**
   * Get the cCashNum field
   * @return The cCashNum C3 field
   */
  public String getcCashNum() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCASHNUM);
  }
  /**
   * Set cCashNum
   */
  public void setcCashNum(String cCashNum) {
    // The value goes through formatN8 before it is stored in the 8-character cCashNum field.
    String fcCashNum = JC3ApiUtils.formatN8(cCashNum);
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCASHNUM, fcCashNum);
  }
  
  /**
   * Get cTrnsNum
   */
  public String getcTrnsNum() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTRNSNUM);
  }
  /**
   * Set cTrnsNum
   */
  public void setcTrnsNum(String cTrnsNum) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTRNSNUM, cTrnsNum);
  }
  
  /**
   * Get cPan
   */
  public String getcPan() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CPAN);
  }
  /**
   * Set cPan, left padded with ?
   */
  public void setcPan(String cPan) {
    // A PAN shorter than 19 characters is left padded with '?' up to the 19-character cPan field,
    // so "1234" becomes fifteen '?' followed by "1234". A longer PAN is passed through unchanged.
    // cPan must not be null.
    StringBuilder pan = new StringBuilder();
    if (cPan.length() < 19) {
      for (int i=0; i < (19-cPan.length()); i++) {
        pan.append("?");
      }
    }
    pan.append(cPan);    

    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CPAN, pan.toString());
  }
  /**
   * Set cPan, right padded with ?
   */
  public void setcPanPadR(String cPan) {
    // This is the mirror of setcPan: "1234" becomes "1234" followed by fifteen '?'. cPan must not
    // be null.
    StringBuilder pan = new StringBuilder(cPan);
    while (pan.length() < 19) {
      pan.append("?");
    }
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CPAN, pan.toString());
  }
  
  /**
   * Get cCryptoVAD
   */
  public String getcCryptoVAD() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCRYPTOVAD);
  }
  /**
   * Set cCryptoVAD
   */
  public void setcCryptoVAD(String cCryptoVAD) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCRYPTOVAD, cCryptoVAD);
  }
  
  /**
   * Get cDateInitValidite
   */
  public String getcDateInitValidite() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CDATEINITVAL);
  }
  /**
   * Set cDateInitValidite
   */
  public void setcDateInitValidite(String cDateInitValidite) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CDATEINITVAL, cDateInitValidite);
  }
  
  /**
   * Get cDateFinValidite
   */
  public String getcDateFinValidite() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CDATEFINVAL);
  }
  /**
   * Set cDateFinValidite
   */
  public void setcDateFinValidite(String cDateFinValidite) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CDATEFINVAL, cDateFinValidite);
  }
  
  /**
   * Get cIso2
   */
  public String getcIso2() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CISO2);
  }
  /**
   * Set cIso2
   */
  public void setcIso2(String cIso2) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CISO2, cIso2);
  }

  /**
   * Get cAutoType
   */
  public String getcAutoType() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAUTOTYPE);
  }
  /**
   * Set cAutoType
   */
  public void setcAutoType(String cAutoType) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CAUTOTYPE, cAutoType);
  }
  /**
   * Get cAutoType enum.
   * @return The matching autorization type
   */
  public C3AutoTypes getcAutoTypeEnum () {
    return C3AutoTypes.findType(getcAutoType());
  }
  /**
   * Set cAutoType from a enum
   */
  public void setcAutoTypeEnum (C3AutoTypes cAutoTypeEnum) {
    if (cAutoTypeEnum != null) {
      setcAutoType(cAutoTypeEnum.getAutoType());
    }
  }
  
  /**
   * Get cNumContexte
   */
  public String getcNumContexte() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMCONTEXTE);
  }
  /**
   * Set cNumContexte
   */
  public void setcNumContexte(String cNumContexte) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMCONTEXTE, cNumContexte);
  }

  /**
   * Get cNumAuto
   */
  public String getcNumAuto() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMAUTO);
  }
  /**
   * Set cNumAuto
   */
  public void setcNumAuto(String cNumAuto) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMAUTO, cNumAuto);
  }
  

  /**
   * Get cCtrlCheque
   */
  public String getcCtrlCheque() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCTRLCHEQUE);
  }
  /**
   * Set cCtrlCheque
   */
  public void setcCtrlCheque(String cCtrlCheque) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCTRLCHEQUE, cCtrlCheque);
  }

  /**
   * Get cIdentCheque
   */
  public String getcIdentCheque() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CIDENTCHEQUE);
  }
  /**
   * Set cIdentCheque
   */
  public void setcIdentCheque(String cIdentCheque) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CIDENTCHEQUE, cIdentCheque);
  }

  /**
   * Get cCmc7
   */
  public String getcCmc7() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCMC7);
  }
  /**
   * Set cCmc7
   */
  public void setcCmc7(String cCmc7) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CCMC7, cCmc7);
  }
  
  /**
   * Get cUserData1
   */
  public String getcUserData1() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CUSERDATA1);
  }
  /**
   * Set cUserData1
   */
  public void setcUserData1(String cUserData1) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CUSERDATA1, cUserData1);
  }

  /**
   * Get cUserData2
   */
  public String getcUserData2() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CUSERDATA2);
  }
  /**
   * Set cUserData2
   */
  public void setcUserData2(String cUserData2) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CUSERDATA2, cUserData2);
  }
  

  /**
   * Get cOption
   */
  public String getcOption() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_COPTION);
  }
  /**
   * Set cOption
   */
  public void setcOption(String cOption) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_COPTION, cOption);
  }
  

  /**
   * Get cTutorialMode
   */
  public String getcTutorialMode() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTUTORIALMODE);
  }
  /**
   * Set cTutorialMode
   */
  public void setcTutorialMode(String cTutorialMode) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTUTORIALMODE, cTutorialMode);
  }

  /**
   * Get cNumTicket.<br/>
   * @return the cNumTicket C3 field
   */
  public String getcNumTicket() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMTICKET);
  }
  /**
   * Set cNumTicket
   */
  public void setcNumTicket(String cNumTicket) {
    // The value goes through formatN8 before it is stored in the 8-character cNumTicket field.
    String fcNumTicket = JC3ApiUtils.formatN8(cNumTicket);
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMTICKET, fcNumTicket);
  }

  /**
   * Get cNumDossier
   */
  public String getcNumDossier() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMDOSSIER);
  }
  /**
   * Set cNumDossier
   */
  public void setcNumDossier(String cNumDossier) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CNUMDOSSIER, cNumDossier);
  }
  
  /**
   * Get cTypeFacture
   */
  public String getcTypeFacture() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTYPEFACTURE);
  }
  /**
   * Get cTypeFacture enum
   */
  public C3FolderTypes getcTypeFactureEnum() {
    return C3FolderTypes.findType(getcTypeFacture());
  }
  /**
   * Set cTypeFacture
   */
  public void setcTypeFacture(String cTypeFacture) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_CTYPEFACTURE, cTypeFacture);
  }
  /**
   * Set cTypeFacture from a C3 folder type
   */
  public void setcTypeFactureEnum(C3FolderTypes folderType) {
    if (folderType != null) {
      setcTypeFacture(folderType.getFolderType());
    }
  }
  
  
  // PCI specific TAGs section //
  
  /**
   * Generic FFU
   * 
   * @param ffu
   */
  public void setFFU(String ffu) {
    setField(JC3ApiC3CmdeFields.C3CMDE_FIELD_FFU, ffu);
  }
  /**
   * Get generic FFU
   */
  public String getFFU() {
    return getField(JC3ApiC3CmdeFields.C3CMDE_FIELD_FFU);
  }

  /**
   * Set a value for the FFU PCI extended TAG, made of the IP address and the PCI merchant ID
   * 
   * @param ip
   * @param pciMerchantId
   */
  public void setFFUTerminalIpAddress(String ip, String pciMerchantId) {
    
    // A null ip or id is turned into the text "null" by string concatenation rather than causing
    // an exception.
    String value = ip + ":" + pciMerchantId;
        
    int ffuTagCursor = 282;
    
    // Set the FFU start Tag + its total length
    setField("^", ffuTagCursor, 1);
    ffuTagCursor+=1;
    // The outer length covers the sub tag: 1 for 'B', 2 for its length, plus the value.
    setField(JC3ApiC3Tags.setLength(value.length() + 3), ffuTagCursor, 2);
    ffuTagCursor+=2;
    
    // Then set the FFU subTag + its length
    setField("B", ffuTagCursor, 1);
    ffuTagCursor+=1;
    setField(JC3ApiC3Tags.setLength(value.length()), ffuTagCursor, 2);
    ffuTagCursor+=2;
    
    // Then set the value matching the given IP and PCI Merchant ID
    setField(value, ffuTagCursor, value.length());
    ffuTagCursor+=value.length();

  }


  
  // 
  // Ticket accessors section
  //

  public byte[] getTicket() {
    return ticket_;
  }
  
  public void setTicket(byte[] ticket) {
    this.ticket_ = ticket;
  }
  
  
  
  // 
  // Extended Tags section
  //
  
  
  @Override
  protected String[] getAllTagValuesFromExtension(String tagName) {
    // The standard command has no extension area, so there are no extended tag values and writes
    // to the extension are ignored.
    return null;
  }

  @Override
  protected void setTagValueToExtension(String tagName, String tagValue) {
    // Tag not found
  }

  /**
   * This must equal the end of the last field in the table, FFU at 275 + 109 = 384, and the size
   * used by getCommandsFromFile.
   */
  protected int getC3CmdeSize() {
    return 384;
  }

  @Override
  public Map<String, String[]> getExtendedTags() {
    return null;
  }
    
  // Fields
  
  /**
   * C3 command fields description
   */
  protected static enum JC3ApiC3CmdeFields implements JC3ApiC3FrameFields {
    /**
     * Offsets are contiguous: each offset is the previous offset plus its length, from 0 up to
     * 384. The columns are name, offset, length, sensitive (masked when dumped), and whether the
     * field maps to an enum. Changing one length means shifting every following offset and the
     * command size.
     */
    C3CMDE_FIELD_CAMOUNT         ("cAmount",           0,   12,  false, false),
    C3CMDE_FIELD_CCURRENCY       ("cCurrency",         12,  3,   false, true),
    C3CMDE_FIELD_CAMOUNT2        ("cAmount2",          15,  12,  false, false),
    C3CMDE_FIELD_CCURRENCY2      ("cCurrency2",        27,  3,   false, true),
    C3CMDE_FIELD_COPERATION      ("cOperation",        30,  1,   false, true),
    C3CMDE_FIELD_CTENDERTYPE     ("cTenderType",       31,  2,   false, true),
    C3CMDE_FIELD_CREADERTYPE     ("cReaderType",       33,  2,   false, true),
    C3CMDE_FIELD_CCUSTOMERPRESENT("cCustomerPresent",  35,  1,   false, false),
    C3CMDE_FIELD_CTERMNUM        ("cTermNum",          36,  8,   false, false),
    C3CMDE_FIELD_CCASHNUM        ("cCashNum",          44,  8,   false, false),
    C3CMDE_FIELD_CTRNSNUM        ("cTrnsNum",          52,  4,   false, false),
    /**
     * The fields from cPan to cIso2 are the ones flagged as sensitive.
     */
    C3CMDE_FIELD_CPAN            ("cPan",              56,  19,  true,  false),
    C3CMDE_FIELD_CCRYPTOVAD      ("cCryptoVAD",        75,  3,   true,  false),
    C3CMDE_FIELD_CDATEINITVAL    ("cDateInitValidite", 78,  4,   true,  false),
    C3CMDE_FIELD_CDATEFINVAL     ("cDateFinValidite",  82,  4,   true,  false),
    C3CMDE_FIELD_CISO2           ("cIso2",             86,  40,  true,  false),
    C3CMDE_FIELD_CAUTOTYPE       ("cAutoType",         126, 1,   false, true),
    C3CMDE_FIELD_CNUMCONTEXTE    ("cNumContexte",      127, 8,   false, false),
    C3CMDE_FIELD_CNUMAUTO        ("cNumAuto",          135, 9,   false, false),
    C3CMDE_FIELD_CCTRLCHEQUE     ("cCtrlCheque",       144, 1,   false, false),
    C3CMDE_FIELD_CIDENTCHEQUE    ("cIdentCheque",      145, 1,   false, false),
    C3CMDE_FIELD_CCMC7           ("cCmc7",             146, 35,  false, false),
    C3CMDE_FIELD_CUSERDATA1      ("cUserData1",        181, 32,  false, false),
    C3CMDE_FIELD_CUSERDATA2      ("cUserData2",        213, 32,  false, false),
    C3CMDE_FIELD_COPTION         ("cOption",           245, 8,   false, false),
    C3CMDE_FIELD_CTUTORIALMODE   ("cTutorialMode",     253, 1,   false, false),
    C3CMDE_FIELD_CNUMTICKET      ("cNumTicket",        254, 8,   false, false),
    C3CMDE_FIELD_CNUMDOSSIER     ("cNumDossier",       262, 12,  false, false),
    C3CMDE_FIELD_CTYPEFACTURE    ("cTypeFacture",      274, 1,   false, true),
    C3CMDE_FIELD_FFU             ("FFU",               275, 109, false, false)
        
    ;


    private String name_;
    private int offset_;
    private int length_;
    private boolean sensitive_;
    private boolean enumeration_;
    
    /**
     * Enum constructor
     */
    private JC3ApiC3CmdeFields(String name, int offset, int length, boolean sensitive, boolean isEnum) {
      this.name_ = name;
      this.offset_ = offset;
      this.length_ = length;
      this.sensitive_ = sensitive;
      this.enumeration_ = isEnum;
    }

    @Override
    public String getName() {
      return name_;
    }
    
    @Override
    public int getOffset() {
      return offset_;
    }
    
    @Override
    public int getLength() {
      return length_;
    }

    @Override
    public boolean isSensitive() {
      return sensitive_;
    }
    
    @Override
    public boolean isEnum() {
      return enumeration_;
    }


}
  


}
