/*
 * Wraps a SOAP web service for a point-of-sale client behind static calls that each return a
 * result map. Each public operation builds a ksoap2 request object and wraps it in a SOAP 1.1
 * envelope. It attaches a security header from buildAuthHeader and sends the envelope through
 * callWebServiceMethod. That method picks an HTTP or HTTPS transport and turns every transport
 * failure or SOAP fault into an MError, using mapSoapFaultMError for faults. Public operations
 * catch that MError and report it in the map: "responseCode" is "000" on success, otherwise the
 * error code, with "responseLabel" holding the message. init must run before any failure, because
 * every error path reads the shared message bundle it stores.
 */
package com.norvatec.mpos.tools;

import com.norvatec.mpos.bean.AppContext;
import com.norvatec.mpos.bean.MError;
import com.norvatec.mpos.bean.SmtpParameter;
import com.norvatec.mpos.bean.soap.DebitMode;
import com.norvatec.mpos.bean.soap.ParamDebit;
import com.norvatec.mpos.bean.soap.Report;
import com.norvatec.mpos.bean.soap.TicketTemplate;
import com.norvatec.mpos.bean.soap.Transaction;
import com.sun.mail.util.SocketConnectException;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.MarshalDate;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.MyHttpTransportSE;
import org.ksoap2.transport.MyHttpsTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

/**
 * Holds no per-call state; the only shared state is the static message bundle and the static trace
 * flag, and every method reads both.
 */
public class SoapMposFunc {
    /**
     * Namespace of each operation's request element and of the security header element; the
     * header's child elements are created with an empty namespace instead.
     */
    private static final String NAMESPACE = "http://bog_ss_mng.norvatec/";

    /**
     * Tracing happens only when this flag and the per-call sdkEnabled argument are both true. It
     * also switches the transport's debug mode on, which is what fills the request and response
     * dumps logged after the call.
     */
    public static boolean showSoapTrace = false;

    /**
     * Maps ErrorDefinition string codes to user messages; it stays null until init is called, and
     * every error branch in this class looks its label up here.
     */
    private static ResourceBundle codeMsg;

    /**
     * 10 * 1000 = 10000, handed to the transport as its connection time-out on every call made by
     * this class.
     */
    private final static int CONNECTION_TIME_OUT = 10 * 1000;

    /**
     * 30 * 1000 = 30000, handed to the transport as its read time-out on every call, three times
     * the connection time-out.
     */
    private final static int TIME_OUT = 30 * 1000;


    /**
     * Stores the bundle for all later calls; calling it again replaces the bundle for every
     * caller, since the field is static.
     */
    public static void init(ResourceBundle codeMsg) {
        SoapMposFunc.codeMsg = codeMsg;
    }

    /**
     * Builds the security element as login, then exactly one credential, then loginTypeId, then
     * applicationTypeId, in that child order. Every caller in this class passes a null token, so
     * the password branch is the one taken for these requests.
     */
    private static Element buildAuthHeader(String login, String password, String token, String loginTypeId) {
        Element authentication = new Element().createElement(SoapMposFunc.NAMESPACE, "security");
        Element userName = new Element().createElement("", "login");
        userName.addChild(Node.TEXT, login);
        authentication.addChild(Node.ELEMENT, userName);
        // A non-null token replaces the password entirely; the two are never sent together.
        if (token != null) {
            Element passwd = new Element().createElement("", "token");
            passwd.addChild(Node.TEXT, token);
            authentication.addChild(Node.ELEMENT, passwd);
        } else {
            Element passwd = new Element().createElement("", "password");
            passwd.addChild(Node.TEXT, password);
            authentication.addChild(Node.ELEMENT, passwd);
        }
        Element loginId = new Element().createElement("", "loginTypeId");
        loginId.addChild(Node.TEXT, loginTypeId);
        authentication.addChild(Node.ELEMENT, loginId);

        Element appTypeId = new Element().createElement("", "applicationTypeId");
        // Same fixed applicationTypeId value on every request, whatever the operation or
        // loginTypeId.
        appTypeId.addChild(Node.TEXT, "16");
        authentication.addChild(Node.ELEMENT, appTypeId);

        return authentication;
    }

