package com.sylavex.common.client.model;

/**
 * Info used by client to perform a Notification : sms, email...
 */
public class NotificationRequest implements com.sylavex.common.client.model.SylavexRequest{

	private String                username;                ///< The username of the main account

	private String                permanentToken;          ///< The token associated to the main account

	private String[]              nepWebUrlList;           ///< The list of NEP URLs to be called by the NEP Client

	private LoadBalancingAlgorithm loadBalancingAlgorithm; ///< The load balancing algorithm between the URLs of the NEP Web list

	private String                notificationContact;     ///< SMS phone number or Email address

	private String                notificationContent;     ///< the text content

	private NotificationMode      notificationMode;        ///< The notification type


	/**
	 * NotificationRequest Constructor
	 *
	 * @param username The username of the main account
	 * @param permanentToken The token associated to the main account
	 * @param nepWebUrlList The list of NEP URLs to be called by the NEP Client
	 * @param loadBalancingAlgorithm The load balancing algorithm between the URLs of the NEP Web list
	 * @param notificationContact SMS phone number or Email address
	 * @param notificationContent The text content
	 * @param notificationMode The notification type
	 */
	public NotificationRequest(final String                    username,
	                           final String                    permanentToken,
	                           final String[]                  nepWebUrlList,
	                           final LoadBalancingAlgorithm    loadBalancingAlgorithm,
	                           final String                    notificationContact,
	                           final String                    notificationContent,
	                           final NotificationMode          notificationMode) {
		// Every argument is stored as given, with no null check and no copy, so the caller and
		// this request share the same URL array.
		this.username = username;
		this.permanentToken = permanentToken;
		// Writes to the caller's array after construction also show up in this request.
		this.nepWebUrlList = nepWebUrlList;
		this.loadBalancingAlgorithm = loadBalancingAlgorithm;
		this.notificationContact = notificationContact;
		this.notificationContent = notificationContent;
		this.notificationMode = notificationMode;
	}

	public LoadBalancingAlgorithm getLoadBalancingAlgorithm() {
		return loadBalancingAlgorithm;
	}

	/**
	 * The stored array itself is returned, so changes made by the caller reach this request.
	 */
	public String[] getNepWebUrlList() {
		return nepWebUrlList;
	}

	public String getNotificationContact() {
		return notificationContact;
	}

	public String getNotificationContent() {
		return notificationContent;
	}

	public NotificationMode getNotificationMode() {
		return notificationMode;
	}

	/**
	 * The token is returned in plain text, so keep it out of logs and messages.
	 */
	public String getPermanentToken() {
		return permanentToken;
	}


	public String getUsername() {
		return username;
	}

	public void setLoadBalancingAlgorithm(LoadBalancingAlgorithm loadBalancingAlgorithm) {
		this.loadBalancingAlgorithm = loadBalancingAlgorithm;
	}

	/**
	 * The array is kept by reference, in the same way as in the constructor.
	 */
	public void setNepWebUrlList(String[] nepWebUrlList) {
		this.nepWebUrlList = nepWebUrlList;
	}

	public void setNotificationContact(String notificationContact) {
		this.notificationContact = notificationContact;
	}

	public void setNotificationContent(String notificationContent) {
		this.notificationContent = notificationContent;
	}

	public void setNotificationMode(NotificationMode notificationMode) {
		this.notificationMode = notificationMode;
	}

	public void setPermanentToken(String permanentToken) {
		this.permanentToken = permanentToken;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
