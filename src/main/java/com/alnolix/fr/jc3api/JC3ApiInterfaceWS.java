/*
 * Entry points for an Axis SOAP service. Each request reads an optional log4j properties init
 * parameter from the servlet that carries the current Axis message and, at debug level, logs the
 * raw request. It then builds a new DLL or NET interface with no callbacks and runs the command.
 * The Ext variant casts the generic result. The buffer variant turns a raw byte buffer plus side
 * fields into a command object, and turns the response back into a buffer object.
 */
package com.alnolix.fr.jc3api;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServlet;

import org.apache.axis.MessageContext;
import org.apache.axis.transport.http.HTTPConstants;
import org.apache.log4j.Logger;

/**
 * JC3ApiInterfaceWS.
 */
public class JC3ApiInterfaceWS implements JC3ApiConstants {

    /**
     * C3 process.
     * @param c3Implementation String
     * @param params JC3ApiParams
     * @param c3Cmde JC3ApiC3Cmde
     * @return c3Rspn JC3ApiC3Rspn
     */
    public static JC3ApiC3Rspn processC3Cmde(final String c3Implementation,
                                             final JC3ApiParams params,
                                             final JC3ApiC3Cmde c3Cmde) {
        // This works only inside an Axis request, where the current MessageContext holds the
        // hosting servlet under MC_HTTP_SERVLET.
        MessageContext msgContext = MessageContext.getCurrentContext();
        HttpServlet servlet = (HttpServlet) msgContext.getProperty(HTTPConstants.MC_HTTP_SERVLET);
        String log4jProperties = (String) servlet.getServletContext().getInitParameter("jc3api.log4j.properties");
        // When the init parameter is absent, params keep their own log4j setting and the request
        // is not logged.
        if (log4jProperties != null) {
            params.setLog4jProperties(log4jProperties);
            Logger logger = JC3ApiInterface.getLogger(log4jProperties);
            // The whole SOAP message is serialised only when debug is enabled, and any error while
            // writing it is ignored so that logging cannot stop the command.
            if (logger.isDebugEnabled()) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    msgContext.getMessage().writeTo(baos);
                    logger.debug("JC3Api rx SOAP Message : " + JC3ApiUtils.bytes2String(baos.toByteArray()));
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        JC3ApiInterface jc3ApiInterface;
        // The implementation names are matched exactly and case sensitively; any other value
        // throws IllegalArgumentException, and null throws NullPointerException.
        if (c3Implementation.equals("dll")) {
            jc3ApiInterface = new JC3ApiInterfaceDll(null, params);
        } else if (c3Implementation.equals("net")) {
            jc3ApiInterface = new JC3ApiInterfaceNet(null, params);
        } else {
            throw new IllegalArgumentException("C3 implementation `" + c3Implementation + "' unknown !");
        }

        // A new interface is built per request, so nothing is kept between requests.
        return jc3ApiInterface.processC3Cmde(c3Cmde);
    }

    /**
     * C3 process.
     * @param c3Implementation
     * @param params JC3ApiParams
     * @param c3Cmde JC3ApiC3CmdeExt
     * @return c3Rspn JC3ApiC3RspnExt
     */
    public static JC3ApiC3RspnExt processC3CmdeExt(final String c3Implementation,
                                                   final JC3ApiParams params,
                                                   final JC3ApiC3CmdeExt c3Cmde) {
        // The cast throws ClassCastException if the response is not a JC3ApiC3RspnExt, while a
        // null response passes through as null.
        return (JC3ApiC3RspnExt) processC3Cmde(c3Implementation, params, c3Cmde);
    }

    /**
     * C3 process.
     * @param c3Implementation
     * @param params JC3ApiParams
     * @param c3CmdeBuffer JC3ApiC3CmdeBuffer
     * @return c3RspnBuffer JC3ApiC3RspnBuffer
     */
    public static JC3ApiC3RspnBuffer processC3CmdeBuffer(final String c3Implementation,
                                                         final JC3ApiParams params,
                                                         final JC3ApiC3CmdeBuffer c3CmdeBuffer) {
        JC3ApiC3Cmde c3Cmde;
        JC3ApiC3RspnBuffer c3RspnBuffer;

        /* a 384-byte buffer is a standard command, otherwise an extended one */
        if (c3CmdeBuffer.getBuffer().length == 384) {
            // Only a buffer of exactly 384 bytes becomes a standard command; any other length,
            // shorter or longer, is read as an extended command.
            c3Cmde = new JC3ApiC3Cmde(c3CmdeBuffer.getBuffer());
        } else {
            c3Cmde = new JC3ApiC3CmdeExt(c3CmdeBuffer.getBuffer());
        }
        // The APDU, JSON and ticket are copied separately because the constructors above take only
        // the byte buffer.
        c3Cmde.setApdu(c3CmdeBuffer.getApdu());
        c3Cmde.setJson(c3CmdeBuffer.getJson());
        c3Cmde.setTicket(c3CmdeBuffer.getTicket());
        
        JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Implementation, params, c3Cmde);
        // A null response becomes a null buffer response instead of an empty one.
        if (c3Rspn != null) {
            c3RspnBuffer = new JC3ApiC3RspnBuffer();
            c3RspnBuffer.setBuffer(c3Rspn.getBuffer());
            c3RspnBuffer.setApdu(c3Rspn.getApdu());
            c3RspnBuffer.setJson(c3Rspn.getJson());
            c3RspnBuffer.setCustomerTicket(c3Rspn.getCustomerTicket());
            c3RspnBuffer.setMerchantTicket(c3Rspn.getMerchantTicket());
        } else {
            c3RspnBuffer = null;
        }
        return c3RspnBuffer;
    }
    
}