    /**
     * Sends a prepared envelope to wsUrl with methodName as the SOAP action and returns the
     * envelope's parsed response, or throws MError. Failures fall into three groups:
     * connection-level errors and timeouts become CONNECTION_SERVER_FAILS, SOAP faults are decoded
     * by mapSoapFaultMError, and anything else becomes OTHER. In every case the MError label comes
     * from the bundle set by init, except for the fault numbers that carry the fault's own
     * message.
     */
    private static Object callWebServiceMethod(String wsUrl, String methodName, SoapSerializationEnvelope  envelope, int connectionTimeOut, int timeOut, Logger logger, boolean sdkEnabled) throws MError {
        try {
            // Replaces the JVM-wide default SSL socket factory on every call, so it affects all
            // HttpsURLConnection instances created afterwards, not only this request.
            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            // A string the URL class cannot parse throws MalformedURLException here and is
            // reported as CONNECTION_SERVER_FAILS, the same as an unreachable host.
            URL url = new URL(wsUrl);

            if (sdkEnabled && showSoapTrace) {
                logger.info("WebService URL: " + url.toString());
                logger.info("WebService MethodName: " + methodName);
            }

            MyHttpTransportSE httpTransport;
            // Only the exact lowercase "http" scheme uses the plain transport. Any other scheme is
            // sent through the HTTPS transport, which is rebuilt from the URL's host, its port
            // (or the scheme's default when none is given) and its path with query.
            if (url.getProtocol().equals("http")) {
                httpTransport = new MyHttpTransportSE(url.toString(), connectionTimeOut, timeOut);
                logger.info("sslSocketFactory is null");
            } else {
                // Example: an https URL with no explicit port, path /svc and query a=1 gives
                // getPort() = -1, so the default port 443 is used and the file passed on is
                // /svc?a=1.
                httpTransport = new MyHttpsTransportSE(url.getHost(), url.getPort() != -1 ? url.getPort() : url.getDefaultPort(), url.getFile(), connectionTimeOut, timeOut);
                logger.info("sslSocketFactory is not null");
            }


            if (sdkEnabled && showSoapTrace) {
                // Debug must be switched on before call, otherwise requestDump and responseDump
                // are not captured for the trace below.
                httpTransport.debug = true;
            }

            // Serialises the envelope, posts it and parses the reply back into the same envelope,
            // so the response is read from the envelope afterwards.
            httpTransport.call(methodName, envelope);

            if (sdkEnabled && showSoapTrace) {
                logger.info("  Request: " + httpTransport.requestDump);
                logger.info("  Response: " + httpTransport.responseDump);
            }

            // ksoap2 raises a fault reply as SoapFault here when it is not raised during call;
            // either way it reaches the SoapFault branch. Callers cast the result to SoapObject,
            // so a reply with a primitive body fails the cast.
            return envelope.getResponse();
        } catch (SocketConnectException | UnknownHostException | HttpResponseException | MalformedURLException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new MError(ErrorDefinition.CONNECTION_SERVER_FAILS.getStringCode(), codeMsg.getString(ErrorDefinition.CONNECTION_SERVER_FAILS.getStringCode()));
        } catch (SocketTimeoutException ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new MError(ErrorDefinition.CONNECTION_SERVER_FAILS.getStringCode(), codeMsg.getString(ErrorDefinition.CONNECTION_SERVER_FAILS.getStringCode()));
        } catch (SoapFault ex) {
            // Logs the extracted fault number as the message text and the fault string as its
            // parameter, then throws the mapped error.
            logger.log(Level.SEVERE, SoapMposFunc.extractFaultNumber(ex), ex.faultstring);
            throw SoapMposFunc.mapSoapFaultMError(ex);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            throw new MError(ErrorDefinition.OTHER.getStringCode(), codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
        }
    }

    /**
     * Calls the "login" operation with the device context and, optionally, the client's sync
     * state, then flattens the reply into a map. Mandatory entries are token, cutOff,
     * ticketCustomData, syncHist and screenOrientation. Optional entries (sponsorship code, links,
     * SMTP settings, debit modes and templates) appear only when the reply holds them.
     */
    public static HashMap<String, Object> login(String login, String password, String wsUrl, AppContext appContext, List<ParamDebit> paramDebits, Date lastSync, Integer nbTrans, Integer lastMessId, List<TicketTemplate> ticketTemplates, Logger logger, boolean sdkEnabled) {
        // Only MError is caught in this method, so a parse error in the reply, such as a
        // non-numeric SMTP port, escapes to the caller instead of becoming a response code.
        HashMap result = new HashMap();
        try {
            if (sdkEnabled && showSoapTrace) {
                logger.info("  login : " + login);
                // Only whether the password is empty is traced, never its value.
                logger.info("  password : " + (password.isEmpty() ? "null" : "non null"));
                logger.info("  url : " + wsUrl);
                logger.info("  paramDebit : " + (paramDebits != null ? paramDebits : "null"));
                logger.info("  lastSync : " + (lastSync != null ? lastSync : "null"));
                logger.info("  nbTrans : " + (nbTrans != null ? nbTrans : "null"));
                logger.info("  lastMessId : " + (lastMessId != null ? lastMessId : "null"));
                logger.info("  ticketTemplates : " + (ticketTemplates != null ? ticketTemplates : "null"));
            }


            SoapObject soapObj = new SoapObject(SoapMposFunc.NAMESPACE, "login");
            // Each device attribute is added only when present, so a null context or null
            // attribute leaves the element out of the request.
            if (appContext != null) {
                if (appContext.getOs() != null) {
                    soapObj.addProperty("os", appContext.getOs());
                }
                if (appContext.getVersionOs() != null) {
                    soapObj.addProperty("versionOs", appContext.getVersionOs());
                }
                if (appContext.getBrand() != null) {
                    soapObj.addProperty("brand", appContext.getBrand());
                }
                if (appContext.getModel() != null) {
                    soapObj.addProperty("model", appContext.getModel());
                }
                if (appContext.getVersionSP() != null) {
                    soapObj.addProperty("versionSP", appContext.getVersionSP());
                }
            }

            // The sync fields hang off paramDebits: when it is null, lastSync, nbTrans, lastMessId
            // and ticketTemplates are not sent even if given, while an empty list still lets them
            // through.
            if (paramDebits != null) {
                for (ParamDebit paramDebit : paramDebits) {
                    // Adds one repeated "paramDebit" element per entry, in list order.
                    soapObj.addProperty("paramDebit", paramDebit);
                }
                if (lastSync != null) {
                    soapObj.addProperty("lastSync", lastSync);
                }
                if (nbTrans != null) {
                    soapObj.addProperty("nbTrans", nbTrans);
                }
                if (lastMessId != null) {
                    soapObj.addProperty("lastMessId", lastMessId);
                }
                if (ticketTemplates != null) {
                    for (TicketTemplate ticketTemplate : ticketTemplates) {
                        soapObj.addProperty("ticketTemplates", ticketTemplate);
                    }
                }
            }
            // Every operation in this class configures its envelope this way: no .NET style,
            // implicit types so no xsi:type attributes, no id/root adornments, and null properties
            // skipped.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = false;
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(soapObj);
            envelope.skipNullProperties = true;

            envelope.headerOut = new Element[1];
            // Password-based header with loginTypeId "2"; the token returned below is not used by
            // any call in this class.
            envelope.headerOut[0] = buildAuthHeader(login, password, null, "2");

            // Registering MarshalDate lets the Date in lastSync serialise as an xsd:dateTime; it
            // must happen before the call serialises the envelope.
            MarshalDate md = new MarshalDate();
            md.register(envelope);

            SoapObject responseObj = (SoapObject) callWebServiceMethod(wsUrl, "login", envelope, SoapMposFunc.CONNECTION_TIME_OUT, SoapMposFunc.TIME_OUT, logger, sdkEnabled);
            // The token and cutOff are read without a hasProperty check, unlike the optional
            // fields that follow, so the reply is expected to contain them.
            String token = responseObj.getPropertyAsString("token");
            result.put("token", token);
            if (responseObj.hasProperty("sponsorshipCode")) {
                result.put("sponsorshipCode", responseObj.getPropertyAsString("sponsorshipCode"));
            }
            result.put("cutOff", responseObj.getPropertyAsString("cutOff"));
            if (responseObj.hasProperty("faqUrl")) {
                result.put("faqUrl", responseObj.getPropertyAsString("faqUrl"));
            }
            if (responseObj.hasProperty("faqReaderUrl")) {
                result.put("faqReaderUrl", responseObj.getPropertyAsString("faqReaderUrl"));
            }
            if (responseObj.hasProperty("chatUrl")) {
                result.put("chatUrl", responseObj.getPropertyAsString("chatUrl"));
            }
            // Optional nested object turned into an SmtpParameter; the port text is parsed with
            // Integer.parseInt, so "587" becomes 587 and a non-numeric value throws
            // NumberFormatException.
            SoapObject smtpParameterSoapObject = responseObj.hasProperty("smtpParameter") ? (SoapObject) responseObj.getProperty("smtpParameter") : null;
            SoapObject smtpParameter = smtpParameterSoapObject;
            if (smtpParameterSoapObject != null) {
                SmtpParameter smtpParam = new SmtpParameter();
                smtpParam.setHost(smtpParameterSoapObject.getPropertyAsString("host"));
                smtpParam.setPort(Integer.parseInt(smtpParameterSoapObject.getPropertyAsString("port")));
                smtpParam.setLogin(smtpParameterSoapObject.getPropertyAsString("login"));
                smtpParam.setPassword(smtpParameterSoapObject.getPropertyAsString("password"));
                smtpParam.setAlias(smtpParameterSoapObject.getPropertyAsString("alias"));
                smtpParam.setSender(smtpParameterSoapObject.getPropertyAsString("sender"));
                result.put("smtpParameter", smtpParam);
            }
            // The failover block is read from "smtpParameterFailOver" but stored under
            // "smtpParameterFailover", so callers must use the key with a lowercase o.
            smtpParameterSoapObject = responseObj.hasProperty("smtpParameterFailOver") ? (SoapObject) responseObj.getProperty("smtpParameterFailOver") : null;
            smtpParameter = smtpParameterSoapObject;
            if (smtpParameterSoapObject != null) {
                SmtpParameter smtpParam = new SmtpParameter();
                smtpParam.setHost(smtpParameterSoapObject.getPropertyAsString("host"));
                smtpParam.setPort(Integer.parseInt(smtpParameterSoapObject.getPropertyAsString("port")));
                smtpParam.setLogin(smtpParameterSoapObject.getPropertyAsString("login"));
                smtpParam.setPassword(smtpParameterSoapObject.getPropertyAsString("password"));
                smtpParam.setAlias(smtpParameterSoapObject.getPropertyAsString("alias"));
                smtpParam.setSender(smtpParameterSoapObject.getPropertyAsString("sender"));
                result.put("smtpParameterFailover", smtpParam);
            }


            // The reply can repeat "debitModes" elements, so every property is scanned by name; a
            // lookup by name would return only the first one. Enabled is true only when the text
            // is exactly "true". When no mode is present the key is left out of the map rather
            // than set to an empty list.
            List<DebitMode> debitModes = new ArrayList<>();
            for (int i = 0; i < responseObj.getPropertyCount(); ++i) {
                PropertyInfo pi = new PropertyInfo();
                responseObj.getPropertyInfo(i, pi);
                if (pi.getName().equals("debitModes")) {
                    SoapObject debitModeSoapObj = (SoapObject) responseObj.getProperty(i);
                    DebitMode debitMode = new DebitMode();
                    debitMode.setId(Integer.parseInt(debitModeSoapObj.getPropertyAsString("id")));
                    debitMode.setName(debitModeSoapObj.getPropertyAsString("name"));
                    debitMode.setEnabled(debitModeSoapObj.getPropertyAsString("enabled").equals("true"));
                    debitMode.setDefaultValue(debitModeSoapObj.getPropertyAsString("defaultValue"));
                    debitMode.setSoapSms(Integer.parseInt(debitModeSoapObj.getPropertyAsString("soapSms")));
                    debitModes.add(debitMode);
                }
            }
            if (debitModes.size() != 0) {
                result.put("debitModes", debitModes);
            }

            // Same scan for repeated "ticketTemplates" elements; id and name are required, while
            // templateId, templateBody and md5Body are set only when present. Like debit modes,
            // the key is added only when at least one template was found.
            List<TicketTemplate> listTicketTemplate = new ArrayList<>();
            for (int i = 0; i < responseObj.getPropertyCount(); ++i) {
                PropertyInfo pi = new PropertyInfo();
                responseObj.getPropertyInfo(i, pi);
                if (pi.getName().equals("ticketTemplates")) {
                    SoapObject ticketTemplateSoapObj = (SoapObject) responseObj.getProperty(i);
                    TicketTemplate ticketTemplate = new TicketTemplate();
                    ticketTemplate.setId(Integer.parseInt(ticketTemplateSoapObj.getPropertyAsString("id")));
                    ticketTemplate.setName(ticketTemplateSoapObj.getPropertyAsString("name"));
                    if (ticketTemplateSoapObj.hasProperty("templateId")) {
                        ticketTemplate.setTemplateId(Integer.parseInt(ticketTemplateSoapObj.getPropertyAsString("templateId")));
                    }
                    if (ticketTemplateSoapObj.hasProperty("templateBody")) {
                        ticketTemplate.setTemplateBody(ticketTemplateSoapObj.getPropertyAsString("templateBody"));
                    }
                    if (ticketTemplateSoapObj.hasProperty("md5Body")) {
                        ticketTemplate.setMd5Body(ticketTemplateSoapObj.getPropertyAsString("md5Body"));
                    }
                    listTicketTemplate.add(ticketTemplate);
                }
            }
            if (listTicketTemplate.size() != 0) {
                result.put("ticketTemplates", listTicketTemplate);
            }
            // ticketCustomData and syncHist are copied as strings without a presence check.
            result.put("ticketCustomData", responseObj.getPropertyAsString("ticketCustomData"));
            result.put("syncHist", responseObj.getPropertyAsString("syncHist"));
            // When the reply has no screenOrientation the map gets 1, so this key is always
            // present on success.
            if (responseObj.hasProperty("screenOrientation")) {
                result.put("screenOrientation", Integer.parseInt(responseObj.getPropertyAsString("screenOrientation")));
            } else {
                result.put("screenOrientation", 1);
            }
            // Set only after all parsing has succeeded, so a map with "000" always holds the
            // mandatory entries above.
            result.put("responseCode", "000");
            if (sdkEnabled && showSoapTrace) {
                logger.info("  login result : " + result);
            }

            return result;
        } catch (MError mError) {
            result.put("responseCode", mError.getCode());
            result.put("responseLabel", mError.getMessage());
            return result;
        }
    }

    /**
     * Calls the "syncHist" operation to fetch transaction history, optionally from lastSync and
     * limited by nbTrans. On success the map holds the server's lastSync time, a transactions list
     * and "000".
     */
    public static HashMap<String, Object> getTransactions(String login, String password, String wsUrl, Date lastSync, Integer nbTrans, Logger logger, boolean sdkEnabled) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            if (sdkEnabled && showSoapTrace) {
                logger.info("  login : " + login);
                logger.info("  password : " + (password == null || !password.isEmpty() ? "non null" : "null"));
                logger.info("  url : " + wsUrl);
                logger.info("  lastSync : " + (lastSync != null ? lastSync : "null"));
                logger.info("  nbTrans : " + (nbTrans != null ? nbTrans : "null"));
            }

            // Both filters are optional; a null value is simply not sent.
            SoapObject soapObj = new SoapObject(SoapMposFunc.NAMESPACE, "syncHist");
            if (lastSync != null) {
                soapObj.addProperty("lastSync", lastSync);
            }
            if (nbTrans != null) {
                soapObj.addProperty("nbTrans", nbTrans);
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = false;
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(soapObj);
            envelope.skipNullProperties = true;

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader(login, password, null, "2");

            MarshalDate md = new MarshalDate();
            md.register(envelope);

            SoapObject responseObj = (SoapObject) callWebServiceMethod(wsUrl, "syncHist", envelope, SoapMposFunc.CONNECTION_TIME_OUT, SoapMposFunc.TIME_OUT, logger, sdkEnabled);
            // The new sync point comes from "lastSyncDate" and is converted by
            // ISO8601.stringToTimeStamp before anything else is parsed.
            result.put("lastSync", ISO8601.stringToTimeStamp(responseObj.getPropertyAsString("lastSyncDate")));
            List<Transaction> transactions = new ArrayList<>();
            // Each repeated "transactions" element becomes one Transaction, in reply order.
            if (responseObj.hasProperty("transactions")) {
                for (int i = 0; i < responseObj.getPropertyCount(); ++i) {
                    PropertyInfo pi = new PropertyInfo();
                    responseObj.getPropertyInfo(i, pi);
                    if (pi.getName().equals("transactions")) {
                        SoapObject transactionsSoapObject = (SoapObject) responseObj.getProperty(i);
                        Transaction transaction = new Transaction();
                        // Transaction slots are positional, 0 to 13, and getTransaction fills them
                        // with the same mapping, so both must change together. Slots 0 to 3
                        // receive the raw property objects and the others receive strings. Slots
                        // 5, 7, 8, 9, 11 and 12 stay unset when the element is missing.
                        transaction.setProperty(0, transactionsSoapObject.getProperty("typeId"));
                        transaction.setProperty(1, transactionsSoapObject.getProperty("createDate"));
                        transaction.setProperty(2, transactionsSoapObject.getProperty("date"));
                        transaction.setProperty(3, transactionsSoapObject.getProperty("amount"));
                        transaction.setProperty(4, transactionsSoapObject.getPropertyAsString("transRef"));
                        if (transactionsSoapObject.hasProperty("posRef")) {
                            transaction.setProperty(5, transactionsSoapObject.getPropertyAsString("posRef"));
                        }
                        transaction.setProperty(6, transactionsSoapObject.getPropertyAsString("sellerName"));
                        if (transactionsSoapObject.hasProperty("handWrittenTicket")) {
                            transaction.setProperty(7, transactionsSoapObject.getPropertyAsString("handWrittenTicket"));
                        }
                        if (transactionsSoapObject.hasProperty("customerTicket")) {
                            transaction.setProperty(8, transactionsSoapObject.getPropertyAsString("customerTicket"));
                        }
                        if (transactionsSoapObject.hasProperty("smsTicket")) {
                            transaction.setProperty(9, transactionsSoapObject.getPropertyAsString("smsTicket"));
                        }
                        transaction.setProperty(10, transactionsSoapObject.getPropertyAsString("merchantId"));
                        if (transactionsSoapObject.hasProperty("responseCode")) {
                            transaction.setProperty(11, transactionsSoapObject.getPropertyAsString("responseCode"));
                        }
                        if (transactionsSoapObject.hasProperty("responseLabel")) {
                            transaction.setProperty(12, transactionsSoapObject.getPropertyAsString("responseLabel"));
                        }
                        transaction.setProperty(13, transactionsSoapObject.getPropertyAsString("isCanceled"));

                        transactions.add(transaction);
                    }
                }
            }
            // Unlike login, the list is always put, empty when the reply has no transactions.
            result.put("transactions", transactions);
            result.put("responseCode", "000");
            return result;
        } catch (MError mError) {
            result.put("responseCode", mError.getCode());
            result.put("responseLabel", mError.getMessage());
            return result;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
            result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
            return result;
        }
    }

