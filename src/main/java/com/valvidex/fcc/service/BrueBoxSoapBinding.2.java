package com.valvidex.fcc.service;

import android.os.AsyncTask;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

/**
 * Typed SOAP client for the cash-device service; each operation builds a request element in the
 * bruebox.xsd namespace and unwraps the reply with the matching response type, and each has an
 * Async twin that runs the same call through executeAsync.
 */
public class BrueBoxSoapBinding
{
	/**
	 * Split between building the request and reading the reply so that execute can run the
	 * transport step between them; both halves may throw and execute receives whatever they throw.
	 */
	interface IWcfMethod
	{
		ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
		Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception;
	}

	/**
	 * Synchronous call that blocks until the reply is read, so on Android it must not be run on
	 * the main thread; use ChangeOperationAsync there.
	 */
	public ChangeResponseType ChangeOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final java.lang.String Amount, final CashinOptionType Option, final CashType Cash, final ForeignCurrencyRequestType ForeignCurrency) throws Exception
	{
		// A new default profile is made for every call, so no profile settings are shared between
		// calls.
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// These mappings tie the unqualified element names to their classes so that
				// complex values are serialized with their own fields; they use the empty
				// namespace to match the PropertyInfo entries below.
				soapEnvelope.addMapping("", "Option", CashinOptionType.class);
				soapEnvelope.addMapping("", "Cash", CashType.class);
				soapEnvelope.addMapping("", "ForeignCurrency", ForeignCurrencyRequestType.class);

				SoapObject rpc = new SoapObject("http://www.cashdevice.example/bruebox.xsd", "ChangeRequest");
				soapEnvelope.setOutputSoapObject(rpc);

				PropertyInfo pInfo;

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "Id";
				pInfo.type = PropertyInfo.STRING_CLASS;
				// A null Id is replaced by SoapPrimitive.NullSkip so the element is left out of
				// the request instead of being written as an empty or nil element.
				pInfo.setValue(Id != null ? Id : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "http://www.cashdevice.example/bruebox.xsd";
				pInfo.name = "SeqNo";
				pInfo.type = PropertyInfo.STRING_CLASS;
				// SeqNo has no NullSkip fallback, unlike Id and SessionID, so a null SeqNo is
				// handed to the serializer as null rather than being skipped.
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
				// Amount is sent as a string and has no NullSkip fallback either, so a null amount
				// is not skipped.
				pInfo.setValue(Amount);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				// Complex children use the empty namespace while the string fields use
				// bruebox.xsd; this namespace has to agree with the addMapping call above.
				pInfo.namespace = "";
				pInfo.name = "Option";
				pInfo.type = CashinOptionType.class;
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
				// The "ChangeResponse" name given to getResult has to match the reply element the
				// service sends, or the result cannot be unwrapped into ChangeResponseType.
				return getResult(ChangeResponseType.class, inResult, "ChangeResponse", soapEnvelope);
			}};
		// The cast holds only because ProcessResult returns whatever getResult builds for
		// ChangeResponseType; if the class passed to getResult changes, the cast must change with
		// it.
		return (ChangeResponseType)execute(wcfHandler, "ChangeOperation", wsProfile);
	}
	/**
	 * Parameters are final because the anonymous IFunc captures them; the work happens later, when
	 * the returned AsyncTask runs.
	 */
	public AsyncTask<Void, Void, OperationResult<ChangeResponseType>> ChangeOperationAsync(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final java.lang.String Amount, final CashinOptionType Option, final CashType Cash, final ForeignCurrencyRequestType ForeignCurrency)
	{
		return executeAsync(new Functions.IFunc<ChangeResponseType>() {
			@Override
			public ChangeResponseType Func() throws Exception {
				// This delegates to the synchronous method, so both paths send an identical
				// request.
				return ChangeOperation(Id, SeqNo, SessionID, Amount, Option, Cash, ForeignCurrency);
			}
			}, "ChangeOperation");
	}

	/**
	 * Cancels a change transaction; it takes the same identifiers as ChangeOperation plus Option,
	 * and sends no amount or cash.
	 */
	public ChangeCancelResponseType ChangeCancelOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final CashinOptionType Option) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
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
				pInfo.setValue(Option != null ? Option : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				return getResult(ChangeCancelResponseType.class, inResult, "ChangeCancelResponse", soapEnvelope);
			}};
		return (ChangeCancelResponseType)execute(wcfHandler, "ChangeCancelOperation", wsProfile);
	}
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
	 * Starts a cash-in; Option and ForeignCurrency are left out of the request when they are null.
	 */
	public StartCashinResponseType StartCashinOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final CashinOptionType Option, final ForeignCurrencyRequestType ForeignCurrency) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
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
				pInfo.setValue(ForeignCurrency != null ? ForeignCurrency : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				return getResult(StartCashinResponseType.class, inResult, "StartCashinResponse", soapEnvelope);
			}};
		return (StartCashinResponseType)execute(wcfHandler, "StartCashinOperation", wsProfile);
	}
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
	 * Ends a cash-in; it sends the same fields as ChangeCancelOperation, but in an
	 * EndCashinRequest element.
	 */
	public EndCashinResponseType EndCashinOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final CashinOptionType Option) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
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
				pInfo.setValue(Option != null ? Option : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				return getResult(EndCashinResponseType.class, inResult, "EndCashinResponse", soapEnvelope);
			}};
		return (EndCashinResponseType)execute(wcfHandler, "EndCashinOperation", wsProfile);
	}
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
	 * Only the three identifiers are sent, so no type mappings are registered before the request
	 * is built.
	 */
	public CashinCancelResponseType CashinCancelOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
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
				pInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				return getResult(CashinCancelResponseType.class, inResult, "CashinCancelResponse", soapEnvelope);
			}};
		return (CashinCancelResponseType)execute(wcfHandler, "CashinCancelOperation", wsProfile);
	}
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
	 * Pays out cash, with an optional Delay.
	 */
	public CashoutResponseType CashoutOperation(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final DelayOptionType Delay, final CashType Cash) throws Exception
	{
		WS_Profile wsProfile = new WS_Profile();
		IWcfMethod wcfHandler = new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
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
				// A null Delay is left out of the request.
				pInfo.setValue(Delay != null ? Delay : SoapPrimitive.NullSkip);
				rpc.addProperty(pInfo);

				pInfo = new PropertyInfo();
				pInfo.namespace = "";
				pInfo.name = "Cash";
				pInfo.type = CashType.class;
				// Cash has no NullSkip fallback here, unlike in ChangeOperation, so a null Cash is
				// passed to the serializer as null.
				pInfo.setValue(Cash);
				rpc.addProperty(pInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope soapEnvelope, Object inResult) throws Exception {
				return getResult(CashoutResponseType.class, inResult, "CashoutResponse", soapEnvelope);
			}};
		return (CashoutResponseType)execute(wcfHandler, "CashoutOperation", wsProfile);
	}
	public AsyncTask<Void, Void, OperationResult<CashoutResponseType>> CashoutOperationAsync(final java.lang.String Id, final java.lang.String SeqNo, final java.lang.String SessionID, final DelayOptionType Delay, final CashType Cash)
	{
		return executeAsync(new Functions.IFunc<CashoutResponseType>() {
			@Override
			public CashoutResponseType Func() throws Exception {
				return CashoutOperation(Id, SeqNo, SessionID, Delay, Cash);
			}
			}, "CashoutOperation");
	}
}
