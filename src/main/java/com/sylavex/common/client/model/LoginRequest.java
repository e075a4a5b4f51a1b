package com.sylavex.common.client.model;

/**
 * The constructors fill different field sets: merchant/POS, username/password/token, connected
 * terminal, or terminal IP. Fields a constructor does not set stay null, or 0 for posNumber.
 * updateActivated defaults to true and silentMode to false.
 */
public class LoginRequest implements SylavexRequest {

	public boolean silentMode;

	private int posNumber = 0;

	public boolean updateActivated = true;

	private String[] nepwebUrlList;

	private LoadBalancingAlgorithm loadBalancingAlgorithm;

	private String supplierName;

	private String username;

	private String password;

	private String token;

	private ConnectedTerminal connectedTerminal;

	private String terminalIp;

	private String merchantId;

	/**
	 * Construct Login request with all required arguments.
	 * 
	 * @param merchantId
	 *        to use to perform request.
	 * @param posNumber
	 *        to use to identify terminal store.
	 * @param protocol
	 *        The URL prefix "https" or "http".
	 * @param nepwebUrl
	 *        is NepWeb URL used by client without protocol prefix.
	 * @param supplierName
	 *        identifies the supplier.
	 */
	public LoginRequest(final String merchantId, final int posNumber, final String protocol,
			final String nepwebUrl, final String supplierName) {
		// Setters are used here; a subclass overriding them would run before its own fields are
		// set.
		setMerchantId(merchantId);
		setPosNumber(posNumber);

		nepwebUrlList = new String[1];
		nepwebUrlList[0] = protocol + "://" + nepwebUrl;

		// Single-URL constructors always pick FIRST_ALIVE; the list constructors take whatever the
		// caller passes, null included.
		loadBalancingAlgorithm = LoadBalancingAlgorithm.FIRST_ALIVE;
		this.supplierName = supplierName;
	}

	/**
	 * Construct Login request with all required arguments.
	 * 
	 * @param username
	 *        to use to perform request
	 * @param password
	 *        to use to perform request
	 * @param token
	 *        to use to perform request
	 * @param protocol
	 *        The URL prefix "https" or "http".
	 * @param nepwebUrl
	 *        is NepWeb URL used by client without protocol prefix.
	 * @param supplierName
	 *        identifies the supplier.
	 */
	public LoginRequest(final String username, final String password, final String token,
			final String protocol, final String nepwebUrl, final String supplierName) {
		this.username = username;
		this.password = password;
		this.token = token;

		nepwebUrlList = new String[1];
		nepwebUrlList[0] = protocol + "://" + nepwebUrl;

		loadBalancingAlgorithm = LoadBalancingAlgorithm.FIRST_ALIVE;
		this.supplierName = supplierName;
	}

	/**
	 * Construct Login request with all required arguments.
	 * 
	 * @param username
	 *        to use to perform request
	 * @param password
	 *        to use to perform request
	 * @param token
	 *        to use to perform request
	 * @param nepwebUrls
	 *        is list of NepWeb URL used by client
	 * @param loadBalancingAlgorithm
	 *        is load balancing algorithm used by client.
	 * @param connectedTerminal
	 *        is a ConnectedTerminal object : {@link ConnectedTerminal}.
	 * @param supplierName
	 *        identifies the supplier.
	 */
	public LoginRequest(final String username, final String password, final String token,
			final String[] nepwebUrls, final LoadBalancingAlgorithm loadBalancingAlgorithm,
					final ConnectedTerminal connectedTerminal, final String supplierName) {
		this.username = username;
		this.password = password;
		this.token = token;
		// The array is stored by reference, so later changes by the caller affect this request.
		nepwebUrlList = nepwebUrls;
		this.loadBalancingAlgorithm = loadBalancingAlgorithm;
		this.connectedTerminal = connectedTerminal;
		this.supplierName = supplierName;
	}

	/**
	 * Construct Login request with all required arguments.
	 * 
	 * @param username
	 *        to use to perform request
	 * @param password
	 *        to use to perform request
	 * @param token
	 *        to use to perform request
	 * @param nepwebUrlList
	 *        is list of NepWeb URL used by client
	 * @param loadBalancingAlgorithm
	 *        is load balancing algorithm used by client.
	 * @param terminalIp
	 *        is ip/dns of physical device.
	 * @param supplierName
	 *        identifies the supplier.
	 */
	public LoginRequest(final String username, final String password, final String token,
			final String[] nepwebUrlList, final LoadBalancingAlgorithm loadBalancingAlgorithm,
					final String terminalIp, final String supplierName) {
		this.username = username;
		this.password = password;
		this.token = token;
		this.nepwebUrlList = nepwebUrlList;
		this.loadBalancingAlgorithm = loadBalancingAlgorithm;
		this.terminalIp = terminalIp;
		this.supplierName = supplierName;
	}

