package com.alnolix.fr.jc3api;

import com.alnolix.de.jlog.LogUtil;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Java C3 Api C3 response.
 * 
 */

public class JC3ApiC3Rspn extends JC3ApiC3Frame implements JC3ApiConstants {
	
  /** Customer printed ticket. */
  protected String customerTicket_;

  /** Merchant printed ticket. */
  protected String merchantTicket_;

  /** Constructor. */
  public JC3ApiC3Rspn() {
    super();
  }

  /**
   * Constructor.
   * 
   * @param _buffer C3 frame buffer
   * 
   * @throws IllegalArgumentException if the buffer is not valid
   */
  public JC3ApiC3Rspn(final byte[] _buffer) throws IllegalArgumentException {
    super();
    // setBuffer checks the buffer and throws IllegalArgumentException for an invalid one, so a
    // response is never built from a bad frame.
    setBuffer(_buffer);
  }

  /**
   * Get an internal C3 error response.
   * @param _error internal C3 Agent error
   * @return C3 response
   */
  public static JC3ApiC3Rspn getC3RspnInternalError (C3AgentErrors _error) {
    // The instance starts empty. fillWithInternalError then sets the two error fields.
    JC3ApiC3Rspn _rspn = new JC3ApiC3Rspn();
    // clear() runs first inside fillWithInternalError, so a fresh response and a reused one end up
    // in the same state.
    _rspn.fillWithInternalError(_error);
    return _rspn;
  }

  /**
   * Fill a C3 response with an internal C3 error.
   * The buffer is flushed, and an internal error is set inside it.
   * @param _error internal C3 Agent error
   */
  public void fillWithInternalError (C3AgentErrors _error) {
    // Flush the buffer
    clear();
    // Fill the buffer with the C3 Agent error (1000 = internal C3 Agent error)
    if (_error != null) {
      // 1000 is the C3 error value that getStrError reads as "look up the response code in
      // C3AgentErrors". Both fields go through formatN4, so they fill their 4-character slots.
      setcC3ErrorInt(1000);
      setcResponseCodeInt(_error.getError());
    }
  }
  
  // Dump C3 frame
  
  @Override
  protected String getC3FrameName () {
    // Frame naming goes through getC3RspnName so a subclass can rename the dump by overriding that
    // method alone.
    return getC3RspnName();
  }

  /** @return C3 response name.*/
  protected String getC3RspnName () {
    return "C3 response";
  }

  @Override
  protected int getC3FrameSize () {
    return getC3RspnSize();
  }
  
  @Override
  public void dumpToLog (Logger _logger) {
    // Masking and hex formatting are only done when debug output will actually be written.
    if ((_logger != null) && _logger.isDebugEnabled()) {
      // The raw buffer is never logged. Sensitive fields are masked in a separate copy built from
      // this response.
      byte[] _maskedBuffer = JC3ApiUtils.pciMaskC3Rspn(this);
      _logger.debug(getC3FrameName() + " buffer (" + _maskedBuffer.length + " bytes):" + LogUtil.getBinaryToHexDump(_maskedBuffer, 0, _maskedBuffer.length));
      if (apdu_ != null) {
        _logger.debug(getC3FrameName() + " additional APDU (" + apdu_.length + " bytes):" + LogUtil.getBinaryToHexDump(apdu_, 0, apdu_.length));
      }
      if (json_ != null) {
        _logger.debug(getC3FrameName() + " additional JSON (" + json_.length() + " chars):" + LS + json_);
      }
      if (customerTicket_ != null) {
        // Tickets are cut to their first 80 characters. The label prints "80/total" even when the
        // ticket is shorter and nothing was cut.
        final int lineMax = 80;
        _logger.debug(getC3FrameName() + " customer ticket (" + lineMax + "/" + customerTicket_.length() + " chars):" + LS + customerTicket_.substring(0, Math.min(lineMax, customerTicket_.length())) + " [ ... ]");
      }
      if (merchantTicket_ != null) {
        final int lineMax = 80;
        _logger.debug(getC3FrameName() + " merchant ticket (" + lineMax + "/" + merchantTicket_.length() + " chars):" + LS + merchantTicket_.substring(0, Math.min(lineMax, merchantTicket_.length())) + " [ ... ]");
      }
      // Logs each field of the response using the response name and this class's field table.
      logC3Fields(_logger, getC3RspnName(), JC3ApiC3RspnFields.values());
    }
  }

  /** 
   * Get buffer from C3 response. 
   * @param _req C3 response
   * @return buffer of this C3 response
   */
  public static byte[] toBuffer (JC3ApiC3Rspn _req) {
    return _req.getBuffer();
  }

  // Extensions
  
  /**
   * Get customer printed ticket.
   * @return the customer printed ticket
   */
  public String getCustomerTicket () {
    return customerTicket_;
  }
  /**
   * Set the customer printed ticket.
   * @param _customerTicket the customer printed ticket
   */
  public void setCustomerTicket (String _customerTicket) {
    customerTicket_ = _customerTicket;
  }

  /**
   * Get merchant printed ticket.
   * @return the merchant printed ticket
   */
  public String getMerchantTicket () {
    return merchantTicket_;
  }
  /**
   * Set the merchant printed ticket.
   * @param _merchantTicket the merchant printed ticket
   */
  public void setMerchantTicket (String _merchantTicket) {
    merchantTicket_ = _merchantTicket;
  }

  // C3 response frame fields:

  // Amount = first amount (financial transactions only)
  
