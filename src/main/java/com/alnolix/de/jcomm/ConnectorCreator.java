/*
 * Turns a textual connector id of the form "<type><a|p>:<params>" into a ready Connector.
 * createConnector splits the id with the three getConnectorId helpers and dispatches on the type
 * name, ignoring case, to a per-type factory or constructor. For the layered types recon and ssl
 * it recurses on the parameter part. A null result from a factory becomes an
 * UnidentifiedConnectorException, and the BIT_FLIP_ERROR system property can finally wrap the
 * result in a BitFlipErrorConnector. usage prints the accepted id syntax to standard output.
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;
import com.alnolix.de.jbase.NotImplementedException;

import java.util.logging.Logger;

public class ConnectorCreator {

  // public
  //

  public static Connector createConnector(String connectorIdString)
    throws CommException {
    // Every factory below logs through this one logger, which is handed to it as a parameter.
    Logger logger = Logger.getLogger("com.alnolix.de.jcomm.creator");
    String connType = getConnectorIdType(connectorIdString);
    // The suffix check runs before dispatch, so an id like "tcpx:host:80" fails here with the
    // missing 'a' or 'p' message rather than as an unknown type. An id whose first colon sits at
    // index 0 or 1 fails with the no-':' message.
    boolean active = getConnectorIdTypeActive(connectorIdString);
    String connParam = getConnectorIdParam(connectorIdString);
    Connector connector = null;
    logger.finest("Type `" + connType + "' (" + (active ? "active" : "passive") + "), params=`" + connParam + "'");

    // find out what kind of connector we want
    if (connType.compareToIgnoreCase("recon") == 0) {
      // The parameter part is itself a full connector id that goes through createConnector again,
      // e.g. "recona:tcpa:host:80" wraps the connector built from "tcpa:host:80".
      connector = new ReconnectingConnector(createConnector(connParam));
    }
    else if (connType.compareToIgnoreCase("rs232") == 0) {
      connector = createRs232Connector(logger, connParam, active);
    }
    else if (connType.compareToIgnoreCase("modem") == 0) {
      // modem and dtrmodem pass true for active, and pad and vpad pass false, whatever suffix was
      // parsed. createModemConnector returns null, so these types end in the null check below.
      connector = createModemConnector(logger, connParam, true);
    }
    else if (connType.compareToIgnoreCase("dtrmodem") == 0) {
      connector = createModemConnector(logger, connParam, true);
      // we must enable some "special" options for this connector type...
      if ( connector != null ) {
	(( PadConnectorBase ) connector).setHangupString("");
	(( PadConnectorBase ) connector).setResetString("");
	(( PadConnectorBase ) connector).setDtrDropTime(250);
	(( PadConnectorBase ) connector).setDelayBase(250);
      }
    }
    else if (connType.compareToIgnoreCase("pad") == 0) {
      connector = createModemConnector(logger, connParam, false);
    }
    else if (connType.compareToIgnoreCase("vpad") == 0) {
      connector = createModemConnector(logger, connParam, false);
      // we must enable some "special" options for this connector type...
      if (connector != null) {
	(( PadConnectorBase ) connector).setDialTimeout(15000);
      }
    }
    else if (connType.compareToIgnoreCase("tcp") == 0) {
      connector = createTcpConnector(logger, connParam, active);
    }
    else if (connType.compareToIgnoreCase("ssl") == 0) {
      // first, create the lower tcp connector
      Connector lowerConnector = createConnector(connParam);
      // Only a TcpConnector is accepted as the lower layer. Anything else built from the nested id
      // is destroyed before throwing, since no other code holds a reference to it.
      if ( !( lowerConnector instanceof TcpConnector ) ) {
	lowerConnector.destroy();
	NotImplementedException e = new NotImplementedException();
	e.appendInfo("SSL connector requires underlying TCP!");
	throw new CommException(e, "[SSL: bad connector]");
      }
      // then create ssl connector on top
      connector = new SslTcpConnector(( TcpConnector ) lowerConnector, active);
    }
    else if (connType.compareToIgnoreCase("udp") == 0) {
      connector = createUdpConnector(logger, connParam, active);
    }
    else if (connType.compareToIgnoreCase("file") == 0) {
      // createFileConnector returns null, so file ids end in the produced-null exception below.
      connector = createFileConnector(logger, connParam, active);
    }
    else if (connType.compareToIgnoreCase("echo") == 0) {
	connector = new EchoConnector();
    }
    else if (connType.compareToIgnoreCase("stdio") == 0) {
	// stdio uses the no-argument FileConnector constructor and ignores the parameter part.
	connector = new FileConnector();
    }
    else {
      CommException e = new UnidentifiedConnectorException(connectorIdString);
      e.appendInfo("Unknown connector type `" + connType + "'");
      throw e;
    }

    // last check
    if (connector == null) {
      // Reached when a known type's factory returns null; the message tells this apart from an
      // unknown type name.
      CommException e = new UnidentifiedConnectorException(connectorIdString);
      e.appendInfo("Unknown connector type `" + connType + "': produced null.");
      throw e;
    }

    // check for bit-flip error generator
    logger.finest("Checking Java environment for -DBIT_FLIP_ERROR");

    // Every call runs this check, including the nested calls made for recon and ssl, so with the
    // property set the inner connectors are wrapped too.
    if (System.getProperty("BIT_FLIP_ERROR") != null) {
	String value = System.getProperty("BIT_FLIP_ERROR");
	// -1 marks an unparsable value, so a property value of "-1" is handled the same as a
	// non-number.
	long alpha = -1;
	try {
	    alpha = new Long(value).longValue();
	}
	catch (NumberFormatException e) {
	}
	if (alpha != -1) {
	    logger.warning("BIT_FLIP_ERROR `" + value + "', returned connector will randomly flip bits with a chance of 1:" + alpha);
	    double valueD;
	    // alpha is the N of a 1:N chance: "1000" gives a flip probability of 0.001, "1" gives 1.0,
	    // and "0" gives 0.0 without dividing by zero.
	    if (alpha != 0)
		valueD = (double) 1 / (double) alpha;
	    else
		valueD = (double) 0;
	    // Wrapping happens after the null check, so the wrapper is given a non-null connector.
	    connector = new BitFlipErrorConnector(connector, valueD);
	}
	else
	    logger.warning("BIT_FLIP_ERROR `" + value + "' not a long value (should be 1:chance for flip");
    }

    // debug output
    logger.finest("Returning connector: " + connector.getName());
    return connector;
  }

  /**
   * Prints the connector syntax first, then the parameter glossary, both to System.out.
   */
  public static void usage() {
    connectorUsage();
    parameterUsage();
  }

  protected static void connectorUsage() {
    System.out.println(
	"Format: <connector><a|p>:[params]  (a: active, p: passive)\n" +
	"Supported Connectors:\n" +
	"  tcpa:HOST:PORT                      tcpp:[HOST:]PORT\n" +
	"  ssla:tcp<a|p>:[HOST]:PORT           sslp:tcp<a|p>:[HOST:]PORT\n" +
	"  udpa:HOST:PORT                      udpp:[HOST:]PORT\n" +
	"  rs232a:PORTNAME[,RSPARA]            rs232p:PORTNAME[,RSPARA]\n" +
	"  capia:PROTO:PHONENUMBER[@CAPIADDR]  capip:PROTO:PHONENUMBER[@CAPIADDR]\n" +
	"  modema:PHONENUMBER:<connector><a|p>:[params]\n" +
	"  dtrmodema:PHONENUMBER:<connector><a|p>:[params] (fast DTR control)\n" +
	"  pada:X3CONNECTSTR:<connector><a|p>:[params]\n" +
	"  vpada:X3CONNECTSTR:<connector><a|p>:[params] (VOEB: 15 sec dial timeout)\n" +
	"  filea:FILE[:WRITEFILE]\n" +
	"  stdioa:\n" +
	"  echoa:\n" +
	"  recona:\n"
	);
  }

  protected static void parameterUsage() {
    System.out.println(
	"Supported Parameters:\n" +
	"  HOST           hostname or IP address (e.g localhost, 127.0.0.1)\n" +
	"  PORT           IP port number\n" +
	"  PORTNAME:      COM1, COM2 (Windows)\n" +
	"                 /dev/ttyS0, /dev/ttyS1 (Linux)\n" +
	"  RSPARA:        speed[,bits[,parity[,stop[,flow(n,x,r)]]]]\n" +
	"  (example: rs232a:com1,38400,8,e,1,n)\n" +
	"  PROTO:         x25, v100, x75, slowmnp, slow, modem\n" +
	"  PHONENUMBER:   the number to dial\n" +
	"  X3CONNECTSTR:  Connect command for the PAD (X25 number, ..)\n" +
	"  (example: pada:1234I05550100000DPOSM:rs232a:com1,9600,8,n,1,n)\n" +
	"  CAPIADDRESS:   Hostname/IP[:port] (port is optional)\n" +
	"  (example: capip:modem:05550100@capi-1.example:6000\n" +
	"     Uses a passive CAPI Modem on 05550100 via capi-1 on CAPI-port 6000)\n" +
	"  FILE:          Filename. When specifing two, the first is used\n" +
	"                 for reading, the second for writing. Both must exist."
	);
  }


  // protected
  //

  protected static String getConnectorIdType(String connectorIdString) throws CommException {
    // The colon must be at index 2 or later, so that at least one type character comes before the
    // a/p suffix. The substring drops that suffix, e.g. "tcpa:host:80" gives "tcp".
    if (connectorIdString != null && connectorIdString.indexOf(':') > 1)
      return connectorIdString.substring(0, connectorIdString.indexOf(':') - 1);
    else
      return "";
  }

  /**
   * Everything after the first colon is returned unchanged, so nested ids keep their own colons:
   * "ssla:tcpa:host:443" yields "tcpa:host:443", and a trailing colon yields "".
   */
  protected static String getConnectorIdParam(String connectorIdString) throws CommException {
    if (connectorIdString != null && connectorIdString.indexOf(':') != -1)
      return connectorIdString.substring(connectorIdString.indexOf(':') + 1, connectorIdString.length());
    else
      return "";
  }

  protected static boolean getConnectorIdTypeActive(String connectorIdString) throws CommException {
    if (connectorIdString != null && connectorIdString.indexOf(':') > 1) {
      // Reads the character just before the first colon, in either case; for "tcpP:80" that is
      // 'P', meaning passive.
      switch (connectorIdString.charAt(connectorIdString.indexOf(':') - 1)) {
	case 'a':	// fall through
	case 'A':
	  return true;
	case 'p':	// fall through
	case 'P':
	  return false;
	default: {
	  CommException e = new UnidentifiedConnectorException(connectorIdString);
	  e.appendInfo("Unknown connector type '" + connectorIdString + "'(missing 'a' or 'p')");
	  throw e;
	}
      }
    }
    else {
      CommException e = new UnidentifiedConnectorException(connectorIdString);
      e.appendInfo("There is no `:' in the connectorID `" + connectorIdString + "'");
      throw e;
    }
  }

  /**
   * Parses PORTNAME[,speed[,bits[,parity[,stop[,flow]]]]]; missing trailing fields take the
   * defaults 115200, 8, N, 1, N. Example "com1,38400,8,e,1,n" gives port com1, speed 38400, bits
   * 8, parity 1, stop 1 and flow 0.
   */
  protected static Connector createRs232Connector(Logger logger, String param, boolean active) throws CommException {
    Rs232Parameters parameters;
    String[] s = param.split(",");
    String errParam = "";
    int index = 0;
    // The whole param stays as the port name only when split returns an empty array, as it does
    // for ",".
    String portString = new String(param);
    if (s.length > 0)
      portString = s[index++];

    // parity: 0 = none, 1 = even, 2 = odd; flow: 0 = none, 1 = xon/xoff, 2 = rts/cts
    String speedString = (s.length > index) ? s[index++] : "115200";
    int speed = 19200;
    String bitsString = (s.length > index) ? s[index++] : "8";
    int bits = 8;
    String parityString = (s.length > index) ? s[index++] : "N";
    int parity = 0;
    String stopString = (s.length > index) ? s[index++] : "1";
    int stop = 1;
    String flowString = (s.length > index) ? s[index++] : "N";
    int flow = 0;

    try {
      // Integer.decode also accepts radix prefixes, so "0x9600" is read as hex and a leading zero
      // makes the number octal.
      speed = Integer.decode(speedString).intValue();
    }
    catch (NumberFormatException e) {
      logger.config("bad speed: " + speedString);
      errParam += " bad speed: " + speedString;
      speed = 19200;
    }
    try {
      bits = Integer.decode(bitsString).intValue();
    }
    catch (NumberFormatException e) {
      logger.config("bad bits: " + bitsString);
      errParam += " bad bits: " + bitsString;
      bits = 8;
    }
    if (parityString.compareToIgnoreCase("N") == 0)
      parity = 0;
    else if (parityString.compareToIgnoreCase("E") == 0)
      parity = 1;
    else if (parityString.compareToIgnoreCase("O") == 0)
      parity = 2;
    else {
      logger.config("bad parity (not N/E/O): " + parityString);
      errParam += " bad parity: " + parityString;
      parity = 0;
    }
    // Stop bits are compared exactly, so only "1" or "2" pass; "1.5" is reported as bad.
    if (stopString.compareTo("1") == 0)
      stop = 1;
    else if (stopString.compareTo("2") == 0)
      stop = 2;
    else {
      logger.config("bad stop (not 1/2): " + stopString);
      errParam += " bad stop: " + stopString;
      stop = 1;
    }
    if (flowString.compareToIgnoreCase("N") == 0)
      flow = 0;
    else if (flowString.compareToIgnoreCase("X") == 0)
      flow = 1;
    else if (flowString.compareToIgnoreCase("R") == 0)
      flow = 2;
    else {
      logger.config("bad flow control (not X/N/R): " + flowString);
      errParam += " bad flow control: " + flowString;
      flow = 0;
    }

    // Each bad field appends to errParam instead of throwing at once, so one exception lists every
    // invalid field. The fallback values assigned above therefore never reach a connector.
    if (errParam.length() > 0) {
      logger.config("Parameter error, throwing exception");
      CommException e = new UnidentifiedConnectorException(param);
      e.appendInfo("The parameters `" + param + "' or the connectorID are invalid: ");
      e.appendInfo(errParam);
      throw e;
    }

    parameters = new Rs232Parameters(speed, bits, parity, stop, flow);
    return new Rs232Connector(portString, parameters, active);
  }

  protected static Connector createTcpConnector(Logger logger, String param, boolean active) throws CommException {
    TcpSocketAddr saTcpLocal = null;
    TcpSocketAddr saTcpRemote = null;
    String portString;
    String host;
    String[] s;

    logger.finest("try to create TcpConnector with `" + param + "'...");

    // String.split drops trailing empty strings, so "host:" becomes ["host"], which the check
    // below rejects for active mode. "" yields [""], which is rejected in both modes.
    s = param.split(":");

    if (s.length == 0 || s.length > 2
	//active: host required
	|| (s.length == 1 && active)
	//passive: host or port required
	|| (s.length == 1 && s[0].length() == 0)
	//host:port
	|| (s.length == 2 && (s[0].length() == 0 || s[1].length() == 0))) {
      InvalidValueException e = new InvalidValueException("tcp address identifier", param);
      throw new CommException(e, "[TCP: no host]");
    }

    // With a single element, that element is the port and the host stays empty, which the log
    // shows as INADDR_ANY.
    if (s.length > 1) {
      host = s[0];
      portString = s[1];
    }
    else {
      portString = s[0];
      host = "";
    }
    logger.finest("Socket Address: " + (host.length() > 0 ? (host + ":") : "INADDR_ANY:") + portString);

    try {
      saTcpRemote = new TcpSocketAddr(host, portString);
      // The remote address holds the parsed host and port; the local one comes from the
      // no-argument constructor.
      saTcpLocal = new TcpSocketAddr();
    }
    catch (InvalidValueException e) {
      // The host and port that failed are appended to the message; the UDP factory below does not
      // add them.
      CommException _e = new CommException(e, "[TCP: bad address]");
      _e.appendInfo(": host `" + host + "', port `" + portString + "'");
      throw _e;
    }
    TcpParameters parameters = new TcpParameters(active, true, true, true, 0);
    // The argument order swaps with the mode. Active passes the parsed address first, while
    // passive passes the default address first and the parsed one second.
    return active ? new TcpConnector(saTcpRemote, saTcpLocal, parameters)
		  : new TcpConnector(saTcpLocal, saTcpRemote, parameters);
  }

  protected static Connector createUdpConnector(Logger logger, String param, boolean active) throws CommException {
    logger.finest("try to create UdpConnector with `" + param + "'...");

    // Uses the same splitting and layout checks as createTcpConnector. The UdpParameters built
    // below carry only the active flag.
    String[] s = param.split(":");

    if (s.length == 0 || s.length > 2
	//active: host required
	|| (s.length == 1 && active)
	//passive: host or port required
	|| (s.length == 1 && s[0].length() == 0)
	//host:port
	|| (s.length == 2 && (s[0].length() == 0 || s[1].length() == 0))) {
      InvalidValueException e = new InvalidValueException("udp address identifier", param);
      throw new CommException(e, "[UDP: no host]");
    }

    String portString;
    String host;
    if (s.length > 1) {
     host = s[0];
     portString = s[1];
    }
    else {
      portString = s[0];
      host = "";
    }
    logger.finest("Socket Address: " + ((host.length() > 0) ? (host + ":") : "INADDR_ANY:") + portString);

    UdpSocketAddr saUdpLocal;
    UdpSocketAddr saUdpRemote;
    try {
      saUdpRemote = new UdpSocketAddr(host, portString);
      saUdpLocal = new UdpSocketAddr();
    }
    catch (InvalidValueException e) {
      throw new CommException(e, "[UDP: bad address]");
    }
    UdpParameters parameters = new UdpParameters(active);
    // Same swap as in the TCP factory: the parsed address comes first only in active mode.
    return active ? new UdpConnector(saUdpRemote, saUdpLocal, parameters)
		  : new UdpConnector(saUdpLocal, saUdpRemote, parameters);
  }


  // private
  //

  private ConnectorCreator() {
  }


  // these connector types are not available; they always return null
  protected static PadConnectorBase createModemConnector(Logger logger, String param, boolean active) { return null; }
  protected static Connector createFileConnector(Logger logger, String param, boolean active) { return null; }
  protected static Connector createCapiConnector(Logger logger, String param, boolean active) { return null; }
}
