package com.alnolix.fr.jc3api.concurrency;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.Connector;
import com.alnolix.de.jcomm.ConnectorCreator;
import com.alnolix.fr.jc3api.JC3ApiConstants;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * 
 * Client de serveur de verrous C3
 *
 * Demarrage:
 * <JC3ApiC3LockClient> <Lock server port>
 * <Lock server port> = 12050 (standard)
 * => lance un client de verrous C3.
 * 
 */
public class JC3ApiC3LockClient extends JC3ApiC3LockBase implements JC3ApiConstants {

	/**
	 * Only records the port; nothing is opened until the first request.
	 */
	public JC3ApiC3LockClient(int inLockSrvPort, Logger inLogger) {
		super(inLogger, false);
		
		lockSrvPort_ = inLockSrvPort;
		connected_ = false;
		connector_ = null;
		connection_ = null;
	}

	protected int lockSrvPort_;
	protected boolean connected_;
	protected Connector connector_;
	/**
	 * Stays null until connect succeeds and is cleared by disconnect; while it is non-null,
	 * connect returns at once.
	 */
	protected Connection connection_;
	
	@Override
	public Connection getConnection() {
		return connection_;
	}
	
	private void connect() throws CommException {
		if (connection_ != null)
			return;
		
		// Always targets the local host, with CONNECT_TIMEOUT_CLIENT (1000 ms) as the connect
		// timeout.
		connector_ = ConnectorCreator.createConnector("tcpa:127.0.0.1:" + Integer.toString(lockSrvPort_));
		connection_ = connector_.connect(CONNECT_TIMEOUT_CLIENT);
		connection_.establish();
	}
	
	public void disconnect() {
		
		// Does nothing if never connected; the finally block clears both references even when
		// disconnect or destroy throws, so the next request builds a new connector.
		if (connector_ != null) {
			try {
				if (connection_ != null) {
					connector_.disconnect(connection_);
				}
				connector_.destroy();
			} catch (CommException e) {
				logger_.warn("Disconnect exception : " + e);
			} finally {
				connection_ = null;
				connector_ = null;
			}
		}
	}
	
	protected List<String> sendAndReceive(String inCommand, long inTimeout, String...inParams) {
		
		try {
			connect();
			// The thread name is sent in every request and must come back in the reply, so the
			// reply can be matched to its caller.
			String callerThread= Thread.currentThread().getName();
			
			List<String> request = new ArrayList<String>();
			request.add(inCommand);
			request.add(callerThread);
			for (String param : inParams) {
				request.add(param);
			}
			writeFrame(request);
			
			List<String> response = readFrame(inTimeout);
			// The third field carries the result; for example, the request LOCK|main|A|1000 must
			// get a reply starting LOCK|main|, followed by the result such as OK.
			if (response != null && response.size() >= 3 && response.get(0).equals(inCommand) && response.get(1).equals(callerThread)) {
				String result = response.get(2);
				logger_.debug("C3LOCK `" + inCommand + "' result : " + result);	
				return response;
			}
			logger_.error("Protocol violated");
			return null;
			
		} 
		catch (CommException e) {
			// A communication error disconnects, so the next request reconnects, and is reported
			// as null.
			logger_.error("C3LOCK `" + inCommand + "' exception : " + e);
			disconnect();
			return null;
		}
	}

	public boolean isServerAlive() {
		List<String> response = sendAndReceive(C3LOCK_COMMAND_ALIVE, TX_TIMEOUT);
		// Success needs exactly three fields with OK as the result; a null response gives false.
		return (response != null && response.size() == 3 && 
				response.get(2).equals(C3LOCK_RESULT_OK));
	}
	
	public boolean halt() {
		List<String> response = sendAndReceive(C3LOCK_COMMAND_HALT, TX_TIMEOUT);
		
		// Closes the connection whether or not the halt reply was valid.
		disconnect();
		
		return (response != null && response.size() == 3 && 
				response.get(2).equals(C3LOCK_RESULT_OK));
	}
	
	public String[] getInfos() {
		
		List<String> response = sendAndReceive(C3LOCK_COMMAND_INFOS, TX_TIMEOUT);
		
		// The fields after the result are the info lines, so the reply INFOS|main|OK|a|b returns
		// {a, b}; fewer than four fields gives null.
		if (response != null && response.size() >= 4 && response.get(2).equals(C3LOCK_RESULT_OK)) {
			String[] result = new String[response.size() - 3];
			for (int c = 3; c < response.size(); c++) {
				result[c - 3] = response.get(c);
			}
			return result;
		}
		return null;
	}
	
