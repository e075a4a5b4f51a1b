package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

/**
 * MESSAGE PROXY
 * THREAD SERVEUR/POS
 *
 */
public final class MessageProxy implements Runnable
{
	/** Lock pour les entrees sortie du poste */
	private final ReentrantLock processLock = new ReentrantLock();
	/** Canal connnecte au POS */
	private PhysicalInterface channel;
	/** Lock pour vector */
	public final ReentrantLock queueLock = new ReentrantLock();
	/** Les messages recus sont stockes la */
	public final List<NepMessage> incomingQueue = new ArrayList<NepMessage>();
	/** Date in milliseconds of the last activity */
	public static volatile long lastActivity = 0;
	/** Max message length */
	private final static int MAX_MESSAGE_LENGTH = 3500;
	/** The proxy worker thread image */
	private Thread worker = null;
	/** Connectors to be used in SRV communications */
	private final Map<String, NepWebClient> clients = new HashMap<String, NepWebClient>();
	/** Transfer layer over the channel */
	private NspTransfer responseSink;
	/** Use SSL ? */
	private boolean sslEnabled;
	/** Stop requested ? */
	private boolean stopRequested;
		
	// Les champs du dernier SRV traite
	/** Message type */
	private static String srvMessageType;
	/** Subtype */
	private static String srvSubMessageType;
	/** Status */
	private static String srvTrsStatus;
	/** A flag indicating that the last call returned an empty content */
	private static boolean emptyResponse = false;
		
	/**
	 * Constructeur. On lance le thread serveur.
	 * 
	 * @param pChan canal physique
	 * @param useSSL active SSL pour les connecteurs Web
	 */
	public MessageProxy(PhysicalInterface pChan, boolean useSSL)
	{
		
		responseSink = new NspTransfer(pChan);
		channel = pChan;
		sslEnabled = useSSL;
		stopRequested = false;
		// Le thread serveur
		this.worker = new Thread(this); 
		this.worker.start();
	}
	
	/**
	 * Efface les champs du dernier SRV traite
	 */
	public static void clearServiceFields()
	{
		srvMessageType = null;
		srvSubMessageType = null;
		srvTrsStatus = null;
	}

