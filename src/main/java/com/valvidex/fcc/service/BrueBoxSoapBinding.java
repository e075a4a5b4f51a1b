/*
 * Wraps a set of SOAP 1.1 operations on one configurable endpoint. Each operation is offered as a
 * blocking method that returns a typed response and as an Android AsyncTask that runs that
 * blocking method in the background. Every blocking method passes execute an anonymous IWcfMethod:
 * its CreateSoapEnvelope fills a request SoapObject with PropertyInfo children, and its
 * ProcessResult turns the reply body into the response type, through getResult in every operation
 * except UpdateCheckOperation. In execute, createTransport picks HTTP or HTTPS from the url field,
 * sendRequest posts the envelope with the shared header list, and a SoapFault body is thrown
 * instead of processed. The url, timeout, logging flag, header list and createClassesForAny flag
 * are instance state read at call time, so changes apply from the next request.
 */
package com.valvidex.fcc.service;

import android.os.AsyncTask;
import com.obrinia.exksoap2.transport.AdvancedHttpTransportSE;
import com.obrinia.exksoap2.transport.AdvancedHttpsTransportSE;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.Transport;
import java.math.BigInteger;
import android.util.Log;
import org.ksoap2.SoapFault;

public class BrueBoxSoapBinding {
	/**
	 * When true, execute turns on the transport's debug flag and logs the raw request and response
	 * text after each call; it starts out false.
	 */
	private boolean enableLogging;
	/**
	 * Endpoint address that createTransport parses on every call. Its scheme decides between the
	 * HTTP and HTTPS transports, so a value set by a constructor or by setUrl takes effect on the
	 * next request.
	 */
	String url = "http://soap-server.example:9090/axis2/services/BrueBoxService";
	/**
	 * Passed to both transport constructors as their timeout. It starts at 60000, and setTimeOut
	 * or the three-argument constructor change it for later calls.
	 */
	int timeOut = 60000;
	/**
	 * Sent with every request by sendRequest. getHttpHeaders returns this same list object, so
	 * headers added through it apply to every later call on this instance.
	 */
	private List<HeaderProperty> httpHeaders = new ArrayList<>();
	/**
	 * Copied into each new envelope by createEnvelope, so a change affects only envelopes created
	 * after it.
	 */
	private boolean createClassesForAny = false;
	/**
	 * Receives Starting and Completed from the tasks built by executeAsync. It stays null with the
	 * no-argument constructor, and the async methods need it set because onPreExecute and
	 * onPostExecute call it directly.
	 */
	IServiceEvents callback = null;
	//+--------------------------------------------------------------------+
	//| Initialization                                                     |
	//+--------------------------------------------------------------------+
	public BrueBoxSoapBinding() {}

	/**
	 * Keeps the default url and timeout and only sets the callback used by the async methods.
	 */
	public BrueBoxSoapBinding(IServiceEvents inObject)
	{
		callback = inObject;
	}

	/**
	 * Replaces the default endpoint. The string is not checked here; createTransport parses it on
	 * each call.
	 */
	public BrueBoxSoapBinding(IServiceEvents inObject, String dynamicURL) {
		callback = inObject;
		this.url = dynamicURL;
	}

	/**
	 * Sets callback, endpoint and timeout together; dynamicTimeout replaces the 60000 default for
	 * every call made on this instance.
	 */
	public BrueBoxSoapBinding(IServiceEvents inObject, String dynamicURL, int dynamicTimeout) {
		callback = inObject;
		this.url = dynamicURL;
		this.timeOut = dynamicTimeout;
	}

	/**
	 * Returns the field itself rather than a copy, so adding to or clearing the list changes the
	 * headers sent by every later call.
	 */
	public List<HeaderProperty> getHttpHeaders() {
		return httpHeaders;
	}

	public boolean getEnableLogging() {
		return enableLogging;
	}

	/**
	 * Read by execute each time it creates a transport, so logging can be switched on or off
	 * between calls.
	 */
	public void setEnableLogging(boolean enableLogging) {
		this.enableLogging = enableLogging;
	}

	public int getTimeOut() {
		return timeOut;
	}

	/**
	 * Applies from the next createTransport call. Each call builds its own transport, so the value
	 * is read once per request.
	 */
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String getUrl()
	{
		return this.url;
	}

	/**
	 * Nothing is validated here. createTransport parses the value on each call and chooses the
	 * transport from its scheme.
	 */
	public void setUrl(String value)
	{
		this.url = value;
	}

	public boolean getCreateClassesForAny() {
		return createClassesForAny;
	}

	public void setCreateClassesForAny(boolean createClassesForAny) {
		this.createClassesForAny = createClassesForAny;
	}

	//+--------------------------------------------------------------------+
	//| InnerMethods                                                       |
	//+--------------------------------------------------------------------+
	protected Transport createTransport()
	{
		// Builds a new transport for every call from the current url and timeOut. For HTTPS the
		// address is split, because that transport takes host, port and file separately. With
		// scheme https, no explicit port, path /svc and query a=1, the result is port 443 and file
		// /svc?a=1; an explicit port 8443 is kept. Any other scheme gets the whole url string
		// unchanged, and a URISyntaxException is caught so the method returns null.
		Transport transport;
		try {
			URI uri = new URI(url);

			// The scheme comparison ignores case, so HTTPS and https both select the secure
			// transport.
			if (uri.getScheme().equalsIgnoreCase("https")) {
				// URI.getPort returns -1 when the address names no port, and the greater-than-zero
				// test maps that case to the HTTPS default 443.
				int port = uri.getPort() > 0 ? uri.getPort() : 443;
				String file = uri.getPath();
				// The query is appended only when it is present and non-empty, so an empty query
				// adds no trailing question mark to the file part.
				if (uri.getQuery()!=null && !uri.getQuery().equals(""))
				{
					file = file+"?"+uri.getQuery();
				}
				transport = new AdvancedHttpsTransportSE(uri.getHost(), port, file, timeOut);
			}
			else
			{
				// The plain transport takes the full address, so the path, port and query pass
				// through exactly as written.
				transport = new AdvancedHttpTransportSE(url, timeOut);
			}

		}
		catch (URISyntaxException e)
		{
			// A malformed url gives a null result here instead of propagating the parse exception
			// to the caller.
			transport = null;
		}

		return transport;
	}

	/**
	 * Each request gets its own SOAP 1.1 envelope. Operations then register their type mappings on
	 * it and set its output object, so the only thing carried over between calls is the
	 * createClassesForAny value copied here.
	 */
	protected ExtendedSoapSerializationEnvelope createEnvelope()
	{
		ExtendedSoapSerializationEnvelope envelope = new ExtendedSoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.createClassesForAny = createClassesForAny;
		return  envelope;
	}

	/**
	 * Chooses the call by the transport's runtime class. AdvancedHttpTransportSE is called
	 * directly, and anything else is cast to the HTTPS transport; these are the two kinds
	 * createTransport returns. Both calls pass the shared header list and the profile. The
	 * transport call fills envelope.bodyIn, which execute reads afterwards.
	 */
	protected List sendRequest(String methodName, ExtendedSoapSerializationEnvelope envelope, Transport transport, WS_Profile ws_profile) throws Exception {
		List response;
		if (transport instanceof AdvancedHttpTransportSE) {
			response = ((AdvancedHttpTransportSE) transport).call(methodName, envelope, httpHeaders, null, ws_profile);
		}
		else {
			response = ((AdvancedHttpsTransportSE)transport).call(methodName, envelope, httpHeaders, null, ws_profile);
		}

		return response;
	}

	/**
	 * Finds the element named propertyName in the reply body and converts it to instanceClass
	 * through envelope.get. A SoapPrimitive source is used only when its own name matches. A
	 * SoapObject is first searched for a child property of that name and, failing that, is used
	 * itself when its own name matches. Any other case, or a null source, gives null. For example,
	 * a body named StatusResponse with no StatusResponse child is converted whole, while a wrapper
	 * holding a StatusResponse child has only that child converted.
	 */
	Object getResult(Class instanceClass, Object source, String propertyName, ExtendedSoapSerializationEnvelope envelope) throws Exception {
		Object r = null;

		// A null body skips every lookup and returns null.
		if (source!=null){
			if (source instanceof SoapPrimitive) {
				if (((SoapPrimitive) source).getName().equals(propertyName)) {
					r = envelope.get(source, instanceClass, false);
				}
			} else {
				// Anything that is not a SoapPrimitive is cast to SoapObject, so a body of any
				// other type fails here with ClassCastException.
				SoapObject rootSoapObject = (SoapObject) source;

				// A child with the requested name takes precedence over the root's own name, so
				// when root and child share a name the child is the one converted.
				if (rootSoapObject.hasProperty(propertyName)) {
					Object j = rootSoapObject.getProperty(propertyName);
					// A child that is present but null returns null at once, without falling
					// through to the root-name check.
					if (j==null)
					{
						return null;
					}
					r = envelope.get(j, instanceClass, false);
				} else if (rootSoapObject.getName().equals(propertyName)) {
					r = envelope.get(source, instanceClass, false);
				}
			}
		}
		return r;
	}

