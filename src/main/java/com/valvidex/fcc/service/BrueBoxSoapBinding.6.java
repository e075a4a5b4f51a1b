package com.valvidex.fcc.service;

import android.os.AsyncTask;
import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

//SOAP client binding for the BrueBox web service

public class BrueBoxSoapBinding {
    
	/**
	 * Each operation supplies one of these to execute: CreateSoapEnvelope builds the outgoing
	 * request, and ProcessResult turns the raw reply into the typed response.
	 */
	interface IWcfMethod
	{
		ExtendedSoapSerializationEnvelope CreateSoapEnvelope() throws Exception;
		/**
		 * The returned Object is cast by the caller to that operation's response type, so the
		 * class passed to getResult here must match that cast.
		 */
		Object ProcessResult(ExtendedSoapSerializationEnvelope envelope,Object result) throws Exception;
	}	

		/**
		 * Sends the EndReplenishmentFromEntrance request and returns its response.
		 */
		public EndReplenishmentFromEntranceResponseType EndReplenishmentFromEntranceOperation(final String Id,final String SeqNo,final String SessionID) throws Exception{
				// A new WS_Profile is made on every call, so no profile state is shared between
				// operations or between repeated calls.
				WS_Profile profile = new WS_Profile();
				// The string passed after the anonymous method names the operation for execute and
				// must stay equal to the one given to the async wrapper.
				return (EndReplenishmentFromEntranceResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // The request element name and namespace must match what the service expects;
					 // a mismatch is not caught here and only shows up when the service rejects or
					 // misreads the call.
					 SoapObject	request = new SoapObject("http://www.glory.co.jp/bruebox.xsd", "EndReplenishmentFromEntranceRequest");
								 // The request is attached before its properties are added. It is
								 // the same object that is filled below, so this order does not
								 // change the output.
								 envelope.setOutputSoapObject(request);
								 
					{
							// Properties are written in the order they are added: Id, SeqNo, then
							// SessionID. Keep this order if fields are added or moved, because the
							// schema may define them as a sequence.
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("Id");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							// A null Id is replaced by SoapPrimitive.NullSkip, so no Id value is
							// sent for it; a null is not passed to the serializer.
							propertyInfo.setValue(Id==null?SoapPrimitive.NullSkip:Id);
							request.addProperty(propertyInfo);
					}
	
					{
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SeqNo");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							// Unlike Id and SessionID, SeqNo is passed as given with no NullSkip
							// substitution, so a null SeqNo reaches the serializer as null.
							propertyInfo.setValue(SeqNo);
							request.addProperty(propertyInfo);
					}
	
					{
                            PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("http://www.glory.co.jp/bruebox.xsd");
							propertyInfo.setName("SessionID");
							propertyInfo.setType(PropertyInfo.STRING_CLASS);
							// A null SessionID is handled the same way as a null Id.
							propertyInfo.setValue(SessionID==null?SoapPrimitive.NullSkip:SessionID);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					// The element name "EndReplenishmentFromEntranceResponse" selects the reply
					// element that getResult reads into the given class.
					return (EndReplenishmentFromEntranceResponseType)getResult(EndReplenishmentFromEntranceResponseType.class,result,"EndReplenishmentFromEntranceResponse",envelope);
				}
				},"EndReplenishmentFromEntranceOperation",profile);

		}

		/**
		 * Runs the synchronous operation in an AsyncTask. Failures are returned through
		 * OperationResult rather than thrown to the caller of this method.
		 */
		public AsyncTask<Void,Void,OperationResult<EndReplenishmentFromEntranceResponseType>> EndReplenishmentFromEntranceOperationAsync(final String Id,final String SeqNo,final String SessionID){

			return executeAsync(new Functions.IFunc<EndReplenishmentFromEntranceResponseType>(){
				@Override
				public EndReplenishmentFromEntranceResponseType Func() throws Exception {
						// The qualified this calls the binding's own method rather than anything
						// on the anonymous IFunc. The final parameters are captured here and read
						// when the task runs.
						return BrueBoxSoapBinding.this.EndReplenishmentFromEntranceOperation(Id,SeqNo,SessionID);
				}
			},"EndReplenishmentFromEntranceOperation");
		}
					
		/**
		 * Sends the ReplenishmentFromEntranceCancel request and returns its response.
		 */
		public ReplenishmentFromEntranceCancelResponseType ReplenishmentFromEntranceCancelOperation(final String Id,final String SeqNo,final String SessionID) throws Exception{
				WS_Profile profile = new WS_Profile();
				return (ReplenishmentFromEntranceCancelResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // Same request layout as the EndReplenishmentFromEntrance request, with only
					 // the element name changed.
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
					// The response element name here must stay paired with
					// ReplenishmentFromEntranceCancelResponseType.
					return (ReplenishmentFromEntranceCancelResponseType)getResult(ReplenishmentFromEntranceCancelResponseType.class,result,"ReplenishmentFromEntranceCancelResponse",envelope);
				}
				},"ReplenishmentFromEntranceCancelOperation",profile);

		}

		/**
		 * Same async pattern: the captured arguments are passed unchanged to the synchronous call.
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
				WS_Profile profile = new WS_Profile();
				return (StartReplenishmentFromCassetteResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // The element is built in the bruebox.xsd namespace like the other requests.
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
					// If the reply element is named differently, getResult is given a name that
					// does not match it.
					return (StartReplenishmentFromCassetteResponseType)getResult(StartReplenishmentFromCassetteResponseType.class,result,"StartReplenishmentFromCassetteResponse",envelope);
				}
				},"StartReplenishmentFromCassetteOperation",profile);

		}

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
				WS_Profile profile = new WS_Profile();
				return (EndReplenishmentFromCassetteResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // The three string fields are added in the same order as in the other
					 // requests.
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
					return (EndReplenishmentFromCassetteResponseType)getResult(EndReplenishmentFromCassetteResponseType.class,result,"EndReplenishmentFromCassetteResponse",envelope);
				}
				},"EndReplenishmentFromCassetteOperation",profile);

		}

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
				WS_Profile profile = new WS_Profile();
				return (LockUnitResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // Registers LockUnitOptionType for the unqualified "Option" element, so the
					 // envelope knows which class to use for that element's complex value.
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
							// Option goes in the empty namespace, unlike the bruebox.xsd fields
							// above. This matches the mapping registered on the envelope.
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("");
							propertyInfo.setName("Option");
							propertyInfo.setType(LockUnitOptionType.class);
							// Option has no NullSkip substitution; a null Option is passed to the
							// serializer unchanged.
							propertyInfo.setValue(Option);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					return (LockUnitResponseType)getResult(LockUnitResponseType.class,result,"LockUnitResponse",envelope);
				}
				},"LockUnitOperation",profile);

		}

		public AsyncTask<Void,Void,OperationResult<LockUnitResponseType>> LockUnitOperationAsync(final String Id,final String SeqNo,final String SessionID,final LockUnitOptionType Option){

			return executeAsync(new Functions.IFunc<LockUnitResponseType>(){
				@Override
				public LockUnitResponseType Func() throws Exception {
						// Option is passed through along with the three strings.
						return BrueBoxSoapBinding.this.LockUnitOperation(Id,SeqNo,SessionID,Option);
				}
			},"LockUnitOperation");
		}
					
		/**
		 * Sends the UnLockUnit request and returns its response.
		 */
		public UnLockUnitResponseType UnLockUnitOperation(final String Id,final String SeqNo,final String SessionID,final UnLockUnitOptionType Option) throws Exception{
				WS_Profile profile = new WS_Profile();
				return (UnLockUnitResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // The mapping is registered on each new envelope, so it applies only to this
					 // call's envelope.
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
							// Option is added last, after SessionID, and keeps the same empty
							// namespace and type as its mapping.
							PropertyInfo propertyInfo=new PropertyInfo();
							propertyInfo.setNamespace("");
							propertyInfo.setName("Option");
							propertyInfo.setType(UnLockUnitOptionType.class);
							propertyInfo.setValue(Option);
							request.addProperty(propertyInfo);
					}
					return envelope;
				}

				@Override
				public Object ProcessResult(ExtendedSoapSerializationEnvelope envelope, Object result) throws Exception {
					return (UnLockUnitResponseType)getResult(UnLockUnitResponseType.class,result,"UnLockUnitResponse",envelope);
				}
				},"UnLockUnitOperation",profile);

		}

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
				WS_Profile profile = new WS_Profile();
				return (OpenExitCoverResponseType)execute(new IWcfMethod(){

				@Override
				public ExtendedSoapSerializationEnvelope CreateSoapEnvelope() {
					 ExtendedSoapSerializationEnvelope envelope=createEnvelope();
					 // OpenExitCover takes only the three string fields and registers no extra
					 // mapping.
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
					// Returns the deserialized OpenExitCoverResponse element as
					// OpenExitCoverResponseType.
					return (OpenExitCoverResponseType)getResult(OpenExitCoverResponseType.class,result,"OpenExitCoverResponse",envelope);
				}
				},"OpenExitCoverOperation",profile);

		}

		public AsyncTask<Void,Void,OperationResult<OpenExitCoverResponseType>> OpenExitCoverOperationAsync(final String Id,final String SeqNo,final String SessionID){

			return executeAsync(new Functions.IFunc<OpenExitCoverResponseType>(){
				@Override
				public OpenExitCoverResponseType Func() throws Exception {
						return BrueBoxSoapBinding.this.OpenExitCoverOperation(Id,SeqNo,SessionID);
				}
			},"OpenExitCoverOperation");
		}
					
}