	/**
	 * Une requete venant du concentrateur a ete recue
	 * 
	 * @param transfer
	 * @param msg
	 */
	private void dealMessage3(final NspTransfer transfer, final NepMessage msg)
	{
		MessageProxy.lastActivity = System.currentTimeMillis();
		final String messageName = msg.getFieldAt("MESSAGE_NAME", 0);
		if(messageName == null) {
			SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() No MESSAGE_NAME !");
			return;
		}
		if(messageName.contentEquals("PosStatus"))
		{
			SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() PosStatus received by the proxy...");
			// !!! On n'a pas le droit de consommer un PosStatus...
		}
		else if(messageName.contentEquals("PosResponse") || messageName.contentEquals("EftRequest"))
		{
			if(messageName.contentEquals("PosResponse")) {
				// Acknowledge
				NepMessage acknowledge = new NepMessage();
				acknowledge.setField("MESSAGE_NAME", "PosStatus");
				acknowledge.setField("MESSAGE_TYPE", msg.getFieldAt("MESSAGE_TYPE", 0));
				acknowledge.setField("MESSAGE_ID", msg.getFieldAt("MESSAGE_ID", 0));
				acknowledge.setField("GLOBAL_STATUS", "1");
				byte[] ack;
				try {
					ack = acknowledge.data.getBytes("ISO-8859-1");
				}
				catch (UnsupportedEncodingException e) {
					ack = acknowledge.data.getBytes();
				}
				transfer.send(ack);
			}
			NepMessage copy = new NepMessage();
			copy.data = msg.data;
			queueLock.lock();
			incomingQueue.add(copy);
			queueLock.unlock();
		}
		else if(messageName.contentEquals("SrvRequest"))
		{
			String mType = msg.getFieldAt("MESSAGE_TYPE", 0);
			String mUrl = msg.getFieldAt("WEB_SERVICE_URL", 0);
			String mTimeout = msg.getFieldAt("TIMEOUT", 0);
			String mData = msg.getFieldAt("DATA", 0);
			boolean isCompressed = false;
			if(mData == null) {
				// Peut-etre une version compressee ?
				mData = msg.getFieldAt("DATA_ZLA", 0);
				if(mData != null) {
					isCompressed = true;
				}
			}
			// On enregistre le dernier srv qui a traite pour permettre le check de completion
			srvMessageType = msg.getFieldAt("SRV_MESSAGE_TYPE", 0);
			if(srvMessageType != null) {
				srvSubMessageType = msg.getFieldAt("SRV_SUB_MESSAGE_TYPE", 0);
				srvTrsStatus = msg.getFieldAt("SRV_TRS_STATUS", 0);
			}
			// On envoie la reponse au POS
			final NepMessage srvResponse = new NepMessage();
			srvResponse.setField("MESSAGE_NAME", "SrvResponse");
			srvResponse.setField("MESSAGE_TYPE", mType);
			if(mType != null && mType.contentEquals("CallWS"))
			{
				if(mUrl != null && mTimeout != null && mData != null)
				{
					// On recherche si les url du service existe deja
					NepWebClient nc = clients.get(mUrl);
					if(nc == null) {
						String[] urlString = {mUrl};
						nc = new NepWebClient(urlString, 1, null, sslEnabled);
						clients.put(mUrl, nc);
					}
					byte[] buffer;
					try {
						buffer = mData.getBytes("ISO-8859-1");
					}
					catch (UnsupportedEncodingException e) {
						buffer = mData.getBytes();
					}
					// we retrieve timeout
					int timeout = AppConstants.defaultTimeout; // Default value in milliseconds
					try {
						timeout = Integer.parseInt(mTimeout);
					}
					catch (Exception e) {
						SylavexLogger.sylavexLogger.severe("[Proxy] timeout " + mTimeout + " " + e);
					}
					// On envoie la requete
					try {
						lastActivity = System.currentTimeMillis();
						emptyResponse = false;
						final byte[] responseBuffer = sendWithTimeout(nc, buffer, isCompressed, timeout); // blocks the caller though the thread...
						lastActivity = System.currentTimeMillis();
						if(responseBuffer != null) {
							if(responseBuffer.length == 0) {
								MessageProxy.emptyResponse = true;
							}
							// On donne la reponse au POS
							final String responseString = new String(responseBuffer,"ISO-8859-1");
							if(isCompressed) {
								srvResponse.setField("DATA_ZLA", responseString);
							}
							else{
								srvResponse.setField("DATA", responseString);
							}
							srvResponse.setField("GLOBAL_STATUS", "1");
						}
						else{
							srvResponse.setField("GLOBAL_STATUS", "4");
						}
					}
					catch (Exception ex) {
						srvResponse.setField("GLOBAL_STATUS", "4");
						SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() " + ex);
					}
				}
				else {
					srvResponse.setField("GLOBAL_STATUS", "4");
					SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() mandatory parameter missing");
				}
			}
			else{
				srvResponse.setField("GLOBAL_STATUS", "4");
				SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() bad MESSAGE_TYPE " + mType);
			}
			byte[] responseData;
			try {
				responseData = srvResponse.data.getBytes("ISO-8859-1");
			}
			catch (UnsupportedEncodingException e) {
				responseData = srvResponse.data.getBytes();
			}
			lastActivity = 0;
			transfer.send(responseData);
			lastActivity = System.currentTimeMillis();
		}
		else{
			SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() Unknown MESSAGE_NAME: " + messageName);
		}
	}
	
