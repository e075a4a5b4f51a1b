/*
 * Runs commands over the Concert protocol. doProcessC3Cmde turns a generic C3 command into a
 * Concert command for the configured protocol, and doProcessConcertCmde exchanges it with a
 * JC3ApiConcert built fresh from the current address and timeouts. The result is then turned back
 * into a C3 response for the request's terminal number. processConcertCmde sends a Concert command
 * directly, wrapped in the inherited pre- and post-processing. The status of the latest exchange
 * stays in concertError_.
 */
package com.alnolix.fr.jc3api.concert;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3Connection;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterface2;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import org.apache.log4j.Logger;

public class JC3ApiInterfaceConcert extends JC3ApiInterface2 {
	
	/**
	 * Status of the latest Concert exchange, where 0 means success; both constructors start it at
	 * 1, so reading it before any exchange does not report success.
	 */
	protected int concertError_;

	public JC3ApiInterfaceConcert(JC3ApiInterface.JC3ApiCallbacks inCallbacks,
			JC3ApiParams inParams, Logger inLogger) {
		super(inCallbacks, inParams, inLogger);
		
		concertError_ = 1;
	}

	public JC3ApiInterfaceConcert(JC3ApiInterface.JC3ApiCallbacks inCallbacks,
			JC3ApiParams inParams) {
		super(inCallbacks, inParams);
		
		concertError_ = 1;
	}
	
	public int getConcertError() {
		return concertError_;
	}

	@Override
	public String getInterfaceName() {
		return "CONCERT";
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
	public C3NetInterface getC3NetInterface() {
		// No C3Net access is offered, so callers must handle null.
		return null;
	}

	@Override
	public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde inC3Cmde) {
		JC3ApiConcertCmde cmde = JC3ApiConcertCmde.fromC3Cmde(
				inC3Cmde, params_.getConcertProtocol(), logger_);
		JC3ApiConcertRspn rspn = doProcessConcertCmde(cmde);			
		// When the exchange fails, rspn is null and is handed to toC3Rspn as is.
		return JC3ApiConcertRspn.toC3Rspn(params_.isC3ApiExtended(), rspn, inC3Cmde.getcTermNum(), logger_);
	}
	
	public JC3ApiConcertRspn processConcertCmde(JC3ApiConcertCmde inCmde) {
		try {
			// When pre-processing refuses, null is returned and Concert is never contacted; the
			// finally block still runs post-processing in that case and when an exception escapes.
			boolean ok = processC3CmdePreProcessing(null); // need state mgt ?
			if (!ok) return null;
			
			return doProcessConcertCmde(inCmde);
		}
		finally {
			processC3CmdePostProcessing(null); // need state mgt ?
		}
	}

	private JC3ApiConcertRspn doProcessConcertCmde(JC3ApiConcertCmde inCmde) {

		String concertAddress = params_.getConcertAddress();
		// Both timeouts are stored as strings, so a missing or non-numeric value throws
		// NumberFormatException before any connection is tried.
		long concertTimeoutConnect = Long.parseLong(params_.getConcertTimeoutConnect());
		long concertTimeout = Long.parseLong(params_.getConcertTimeout());
		
		JC3ApiConcert concert = new JC3ApiConcert(concertAddress, concertTimeoutConnect, concertTimeout, callbacks_, logger_);

		if (logger_.isDebugEnabled()) {
			byte[] cmdeArray = JC3ApiUtils.pciMaskConcertCmde(inCmde);
			logger_.debug("Concert command (" + inCmde.getName() + "):" + LogUtil.getBinaryToHexDump(cmdeArray, 0, cmdeArray.length));
		}
		
		// The response starts with the command's IND and MODE and is then filled in by
		// concert.process.
		JC3ApiConcertRspn rspn = new JC3ApiConcertRspn(inCmde.getIND(), inCmde.getMODE());

        // Status 0 returns the filled response; any other status is logged with its text and gives
        // null, and concertError_ keeps it either way.
        concertError_ = concert.process(inCmde, rspn);
        if (concertError_ == 0) {
        	if (logger_.isDebugEnabled()) {
				byte[] rspnArray = JC3ApiUtils.pciMaskConcertRspn(rspn);
				logger_.debug("Concert response (" + inCmde.getName() + "):" + LogUtil.getBinaryToHexDump(rspnArray, 0, rspnArray.length));
        	}
        	
            return rspn;
        }
        else {
            logger_.warn("Concert Protocol returned error " + concertError_ +
            		" `" + JC3ApiC3Connection.intStatusToStr(concertError_) + "'");
            return null;
        }
	}
	
}