	/**
	 * Each operation supplies one anonymous implementation. execute calls CreateSoapEnvelope
	 * before sending, then calls ProcessResult with the same envelope and its bodyIn, so mappings
	 * registered while building the request are still in place when the reply is converted.
	 */
	interface IWcfMethod
	{
		/**
		 * Must return an envelope whose output object is already set, since execute sends whatever
		 * this returns without further changes.
		 */
		ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
		/**
		 * Receives only non-fault bodies. Whatever it returns is handed back by execute to the
		 * typed wrapper, which casts it to the operation's response class.
		 */
		Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object source) throws Exception;
	}

	//+--------------------------------------------------------------------+
	//| public (service methods)                                           |
	//+--------------------------------------------------------------------+
	public OccupyResponseType OccupyOperation(final String Id, final String SeqNo, final String SessionID, final String OccupyImg) throws Exception
	{
		// Sends OccupyRequest with four string children in the order Id, SeqNo, SessionID,
		// OccupyImg and converts the OccupyResponse element of the reply. A new profile is created
		// for each call and passed through execute to the transport.
		WS_Profile ws_profile = new WS_Profile();
		return (OccupyResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				// This operation registers no type mappings, because every child it sends is a
				// string.
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
				// The root and all four children share one namespace URI. The string
				// OccupyOperation passed to execute, not the element name, is what the transport
				// receives as the SOAP action.
				SoapObject rootSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "OccupyRequest");
				envelope.setOutputSoapObject(rootSoapObject);

				PropertyInfo Id_ = new PropertyInfo();
				Id_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				Id_.setName("Id");
				Id_.setType(PropertyInfo.STRING_CLASS);
				// A null Id is replaced by the SoapPrimitive.NullSkip marker instead of being
				// stored as null.
				Id_.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(Id_);

				PropertyInfo SeqNo_ = new PropertyInfo();
				SeqNo_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				SeqNo_.setName("SeqNo");
				SeqNo_.setType(PropertyInfo.STRING_CLASS);
				// SeqNo is set as given, unlike Id and SessionID, so a null SeqNo goes to the
				// serializer as null rather than as the NullSkip marker.
				SeqNo_.setValue(SeqNo);
				rootSoapObject.addProperty(SeqNo_);

				PropertyInfo SessionID_ = new PropertyInfo();
				SessionID_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				SessionID_.setName("SessionID");
				SessionID_.setType(PropertyInfo.STRING_CLASS);
				SessionID_.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(SessionID_);

				PropertyInfo OccupyImg_ = new PropertyInfo();
				OccupyImg_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				OccupyImg_.setName("OccupyImg");
				OccupyImg_.setType(PropertyInfo.STRING_CLASS);
				// OccupyImg follows the same null rule as Id and SessionID.
				OccupyImg_.setValue(OccupyImg != null ? OccupyImg : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(OccupyImg_);
				return envelope;
			}
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object source) throws Exception {
				// The cast only narrows the declared type; getResult already returns null when the
				// reply holds no OccupyResponse element.
				return (OccupyResponseType) getResult(OccupyResponseType.class, source, "OccupyResponse", envelope);
			}
		}
		, "OccupyOperation"
		, ws_profile);
	}
	/**
	 * Wraps OccupyOperation in an AsyncTask that has already been started when it is returned. The
	 * final parameters are captured and read on the background thread, so later changes to the
	 * caller's variables do not reach the request.
	 */
	public AsyncTask<Void, Void,OperationResult<OccupyResponseType>> OccupyOperationAsync(final String Id, final String SeqNo, final String SessionID, final String OccupyImg)
	{
		return executeAsync(new Functions.IFunc<OccupyResponseType>() {
			@Override
			public OccupyResponseType Func() throws Exception {
				// Runs on the background thread; any exception thrown here is caught by
				// executeAsync and stored in the OperationResult.
				return OccupyOperation(Id, SeqNo, SessionID, OccupyImg);
			}
		}, "OccupyOperation");
	}

	/**
	 * Sends the Id, SeqNo and SessionID triple as ReleaseRequest and reads the reply from
	 * ReleaseResponse. The same three-child shape recurs in several later operations.
	 */
	public ReleaseResponseType ReleaseOperation(final String Id, final String SeqNo, final String SessionID) throws Exception
	{
		WS_Profile ws_profile = new WS_Profile();
		return (ReleaseResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
				// No mappings are registered, because all three children are strings in the
				// request namespace.
				SoapObject rootSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "ReleaseRequest");
				envelope.setOutputSoapObject(rootSoapObject);

				PropertyInfo Id_ = new PropertyInfo();
				Id_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				Id_.setName("Id");
				Id_.setType(PropertyInfo.STRING_CLASS);
				Id_.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(Id_);

				PropertyInfo SeqNo_ = new PropertyInfo();
				SeqNo_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				SeqNo_.setName("SeqNo");
				SeqNo_.setType(PropertyInfo.STRING_CLASS);
				// As in every operation here, SeqNo is the one triple member passed through
				// without the NullSkip substitution.
				SeqNo_.setValue(SeqNo);
				rootSoapObject.addProperty(SeqNo_);

				PropertyInfo SessionID_ = new PropertyInfo();
				SessionID_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				SessionID_.setName("SessionID");
				SessionID_.setType(PropertyInfo.STRING_CLASS);
				SessionID_.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(SessionID_);

				return envelope;
			}
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object source) throws Exception {
				// The element name searched for is the request name with Request replaced by
				// Response; a reply named differently gives a null result rather than an error.
				return (ReleaseResponseType) getResult(ReleaseResponseType.class, source, "ReleaseResponse", envelope);
			}
		}
		, "ReleaseOperation"
		, ws_profile);
	}
	/**
	 * Background form of ReleaseOperation; the result or the caught exception reaches the caller
	 * only through callback.Completed.
	 */
	public AsyncTask<Void, Void,OperationResult<ReleaseResponseType>> ReleaseOperationAsync(final String Id, final String SeqNo, final String SessionID)
	{
		return executeAsync(new Functions.IFunc<ReleaseResponseType>() {
			@Override
			public ReleaseResponseType Func() throws Exception {
				return ReleaseOperation(Id, SeqNo, SessionID);
			}
		}, "ReleaseOperation");
	}

	/**
	 * Sends StatusRequest, the first request here with complex children: Option and
	 * RequireVerification are registered with addMapping in the empty namespace before the root is
	 * built, and the reply is read from StatusResponse.
	 */
	public StatusResponseType GetStatus(final String Id, final String SeqNo, final String SessionID, final StatusOptionType Option, final RequireVerificationType RequireVerification) throws Exception
	{
		WS_Profile ws_profile = new WS_Profile();
		return (StatusResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
				// Each mapping ties an element name in the empty namespace to a Java class, so
				// these two types can be serialized in the request and resolved again by
				// envelope.get when the reply is converted.
				envelope.addMapping("", "Option", StatusOptionType.class);
				envelope.addMapping("", "RequireVerification", RequireVerificationType.class);
				// The root is created only after the mappings, so that both are on the envelope
				// before it is sent.
				SoapObject rootSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "StatusRequest");
				envelope.setOutputSoapObject(rootSoapObject);

				PropertyInfo Id_ = new PropertyInfo();
				Id_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				Id_.setName("Id");
				Id_.setType(PropertyInfo.STRING_CLASS);
				Id_.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(Id_);

				PropertyInfo SeqNo_ = new PropertyInfo();
				SeqNo_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				SeqNo_.setName("SeqNo");
				SeqNo_.setType(PropertyInfo.STRING_CLASS);
				SeqNo_.setValue(SeqNo);
				rootSoapObject.addProperty(SeqNo_);

				PropertyInfo SessionID_ = new PropertyInfo();
				SessionID_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				SessionID_.setName("SessionID");
				SessionID_.setType(PropertyInfo.STRING_CLASS);
				SessionID_.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(SessionID_);

				// The complex children use the empty namespace, while the three string children
				// above use the request namespace.
				PropertyInfo Option_ = new PropertyInfo();
				Option_.setNamespace("");
				Option_.setName("Option");
				Option_.setType(StatusOptionType.class);
				// Option is set as given, null included, whereas RequireVerification below falls
				// back to NullSkip; only RequireVerification gets that substitution in this
				// request.
				Option_.setValue(Option);
				rootSoapObject.addProperty(Option_);

				PropertyInfo RequireVerification_ = new PropertyInfo();
				RequireVerification_.setNamespace("");
				RequireVerification_.setName("RequireVerification");
				RequireVerification_.setType(RequireVerificationType.class);
				// The declared type of this child is its own class, matching the mapping
				// registered at the start of the method.
				RequireVerification_.setValue(RequireVerification != null ? RequireVerification : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(RequireVerification_);

				return envelope;
			}
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object source) throws Exception {
				// Converts the StatusResponse element through getResult, which can use the two
				// mappings registered above.
				return (StatusResponseType) getResult(StatusResponseType.class, source, "StatusResponse", envelope);
			}
		}
		, "GetStatus"
		, ws_profile);
	}
	/**
	 * Both complex arguments are captured as finals along with the strings and handed unchanged to
	 * GetStatus on the background thread.
	 */
	public AsyncTask<Void, Void,OperationResult<StatusResponseType>> GetStatusAsync(final String Id, final String SeqNo, final String SessionID, final StatusOptionType Option, final RequireVerificationType RequireVerification)
	{
		return executeAsync(new Functions.IFunc<StatusResponseType>() {
			@Override
			public StatusResponseType Func() throws Exception {
				return GetStatus(Id, SeqNo, SessionID, Option, RequireVerification);
			}
		}, "GetStatus");
	}

	/**
	 * Sends OpenRequest with Id, SeqNo, User, UserPwd and DeviceName strings and no SessionID
	 * child, then reads the reply from OpenResponse.
	 */
	public OpenResponseType OpenOperation(final String Id, final String SeqNo, final String User, final String UserPwd, final String DeviceName) throws Exception
	{
		WS_Profile ws_profile = new WS_Profile();
		return (OpenResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
				// No mappings are needed, because every child is a string in the request
				// namespace.
				SoapObject rootSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "OpenRequest");
				envelope.setOutputSoapObject(rootSoapObject);

				PropertyInfo Id_ = new PropertyInfo();
				Id_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				Id_.setName("Id");
				Id_.setType(PropertyInfo.STRING_CLASS);
				Id_.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(Id_);

				PropertyInfo SeqNo_ = new PropertyInfo();
				SeqNo_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				SeqNo_.setName("SeqNo");
				SeqNo_.setType(PropertyInfo.STRING_CLASS);
				SeqNo_.setValue(SeqNo);
				rootSoapObject.addProperty(SeqNo_);

				PropertyInfo User_ = new PropertyInfo();
				User_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				User_.setName("User");
				User_.setType(PropertyInfo.STRING_CLASS);
				// User, UserPwd and DeviceName are all set as given, so only Id gets the NullSkip
				// substitution in this request.
				User_.setValue(User);
				rootSoapObject.addProperty(User_);

				PropertyInfo UserPwd_ = new PropertyInfo();
				UserPwd_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				UserPwd_.setName("UserPwd");
				UserPwd_.setType(PropertyInfo.STRING_CLASS);
				// With enableLogging on, the request dump written by execute contains this value
				// as it was serialized.
				UserPwd_.setValue(UserPwd);
				rootSoapObject.addProperty(UserPwd_);

				PropertyInfo DeviceName_ = new PropertyInfo();
				DeviceName_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				DeviceName_.setName("DeviceName");
				DeviceName_.setType(PropertyInfo.STRING_CLASS);
				DeviceName_.setValue(DeviceName);
				rootSoapObject.addProperty(DeviceName_);

				return envelope;
			}
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object source) throws Exception {
				// Converts the OpenResponse element.
				return (OpenResponseType) getResult(OpenResponseType.class, source, "OpenResponse", envelope);
			}
		}
		, "OpenOperation"
		, ws_profile);
	}
	/**
	 * Background form of OpenOperation, reported under the method name OpenOperation in the
	 * OperationResult.
	 */
	public AsyncTask<Void, Void,OperationResult<OpenResponseType>> OpenOperationAsync(final String Id, final String SeqNo, final String User, final String UserPwd, final String DeviceName)
	{
		return executeAsync(new Functions.IFunc<OpenResponseType>() {
			@Override
			public OpenResponseType Func() throws Exception {
				return OpenOperation(Id, SeqNo, User, UserPwd, DeviceName);
			}
		}, "OpenOperation");
	}

	/**
	 * Sends the Id, SeqNo and SessionID triple as CloseRequest and converts CloseResponse; the
	 * request shape is the same as ReleaseOperation's.
	 */
	public CloseResponseType CloseOperation(final String Id, final String SeqNo, final String SessionID) throws Exception
	{
		WS_Profile ws_profile = new WS_Profile();
		return (CloseResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
				// No mappings are registered, since there are no complex children.
				SoapObject rootSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "CloseRequest");
				envelope.setOutputSoapObject(rootSoapObject);

				PropertyInfo Id_ = new PropertyInfo();
				Id_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				Id_.setName("Id");
				Id_.setType(PropertyInfo.STRING_CLASS);
				Id_.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(Id_);

				PropertyInfo SeqNo_ = new PropertyInfo();
				SeqNo_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				SeqNo_.setName("SeqNo");
				SeqNo_.setType(PropertyInfo.STRING_CLASS);
				SeqNo_.setValue(SeqNo);
				rootSoapObject.addProperty(SeqNo_);

				PropertyInfo SessionID_ = new PropertyInfo();
				SessionID_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				SessionID_.setName("SessionID");
				SessionID_.setType(PropertyInfo.STRING_CLASS);
				SessionID_.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(SessionID_);

				return envelope;
			}
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object source) throws Exception {
				// A reply without a CloseResponse element, either as the body or as its child,
				// yields null here instead of an exception.
				return (CloseResponseType) getResult(CloseResponseType.class, source, "CloseResponse", envelope);
			}
		}
		, "CloseOperation"
		, ws_profile);
	}
	/**
	 * Background form of CloseOperation; the three strings are captured as finals.
	 */
	public AsyncTask<Void, Void,OperationResult<CloseResponseType>> CloseOperationAsync(final String Id, final String SeqNo, final String SessionID)
	{
		return executeAsync(new Functions.IFunc<CloseResponseType>() {
			@Override
			public CloseResponseType Func() throws Exception {
				return CloseOperation(Id, SeqNo, SessionID);
			}
		}, "CloseOperation");
	}

	/**
	 * Sends ChangeRequest: the triple, an Amount string and three complex children, Option, Cash
	 * and ForeignCurrency, each registered with addMapping before the root is built. The
	 * PropertyInfo objects are filled through public fields rather than setters, with a single
	 * variable reused for each child.
	 */
	public ChangeResponseType ChangeOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final java.lang.String Amount, final CashinOptionType Option, final CashType Cash, final ForeignCurrencyRequestType ForeignCurrency) throws Exception
	{
		// The profile is created first and reaches execute only through the final call at the end
		// of the method.
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// Three mappings for three complex children; every complex child added below has a
				// matching mapping here.
				soapEnvelope.addMapping("", "Option", CashinOptionType.class);
				soapEnvelope.addMapping("", "Cash", CashType.class);
				soapEnvelope.addMapping("", "ForeignCurrency", ForeignCurrencyRequestType.class);

				// The root and the string children use a namespace URI that differs from the one
				// in the operations above. getResult matches reply elements by name only, so the
				// reply lookup does not depend on it.
				SoapObject rpc = new SoapObject("http://www.cashdevice.example/bruebox.xsd", "ChangeRequest");
				soapEnvelope.setOutputSoapObject(rpc);

				// The variable is pointed at a fresh PropertyInfo for each child rather than
				// having one instance changed in place.
				PropertyInfo pInfo;

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "Id";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SeqNo";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SeqNo);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SessionID";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "Amount";
				pInfo.type = PropertyInfo.STRING_CLASS;
				// Amount is sent as the caller's string with no number formatting, and is set as
				// given even when null.
				pInfo.setValue(Amount);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "Option";
				pInfo.type = CashinOptionType.class;
				// All three complex children in this request use the NullSkip fallback, unlike
				// StatusRequest where Option does not.
				pInfo.setValue(Option != null ? Option : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "Cash";
				pInfo.type = CashType.class;
				pInfo.setValue(Cash != null ? Cash : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "ForeignCurrency";
				pInfo.type = ForeignCurrencyRequestType.class;
				pInfo.setValue(ForeignCurrency != null ? ForeignCurrency : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				// No cast here; ChangeOperation casts the returned object when execute gives it
				// back.
				return getResult(ChangeResponseType.class, inResult, "ChangeResponse", soapEnvelope);
			}};
		// The handler is built into a local first and then passed to execute; this is only a
		// layout difference from the inline form used by the earlier operations.
		return (ChangeResponseType)execute(wcfHandler, "ChangeOperation", wsProfile);
	}
	/**
	 * Background form of ChangeOperation; all seven arguments are captured as finals.
	 */
	public AsyncTask<Void, Void, OperationResult<ChangeResponseType>> ChangeOperationAsync(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final java.lang.String Amount, final CashinOptionType Option, final CashType Cash, final ForeignCurrencyRequestType ForeignCurrency)
	{
		return executeAsync(new Functions.IFunc<ChangeResponseType>() {
			@Override
			public ChangeResponseType Func() throws Exception {
				return ChangeOperation(Id, SeqNo, SessionID, Amount, Option, Cash, ForeignCurrency);
			}
			}, "ChangeOperation");
	}

	/**
	 * Sends ChangeCancelRequest: the triple plus one Option child of the same CashinOptionType
	 * that ChangeOperation sends, with the same NullSkip fallback. The reply is read from
	 * ChangeCancelResponse.
	 */
	public ChangeCancelResponseType ChangeCancelOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final CashinOptionType Option) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// Only Option is mapped, since it is the request's single complex child.
				soapEnvelope.addMapping("", "Option", CashinOptionType.class);

				SoapObject rpc = new SoapObject("http://www.cashdevice.example/bruebox.xsd", "ChangeCancelRequest");
				soapEnvelope.setOutputSoapObject(rpc);

				PropertyInfo pInfo;

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "Id";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SeqNo";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SeqNo);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SessionID";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "Option";
				pInfo.type = CashinOptionType.class;
				// A null Option becomes NullSkip, matching its handling in ChangeOperation.
				pInfo.setValue(Option != null ? Option : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				// Converts ChangeCancelResponse; the result is cast by the outer method.
				return getResult(ChangeCancelResponseType.class, inResult, "ChangeCancelResponse", soapEnvelope);
			}};
		return (ChangeCancelResponseType)execute(wcfHandler, "ChangeCancelOperation", wsProfile);
	}
	/**
	 * Background form of ChangeCancelOperation, reported under the name ChangeCancelOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<ChangeCancelResponseType>> ChangeCancelOperationAsync(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final CashinOptionType Option)
	{
		return executeAsync(new Functions.IFunc<ChangeCancelResponseType>() {
			@Override
			public ChangeCancelResponseType Func() throws Exception {
				return ChangeCancelOperation(Id, SeqNo, SessionID, Option);
			}
			}, "ChangeCancelOperation");
	}

	/**
	 * Sends StartCashinRequest: the triple, then Option and ForeignCurrency, both mapped and both
	 * replaced by NullSkip when null. Unlike ChangeRequest it carries no Amount or Cash child.
	 */
	public StartCashinResponseType StartCashinOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final CashinOptionType Option, final ForeignCurrencyRequestType ForeignCurrency) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// The two mappings use the same element names and classes as in ChangeOperation.
				soapEnvelope.addMapping("", "Option", CashinOptionType.class);
				soapEnvelope.addMapping("", "ForeignCurrency", ForeignCurrencyRequestType.class);

				SoapObject rpc = new SoapObject("http://www.cashdevice.example/bruebox.xsd", "StartCashinRequest");
				soapEnvelope.setOutputSoapObject(rpc);

				PropertyInfo pInfo;

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "Id";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SeqNo";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SeqNo);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SessionID";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "Option";
				pInfo.type = CashinOptionType.class;
				pInfo.setValue(Option != null ? Option : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "ForeignCurrency";
				pInfo.type = ForeignCurrencyRequestType.class;
				// ForeignCurrency gets the same NullSkip fallback as Option above it.
				pInfo.setValue(ForeignCurrency != null ? ForeignCurrency : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				// Converts StartCashinResponse.
				return getResult(StartCashinResponseType.class, inResult, "StartCashinResponse", soapEnvelope);
			}};
		return (StartCashinResponseType)execute(wcfHandler, "StartCashinOperation", wsProfile);
	}
	/**
	 * Background form of StartCashinOperation; Option and ForeignCurrency are captured alongside
	 * the three strings.
	 */
	public AsyncTask<Void, Void, OperationResult<StartCashinResponseType>> StartCashinOperationAsync(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final CashinOptionType Option, final ForeignCurrencyRequestType ForeignCurrency)
	{
		return executeAsync(new Functions.IFunc<StartCashinResponseType>() {
			@Override
			public StartCashinResponseType Func() throws Exception {
				return StartCashinOperation(Id, SeqNo, SessionID, Option, ForeignCurrency);
			}
			}, "StartCashinOperation");
	}

	/**
	 * Sends EndCashinRequest with the same four children as ChangeCancelOperation and reads
	 * EndCashinResponse.
	 */
	public EndCashinResponseType EndCashinOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final CashinOptionType Option) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// Option is the only mapped child.
				soapEnvelope.addMapping("", "Option", CashinOptionType.class);

				SoapObject rpc = new SoapObject("http://www.cashdevice.example/bruebox.xsd", "EndCashinRequest");
				soapEnvelope.setOutputSoapObject(rpc);

				PropertyInfo pInfo;

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "Id";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SeqNo";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SeqNo);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SessionID";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "Option";
				pInfo.type = CashinOptionType.class;
				// A null Option is sent as NullSkip.
				pInfo.setValue(Option != null ? Option : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				return getResult(EndCashinResponseType.class, inResult, "EndCashinResponse", soapEnvelope);
			}};
		// The name EndCashinOperation is passed to the transport as the SOAP action.
		return (EndCashinResponseType)execute(wcfHandler, "EndCashinOperation", wsProfile);
	}
	/**
	 * Background form of EndCashinOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<EndCashinResponseType>> EndCashinOperationAsync(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final CashinOptionType Option)
	{
		return executeAsync(new Functions.IFunc<EndCashinResponseType>() {
			@Override
			public EndCashinResponseType Func() throws Exception {
				return EndCashinOperation(Id, SeqNo, SessionID, Option);
			}
			}, "EndCashinOperation");
	}

	/**
	 * Sends only the triple as CashinCancelRequest and converts CashinCancelResponse; no mappings
	 * are needed.
	 */
	public CashinCancelResponseType CashinCancelOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				// The envelope gets no mappings because nothing but strings is sent.
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				SoapObject rpc = new SoapObject("http://www.cashdevice.example/bruebox.xsd", "CashinCancelRequest");
				soapEnvelope.setOutputSoapObject(rpc);

				PropertyInfo pInfo;

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "Id";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SeqNo";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SeqNo);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SessionID";
				pInfo.type = PropertyInfo.STRING_CLASS;
				// SessionID gets the NullSkip fallback as in every triple here.
				pInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				return getResult(CashinCancelResponseType.class, inResult, "CashinCancelResponse", soapEnvelope);
			}};
		// The outer cast is where a wrong response type would surface, as a ClassCastException
		// thrown to the caller.
		return (CashinCancelResponseType)execute(wcfHandler, "CashinCancelOperation", wsProfile);
	}
	/**
	 * Background form of CashinCancelOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<CashinCancelResponseType>> CashinCancelOperationAsync(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID)
	{
		return executeAsync(new Functions.IFunc<CashinCancelResponseType>() {
			@Override
			public CashinCancelResponseType Func() throws Exception {
				return CashinCancelOperation(Id, SeqNo, SessionID);
			}
			}, "CashinCancelOperation");
	}

	/**
	 * Sends CashoutRequest: the triple, then Delay and Cash, both mapped, and reads
	 * CashoutResponse.
	 */
	public CashoutResponseType CashoutOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final DelayOptionType Delay, final CashType Cash) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// Delay and Cash each need a mapping because both are complex children in the
				// empty namespace.
				soapEnvelope.addMapping("", "Delay", DelayOptionType.class);
				soapEnvelope.addMapping("", "Cash", CashType.class);

				SoapObject rpc = new SoapObject("http://www.cashdevice.example/bruebox.xsd", "CashoutRequest");
				soapEnvelope.setOutputSoapObject(rpc);

				PropertyInfo pInfo;

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "Id";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SeqNo";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SeqNo);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SessionID";
				pInfo.type = PropertyInfo.STRING_CLASS;
				pInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "Delay";
				pInfo.type = DelayOptionType.class;
				// Delay falls back to NullSkip when null.
				pInfo.setValue(Delay != null ? Delay : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "Cash";
				pInfo.type = CashType.class;
				// Cash is set as given, so a null Cash reaches the serializer as null instead of
				// as NullSkip.
				pInfo.setValue(Cash);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				return getResult(CashoutResponseType.class, inResult, "CashoutResponse", soapEnvelope);
			}};
		// The result of execute is cast to CashoutResponseType here.
		return (CashoutResponseType)execute(wcfHandler, "CashoutOperation", wsProfile);
	}
	/**
	 * Background form of CashoutOperation; both complex arguments are captured as finals.
	 */
	public AsyncTask<Void, Void, OperationResult<CashoutResponseType>> CashoutOperationAsync(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final DelayOptionType Delay, final CashType Cash)
	{
		return executeAsync(new Functions.IFunc<CashoutResponseType>() {
			@Override
			public CashoutResponseType Func() throws Exception {
				return CashoutOperation(Id, SeqNo, SessionID, Delay, Cash);
			}
			}, "CashoutOperation");
	}

    /**
     * Sends InventoryRequest: the triple plus one Option of InventoryOptionType, and converts
     * InventoryResponse. Each child is built in its own block with a block-scoped variable, and
     * outer methods are reached through BrueBoxSoapBinding.this.
     */
    public InventoryResponseType InventoryOperation(final String Id, final String SeqNo, final String SessionID, final InventoryOptionType Option) throws Exception {

        // The handler is stored in a local before the profile is created; neither the order nor
        // the local changes what is sent.
        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                // The qualified call names the outer instance explicitly; IWcfMethod declares no
                // createEnvelope of its own, so the unqualified form elsewhere resolves to the
                // same method.
                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                envelope.addMapping("", "Option", InventoryOptionType.class);
                // The root is created after the Option mapping is registered on this envelope.
                SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "InventoryRequest");
                envelope.setOutputSoapObject(request);

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Id";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SeqNo";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SeqNo);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SessionID";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "Option";
                    pi.type = InventoryOptionType.class;
                    // Option is set as given, with no NullSkip substitution.
                    pi.setValue(Option);
                    request.addProperty(pi);
                }

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // Converts InventoryResponse using the mapping registered above for Option.
                return (InventoryResponseType) BrueBoxSoapBinding.this.getResult(InventoryResponseType.class, result, "InventoryResponse", envelope);
            }
        };

        // The profile is created after the handler; the handler does not refer to it, so the order
        // has no effect.
        WS_Profile profile = new WS_Profile();

        // The name InventoryOperation is the SOAP action passed to the transport.
        return (InventoryResponseType) execute(wcfMethod, "InventoryOperation", profile);
    }

    /**
     * Background form of InventoryOperation.
     */
    public AsyncTask<Void, Void, OperationResult<InventoryResponseType>> InventoryOperationAsync(final String Id, final String SeqNo, final String SessionID, final InventoryOptionType Option) {

        return executeAsync(new Functions.IFunc<InventoryResponseType>() {
            public InventoryResponseType Func() throws Exception {
                return InventoryOperation(Id, SeqNo, SessionID, Option);
            }
        }, "InventoryOperation");
    }

    /**
     * Sends only the triple as ResetRequest and converts ResetResponse.
     */
    public ResetResponseType ResetOperation(final String Id, final String SeqNo, final String SessionID) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                // No mappings, since the request holds only the three strings.
                SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "ResetRequest");
                envelope.setOutputSoapObject(request);

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Id";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SeqNo";
                    pi.type = PropertyInfo.STRING_CLASS;
                    // SeqNo is set as given, as in every other request here.
                    pi.setValue(SeqNo);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SessionID";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                    request.addProperty(pi);
                }

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                return (ResetResponseType) BrueBoxSoapBinding.this.getResult(ResetResponseType.class, result, "ResetResponse", envelope);
            }
        };

        WS_Profile profile = new WS_Profile();

        // Casts the converted ResetResponse, or null when none was found.
        return (ResetResponseType) execute(wcfMethod, "ResetOperation", profile);
    }

    /**
     * Background form of ResetOperation.
     */
    public AsyncTask<Void, Void, OperationResult<ResetResponseType>> ResetOperationAsync(final String Id, final String SeqNo, final String SessionID) {

        return executeAsync(new Functions.IFunc<ResetResponseType>() {
            public ResetResponseType Func() throws Exception {
                return ResetOperation(Id, SeqNo, SessionID);
            }
        }, "ResetOperation");
    }

    /**
     * Sends CollectRequest, the widest request here: after the triple come seven complex children,
     * four of them CollectOptionType under different element names. The reply is read from
     * CollectResponse.
     */
    public CollectResponseType CollectOperation(final String Id, final String SeqNo, final String SessionID, final CollectOptionType Option, final CollectOptionType Mix, final CollectOptionType IFCassette, final RequireVerificationType RequireVerification, final CollectPartialType Partial, final CashType Cash, final CollectOptionType COFBClearOption) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                // One class is mapped under four element names, Option, Mix, IFCassette and
                // COFBClearOption, because each mapping is keyed by name and every name has to
                // resolve on its own.
                envelope.addMapping("", "Option", CollectOptionType.class);
                envelope.addMapping("", "Mix", CollectOptionType.class);
                envelope.addMapping("", "IFCassette", CollectOptionType.class);
                // RequireVerification and Partial get their own classes; Cash is mapped below
                // them.
                envelope.addMapping("", "RequireVerification", RequireVerificationType.class);
                envelope.addMapping("", "Partial", CollectPartialType.class);
                envelope.addMapping("", "Cash", CashType.class);
                envelope.addMapping("", "COFBClearOption", CollectOptionType.class);
                SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "CollectRequest");
                envelope.setOutputSoapObject(request);

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Id";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SeqNo";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SeqNo);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SessionID";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "Option";
                    pi.type = CollectOptionType.class;
                    // Option and Cash are the only complex children set as given; Mix, IFCassette,
                    // RequireVerification, Partial and COFBClearOption get the NullSkip fallback.
                    pi.setValue(Option);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "Mix";
                    pi.type = CollectOptionType.class;
                    // Mix is replaced by NullSkip when null, as are IFCassette,
                    // RequireVerification, Partial and COFBClearOption after it.
                    pi.setValue(Mix == null ? SoapPrimitive.NullSkip : Mix);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "IFCassette";
                    pi.type = CollectOptionType.class;
                    pi.setValue(IFCassette == null ? SoapPrimitive.NullSkip : IFCassette);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "RequireVerification";
                    pi.type = RequireVerificationType.class;
                    pi.setValue(RequireVerification == null ? SoapPrimitive.NullSkip : RequireVerification);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "Partial";
                    pi.type = CollectPartialType.class;
                    pi.setValue(Partial == null ? SoapPrimitive.NullSkip : Partial);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "Cash";
                    pi.type = CashType.class;
                    // Cash is set as given, null included, in contrast to the five NullSkip
                    // children around it.
                    pi.setValue(Cash);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "COFBClearOption";
                    pi.type = CollectOptionType.class;
                    pi.setValue(COFBClearOption == null ? SoapPrimitive.NullSkip : COFBClearOption);
                    request.addProperty(pi);
                }

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // Converts CollectResponse through getResult.
                return (CollectResponseType) BrueBoxSoapBinding.this.getResult(CollectResponseType.class, result, "CollectResponse", envelope);
            }
        };

        WS_Profile profile = new WS_Profile();

        // The name CollectOperation becomes the SOAP action.
        return (CollectResponseType) execute(wcfMethod, "CollectOperation", profile);
    }

    /**
     * Background form of CollectOperation; all ten arguments are captured as finals and passed in
     * the same order.
     */
    public AsyncTask<Void, Void, OperationResult<CollectResponseType>> CollectOperationAsync(final String Id, final String SeqNo, final String SessionID, final CollectOptionType Option, final CollectOptionType Mix, final CollectOptionType IFCassette, final RequireVerificationType RequireVerification, final CollectPartialType Partial, final CashType Cash, final CollectOptionType COFBClearOption) {

        return executeAsync(new Functions.IFunc<CollectResponseType>() {
            public CollectResponseType Func() throws Exception {
                return CollectOperation(Id, SeqNo, SessionID, Option, Mix, IFCassette, RequireVerification, Partial, Cash, COFBClearOption);
            }
        }, "CollectOperation");
    }

    /**
     * Sends CounterClearRequest, the triple plus an Option of CounterClearOptionType, and converts
     * CounterClearResponse.
     */
    public CounterClearResponseType CounterClearOperation(final String Id, final String SeqNo, final String SessionID, final CounterClearOptionType Option) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                // The single mapping covers the Option child added last.
                envelope.addMapping("", "Option", CounterClearOptionType.class);
                SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "CounterClearRequest");
                envelope.setOutputSoapObject(request);

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Id";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SeqNo";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SeqNo);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SessionID";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "Option";
                    pi.type = CounterClearOptionType.class;
                    // Option is set as given.
                    pi.setValue(Option);
                    request.addProperty(pi);
                }

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // Converts CounterClearResponse.
                return (CounterClearResponseType) BrueBoxSoapBinding.this.getResult(CounterClearResponseType.class, result, "CounterClearResponse", envelope);
            }
        };

        WS_Profile profile = new WS_Profile();

        return (CounterClearResponseType) execute(wcfMethod, "CounterClearOperation", profile);
    }

    /**
     * Background form of CounterClearOperation.
     */
    public AsyncTask<Void, Void, OperationResult<CounterClearResponseType>> CounterClearOperationAsync(final String Id, final String SeqNo, final String SessionID, final CounterClearOptionType Option) {

        return executeAsync(new Functions.IFunc<CounterClearResponseType>() {
            public CounterClearResponseType Func() throws Exception {
                return CounterClearOperation(Id, SeqNo, SessionID, Option);
            }
        }, "CounterClearOperation");
    }

    /**
     * Sends RegisterEventRequest: the triple, Url and Port strings in the request namespace, then
     * DestinationType, Encryption and RequireEventList in the empty namespace. The reply is read
     * from RegisterEventResponse.
     */
    public RegisterEventResponseType RegisterEventOperation(final String Id, final String SeqNo, final String SessionID, final String Url, final BigInteger Port, final StatusOptionType DestinationType, final StatusOptionType Encryption, final RequireEventListType RequireEventList) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                // DestinationType and Encryption share StatusOptionType but are mapped separately
                // by name, and RequireEventList gets its own class.
                envelope.addMapping("", "DestinationType", StatusOptionType.class);
                envelope.addMapping("", "Encryption", StatusOptionType.class);
                envelope.addMapping("", "RequireEventList", RequireEventListType.class);
                SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "RegisterEventRequest");
                envelope.setOutputSoapObject(request);

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Id";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SeqNo";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SeqNo);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SessionID";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Url";
                    pi.type = PropertyInfo.STRING_CLASS;
                    // Url is set as given, so a null Url is not replaced by NullSkip.
                    pi.setValue(Url);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Port";
                    pi.type = PropertyInfo.STRING_CLASS;
                    // Port arrives as a BigInteger and is sent as its decimal text, so a Port of
                    // 55561 becomes the string 55561; a null Port becomes NullSkip.
                    pi.setValue(Port != null ? Port.toString() : SoapPrimitive.NullSkip);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "DestinationType";
                    pi.type = StatusOptionType.class;
                    pi.setValue(DestinationType == null ? SoapPrimitive.NullSkip : DestinationType);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "Encryption";
                    pi.type = StatusOptionType.class;
                    pi.setValue(Encryption == null ? SoapPrimitive.NullSkip : Encryption);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "RequireEventList";
                    // This child is declared with the vector type rather than its own class,
                    // although a mapping for that class is registered above.
                    pi.type = PropertyInfo.VECTOR_CLASS;
                    pi.setValue(RequireEventList == null ? SoapPrimitive.NullSkip : RequireEventList);
                    request.addProperty(pi);
                }

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // Converts RegisterEventResponse.
                return (RegisterEventResponseType) BrueBoxSoapBinding.this.getResult(RegisterEventResponseType.class, result, "RegisterEventResponse", envelope);
            }
        };

        WS_Profile profile = new WS_Profile();

        return (RegisterEventResponseType) execute(wcfMethod, "RegisterEventOperation", profile);
    }

    /**
     * Background form of RegisterEventOperation; Port is captured as the BigInteger and converted
     * to text only inside the request builder.
     */
    public AsyncTask<Void, Void, OperationResult<RegisterEventResponseType>> RegisterEventOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Url, final BigInteger Port, final StatusOptionType DestinationType, final StatusOptionType Encryption, final RequireEventListType RequireEventList) {

        return executeAsync(new Functions.IFunc<RegisterEventResponseType>() {
            public RegisterEventResponseType Func() throws Exception {
                return RegisterEventOperation(Id, SeqNo, SessionID, Url, Port, DestinationType, Encryption, RequireEventList);
            }
        }, "RegisterEventOperation");
    }

    /**
     * Sends UnRegisterEventRequest with the triple, Url and Port, without the three option
     * children of RegisterEventOperation, and converts UnRegisterEventResponse.
     */
    public UnRegisterEventResponseType UnRegisterEventOperation(final String Id, final String SeqNo, final String SessionID, final String Url, final BigInteger Port) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                // No mappings are needed, since all five children are strings.
                SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "UnRegisterEventRequest");
                envelope.setOutputSoapObject(request);

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Id";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SeqNo";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SeqNo);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SessionID";
                    pi.type = PropertyInfo.STRING_CLASS;
                    pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Url";
                    pi.type = PropertyInfo.STRING_CLASS;
                    // Url is set as given.
                    pi.setValue(Url);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Port";
                    pi.type = PropertyInfo.STRING_CLASS;
                    // Port is sent as decimal text or as NullSkip, as in RegisterEventOperation.
                    pi.setValue(Port != null ? Port.toString() : SoapPrimitive.NullSkip);
                    request.addProperty(pi);
                }

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                return (UnRegisterEventResponseType) BrueBoxSoapBinding.this.getResult(UnRegisterEventResponseType.class, result, "UnRegisterEventResponse", envelope);
            }
        };

        WS_Profile profile = new WS_Profile();

        // The name UnRegisterEventOperation is the SOAP action.
        return (UnRegisterEventResponseType) execute(wcfMethod, "UnRegisterEventOperation", profile);
    }

    /**
     * Background form of UnRegisterEventOperation.
     */
    public AsyncTask<Void, Void, OperationResult<UnRegisterEventResponseType>> UnRegisterEventOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Url, final BigInteger Port) {
        return executeAsync(new Functions.IFunc<UnRegisterEventResponseType>() {
            public UnRegisterEventResponseType Func() throws Exception
            {
                return UnRegisterEventOperation(Id, SeqNo, SessionID, Url, Port);
            }
        }, "UnRegisterEventOperation");
    }
    
    /**
     * Sends EventNotificationStatusRequest with the same five children as UnRegisterEventOperation
     * and converts EventNotificationStatusResponse. The parameters are not declared final; the
     * anonymous class can read them only because none of them is ever reassigned.
     */
    public EventNotificationStatusResponseType EventNotificationStatusOperation(String Id, String SeqNo, String SessionID, String Url, BigInteger Port) throws Exception {
    	// The profile is created before the inline handler and passed as the last argument to
    	// execute.
    	WS_Profile profile = new WS_Profile();
        return (EventNotificationStatusResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // The root and its children use yet another namespace URI; replies are still
                // matched by element name only.
                SoapObject request = new SoapObject("http://www.vendor.example/bruebox.xsd", "EventNotificationStatusRequest");
                envelope.setOutputSoapObject(request);
                PropertyInfo info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                // inputValue starts as the argument and is swapped for NullSkip when the argument
                // is null, a longer form of the conditional used elsewhere.
                Object inputValue = Id;
                if(Id == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SeqNo";
                info.type = PropertyInfo.STRING_CLASS;
                // SeqNo is set as given.
                info.setValue(SeqNo);
                
                

                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SessionID";
                info.type = PropertyInfo.STRING_CLASS;
                inputValue = SessionID;
                if(SessionID == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Url";
                info.type = PropertyInfo.STRING_CLASS;
                // Url is set as given.
                info.setValue(Url);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Port";
                info.type = PropertyInfo.STRING_CLASS;
                // For Port, the branch below also turns a non-null BigInteger into its decimal
                // text, so this first assignment is always overwritten.
                inputValue = Port;
                if(Port == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                else
                {
                    // A Port of 8080 is sent as the string 8080.
                    inputValue = Port.toString();
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                // Converts EventNotificationStatusResponse; the outer method casts the result.
                return getResult(EventNotificationStatusResponseType.class,result, "EventNotificationStatusResponse", envelope);
            }
        }, "EventNotificationStatusOperation", profile);
    }
    
    /**
     * Background form of EventNotificationStatusOperation.
     */
    public AsyncTask<Void, Void, OperationResult<EventNotificationStatusResponseType>> EventNotificationStatusOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Url, final BigInteger Port) {
        return executeAsync(new Functions.IFunc<EventNotificationStatusResponseType>() {
            public EventNotificationStatusResponseType Func() throws Exception
            {
                return EventNotificationStatusOperation(Id, SeqNo, SessionID, Url, Port);
            }
        }, "EventNotificationStatusOperation");
    }
    
    /**
     * Sends LoginUserRequest with Id, SeqNo and User and no SessionID, then converts
     * LoginUserResponse. The parameters are effectively final, which lets the handler read them.
     */
    public LoginUserResponseType LoginUserOperation(String Id, String SeqNo, String User) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (LoginUserResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // The root uses the same namespace URI as EventNotificationStatusOperation.
                SoapObject request = new SoapObject("http://www.vendor.example/bruebox.xsd", "LoginUserRequest");
                envelope.setOutputSoapObject(request);
                PropertyInfo info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                Object inputValue = Id;
                if(Id == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SeqNo";
                info.type = PropertyInfo.STRING_CLASS;
                info.setValue(SeqNo);
                
                

                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "User";
                info.type = PropertyInfo.STRING_CLASS;
                // User is set as given, so only Id gets the NullSkip substitution.
                info.setValue(User);
                
                
                
                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                // Converts LoginUserResponse.
                return getResult(LoginUserResponseType.class,result, "LoginUserResponse", envelope);
            }
        }, "LoginUserOperation", profile);
    }
    
    /**
     * Background form of LoginUserOperation.
     */
    public AsyncTask<Void, Void, OperationResult<LoginUserResponseType>> LoginUserOperationAsync(final String Id, final String SeqNo, final String User) {
        return executeAsync(new Functions.IFunc<LoginUserResponseType>() {
            public LoginUserResponseType Func() throws Exception
            {
                return LoginUserOperation(Id, SeqNo, User);
            }
        }, "LoginUserOperation");
    }
    
    /**
     * Sends LogoutUserRequest with only Id and SeqNo and converts LogoutUserResponse.
     */
    public LogoutUserResponseType LogoutUserOperation(String Id, String SeqNo) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (LogoutUserResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // No SessionID child is added to this request.
                SoapObject request = new SoapObject("http://www.vendor.example/bruebox.xsd", "LogoutUserRequest");
                envelope.setOutputSoapObject(request);
                PropertyInfo info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                Object inputValue = Id;
                if(Id == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SeqNo";
                info.type = PropertyInfo.STRING_CLASS;
                // SeqNo is the last child; a null value is passed through as null.
                info.setValue(SeqNo);
                
                

                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                // Converts LogoutUserResponse.
                return getResult(LogoutUserResponseType.class,result, "LogoutUserResponse", envelope);
            }
        }, "LogoutUserOperation", profile);
    }
    
    /**
     * Background form of LogoutUserOperation with its two captured strings.
     */
    public AsyncTask<Void, Void, OperationResult<LogoutUserResponseType>> LogoutUserOperationAsync(final String Id, final String SeqNo) {
        return executeAsync(new Functions.IFunc<LogoutUserResponseType>() {
            public LogoutUserResponseType Func() throws Exception
            {
                return LogoutUserOperation(Id, SeqNo);
            }
        }, "LogoutUserOperation");
    }
    
    /**
     * Sends the triple as RomVersionRequest and converts RomVersionResponse.
     */
    public RomVersionResponseType RomVersionOperation(String Id, String SeqNo, String SessionID) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (RomVersionResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // Only strings are sent, so no mappings are registered.
                SoapObject request = new SoapObject("http://www.vendor.example/bruebox.xsd", "RomVersionRequest");
                envelope.setOutputSoapObject(request);
                PropertyInfo info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                Object inputValue = Id;
                if(Id == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SeqNo";
                info.type = PropertyInfo.STRING_CLASS;
                info.setValue(SeqNo);
                
                

                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SessionID";
                info.type = PropertyInfo.STRING_CLASS;
                // SessionID gets the NullSkip fallback through inputValue.
                inputValue = SessionID;
                if(SessionID == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                // Converts RomVersionResponse.
                return getResult(RomVersionResponseType.class,result, "RomVersionResponse", envelope);
            }
        }, "RomVersionOperation", profile);
    }
    
    /**
     * Background form of RomVersionOperation.
     */
    public AsyncTask<Void, Void, OperationResult<RomVersionResponseType>> RomVersionOperationAsync(final String Id, final String SeqNo, final String SessionID) {
        return executeAsync(new Functions.IFunc<RomVersionResponseType>() {
            public RomVersionResponseType Func() throws Exception
            {
                return RomVersionOperation(Id, SeqNo, SessionID);
            }
        }, "RomVersionOperation");
    }
    
    /**
     * Sends the triple and converts StartDownloadResponse.
     */
    public StartDownloadResponseType StartDownloadOperation(String Id, String SeqNo, String SessionID) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (StartDownloadResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // The root element is named StartDownload, without the Request suffix the other
                // roots carry, while the reply is still looked up as StartDownloadResponse.
                SoapObject request = new SoapObject("http://www.vendor.example/bruebox.xsd", "StartDownload");
                envelope.setOutputSoapObject(request);
                PropertyInfo info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                Object inputValue = Id;
                if(Id == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SeqNo";
                info.type = PropertyInfo.STRING_CLASS;
                info.setValue(SeqNo);
                
                

                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SessionID";
                info.type = PropertyInfo.STRING_CLASS;
                inputValue = SessionID;
                if(SessionID == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                // Converts StartDownloadResponse.
                return getResult(StartDownloadResponseType.class,result, "StartDownloadResponse", envelope);
            }
        }, "StartDownloadOperation", profile);
    }
    
    /**
     * Background form of StartDownloadOperation.
     */
    public AsyncTask<Void, Void, OperationResult<StartDownloadResponseType>> StartDownloadOperationAsync(final String Id, final String SeqNo, final String SessionID) {
        return executeAsync(new Functions.IFunc<StartDownloadResponseType>() {
            public StartDownloadResponseType Func() throws Exception
            {
                return StartDownloadOperation(Id, SeqNo, SessionID);
            }
        }, "StartDownloadOperation");
    }
    
    /**
     * Sends the triple and converts StartLogreadResponse.
     */
    public StartLogreadResponseType StartLogreadOperation(String Id, String SeqNo, String SessionID) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (StartLogreadResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // Like StartDownload, the root is named StartLogread with no Request suffix.
                SoapObject request = new SoapObject("http://www.vendor.example/bruebox.xsd", "StartLogread");
                envelope.setOutputSoapObject(request);
                PropertyInfo info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                Object inputValue = Id;
                if(Id == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SeqNo";
                info.type = PropertyInfo.STRING_CLASS;
                info.setValue(SeqNo);
                
                

                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SessionID";
                info.type = PropertyInfo.STRING_CLASS;
                inputValue = SessionID;
                if(SessionID == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                // Converts StartLogreadResponse.
                return getResult(StartLogreadResponseType.class,result, "StartLogreadResponse", envelope);
            }
        }, "StartLogreadOperation", profile);
    }
    
    /**
     * Background form of StartLogreadOperation.
     */
    public AsyncTask<Void, Void, OperationResult<StartLogreadResponseType>> StartLogreadOperationAsync(final String Id, final String SeqNo, final String SessionID) {
        return executeAsync(new Functions.IFunc<StartLogreadResponseType>() {
            public StartLogreadResponseType Func() throws Exception
            {
                return StartLogreadOperation(Id, SeqNo, SessionID);
            }
        }, "StartLogreadOperation");
    }
    
    /**
     * Sends UpdateManualDepositTotalRequest: the triple, an Amount string, then DepositCurrency
     * and ForeignAmount in the empty namespace, both replaced by NullSkip when null. The reply is
     * read from UpdateManualDepositTotalResponse.
     */
    public UpdateManualDepositTotalResponseType UpdateManualDepositTotalOperation(String Id, String SeqNo, String SessionID, String Amount, DepositCurrencyType DepositCurrency, ForeignAmountType ForeignAmount) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (UpdateManualDepositTotalResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                
                // Both complex children are mapped by element name before the root is built.
                envelope.addMapping("", "DepositCurrency", DepositCurrencyType.class);
				envelope.addMapping("", "ForeignAmount", ForeignAmountType.class);
                
                SoapObject request = new SoapObject("http://www.vendor.example/bruebox.xsd", "UpdateManualDepositTotalRequest");
                envelope.setOutputSoapObject(request);
                
                PropertyInfo info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                Object inputValue = Id;
                if(Id == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SeqNo";
                info.type = PropertyInfo.STRING_CLASS;
                info.setValue(SeqNo);
                
                

                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SessionID";
                info.type = PropertyInfo.STRING_CLASS;
                inputValue = SessionID;
                if(SessionID == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                

                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Amount";
                info.type = PropertyInfo.STRING_CLASS;
                // Amount is sent as the caller's string and set as given, null included.
                info.setValue(Amount);
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "";
                info.name = "DepositCurrency";
                // DepositCurrency is declared with the vector type, while ForeignAmount below uses
                // its own class.
                info.type = PropertyInfo.VECTOR_CLASS;
                inputValue = DepositCurrency;
                if(DepositCurrency == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "";
                info.name = "ForeignAmount";
                // ForeignAmount falls back to NullSkip when null.
                info.type = ForeignAmountType.class;
                inputValue = ForeignAmount;
                if(ForeignAmount == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                // Converts UpdateManualDepositTotalResponse.
                return getResult(UpdateManualDepositTotalResponseType.class,result, "UpdateManualDepositTotalResponse", envelope);
            }
        }, "UpdateManualDepositTotalOperation", profile);
    }
    
    /**
     * Background form of UpdateManualDepositTotalOperation; all six arguments are captured.
     */
    public AsyncTask<Void, Void, OperationResult<UpdateManualDepositTotalResponseType>> UpdateManualDepositTotalOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Amount, final DepositCurrencyType DepositCurrency, final ForeignAmountType ForeignAmount) {
        return executeAsync(new Functions.IFunc<UpdateManualDepositTotalResponseType>() {
            public UpdateManualDepositTotalResponseType Func() throws Exception
            {
                return UpdateManualDepositTotalOperation(Id, SeqNo, SessionID, Amount, DepositCurrency, ForeignAmount);
            }
        }, "UpdateManualDepositTotalOperation");
    }

	/**
	 * Sends RefreshSalesTotalRequest, the triple plus an Amount string, and converts
	 * RefreshSalesTotalResponse.
	 */
	public RefreshSalesTotalResponseType RefreshSalesTotalOperation(final String Id, final String SeqNo, final String SessionID, final String Amount) throws Exception {
		// Declared final, though the handler does not read it; it is only passed to execute.
		final WS_Profile ws_profile = new WS_Profile();
		return (RefreshSalesTotalResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// No mappings, since Amount is a string like the triple.
				SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "RefreshSalesTotalRequest");
				soapEnvelope.setOutputSoapObject(request);
				PropertyInfo propertyInfo;
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Id";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SeqNo";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SeqNo);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SessionID";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Amount";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				// Amount is set as given.
				propertyInfo.setValue(Amount);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				// Converts RefreshSalesTotalResponse.
				return (RefreshSalesTotalResponseType) getResult(RefreshSalesTotalResponseType.class, rawResult, "RefreshSalesTotalResponse", envelope);
			}
		}, "RefreshSalesTotalOperation", ws_profile);
	}

	/**
	 * Background form of RefreshSalesTotalOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<RefreshSalesTotalResponseType>> RefreshSalesTotalOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Amount){
		return executeAsync(new Functions.IFunc<RefreshSalesTotalResponseType>() {
			@Override
			public RefreshSalesTotalResponseType Func() throws Exception {
				return RefreshSalesTotalOperation(Id, SeqNo, SessionID, Amount);
			}
		}, "RefreshSalesTotalOperation");
	}

	/**
	 * Sends ReturnCashRequest, the triple plus an Option of ReturnCashOptionType, and converts
	 * ReturnCashResponse.
	 */
	public ReturnCashResponseType ReturnCashOperation(final String Id, final String SeqNo, final String SessionID, final ReturnCashOptionType Option) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (ReturnCashResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// Option is mapped by element name for the serializer.
				soapEnvelope.addMapping("","Option",ReturnCashOptionType.class);
				SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "ReturnCashRequest");
				soapEnvelope.setOutputSoapObject(request);
				PropertyInfo propertyInfo;
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Id";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SeqNo";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SeqNo);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SessionID";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "";
				propertyInfo.name = "Option";
				propertyInfo.type = ReturnCashOptionType.class;
				// Option is set as given, without NullSkip.
				propertyInfo.setValue(Option);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				// Converts ReturnCashResponse.
				return (ReturnCashResponseType) getResult(ReturnCashResponseType.class, rawResult, "ReturnCashResponse", envelope);
			}
		}, "ReturnCashOperation", ws_profile);
	}

	/**
	 * Background form of ReturnCashOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<ReturnCashResponseType>> ReturnCashOperationAsync(final String Id, final String SeqNo, final String SessionID, final ReturnCashOptionType Option){
		return executeAsync(new Functions.IFunc<ReturnCashResponseType>() {
			@Override
			public ReturnCashResponseType Func() throws Exception {
				return ReturnCashOperation(Id, SeqNo, SessionID, Option);
			}
		}, "ReturnCashOperation");
	}

	/**
	 * Sends EnableDenomRequest, the triple plus a Cash child, and converts EnableDenomResponse.
	 */
	public EnableDenomResponseType EnableDenomOperation(final String Id, final String SeqNo, final String SessionID, final CashType Cash) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (EnableDenomResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// Cash is mapped to CashType, as in ChangeOperation and CashoutOperation.
				soapEnvelope.addMapping("","Cash",CashType.class);
				SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "EnableDenomRequest");
				soapEnvelope.setOutputSoapObject(request);
				PropertyInfo propertyInfo;
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Id";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SeqNo";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SeqNo);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SessionID";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "";
				propertyInfo.name = "Cash";
				propertyInfo.type = CashType.class;
				// Cash is set as given, so a null Cash is not replaced by NullSkip.
				propertyInfo.setValue(Cash);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				// Converts EnableDenomResponse.
				return (EnableDenomResponseType) getResult(EnableDenomResponseType.class, rawResult, "EnableDenomResponse", envelope);
			}
		}, "EnableDenomOperation", ws_profile);
	}

	/**
	 * Background form of EnableDenomOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<EnableDenomResponseType>> EnableDenomOperationAsync(final String Id, final String SeqNo, final String SessionID, final CashType Cash){
		return executeAsync(new Functions.IFunc<EnableDenomResponseType>() {
			@Override
			public EnableDenomResponseType Func() throws Exception {
				return EnableDenomOperation(Id, SeqNo, SessionID, Cash);
			}
		}, "EnableDenomOperation");
	}

	/**
	 * Sends DisableDenomRequest with the same four children as EnableDenomOperation and converts
	 * DisableDenomResponse.
	 */
	public DisableDenomResponseType DisableDenomOperation(final String Id, final String SeqNo, final String SessionID, final CashType Cash) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (DisableDenomResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// The Cash mapping matches the one in EnableDenomOperation.
				soapEnvelope.addMapping("","Cash",CashType.class);
				SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "DisableDenomRequest");
				soapEnvelope.setOutputSoapObject(request);
				PropertyInfo propertyInfo;
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Id";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SeqNo";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SeqNo);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SessionID";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "";
				propertyInfo.name = "Cash";
				propertyInfo.type = CashType.class;
				// Cash is set as given.
				propertyInfo.setValue(Cash);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				// Converts DisableDenomResponse.
				return (DisableDenomResponseType) getResult(DisableDenomResponseType.class, rawResult, "DisableDenomResponse", envelope);
			}
		}, "DisableDenomOperation", ws_profile);
	}

	/**
	 * Background form of DisableDenomOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<DisableDenomResponseType>> DisableDenomOperationAsync(final String Id, final String SeqNo, final String SessionID, final CashType Cash){
		return executeAsync(new Functions.IFunc<DisableDenomResponseType>() {
			@Override
			public DisableDenomResponseType Func() throws Exception {
				return DisableDenomOperation(Id, SeqNo, SessionID, Cash);
			}
		}, "DisableDenomOperation");
	}

	/**
	 * Sends PowerControlRequest, the triple plus an Option of PowerControlOptionType, and converts
	 * PowerControlResponse.
	 */
	public PowerControlResponseType PowerControlOperation(final String Id, final String SeqNo, final String SessionID, final PowerControlOptionType Option) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (PowerControlResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// The Option mapping is registered before the root is created.
				soapEnvelope.addMapping("","Option",PowerControlOptionType.class);
				SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "PowerControlRequest");
				soapEnvelope.setOutputSoapObject(request);
				PropertyInfo propertyInfo;
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Id";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SeqNo";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SeqNo);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SessionID";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "";
				propertyInfo.name = "Option";
				propertyInfo.type = PowerControlOptionType.class;
				// Option is set as given.
				propertyInfo.setValue(Option);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				// Converts PowerControlResponse.
				return (PowerControlResponseType) getResult(PowerControlResponseType.class, rawResult, "PowerControlResponse", envelope);
			}
		}, "PowerControlOperation", ws_profile);
	}

	/**
	 * Background form of PowerControlOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<PowerControlResponseType>> PowerControlOperationAsync(final String Id, final String SeqNo, final String SessionID, final PowerControlOptionType Option){
		return executeAsync(new Functions.IFunc<PowerControlResponseType>() {
			@Override
			public PowerControlResponseType Func() throws Exception {
				return PowerControlOperation(Id, SeqNo, SessionID, Option);
			}
		}, "PowerControlOperation");
	}

	/**
	 * Sends AdjustTimeRequest: the triple, then Date and Time as complex children, and converts
	 * AdjustTimeResponse.
	 */
	public AdjustTimeResponseType AdjustTimeOperation(final String Id, final String SeqNo, final String SessionID, final AdjustTimeDateType Date, final AdjustTimeTimeType Time) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (AdjustTimeResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// Date and Time are mapped by element name; the parameter named Date is the
				// AdjustTimeDateType argument.
				soapEnvelope.addMapping("","Date",AdjustTimeDateType.class);
				soapEnvelope.addMapping("","Time",AdjustTimeTimeType.class);
				SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "AdjustTimeRequest");
				soapEnvelope.setOutputSoapObject(request);
				PropertyInfo propertyInfo;
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Id";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SeqNo";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SeqNo);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SessionID";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "";
				propertyInfo.name = "Date";
				propertyInfo.type = AdjustTimeDateType.class;
				// Date is set as given, null included.
				propertyInfo.setValue(Date);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "";
				propertyInfo.name = "Time";
				propertyInfo.type = AdjustTimeTimeType.class;
				// Time is also set as given; neither complex child here gets the NullSkip
				// fallback.
				propertyInfo.setValue(Time);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				// Converts AdjustTimeResponse.
				return (AdjustTimeResponseType) getResult(AdjustTimeResponseType.class, rawResult, "AdjustTimeResponse", envelope);
			}
		}, "AdjustTimeOperation", ws_profile);
	}

	/**
	 * Background form of AdjustTimeOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<AdjustTimeResponseType>> AdjustTimeOperationAsync(final String Id, final String SeqNo, final String SessionID, final AdjustTimeDateType Date, final AdjustTimeTimeType Time){
		return executeAsync(new Functions.IFunc<AdjustTimeResponseType>() {
			@Override
			public AdjustTimeResponseType Func() throws Exception {
				return AdjustTimeOperation(Id, SeqNo, SessionID, Date, Time);
			}
		}, "AdjustTimeOperation");
	}

	/**
	 * Sends the triple as StartReplenishmentFromEntranceRequest and converts
	 * StartReplenishmentFromEntranceResponse.
	 */
	public StartReplenishmentFromEntranceResponseType StartReplenishmentFromEntranceOperation(final String Id, final String SeqNo, final String SessionID) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (StartReplenishmentFromEntranceResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// No mappings are registered, because only strings are sent.
				SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "StartReplenishmentFromEntranceRequest");
				soapEnvelope.setOutputSoapObject(request);
				PropertyInfo propertyInfo;
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Id";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SeqNo";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SeqNo);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "SessionID";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				// Converts StartReplenishmentFromEntranceResponse.
				return (StartReplenishmentFromEntranceResponseType) getResult(StartReplenishmentFromEntranceResponseType.class, rawResult, "StartReplenishmentFromEntranceResponse", envelope);
			}
		}, "StartReplenishmentFromEntranceOperation", ws_profile);
	}

	/**
	 * Background form of StartReplenishmentFromEntranceOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<StartReplenishmentFromEntranceResponseType>> StartReplenishmentFromEntranceOperationAsync(final String Id, final String SeqNo, final String SessionID){
		return executeAsync(new Functions.IFunc<StartReplenishmentFromEntranceResponseType>() {
			@Override
			public StartReplenishmentFromEntranceResponseType Func() throws Exception {
				return StartReplenishmentFromEntranceOperation(Id, SeqNo, SessionID);
			}
		}, "StartReplenishmentFromEntranceOperation");
	}	

		/**
		 * Sends the EndReplenishmentFromEntrance request and returns its response.
		 */
		public EndReplenishmentFromEntranceResponseType EndReplenishmentFromEntranceOperation(final String Id,final String SeqNo,final String SessionID) throws Exception{
				// The request is the plain triple, built through PropertyInfo setters inside
				// separate blocks, and no mappings are registered.
				WS_Profile profile = new WS_Profile();
				return (EndReplenishmentFromEntranceResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // The root element name, EndReplenishmentFromEntranceRequest, pairs with
					 // EndReplenishmentFromEntranceResponse in ProcessResult.
					 SoapObject	request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "EndReplenishmentFromEntranceRequest");
								 envelope.setOutputSoapObject(request);
								 
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("Id");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							// Id falls back to NullSkip.
							propertyInfo.setValue(Id==null?SoapPrimitive.NullSkip:Id);
							request.addProperty(propertyInfo);
					}
	
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SeqNo");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							// SeqNo is set as given.
							propertyInfo.setValue(SeqNo);
							request.addProperty(propertyInfo);
					}
	
					{
                            PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SessionID");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SessionID==null?SoapPrimitive.NullSkip:SessionID);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					// Converts EndReplenishmentFromEntranceResponse.
					return (EndReplenishmentFromEntranceResponseType)getResult(EndReplenishmentFromEntranceResponseType.class,result,"EndReplenishmentFromEntranceResponse",envelope);
				}
				},"EndReplenishmentFromEntranceOperation",profile);

		}

		public AsyncTask<Void,Void,OperationResult<EndReplenishmentFromEntranceResponseType>> EndReplenishmentFromEntranceOperationAsync(final String Id,final String SeqNo,final String SessionID){

			// The method name string matches the one the blocking method passes to execute, so
			// results and SOAP actions carry the same name.
			return executeAsync(new Functions.IFunc<EndReplenishmentFromEntranceResponseType>(){
				@Override
				public EndReplenishmentFromEntranceResponseType Func() throws Exception {
						// The qualified call reaches the outer method; the IFunc declares no
						// method of that name, so the unqualified form would resolve the same way.
						return BrueBoxSoapBinding.this.EndReplenishmentFromEntranceOperation(Id,SeqNo,SessionID);
				}
			},"EndReplenishmentFromEntranceOperation");
		}
					
		/**
		 * Sends the ReplenishmentFromEntranceCancel request and returns its response.
		 */
		public ReplenishmentFromEntranceCancelResponseType ReplenishmentFromEntranceCancelOperation(final String Id,final String SeqNo,final String SessionID) throws Exception{
				// Same triple-only request, sent as ReplenishmentFromEntranceCancelRequest.
				WS_Profile profile = new WS_Profile();
				return (ReplenishmentFromEntranceCancelResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // No mappings are needed.
					 SoapObject	request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "ReplenishmentFromEntranceCancelRequest");
								 envelope.setOutputSoapObject(request);
								 
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("Id");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(Id==null?SoapPrimitive.NullSkip:Id);
							request.addProperty(propertyInfo);
					}
	
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SeqNo");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SeqNo);
							request.addProperty(propertyInfo);
					}
	
					{
                            PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SessionID");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SessionID==null?SoapPrimitive.NullSkip:SessionID);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					// Converts ReplenishmentFromEntranceCancelResponse.
					return (ReplenishmentFromEntranceCancelResponseType)getResult(ReplenishmentFromEntranceCancelResponseType.class,result,"ReplenishmentFromEntranceCancelResponse",envelope);
				}
				},"ReplenishmentFromEntranceCancelOperation",profile);

		}

		/**
		 * Background form of ReplenishmentFromEntranceCancelOperation.
		 */
		public AsyncTask<Void,Void,OperationResult<ReplenishmentFromEntranceCancelResponseType>> ReplenishmentFromEntranceCancelOperationAsync(final String Id,final String SeqNo,final String SessionID){

			return executeAsync(new Functions.IFunc<ReplenishmentFromEntranceCancelResponseType>(){
				@Override
				public ReplenishmentFromEntranceCancelResponseType Func() throws Exception {
						return BrueBoxSoapBinding.this.ReplenishmentFromEntranceCancelOperation(Id,SeqNo,SessionID);
				}
			},"ReplenishmentFromEntranceCancelOperation");
		}
					
		/**
		 * Sends the StartReplenishmentFromCassette request and returns its response.
		 */
		public StartReplenishmentFromCassetteResponseType StartReplenishmentFromCassetteOperation(final String Id,final String SeqNo,final String SessionID) throws Exception{
				// Same triple-only request, sent as StartReplenishmentFromCassetteRequest.
				WS_Profile profile = new WS_Profile();
				return (StartReplenishmentFromCassetteResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // The root element name must pair with the response name searched for in
					 // ProcessResult.
					 SoapObject	request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "StartReplenishmentFromCassetteRequest");
								 envelope.setOutputSoapObject(request);
								 
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("Id");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(Id==null?SoapPrimitive.NullSkip:Id);
							request.addProperty(propertyInfo);
					}
	
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SeqNo");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SeqNo);
							request.addProperty(propertyInfo);
					}
	
					{
                            PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SessionID");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SessionID==null?SoapPrimitive.NullSkip:SessionID);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					// Converts StartReplenishmentFromCassetteResponse.
					return (StartReplenishmentFromCassetteResponseType)getResult(StartReplenishmentFromCassetteResponseType.class,result,"StartReplenishmentFromCassetteResponse",envelope);
				}
				},"StartReplenishmentFromCassetteOperation",profile);

		}

		/**
		 * Background form of StartReplenishmentFromCassetteOperation.
		 */
		public AsyncTask<Void,Void,OperationResult<StartReplenishmentFromCassetteResponseType>> StartReplenishmentFromCassetteOperationAsync(final String Id,final String SeqNo,final String SessionID){

			return executeAsync(new Functions.IFunc<StartReplenishmentFromCassetteResponseType>(){
				@Override
				public StartReplenishmentFromCassetteResponseType Func() throws Exception {
						return BrueBoxSoapBinding.this.StartReplenishmentFromCassetteOperation(Id,SeqNo,SessionID);
				}
			},"StartReplenishmentFromCassetteOperation");
		}
					
		/**
		 * Sends the EndReplenishmentFromCassette request and returns its response.
		 */
		public EndReplenishmentFromCassetteResponseType EndReplenishmentFromCassetteOperation(final String Id,final String SeqNo,final String SessionID) throws Exception{
				// Same triple-only request, sent as EndReplenishmentFromCassetteRequest.
				WS_Profile profile = new WS_Profile();
				return (EndReplenishmentFromCassetteResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // No mappings are needed.
					 SoapObject	request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "EndReplenishmentFromCassetteRequest");
								 envelope.setOutputSoapObject(request);
								 
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("Id");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(Id==null?SoapPrimitive.NullSkip:Id);
							request.addProperty(propertyInfo);
					}
	
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SeqNo");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SeqNo);
							request.addProperty(propertyInfo);
					}
	
					{
                            PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SessionID");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SessionID==null?SoapPrimitive.NullSkip:SessionID);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					// Converts EndReplenishmentFromCassetteResponse.
					return (EndReplenishmentFromCassetteResponseType)getResult(EndReplenishmentFromCassetteResponseType.class,result,"EndReplenishmentFromCassetteResponse",envelope);
				}
				},"EndReplenishmentFromCassetteOperation",profile);

		}

		/**
		 * Background form of EndReplenishmentFromCassetteOperation.
		 */
		public AsyncTask<Void,Void,OperationResult<EndReplenishmentFromCassetteResponseType>> EndReplenishmentFromCassetteOperationAsync(final String Id,final String SeqNo,final String SessionID){

			return executeAsync(new Functions.IFunc<EndReplenishmentFromCassetteResponseType>(){
				@Override
				public EndReplenishmentFromCassetteResponseType Func() throws Exception {
						return BrueBoxSoapBinding.this.EndReplenishmentFromCassetteOperation(Id,SeqNo,SessionID);
				}
			},"EndReplenishmentFromCassetteOperation");
		}
					
		/**
		 * Sends the LockUnit request and returns its response.
		 */
		public LockUnitResponseType LockUnitOperation(final String Id,final String SeqNo,final String SessionID,final LockUnitOptionType Option) throws Exception{
				// Builds LockUnitRequest from the triple plus an Option of LockUnitOptionType in
				// the empty namespace.
				WS_Profile profile = new WS_Profile();
				return (LockUnitResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // Option is mapped before the root is built.
					 envelope.addMapping("", "Option", LockUnitOptionType.class);

					 SoapObject	request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "LockUnitRequest");
								 envelope.setOutputSoapObject(request);
								 
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("Id");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(Id==null?SoapPrimitive.NullSkip:Id);
							request.addProperty(propertyInfo);
					}
	
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SeqNo");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SeqNo);
							request.addProperty(propertyInfo);
					}
	
					{
                            PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SessionID");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SessionID==null?SoapPrimitive.NullSkip:SessionID);
							request.addProperty(propertyInfo);
					}
					
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("");
							propertyInfo.setName("Option");
							propertyInfo.setType(LockUnitOptionType.class);
							// Option is set as given.
							propertyInfo.setValue(Option);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					// Converts LockUnitResponse.
					return (LockUnitResponseType)getResult(LockUnitResponseType.class,result,"LockUnitResponse",envelope);
				}
				},"LockUnitOperation",profile);

		}

		/**
		 * Background form of LockUnitOperation.
		 */
		public AsyncTask<Void,Void,OperationResult<LockUnitResponseType>> LockUnitOperationAsync(final String Id,final String SeqNo,final String SessionID,final LockUnitOptionType Option){

			return executeAsync(new Functions.IFunc<LockUnitResponseType>(){
				@Override
				public LockUnitResponseType Func() throws Exception {
						return BrueBoxSoapBinding.this.LockUnitOperation(Id,SeqNo,SessionID,Option);
				}
			},"LockUnitOperation");
		}
					
		/**
		 * Sends the UnLockUnit request and returns its response.
		 */
		public UnLockUnitResponseType UnLockUnitOperation(final String Id,final String SeqNo,final String SessionID,final UnLockUnitOptionType Option) throws Exception{
				// Builds UnLockUnitRequest with the same shape as LockUnitOperation but an Option
				// of UnLockUnitOptionType.
				WS_Profile profile = new WS_Profile();
				return (UnLockUnitResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // The mapping uses the UnLockUnit option class, so the same element name
					 // Option resolves to a different type than in LockUnitOperation.
					 envelope.addMapping("", "Option", UnLockUnitOptionType.class);

					 SoapObject	request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "UnLockUnitRequest");
								 envelope.setOutputSoapObject(request);
								 
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("Id");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(Id==null?SoapPrimitive.NullSkip:Id);
							request.addProperty(propertyInfo);
					}
	
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SeqNo");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SeqNo);
							request.addProperty(propertyInfo);
					}
	
					{
                            PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SessionID");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SessionID==null?SoapPrimitive.NullSkip:SessionID);
							request.addProperty(propertyInfo);
					}
					
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("");
							propertyInfo.setName("Option");
							propertyInfo.setType(UnLockUnitOptionType.class);
							// Option is set as given.
							propertyInfo.setValue(Option);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					// Converts UnLockUnitResponse.
					return (UnLockUnitResponseType)getResult(UnLockUnitResponseType.class,result,"UnLockUnitResponse",envelope);
				}
				},"UnLockUnitOperation",profile);

		}

		/**
		 * Background form of UnLockUnitOperation.
		 */
		public AsyncTask<Void,Void,OperationResult<UnLockUnitResponseType>> UnLockUnitOperationAsync(final String Id,final String SeqNo,final String SessionID,final UnLockUnitOptionType Option){

			return executeAsync(new Functions.IFunc<UnLockUnitResponseType>(){
				@Override
				public UnLockUnitResponseType Func() throws Exception {
						return BrueBoxSoapBinding.this.UnLockUnitOperation(Id,SeqNo,SessionID,Option);
				}
			},"UnLockUnitOperation");
		}
					
		/**
		 * Sends the OpenExitCover request and returns its response.
		 */
		public OpenExitCoverResponseType OpenExitCoverOperation(final String Id,final String SeqNo,final String SessionID) throws Exception{
				// Sends the triple as OpenExitCoverRequest; no mappings are registered.
				WS_Profile profile = new WS_Profile();
				return (OpenExitCoverResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // The root element name pairs with OpenExitCoverResponse below.
					 SoapObject	request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "OpenExitCoverRequest");
								 envelope.setOutputSoapObject(request);
								 
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("Id");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(Id==null?SoapPrimitive.NullSkip:Id);
							request.addProperty(propertyInfo);
					}
	
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SeqNo");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SeqNo);
							request.addProperty(propertyInfo);
					}
	
					{
                            PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SessionID");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							propertyInfo.setValue(SessionID==null?SoapPrimitive.NullSkip:SessionID);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					// Converts OpenExitCoverResponse.
					return (OpenExitCoverResponseType)getResult(OpenExitCoverResponseType.class,result,"OpenExitCoverResponse",envelope);
				}
				},"OpenExitCoverOperation",profile);

		}

		/**
		 * Background form of OpenExitCoverOperation.
		 */
		public AsyncTask<Void,Void,OperationResult<OpenExitCoverResponseType>> OpenExitCoverOperationAsync(final String Id,final String SeqNo,final String SessionID){

			return executeAsync(new Functions.IFunc<OpenExitCoverResponseType>(){
				@Override
				public OpenExitCoverResponseType Func() throws Exception {
						return BrueBoxSoapBinding.this.OpenExitCoverOperation(Id,SeqNo,SessionID);
				}
			},"OpenExitCoverOperation");
		}
	public CloseExitCoverResponseType CloseExitCoverOperation(final String Id,
		final String SeqNo,
		final String SessionID)throws Exception
	{ 	
		// Sends the triple as CloseExitCoverRequest and converts CloseExitCoverResponse. The
		// execute result is kept in a local and cast on return.
		WS_Profile profile = new WS_Profile();
		// The handler is passed inline; its ProcessResult parameter is also named obj and is
		// independent of this local.
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				SoapObject tempOutputSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd","CloseExitCoverRequest");				
				env.setOutputSoapObject(tempOutputSoapObject);
				PropertyInfo tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Id";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(Id==null? SoapPrimitive.NullSkip: Id);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SeqNo";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SeqNo);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SessionID";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SessionID==null? SoapPrimitive.NullSkip: SessionID);
				tempOutputSoapObject.addProperty(tempProp);
				
				return env;
			}
			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope env, Object obj)throws Exception 
			{	
				return (CloseExitCoverResponseType)getResult(CloseExitCoverResponseType.class, obj, "CloseExitCoverResponse", env);
			}

		},"CloseExitCoverOperation", profile);
		// A null result from getResult casts cleanly to null, so the caller must check for it.
		return (CloseExitCoverResponseType)obj;
	}
	/**
	 * Background form of CloseExitCoverOperation; the task is stored in a local before being
	 * returned, which does not change its behaviour.
	 */
	public AsyncTask<Void, Void, OperationResult<CloseExitCoverResponseType>> CloseExitCoverOperationAsync(final String Id,
			final String SeqNo,
			final String SessionID)
	{ 	
		AsyncTask<Void, Void, OperationResult<CloseExitCoverResponseType>> task = executeAsync(new Functions.IFunc<CloseExitCoverResponseType>()
		{
			@Override
			public CloseExitCoverResponseType Func() throws Exception {
				return CloseExitCoverOperation(Id,SeqNo,SessionID);
			}	
		}, "CloseExitCoverOperation");
		// The task has already been started by executeAsync when it is returned here.
		return task;
	}
	public EventOfflineRecoveryResponseType EventOfflineRecoveryOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final String Url,
		final BigInteger Port,
		final RequireEventListType RequireEventList)throws Exception
	{ 	
		// Sends EventOfflineRecoveryRequest: the triple, Url, Port and RequireEventList, without
		// the DestinationType and Encryption children of RegisterEventOperation. The reply is read
		// from EventOfflineRecoveryResponse.
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// Only RequireEventList is mapped, since it is the one complex child.
				env.addMapping("", "RequireEventList", RequireEventListType.class);
				SoapObject tempOutputSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd","EventOfflineRecoveryRequest");				
				env.setOutputSoapObject(tempOutputSoapObject);
				PropertyInfo tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Id";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(Id==null? SoapPrimitive.NullSkip: Id);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SeqNo";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SeqNo);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SessionID";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SessionID==null? SoapPrimitive.NullSkip: SessionID);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Url";
				tempProp.type = PropertyInfo.STRING_CLASS;
				// Url is set as given.
				tempProp.setValue(Url);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Port";
				tempProp.type = PropertyInfo.STRING_CLASS;
				// Port becomes its decimal text, or NullSkip when null.
				tempProp.setValue(Port==null? SoapPrimitive.NullSkip: Port.toString());
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "";
				tempProp.name = "RequireEventList";
				tempProp.type = PropertyInfo.VECTOR_CLASS;
				// RequireEventList is declared with the vector type and replaced by NullSkip when
				// null.
				tempProp.setValue(RequireEventList==null? SoapPrimitive.NullSkip: RequireEventList);
				tempOutputSoapObject.addProperty(tempProp);
				
				return env;
			}
			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope env, Object obj)throws Exception 
			{	
				return (EventOfflineRecoveryResponseType)getResult(EventOfflineRecoveryResponseType.class, obj, "EventOfflineRecoveryResponse", env);
			}

		},"EventOfflineRecoveryOperation", profile);
		// Casts the converted EventOfflineRecoveryResponse, or null when none was found.
		return (EventOfflineRecoveryResponseType)obj;
	}
	/**
	 * Background form of EventOfflineRecoveryOperation; all six arguments are captured.
	 */
	public AsyncTask<Void, Void, OperationResult<EventOfflineRecoveryResponseType>> EventOfflineRecoveryOperationAsync(final String Id,
			final String SeqNo,
			final String SessionID,
			final String Url,
			final BigInteger Port,
			final RequireEventListType RequireEventList)
	{ 	
		AsyncTask<Void, Void, OperationResult<EventOfflineRecoveryResponseType>> task = executeAsync(new Functions.IFunc<EventOfflineRecoveryResponseType>()
		{
			@Override
			public EventOfflineRecoveryResponseType Func() throws Exception {
				return EventOfflineRecoveryOperation(Id,SeqNo,SessionID,Url,Port,RequireEventList);
			}	
		}, "EventOfflineRecoveryOperation");
		return task;
	}
	public SetExchangeRateResponseType SetExchangeRateOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final ExchangeRateSettingType ExchangeRateSetting)throws Exception
	{ 	
		// Sends SetExchangeRateRequest, the triple plus an ExchangeRateSetting child, and converts
		// SetExchangeRateResponse.
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// The mapping ties the ExchangeRateSetting element name to its class.
				env.addMapping("", "ExchangeRateSetting", ExchangeRateSettingType.class);
				SoapObject tempOutputSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd","SetExchangeRateRequest");				
				env.setOutputSoapObject(tempOutputSoapObject);
				PropertyInfo tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Id";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(Id==null? SoapPrimitive.NullSkip: Id);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SeqNo";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SeqNo);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SessionID";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SessionID==null? SoapPrimitive.NullSkip: SessionID);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "";
				tempProp.name = "ExchangeRateSetting";
				// The child is declared with the vector type rather than its mapped class.
				tempProp.type = PropertyInfo.VECTOR_CLASS;
				// ExchangeRateSetting is set as given, with no NullSkip fallback.
				tempProp.setValue(ExchangeRateSetting);
				tempOutputSoapObject.addProperty(tempProp);
				
				return env;
			}
			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope env, Object obj)throws Exception 
			{	
				return (SetExchangeRateResponseType)getResult(SetExchangeRateResponseType.class, obj, "SetExchangeRateResponse", env);
			}

		},"SetExchangeRateOperation", profile);
		// Casts the converted response.
		return (SetExchangeRateResponseType)obj;
	}
	/**
	 * Background form of SetExchangeRateOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<SetExchangeRateResponseType>> SetExchangeRateOperationAsync(final String Id,
			final String SeqNo,
			final String SessionID,
			final ExchangeRateSettingType ExchangeRateSetting)
	{ 	
		AsyncTask<Void, Void, OperationResult<SetExchangeRateResponseType>> task = executeAsync(new Functions.IFunc<SetExchangeRateResponseType>()
		{
			@Override
			public SetExchangeRateResponseType Func() throws Exception {
				return SetExchangeRateOperation(Id,SeqNo,SessionID,ExchangeRateSetting);
			}	
		}, "SetExchangeRateOperation");
		return task;
	}
	public UpdateSettingFileResponseType UpdateSettingFileOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final String FilePath,
		final UpdateListType UpdateList)throws Exception
	{ 	
		// Sends UpdateSettingFileRequest: the triple, a FilePath string and an UpdateList child,
		// and converts UpdateSettingFileResponse.
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// Only UpdateList is mapped; FilePath is a string.
				env.addMapping("", "UpdateList", UpdateListType.class);
				SoapObject tempOutputSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd","UpdateSettingFileRequest");				
				env.setOutputSoapObject(tempOutputSoapObject);
				PropertyInfo tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Id";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(Id==null? SoapPrimitive.NullSkip: Id);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SeqNo";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SeqNo);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SessionID";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SessionID==null? SoapPrimitive.NullSkip: SessionID);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				// FilePath is a string child placed in the empty namespace, not in the request
				// namespace used by the other strings.
				tempProp.namespace = "";
				tempProp.name = "FilePath";
				tempProp.type = PropertyInfo.STRING_CLASS;
				// FilePath is set as given.
				tempProp.setValue(FilePath);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "";
				tempProp.name = "UpdateList";
				// UpdateList is declared with the vector type and set as given.
				tempProp.type = PropertyInfo.VECTOR_CLASS;
				tempProp.setValue(UpdateList);
				tempOutputSoapObject.addProperty(tempProp);
				
				return env;
			}
			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope env, Object obj)throws Exception 
			{	
				return (UpdateSettingFileResponseType)getResult(UpdateSettingFileResponseType.class, obj, "UpdateSettingFileResponse", env);
			}

		},"UpdateSettingFileOperation", profile);
		// Casts the converted UpdateSettingFileResponse.
		return (UpdateSettingFileResponseType)obj;
	}
	/**
	 * Background form of UpdateSettingFileOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<UpdateSettingFileResponseType>> UpdateSettingFileOperationAsync(final String Id,
			final String SeqNo,
			final String SessionID,
			final String FilePath,
			final UpdateListType UpdateList)
	{ 	
		AsyncTask<Void, Void, OperationResult<UpdateSettingFileResponseType>> task = executeAsync(new Functions.IFunc<UpdateSettingFileResponseType>()
		{
			@Override
			public UpdateSettingFileResponseType Func() throws Exception {
				return UpdateSettingFileOperation(Id,SeqNo,SessionID,FilePath,UpdateList);
			}	
		}, "UpdateSettingFileOperation");
		return task;
	}
	public SetRestrictionResponseType SetRestrictionOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final RestrictionsType Restrictions)throws Exception
	{ 	
		// Sends SetRestrictionRequest, the triple plus a Restrictions child, and converts
		// SetRestrictionResponse.
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// Restrictions is mapped by element name.
				env.addMapping("", "Restrictions", RestrictionsType.class);
				SoapObject tempOutputSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd","SetRestrictionRequest");				
				env.setOutputSoapObject(tempOutputSoapObject);
				PropertyInfo tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Id";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(Id==null? SoapPrimitive.NullSkip: Id);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SeqNo";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SeqNo);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SessionID";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SessionID==null? SoapPrimitive.NullSkip: SessionID);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "";
				tempProp.name = "Restrictions";
				// Declared with the vector type and set as given, null included.
				tempProp.type = PropertyInfo.VECTOR_CLASS;
				tempProp.setValue(Restrictions);
				tempOutputSoapObject.addProperty(tempProp);
				
				return env;
			}
			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope env, Object obj)throws Exception 
			{	
				return (SetRestrictionResponseType)getResult(SetRestrictionResponseType.class, obj, "SetRestrictionResponse", env);
			}

		},"SetRestrictionOperation", profile);
		// Casts the converted SetRestrictionResponse.
		return (SetRestrictionResponseType)obj;
	}
	/**
	 * Background form of SetRestrictionOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<SetRestrictionResponseType>> SetRestrictionOperationAsync(final String Id,
			final String SeqNo,
			final String SessionID,
			final RestrictionsType Restrictions)
	{ 	
		AsyncTask<Void, Void, OperationResult<SetRestrictionResponseType>> task = executeAsync(new Functions.IFunc<SetRestrictionResponseType>()
		{
			@Override
			public SetRestrictionResponseType Func() throws Exception {
				return SetRestrictionOperation(Id,SeqNo,SessionID,Restrictions);
			}	
		}, "SetRestrictionOperation");
		return task;
	}
	public GetLastResponseResponseType GetLastResponseOperation(final String Id,
		final String SeqNo,
		final String SessionID)throws Exception
	{ 	
		// Sends the triple as GetLastResponseRequest and converts GetLastResponseResponse.
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// No mappings, since only strings are sent.
				SoapObject tempOutputSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd","GetLastResponseRequest");				
				env.setOutputSoapObject(tempOutputSoapObject);
				PropertyInfo tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Id";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(Id==null? SoapPrimitive.NullSkip: Id);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SeqNo";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SeqNo);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SessionID";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SessionID==null? SoapPrimitive.NullSkip: SessionID);
				tempOutputSoapObject.addProperty(tempProp);
				
				return env;
			}
			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope env, Object obj)throws Exception 
			{	
				return (GetLastResponseResponseType)getResult(GetLastResponseResponseType.class, obj, "GetLastResponseResponse", env);
			}

		},"GetLastResponseOperation", profile);
		// The element searched for is GetLastResponseResponse, the request name with Request
		// replaced by Response.
		return (GetLastResponseResponseType)obj;
	}
	/**
	 * Background form of GetLastResponseOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<GetLastResponseResponseType>> GetLastResponseOperationAsync(final String Id,
			final String SeqNo,
			final String SessionID)
	{ 	
		AsyncTask<Void, Void, OperationResult<GetLastResponseResponseType>> task = executeAsync(new Functions.IFunc<GetLastResponseResponseType>()
		{
			@Override
			public GetLastResponseResponseType Func() throws Exception {
				return GetLastResponseOperation(Id,SeqNo,SessionID);
			}	
		}, "GetLastResponseOperation");
		return task;
	}
	public RASSpecialAPIResponseType RASSpecialAPIOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final SpecialAPIOptionType Option,
		final CommandType Command)throws Exception
	{ 	
		// Sends RASSpecialAPIRequest: the triple, an Option of SpecialAPIOptionType and a Command,
		// and converts RASSpecialAPIResponse.
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// Both complex children are mapped by element name.
				env.addMapping("", "Option", SpecialAPIOptionType.class);
				env.addMapping("", "Command", CommandType.class);
				SoapObject tempOutputSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd","RASSpecialAPIRequest");				
				env.setOutputSoapObject(tempOutputSoapObject);
				PropertyInfo tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Id";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(Id==null? SoapPrimitive.NullSkip: Id);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SeqNo";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SeqNo);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "SessionID";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(SessionID==null? SoapPrimitive.NullSkip: SessionID);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "";
				tempProp.name = "Option";
				tempProp.type = SpecialAPIOptionType.class;
				// Option is set as given.
				tempProp.setValue(Option);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "";
				tempProp.name = "Command";
				tempProp.type = CommandType.class;
				// Command is also set as given, so neither complex child here gets the NullSkip
				// fallback.
				tempProp.setValue(Command);
				tempOutputSoapObject.addProperty(tempProp);
				
				return env;
			}
			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope env, Object obj)throws Exception 
			{	
				return (RASSpecialAPIResponseType)getResult(RASSpecialAPIResponseType.class, obj, "RASSpecialAPIResponse", env);
			}

		},"RASSpecialAPIOperation", profile);
		// Casts the converted RASSpecialAPIResponse.
		return (RASSpecialAPIResponseType)obj;
	}
	
	/**
	 * Background form of RASSpecialAPIOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<RASSpecialAPIResponseType>> RASSpecialAPIOperationAsync(final String Id, final String SeqNo, final String SessionID, final SpecialAPIOptionType Option, final CommandType Command) {
        return executeAsync(new Functions.IFunc<RASSpecialAPIResponseType>() {
            public RASSpecialAPIResponseType Func() throws Exception {
                return RASSpecialAPIOperation(Id, SeqNo, SessionID, Option, Command);
            }
        }, "RASSpecialAPIOperation");
    }
	
	/**
	 * Sends UpdateDeviceCassetteSettingRequest, the triple plus a DeviceCassetteSettings child,
	 * and converts UpdateDeviceCassetteSettingResponse.
	 */
	public UpdateDeviceCassetteSettingResponseType UpdateDeviceCassetteSettingOperation(final String Id, final String SeqNo, final String SessionID, final DeviceCassetteSettingsType DeviceCassetteSettings) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (UpdateDeviceCassetteSettingResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // DeviceCassetteSettings is mapped by element name.
                envelope.addMapping("", "DeviceCassetteSettings", DeviceCassetteSettingsType.class);
                // The root and string children use another namespace URI, shared by the operations
                // from here on; replies are still matched by element name only.
                SoapObject request = new SoapObject("http://www.device-vendor.example/bruebox.xsd", "UpdateDeviceCassetteSettingRequest");
                envelope.setOutputSoapObject(request);

                PropertyInfo pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("Id");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SeqNo");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SeqNo);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SessionID");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("");
                pi.setName("DeviceCassetteSettings");
                // Declared with the vector type and set as given.
                pi.setType(PropertyInfo.VECTOR_CLASS);
                pi.setValue(DeviceCassetteSettings);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // Converts UpdateDeviceCassetteSettingResponse; the outer method casts it.
                return getResult(UpdateDeviceCassetteSettingResponseType.class, result, "UpdateDeviceCassetteSettingResponse", envelope);
            }
        }, "UpdateDeviceCassetteSettingOperation", profile);
    }
	
	/**
	 * Background form of UpdateDeviceCassetteSettingOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<UpdateDeviceCassetteSettingResponseType>> UpdateDeviceCassetteSettingOperationAsync(final String Id, final String SeqNo, final String SessionID, final DeviceCassetteSettingsType DeviceCassetteSettings) {
        return executeAsync(new Functions.IFunc<UpdateDeviceCassetteSettingResponseType>() {
            public UpdateDeviceCassetteSettingResponseType Func() throws Exception {
                return UpdateDeviceCassetteSettingOperation(Id, SeqNo, SessionID, DeviceCassetteSettings);
            }
        }, "UpdateDeviceCassetteSettingOperation");
    }
	
	/**
	 * Sends the triple as StartSealingRequest and converts StartSealingResponse.
	 */
	public StartSealingResponseType StartSealingOperation(final String Id, final String SeqNo, final String SessionID) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (StartSealingResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // No mappings, since only strings are sent.
                SoapObject request = new SoapObject("http://www.device-vendor.example/bruebox.xsd", "StartSealingRequest");
                envelope.setOutputSoapObject(request);

                PropertyInfo pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("Id");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SeqNo");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SeqNo);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SessionID");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // Converts StartSealingResponse.
                return getResult(StartSealingResponseType.class, result, "StartSealingResponse", envelope);
            }
        }, "StartSealingOperation", profile);
    }
	
	/**
	 * Background form of StartSealingOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<StartSealingResponseType>> StartSealingOperationAsync(final String Id, final String SeqNo, final String SessionID) {
        return executeAsync(new Functions.IFunc<StartSealingResponseType>() {
            public StartSealingResponseType Func() throws Exception {
                return StartSealingOperation(Id, SeqNo, SessionID);
            }
        }, "StartSealingOperation");
    }
	
	/**
	 * The only operation here that returns a BigInteger instead of a response type and that sends
	 * neither Id, SeqNo nor SessionID. Its ProcessResult reads the ResultCode child itself rather
	 * than calling getResult.
	 */
	public BigInteger UpdateCheckOperation(final String Date, final String UpdateTarget) throws Exception {
        WS_Profile profile = new WS_Profile();
        // execute returns whatever ProcessResult produced, a BigInteger or null, and the cast
        // passes both through.
        return (BigInteger)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // The request has two string children, Date and UpdateTarget, both set as given.
                SoapObject request = new SoapObject("http://www.device-vendor.example/bruebox.xsd", "UpdateCheckRequest");
                envelope.setOutputSoapObject(request);

                PropertyInfo pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("Date");
                pi.setType(PropertyInfo.STRING_CLASS);
                // Date is a plain string here, unlike the mapped date type in AdjustTimeOperation.
                pi.setValue(Date);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("UpdateTarget");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(UpdateTarget);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // The body is cast straight to SoapObject and its ResultCode child is read without
                // the name matching that getResult does.
                Object obj = ((SoapObject)result).getProperty("ResultCode");
                // A primitive ResultCode is parsed from its text, so the text 0 gives
                // BigInteger.ZERO. Non-numeric text makes the constructor throw
                // NumberFormatException, which execute passes up to the caller.
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive cfg = (SoapPrimitive)obj;
                    // BigInteger accepts an optional leading sign, so the text -1 gives minus one.
                    return new BigInteger(cfg.toString());
                }
                // A value already converted to BigInteger is returned unchanged.
                if (obj != null && obj instanceof BigInteger)
                    return (BigInteger)obj;
                // Any other value type gives null.
                return null;
            }
        }, "UpdateCheckOperation", profile);
    }
	
	/**
	 * Background form of UpdateCheckOperation; the OperationResult carries a BigInteger.
	 */
	public AsyncTask<Void, Void, OperationResult<BigInteger>> UpdateCheckOperationAsync(final String Date, final String UpdateTarget) {
        return executeAsync(new Functions.IFunc<BigInteger>() {
            public BigInteger Func() throws Exception {
                return UpdateCheckOperation(Date, UpdateTarget);
            }
        }, "UpdateCheckOperation");
    }
	
	/**
	 * Sends AutoRebootChangeRequest: the triple, then Enable and Time as complex children, and
	 * converts AutoRebootChangeResponse.
	 */
	public AutoRebootChangeResponseType AutoRebootChangeOperation(final String Id, final String SeqNo, final String SessionID, final AutoRebootEnableType Enable, final AutoRebootTimeType Time) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (AutoRebootChangeResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // Enable and Time are mapped by element name before the root is built.
                envelope.addMapping("", "Enable", AutoRebootEnableType.class);
                envelope.addMapping("", "Time", AutoRebootTimeType.class);
                SoapObject request = new SoapObject("http://www.device-vendor.example/bruebox.xsd", "AutoRebootChangeRequest");
                envelope.setOutputSoapObject(request);

                PropertyInfo pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("Id");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SeqNo");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SeqNo);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SessionID");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("");
                pi.setName("Enable");
                pi.setType(AutoRebootEnableType.class);
                // Enable is set as given.
                pi.setValue(Enable);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("");
                pi.setName("Time");
                pi.setType(AutoRebootTimeType.class);
                // Time falls back to NullSkip when null, unlike Enable.
                pi.setValue(Time == null ? SoapPrimitive.NullSkip : Time);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // Converts AutoRebootChangeResponse.
                return getResult(AutoRebootChangeResponseType.class, result, "AutoRebootChangeResponse", envelope);
            }
        }, "AutoRebootChangeOperation", profile);
    }
	
	/**
	 * Background form of AutoRebootChangeOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<AutoRebootChangeResponseType>> AutoRebootChangeOperationAsync(final String Id, final String SeqNo, final String SessionID, final AutoRebootEnableType Enable, final AutoRebootTimeType Time) {
        return executeAsync(new Functions.IFunc<AutoRebootChangeResponseType>() {
            public AutoRebootChangeResponseType Func() throws Exception {
                return AutoRebootChangeOperation(Id, SeqNo, SessionID, Enable, Time);
            }
        }, "AutoRebootChangeOperation");
    }
	
	/**
	 * Sends LanguageChangeRequest: the triple, a Language string and an Option of
	 * LanguageChangeOptionType, and converts LanguageChangeResponse.
	 */
	public LanguageChangeResponseType LanguageChangeOperation(final String Id, final String SeqNo, final String SessionID, final String Language, final LanguageChangeOptionType Option) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (LanguageChangeResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // Only Option is mapped; Language is a string.
                envelope.addMapping("", "Option", LanguageChangeOptionType.class);
                SoapObject request = new SoapObject("http://www.device-vendor.example/bruebox.xsd", "LanguageChangeRequest");
                envelope.setOutputSoapObject(request);

                PropertyInfo pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("Id");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SeqNo");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SeqNo);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SessionID");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("Language");
                pi.setType(PropertyInfo.STRING_CLASS);
                // Language is set as given, in the request namespace.
                pi.setValue(Language);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("");
                pi.setName("Option");
                pi.setType(LanguageChangeOptionType.class);
                // Option falls back to NullSkip when null.
                pi.setValue(Option == null ? SoapPrimitive.NullSkip : Option);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // Converts LanguageChangeResponse.
                return getResult(LanguageChangeResponseType.class, result, "LanguageChangeResponse", envelope);
            }
        }, "LanguageChangeOperation", profile);
    }
	
	/**
	 * Background form of LanguageChangeOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<LanguageChangeResponseType>> LanguageChangeOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Language, final LanguageChangeOptionType Option) {
        return executeAsync(new Functions.IFunc<LanguageChangeResponseType>() {
            public LanguageChangeResponseType Func() throws Exception {
                return LanguageChangeOperation(Id, SeqNo, SessionID, Language, Option);
            }
        }, "LanguageChangeOperation");
    }
	
	/**
	 * Sends GetSettingFileRequest, the triple plus a FileName string, and converts
	 * GetSettingFileResponse.
	 */
	public GetSettingFileResponseType GetSettingFileOperation(final String Id, final String SeqNo, final String SessionID, final String FileName) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (GetSettingFileResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // No mappings, since FileName is a string.
                SoapObject request = new SoapObject("http://www.device-vendor.example/bruebox.xsd", "GetSettingFileRequest");
                envelope.setOutputSoapObject(request);

                PropertyInfo pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("Id");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SeqNo");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SeqNo);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("SessionID");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(SessionID == null ? SoapPrimitive.NullSkip : SessionID);
                request.addProperty(pi);

                pi = new PropertyInfo();
                // FileName is placed in the empty namespace, as FilePath is in
                // UpdateSettingFileOperation.
                pi.setNamespace("");
                pi.setName("FileName");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(FileName);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // Converts GetSettingFileResponse.
                return getResult(GetSettingFileResponseType.class, result, "GetSettingFileResponse", envelope);
            }
        }, "GetSettingFileOperation", profile);
    }
	
	/**
	 * Background form of GetSettingFileOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<GetSettingFileResponseType>> GetSettingFileOperationAsync(final String Id, final String SeqNo, final String SessionID, final String FileName) {
        return executeAsync(new Functions.IFunc<GetSettingFileResponseType>() {
            public GetSettingFileResponseType Func() throws Exception {
                return GetSettingFileOperation(Id, SeqNo, SessionID, FileName);
            }
        }, "GetSettingFileOperation");
    }
	
	/**
	 * Runs one blocking exchange: it builds the transport, asks the operation for its envelope,
	 * sends it, and then either throws the fault or lets the operation convert the body. The
	 * request and response dumps are logged in a finally block, so they appear even when sending
	 * throws. The network call blocks, so on Android this has to run off the main thread, which
	 * executeAsync arranges.
	 */
	protected Object execute(IWcfMethod wcfMethod, String MethodName, WS_Profile profile) throws Exception {
        // A new transport is created for each call, so url and timeOut changes apply at once.
        Transport transport = createTransport();
        // Debug mode makes the transport keep requestDump and responseDump, which the finally
        // block then logs.
        transport.debug = this.enableLogging;
        // The envelope is built after the transport, so any exception thrown while building it
        // propagates before anything is sent.
        ExtendedSoapSerializationEnvelope envelope = wcfMethod.CreateSoapEnvelope();
        try {
            // The transport call fills envelope.bodyIn, which is read below once the call returns.
            sendRequest(MethodName, envelope, transport, profile);
		} finally {
            // The dumps are logged at info level under the tags requestDump and responseDump, each
            // only when present.
            if (transport.debug) {
                if (transport.requestDump != null)
                    Log.i("requestDump", transport.requestDump);
                if (transport.responseDump != null)
                    Log.i("responseDump", transport.responseDump);
            }
        }

        // bodyIn holds either the parsed reply or a SoapFault.
        Object result = envelope.bodyIn;
        // A fault body is turned into an exception by convertToException and thrown, so
        // ProcessResult only ever sees bodies that are not faults.
        if (result instanceof SoapFault) throw convertToException((SoapFault)result, envelope);
        else {
            // The operation's own conversion decides the result: getResult in most operations, the
            // ResultCode reading in UpdateCheckOperation.
            return wcfMethod.ProcessResult(envelope, result);
        }
    }
	
	/**
	 * Builds and starts an AsyncTask. onPreExecute calls callback.Starting on the main thread,
	 * doInBackground runs the blocking call, and onPostExecute hands the OperationResult to
	 * callback.Completed. Exceptions from the call are caught and stored in the result rather than
	 * thrown, so the caller learns of a failure only through the callback. AsyncTask.execute is
	 * used, so this has to be called from the main thread and each returned task runs once.
	 */
	protected <T> AsyncTask<Void, Void, OperationResult<T>> executeAsync(final Functions.IFunc<T> call, final String methodName){
		return new AsyncTask<Void, Void, OperationResult<T>>() {
            // Runs on the main thread before the background work starts.
            @Override
            protected void onPreExecute() {
                callback.Starting();
            }

            // Runs on a background thread and always returns a result object, whether the call
            // succeeds or fails.
            @Override
            protected OperationResult<T> doInBackground(Void... params) {
                OperationResult<T> result = new OperationResult<T>();
                try {
                    // The method name is stored before the call so that a failed result still
                    // records which operation it came from.
                    result.setMethodName(methodName);
                    // A successful call stores its value, which may be null when the reply held no
                    // matching element.
                    result.setResult(call.Func());
                } catch (Exception e) {
                    // The stack trace is printed, and the exception itself is kept for the
                    // callback.
                    e.printStackTrace();
                    result.setException(e);
                }
                // On failure the result holds the method name and the exception and no value.
                return result;
            }
			
            // Runs on the main thread with the result from doInBackground.
            @Override
            protected void onPostExecute(OperationResult<T> result) {
                callback.Completed(result);
            }
        }.execute();
	}
	
	/**
	 * Returns the fault itself; ksoap2 defines SoapFault as an IOException, so execute can throw
	 * it directly. A subclass may override this protected method to map faults to other exception
	 * types, using the envelope if needed.
	 */
	protected Exception convertToException(SoapFault fault, ExtendedSoapSerializationEnvelope envelope) {
        return fault;
    }
}