	/**
	 * Traite un message recu par le thread serveur
	 * 
	 * @param transfer
	 * @param msg
	 */
	private void dealMessage(final NspTransfer transfer, final NepMessage msg)
	{
		MessageProxy.lastActivity = System.currentTimeMillis();
		final String messageName = msg.getField("MESSAGE_NAME");
		if(messageName == null) {
			SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() No MESSAGE_NAME !");
			return;
		}
		if(messageName.contentEquals("PosStatus"))
		{
			SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() PosStatus received by the proxy...");
			// !!! On n'a pas le droit de consommer un PosStatus...
		}
		else if(messageName.contentEquals("PosResponse") || messageName.contentEquals("EftRequest"))
		{
			if(messageName.contentEquals("PosResponse")) {
				// Acknowledge
				NepMessage acknowledge = new NepMessage();
				acknowledge.setField("MESSAGE_NAME", "PosStatus");
				acknowledge.setField("MESSAGE_TYPE", msg.getField("MESSAGE_TYPE"));
				acknowledge.setField("MESSAGE_ID", msg.getField("MESSAGE_ID"));
				acknowledge.setField("GLOBAL_STATUS", "1");
				byte[] ack;
				try {
					ack = acknowledge.data.getBytes("ISO-8859-1");
				}
				catch (UnsupportedEncodingException e) {
					ack = acknowledge.data.getBytes();
				}
				transfer.send(ack);
			}
			NepMessage copy = new NepMessage();
			copy.data = msg.data;
			queueLock.lock();
			incomingQueue.add(copy);
			queueLock.unlock();
		}
		else if(messageName.contentEquals("SrvRequest"))
		{
			String mType = msg.getField("MESSAGE_TYPE");
			String mUrl = msg.getField("WEB_SERVICE_URL");
			String mTimeout = msg.getField("TIMEOUT");
			String mData = msg.getField("DATA");
			boolean isCompressed = false;
			if(mData == null) {
				// Peut-etre une version compressee ?
				mData = msg.getField("DATA_ZLA");
				if(mData != null) {
					isCompressed = true;
				}
			}
			// On enregistre le dernier srv qui a traite pour permettre le check de completion
			srvMessageType = msg.getField("SRV_MESSAGE_TYPE");
			if(srvMessageType != null) {
				srvSubMessageType = msg.getField("SRV_SUB_MESSAGE_TYPE");
				srvTrsStatus = msg.getField("SRV_TRS_STATUS");
			}
			// On envoie la reponse au POS
			final NepMessage srvResponse = new NepMessage();
			srvResponse.setField("MESSAGE_NAME", "SrvResponse");
			srvResponse.setField("MESSAGE_TYPE", mType);
			if(mType != null && mType.contentEquals("CallWS"))
			{
				if(mUrl != null && mTimeout != null && mData != null)
				{
					// On recherche si les url du service existe deja
					NepWebClient nc = clients.get(mUrl);
					if(nc == null) {
						String[] urlString = {mUrl};
						nc = new NepWebClient(urlString, 1, null, sslEnabled);
						clients.put(mUrl, nc);
					}
					byte[] buffer;
					try {
						buffer = mData.getBytes("ISO-8859-1");
					}
					catch (UnsupportedEncodingException e) {
						buffer = mData.getBytes();
					}
					// we retrieve timeout
					int timeout = AppConstants.defaultTimeout; // Default value in milliseconds
					try {
						timeout = Integer.parseInt(mTimeout);
					}
					catch (Exception e) {
						SylavexLogger.sylavexLogger.severe("[Proxy] timeout " + mTimeout + " " + e);
					}
					// On envoie la requete
					try {
						lastActivity = System.currentTimeMillis();
						emptyResponse = false;
						final byte[] responseBuffer = sendWithTimeout(nc, buffer, isCompressed, timeout); // blocks the caller though the thread...
						lastActivity = System.currentTimeMillis();
						if(responseBuffer != null) {
							if(responseBuffer.length == 0) {
								MessageProxy.emptyResponse = true;
							}
							// On donne la reponse au POS
							final String responseString = new String(responseBuffer,"ISO-8859-1");
							if(isCompressed) {
								srvResponse.setField("DATA_ZLA", responseString);
							}
							else{
								srvResponse.setField("DATA", responseString);
							}
							srvResponse.setField("GLOBAL_STATUS", "1");
						}
						else{
							srvResponse.setField("GLOBAL_STATUS", "4");
						}
					}
					catch (Exception ex) {
						srvResponse.setField("GLOBAL_STATUS", "4");
						SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() " + ex);
					}
				}
				else {
					srvResponse.setField("GLOBAL_STATUS", "4");
					SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() mandatory parameter missing");
				}
			}
			else{
				srvResponse.setField("GLOBAL_STATUS", "4");
				SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() bad MESSAGE_TYPE " + mType);
			}
			byte[] responseData;
			try {
				responseData = srvResponse.data.getBytes("ISO-8859-1");
			}
			catch (UnsupportedEncodingException e) {
				responseData = srvResponse.data.getBytes();
			}
			lastActivity = 0;
			transfer.send(responseData);
			lastActivity = System.currentTimeMillis();
		}
		else{
			SylavexLogger.sylavexLogger.severe("[Proxy] dealMessage() Unknown MESSAGE_NAME: " + messageName);
		}
	}
	
