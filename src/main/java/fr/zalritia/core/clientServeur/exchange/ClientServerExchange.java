/*
 * Defines the exchange unit that a sender turns into a SocketMsg and a receiver answers, plus
 * three abstract families that decide how an exchange is sent. BlockingAction subclasses go
 * through PadCommunicationDaemon.execute and report isBlocking true. Events go through
 * PadCommunicationDaemon.queue, are stored by CSEMessagesEnvoieQueue.insert before sending, and
 * are marked treated once the reply endpoint is OK. Action answers the callback form of
 * recepteurReply with its synchronous reply, while ActionAsynch makes the synchronous reply null
 * so subclasses must answer through the Repliyer. instanciate rebuilds an exchange from its class
 * name, so every concrete subclass needs an accessible no-arg constructor.
 */
package fr.zalritia.core.clientServeur.exchange;

import fr.zalritia.core.BridgeListener;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.logger.Log_Dev;

@SuppressWarnings("rawtypes")
public abstract class ClientServerExchange<T> {

	public final static long ACTION_TIME_OUT = 10000;
	public final static long EXCHANGE_TIME_OUT = 2000;

	private BridgeListener<T> bridgeListener;
	@Override
	public String toString() {
		return getClass().getName();
	}

	public ClientServerExchange(BridgeListener<T> listener){
		bridgeListener = listener;
	}

	public ClientServerExchange(){

	}

	public BridgeListener getBridgeListener(){
		return bridgeListener;
	}

