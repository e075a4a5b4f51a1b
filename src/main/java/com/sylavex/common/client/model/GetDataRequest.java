package com.sylavex.common.client.model;

/**
 * Request data for fetching records of one ViewName, optionally filtered and identified by
 * objectIdentifier. The URL array is stored and returned by reference, not copied, so changes made
 * to it by the caller are visible here.
 */
public class GetDataRequest implements SylavexRequest {

	private LoadBalancingAlgorithm loadBalancingAlgorithm;

	private String[] nepWebUrlList;

	private String objectIdentifier;

	private String permanentToken;

	private RequestFilter requestFilter;

	private String username;

	private ViewName viewName;

	/**
	 * Construct GetDataRequest.
	 * 
	 * @param username
	 *        username to use to perform request.
	 * @param permanentToken
	 *        permanentToken to use to perform request.
	 * @param nepwebUrls
	 *        is list of NepWeb URL used by client.
	 * @param loadBalancingAlgorithm
	 *        is load balancing algorithm used by client.
	 * @param viewName
	 *        is viewName enum corresponding to the questioned record :
	 *        {@link ViewName}.
	 * @param objectIdentifier
	 *        : is the object identifier.
	 * @param requestFilter
	 *        : object for request filters
	 */
	public GetDataRequest(final String username, final String permanentToken,
			final String[] nepwebUrls, final LoadBalancingAlgorithm loadBalancingAlgorithm,
					final ViewName viewName, final String objectIdentifier, final RequestFilter requestFilter) {

		this.username = username;
		this.permanentToken = permanentToken;
		// The caller's array is kept as given; a null or empty list is not rejected at this point.
		nepWebUrlList = nepwebUrls;
		this.loadBalancingAlgorithm = loadBalancingAlgorithm;
		this.viewName = viewName;
		this.objectIdentifier = objectIdentifier;
		this.requestFilter = requestFilter;
	}

	public LoadBalancingAlgorithm getLoadBalancingAlgorithm() {
		return loadBalancingAlgorithm;
	}

	public String[] getNepWebUrlList() {
		return nepWebUrlList;
	}

	public String getObjectIdentifier() {
		return objectIdentifier;
	}

	public String getPermanentToken() {
		return permanentToken;
	}

	public RequestFilter getRequestFilter() {
		return requestFilter;
	}

	public String getUsername() {
		return username;
	}

	public ViewName getViewName() {
		return viewName;
	}

	public void setLoadBalancingAlgorithm(final LoadBalancingAlgorithm loadBalancingAlgorithm) {
		this.loadBalancingAlgorithm = loadBalancingAlgorithm;
	}

	public void setNepWebUrlList(final String[] nepWebUrlList) {
		this.nepWebUrlList = nepWebUrlList;
	}

	public void setObjectIdentifier(final String objectIdentifier) {
		this.objectIdentifier = objectIdentifier;
	}

	public void setPermanentToken(final String permanentToken) {
		this.permanentToken = permanentToken;
	}

	public void setRequestFilter(final RequestFilter requestFilter) {
		this.requestFilter = requestFilter;
	}

	public void setUsername(final String username) {
		this.username = username;
	}

	public void setViewName(final ViewName viewName) {
		this.viewName = viewName;
	}
}