	public boolean lock(String inLock, long inTimeout) {
		// The read timeout adds the requested wait to TX_TIMEOUT, so lock(name, 1000) allows 2000
		// + 1000 = 3000 for the reply; the wait is also sent as a decimal string.
		List<String> response = sendAndReceive(C3LOCK_COMMAND_LOCK, TX_TIMEOUT + inTimeout, inLock, Long.toString(inTimeout));
		
		return (response != null && response.size() == 3 && 
				response.get(2).equals(C3LOCK_RESULT_OK));
	}

	public boolean unlock(String inLock) {
		List<String> response = sendAndReceive(C3LOCK_COMMAND_UNLOCK, TX_TIMEOUT, inLock);
		
		return (response != null && response.size() == 3 && 
				response.get(2).equals(C3LOCK_RESULT_OK));
	}

	/**
	 * True only when the server answers OK for this lock; errors and any other result give false.
	 */
	public boolean isLocked(String inLock) {
		List<String> response = sendAndReceive(C3LOCK_COMMAND_LOCKED, TX_TIMEOUT, inLock);
		
		return (response != null && response.size() == 3 && 
				response.get(2).equals(C3LOCK_RESULT_OK));
	}

	/**************************/
	/* Test et demarrage      */
	/**************************/
	private static void usage() {
        System.err.println("Usage: <JC3ApiC3LockClient> <Lock server port>");
        System.err.println("<Lock server port> = 12050");
        System.err.println("Example: JC3ApiC3LockClient 12050");
        System.exit(1);
    }
    
    public static void main(String[] inArgs) throws Exception {
    	
        // A wrong argument count prints usage and exits with status 1.
        if (inArgs.length != 1)
            usage();
        
        // Reads the logging setup from a properties file resolved against the working directory.
        PropertyConfigurator.configure("jc3api-log4j-c3lockclt.properties");
        Logger logger = Logger.getLogger(JC3ApiC3LockClient.class);
        try {
        	int srvPort = Integer.parseInt(inArgs[0]);
        	JC3ApiC3LockClient c3LockSrv = new JC3ApiC3LockClient(srvPort, logger);
        	
        	// Code de test
        	if (!c3LockSrv.isServerAlive()) {
        		logger.warn("Lock server is not running, aborting test!");
        	}
        	else {
        		boolean ok;
        		ok = c3LockSrv.lock("LOCK_1", 1000L);
        		if (!ok) {
        			logger.warn("Failed to lock LOCK_1, aborting test!");
        		}
        		else {
        			ok = c3LockSrv.isLocked("LOCK_1");
        			if (!ok) {
        				logger.warn("Lock LOCK_1 is not locked, aborting test!");
        			}
        			else {
	        			// Locks LOCK_1 again from the same thread and expects success.
	        			ok = c3LockSrv.lock("LOCK_1", 1000L);
	        			if (!ok) {
	        				logger.warn("Failed to lock LOCK_1, aborting test!");
	        			}
	        			else {
		        			ok = c3LockSrv.lock("LOCK_2", 1000L);
		        			if (!ok) {
		        				logger.warn("Failed to lock LOCK_2, aborting test!");
		        			}
		        			else {
			        			ok = c3LockSrv.unlock("LOCK_2");
			        			if (!ok) {
			        				logger.warn("Failed to unlock LOCK_2, aborting test!");
			        			}
			        			else {
			        				ok = c3LockSrv.isLocked("LOCK_2");
			        				if (ok) {
			        					logger.warn("Lock LOCK_2 is locked, aborting test!");
			        				}
			        				else {
			        					ok = c3LockSrv.unlock("LOCK_1");
			        					if (!ok) {
			        						logger.warn("Failed to unlock LOCK_1, aborting test!");
			        					}
			        					else {
					        				ok = c3LockSrv.isLocked("LOCK_1");
					        				if (!ok) {
					        					logger.warn("Lock LOCK_1 is locked, aborting test!");
					        				}
					        				else {
						        				String[] infos = c3LockSrv.getInfos();
						        				if (infos == null) {
						        					logger.warn("Failed to get lock infos, aborting test!");
						        				}
						        				else {
						        					for (String info : infos) {
						        						logger.info(info);
						        					}
						        				}							        					
					        				}
			        					}
			        				}
			        			}
			        		}
	        			}
        			}
        		}
        	}
        	
        	// Runs whatever the test outcome, halting the server whenever it still answers ALIVE.
        	if (c3LockSrv.isServerAlive()) {
        		boolean ok = c3LockSrv.halt();
        		if (!ok) {
        			logger.warn("Failed to halt lock server, aborting test!");
        		}
        	}
        	
        } catch (Exception e) {
            // Also catches the NumberFormatException from a non-numeric port.
            logger.error("Exception", e);
        }
	}
	
}
