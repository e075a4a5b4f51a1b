package com.sylavex.allpos.controller;

import com.sylavex.AbortRequest;
import com.sylavex.CallbackHandler;
import com.sylavex.LocalTransactionListRequest;
import com.sylavex.MessageLibrary;
import com.sylavex.MessageType;
import com.sylavex.TerminalInformationRequest;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClientExtended;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class AllPosClient extends NepClientExtended implements UICallback {
  private static String SETTINGS_FILE_NAME = "NSettings.dat";
  
  private static String VERSION = "2.0.7-a";
  
  private static String REVISION = "-REV15050";
  
  private static final boolean DEBUG = false;
  
  private static final boolean RELEASE = true;
  
  private static final MessageLibrary messageLibrary = new MessageLibrary();
  
  private CallbackHandler callbackHandler;
  
  private boolean running = false;
  
  private boolean libInitialised = false;
  
  private LoginRequest lastLoginRequest;
  
  private MessageCode lastMessageCode = MessageCode.UNKNOWN;
  
  private boolean busy = false;
  
  /**
   * Turns a PosDisplay message into a MESSAGE UI request and, unless told not to, acknowledges it.
   * Always returns 1, whatever the outcome.
   */
  private int dealPosDisplay(long paramLong) {
    if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
      SylavexLogger.sylavexLogger.fine("dealPosDisplay() start"); 
    boolean bool = false;
    try {
      String text = AllPosClient.messageLibrary.getField(paramLong, "TEXT");
      if (text == null) {
        SylavexLogger.sylavexLogger.severe("dealPosDisplay() TEXT value is null and mandatory");
      } else {
        String str = AllPosClient.messageLibrary.getField(paramLong, "MESSAGE_CODE");
        // MESSAGE_CODE takes precedence; CODE is read only when MESSAGE_CODE is missing or empty.
        if (str == null || str
          .isEmpty())
          str = AllPosClient.messageLibrary.getField(paramLong, "CODE"); 
        MessageCode messageCode = MessageCode.UNKNOWN;
        if (str == null || str.isEmpty()) {
          // No code sent: derive it from the displayed text
          switch (text) {
            case "SAISIE CODE\nEN COURS":
              messageCode = MessageCode.PIN_ENTRY_PROMPTED;
              break;
            case "INSEREZ CARTE":
            case "PRESENTEZ CARTE":
              messageCode = MessageCode.CARD_ENTRY_PROMPTED;
              break;
            case "PAIEMENT ACCEPTE\n\nSIGNATURE":
              messageCode = MessageCode.PAYMENT_ACCEPTED_WITH_SIGNATURE;
              break;
            case "PAIEMENT ACCEPTE":
              messageCode = MessageCode.PAYMENT_ACCEPTED;
              break;
            case "CREDIT REFUSE":
              messageCode = MessageCode.CREDIT_DECLINED;
              break;
            case "ANNUL REFUSEE":
              messageCode = MessageCode.REVERSAL_DECLINED;
              break;
            case "PAIEMENT REFUSE":
              messageCode = MessageCode.PAYMENT_DECLINED;
              break;
            case "RETIREZ CARTE":
              messageCode = MessageCode.REMOVE_CARD_PROMPTED;
              break;
            case "CARTE ARRACHEE":
              messageCode = MessageCode.CARD_REMOVED;
              break;
            case "PATIENTEZ":
              messageCode = MessageCode.PLEASE_WAIT;
              break;
            case "AUTOR EN COURS":
              messageCode = MessageCode.AUTOR_IN_PROGRESS;
              break;
            case "ABANDON":
              messageCode = MessageCode.USER_ABORT;
              break;
            case "CARTE BLOQUEE":
              messageCode = MessageCode.BLOCKED_CARD;
              break;
            case "DATE DEBUT INVAL":
              messageCode = MessageCode.CARD_NOT_YET_VALID;
              break;
            case "REFUS EMETTEUR":
              messageCode = MessageCode.AUTOR_ERROR;
              break;
            case "MISE A JOUR DE L'APPLICATION\nEN COURS...\n":
              messageCode = MessageCode.POSMATE_FIRMWARE_UPDATE;
              break;
            default:
              messageCode = MessageCode.UNKNOWN;
              break;
          } 
        } else {
          try {
            // A non-numeric code is logged and leaves UNKNOWN; the text-based lookup is not tried
            // in that case.
            messageCode = MessageCode.fromCode(Integer.parseInt(str));
          } catch (Exception exception) {
            SylavexLogger.sylavexLogger.severe("dealPosDisplay() " + exception);
          } 
        } 
        // Kept even when it is UNKNOWN, so it always reflects the latest display message rather
        // than the latest recognised one.
        this.lastMessageCode = messageCode;
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
          SylavexLogger.sylavexLogger.info("ActionType.MESSAGE : " + text + messageCode); 
        sendToCallback2(
            new UIRequest(ActionType.MESSAGE, text, messageCode));
        bool = true;
      } 
    } catch (Exception exception) {
      SylavexLogger.sylavexLogger.severe("dealPosDisplay() " + exception);
    } 
    String noAck;
    // The acknowledgement is skipped only when NO_ACK is exactly "1"; a missing or any other value
    // still sends an EftResponse, even after TEXT was missing or the callback threw.
    if ((noAck = AllPosClient.messageLibrary.getField(paramLong, "NO_ACK")) == null || !noAck.contentEquals("1")) {
      if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
        SylavexLogger.sylavexLogger.fine("dealPosDisplay() ack needed"); 
      long l1 = AllPosClient.messageLibrary.createMessage();
      AllPosClient.messageLibrary.setField(l1, "MESSAGE_NAME", "EftResponse");
      AllPosClient.messageLibrary.setField(l1, "MESSAGE_TYPE", "PosDisplay");
      setMessageId(l1);
      // "1" reports that the message was passed to the UI and "4" that it was not, for example a
      // missing TEXT or an exception while handling it.
      AllPosClient.messageLibrary.setField(l1, "GLOBAL_STATUS", bool ? "1" : "4");
      sendMessage(l1);
      AllPosClient.messageLibrary.releaseMessage(l1);
    } 
    if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
      SylavexLogger.sylavexLogger.fine("dealPosDisplay() end"); 
    return 1;
  }
  
  /**
   * Shows a choice list with a timeout and replies with the chosen INPUT_TEXT. A missing TIMEOUT
   * or an empty list sends GLOBAL_STATUS "4" with no INPUT_TEXT. A reply is always sent; there is
   * no NO_ACK check here.
   */
  private int dealPosMenu(long paramLong) {
    SylavexLogger.sylavexLogger.info("dealPosMenu() start");
    String str1 = null;
    try {
      String text = AllPosClient.messageLibrary.getField(paramLong, "TEXT");
      if (text == null) {
        SylavexLogger.sylavexLogger.warning("dealPosMenu() TEXT value is not set");
        text = "";
      } 
      String str = AllPosClient.messageLibrary.getField(paramLong, "MESSAGE_CODE");
      if (str == null || str.isEmpty())
        str = AllPosClient.messageLibrary.getField(paramLong, "CODE"); 
      MessageCode messageCode = MessageCode.UNKNOWN;
      if (str != null && !str.isEmpty())
        try {
          messageCode = MessageCode.fromCode(Integer.parseInt(str));
        } catch (Exception exception) {
          SylavexLogger.sylavexLogger.severe("dealPosMenu() " + exception);
        }  
      String timeout = AllPosClient.messageLibrary.getField(paramLong, "TIMEOUT");
      if (timeout != null) {
        List<String> arrayList = new ArrayList<>();
        boolean bool1 = false;
        int i = 0;
        // INPUT_TEXT entries are read by index until the first missing one, so the options must be
        // numbered without gaps. AUTH_NEEDED at any index makes the whole request need
        // authorisation.
        while (true) {
          String inputText = AllPosClient.messageLibrary.getFieldAt(paramLong, "INPUT_TEXT", i);
          if (inputText != null) {
            String str2 = AllPosClient.messageLibrary.getFieldAt(paramLong, "AUTH_NEEDED", i);
            if (str2 == null) {
              SylavexLogger.sylavexLogger.severe("dealPosMenu() AUTH_NEEDED value is null");
            } else if ("1".contentEquals(str2)) {
              bool1 = true;
            } 
            i++;
            arrayList.add(inputText);
            continue;
          } 
          break;
        } 
        if (!arrayList.isEmpty()) {
          if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
            SylavexLogger.sylavexLogger.info("ActionType.MENU : " + text); 
          // A null answer from the callback, as in silent mode, is reported as "4". A TIMEOUT that
          // is not a number throws and is reported the same way.
          str1 = sendToCallback2(
              new UIRequest(ActionType.MENU, text, Long.parseLong(timeout), bool1, 
                (String[])arrayList.toArray(new String[arrayList.size()]), 
                messageCode));
        } else {
          SylavexLogger.sylavexLogger.severe(
              "dealPosMenu() mandatory INPUT_TEXT value is not set");
        } 
      } else {
        SylavexLogger.sylavexLogger.severe("dealPosMenu() mandatory TIMEOUT value is not set");
      } 
    } catch (Exception exception) {
      SylavexLogger.sylavexLogger.severe("dealPosMenu() " + exception);
      str1 = null;
    } 
    long l = AllPosClient.messageLibrary.createMessage();
    AllPosClient.messageLibrary.setField(l, "MESSAGE_NAME", "EftResponse");
    AllPosClient.messageLibrary.setField(l, "MESSAGE_TYPE", "PosMenu");
    setMessageId(l);
    AllPosClient.messageLibrary.setField(l, "GLOBAL_STATUS", (str1 != null) ? "1" : "4");
    if (str1 != null)
      AllPosClient.messageLibrary.setField(l, "INPUT_TEXT", str1); 
    sendMessage(l);
    AllPosClient.messageLibrary.releaseMessage(l);
    SylavexLogger.sylavexLogger.info("dealPosMenu() end");
    return 1;
  }
  
  /**
   * Follows the same rules as dealPosMenu but sends a QUESTION request and replies with the
   * PosQuestion type.
   */
  private int dealPosQuestion(long paramLong) {
    SylavexLogger.sylavexLogger.info("dealPosQuestion() start");
    String str1 = null;
    try {
      String text = AllPosClient.messageLibrary.getField(paramLong, "TEXT");
      if (text == null) {
        SylavexLogger.sylavexLogger.severe("dealPosQuestion() TEXT value is not set");
        text = "";
      } 
      String str = AllPosClient.messageLibrary.getField(paramLong, "MESSAGE_CODE");
      if (str == null || str.isEmpty())
        str = AllPosClient.messageLibrary.getField(paramLong, "CODE"); 
      MessageCode messageCode = MessageCode.UNKNOWN;
      if (str != null && !str.isEmpty())
        try {
          messageCode = MessageCode.fromCode(Integer.parseInt(str));
        } catch (Exception exception) {
          SylavexLogger.sylavexLogger.severe("dealPosQuestion() " + exception);
        }  
      String timeout = AllPosClient.messageLibrary.getField(paramLong, "TIMEOUT");
      if (timeout != null) {
        List<String> arrayList = new ArrayList<>();
        boolean bool1 = false;
        int i = 0;
        while (true) {
          String inputText = AllPosClient.messageLibrary.getFieldAt(paramLong, "INPUT_TEXT", i);
          if (inputText != null) {
            String str2 = AllPosClient.messageLibrary.getFieldAt(paramLong, "AUTH_NEEDED", i);
            if (str2 == null) {
              SylavexLogger.sylavexLogger.severe("dealPosQuestion() AUTH_NEEDED value is null");
            } else if ("1".contentEquals(str2)) {
              bool1 = true;
            } 
            i++;
            arrayList.add(inputText);
            continue;
          } 
          break;
        } 
        if (!arrayList.isEmpty()) {
          if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
            SylavexLogger.sylavexLogger.info("ActionType.QUESTION : " + text); 
          str1 = sendToCallback2(
              new UIRequest(ActionType.QUESTION, text, Long.parseLong(timeout), bool1, 
                (String[])arrayList.toArray(new String[arrayList.size()]), 
                messageCode));
        } else {
          SylavexLogger.sylavexLogger.severe(
              "dealPosQuestion() mandatory INPUT_TEXT value is not set");
        } 
      } else {
        SylavexLogger.sylavexLogger.severe("dealPosQuestion() mandatory TIMEOUT value is not set");
      } 
    } catch (Exception exception) {
      SylavexLogger.sylavexLogger.severe("dealPosQuestion() " + exception);
      str1 = null;
    } 
    long l = AllPosClient.messageLibrary.createMessage();
    AllPosClient.messageLibrary.setField(l, "MESSAGE_NAME", "EftResponse");
    AllPosClient.messageLibrary.setField(l, "MESSAGE_TYPE", "PosQuestion");
    setMessageId(l);
    AllPosClient.messageLibrary.setField(l, "GLOBAL_STATUS", (str1 != null) ? "1" : "4");
    if (str1 != null)
      AllPosClient.messageLibrary.setField(l, "INPUT_TEXT", str1); 
    sendMessage(l);
    AllPosClient.messageLibrary.releaseMessage(l);
    SylavexLogger.sylavexLogger.info("dealPosQuestion() end");
    return 1;
  }
  
  /**
   * Asks for keyed input between MIN_LENGTH and MAX_LENGTH. TEXT, TIMEOUT, MIN_LENGTH and
   * MAX_LENGTH are all required; when any is missing the UI is not called and "4" is replied.
   */
  private int dealPosEntry(long paramLong) {
    SylavexLogger.sylavexLogger.info("dealPosEntry() start");
    boolean bool = false;
    String str1 = null;
    try {
      String text = AllPosClient.messageLibrary.getField(paramLong, "TEXT");
      if (text == null)
        SylavexLogger.sylavexLogger.severe("dealPosEntry() TEXT value is null"); 
      String str = AllPosClient.messageLibrary.getField(paramLong, "MESSAGE_CODE");
      if (str == null || str.isEmpty())
        str = AllPosClient.messageLibrary.getField(paramLong, "CODE"); 
      MessageCode messageCode = MessageCode.UNKNOWN;
      // The text is used to guess the code only when no code was sent at all; a code that fails to
      // parse stays UNKNOWN.
      if (str != null && !str.isEmpty()) {
        try {
          messageCode = MessageCode.fromCode(Integer.parseInt(str));
        } catch (Exception exception) {
          SylavexLogger.sylavexLogger.severe("dealPosEntry() " + exception);
        } 
      } else if (text != null && text.contains("NUM AUTO ?")) {
        messageCode = MessageCode.REFERRAL_NUMBER;
      } else if (text != null && text.contains("ENTRER NUMERO DE DOSSIER / RRN")) {
        messageCode = MessageCode.RESERVATION_REFERENCE;
      } 
      String str2;
      if ((str2 = AllPosClient.messageLibrary.getField(paramLong, "TIMEOUT")) == null)
        SylavexLogger.sylavexLogger.severe("dealPosEntry() TIMEOUT value is null"); 
      String str3;
      boolean bool1;
      // A missing AUTH_NEEDED is logged but is not treated as fatal, unlike the other fields; it
      // defaults to false.
      if ((str3 = AllPosClient.messageLibrary.getField(paramLong, "AUTH_NEEDED")) == null) {
        SylavexLogger.sylavexLogger.severe("dealPosEntry() AUTH_NEEDED value is null");
        bool1 = false;
      } else if ("1".contentEquals(str3)) {
        bool1 = true;
      } else {
        bool1 = false;
      } 
      String str4;
      if ((str4 = AllPosClient.messageLibrary.getField(paramLong, "MIN_LENGTH")) == null)
        SylavexLogger.sylavexLogger.severe("dealPosEntry() MIN_LENGTH value is null"); 
      String str5;
      if ((str5 = AllPosClient.messageLibrary.getField(paramLong, "MAX_LENGTH")) == null)
        SylavexLogger.sylavexLogger.severe("dealPosEntry() MAX_LENGTH value is null"); 
      if (text == null || str2 == null || str4 == null || str5 == null) {
        SylavexLogger.sylavexLogger.severe("dealPosEntry() Mandatory parameters missing");
      } else {
        // The first label doubles as the confirm key that the answer is compared against, so
        // renaming it changes what counts as confirmed.
        String[] arrayOfString = { "Valider", "Annuler" };
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
          SylavexLogger.sylavexLogger.info("ActionType.KEYS_ENTRY : " + text); 
        String response = sendToCallback2(new UIRequest(ActionType.KEYS_ENTRY, text, 
              Long.parseLong(str2), bool1, arrayOfString, 
              Integer.parseInt(str4), Integer.parseInt(str5), messageCode));
        // The answer is "<pressed key>;<entered text>"
        if (response != null && !response.isEmpty()) {
          String[] arrayOfString1 = response.split(";");
          // The entry counts as confirmed only when the first part equals the "Valider" label from
          // arrayOfString; any other key, or a null or empty answer, leaves bool false and
          // GLOBAL_STATUS "4".
          if (arrayOfString1.length > 0 && arrayOfString1[0].contentEquals(arrayOfString[0]))
            bool = true; 
          // Only the first two ';'-separated parts are read, so an entered text that itself
          // contains ';' is cut at its first ';'. An answer with no ';' keeps just the key, and
          // INPUT_TEXT is then left out of the reply.
          if (arrayOfString1.length >= 2)
            str1 = arrayOfString1[1]; 
        } 
      } 
    } catch (Exception exception) {
      SylavexLogger.sylavexLogger.severe("dealPosEntry() " + exception);
    } 
    long l = AllPosClient.messageLibrary.createMessage();
    AllPosClient.messageLibrary.setField(l, "MESSAGE_NAME", "EftResponse");
    AllPosClient.messageLibrary.setField(l, "MESSAGE_TYPE", "PosEntry");
    setMessageId(l);
    AllPosClient.messageLibrary.setField(l, "GLOBAL_STATUS", bool ? "1" : "4");
    if (str1 != null)
      AllPosClient.messageLibrary.setField(l, "INPUT_TEXT", str1); 
    sendMessage(l);
    AllPosClient.messageLibrary.releaseMessage(l);
    SylavexLogger.sylavexLogger.info("dealPosEntry() end");
    return 1;
  }
  
  /**
   * Sends each interaction type to its handler. Only an unrecognised type returns -1; handler
   * failures are reported to the peer, not to the caller.
   */
  private int dealInteraction(long paramLong) {
    SylavexLogger.sylavexLogger.warning("dealInteraction() start");
    MessageType messageType = getTransactionType2(paramLong);
    int result;
    switch (messageType) {
      case INTERACTION_POSDISPLAY:
        SylavexLogger.sylavexLogger.info("dealInteraction() Pos Display receive");
        dealPosDisplay(paramLong);
        result = 1;
        break;
      case INTERACTION_POSMENU:
        SylavexLogger.sylavexLogger.info("dealInteraction() Pos menu receive");
        dealPosMenu(paramLong);
        result = 1;
        break;
      case INTERACTION_POSQUESTION:
        SylavexLogger.sylavexLogger.info("dealInteraction() Pos question receive");
        dealPosQuestion(paramLong);
        result = 1;
        break;
      case INTERACTION_POSENTRY:
        SylavexLogger.sylavexLogger.info("dealInteraction() Pos entry receive");
        dealPosEntry(paramLong);
        result = 1;
        break;
      default:
        SylavexLogger.sylavexLogger.severe("dealInteraction() Message type unknow");
        result = -1;
        break;
    } 
    SylavexLogger.sylavexLogger.info("dealInteraction() end");
    return result;
  }
  
  @Override
  public synchronized void abort() {
    if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
      SylavexLogger.sylavexLogger.info("[AllPosClient] - abort()"); 
    // The worker is started first so that the queued request has a consumer; notify() then wakes
    // it, which is why these methods are synchronized.
    startIfNotRunning2();
    // Only one queued request is expected at a time. A second one is logged but still queued, so
    // it runs after the first.
    if (!this.pendingRequests.isEmpty())
      SylavexLogger.sylavexLogger.severe("[AllPosClient] - abort() there is already a request in the list!!!"); 
    this.pendingRequests.add(new AbortRequest());
    notify();
  }
  
  @Override
  public void close() {}
  
  @Override
  public synchronized void fetchLocalTransactionList() {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - fetchLocalTransactionList()");
    startIfNotRunning2();
    if (!this.pendingRequests.isEmpty())
      SylavexLogger.sylavexLogger.severe("[AllPosClient] - fetchLocalTransactionList() there is already a request in the list!!!"); 
    LocalTransactionListRequest listRequest = new LocalTransactionListRequest();
    this.pendingRequests.add(listRequest);
    notify();
  }
  
  @Override
  public void fetchLocalTransactionListEnded(int paramInt) {
    this.callback.fetchLocalTransactionListEnded(paramInt);
  }
  
  @Override
  public synchronized void getTerminalInformation() {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - getTerminalInformation()");
    startIfNotRunning2();
    if (!this.pendingRequests.isEmpty())
      SylavexLogger.sylavexLogger.severe("[AllPosClient] - getTerminalInformation() there is already a request in the list!!!"); 
    TerminalInformationRequest informationRequest = new TerminalInformationRequest();
    this.pendingRequests.add(informationRequest);
    notify();
  }
  
  @Override
  public void getTerminalInformationEnded(TerminalInformation paramTerminalInformation) {
    this.callback.getTerminalInformationEnded(paramTerminalInformation);
  }
  
  @Override
  public String getVersion() {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - getVersion()");
    // For example "2.0.7-a" + "-REV15050" gives "2.0.7-a-REV15050".
    return VERSION + REVISION;
  }
  
  public synchronized void init() {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - init()");
    startIfNotRunning2();
  }
  
  @Override
  public synchronized void login(LoginRequest paramLoginRequest) {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - login()");
    if (paramLoginRequest != null)
      SylavexLogger.sylavexLogger.info(paramLoginRequest.toString()); 
    startIfNotRunning2();
    if (!this.pendingRequests.isEmpty())
      SylavexLogger.sylavexLogger.severe("[AllPosClient] - login() there is already a request in the list!!!"); 
    this.pendingRequests.add(paramLoginRequest);
    notify();
  }
  
  @Override
  public void loginEnded(LoginResponse paramLoginResponse) {
    this.callback.loginEnded(paramLoginResponse);
  }
  
  @Override
  public synchronized void logoff() {
    // Only the library is shut down. running is left unchanged, and libInitialised is cleared so
    // that later code can tell a re-initialisation is needed.
    SylavexLogger.sylavexLogger.info("[AllPosClient] - logoff()");
    messageLibrary.shutdown();
    this.libInitialised = false;
  }
  
  @Override
  public String postUIRequest(UIRequest paramUIRequest) {
    // In silent mode every UI request returns null, which the interaction handlers report back as
    // GLOBAL_STATUS "4".
    if (this.lastLoginRequest != null && this.lastLoginRequest.silentMode) {
      SylavexLogger.sylavexLogger.info("postUIRequest() Silent mode -> request ignored");
      return null;
    } 
    return this.callback.postUIRequest(paramUIRequest);
  }
}
