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

// SOAP client binding for the BrueBox service: connection settings, transport and envelope
// factories, and the request wrappers for the service operations.
public class BrueBoxSoapBinding {
	private boolean enableLogging;
	String url = "http://soap-server.example:9090/axis2/services/BrueBoxService";
	/**
	 * Timeout in milliseconds, passed to the transport; 60000 is one minute.
	 */
	int timeOut = 60000;
	private List<HeaderProperty> httpHeaders = new ArrayList<>();
	private boolean createClassesForAny = false;
	IServiceEvents callback = null;
	//+--------------------------------------------------------------------+
	//| Initialization                                                     |
	//+--------------------------------------------------------------------+
	public BrueBoxSoapBinding() {}

	/**
	 * Leaves url and timeOut at their field defaults; only callback is set.
	 */
	public BrueBoxSoapBinding(IServiceEvents inObject)
	{
		callback = inObject;
	}

	public BrueBoxSoapBinding(IServiceEvents inObject, String dynamicURL) {
		callback = inObject;
		this.url = dynamicURL;
	}

	/**
	 * The given URL and timeout replace the defaults; the URL is parsed only when a request
	 * creates its transport.
	 */
	public BrueBoxSoapBinding(IServiceEvents inObject, String dynamicURL, int dynamicTimeout) {
		callback = inObject;
		this.url = dynamicURL;
		this.timeOut = dynamicTimeout;
	}

	/**
	 * Returns the live list, not a copy; headers added to it are sent with every later request.
	 */
	public List<HeaderProperty> getHttpHeaders() {
		return httpHeaders;
	}

	public boolean getEnableLogging() {
		return enableLogging;
	}

	public void setEnableLogging(boolean enableLogging) {
		this.enableLogging = enableLogging;
	}

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String getUrl()
	{
		return this.url;
	}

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
		// Builds a new transport per call from the current url and timeOut, so changes made
		// through setUrl or setTimeOut apply to the next request.
		Transport transport;
		try {
			URI uri = new URI(url);

			// Only an "https" scheme gets the host/port/path transport; every other scheme,
			// including plain "http", passes the whole URL string through unchanged. A URL with no
			// scheme makes getScheme() return null, so this line throws NullPointerException
			// instead of reaching the URISyntaxException branch.
			if (uri.getScheme().equalsIgnoreCase("https")) {
				int port = uri.getPort() > 0 ? uri.getPort() : 443;
				String file = uri.getPath();
				if (uri.getQuery()!=null && !uri.getQuery().equals(""))
				{
					file = file+"?"+uri.getQuery();
				}
				transport = new AdvancedHttpsTransportSE(uri.getHost(), port, file, timeOut);
			}
			else
			{
				transport = new AdvancedHttpTransportSE(url, timeOut);
			}

		}
		catch (URISyntaxException e)
		{
			// A malformed URL yields a null transport rather than an exception, so callers must be
			// ready for null here.
			transport = null;
		}

