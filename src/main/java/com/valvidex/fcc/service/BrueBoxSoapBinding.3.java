package com.valvidex.fcc.service;

import android.os.AsyncTask;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;

import java.math.BigInteger;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Client binding for the cash-handling SOAP service. Each operation builds an IWcfMethod that
 * describes its own request and response, then hands it to execute together with the operation
 * name and a fresh WS_Profile. Each ...Async variant only wraps the synchronous call in
 * executeAsync, so both paths send identical envelopes.
 */
public class BrueBoxSoapBinding {

    // Builds the request envelope for one operation and converts its raw response.
    interface IWcfMethod {

        /**
         * Called to produce the outgoing envelope. Implementations create a new envelope on every
         * call, so one instance never carries state over from a previous request.
         */
        ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;

        /**
         * Receives the raw result and the envelope it came from, and returns the typed response
         * object that the public method casts.
         */
        Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception;
    }

    /**
     * Request element order is Id, SeqNo, SessionID, Option. Properties go out in the order they
     * are added, so reordering these blocks changes the XML that is sent.
     */
    public InventoryResponseType InventoryOperation(final String Id, final String SeqNo, final String SessionID, final InventoryOptionType Option) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                // Maps the unqualified "Option" element to InventoryOptionType. The key uses the
                // empty namespace because the Option property below is added with namespace "",
                // and both must match or the complex type is not recognised.
                envelope.addMapping("", "Option", InventoryOptionType.class);
                SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "InventoryRequest");
                envelope.setOutputSoapObject(request);

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Id";
                    pi.type = PropertyInfo.STRING_CLASS;
                    // A null Id becomes NullSkip, so the element is left out instead of being sent
                    // empty. SeqNo below has no such guard, so a null SeqNo is passed to the
                    // serializer as is. The same pattern holds in every operation.
                    pi.setValue(Id == null ? SoapPrimitive.NullSkip : Id);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "SeqNo";
                    pi.type = PropertyInfo.STRING_CLASS;
                    // This value is always passed as given, null included, which marks SeqNo as a
                    // field every request sends.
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
                    // Complex-typed parameters sit in the empty namespace, while the string fields
                    // use the service namespace. Changing either side breaks the match with the
                    // addMapping calls.
                    pi.namespace = "";
                    pi.name = "Option";
                    pi.type = InventoryOptionType.class;
                    // Option has no NullSkip guard, unlike most optional complex fields in the
                    // other operations.
                    pi.setValue(Option);
                    request.addProperty(pi);
                }

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                // The element name "InventoryResponse" must match the response wrapper that
                // getResult unpacks into InventoryResponseType.
                return (InventoryResponseType) BrueBoxSoapBinding.this.getResult(InventoryResponseType.class, result, "InventoryResponse", envelope);
            }
        };

        // A new default profile is created per call, so no WS-* settings carry over between
        // operations.
        WS_Profile profile = new WS_Profile();

        return (InventoryResponseType) execute(wcfMethod, "InventoryOperation", profile);
    }

    /**
     * The captured final arguments are passed unchanged to InventoryOperation when the task runs.
     */
    public AsyncTask<Void, Void, OperationResult<InventoryResponseType>> InventoryOperationAsync(final String Id, final String SeqNo, final String SessionID, final InventoryOptionType Option) {

        return executeAsync(new Functions.IFunc<InventoryResponseType>() {
            public InventoryResponseType Func() throws Exception {
                return InventoryOperation(Id, SeqNo, SessionID, Option);
            }
        }, "InventoryOperation");
    }

    /**
     * Reset sends only the three common header fields, so the envelope needs no type mappings.
     */
    public ResetResponseType ResetOperation(final String Id, final String SeqNo, final String SessionID) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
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

        return (ResetResponseType) execute(wcfMethod, "ResetOperation", profile);
    }

    public AsyncTask<Void, Void, OperationResult<ResetResponseType>> ResetOperationAsync(final String Id, final String SeqNo, final String SessionID) {

        return executeAsync(new Functions.IFunc<ResetResponseType>() {
            public ResetResponseType Func() throws Exception {
                return ResetOperation(Id, SeqNo, SessionID);
            }
        }, "ResetOperation");
    }

    /**
     * Wire order is Id, SeqNo, SessionID, Option, Mix, IFCassette, RequireVerification, Partial,
     * Cash, COFBClearOption. Only SeqNo, Option and Cash are passed without a null check. Every
     * other nullable argument is dropped from the request when it is null.
     */
    public CollectResponseType CollectOperation(final String Id, final String SeqNo, final String SessionID, final CollectOptionType Option, final CollectOptionType Mix, final CollectOptionType IFCassette, final RequireVerificationType RequireVerification, final CollectPartialType Partial, final CashType Cash, final CollectOptionType COFBClearOption) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                // There is one mapping per complex element name. Mix, IFCassette and
                // COFBClearOption reuse CollectOptionType, but each element name still needs its
                // own entry.
                envelope.addMapping("", "Option", CollectOptionType.class);
                envelope.addMapping("", "Mix", CollectOptionType.class);
                envelope.addMapping("", "IFCassette", CollectOptionType.class);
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
                    pi.setValue(Option);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "";
                    pi.name = "Mix";
                    pi.type = CollectOptionType.class;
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
                    // Cash is sent even when null, unlike the other complex fields around it.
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
                return (CollectResponseType) BrueBoxSoapBinding.this.getResult(CollectResponseType.class, result, "CollectResponse", envelope);
            }
        };

        WS_Profile profile = new WS_Profile();

        return (CollectResponseType) execute(wcfMethod, "CollectOperation", profile);
    }

    /**
     * The parameter order matches CollectOperation exactly, because the arguments are forwarded
     * positionally.
     */
    public AsyncTask<Void, Void, OperationResult<CollectResponseType>> CollectOperationAsync(final String Id, final String SeqNo, final String SessionID, final CollectOptionType Option, final CollectOptionType Mix, final CollectOptionType IFCassette, final RequireVerificationType RequireVerification, final CollectPartialType Partial, final CashType Cash, final CollectOptionType COFBClearOption) {

        return executeAsync(new Functions.IFunc<CollectResponseType>() {
            public CollectResponseType Func() throws Exception {
                return CollectOperation(Id, SeqNo, SessionID, Option, Mix, IFCassette, RequireVerification, Partial, Cash, COFBClearOption);
            }
        }, "CollectOperation");
    }

    public CounterClearResponseType CounterClearOperation(final String Id, final String SeqNo, final String SessionID, final CounterClearOptionType Option) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                // Same empty-namespace mapping as Option in the inventory request, this time bound
                // to CounterClearOptionType.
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
                    pi.setValue(Option);
                    request.addProperty(pi);
                }

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                return (CounterClearResponseType) BrueBoxSoapBinding.this.getResult(CounterClearResponseType.class, result, "CounterClearResponse", envelope);
            }
        };

        WS_Profile profile = new WS_Profile();

        return (CounterClearResponseType) execute(wcfMethod, "CounterClearOperation", profile);
    }

    public AsyncTask<Void, Void, OperationResult<CounterClearResponseType>> CounterClearOperationAsync(final String Id, final String SeqNo, final String SessionID, final CounterClearOptionType Option) {

        return executeAsync(new Functions.IFunc<CounterClearResponseType>() {
            public CounterClearResponseType Func() throws Exception {
                return CounterClearOperation(Id, SeqNo, SessionID, Option);
            }
        }, "CounterClearOperation");
    }

    /**
     * Port is a BigInteger but goes on the wire as its decimal string. For example, a Port of 8080
     * is sent as "8080". Url, like SeqNo, is forwarded even when null.
     */
    public RegisterEventResponseType RegisterEventOperation(final String Id, final String SeqNo, final String SessionID, final String Url, final BigInteger Port, final StatusOptionType DestinationType, final StatusOptionType Encryption, final RequireEventListType RequireEventList) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
                // DestinationType and Encryption share StatusOptionType, so each element name
                // needs its own mapping entry.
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
                    // There is no NullSkip guard here, so a null Url is handed to the serializer
                    // directly.
                    pi.setValue(Url);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Port";
                    // This is declared STRING_CLASS because the value added below is
                    // Port.toString(), not the BigInteger itself.
                    pi.type = PropertyInfo.STRING_CLASS;
                    // A null Port is omitted rather than converted. Calling toString on null would
                    // throw, so the check must come first.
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
                    // The type is VECTOR_CLASS rather than RequireEventListType, so the list is
                    // serialized as a repeated sequence. The addMapping above still binds the
                    // element name to RequireEventListType.
                    pi.type = PropertyInfo.VECTOR_CLASS;
                    pi.setValue(RequireEventList == null ? SoapPrimitive.NullSkip : RequireEventList);
                    request.addProperty(pi);
                }

                return envelope;
            }

            public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
                return (RegisterEventResponseType) BrueBoxSoapBinding.this.getResult(RegisterEventResponseType.class, result, "RegisterEventResponse", envelope);
            }
        };

        WS_Profile profile = new WS_Profile();

        return (RegisterEventResponseType) execute(wcfMethod, "RegisterEventOperation", profile);
    }

    public AsyncTask<Void, Void, OperationResult<RegisterEventResponseType>> RegisterEventOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Url, final BigInteger Port, final StatusOptionType DestinationType, final StatusOptionType Encryption, final RequireEventListType RequireEventList) {

        return executeAsync(new Functions.IFunc<RegisterEventResponseType>() {
            public RegisterEventResponseType Func() throws Exception {
                return RegisterEventOperation(Id, SeqNo, SessionID, Url, Port, DestinationType, Encryption, RequireEventList);
            }
        }, "RegisterEventOperation");
    }

    /**
     * This mirrors RegisterEventOperation up to Port. It has no event-list or option fields, so it
     * needs no type mappings. Url and Port should match the values that were registered for the
     * same endpoint.
     */
    public UnRegisterEventResponseType UnRegisterEventOperation(final String Id, final String SeqNo, final String SessionID, final String Url, final BigInteger Port) throws Exception {

        IWcfMethod wcfMethod = new IWcfMethod() {
            public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {

                ExtendedSoapSerializationEnvelope envelope = BrueBoxSoapBinding.this.createEnvelope();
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
                    pi.setValue(Url);
                    request.addProperty(pi);
                }

                {
                    PropertyInfo pi = new PropertyInfo();
                    pi.namespace = "http://www.glory.co.jp/bruebox.xsd";
                    pi.name = "Port";
                    pi.type = PropertyInfo.STRING_CLASS;
                    // Same string conversion and null omission as Port in the register request.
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

        // Unlike the other operations, this one has no Async wrapper, so callers must run it off
        // the UI thread themselves.
        return (UnRegisterEventResponseType) execute(wcfMethod, "UnRegisterEventOperation", profile);
    }

}