	/**
	 * Construct Login request for the silent mode, identifying the POS by
	 * merchant id and terminal IP.
	 * 
	 * @param merchantId
	 *        to use for login
	 * @param nepwebUrlList
	 *        list of NepWeb URL used by client
	 * @param loadBalancingAlgorithm
	 *        is load balancing algorithm used by client.
	 * @param terminalIp
	 *        is TERMINAL IP used by terminal "IP" mode
	 */
	public LoginRequest(final String merchantId, final String[] nepwebUrlList,
			final LoadBalancingAlgorithm loadBalancingAlgorithm, final String terminalIp) {
		// This constructor sets neither username, password, token nor supplierName; those stay
		// null unless set afterwards.
		this.merchantId = merchantId;
		this.nepwebUrlList = nepwebUrlList;
		this.loadBalancingAlgorithm = loadBalancingAlgorithm;
		this.terminalIp = terminalIp;

	}

	/**
	 * @return the silentMode
	 */
	public final boolean isSilentMode() {
		return silentMode;
	}

	/**
	 * @return the updateActivated
	 */
	public final boolean isUpdateActivated() {
		return updateActivated;
	}

	public ConnectedTerminal getConnectedTerminal() {
		return connectedTerminal;
	}

	public LoadBalancingAlgorithm getLoadBalancingAlgorithm() {
		return loadBalancingAlgorithm;
	}

	public String getMerchantId() {
		return merchantId;
	}

	public String[] getNepwebUrlList() {
		return nepwebUrlList;
	}

	public String getPassword() {
		return password;
	}

	public int getPosNumber() {
		return posNumber;
	}

	public String getSupplierName() {
		return supplierName;
	}

	public String getTerminalIp() {
		return terminalIp;
	}

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}

	public void setConnectedTerminal(final ConnectedTerminal connectedTerminal) {
		this.connectedTerminal = connectedTerminal;
	}

	public void setLoadBalancingAlgorithm(final LoadBalancingAlgorithm loadBalancingAlgorithm) {
		this.loadBalancingAlgorithm = loadBalancingAlgorithm;
	}

	public void setMerchantId(final String merchantId) {
		this.merchantId = merchantId;
	}

	public void setNepwebUrlList(final String[] nepwebUrlList) {
		this.nepwebUrlList = nepwebUrlList;
	}

	public void setPassword(final String password) {
		this.password = password;
	}

	public void setPosNumber(final int posNumber) {
		this.posNumber = posNumber;
	}

	/**
	 * @param silentMode
	 *        the silentMode to set
	 */
	public void setSilentMode(final boolean silentMode) {
		this.silentMode = silentMode;
	}

	public void setSupplierName(final String supplierName) {
		this.supplierName = supplierName;
	}

	public void setTerminalIp(final String terminalIp) {
		this.terminalIp = terminalIp;
	}

	public void setToken(final String token) {
		this.token = token;
	}

	/**
	 * @param updateActivated
	 *        the updateActivated to set
	 */
	public void setUpdateActivated(final boolean updateActivated) {
		this.updateActivated = updateActivated;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	@Override
	public String toString() {

		final StringBuilder sb = new StringBuilder("LoginRequest:\n");
		if (username != null) {
			sb.append("username:").append(username).append('\n');
		}
		if (password != null) {
			// The password and token values are masked, but the merchant id and terminal IP are
			// printed in clear.
			sb.append("password:").append("XXXXX").append('\n');
		}
		if (token != null) {
			sb.append("token:").append("XXXXX").append('\n');
		}

		if (merchantId != null) {
			sb.append("merchantId:").append(merchantId).append('\n');
		}

		if (supplierName != null) {
			sb.append("supplierName:").append(supplierName).append('\n');
		}

		if (terminalIp != null) {
			sb.append("terminalIp:").append(terminalIp).append('\n');
		}

		if (loadBalancingAlgorithm != null) {
			sb.append("loadBalancingAlgorithm:").append(loadBalancingAlgorithm).append('\n');
		}

		if (connectedTerminal != null) {
			sb.append("connectedTerminal:").append(connectedTerminal).append('\n');
		}

		if (nepwebUrlList != null) {
			for (final String nepwebUrl : nepwebUrlList) {
				sb.append("nepwebUrl:").append(nepwebUrl).append('\n');
			}
		}

		// silentMode is printed only when terminalIp is non-null, tying it to the IP-based login
		// form.
		if (terminalIp != null) {
			sb.append("silentMode:").append(silentMode).append('\n');
		}

		return sb.toString();
	}
}
