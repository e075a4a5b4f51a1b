package com.valvidex.fcc.service;

import android.os.AsyncTask;
import android.util.Log;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;

import java.math.BigInteger;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.transport.Transport;

public class BrueBoxSoapBinding {
    private boolean enableLogging;
	IServiceEvents callback;
	
	/**
	 * Async wrapper. It calls RASSpecialAPIOperation on a worker thread and reports the result
	 * through callback.
	 */
	public AsyncTask<Void, Void, OperationResult<RASSpecialAPIResponseType>> RASSpecialAPIOperationAsync(final String Id, final String SeqNo, final String SessionID, final SpecialAPIOptionType Option, final CommandType Command) {
        return executeAsync(new Functions.IFunc<RASSpecialAPIResponseType>() {
            public RASSpecialAPIResponseType Func() throws Exception {
                return RASSpecialAPIOperation(Id, SeqNo, SessionID, Option, Command);
            }
        }, "RASSpecialAPIOperation");
    }
	
	/**
	 * Sends UpdateDeviceCassetteSettingRequest and maps the reply to
	 * UpdateDeviceCassetteSettingResponseType. The properties are added in the same order the
	 * request lists them: Id, SeqNo, SessionID, then the settings.
	 */
	public UpdateDeviceCassetteSettingResponseType UpdateDeviceCassetteSettingOperation(final String Id, final String SeqNo, final String SessionID, final DeviceCassetteSettingsType DeviceCassetteSettings) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (UpdateDeviceCassetteSettingResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // The complex type is registered on the envelope before the request is built so
                // the serializer knows how to write DeviceCassetteSettings. It is mapped under the
                // empty namespace to match its property below.
                envelope.addMapping("", "DeviceCassetteSettings", DeviceCassetteSettingsType.class);
                SoapObject request = new SoapObject("http://www.device-vendor.example/bruebox.xsd", "UpdateDeviceCassetteSettingRequest");
                envelope.setOutputSoapObject(request);

                PropertyInfo pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("Id");
                pi.setType(PropertyInfo.STRING_CLASS);
                // A null Id is swapped for SoapPrimitive.NullSkip instead of being passed on.
                // SeqNo below gets no such substitution and is always passed as given, even when
                // null.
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
                // This property is in the empty namespace, unlike Id, SeqNo and SessionID. The
                // namespace must stay in step with the addMapping call above or the element will
                // not match its registered type.
                pi.setNamespace("");
                pi.setName("DeviceCassetteSettings");
                // The settings are sent as a vector-typed property. The value object is handed to
                // the serializer unchanged.
                pi.setType(PropertyInfo.VECTOR_CLASS);
                pi.setValue(DeviceCassetteSettings);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                return getResult(UpdateDeviceCassetteSettingResponseType.class, result, "UpdateDeviceCassetteSettingResponse", envelope);
            }
        }, "UpdateDeviceCassetteSettingOperation", profile);
    }
	
	/**
	 * Async form of UpdateDeviceCassetteSettingOperation. The result or exception arrives in
	 * callback.Completed.
	 */
	public AsyncTask<Void, Void, OperationResult<UpdateDeviceCassetteSettingResponseType>> UpdateDeviceCassetteSettingOperationAsync(final String Id, final String SeqNo, final String SessionID, final DeviceCassetteSettingsType DeviceCassetteSettings) {
        return executeAsync(new Functions.IFunc<UpdateDeviceCassetteSettingResponseType>() {
            public UpdateDeviceCassetteSettingResponseType Func() throws Exception {
                return UpdateDeviceCassetteSettingOperation(Id, SeqNo, SessionID, DeviceCassetteSettings);
            }
        }, "UpdateDeviceCassetteSettingOperation");
    }
	
	/**
	 * Sends StartSealingRequest with only the three common header fields.
	 */
	public StartSealingResponseType StartSealingOperation(final String Id, final String SeqNo, final String SessionID) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (StartSealingResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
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
                return getResult(StartSealingResponseType.class, result, "StartSealingResponse", envelope);
            }
        }, "StartSealingOperation", profile);
    }
	
	/**
	 * Async form of StartSealingOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<StartSealingResponseType>> StartSealingOperationAsync(final String Id, final String SeqNo, final String SessionID) {
        return executeAsync(new Functions.IFunc<StartSealingResponseType>() {
            public StartSealingResponseType Func() throws Exception {
                return StartSealingOperation(Id, SeqNo, SessionID);
            }
        }, "StartSealingOperation");
    }
	
	/**
	 * Sends UpdateCheckRequest and returns the ResultCode as a BigInteger, or null when ResultCode
	 * is missing or of another type.
	 */
	public BigInteger UpdateCheckOperation(final String Date, final String UpdateTarget) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (BigInteger)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                SoapObject request = new SoapObject("http://www.device-vendor.example/bruebox.xsd", "UpdateCheckRequest");
                envelope.setOutputSoapObject(request);

                PropertyInfo pi = new PropertyInfo();
                pi.setNamespace("http://www.device-vendor.example/bruebox.xsd");
                pi.setName("Date");
                pi.setType(PropertyInfo.STRING_CLASS);
                // Date and UpdateTarget are both passed as given, with no null substitution. This
                // request carries no Id, SeqNo or SessionID.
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

            // This response is read field by field rather than through getResult. Only ResultCode
            // is used. A SoapPrimitive is parsed as a decimal integer, so a non-numeric value
            // throws NumberFormatException out of execute. An existing BigInteger is returned as
            // is. Anything else, including a missing property, yields null, so callers must handle
            // a null result.
            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // The cast assumes the body is a SoapObject. Any other non-fault body type raises
                // ClassCastException.
                Object obj = ((SoapObject)result).getProperty("ResultCode");
                if (obj instanceof SoapPrimitive) {
                    SoapPrimitive cfg = (SoapPrimitive)obj;
                    return new BigInteger(cfg.toString());
                }
                if (obj != null && obj instanceof BigInteger)
                    return (BigInteger)obj;
                return null;
            }
        }, "UpdateCheckOperation", profile);
    }
	
	/**
	 * Async form of UpdateCheckOperation. The OperationResult may carry a null value.
	 */
	public AsyncTask<Void, Void, OperationResult<BigInteger>> UpdateCheckOperationAsync(final String Date, final String UpdateTarget) {
        return executeAsync(new Functions.IFunc<BigInteger>() {
            public BigInteger Func() throws Exception {
                return UpdateCheckOperation(Date, UpdateTarget);
            }
        }, "UpdateCheckOperation");
    }
	
	/**
	 * Sends AutoRebootChangeRequest. Enable and Time follow the three common fields, in that
	 * order.
	 */
	public AutoRebootChangeResponseType AutoRebootChangeOperation(final String Id, final String SeqNo, final String SessionID, final AutoRebootEnableType Enable, final AutoRebootTimeType Time) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (AutoRebootChangeResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // Both complex types are mapped under the empty namespace, matching the Enable and
                // Time properties added below.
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
                // Enable is passed as given. Time, by contrast, is replaced by NullSkip when null.
                pi.setValue(Enable);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("");
                pi.setName("Time");
                pi.setType(AutoRebootTimeType.class);
                pi.setValue(Time == null ? SoapPrimitive.NullSkip : Time);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                return getResult(AutoRebootChangeResponseType.class, result, "AutoRebootChangeResponse", envelope);
            }
        }, "AutoRebootChangeOperation", profile);
    }
	
	/**
	 * Async form of AutoRebootChangeOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<AutoRebootChangeResponseType>> AutoRebootChangeOperationAsync(final String Id, final String SeqNo, final String SessionID, final AutoRebootEnableType Enable, final AutoRebootTimeType Time) {
        return executeAsync(new Functions.IFunc<AutoRebootChangeResponseType>() {
            public AutoRebootChangeResponseType Func() throws Exception {
                return AutoRebootChangeOperation(Id, SeqNo, SessionID, Enable, Time);
            }
        }, "AutoRebootChangeOperation");
    }
	
	/**
	 * Sends LanguageChangeRequest. The order is Id, SeqNo, SessionID, Language, Option.
	 */
	public LanguageChangeResponseType LanguageChangeOperation(final String Id, final String SeqNo, final String SessionID, final String Language, final LanguageChangeOptionType Option) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (LanguageChangeResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // Option is registered under the empty namespace to match its property below. A
                // null Option is replaced by NullSkip.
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
                // Language keeps the schema namespace and is passed as given, with no null
                // substitution.
                pi.setValue(Language);
                request.addProperty(pi);

                pi = new PropertyInfo();
                pi.setNamespace("");
                pi.setName("Option");
                pi.setType(LanguageChangeOptionType.class);
                pi.setValue(Option == null ? SoapPrimitive.NullSkip : Option);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                return getResult(LanguageChangeResponseType.class, result, "LanguageChangeResponse", envelope);
            }
        }, "LanguageChangeOperation", profile);
    }
	
	/**
	 * Async form of LanguageChangeOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<LanguageChangeResponseType>> LanguageChangeOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Language, final LanguageChangeOptionType Option) {
        return executeAsync(new Functions.IFunc<LanguageChangeResponseType>() {
            public LanguageChangeResponseType Func() throws Exception {
                return LanguageChangeOperation(Id, SeqNo, SessionID, Language, Option);
            }
        }, "LanguageChangeOperation");
    }
	
	/**
	 * Sends GetSettingFileRequest for the given FileName.
	 */
	public GetSettingFileResponseType GetSettingFileOperation(final String Id, final String SeqNo, final String SessionID, final String FileName) throws Exception {
        WS_Profile profile = new WS_Profile();
        return (GetSettingFileResponseType)execute(new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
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
                // FileName, unlike the other string fields here, is placed in the empty namespace.
                pi.setNamespace("");
                pi.setName("FileName");
                pi.setType(PropertyInfo.STRING_CLASS);
                pi.setValue(FileName);
                request.addProperty(pi);

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                return getResult(GetSettingFileResponseType.class, result, "GetSettingFileResponse", envelope);
            }
        }, "GetSettingFileOperation", profile);
    }
	
	/**
	 * Async form of GetSettingFileOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<GetSettingFileResponseType>> GetSettingFileOperationAsync(final String Id, final String SeqNo, final String SessionID, final String FileName) {
        return executeAsync(new Functions.IFunc<GetSettingFileResponseType>() {
            public GetSettingFileResponseType Func() throws Exception {
                return GetSettingFileOperation(Id, SeqNo, SessionID, FileName);
            }
        }, "GetSettingFileOperation");
    }
	
	/**
	 * Runs one synchronous SOAP call. It builds the envelope, sends it and hands the response body
	 * to the method's ProcessResult. It blocks the calling thread, so call it off the UI thread;
	 * the Async variants do this through executeAsync.
	 */
	protected Object execute(IWcfMethod wcfMethod, String MethodName, WS_Profile profile) throws Exception {
        Transport transport = createTransport();
        // Dumps are captured only when enableLogging is set. The same flag later decides whether
        // they are written to the log.
        transport.debug = this.enableLogging;
        ExtendedSoapSerializationEnvelope envelope = wcfMethod.CreateSoapEnvelope();
        try {
            sendRequest(MethodName, envelope, transport, profile);
		} finally {
            if (transport.debug) {
                if (transport.requestDump != null)
                    Log.i("requestDump", transport.requestDump);
                if (transport.responseDump != null)
                    Log.i("responseDump", transport.responseDump);
            }
        }

        // The envelope is read only after sendRequest returns normally. bodyIn holds either the
        // parsed response or a SoapFault.
        Object result = envelope.bodyIn;
        // A SOAP fault is turned into an exception here, so ProcessResult only ever sees non-fault
        // bodies. convertToException currently returns the fault itself. A subclass can override
        // it to map faults to its own exception types.
        if (result instanceof SoapFault) throw convertToException((SoapFault)result, envelope);
        else {
            return wcfMethod.ProcessResult(envelope, result);
        }
    }
	
	/**
	 * One SOAP operation split into two steps. CreateSoapEnvelope builds the request.
	 * ProcessResult converts the non-fault response body into the return value.
	 */
	interface  IWcfMethod {
        ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
        Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception;
    }
	
	/**
	 * Wraps a blocking call in an AsyncTask that has already been started. Under AsyncTask rules,
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a worker.
	 * callback must be set before any Async method is called, because it is used without a null
	 * check both before and after the call.
	 */
	protected <T> AsyncTask<Void, Void, OperationResult<T>> executeAsync(final Functions.IFunc<T> call, final String methodName){
		return new AsyncTask<Void, Void, OperationResult<T>>() {
            @Override
            protected void onPreExecute() {
                callback.Starting();
            }

            @Override
            protected OperationResult<T> doInBackground(Void... params) {
                // Exceptions from the call are caught and stored in the result instead of being
                // rethrown. Callers must check the exception on the OperationResult passed to
                // Completed rather than expect a failure to propagate. The method name is set
                // first, so it is present even when the call fails.
                OperationResult<T> result = new OperationResult<T>();
                try {
                    result.setMethodName(methodName);
                    result.setResult(call.Func());
                } catch (Exception e) {
                    e.printStackTrace();
                    result.setException(e);
                }
                return result;
            }
			
            @Override
            protected void onPostExecute(OperationResult<T> result) {
                // Completed is called for both success and failure, always after Starting.
                callback.Completed(result);
            }
        }.execute();
	}
	
	/**
	 * The hook that turns a SOAP fault into the exception thrown by execute. By default it returns
	 * the fault unchanged.
	 */
	protected Exception convertToException(SoapFault fault, ExtendedSoapSerializationEnvelope envelope) {
        return fault;
    }
}