		return transport;
	}

	protected ExtendedSoapSerializationEnvelope createEnvelope()
	{
		// Every request uses a SOAP 1.1 envelope; the createClassesForAny setting is copied at
		// creation, so changing it later does not affect envelopes already built.
		ExtendedSoapSerializationEnvelope envelope = new ExtendedSoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.createClassesForAny = createClassesForAny;
		return  envelope;
	}

	protected List sendRequest(String methodName, ExtendedSoapSerializationEnvelope envelope, Transport transport, WS_Profile ws_profile) throws Exception {
		List response;
		// Any transport that is not the HTTP variant is cast to the HTTPS one, so a null transport
		// or another Transport subclass ends in a ClassCastException or NullPointerException here.
		// The shared httpHeaders list is sent with every request.
		if (transport instanceof AdvancedHttpTransportSE) {
			response = ((AdvancedHttpTransportSE) transport).call(methodName, envelope, httpHeaders, null, ws_profile);
		}
		else {
			response = ((AdvancedHttpsTransportSE)transport).call(methodName, envelope, httpHeaders, null, ws_profile);
		}

		return response;
	}

	/**
	 * Converts a response node into instanceClass. A SoapPrimitive is converted only when its
	 * element name equals propertyName. A SoapObject is searched first for a child named
	 * propertyName, then matched by its own name. Returns null when the source is null, when the
	 * child exists but holds null, or when no name matches.
	 */
	Object getResult(Class instanceClass, Object source, String propertyName, ExtendedSoapSerializationEnvelope envelope) throws Exception {
		Object r = null;

		if (source!=null){
			if (source instanceof SoapPrimitive) {
				if (((SoapPrimitive) source).getName().equals(propertyName)) {
					r = envelope.get(source, instanceClass, false);
				}
			} else {
				SoapObject rootSoapObject = (SoapObject) source;

				if (rootSoapObject.hasProperty(propertyName)) {
					Object j = rootSoapObject.getProperty(propertyName);
					if (j==null)
					{
						return null;
					}
					r = (Object) envelope.get(j, instanceClass, false);
				} else if (rootSoapObject.getName().equals(propertyName)) {
					r = (Object) envelope.get(source, instanceClass, false);
				}
			}
		}
		return r;
	}

	/**
	 * One service call split into two steps: build the request envelope, then turn the response
	 * node into the result type.
	 */
	interface IWcfMethod
	{
		ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
		Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object source) throws Exception;
	}

	//+--------------------------------------------------------------------+
	//| public (service methods)                                           |
	//+--------------------------------------------------------------------+
	public OccupyResponseType OccupyOperation(final String Id, final String SeqNo, final String SessionID, final String OccupyImg) throws Exception
	{
		WS_Profile ws_profile = new WS_Profile();
		return (OccupyResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
				// The request element and its string children share the bruebox.xsd namespace; the
				// response is read from the element named "OccupyResponse".
				SoapObject rootSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "OccupyRequest");
				envelope.setOutputSoapObject(rootSoapObject);

				PropertyInfo Id_ = new PropertyInfo();
				Id_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				Id_.setName("Id");
				Id_.setType(PropertyInfo.STRING_CLASS);
				// A null Id is written as SoapPrimitive.NullSkip, which leaves the element out of
				// the request. SeqNo has no such check, so a null SeqNo is passed through as null.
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

				PropertyInfo OccupyImg_ = new PropertyInfo();
				OccupyImg_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				OccupyImg_.setName("OccupyImg");
				OccupyImg_.setType(PropertyInfo.STRING_CLASS);
				OccupyImg_.setValue(OccupyImg != null ? OccupyImg : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(OccupyImg_);
				return envelope;
			}
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object source) throws Exception {
				return (OccupyResponseType) getResult(OccupyResponseType.class, source, "OccupyResponse", envelope);
			}
		}
		, "OccupyOperation"
		, ws_profile);
	}
	/**
	 * Runs the same call as OccupyOperation inside an AsyncTask and reports the outcome as an
	 * OperationResult, keyed by the operation name.
	 */
	public AsyncTask<Void, Void,OperationResult<OccupyResponseType>> OccupyOperationAsync(final String Id, final String SeqNo, final String SessionID, final String OccupyImg)
	{
		return executeAsync(new Functions.IFunc<OccupyResponseType>() {
			@Override
			public OccupyResponseType Func() throws Exception {
				return OccupyOperation(Id, SeqNo, SessionID, OccupyImg);
			}
		}, "OccupyOperation");
	}

	public ReleaseResponseType ReleaseOperation(final String Id, final String SeqNo, final String SessionID) throws Exception
	{
		WS_Profile ws_profile = new WS_Profile();
		return (ReleaseResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
				// ReleaseRequest and CloseRequest carry the same three fields as OccupyRequest
				// without the image; each one's response is read from its own "...Response"
				// element.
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
				return (ReleaseResponseType) getResult(ReleaseResponseType.class, source, "ReleaseResponse", envelope);
			}
		}
		, "ReleaseOperation"
		, ws_profile);
	}
	public AsyncTask<Void, Void,OperationResult<ReleaseResponseType>> ReleaseOperationAsync(final String Id, final String SeqNo, final String SessionID)
	{
		return executeAsync(new Functions.IFunc<ReleaseResponseType>() {
			@Override
			public ReleaseResponseType Func() throws Exception {
				return ReleaseOperation(Id, SeqNo, SessionID);
			}
		}, "ReleaseOperation");
	}

	public StatusResponseType GetStatus(final String Id, final String SeqNo, final String SessionID, final StatusOptionType Option, final RequireVerificationType RequireVerification) throws Exception
	{
		WS_Profile ws_profile = new WS_Profile();
		return (StatusResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
				// Option and RequireVerification are mapped with an empty namespace, which matches
				// the empty namespace set on their PropertyInfo entries below. Those two elements,
				// unlike the string fields, are not qualified with bruebox.xsd.
				envelope.addMapping("", "Option", StatusOptionType.class);
				envelope.addMapping("", "RequireVerification", RequireVerificationType.class);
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

				PropertyInfo Option_ = new PropertyInfo();
				Option_.setNamespace("");
				Option_.setName("Option");
				Option_.setType(StatusOptionType.class);
				// Option has no null check, so a null value is passed through; only
				// RequireVerification is replaced with NullSkip when null.
				Option_.setValue(Option);
				rootSoapObject.addProperty(Option_);

				PropertyInfo RequireVerification_ = new PropertyInfo();
				RequireVerification_.setNamespace("");
				RequireVerification_.setName("RequireVerification");
				RequireVerification_.setType(RequireVerificationType.class);
				RequireVerification_.setValue(RequireVerification != null ? RequireVerification : SoapPrimitive.NullSkip);
				rootSoapObject.addProperty(RequireVerification_);

				return envelope;
			}
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object source) throws Exception {
				return (StatusResponseType) getResult(StatusResponseType.class, source, "StatusResponse", envelope);
			}
		}
		, "GetStatus"
		, ws_profile);
	}
	public AsyncTask<Void, Void,OperationResult<StatusResponseType>> GetStatusAsync(final String Id, final String SeqNo, final String SessionID, final StatusOptionType Option, final RequireVerificationType RequireVerification)
	{
		return executeAsync(new Functions.IFunc<StatusResponseType>() {
			@Override
			public StatusResponseType Func() throws Exception {
				return GetStatus(Id, SeqNo, SessionID, Option, RequireVerification);
			}
		}, "GetStatus");
	}

	public OpenResponseType OpenOperation(final String Id, final String SeqNo, final String User, final String UserPwd, final String DeviceName) throws Exception
	{
		WS_Profile ws_profile = new WS_Profile();
		return (OpenResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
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

				// User, UserPwd and DeviceName are passed as given, with no NullSkip substitution.
				// OpenRequest carries no SessionID, unlike the other requests shown.
				PropertyInfo User_ = new PropertyInfo();
				User_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				User_.setName("User");
				User_.setType(PropertyInfo.STRING_CLASS);
				User_.setValue(User);
				rootSoapObject.addProperty(User_);

				PropertyInfo UserPwd_ = new PropertyInfo();
				UserPwd_.setNamespace("http://www.glory.co.jp/bruebox.xsd");
				UserPwd_.setName("UserPwd");
				UserPwd_.setType(PropertyInfo.STRING_CLASS);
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
				return (OpenResponseType) getResult(OpenResponseType.class, source, "OpenResponse", envelope);
			}
		}
		, "OpenOperation"
		, ws_profile);
	}
	public AsyncTask<Void, Void,OperationResult<OpenResponseType>> OpenOperationAsync(final String Id, final String SeqNo, final String User, final String UserPwd, final String DeviceName)
	{
		return executeAsync(new Functions.IFunc<OpenResponseType>() {
			@Override
			public OpenResponseType Func() throws Exception {
				return OpenOperation(Id, SeqNo, User, UserPwd, DeviceName);
			}
		}, "OpenOperation");
	}

	public CloseResponseType CloseOperation(final String Id, final String SeqNo, final String SessionID) throws Exception
	{
		WS_Profile ws_profile = new WS_Profile();
		return (CloseResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope envelope = createEnvelope();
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
				return (CloseResponseType) getResult(CloseResponseType.class, source, "CloseResponse", envelope);
			}
		}
		, "CloseOperation"
		, ws_profile);
	}
	public AsyncTask<Void, Void,OperationResult<CloseResponseType>> CloseOperationAsync(final String Id, final String SeqNo, final String SessionID)
	{
		return executeAsync(new Functions.IFunc<CloseResponseType>() {
			@Override
			public CloseResponseType Func() throws Exception {
				return CloseOperation(Id, SeqNo, SessionID);
			}
		}, "CloseOperation");
	}

}
