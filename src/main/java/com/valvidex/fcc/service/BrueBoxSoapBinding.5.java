package com.valvidex.fcc.service;

import android.os.AsyncTask;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

// Operation wrappers of the BrueBox SOAP binding: each synchronous call builds its request envelope,
// runs it and casts the result, and each Async variant wraps that call in a task.
public class BrueBoxSoapBinding
{
	//region Internals Class
	interface IWcfMethod
	{
		/**
		 * Called by execute to build the outgoing envelope. Each call returns a new envelope
		 * holding its own request object.
		 */
		ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;

		/**
		 * Turns the raw call result into the typed response object. The envelope is passed in so
		 * the mappings registered while building the request are available when reading the reply.
		 */
		Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception;
	}

	/**
	 * Builds a RefreshSalesTotalRequest with four string fields and runs it synchronously on the
	 * calling thread. It throws whatever execute or the result handling throws.
	 */
	public RefreshSalesTotalResponseType RefreshSalesTotalOperation(final String Id, final String SeqNo, final String SessionID, final String Amount) throws Exception {
		// A fresh profile is made per call, so no profile state is shared between operations.
		final WS_Profile ws_profile = new WS_Profile();
		// The operation name passed to execute is the literal "RefreshSalesTotalOperation". The
		// Async wrapper passes the same name, so the two stay paired.
		return (RefreshSalesTotalResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				SoapObject request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "RefreshSalesTotalRequest");
				// The request object is attached to the envelope before its properties are filled.
				// The properties are added to the same instance afterwards, so the envelope still
				// sends all of them.
				soapEnvelope.setOutputSoapObject(request);
				PropertyInfo propertyInfo;
				// Properties are written in the order they are added, so Id, SeqNo, SessionID and
				// Amount keep this sequence in the request element. Reordering the addProperty
				// calls reorders the XML.
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Id";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				// A null Id is replaced with SoapPrimitive.NullSkip instead of being passed as
				// null, while SeqNo and Amount below are passed as given, null included. Keep this
				// per-field difference when editing, because the two cases are serialized
				// differently.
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
				// SessionID gets the same NullSkip substitution as Id. Only these two string
				// fields get it in every operation of this binding.
				propertyInfo.setValue(SessionID != null ? SessionID : SoapPrimitive.NullSkip);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "http://www.glory.co.jp/bruebox.xsd";
				propertyInfo.name = "Amount";
				propertyInfo.type = PropertyInfo.STRING_CLASS;
				propertyInfo.setValue(Amount);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				// The element name passed here must match the response element this operation
				// returns. The cast fails with a ClassCastException if getResult yields another
				// type.
				return (RefreshSalesTotalResponseType) getResult(RefreshSalesTotalResponseType.class, rawResult, "RefreshSalesTotalResponse", envelope);
			}
		}, "RefreshSalesTotalOperation", ws_profile);
	}

	/**
	 * The task calls the synchronous method, so it builds the same envelope and null handling. The
	 * outcome is delivered as an OperationResult instead of being thrown.
	 */
	public AsyncTask<Void, Void, OperationResult<RefreshSalesTotalResponseType>> RefreshSalesTotalOperationAsync(final String Id, final String SeqNo, final String SessionID, final String Amount){
		// Parameters are captured as finals, so the task sends the values as they were when it was
		// created.
		return executeAsync(new Functions.IFunc<RefreshSalesTotalResponseType>() {
			@Override
			public RefreshSalesTotalResponseType Func() throws Exception {
				return RefreshSalesTotalOperation(Id, SeqNo, SessionID, Amount);
			}
		}, "RefreshSalesTotalOperation");
	}

	/**
	 * This sends a ReturnCashRequest. Option is an unqualified complex element, and it is passed
	 * as given even when null.
	 */
	public ReturnCashResponseType ReturnCashOperation(final String Id, final String SeqNo, final String SessionID, final ReturnCashOptionType Option) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (ReturnCashResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// The mapping is registered with an empty namespace to match the Option property
				// below, whose namespace is also empty. The complex parameters are unqualified
				// while the string fields use the bruebox.xsd namespace. If the two namespaces
				// disagree, the envelope has no mapping for the element it writes.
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
				// The empty namespace must stay in step with the addMapping call above. Do not
				// change it to the bruebox.xsd namespace like the string fields.
				propertyInfo.namespace = "";
				propertyInfo.name = "Option";
				propertyInfo.type = ReturnCashOptionType.class;
				propertyInfo.setValue(Option);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				return (ReturnCashResponseType) getResult(ReturnCashResponseType.class, rawResult, "ReturnCashResponse", envelope);
			}
		}, "ReturnCashOperation", ws_profile);
	}

	/**
	 * This is the async counterpart of ReturnCashOperation, using the same operation name.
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
	 * This sends an EnableDenomRequest carrying a Cash element. Cash is passed without null
	 * substitution.
	 */
	public EnableDenomResponseType EnableDenomOperation(final String Id, final String SeqNo, final String SessionID, final CashType Cash) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (EnableDenomResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// The Cash mapping uses the empty namespace, matching the Cash property's
				// namespace below.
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
				propertyInfo.setValue(Cash);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				return (EnableDenomResponseType) getResult(EnableDenomResponseType.class, rawResult, "EnableDenomResponse", envelope);
			}
		}, "EnableDenomOperation", ws_profile);
	}

	/**
	 * This is the async counterpart of EnableDenomOperation.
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
	 * This mirrors EnableDenomOperation field for field. Only the request and response element
	 * names differ, so changes to one usually belong in both.
	 */
	public DisableDenomResponseType DisableDenomOperation(final String Id, final String SeqNo, final String SessionID, final CashType Cash) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (DisableDenomResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// This uses the same empty-namespace mapping as EnableDenom, because the Cash
				// parameter is shared in shape.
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
				propertyInfo.setValue(Cash);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				return (DisableDenomResponseType) getResult(DisableDenomResponseType.class, rawResult, "DisableDenomResponse", envelope);
			}
		}, "DisableDenomOperation", ws_profile);
	}

	/**
	 * This is the async counterpart of DisableDenomOperation.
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
	 * This sends a PowerControlRequest with an unqualified Option element, built the same way as
	 * ReturnCash but with PowerControlOptionType.
	 */
	public PowerControlResponseType PowerControlOperation(final String Id, final String SeqNo, final String SessionID, final PowerControlOptionType Option) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (PowerControlResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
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
				propertyInfo.setValue(Option);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				return (PowerControlResponseType) getResult(PowerControlResponseType.class, rawResult, "PowerControlResponse", envelope);
			}
		}, "PowerControlOperation", ws_profile);
	}

	/**
	 * This is the async counterpart of PowerControlOperation.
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
	 * This sends an AdjustTimeRequest. Date and Time are separate unqualified complex elements,
	 * written after SessionID in that order, and neither is substituted when null.
	 */
	public AdjustTimeResponseType AdjustTimeOperation(final String Id, final String SeqNo, final String SessionID, final AdjustTimeDateType Date, final AdjustTimeTimeType Time) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (AdjustTimeResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
				// Both complex parameters need their own mapping, each with the empty namespace
				// used by its property below.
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
				propertyInfo.setValue(Date);
				request.addProperty(propertyInfo);
				propertyInfo = new PropertyInfo();
				propertyInfo.namespace = "";
				propertyInfo.name = "Time";
				propertyInfo.type = AdjustTimeTimeType.class;
				propertyInfo.setValue(Time);
				request.addProperty(propertyInfo);
				return soapEnvelope;
			}

			@Override
			public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object rawResult) throws Exception{
				return (AdjustTimeResponseType) getResult(AdjustTimeResponseType.class, rawResult, "AdjustTimeResponse", envelope);
			}
		}, "AdjustTimeOperation", ws_profile);
	}

	/**
	 * This is the async counterpart of AdjustTimeOperation, and it forwards Date and Time in the
	 * same order.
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
	 * This sends a StartReplenishmentFromEntranceRequest with only the three common string fields
	 * and no complex parameter, so no extra mapping is registered.
	 */
	public StartReplenishmentFromEntranceResponseType StartReplenishmentFromEntranceOperation(final String Id, final String SeqNo, final String SessionID) throws Exception {
		final WS_Profile ws_profile = new WS_Profile();
		return (StartReplenishmentFromEntranceResponseType) execute(new IWcfMethod() {
			@Override
			public ExtendedSoapSerializationEnvelope CreateSoapEnvelope(){
				ExtendedSoapSerializationEnvelope soapEnvelope = createEnvelope();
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
				return (StartReplenishmentFromEntranceResponseType) getResult(StartReplenishmentFromEntranceResponseType.class, rawResult, "StartReplenishmentFromEntranceResponse", envelope);
			}
		}, "StartReplenishmentFromEntranceOperation", ws_profile);
	}

	/**
	 * This is the async counterpart of StartReplenishmentFromEntranceOperation.
	 */
	public AsyncTask<Void, Void, OperationResult<StartReplenishmentFromEntranceResponseType>> StartReplenishmentFromEntranceOperationAsync(final String Id, final String SeqNo, final String SessionID){
		return executeAsync(new Functions.IFunc<StartReplenishmentFromEntranceResponseType>() {
			@Override
			public StartReplenishmentFromEntranceResponseType Func() throws Exception {
				return StartReplenishmentFromEntranceOperation(Id, SeqNo, SessionID);
			}
		}, "StartReplenishmentFromEntranceOperation");
	}
}
