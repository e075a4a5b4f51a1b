package com.alnolix.fr.jc3api.pclpay;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterface2;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiTransactionIn;
import com.alnolix.fr.jc3api.pclapi.PclApiTransactionOut;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import org.apache.log4j.Logger;

//-------------------------------------------------------------------------------------------------------
/**
 * JC3 API interface with PCL System (for payment services) (JAVA edition).
 * 
 * This class allows an application to send PCL payment commands to PCL services
 * in parallel and independently of the actual application JC3 API usage.
 */
public class JC3ApiInterfacePclPayment extends JC3ApiInterface2 {

    /*
     * Constructors.
     */

    /**
     * @param callbacks
     * The callback methods implementations.
     * @param params
     * The JC3ApiParams object instance holding properties (in this case, parameters concerning PCL interface only are useful).
     * @param logger
     * The Logger object instance where to send the log messages.
     */
    public JC3ApiInterfacePclPayment(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
	
	super(callbacks, params, logger);
    }

    /**
     * @param callbacks
     * The callback methods implementations.
     * @param params
     * The JC3ApiParams object instance holding properties (in this case, parameters concerning PCL interface only are useful).
     */
    public JC3ApiInterfacePclPayment(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params) {
	
	super(callbacks, params);
    }
    
    /*
     * Implementation of abstract methods.
     */
    
    @Override
    public String getInterfaceName() {
	
	return "PCL PAYMENT";
    }

    @Override
    public PclApiInterface getPclApiInterface() {
	
	return JC3ApiUtils.getPclApiInterface(callbacks_, params_, logger_);
    }

    @Override
    public PclUtilsInterface getPclUtilsInterface() {
	
	return JC3ApiUtils.getPclUtilsInterface(callbacks_, params_, logger_);
    }

    @Override
    public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde cmde) {
		// Conversion failures from fromC3Cmde propagate as exceptions; a null result means PCL is
		// not started.
		PclApiTransactionOut tmpPclApiTransactionOut = doProcessPclPaymentCmde(PclApiTransactionIn.fromC3Cmde(cmde, logger_));
		if(tmpPclApiTransactionOut == null){
			return null;
		}else{
			// The terminal number is taken from the original command so the response echoes what
			// was requested.
			return tmpPclApiTransactionOut.toC3Rspn(params_.isC3ApiExtended(), cmde.getcTermNum(), logger_);
		}
    }

    @Override
    public C3NetInterface getC3NetInterface() {
	
	// No C3Net link exists for this interface.
	return null;
    }

    /**
     * @param pclCmde
     * The PCL payment command to be processed on corresponding PCL service.
     * @return The PCL response (null if PCL is not started or pre-processing failed).
     */
    public PclApiTransactionOut processPclPaymentCmde(PclApiTransactionIn pclCmde) {

	try {
	    // Pre- and post-processing run with a null command because this path bypasses C3 command
	    // handling.
	    if (!processC3CmdePreProcessing(null)) {
		return null;
	    }
	    else {
		return doProcessPclPaymentCmde(pclCmde);
	    }
	}
	finally {
	    // Post-processing runs even when pre-processing fails or the transaction throws.
	    processC3CmdePostProcessing(null);
	}
    }

    /*
     * Private methods.
     */

    private PclApiTransactionOut doProcessPclPaymentCmde(PclApiTransactionIn pclCmde) {

	// The lock serializes PCL calls and keeps the interface from being stopped mid-transaction.
	synchronized (pclInterfaceLock_) {
	    // Check that PCL interface is started !
	    if (pclApiInterface_ != null) {
		// Log PCL request.
		logger_.info("PCL payment command : " + pclCmde.toString());
		
		// Display something on POS terminal.
		JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getPclPaymentPosDisplay(), false);

		// Call PCL service.
		PclApiTransactionOut outTrame = new PclApiTransactionOut();
		// The response object is returned even when the service call fails, so fields may be null.
		boolean servicePassed = pclApiInterface_.pclServiceDoTransaction(pclCmde, outTrame);

		// A failed call is not logged, but the partly filled response is still returned.
		if (servicePassed) {
		    // Log PCL response.
		    logger_.info("PCL payment response : " + outTrame.toString());
		}

		return outTrame;
	    }
	    else {
		// A null request reaching here would fail earlier in toString only if the interface were
		// started.
		logger_.error("PCL not started !");
	
		return null;
	    }
	}
    }
}