	/**
	 * Performs the sending and blocks the caller thread up to aTimeout
	 * The allocated thread may be blocked by the OS even after.
	 * 
	 * @param nc
	 * @param aBuffer
	 * @param isCompressed
	 * @param aTimeout
	 * @return
	 */
	private byte[] sendWithTimeout(NepWebClient nc, byte[] aBuffer, boolean isCompressed, int aTimeout)
	{
		final ProxySendThread aSendThread = new ProxySendThread(this, nc, aBuffer, isCompressed, aTimeout);
		aSendThread.start();
		try {
			aSendThread.join(aTimeout + 1000);
		}
		catch (InterruptedException e) {
			SylavexLogger.sylavexLogger.severe("send() Interrupted" + e);
		}
		if(aSendThread.error != null) {
			SylavexLogger.sylavexLogger.severe("send() Exception during sendWithTimeout " + aSendThread.error);
			throw new RuntimeException(aSendThread.error);
		}
		else if(!aSendThread.finished) {
			// Si le thread ne termine pas, on le tue et on fait comme si on n'avait rien recu (tableau vide)
			SylavexLogger.sylavexLogger.severe("send() sending thread is blocked ? " + aSendThread.error);
			aSendThread.interrupt();
			return new byte[0];
		}
		return aSendThread.result;
	}
	