  /** @return 'cAmount' field. */
  public String getcAmount () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAMOUNT);
  }
  /** @param _cAmount 'cAmount' field. */
  public void setcAmount (String _cAmount) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAMOUNT, _cAmount);
  }

  /** @return 'cCurrencyCode' field as String. */
  public String getcCurrencyCode () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCURRENCYCODE);
  }
  /** @param _cCurrencyCode 'cCurrencyCode' field as String. */
  public void setcCurrencyCode (String _cCurrencyCode) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCURRENCYCODE, _cCurrencyCode);
  }
  /** @return 'cCurrencyCode' field as C3Currencies. */
  public C3Currencies getcCurrencyCodeEnum () {
    // Resolves from the numeric currency code held in the 3-character field.
    return C3Currencies.findCodeNum(getcCurrencyCode());
  }
  /** @param _cCurrencyCode 'cCurrencyCode' field as C3Currencies (ignored if null). */
  public void setcCurrencyCodeEnum (C3Currencies _cCurrencyCode) {
    // A null enum leaves the current currency code unchanged.
    if (_cCurrencyCode != null) {
      setcCurrencyCode(_cCurrencyCode.getCurrencyCodeNum());
    }
  }

  /** @return 'cAmount2' field (financial transactions only). */
  public String getcAmount2 () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAMOUNT2);
  }
  /** @param _cAmount2 'cAmount2' field (financial transactions only). */
  public void setcAmount2 (String _cAmount2) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAMOUNT2, _cAmount2);
  }

  /** @return 'cCurrencyCode2' field as String (financial transactions only). */
  public String getcCurrencyCode2 () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCURRENCYCODE2);
  }
  /** @param _cCurrencyCode2 'cCurrencyCode2' field as String (financial transactions only). */
  public void setcCurrencyCode2 (String _cCurrencyCode2) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCURRENCYCODE2, _cCurrencyCode2);
  }
  /** @return 'cCurrencyCode2' field as C3Currencies (financial transactions only). */
  public C3Currencies getcCurrencyCode2Enum () {
    return C3Currencies.findCodeNum(getcCurrencyCode2());
  }
  /** @param _cCurrencyCode2 'cCurrencyCode2' field as C3Currencies (financial transactions only, ignored if null). */
  public void setcCurrencyCode2Enum (C3Currencies _cCurrencyCode2) {
    if (_cCurrencyCode2 != null) {
      setcCurrencyCode2(_cCurrencyCode2.getCurrencyCodeNum());
    }
  }

  /** @return 'cResponseCodeStr' field. */
  public String getcResponseCodeStr () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CRESPONSECODESTR);
  }
  /** @return 'cResponseCode' field as integer, -1 if not found. */
  public int getcResponseCodeInt () {
    // A non-numeric or blank value gives -1 instead of a NumberFormatException. getStrError and
    // isVoiceReferralRequested rely on this.
    if (!JC3ApiUtils.isN(getcResponseCodeStr())) {
      return -1;
    }
    return Integer.parseInt(getcResponseCodeStr());
  }
  /**
   * Set C3 Agent response code.
   * @param _cResponseCode C3 Agent response code as a string
   * @see setcResponseCodeInt
   */
  public void setcResponseCodeStr (String _cResponseCode) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CRESPONSECODESTR, _cResponseCode);
  }
  /**
   * Set C3 Agent response code from an error code.
   * @param _cResponseCode C3 Agent error code
   * @see setcResponseCodeStr
   */
  public void setcResponseCodeInt (int _cResponseCode) {
    // formatN4 gives the 4-character numeric form that matches the field length of 4.
    setcResponseCodeStr(JC3ApiUtils.formatN4(_cResponseCode));
  }

  /** @return 'cC3ErrorStr' field. */
  public String getcC3ErrorStr () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CC3ERRORSTR);
  }
  /** @return 'cC3Error' field as integer, -1 if not found. */
  public int getcC3ErrorInt () {
    // Same convention as the response code: non-numeric gives -1, which getStrError labels "System
    // error".
    if (!JC3ApiUtils.isN(getcC3ErrorStr())) {
      return -1;
    }
    return Integer.parseInt(getcC3ErrorStr());
  }
  /**
   * Set C3 Agent error.
   * @param _cC3Error C3 Agent error as a string
   * @see setcC3ErrorInt
   */
  public void setcC3ErrorStr (String _cC3Error) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CC3ERRORSTR, _cC3Error);
  }
  /**
   * Set C3 Agent error.
   * @param _cC3Error C3 Agent error code
   * @see setcC3ErrorStr
   */
  public void setcC3ErrorInt (int _cC3Error) {
    setcC3ErrorStr(JC3ApiUtils.formatN4(_cC3Error));
  }

  /**
   * Get textual error label associated with the C3 error returned by C3 Agent.
   * @return named C3 response code
   */
  public String getStrError () {
    String strError=null;
    String strName="C3 error [" + getcC3ErrorStr() + "/" + getcResponseCodeStr() + "]";
    // Non-zero C3 error values are labelled by the outer switch. A value that is not numeric comes
    // back as -1 and is reported as "System error".
    if (getcC3ErrorInt() == 0) {
      // No C3 error
      switch (getcResponseCodeInt()) {
        case 6001:
          strError="success (Offline Token C3 returned to the till - could not verify against AXIS)";
          break;
        case 6002:
          strError="success (Offline Token AXIS returned to the till - inconsistency with C3 detected)";
          break;
        default:
          strError="success";
          break;
      }
    } else {
      // C3 error
      switch (getcC3ErrorInt()) {
        // -1 comes from getcC3ErrorInt when the field is not numeric, not from a value sent as -1.
        case -1:
          strError="System error";
          break;
        case 110:
          strError="Card unreadable";
          break;
        case 128:
          strError="Unknown or invalid command";
          break;
        case 130:
          strError="Serial number not authorized";
          break;
        case 190:
          strError="Terminal swap detected";
          break;
        case 199:
          strError="Parameter unknown / not authorized";
          break;
        case 320:
          strError="Lost/stolen/invalid card, please capture";
          break;
        case 900:
          strError="c3config file not found";
          break;
        case 1000:
          // For an internal error (1000), the response code holds a C3AgentErrors code. An unknown
          // code falls back to "unspecified" rather than returning no label.
          C3AgentErrors c3AgentError = C3AgentErrors.findError(getcResponseCodeInt());
          if (c3AgentError != null) {
            strError=c3AgentError.getLabel();
          } else {
            strError="unspecified";
          }
          break;
        case 112:
          strError="Cheque paper jam";
          break;
        case 113:
          strError="Card mute";
          break;
        case 121:
          strError="No cheque reader";
          break;
        case 122:
          strError="Cheque read error";
          break;
        case 310:
          // Only a missing/non-numeric response code (-1) or 17 gets the abort label. Any other
          // response code leaves strError null, so only the bracketed codes are returned.
          int _responseCode = getcResponseCodeInt();
          if ((_responseCode == -1) || (_responseCode == 17)) {
            strError="Aborted by POS or terminal";
          }
          break;
        case 311:
          // Transaction failed: label depends on the response code
          switch (getcResponseCodeInt()) {
            case 0:
            case 8:
            case 11:
              strError="Payment refused (but accepted by host)";
              break;
            case 1:
            case 2:
            case 3:
              strError="Voice referral";
              break;
            case 4:
            case 5:
              strError="Payment refused";
              break;
            case 6:
              strError="Host not available";
              break;
            case 7:
            case 70:
              strError="Host communication error";
              break;
            case 13:
              strError="Incorrect amount";
              break;
            case 14:
              strError="Operation impossible";
              break;
            case 15:
            case 3002:
              strError="Unknown BIN";
              break;
            case 16:
              strError="TPV number unknown";
              break;
            case 18:
              strError="Application not initialized";
              break;
            case 20:
              strError="Application not active";
              break;
            case 21:
              strError="Transaction memory full";
              break;
            case 23:
              strError="Cheque session already used";
              break;
            case 24:
            case 1007:
              strError="Currency not supported";
              break;
            case 30:
              strError="Format error";
              break;
            case 31:
              strError="Declined";
              break;
            case 33:
            case 1030:
              strError="Card expired";
              break;
            case 76:
            case 1008:
              strError="Initial transaction not found";
              break;
            case 80:
              strError="Cashback transaction declined in offline mode";
              break;
            case 81:
              strError="Saveback transaction declined in offline mode";
              break;
            case 82:
              strError="Amount in Y different than amount in X";
              break;
            case 87:
              strError="Terminal locked in maintenance mode";
              break;
            case 1000:
              strError="Ciphering error (Offline Token key absent, ...)";
              break;
            case 1005:
              strError="Voice referral requested";
              break;
            case 1006:
              strError="Magstripe fallback not allowed";
              break;
            case 2006:
              strError="Amount too low";
              break;
            case 2008:
              strError="Amount too high";
              break;
            case 2010:
              strError="Card present in reader";
              break;
            case 3001:
              strError="Declined BIN";
              break;
          }
          break;
        case 313:
          strError="No tender";
          break;
        case 314:
          strError="Magnetic stripe has wrong format";
          break;
        case 100:
          strError="Terminal timeout";
          break;
        case 101:
          strError="Cannot open serial port";
          break;
        case 102:
          strError="Terminal read error";
          break;
        case 103:
          strError="Terminal prototol error";
          break;
        case 201:
          strError="AXIS server unreachable";
          break;
        case 202:
          strError="AXIS read error";
          break;
        case 203:
          strError="AXIS write error";
          break;
        case 204:
          strError="In progress";
          break;
        case 205:
          strError="AXIS bad response message";
          break;
        case 206:
          strError="NAK from AXIS";
          break;
        case 207:
          strError="AXIS timeout error";
          break;
        case 208:
          strError="AXIS application not running";
          break;
        case 300:
          strError="Application context file opening failed";
          break;
        case 301:
          strError="Application context file reading failed";
          break;
        case 302:
          strError="Application context file writing failed";
          break;
        case 303:
          strError="Impossible to get BIN table";
          break;
        case 304:
          strError="Impossible to set BIN table";
          break;
      }
    }
    // The bracketed C3 error and response code strings are always included, so callers can still
    // see the raw codes when no label matched. Example: "C3 error [0311/0006] : Host not
    // available".
    return (strError == null) ? strName:strName + " : " + strError;
  }

  /** @return true if a voice referral is requested. */
  public boolean isVoiceReferralRequested () {
    // A voice referral is recognised only by the exact pair C3 error 311 with response code 1005.
    // Codes 1..3 under 311 are labelled "Voice referral" but do not make this method return true.
    return ((getcC3ErrorInt() == 311) && (getcResponseCodeInt() == 1005));
  }

  /** @return 'cTicketAvailable' field. */
  public String getcTicketAvailable () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTICKETAVAILABLE);
  }
  /** @return true if the ticket is available. */
  public boolean isTicketAvailable () {
    // Only the exact string "1" counts as available. "0", a blank or any other value returns
    // false.
    return getcTicketAvailable().equals("1");
  }
  /** @param _cTicketAvailable 'cTicketAvailable' field. */
  public void setcTicketAvailable (String _cTicketAvailable) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTICKETAVAILABLE, _cTicketAvailable);
  }
  /** @param _ticketAvailable if true, the ticket is available. */
  public void setcTicketAvailable (boolean _ticketAvailable) {
    // This writes the single-character form that isTicketAvailable compares against.
    setcTicketAvailable(_ticketAvailable ? "1":"0");
  }

  /** @return 'cPan' field, trailing '?' characters are removed. */
  public String getcPan () {
    String _pan = getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CPAN);
    // The setter pads the PAN with '?' to 19 characters, and this loop strips them again. A PAN
    // that really ended in '?' would lose those characters too.
    while (_pan.endsWith("?")) {
      _pan = _pan.substring(0, _pan.length() - 1);
    }
    return _pan;
  }
  /** @param _cPan 'cPan' field, padded with '?' up to 19 characters. */
  public void setcPan (String _cPan) {
    // A null PAN leaves the field unchanged instead of clearing it.
    if (_cPan == null) {
      return;
    }
    StringBuilder _pan = new StringBuilder(_cPan);
    // Padding only ever lengthens the value. Example: "4970101" (7 chars) gets 12 '?' to reach 19.
    // A value longer than 19 is passed to setField unpadded.
    while (_pan.length() < 19) {
      _pan.append("?");
    }
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CPAN, _pan.toString());
  }

  /** @return 'cNumAuto' field. */
  public String getcNumAuto () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMAUTO);
  }
  /** @param _cNumAuto 'cNumAuto' field. */
  public void setcNumAuto (String _cNumAuto) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMAUTO, _cNumAuto);
  }

  /** @return 'cSignatureDemande' field. */
  public String getcSignatureDemande () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CSIGNATUREDEMANDE);
  }
  /** @param _cSignatureDemande 'cSignatureDemande' field. */
  public void setcSignatureDemande (String _cSignatureDemande) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CSIGNATUREDEMANDE, _cSignatureDemande);
  }

  /** @return 'cTermNum' field. */
  public String getcTermNum () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTERMNUM);
  }
  /** @param _cTermNum 'cTermNum' field. */
  public void setcTermNum (String _cTermNum) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTERMNUM, _cTermNum);
  }

  /** @return 'cTypeMedia' field. */
  public String getcTypeMedia () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEMEDIA);
  }
  /** @param _cTypeMedia 'cTypeMedia' field. */
  public void setcTypeMedia (String _cTypeMedia) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEMEDIA, _cTypeMedia);
  }

  /** @return 'cIso2' field (unformatted). */
  public String getcIso2 () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CISO2);
  }
  /** @return 'cIso2' field (trim-right formatted). */
  public String getcIso2TrimRight () {
    return JC3ApiUtils.trimRight(getcIso2());
  }
  /** @return C3 agent version, taken from the trim-right formatted 'cIso2' field. */
  public String getcC3Version () {
    // The C3 agent version reuses the cIso2 slot. Reading it as a version only makes sense in
    // responses where the agent fills cIso2 that way.
    return getcIso2TrimRight();
  }

  /** @param _cIso2 'cIso2' field. */
  public void setcIso2 (String _cIso2) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CISO2, _cIso2);
  }

  /** @return 'cCmc7' field. */
  public String getcCmc7 () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCMC7);
  }
  /** @param _cCmc7 'cCmc7' field. */
  public void setcCmc7 (String _cCmc7) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCMC7, _cCmc7);
  }

  /** @return 'cCardType' field as String. */
  public String getcCardType () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCARDTYPE);
  }
  /** @param _cCardType 'cCardType' field as String. */
  public void setcCardType (String _cCardType) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCARDTYPE, _cCardType);
  }
  /** @return 'cCardType' field as C3CardTypes. */
  public C3CardTypes getcCardTypeEnum () {
    // The card type is a single character, and lookup goes by that character.
    return C3CardTypes.findType(getcCardType());
  }
  /** @param _cCardType 'cCardType' field as C3CardTypes (ignored if null). */
  public void setcCardTypeEnum (C3CardTypes _cCardType) {
    if (_cCardType != null) {
      setcCardType(_cCardType.getCardType());
    }
  }

  /** @return true if the card sub type is the Oney one. */
  public boolean isAccordDebitCard () {
    // The sub type is resolved together with the card type, so the same cSSCarte value can map to
    // different sub types for different card types.
    return (getcSSCarteEnum() == C3CardSubTypes.C3_CARDSUBTYPE_ONEY);
  }
  /** @return true if the card is an electronic meal voucher. */
  public boolean isElectronicMealVoucherCard () {
    C3CardTypes _cardType = getcCardTypeEnum();
    if ((_cardType == C3CardTypes.C3_CARDTYPE_CNS) || (_cardType == C3CardTypes.C3_CARDTYPE_CNX)) {
      return true;
    } else if ((_cardType == C3CardTypes.C3_CARDTYPE_EMV) || (_cardType == C3CardTypes.C3_CARDTYPE_SSC)
        || (_cardType == C3CardTypes.C3_CARDTYPE_CPA)) {
      String _subCardType = getcSSCarte();
      // For EMV/SSC/CPA cards, any non-empty sub type other than "0" or "1" counts as a meal
      // voucher.
      if (JC3ApiUtils.c3FieldNotEmpty(_subCardType) && !_subCardType.equals("0") && !_subCardType.equals("1")) {
        return true;
      }
    } else if ((_cardType == C3CardTypes.C3_CARDTYPE_MVO) || (_cardType == C3CardTypes.C3_CARDTYPE_PAS)) {
      // The card sub type identifies the meal voucher issuer
      String _subCardType = getcSSCarte();
      // For MVO/PAS cards, only the listed issuers count. An unknown or unlisted issuer returns
      // false.
      if (JC3ApiUtils.c3FieldNotEmpty(_subCardType)) {
        C3MealVouchers _mealVoucher = C3MealVouchers.findMealVoucher(_subCardType);
        if ((_mealVoucher == C3MealVouchers.C3_MEALVOUCHER_EDENRED) || (_mealVoucher == C3MealVouchers.C3_MEALVOUCHER_SODEXO) //
            || (_mealVoucher == C3MealVouchers.C3_MEALVOUCHER_MONIZZE) || (_mealVoucher == C3MealVouchers.C3_MEALVOUCHER_CALLIO) || (_mealVoucher == C3MealVouchers.C3_MEALVOUCHER_GASTRO)) {
          return true;
        }
      }
    }
    return false;
  }
  
  /** @return 'cSSCarte' field. */
  public String getcSSCarte () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CSSCARTE);
  }
  /** @param _cSSCarte 'cSSCarte' field. */
  public void setcSSCarte (String _cSSCarte) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CSSCARTE, _cSSCarte);
  }
  /** @return 'cSSCarte' field as C3CardSubTypes. */
  public C3CardSubTypes getcSSCarteEnum () {
    // Both the card type and the sub type feed the lookup, so the card type must be set for this
    // to resolve.
    return C3CardSubTypes.findCardSubType(getcCardType(), getcSSCarte());
  }

  /** @return 'cTimeLoc' field. */
  public String getcTimeLoc () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTIMELOC);
  }
  /** @param _cTimeLoc 'cTimeLoc' field. */
  public void setcTimeLoc (String _cTimeLoc) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTIMELOC, _cTimeLoc);
  }

  /** @return 'cDateFinValidite' field. */
  public String getcDateFinValidite () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDATEFINVAL);
  }
  /** @param _cDateFinValidite 'cDateFinValidite' field. */
  public void setcDateFinValidite (String _cDateFinValidite) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDATEFINVAL, _cDateFinValidite);
  }

  /** @return 'cCodeService' field. */
  public String getcCodeService () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCODESERVICE);
  }
  /** @param _cCodeService 'cCodeService' field. */
  public void setcCodeService (String _cCodeService) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCODESERVICE, _cCodeService);
  }

  /** @return 'cTypeForcage' field as String. */
  public String getcTypeForcage () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEFORCAGE);
  }
  /** @param _cTypeForcage 'cTypeForcage' field as String. */
  public void setcTypeForcage (String _cTypeForcage) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEFORCAGE, _cTypeForcage);
  }
  /** @return 'cTypeForcage' field as C3TransactionConditions. */
  public C3TransactionConditions getcTypeForcageEnum () {
    // The transaction condition is a one-character field resolved by its code.
    return C3TransactionConditions.findCondition(getcTypeForcage());
  }
  /** @param _cTypeForcage 'cTypeForcage' field as C3TransactionConditions (ignored if null). */
  public void setcTypeForcageEnum (C3TransactionConditions _cTypeForcage) {
    if (_cTypeForcage != null) {
      setcTypeForcage(_cTypeForcage.getTransactionCondition());
    }
  }

  /** @return 'cTenderIdent' field. */
  public String getcTenderIdent () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTENDERIDENT);
  }
  /** @param _cTenderIdent 'cTenderIdent' field. */
  public void setcTenderIdent (String _cTenderIdent) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTENDERIDENT, _cTenderIdent);
  }

  /** @return 'cCertificatVA' field. */
  public String getcCertificatVA () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCERTIFICATVA);
  }
  /** @param _cCertificatVA 'cCertificatVA' field. */
  public void setcCertificatVA (String _cCertificatVA) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCERTIFICATVA, _cCertificatVA);
  }

  /** @return 'cDateTrns' field. */
  public String getcDateTrns () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDATETRNS);
  }
  /** @param _cDateTrns 'cDateTrns' field. */
  public void setcDateTrns (String _cDateTrns) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDATETRNS, _cDateTrns);
  }

  /** @return 'cHeureTrns' field. */
  public String getcHeureTrns () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CHEURETRNS);
  }
  /** @param _cHeureTrns 'cHeureTrns' field. */
  public void setcHeureTrns (String _cHeureTrns) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CHEURETRNS, _cHeureTrns);
  }

  /** @return 'cPisteK' field. */
  public String getcPisteK () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CPISTEK);
  }
  /** @param _cPisteK 'cPisteK' field. */
  public void setcPisteK (String _cPisteK) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CPISTEK, _cPisteK);
  }

  /** @return 'cDepassPuce' field. */
  public String getcDepassPuce () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDEPASSPUCE);
  }
  /** @param _cDepassPuce 'cDepassPuce' field. */
  public void setcDepassPuce (String _cDepassPuce) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CDEPASSPUCE, _cDepassPuce);
  }

  /** @return 'cIncidentCam' field. */
  public String getcIncidentCam () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CINCIDENTCAM);
  }
  /** @param _cIncidentCam 'cIncidentCam' field. */
  public void setcIncidentCam (String _cIncidentCam) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CINCIDENTCAM, _cIncidentCam);
  }

  /** @return 'cCondSaisie' field. */
  public String getcCondSaisie () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCONDSAISIE);
  }
  /** @param _cCondSaisie 'cCondSaisie' field. */
  public void setcCondSaisie (String _cCondSaisie) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCONDSAISIE, _cCondSaisie);
  }
  /** @return 'cEntryMode' field of 'cCondSaisie' field as C3EntryModes. */
  public C3EntryModes getcCondSaisieEnumEntryMode () {
    return C3EntryModes.findMode(getcEntryMode());
  }
  /** @return 'cAuthMethod' field of 'cCondSaisie' field as C3AuthenticationMethods. */
  public C3AuthenticationMethods getcCondSaisieEnumAuthenticationMethod () {
    return C3AuthenticationMethods.findMethod(getcAuthMethod());
  }
  /** @param _entryMode as C3EntryModes. */
  /** @param _authMethod as C3AuthenticationMethods. */
  public void setcCondSaisieEnum (C3EntryModes _entryMode, C3AuthenticationMethods _authMethod) {
    // Both parts are required. If either is null, neither sub-field is written, so cCondSaisie
    // never ends up half-updated.
    if ((_entryMode != null) && (_authMethod != null)) {
      setcEntryMode(_entryMode.getEntryMode());
      setcAuthMethod(_authMethod.getAuthMethod());
    }
  }

  /** @return 'cEntryMode' field as String. */
  public String getcEntryMode () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CENTRYMODE);
  }
  /** @param _cEntryMode 'cEntryMode' field as String. */
  public void setcEntryMode (String _cEntryMode) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CENTRYMODE, _cEntryMode);
  }
  /** @return 'cEntryMode' field as C3EntryModes. */
  public C3EntryModes getcEntryModeEnum () {
    return C3EntryModes.findMode(getcEntryMode());
  }
  /** @param _entryMode 'cEntryMode' field to set as C3EntryModes (ignored if null). */
  public void setcEntryModeEnum (C3EntryModes _entryMode) {
    if (_entryMode != null) {
      setcEntryMode(_entryMode.getEntryMode());
    }
  }

  /** @return 'cAuthMethod' field as String. */
  public String getcAuthMethod () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAUTHMETHOD);
  }
  /** @param _cAuthMethod 'cAuthMethod' field as String. */
  public void setcAuthMethod (String _cAuthMethod) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAUTHMETHOD, _cAuthMethod);
  }
  /** @return 'cAuthMethod' field as C3AuthenticationMethods. */
  public C3AuthenticationMethods getcAuthMethodEnum () {
    return C3AuthenticationMethods.findMethod(getcAuthMethod());
  }
  /** @param _authMethod 'cAuthMethod' field as C3AuthenticationMethods (ignored if null). */
  public void setcAuthMethodEnum (C3AuthenticationMethods _authMethod) {
    if (_authMethod != null) {
      setcAuthMethod(_authMethod.getAuthMethod());
    }
  }

  /** @return 'cOptionChoisie' field. */
  public String getcOptionChoisie () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_COPTIONCHOISIE);
  }
  /** @param _cOptionChoisie 'cOptionChoisie' field. */
  public void setcOptionChoisie (String _cOptionChoisie) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_COPTIONCHOISIE, _cOptionChoisie);
  }

  /** @return 'cOptionLibelle' field. */
  public String getcOptionLibelle () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_COPTIONLIBELLE);
  }
  /** @param _cOptionLibelle 'cOptionLibelle' field. */
  public void setcOptionLibelle (String _cOptionLibelle) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_COPTIONLIBELLE, _cOptionLibelle);
  }

  /** @return 'cNumContexte' field. */
  public String getcNumContexte () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMCONTEXTE);
  }
  /** @param _cNumContexte 'cNumContexte' field. */
  public void setcNumContexte (String _cNumContexte) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMCONTEXTE, _cNumContexte);
  }

  /** @return 'cCodeRejet' field. */
  public String getcCodeRejet () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCODEREJET);
  }
  /** @param _cCodeRejet 'cCodeRejet' field. */
  public void setcCodeRejet (String _cCodeRejet) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCODEREJET, _cCodeRejet);
  }

  /** @return 'cCAIEmetteur' field. */
  public String getcCAIEmetteur () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCAIEMETTEUR);
  }
  /** @param _cCAIEmetteur 'cCAIEmetteur' field. */
  public void setcCAIEmetteur (String _cCAIEmetteur) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCAIEMETTEUR, _cCAIEmetteur);
  }

  /** @return 'cCAIAuto' field. */
  public String getcCAIAuto () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCAIAUTO);
  }
  /** @param _cCAIAuto 'cCAIAuto' field. */
  public void setcCAIAuto (String _cCAIAuto) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CCAIAUTO, _cCAIAuto);
  }

  /** @return 'cTrnsNum' field. */
  public String getcTrnsNum () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTRNSNUM);
  }
  /** @param _cTrnsNum 'cTrnsNum' field. */
  public void setcTrnsNum (String _cTrnsNum) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTRNSNUM, _cTrnsNum);
  }

  /** @return 'cNumFile' field. */
  public String getcNumFile () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMFILE);
  }
  /** @param _cNumFile 'cNumFile' field. */
  public void setcNumFile (String _cNumFile) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMFILE, _cNumFile);
  }

  /** @return 'cUserData1' field. */
  public String getcUserData1 () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CUSERDATA1);
  }
  /** @param _cUserData1 'cUserData1' field. */
  public void setcUserData1 (String _cUserData1) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CUSERDATA1, _cUserData1);
  }

  /** @return 'cUserData2' field. */
  public String getcUserData2 () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CUSERDATA2);
  }
  /** @param _cUserData2 'cUserData2' field. */
  public void setcUserData2 (String _cUserData2) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CUSERDATA2, _cUserData2);
  }

  /** @return 'cNumDossier' field. */
  public String getcNumDossier () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMDOSSIER);
  }
  /** @param _cNumDossiert 'cNumDossier' field. */
  public void setcNumDossier (String _cNumDossiert) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMDOSSIER, _cNumDossiert);
  }

  /** @return 'cTypeFacture' field as String. */
  public String getcTypeFacture () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEFACTURE);
  }
  /** @param _cTypeFacture 'cTypeFacture' field as String. */
  public void setcTypeFacture (String _cTypeFacture) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CTYPEFACTURE, _cTypeFacture);
  }
  /** @return 'cTypeFacture' field as C3FolderTypes. */
  public C3FolderTypes getcTypeFactureEnum () {
    // Resolves the one-character invoice type to its folder type.
    return C3FolderTypes.findType(getcTypeFacture());
  }
  /** @param _typeFacture 'cTypeFacture' field as C3FolderTypes (ignored if null). */
  public void setcTypeFactureEnum (C3FolderTypes _typeFacture) {
    if (_typeFacture != null) {
      setcTypeFacture(_typeFacture.getFolderType());
    }
  }

  /** @return 'cAxis' field as String. */
  public String getcAxis () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAXIS);
  }
  /** @param _cAxis 'cAxis' field as String. */
  public void setcAxis (String _cAxis) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CAXIS, _cAxis);
  }
  /** @return 'cAxis' field as C3OnlineModes. */
  public C3OnlineModes getcAxisEnum () {
    // Resolves the one-character cAxis value to its online mode.
    return C3OnlineModes.findMode(getcAxis());
  }
  /** @param _cAxis 'cAxis' field as C3OnlineModes (ignored if null). */
  public void setcAxisEnum (C3OnlineModes _cAxis) {
    if (_cAxis != null) {
      setcAxis(_cAxis.getOnlineMode());
    }
  }

  /** @return 'cNumFileV5' field. */
  public String getcNumFileV5 () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMFILEV5);
  }
  /** @param _cNumFileV5 'cNumFileV5' field. */
  public void setcNumFileV5 (String _cNumFileV5) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_CNUMFILEV5, _cNumFileV5);
  }

  /** @return 'FFU' field. */
  public String getFFU () {
    return getField(JC3ApiC3RspnFields.C3RSPN_FIELD_FFU);
  }
  /** @param _ffu 'FFU' field. */
  public void setFFU (String _ffu) {
    setField(JC3ApiC3RspnFields.C3RSPN_FIELD_FFU, _ffu);
  }

  /** @param _tag Tag value. */
  public String getFFUTlvTag (JC3ApiC3Tags _tag) {
    // Trimming removes the blank padding of the fixed 73-character field. A blank FFU returns null
    // without parsing.
    String _ffu = getFFU().trim();
    if (_ffu.length() > 0) {
      String[] _value = JC3ApiC3Tags.getTag(_tag, _ffu);
      if (_value != null) {
        // Only the first value found for the tag is returned.
        return _value[0];
      }
    }
    return null;
  }
  /** @param _tag Tag format. */
  public void setFFUTlvTag (JC3ApiC3Tags _tag, String _value) {
    // This appends and never replaces. Setting a tag that is already present adds a second
    // occurrence, and the getter keeps returning the first one. Each call also uses more of the 73
    // characters.
    setFFU(getFFU().trim() + JC3ApiC3Tags.setTag(_tag, _value));
  }

  /** @return 'IPS_SERIAL_NUMBER' field. */
  public String getFFUIpsSerialNumber () {
    return getFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_SERIAL_NUMBER);
  }
  /** @param _ipsSerialNumber 'IPS_SERIAL_NUMBER' field. */
  public void setFFUIpsSerialNumber (String _ipsSerialNumber) {
    setFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_SERIAL_NUMBER, _ipsSerialNumber);
  }

  /** @return 'IPS_DATE_TIME_SALE' field. */
  public String getFFUIpsDateTimeSale () {
    return getFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_SALE);
  }
  /** @param _ipsDateTimeSale 'IPS_DATE_TIME_SALE' field. */
  public void setFFUIpsDateTimeSale (String _ipsDateTimeSale) {
    setFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_SALE, _ipsDateTimeSale);
  }

  /** @return 'IPS_DATE_TIME_DOWNLOAD' field. */
  public String getFFUIpsDateTimeDownload () {
    return getFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_DOWNLOAD);
  }
  /** @param _ipsDateTimeDownload 'IPS_DATE_TIME_DOWNLOAD' field. */
  public void setFFUIpsDateTimeDownload (String _ipsDateTimeDownload) {
    setFFUTlvTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_DOWNLOAD, _ipsDateTimeDownload);
  }

  /** 
   * Get offline transactions status. 
   * @return offline transactions status
   */
  public int[] offlineStatus () {
    // Both status readers parse the same cUserData2 field, so which one applies depends on the
    // command this response answers.
    return JC3ApiUtils.parseSendOfflineTransactionsResponse(getcUserData2());
  }
  
  /** 
   * Get peripherals status.
   * @return peripherals status
   */
  public int[] peripheralsStatus () {
    // Parses the same cUserData2 field as offlineStatus, but as a peripherals status.
    return JC3ApiUtils.parsePeripheralsStatusResponseInt(getcUserData2());
  }
  
  // Enums
  
  /**
   * C3 response fields.
   */  
  protected enum JC3ApiC3RspnFields implements JC3ApiC3FrameFields {
    // C3 Response frame.
    C3RSPN_FIELD_CAMOUNT("cAmount", 0, 12, false, false),
    C3RSPN_FIELD_CCURRENCYCODE("cCurrencyCode", 12, 3, false, true),
    C3RSPN_FIELD_CAMOUNT2("cAmount2", 15, 12, false, false),
    C3RSPN_FIELD_CCURRENCYCODE2("cCurrencyCode2", 27, 3, false, true),
    /**
     * The C3 error is stored after the response code in the frame (offset 34, following the
     * response code at 30), so declaration order does not follow offset order. Frame layout comes
     * only from each constant's offset and length.
     */
    C3RSPN_FIELD_CC3ERRORSTR("cC3ErrorStr", 34, 4, false, false),
    C3RSPN_FIELD_CRESPONSECODESTR("cResponseCodeStr", 30, 4, false, false),
    C3RSPN_FIELD_CTICKETAVAILABLE("cTicketAvailable", 38, 1, false, false),
    C3RSPN_FIELD_CPAN("cPan", 39, 19, true, false),
    /**
     * This field sits at offset 158, after cTimeLoc (152 + 6), even though it is declared earlier.
     * Sensitive fields (cPan, cIso2, this one) are masked when the frame is dumped.
     */
    C3RSPN_FIELD_CDATEFINVAL("cDateFinValidite", 158, 4, true, false),
    C3RSPN_FIELD_CISO2("cIso2", 77, 38, true, false),
    C3RSPN_FIELD_CNUMAUTO("cNumAuto", 58, 9, false, false),
    C3RSPN_FIELD_CSIGNATUREDEMANDE("cSignatureDemande", 67, 1, false, false),
    C3RSPN_FIELD_CTERMNUM("cTermNum", 68, 8, false, false),
    C3RSPN_FIELD_CTYPEMEDIA("cTypeMedia", 76, 1, false, false),
    C3RSPN_FIELD_CCMC7("cCmc7", 115, 35, false, false),
    C3RSPN_FIELD_CCARDTYPE("cCardType", 150, 1, false, true),
    C3RSPN_FIELD_CSSCARTE("cSSCarte", 151, 1, false, true),
    C3RSPN_FIELD_CTIMELOC("cTimeLoc", 152, 6, false, false),
    C3RSPN_FIELD_CCODESERVICE("cCodeService", 162, 3, false, false),
    C3RSPN_FIELD_CTYPEFORCAGE("cTypeForcage", 165, 1, false, true),
    C3RSPN_FIELD_CTENDERIDENT("cTenderIdent", 166, 2, false, false),
    C3RSPN_FIELD_CCERTIFICATVA("cCertificatVA", 168, 13, false, false),
    C3RSPN_FIELD_CDATETRNS("cDateTrns", 181, 6, false, false),
    C3RSPN_FIELD_CHEURETRNS("cHeureTrns", 187, 6, false, false),
    C3RSPN_FIELD_CPISTEK("cPisteK", 193, 1, false, false),
    C3RSPN_FIELD_CDEPASSPUCE("cDepassPuce", 194, 1, false, false),
    C3RSPN_FIELD_CINCIDENTCAM("cIncidentCam", 195, 3, false, false),
    /**
     * cCondSaisie covers 198..200 and overlaps cEntryMode (198, 2 chars) and cAuthMethod (200, 1
     * char). Writing either sub-field changes cCondSaisie, and the reverse is also true, so the
     * three offsets must stay aligned.
     */
    C3RSPN_FIELD_CCONDSAISIE("cCondSaisie", 198, 3, false, false),
    C3RSPN_FIELD_CENTRYMODE("cEntryMode", 198, 2, false, true),
    C3RSPN_FIELD_CAUTHMETHOD("cAuthMethod", 200, 1, false, true),
    C3RSPN_FIELD_COPTIONCHOISIE("cOptionChoisie", 201, 8, false, false),
    C3RSPN_FIELD_COPTIONLIBELLE("cOptionLibelle", 209, 16, false, false),
    C3RSPN_FIELD_CNUMCONTEXTE("cNumContexte", 225, 8, false, false),
    C3RSPN_FIELD_CCODEREJET("cCodeRejet", 233, 36, false, false),
    C3RSPN_FIELD_CCAIEMETTEUR("cCAIEmetteur", 269, 28, false, false),
    C3RSPN_FIELD_CCAIAUTO("cCAIAuto", 297, 52, false, false),
    C3RSPN_FIELD_CTRNSNUM("cTrnsNum", 349, 4, false, false),
    C3RSPN_FIELD_CNUMFILE("cNumFile", 353, 2, false, false),
    C3RSPN_FIELD_CUSERDATA1("cUserData1", 355, 32, false, false),
    C3RSPN_FIELD_CUSERDATA2("cUserData2", 387, 32, false, false),
    C3RSPN_FIELD_CNUMDOSSIER("cNumDossier", 419, 12, false, false),
    C3RSPN_FIELD_CTYPEFACTURE("cTypeFacture", 431, 1, false, true),
    C3RSPN_FIELD_CAXIS("cAxis", 432, 1, false, true),
    C3RSPN_FIELD_CNUMFILEV5("cNumFileV5", 433, 6, false, false),
    /**
     * FFU ends at 439 + 73 = 512, which is the frame size returned by getC3RspnSize. Growing any
     * field means shrinking FFU or changing that size.
     */
    C3RSPN_FIELD_FFU("FFU", 439, 73, false, false);

    /** Field name. */
    private String name_;
    /** Field offset. */
    private int offset_;
    /** Field length. */
    private int length_;
    /** Field masking. */
    private boolean sensitive_;
    /** Field enumeration (used for C3 parameters enumeration). */
    private boolean enumeration_;

    /**
     * Constructor.
     * @param _name field name
     * @param _offset field offset
     * @param _length field length
     * @param _sensitive field is sensitive and should be masked if printed
     * @param _enumeration field is enumeration. defined in C3 (C3Parameters)
     */
    private JC3ApiC3RspnFields( String _name, int _offset, int _length, boolean _sensitive, boolean _enumeration ) {
      name_ = _name;
      offset_ = _offset;
      length_ = _length;
      sensitive_ = _sensitive;
      enumeration_ = _enumeration;
    }

    /** @return field name */
    @Override
    public String getName () {
      return name_;
    }
    /** @return field offset */
    @Override
    public int getOffset () {
      return offset_;
    }
    /** @return field length */
    @Override
    public int getLength () {
      return length_;
    }
    /** @return field masking */
    @Override
    public boolean isSensitive () {
      return sensitive_;
    }
    /** @return field is enumeration. defined in C3 (C3Parameters) */
    @Override
    public boolean isEnum () {
      return enumeration_;
    }
  }

  /** @return C3 response frame size */
  protected int getC3RspnSize () {
    // This must equal the end of the last field (FFU: 439 + 73). getC3FrameSize delegates here, so
    // a subclass can enlarge the frame by overriding this method.
    return 512;
  }
  
	// C3 Tag management (IPS)
	
  /**
   * Get the JC3ApiC3Tag map from the C3 extension.
   * @return JC3ApiC3Tag map from the C3 extension
   */
  @Override
  public Map<String, String[]> getExtendedTags() {
    // No extended field in the response
    return null;
  }
	
  /**
   * Get all values associated with the specified tag in the extended fields.
   * @param tag tag name
   * @return value of the tag
   */
  @Override
  protected String[] getAllTagValuesFromExtension(String tag) {
    // No extended field in the response
    return null;
  }

  /**
   * Set all values associated with the specified tag in the extended fields.
   * @param tag tag name
   * @param value value of the tag
   */
  @Override
  protected void setTagValueToExtension(String tag, String value) {
    // No extended field in the response
  }
}
