package com.valvidex.fcc.service;

import android.os.AsyncTask;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;

import java.math.BigInteger;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class BrueBoxSoapBinding {
	
	/**
	 * Each operation supplies one of these to execute. CreateSoapEnvelope builds the outgoing
	 * request, and ProcessResult turns the raw reply into the typed response object.
	 */
	interface IWcfMethod {
        ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
        Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception;
    }

    /**
     * Runs UnRegisterEventOperation on an AsyncTask. The arguments are captured when the task is
     * created, and the outcome is delivered wrapped in an OperationResult.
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
     * Sends an EventNotificationStatusRequest with Id, SeqNo, SessionID, Url and Port, then
     * returns the parsed EventNotificationStatusResponse.
     */
    public EventNotificationStatusResponseType EventNotificationStatusOperation(String Id, String SeqNo, String SessionID, String Url, BigInteger Port) throws Exception {
    	// A fresh profile is created on each call, so no settings from it are shared between
    	// calls.
    	WS_Profile profile = new WS_Profile();
        return (EventNotificationStatusResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                SoapObject request = new SoapObject("http://www.vendor.example/bruebox.xsd", "EventNotificationStatusRequest");
                // The request is attached to the envelope before its properties are added.
                // Properties added afterwards still appear, because the envelope holds the same
                // object.
                envelope.setOutputSoapObject(request);
                PropertyInfo info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Id";
                info.type = PropertyInfo.STRING_CLASS;
                Object inputValue = Id;
                // Id, SessionID and Port are the only fields here mapped to NullSkip when null, so
                // a null among them drops the element from the request.
                if(Id == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                info.setValue(inputValue);
                
                
                
                // Properties are serialized in the order they are added, so this order sets the
                // element order in the XML. Keep it aligned with the schema sequence.
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "SeqNo";
                info.type = PropertyInfo.STRING_CLASS;
                // SeqNo is passed through as is, with no NullSkip check, so a null SeqNo does not
                // take the NullSkip path that Id and SessionID take.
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
                // Url is set directly, without the null check used for Id and SessionID, so a null
                // Url does not take the NullSkip path either.
                info.setValue(Url);
                
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                info.namespace = "http://www.vendor.example/bruebox.xsd";
                info.name = "Port";
                info.type = PropertyInfo.STRING_CLASS;
                // Port is typed as a string on the wire, so a non-null BigInteger is sent as its
                // decimal text, for example 8080 becomes "8080".
                inputValue = Port;
                // A null Port becomes NullSkip, so the Port element is left out of the request
                // entirely rather than sent empty.
                if(Port == null)
                {
                    inputValue = SoapPrimitive.NullSkip;
                }
                else
                {
                    inputValue = Port.toString();
                }
                info.setValue(inputValue);
                
                
                
                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                // The reply is read as an element named EventNotificationStatusResponse. The name
                // must match the service response, or parsing fails.
                return getResult(EventNotificationStatusResponseType.class,result, "EventNotificationStatusResponse", envelope);
            }
        }, "EventNotificationStatusOperation", profile);
    }
    
    /**
     * Asynchronous form of EventNotificationStatusOperation; it calls the synchronous method on
     * the task's worker.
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
     * Sends a LoginUserRequest with Id, SeqNo and User. User is not null-checked, so a null User
     * does not take the NullSkip path.
     */
    public LoginUserResponseType LoginUserOperation(String Id, String SeqNo, String User) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (LoginUserResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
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
                info.setValue(User);
                
                
                
                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                return getResult(LoginUserResponseType.class,result, "LoginUserResponse", envelope);
            }
        }, "LoginUserOperation", profile);
    }
    
    /**
     * Asynchronous form of LoginUserOperation, with the same arguments captured as final values.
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
     * Sends a LogoutUserRequest carrying only Id and SeqNo; no session field is included in this
     * request.
     */
    public LogoutUserResponseType LogoutUserOperation(String Id, String SeqNo) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (LogoutUserResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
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
                info.setValue(SeqNo);
                
                

                request.addProperty(info);
                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception
            {
                return getResult(LogoutUserResponseType.class,result, "LogoutUserResponse", envelope);
            }
        }, "LogoutUserOperation", profile);
    }
    
    /**
     * Asynchronous form of LogoutUserOperation.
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
     * Sends a RomVersionRequest with Id, SeqNo and SessionID and returns the parsed
     * RomVersionResponse.
     */
    public RomVersionResponseType RomVersionOperation(String Id, String SeqNo, String SessionID) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (RomVersionResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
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
                return getResult(RomVersionResponseType.class,result, "RomVersionResponse", envelope);
            }
        }, "RomVersionOperation", profile);
    }
    
    /**
     * Asynchronous form of RomVersionOperation.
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
     * Sends the StartDownload request with Id, SeqNo and SessionID.
     */
    public StartDownloadResponseType StartDownloadOperation(String Id, String SeqNo, String SessionID) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (StartDownloadResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // The request element is named StartDownload, without the Request suffix most
                // other operations use. The response is still read as StartDownloadResponse.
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
                return getResult(StartDownloadResponseType.class,result, "StartDownloadResponse", envelope);
            }
        }, "StartDownloadOperation", profile);
    }
    
    /**
     * Asynchronous form of StartDownloadOperation.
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
     * Sends the StartLogread request with Id, SeqNo and SessionID.
     */
    public StartLogreadResponseType StartLogreadOperation(String Id, String SeqNo, String SessionID) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (StartLogreadResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                // The request element is named StartLogread, without the Request suffix, so it
                // must match the name the service expects for this operation.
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
                return getResult(StartLogreadResponseType.class,result, "StartLogreadResponse", envelope);
            }
        }, "StartLogreadOperation", profile);
    }
    
    /**
     * Asynchronous form of StartLogreadOperation.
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
     * Sends an UpdateManualDepositTotalRequest. Four string fields come first, then the complex
     * DepositCurrency and ForeignAmount values, each dropped from the request when null.
     */
    public UpdateManualDepositTotalResponseType UpdateManualDepositTotalOperation(String Id, String SeqNo, String SessionID, String Amount, DepositCurrencyType DepositCurrency, ForeignAmountType ForeignAmount) throws Exception {
    	WS_Profile profile = new WS_Profile();
        return (UpdateManualDepositTotalResponseType)execute(new IWcfMethod()
        {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope()
            {
                ExtendedSoapSerializationEnvelope envelope = createEnvelope();
                
                // These mappings register the complex types with the envelope under an empty
                // namespace. They must match the empty namespace given to the DepositCurrency and
                // ForeignAmount properties further down, or the serializer cannot pair them.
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
                // Amount is sent as a string exactly as given by the caller; no numeric formatting
                // or null check is applied here.
                info.setValue(Amount);
                
                
                request.addProperty(info);
                info = new PropertyInfo();
                // DepositCurrency and ForeignAmount carry an empty namespace, unlike the other
                // fields, which use the bruebox schema namespace. The mappings added at the top of
                // this method rely on that.
                info.namespace = "";
                info.name = "DepositCurrency";
                // DepositCurrency is declared with the vector property type rather than its own
                // class, so it is serialized through the vector path.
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
                // ForeignAmount is declared with its own class as the property type, which the
                // ForeignAmount mapping added above resolves.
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
                return getResult(UpdateManualDepositTotalResponseType.class,result, "UpdateManualDepositTotalResponse", envelope);
            }
        }, "UpdateManualDepositTotalOperation", profile);
    }
    
    /**
     * Asynchronous form of UpdateManualDepositTotalOperation, with all six arguments captured as
     * final values.
     */
    public AsyncTask<Void, Void, OperationResult<UpdateManualDepositTotalResponseType>> UpdateManualDepositTotalOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Amount, final DepositCurrencyType DepositCurrency, final ForeignAmountType ForeignAmount) {
        return executeAsync(new Functions.IFunc<UpdateManualDepositTotalResponseType>() {
            public UpdateManualDepositTotalResponseType Func() throws Exception
            {
                return UpdateManualDepositTotalOperation(Id, SeqNo, SessionID, Amount, DepositCurrency, ForeignAmount);
            }
        }, "UpdateManualDepositTotalOperation");
    }
    
}