	/**
	 * @return true if the last service call is the Completion for a payment TRX.
	 */
	public static boolean isCompletion()
	{
		if(srvSubMessageType != null && "Completion".contentEquals(srvSubMessageType)) {
			if(srvTrsStatus != null && "1".contentEquals(srvTrsStatus)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @return true if the last call returned an empty content (the flag is then reset)
	 */
	public static boolean consumeEmptyResponse()
	{
		if(!MessageProxy.emptyResponse) {
			return false;
		}
		MessageProxy.emptyResponse = false;
		return true;
	}
	
	/**
	 * Nettoie la rq message
	 */
	private void clearMessageQueue()
	{
		for (NepMessage owrong : incomingQueue) {
			SylavexLogger.sylavexLogger.severe("[Proxy] clearMessageVector() this message will never be read " + owrong.data);
		}
		incomingQueue.clear();
	}
	
	/**
	 * Envoi un message au serveur
	 * 
	 * @param msg
	 * @return le statut d'envoi, -1 si MESSAGE_NAME manque
	 */
	public final int sendMessage(final NepMessage msg)
	{
		int iStatus = 0;
		try{
			this.processLock.lock();
			int iMsgType = 0;
			// On verifie que le message est OK 
			final String msgName = msg.getFieldAt("MESSAGE_NAME", 0);
			if(msgName != null && msgName.isEmpty() == false) 
			{
				// Si c'est un PosRequest on nettoie la queue et on indique la version du proxy
				if(msgName.contentEquals("PosRequest")) {
					iMsgType = 1;
					this.clearMessageQueue();
					msg.setField("PROXY_V", "1");
				}
				// On envoie le message
				byte[] buffer;
				try {
					buffer = msg.data.getBytes("ISO-8859-1");
				}
				catch (UnsupportedEncodingException e) {
					buffer = msg.data.getBytes();
				}
				iStatus = this.responseSink.send(buffer);
				// Si c'etait un PosRequest, on attend le status en consommant un message
				while(iStatus > 0 && iMsgType != 0)
				{						
					final byte[] rq = this.responseSink.recv(MAX_MESSAGE_LENGTH);
					if(rq != null) {
						final NepMessage msgTemp = new NepMessage();
						try {
							msgTemp.data = new String(rq,"ISO-8859-1");
						}
						catch (UnsupportedEncodingException e) {
							msgTemp.data = new String(rq);
						}
						final String msgName2 = msgTemp.getField("MESSAGE_NAME");
						if(msgName2 != null && msgName2.contentEquals("PosStatus")) {
							final String globalStatus = msgTemp.getField("GLOBAL_STATUS");
							if(globalStatus != null && globalStatus.contentEquals("1")) {
								if(SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
									SylavexLogger.sylavexLogger.fine("[Proxy] send() Message acknowledged");
								}
								MessageProxy.lastActivity = System.currentTimeMillis();
								iMsgType = 0;
							}
							else{ // Le message n'a pas ete accepte par le serveur (refus)
								SylavexLogger.sylavexLogger.severe("[Proxy] send() Message has not been acknowledged");
								iMsgType = 0;
								iStatus = 0;
							}							
						}
						else if(msgName2 != null && msgName2.contentEquals("PosResponse")) {
							// Reponse a une requete precedente, on renvoie forcement un PosStatus
							SylavexLogger.sylavexLogger.severe("[Proxy] send() We received a response of an old request");
							final NepMessage newMessage = new NepMessage();
							newMessage.setField("MESSAGE_NAME", "PosStatus");
							newMessage.setField("MESSAGE_TYPE", msgTemp.getField("MESSAGE_TYPE"));
							newMessage.setField("MESSAGE_ID", msgTemp.getField("MESSAGE_ID"));
							newMessage.setField("GLOBAL_STATUS", "1");
							try {
								responseSink.send(newMessage.data.getBytes("ISO-8859-1"));
							}
							catch (UnsupportedEncodingException e) {
								responseSink.send(newMessage.data.getBytes());
							}
							// On regarde si doublon potentiel
							final String globalStatus = msgTemp.getField("GLOBAL_STATUS");
							if(globalStatus != null && globalStatus.contentEquals("1")) {
								SylavexLogger.sylavexLogger.severe("[Proxy] send() The request was successful there is a doublon possibility");
								iStatus = 0;
							}
							else {
								// On renvoie la requete car la precedente n'a pas abouti
								try {
									iStatus = responseSink.send(msg.data.getBytes("ISO-8859-1"));
								}
								catch (UnsupportedEncodingException e) {
									iStatus = responseSink.send(msg.data.getBytes());
								}
							}
						}
						else{
							SylavexLogger.sylavexLogger.severe("[Proxy] send() wrong message received while waiting status. This message is lost forever...");
						}
					}
					else{
						iMsgType = 0;
						iStatus = 0;
					}
				}
			}
			else{
				SylavexLogger.sylavexLogger.severe("[Proxy] send() wrong message as MESSAGE_NAME is mandatory");
				iStatus = -1;
			}
		}
		finally{
			this.processLock.unlock();
		}
		return iStatus;
	}
	
	/**
	 * Recupere le prochain message dans le tableau
	 * 
	 * @param wrapper
	 * @param timeout Delai d'attente en millisecondes
	 * @return 1 si un message a ete recupere, 0 pour timeout
	 */
	public final int receiveMessage(NepMessage wrapper, int timeout)
	{
		int iStatus = 0;
		long lChrono = System.currentTimeMillis();
		do{
			this.queueLock.lock();
			if(this.incomingQueue.isEmpty() == false) {
				NepMessage rq = this.incomingQueue.get(0);
				this.incomingQueue.remove(0);
				wrapper.data =  rq.data;
				iStatus = 1;
			}
			this.queueLock.unlock();
			if(iStatus == 0 && timeout != 0) {
				// Pour eviter la boucle folle
				ByteUtils.pause(1);
			}
		}
		while(iStatus == 0 && ByteUtils.isTimeLeft(lChrono, timeout) == false);
		return iStatus;
	}
	
	/**
	 * Arrete le thread serveur
	 */
	public final void stop()
	{
		final Thread worker = this.worker;
		if(worker != null) {
			this.stopRequested = true;
			try {
				worker.join();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.worker = null;
		}
		
		this.processLock.lock();
		if(this.responseSink != null) {
			this.responseSink = null;
		}
		this.processLock.unlock();
		this.clearMessageQueue();
	}
	
	/**
	 * @see java.lang.Object#finalize()
	 */
	@Override
	public final void finalize()
	{
		// On arrete le canal
		this.stop();
		try {
			super.finalize();
		}
		catch (Throwable e) {
			SylavexLogger.sylavexLogger.severe("[Proxy] finalize() " + e);
		}
	}
	
	// Thread
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		try {
			SylavexLogger.sylavexLogger.info("[Proxy] run() Started");
			do{
				try{
					this.processLock.lock();
					if(this.stopRequested == false && this.channel != null && this.channel.hasData(0)) {
						SylavexLogger.sylavexLogger.info("[Proxy] run() something received");
						// On consomme la ligne
						final byte[] rq = this.responseSink.recv(1);
						if(rq != null) {
							SylavexLogger.sylavexLogger.info("[Proxy] run() message received");
							final NepMessage msg = new NepMessage();
							try {
								msg.data = new String(rq,"ISO-8859-1");
							}
							catch (UnsupportedEncodingException e) {
								msg.data = new String(rq);
							}
							// On deal le message recu
							this.dealMessage(this.responseSink, msg);
							SylavexLogger.sylavexLogger.info("[Proxy] run() message handled");
						}
						else {
							SylavexLogger.sylavexLogger.warning("[Proxy] run() no message received");
						}
					}
				}
				finally {
					this.processLock.unlock();
				}
				// On libere le CPU pour ne pas bouffer tout
				ByteUtils.pause(1);
			}
			while(this.stopRequested == false);
			SylavexLogger.sylavexLogger.severe("[Proxy] run() Stopped");
		}
		catch (Exception e) {
			SylavexLogger.sylavexLogger.severe("[Proxy] " + e);
		}
		this.worker = null;
	}
}
