package com.alnolix.fr.jc3api.concurrency;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Framing shared by the C3 lock client and server: a 4-byte length in network order, then fields
 * joined by "|".
 */
public abstract class JC3ApiC3LockBase implements JC3ApiConstants {
	
	// C3LOCK commands
	public static final String C3LOCK_COMMAND_ALIVE   = "ALIVE";
	public static final String C3LOCK_COMMAND_LOCK    = "LOCK";
	public static final String C3LOCK_COMMAND_UNLOCK  = "UNLOCK";
	public static final String C3LOCK_COMMAND_LOCKED  = "LOCKED";
	public static final String C3LOCK_COMMAND_INFOS   = "INFOS";
	public static final String C3LOCK_COMMAND_HALT    = "HALT";
	
	// C3LOCK result
	public static final String C3LOCK_RESULT_OK   = "OK";
	public static final String C3LOCK_RESULT_KO   = "KO";
	
	// C3LOCK separator
	public static final String C3LOCK_SEPARATOR   = "|";
	
	// timeouts
	public static final long BYTE_TIMEOUT          = 500L;
	public static final long CONNECT_TIMEOUT_CLIENT= 1000L;
	public static final long TX_TIMEOUT    = 2000L;
	public static final long RX_TIMEOUT_CLIENT= TX_TIMEOUT;
	/**
	 * A server waits up to 15 minutes for a client frame; a client waits only as long as a send.
	 */
	public static final long RX_TIMEOUT_SERVER= 15 * 60 * 1000L;
	

	// membres disponibles pour les classes derivees
	protected Logger logger_;
	protected boolean serverMode_;
	
	public JC3ApiC3LockBase(Logger inLogger, boolean inServerMode) {
		logger_= inLogger;
		serverMode_ = inServerMode;
	}
	
	protected String getServerMode() {
		return serverMode_ ? "[Server]" : "[Client]";
	}
	
	/**
	 * Ecrit dans la connexion (Ecriture de fil de commandes)
	 * @param inElements les champs de la trame a ecrire
	 * @throws CommException
	 */
	protected void writeFrame(List<String> inElements) throws CommException {

		ByteBuffer frameBuffer = new ByteBuffer(); // sera la trame complete
		
		// Le premier champ de la trame contient la taille des champs qui suivent
		int frameBufferSize = 0;

		// Calcul de la taille des champs et des separateurs
		for (String element : inElements) {
			// The separator goes only between fields, e.g. ["LOCK","T1"] gives 4+1+2 = 7.
			if (frameBufferSize > 0) {
				frameBufferSize += C3LOCK_SEPARATOR.length();
			}
			// The size counts characters while bytes are written, so it matches only when each
			// field encodes to one byte per character.
			frameBufferSize += element.length();
		}		
		
		JC3ApiUtils.htonl(frameBufferSize, frameBuffer);
		
		for (String element : inElements) {
			// Anything past the 4-byte length means a field is already present, so a separator is
			// due.
			if (frameBuffer.getLength() > 4) {
				frameBuffer.append(C3LOCK_SEPARATOR);
			}
			frameBuffer.append(element);			
		}
		String tmp;
		try {
			// Only the payload after the length prefix is logged as text.
			tmp = JC3ApiUtils.bytes2String(frameBuffer.slice(4, frameBuffer.getLength()-4).getArray());
		} catch (UnsupportedEncodingException e) {
			throw new CommException(e, getConnection().getName());
		}
		logger_.debug(getServerMode() + " >>> " + tmp);
		getConnection().pedanticWrite(frameBuffer, TX_TIMEOUT, BYTE_TIMEOUT);

		logger_.debug(getServerMode() + " Wrote " + frameBuffer.getLength() + " bytes:"+LogUtil.getBinaryToHexDump(frameBuffer.getArray(), 0, frameBuffer.getLength()));
	}
	
	
	/**
	 * Lit dans la connexion (Lecture de la reponse de la commande)
	 * @param inTimeout le delai de lecture
	 * @return la liste des elements de la trame recue
	 * @throws CommException
	 */
	protected List<String> readFrame(long inTimeout) throws CommException {

		// d'abord on lit la taille (qq)
		ByteBuffer szBuffer= new ByteBuffer();
		getConnection().pedanticRead(szBuffer, 4, inTimeout, BYTE_TIMEOUT);
		int sz = JC3ApiUtils.ntohl(szBuffer, 0);

		ByteBuffer responseBuffer= new ByteBuffer();
		// Lengths outside 1..65535 are refused before reading the body, so a bad prefix cannot
		// trigger a huge read.
		if (sz > 0x0000 && sz <= 0xffff) {
			logger_.debug(getServerMode() + " Reading " + sz + "-bytes data ...");
			
			// puis on lit le message explicite (qqs)
			getConnection().pedanticRead(responseBuffer, sz, inTimeout, BYTE_TIMEOUT);
			logger_.debug(getServerMode() + " Read " + responseBuffer.getLength() + " bytes:"+LogUtil.getBinaryToHexDump(responseBuffer.getArray(), 0, responseBuffer.getLength()));
		}
		else {
			throw new CommException(new IllegalArgumentException("Invalid frame length (<= 0 or > 0xffff)"), 
					getConnection().getName());
		}
		
		String tmp;
		try {
			tmp = JC3ApiUtils.bytes2String(responseBuffer.getArray());
		} catch (UnsupportedEncodingException e) {
			throw new CommException(e, getConnection().getName());
		}
		logger_.debug(getServerMode() + " <<< " + tmp);
		
		List<String> result = new ArrayList<String>();
		// A field may not contain "|", since it would be split. String.split drops trailing empty
		// fields, so "A|B|" gives two elements.
		if (tmp.indexOf(C3LOCK_SEPARATOR) != -1) {
			String[] elements = tmp.split(Pattern.quote(C3LOCK_SEPARATOR));
			if (elements != null) {
				for (String element : elements) {
					result.add(element);
				}
			}
		}
		else {
			result.add(tmp);			
		}
		return result;
	}
	
	public abstract Connection getConnection();

}
