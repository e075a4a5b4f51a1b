/*
 * Serializable message exchanged between pads, carrying the exchange class name, an endpoint code,
 * a text body, a map of extra parameters, two exchange ids, the originating device and a timeout.
 * The main constructor captures the device held by TabletDeviceHolder, the exchange's getTimeOut
 * value and a random UUID as internalID. getCSE turns the class name back into a fresh exchange
 * through ClientServerExchange.instanciate. UnregisteredMsg is a KO reply whose body is a small
 * JSON object.
 */
package fr.zalritia.core.clientServeur.exchange;

import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.tpe.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class SocketMsg implements Serializable{

	/**
	 * Key names written into the JSON body built by UnregisteredMsg.
	 */
	public static String CODE = "CODE";
	public static String REF = "REF";

	public static class ResponseInt{
		/**
		 * NONE marks a request; replies carry OK or KO, and Event.emetteurManageResponse treats
		 * only OK as success.
		 */
		public static final int NONE = 0, OK = 1, KO = -1;
	}
	private String csePath;
	private int endPoint;
	private String body;
	private HashMap<String, Serializable> params;
	/**
	 * Identifiant d'echange simple
	 */
	private String internalID;
	/**
	 * Identifiant d'echange interpadd.
	 */
	private String externalID;
	/**
	 * Enregistrement du device à l'origine
	 */
	private TabletDevice tabletDevice;
	/**
	 * Copied from the exchange when the message is built, so it stays the same even if the
	 * exchange computes another value later.
	 */
	private long timeOut;

	public SocketMsg(ClientServerExchange cse){
		this(cse, ResponseInt.NONE);
	}

	public SocketMsg(ClientServerExchange cse, int endPoint){
		this(cse, endPoint, "");
	}

	/**
	 * The device recorded is the local one from TabletDeviceHolder at construction, not the
	 * exchange's own device.
	 */
	public SocketMsg(ClientServerExchange cse, int endPoint, String body){
		tabletDevice = TabletDeviceHolder.getInstance().getDevice();
		csePath = cse.getClass().getName();
		this.endPoint = endPoint;
		this.body = body;
		timeOut = cse.getTimeOut();
		internalID = UUID.randomUUID().toString();
		Log_Dev.pad.d(getClass(), "Creation", cse.toString());
		params = new HashMap<String, Serializable>();
	}

	public long getTimeOut() {
		return timeOut;
	}

	public String getCsePath() {
		return csePath;
	}

	public TabletDevice getTabletDevice() {
		return tabletDevice;
	}

	public String getInternalID() {
		return internalID;
	}

	public String getExternalID() {
		return externalID;
	}

	public HashMap<String, Serializable> getParams() {
		return params;
	}

	public void setExternalID(String externalID) {
		this.externalID = externalID;
	}

	public int getEndPoint() {
		return endPoint;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void addParams(String key, Serializable value) {
		this.params.put(key, value);
	}

	@Override
	public String toString(){
		return csePath + " "+endPoint+" "+body;
	}

	/**
	 * Returns a new instance built from csePath, not the exchange that created the message, or
	 * null when that class cannot be instanciated.
	 */
	public ClientServerExchange getCSE() {
		return ClientServerExchange.instanciate(getCsePath());
	}

	public static class UnregisteredMsg extends SocketMsg{
		private static String BODY;
		/**
		 * These hide SocketMsg.CODE and SocketMsg.REF: in body() the qualified names are the JSON
		 * keys and the unqualified ones are the values, giving CODE set to 999 and REF set to
		 * UNREGISTERED.
		 */
		public static String CODE = "999";
		public static String REF = "UNREGISTERED";
		public UnregisteredMsg(ClientServerExchange cse) {
			super(cse, ResponseInt.KO, body());
		}

		/**
		 * Built on first use and kept in the static BODY, so every later UnregisteredMsg shares
		 * the same string.
		 */
		private static String body(){
			if(BODY == null){
				JSONObject result = new JSONObject();
				Utils.JSONUtils.put(result, SocketMsg.CODE , CODE);
				Utils.JSONUtils.put(result, SocketMsg.REF , REF);
				BODY = result.toString();
			}
			return BODY;
		}
	}

}