	/**
	 * Loads the named class without running its static initializer, checks it extends
	 * ClientServerExchange and calls its no-arg constructor. Any failure (unknown name, wrong
	 * type, no usable constructor, constructor throwing) is logged and gives null, so callers must
	 * handle a null exchange.
	 */
	public static ClientServerExchange instanciate(String libClass){
		try {
			Class<? extends ClientServerExchange> clazz = Class.forName(libClass, false, ClientServerExchange.class.getClassLoader())
					.asSubclass(ClientServerExchange.class);
			ClientServerExchange ret = clazz.newInstance();
			Log_Dev.pad.d(SocketMsg.class, "getCSE", "Instanciation OK du CSE : "+libClass);
			return ret;
		} catch (Exception e) {
			Log_Dev.pad.w(SocketMsg.class, "getCSE", "Impossible d'instancier la classe "+libClass+"| "+e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	public boolean alwaysAccept(){
		return false;
	}

	public boolean wannaBeLog(){
		return false;
	}
	public abstract SocketMsg emetteurCreate();
	public abstract T emetteurManageResponse(SocketMsg msg);
	public abstract SocketMsg recepteurReply(SocketMsg msg);
	/**
	 * Callback form of the reply; Action and Event implement it by passing their synchronous reply
	 * straight to the Repliyer.
	 */
	public abstract void recepteurReply(SocketMsg msg, Repliyer repliyer);
	public abstract boolean isBlocking();
	public abstract void execute();

	/**
	 * SocketMsg copies this value when a message is built; Event replaces it with a value scaled
	 * on its body length.
	 */
	public long getTimeOut(){
		return EXCHANGE_TIME_OUT;
	}

	public boolean isPing() {
		return false;
	}

	public interface Repliyer {
		void reponse(SocketMsg reponse);
	}

	public abstract static class BlockingAction<T> extends ClientServerExchange<T> {

		public BlockingAction(BridgeListener<T> listener) {
			super(listener);
		}

		public BlockingAction() {

		}

		@Override
		public void execute(){
			PadCommunicationDaemon.getInstance().execute(this);
		}

		@Override
		public boolean isBlocking(){
			return true;
		}

	}

	public static abstract class Action<T> extends BlockingAction<T> {
		public Action(BridgeListener<T> listener) {
			super(listener);
		}

		public Action() {

		}

		@Override
		public void recepteurReply(SocketMsg msg, Repliyer repliyer){
			repliyer.reponse(recepteurReply(msg));
		}

	}

	public static abstract class ActionAsynch<T> extends BlockingAction<T> {
		public ActionAsynch(BridgeListener<T> listener) {
			super(listener);
		}

		public ActionAsynch() {

		}

		/**
		 * Final and returning null, so an ActionAsynch can only answer through the Repliyer form
		 * of recepteurReply.
		 */
		public final SocketMsg recepteurReply(SocketMsg msg){
			return null;
		}

	}

	public static abstract class Event extends ClientServerExchange<Boolean> {

		static final long ESTIMATED_RATIO = 15;

		private long id ;
		private TabletDevice device;
		private String body;
		/**
		 * A negative value means not computed yet; getTimeOut computes it on first call and reuses
		 * it afterwards.
		 */
		long timeOut = -1;

		public Event(BridgeListener<Boolean> listener) {
			super(listener);
		}

		public Event() {

		}

		@Override
		public void recepteurReply(SocketMsg msg, Repliyer repliyer){
			repliyer.reponse(recepteurReply(msg));
		}

		@Override
		public long getTimeOut() {
			// Example: a 45000-character body gives 45000 / 15 = 3000, above EXCHANGE_TIME_OUT; a
			// 300-character or null body gives 20 or 0, so EXCHANGE_TIME_OUT is used. The value is
			// fixed at the first call, so a later setBody does not change it.
			if(this.timeOut < 0){
				long length = body == null ? 0 : body.length();
				this.timeOut = Math.max(EXCHANGE_TIME_OUT, (length / ESTIMATED_RATIO ));
				Log_Dev.pad.d(getClass(), "getTimeOut", "CalculatedTimeOut = "+this.timeOut+" for body = "+length);
			}
			return this.timeOut;
		}

		@Override
		public void execute(){
			PadCommunicationDaemon.getInstance().queue(this);
		}

		/**
		 * The body is generated before the insert so the stored record and later emetteurCreate
		 * messages carry it; the id returned by the queue is kept for setTraited.
		 */
		public Long insert(){

			body= generateBody();
			Long insert = CSEMessagesEnvoieQueue.insert(this);
			id = insert ;
			return id;
		}

		/**
		 * L'emetteur reçoit une demande, on traite sa demande.
		 */
		public final SocketMsg recepteurReply(SocketMsg msg) {
			device = msg.getTabletDevice();
			new Thread(new Runnable() {
				@Override
				public void run() {
					recepteurManageResponse(msg.getBody());
				}
			}).start();

			return new SocketMsg(this, SocketMsg.ResponseInt.OK);
		}

		public TabletDevice getDevice() {
			return device;
		}

		public void setBody(String body) {
			this.body = body;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getBody() {
			return this.body;
		}

		/**
		 * Le recepteur doit traiter la réponse.
		 */
		protected abstract void recepteurManageResponse(String body);

		/**
		 * L'emetteur doit générer un corp de transfert.
		 */
		protected abstract String generateBody();

		/**
		 * Sends the body set by insert or setBody; before either of them the body is null.
		 */
		public final SocketMsg emetteurCreate() {
			return new SocketMsg(this, SocketMsg.ResponseInt.NONE, body);
		}

		public void setTraited() {
			CSEMessagesEnvoieQueue.setTraited(this, id);
		}

		/**
		 * Only an OK endpoint counts as success; NONE or KO return false and leave the stored
		 * event untreated.
		 */
		public Boolean emetteurManageResponse(SocketMsg response) {
			boolean auCasOu = response.getEndPoint() == SocketMsg.ResponseInt.OK;
			Log_Dev.pad.d(getClass(), "emetteurManageResponse", "Traitement CSE n°"+id+": "+getClass().getName()+" OK: "+auCasOu);
			if(auCasOu){
				setTraited();
			}
			return auCasOu;
		}

		@Override
		public final boolean isBlocking() {
			return false;
		}

	}


}