    /**
     * Calls "getTransactionHist" to look up a single transaction by any mix of merchant,
     * reference, date and amount, each sent only when non-null. The map's "transaction" entry
     * holds the parsed Transaction or null when none matched.
     */
    public static HashMap<String, Object> getTransaction(String login, String password, String wsUrl, Integer merchantId, String ref, Date date, BigDecimal amount, Logger logger, boolean sdkEnabled) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            if (sdkEnabled && showSoapTrace) {
                logger.info("  login : " + login);
                logger.info("  password : " + (password == null || !password.isEmpty() ? "non null" : "null"));
                logger.info("  url : " + wsUrl);
                logger.info("  merchantId : " + (merchantId != null ? merchantId : "null"));
                logger.info("  ref : " + (ref != null ? ref : "null"));
                logger.info("  date : " + (date != null ? date : "null"));
                logger.info("  amount : " + (amount != null ? amount : "null"));
            }

            SoapObject soapObj = new SoapObject(SoapMposFunc.NAMESPACE, "getTransactionHist");
            if (merchantId != null) {
                soapObj.addProperty("merchantId", merchantId);
            }
            if (date != null) {
                soapObj.addProperty("date", date);
            }
            if (ref != null) {
                soapObj.addProperty("ref", ref);
            }
            if (amount != null) {
                // Amount is sent as BigDecimal.toString text, so 12.50 goes out as "12.50" with
                // its scale kept, and some values use exponent form, for example 1E+3.
                soapObj.addProperty("amount", amount.toString());
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = false;
            envelope.implicitTypes = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(soapObj);
            envelope.skipNullProperties = true;

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader(login, password, null, "2");

            MarshalDate md = new MarshalDate();
            md.register(envelope);

            SoapObject responseObj = (SoapObject) callWebServiceMethod(wsUrl, "getTransactionHist", envelope, SoapMposFunc.CONNECTION_TIME_OUT, SoapMposFunc.TIME_OUT, logger, sdkEnabled);
            // The presence of createDate decides whether a transaction was returned. Without it
            // the result is a null transaction with code "000", not an error. A fault numbered
            // 61020 instead arrives as TRANSACTION_UNKNOWN through the MError branch.
            if (responseObj.hasProperty("createDate")) {
                Transaction transaction = new Transaction();
                // Same slot layout as in getTransactions, read from the top-level response instead
                // of a nested element.
                transaction.setProperty(0, responseObj.getProperty("typeId"));
                transaction.setProperty(1, responseObj.getProperty("createDate"));
                transaction.setProperty(2, responseObj.getProperty("date"));
                transaction.setProperty(3, responseObj.getProperty("amount"));
                transaction.setProperty(4, responseObj.getPropertyAsString("transRef"));
                if (responseObj.hasProperty("posRef")) {
                    transaction.setProperty(5, responseObj.getPropertyAsString("posRef"));
                }
                transaction.setProperty(6, responseObj.getPropertyAsString("sellerName"));
                if (responseObj.hasProperty("handWrittenTicket")) {
                    transaction.setProperty(7, responseObj.getPropertyAsString("handWrittenTicket"));
                }
                if (responseObj.hasProperty("customerTicket")) {
                    transaction.setProperty(8, responseObj.getPropertyAsString("customerTicket"));
                }
                if (responseObj.hasProperty("smsTicket")) {
                    transaction.setProperty(9, responseObj.getPropertyAsString("smsTicket"));
                }
                transaction.setProperty(10, responseObj.getPropertyAsString("merchantId"));


                if (responseObj.hasProperty("responseCode")) {
                    transaction.setProperty(11, responseObj.getPropertyAsString("responseCode"));
                }
                if (responseObj.hasProperty("responseLabel")) {
                    transaction.setProperty(12, responseObj.getPropertyAsString("responseLabel"));
                }
                transaction.setProperty(13, responseObj.getPropertyAsString("isCanceled"));

                result.put("transaction", transaction);

            } else {
                result.put("transaction", null);
            }
            result.put("responseCode", "000");
            return result;
        } catch (MError mError) {
            result.put("responseCode", mError.getCode());
            result.put("responseLabel", mError.getMessage());
            return result;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, ex.getMessage(), ex);
            result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
            result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
            return result;
        }
    }

    /**
     * Sends a Report to the "logErrorReport" operation and ignores the reply body; success only
     * means no error was thrown.
     */
    public static HashMap<String, Object> logErrorReport(String login, String password, String wsUrl, Report report, Logger logger, boolean sdkEnabled) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            if (sdkEnabled && showSoapTrace) {
                logger.info("  login : " + login);
                logger.info("  password : " + (password.isEmpty() ? "null" : "non null"));
                logger.info("  url : " + wsUrl);
            }

            SoapObject soapObj = new SoapObject(SoapMposFunc.NAMESPACE, "logErrorReport");
            // The report is added as a single property; how it is serialised depends on the Report
            // type.
            soapObj.addProperty("report", report);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = false;
            envelope.implicitTypes = true;
            envelope.skipNullProperties = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(soapObj);
            envelope.skipNullProperties = true;

            envelope.headerOut = new Element[1];
            // This is the only operation here that uses loginTypeId "6"; all the others send "2".
            envelope.headerOut[0] = buildAuthHeader(login, password, null, "6");

            callWebServiceMethod(wsUrl, "logErrorReport", envelope, SoapMposFunc.CONNECTION_TIME_OUT, SoapMposFunc.TIME_OUT, logger, sdkEnabled);

            result.put("responseCode", "000");
            return result;
        } catch (MError mError) {
            result.put("responseCode", mError.getCode());
            result.put("responseLabel", mError.getMessage());
            return result;
        }
    }

    /**
     * Sends a ticket text to a phone number through the "sendSms" operation; the phone goes out
     * under the element name "mobile".
     */
    public static HashMap<String, Object> sendSms(String login, String password, String wsUrl, String phone, String ticket, Logger logger, boolean sdkEnabled) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            if (sdkEnabled && showSoapTrace) {
                logger.info("  login : " + login);
                logger.info("  password : " + (password.isEmpty() ? "null" : "non null"));
                logger.info("  url : " + wsUrl);
                logger.info("  phone : " + phone);
                logger.info("  ticket : " + ticket);
            }

            SoapObject soapObj = new SoapObject(SoapMposFunc.NAMESPACE, "sendSms");
            soapObj.addProperty("mobile", phone);
            soapObj.addProperty("ticket", ticket);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = false;
            envelope.implicitTypes = true;
            envelope.skipNullProperties = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(soapObj);
            envelope.skipNullProperties = true;

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader(login, password, null, "2");

            // The reply is discarded; any fault or transport error surfaces through the MError
            // branch.
            callWebServiceMethod(wsUrl, "sendSms", envelope, SoapMposFunc.CONNECTION_TIME_OUT, SoapMposFunc.TIME_OUT, logger, sdkEnabled);

            result.put("responseCode", "000");
            return result;
        } catch (MError mError) {
            result.put("responseCode", mError.getCode());
            result.put("responseLabel", mError.getMessage());
            return result;
        }
    }

    /**
     * Calls "logout" with an empty request element, so the security header alone identifies the
     * session being closed.
     */
    public static HashMap<String, Object> logout(String login, String password, String wsUrl, Logger logger, boolean sdkEnabled) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            if (sdkEnabled && showSoapTrace) {
                logger.info("  login : " + login);
                logger.info("  password : " + (password.isEmpty() ? "null" : "non null"));
                logger.info("  url : " + wsUrl);
            }

            SoapObject soapObj = new SoapObject(SoapMposFunc.NAMESPACE, "logout");

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

            envelope.dotNet = false;
            envelope.implicitTypes = true;
            envelope.skipNullProperties = true;
            envelope.setAddAdornments(false);
            envelope.setOutputSoapObject(soapObj);
            envelope.skipNullProperties = true;

            envelope.headerOut = new Element[1];
            envelope.headerOut[0] = buildAuthHeader(login, password, null, "2");

            callWebServiceMethod(wsUrl, "logout", envelope, SoapMposFunc.CONNECTION_TIME_OUT, SoapMposFunc.TIME_OUT, logger, sdkEnabled);

            result.put("responseCode", "000");
            return result;
        } catch (MError mError) {
            result.put("responseCode", mError.getCode());
            result.put("responseLabel", mError.getMessage());
            return result;
        }
    }

    /**
     * Digs the numeric fault code out of the fault detail. The path is the first element inside
     * the detail, then the first element inside that, then its child named "number". For example,
     * a detail whose first element wraps an element holding number 60501 yields "60501". If any
     * step is missing the result is the empty string, which mapSoapFaultMError turns into OTHER.
     */
    private static String extractFaultNumber(SoapFault exception) {
        Node detailNode = exception.detail;

        Element detailElement = detailNode != null ? SoapMposFunc.firstElement(detailNode) : null;
        if (detailElement != null) {
            // The fault number is a "number" child of the first element inside the fault detail
            Element exceptionBeanElement = SoapMposFunc.firstElement(detailElement);
            // Whitespace and other non-element children are skipped, so indentation in the fault
            // XML does not hide the number element.
            for (int i = 0; exceptionBeanElement != null && i < exceptionBeanElement.getChildCount(); i++) {
                if (exceptionBeanElement.getType(i) != Node.ELEMENT) {
                    continue;
                }
                Element child = exceptionBeanElement.getElement(i);
                if (child.getName().equals("number")) {
                    return child.getText(0);
                }
            }
        }
        return "";

    }

    /**
     * Returns the first element child, skipping text nodes such as whitespace, or null when the
     * node has no element children.
     */
    private static Element firstElement(Node node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            if (node.getType(i) == Node.ELEMENT) {
                return node.getElement(i);
            }
        }
        return null;
    }

    /**
     * Turns a SOAP fault into an MError by exact string match on its fault number; an empty or
     * unlisted number falls through to OTHER. Several numbers share one error definition; 60501
     * and 60553 take the bundle message, while 60554 and 60555 keep the server's own fault
     * message.
     */
    private static MError mapSoapFaultMError(SoapFault exception) {
        MError mErrorException;
        String ageResult = SoapMposFunc.extractFaultNumber(exception);
        if (ageResult == null) {
            mErrorException = new MError(ErrorDefinition.OTHER.getStringCode(), codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
        } else if (ageResult.equals("60656")) {
            mErrorException = new MError(ErrorDefinition.APP_BAD_VERSION.getStringCode(), codeMsg.getString(ErrorDefinition.APP_BAD_VERSION.getStringCode()));
        } else if (ageResult.equals("60400")) {
            mErrorException = new MError(ErrorDefinition.CONNECTION_SERVER_FAILS.getStringCode(), codeMsg.getString(ErrorDefinition.CONNECTION_SERVER_FAILS.getStringCode()));
        } else if (ageResult.equals("60501")) {
            mErrorException = new MError(ErrorDefinition.LOGIN_PASSWORD_INCORRECT.getStringCode(), codeMsg.getString(ErrorDefinition.LOGIN_PASSWORD_INCORRECT.getStringCode()));
        } else if (ageResult.equals("60553")) {
            mErrorException = new MError(ErrorDefinition.LOGIN_PASSWORD_INCORRECT.getStringCode(), codeMsg.getString(ErrorDefinition.LOGIN_PASSWORD_INCORRECT.getStringCode()));
        } else if (ageResult.equals("60554")) {
            // The label here is the fault's own message rather than the bundle text, so the
            // server's wording reaches the caller.
            mErrorException = new MError(ErrorDefinition.LOGIN_PASSWORD_INCORRECT.getStringCode(), exception.getMessage());
        } else if (ageResult.equals("60555")) {
            mErrorException = new MError(ErrorDefinition.LOGIN_PASSWORD_INCORRECT.getStringCode(), exception.getMessage());
        } else if (ageResult.equals("61020")) {
            mErrorException = new MError(ErrorDefinition.TRANSACTION_UNKNOWN.getStringCode(), codeMsg.getString(ErrorDefinition.TRANSACTION_UNKNOWN.getStringCode()));
        } else {
            mErrorException = new MError(ErrorDefinition.OTHER.getStringCode(), codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
        }
        return mErrorException;
    }

}
