package com.sylavex;

/**
 * Thread effectuant un appel de web service dont le resultat est recupere ensuite
 */
final class ProxySendThread extends Thread
{
	/** Proxy owning this thread */
	private MessageProxy owner;
	/** Connector */
	private final NepWebClient client;
	/** The data to be sent */
	private final byte[] data;
	/** Compressed data flag */
	private final boolean zipped;
	/** TIMEOUT in milliseconds */
	private final int timeoutMillis;
	/** Exception (success if null) */
	volatile Exception error = null;
	/** Response if success (thread finished) */
	byte[] result = null;
	/** A flag to indicate whether the thread is ended instead */
	volatile boolean finished = false;
	
	/**
	 * Constructor
	 * 
	 * @param owner
	 * @param client
	 * @param data
	 * @param zipped
	 * @param timeoutMillis
	 */
	public ProxySendThread(final MessageProxy owner, final NepWebClient client, final byte[] data, final boolean zipped, int timeoutMillis)
	{
		this.client = client;
		this.data = data;
		this.zipped = zipped;
		this.timeoutMillis = timeoutMillis;
	}
	
	// Thread
	@Override
	public final void run()
	{
		try {
			this.result = client.callEndpoint(this.data, this.zipped, this.timeoutMillis);
		}
		catch (Exception ex) {
			this.error = ex;
		}
		this.finished = true;
	}
}
