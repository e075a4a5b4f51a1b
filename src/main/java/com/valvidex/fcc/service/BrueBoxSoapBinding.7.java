package com.valvidex.fcc.service;

import android.os.AsyncTask;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;

import java.math.BigInteger;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Client binding for the BrueBox SOAP service. Each operation has a blocking form, which builds a
 * request envelope and hands it to execute, and most also have an Async form that wraps the
 * blocking call.
 */
public class BrueBoxSoapBinding {
	/**
	 * Callback contract passed to execute. CreateSoapEnvelope builds the outgoing request, and
	 * ProcessResult turns the raw reply into the typed response.
	 */
	interface IWcfMethod{
		
		ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
		Object ProcessResult(ExtendedSoapSerializationEnvelope env, Object obj) throws Exception;
	}
	/**
	 * Blocking call that sends CloseExitCoverRequest with Id, SeqNo and SessionID. It returns the
	 * CloseExitCoverResponse, and any exception from execute reaches the caller.
	 */
	public CloseExitCoverResponseType CloseExitCoverOperation(final String Id,
		final String SeqNo,
		final String SessionID)throws Exception
	{ 	
		// A new WS_Profile is created for every call, so no profile state is shared between
		// invocations.
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// The request element uses the bruebox.xsd namespace. The fields are added in the
				// order Id, SeqNo, SessionID, and that order is the order in which they are
				// serialized.
				SoapObject tempOutputSoapObject = new SoapObject("http://www.glory.co.jp/bruebox.xsd","CloseExitCoverRequest");				
				env.setOutputSoapObject(tempOutputSoapObject);
				PropertyInfo tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Id";
				tempProp.type = PropertyInfo.STRING_CLASS;
				// A null Id is sent as SoapPrimitive.NullSkip rather than as a bare null.
				// SessionID gets the same treatment below. SeqNo is passed through as given, so a
				// null SeqNo reaches the envelope unchanged.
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
				// The element name passed to getResult must match the response element name, here
				// CloseExitCoverResponse.
				return (CloseExitCoverResponseType)getResult(CloseExitCoverResponseType.class, obj, "CloseExitCoverResponse", env);
			}

		},"CloseExitCoverOperation", profile);
		// The cast matches the type that ProcessResult returns for this operation.
		return (CloseExitCoverResponseType)obj;
	}
	/**
	 * Returns a task that runs CloseExitCoverOperation with the same arguments. The parameters are
	 * final so the anonymous function can capture them.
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
		return task;
	}
	/**
	 * Sends EventOfflineRecoveryRequest with the three common fields, followed by Url, Port and
	 * RequireEventList.
	 */
	public EventOfflineRecoveryResponseType EventOfflineRecoveryOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final String Url,
		final BigInteger Port,
		final RequireEventListType RequireEventList)throws Exception
	{ 	
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// Registers RequireEventListType under an empty namespace for the element name
				// RequireEventList. This has to happen before the property of the same name is
				// added, and both must agree on name and namespace.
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
				// Url is passed through as given, with no NullSkip substitution.
				tempProp.setValue(Url);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "http://www.glory.co.jp/bruebox.xsd";
				tempProp.name = "Port";
				tempProp.type = PropertyInfo.STRING_CLASS;
				// Port is sent as its decimal text under the string type. For example, BigInteger
				// 8080 is written as "8080". A null Port becomes NullSkip instead of throwing from
				// toString().
				tempProp.setValue(Port==null? SoapPrimitive.NullSkip: Port.toString());
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				// RequireEventList is given an empty namespace, unlike the five string fields,
				// which use the bruebox.xsd namespace. The mapping registered above uses the same
				// empty namespace, so they have to be changed together.
				tempProp.namespace = "";
				tempProp.name = "RequireEventList";
				// The list is declared as VECTOR_CLASS rather than a string type. A null list
				// becomes NullSkip, the same as the null handling for Id and SessionID.
				tempProp.type = PropertyInfo.VECTOR_CLASS;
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
		return (EventOfflineRecoveryResponseType)obj;
	}
	/**
	 * Async wrapper that delegates to EventOfflineRecoveryOperation with every argument unchanged.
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
	/**
	 * Sends SetExchangeRateRequest with the common fields and one complex ExchangeRateSetting
	 * value.
	 */
	public SetExchangeRateResponseType SetExchangeRateOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final ExchangeRateSettingType ExchangeRateSetting)throws Exception
	{ 	
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// The mapping name and namespace here must match the ExchangeRateSetting property
				// added further down.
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
				tempProp.type = PropertyInfo.VECTOR_CLASS;
				// Unlike RequireEventList, a null ExchangeRateSetting is not turned into NullSkip.
				// It is handed to setValue unchanged.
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
		return (SetExchangeRateResponseType)obj;
	}
	/**
	 * Async wrapper that delegates to SetExchangeRateOperation.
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
	/**
	 * Sends UpdateSettingFileRequest with the common fields, followed by FilePath and UpdateList,
	 * in that order.
	 */
	public UpdateSettingFileResponseType UpdateSettingFileOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final String FilePath,
		final UpdateListType UpdateList)throws Exception
	{ 	
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// The mapping name and namespace here must match the UpdateList property added
				// further down.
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
				// FilePath uses an empty namespace even though it is a plain string. The Id, SeqNo
				// and SessionID fields in this same request use the bruebox.xsd namespace.
				tempProp.namespace = "";
				tempProp.name = "FilePath";
				tempProp.type = PropertyInfo.STRING_CLASS;
				tempProp.setValue(FilePath);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "";
				tempProp.name = "UpdateList";
				tempProp.type = PropertyInfo.VECTOR_CLASS;
				// A null UpdateList is passed through unchanged, not replaced by NullSkip.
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
		return (UpdateSettingFileResponseType)obj;
	}
	/**
	 * Async wrapper that delegates to UpdateSettingFileOperation.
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
	/**
	 * Sends SetRestrictionRequest with the common fields and the Restrictions value.
	 */
	public SetRestrictionResponseType SetRestrictionOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final RestrictionsType Restrictions)throws Exception
	{ 	
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// The mapping name and namespace here must match the Restrictions property added
				// further down.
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
		return (SetRestrictionResponseType)obj;
	}
	/**
	 * Async wrapper that delegates to SetRestrictionOperation.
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
	/**
	 * Sends GetLastResponseRequest, which carries only Id, SeqNo and SessionID and needs no extra
	 * type mappings.
	 */
	public GetLastResponseResponseType GetLastResponseOperation(final String Id,
		final String SeqNo,
		final String SessionID)throws Exception
	{ 	
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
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
		return (GetLastResponseResponseType)obj;
	}
	/**
	 * Async wrapper that delegates to GetLastResponseOperation.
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
	/**
	 * Sends RASSpecialAPIRequest with the common fields, an Option and a Command. Unlike the other
	 * operations, this one has no Async counterpart.
	 */
	public RASSpecialAPIResponseType RASSpecialAPIOperation(final String Id,
		final String SeqNo,
		final String SessionID,
		final SpecialAPIOptionType Option,
		final CommandType Command)throws Exception
	{ 	
		WS_Profile profile = new WS_Profile();
		Object obj = execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() 
			{
				ExtendedSoapSerializationEnvelope env = createEnvelope();	
				
				// Both complex parameters are mapped under an empty namespace. The mapping names
				// must equal the property names Option and Command used below.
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
				// Option and Command carry their own classes as the property type, not
				// STRING_CLASS or VECTOR_CLASS. Null values for either are passed through
				// unchanged.
				tempProp.type = SpecialAPIOptionType.class;
				tempProp.setValue(Option);
				tempOutputSoapObject.addProperty(tempProp);
				
				tempProp = new PropertyInfo();
				tempProp.namespace = "";
				tempProp.name = "Command";
				tempProp.type = CommandType.class;
				tempProp.setValue(Command);
				tempOutputSoapObject.addProperty(tempProp);
				
				return env;
			}
			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope env, Object obj)throws Exception 
			{	
				// The reply is read from the RASSpecialAPIResponse element and cast to
				// RASSpecialAPIResponseType.
				return (RASSpecialAPIResponseType)getResult(RASSpecialAPIResponseType.class, obj, "RASSpecialAPIResponse", env);
			}

		},"RASSpecialAPIOperation", profile);
		return (RASSpecialAPIResponseType)obj;
	}
	
}
