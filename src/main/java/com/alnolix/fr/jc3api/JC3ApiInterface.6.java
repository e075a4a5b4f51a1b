package com.alnolix.fr.jc3api;

import org.apache.log4j.Logger;

/******************************************************************************/
/** C3 Agent Java Interface Abstract
 *
 *  @see      JC3ApiConstants
 **/
public abstract class JC3ApiInterface
					   implements JC3ApiConstants, JC3ApiInterfaceLite
{
 //
 // Attributes
 //

	/** The log 4j object */
	protected Logger logger_;

	/// Cancel on last sale
	protected boolean			cancellationLast_;

	/// Cancel on previous refund
	protected boolean			cancellationRefund_;

 	/** On-going operation */
 	protected C3Operations				c3Operation_;

 //
 // Public methods
 //

	/******************************************************/
	/* C.3 Agent Cancellation operations                  */
	/******************************************************/

	/***************************************************
		Generic cancellation
 	**/

	/** Calculate the correct cancellation operation
	*** from flags
	**/
	protected C3Operations getCancellationOperation()
	{
		// The refund flag wins over the last-sale flag, so with both flags set the result is
		// VOID_REFUND. VOID_LAST is chosen only when the refund flag is false and the last flag is
		// true. With both flags false the result falls back to VOID_ANY.
		return cancellationRefund_
						?	C3Operations.C3_OPERATION_VOID_REFUND
						:	(cancellationLast_
						 			?	C3Operations.C3_OPERATION_VOID_LAST
						 			: C3Operations.C3_OPERATION_VOID_ANY);
	}

	/**
	 *** Cancellation process (void last, void refund or void any tender operation)
	 ***
	 *** @param		String operatorName
	 *** @param		String merchantCnr
	 *** @param		String terminalCnr
	 *** @param		long amount
	 *** @param		String isoCurrencyCode
	 *** @param		String bankCnr
	 *** @param		String data1
	 *** @param		String data2
	 *** @param		String data3
	 ***/
	public JC3ApiC3Rspn		processC3Cancellation( String operatorName,
												 String merchantCnr,
												 String terminalCnr,
												 long amount,
												 String isoCurrencyCode,
												 String bankCnr,
												 String data1,
												 String data2,
												 String data3
												 )
	{
		// Set cancellation operation type
		c3Operation_ = getCancellationOperation();
		// c3Operation_ is assigned just before the call and is not reset afterwards. The instance
		// therefore records one on-going operation at a time, and every process call replaces it.
		// The operation code comes from getCancellationOperation, so the cancellation flags must
		// be set before calling.
		return processC3Operation(
						c3Operation_.getOperation(),
						operatorName,						// Operator id
						null,								// Reader type
						merchantCnr,						// Merchant cnr
						terminalCnr,						// Terminal id
						amount,								// Amount
						isoCurrencyCode,					// Currency
						null,
						null,
						bankCnr,							// PNR
						null,								// Original reference data
						null,								// Invoice Type
						null,								// Card type
						null,								// Card data
						null,								// Date d'expiration
						null,								// ISO2 card data
						null,								// Cheque data
						data1,								// Free data 1
						data2,								// Free data 2
						data3								// Free data 3
						);
	}

	// All possible versions

	public JC3ApiC3Rspn		processC3Cancellation( String operatorName,
												 String merchantCnr,
												 String terminalCnr,
												 long amount,
												 String isoCurrencyCode,
												 String bankCnr,
												 String data1,
												 String data2
												 )
	{
		// The caller's data1 and data2 are shifted into Free data 2 and Free data 3, and Free data
		// 1 goes as null. A shorter overload never fills Free data 1.
		return processC3Cancellation(	operatorName,		// Operator name
										merchantCnr,		// Merchant id
										terminalCnr,		// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										bankCnr,			// PNR
										null, data1, data2	// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 String terminalCnr,
											 long amount,
											 String isoCurrencyCode,
											 String bankCnr,
											 String data1,
											 String data2
											 )
	{
		// The operator name goes as null. This overload and every shorter one below it reach the
		// full method through this chain, so they all send no operator id.
		return processC3Cancellation(	null,				// Operator name
										merchantCnr,		// Merchant id
										terminalCnr,		// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										bankCnr,			// PNR
										data1, data2		// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 String terminalCnr,
											 long amount,
											 String isoCurrencyCode,
											 String data1,
											 String data2
											 )
	{
		// The PNR goes as null. Through this overload data1 and data2 still land in Free data 2
		// and Free data 3.
		return processC3Cancellation(	merchantCnr,		// Merchant id
										terminalCnr,		// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										null,				// PNR
										data1, data2		// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 long amount,
											 String isoCurrencyCode,
											 String data1,
											 String data2
											 )
	{
		// The terminal id goes as null. The call then goes through the overload above, which also
		// nulls the PNR and the operator name.
		return processC3Cancellation(	merchantCnr,		// Merchant id
										null,				// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										data1, data2		// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 String terminalCnr,
											 long amount,
											 String isoCurrencyCode
											 )
	{
		// Both free data values go as null, so all three free data fields reach processC3Operation
		// empty.
		return processC3Cancellation(	merchantCnr,		// Merchant id
										terminalCnr,		// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										null, null			// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 long amount,
											 String isoCurrencyCode
											 )
	{
		// Only the merchant, the amount and the currency are supplied. The terminal, the PNR, the
		// operator and all free data go as null, passing through two more overloads.
		return processC3Cancellation(	merchantCnr,		// Merchant id
										null,				// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										null, null			// Datas
									);
	}

	/********************************************************
		Cancel on reference
 	**/

	/**
	 *** Void reference operation: if the operator name or the original reference data
	 *** is null, or the original reference data is empty, an error is returned
	 ***
	 *** @param		String operatorName
	 *** @param		String merchantCnr
	 *** @param		String terminalCnr
	 *** @param		String bankCnr
	 *** @param		String originalRefData
	 *** @param		String data1
	 *** @param		String data2
	 *** @param		String data3
	 ***/
	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String terminalCnr,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2,
														String data3
														)
	{
		// A null originalRefData is rejected here, before the emptiness test below is reached, so
		// c3FieldEmpty is never handed null. A null operatorName is rejected too, because it is
		// needed to look up the original tender type.
		if( operatorName == null || originalRefData == null )
		{
			logger_.error("Missing original sale information to process cancel operation !");
			// This returns an internal error response and sends nothing through
			// processC3Operation. c3Operation_ keeps the value left by the previous call.
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		else if( JC3ApiUtils.c3FieldEmpty(originalRefData) )
		{
			// Both the null failure and the empty failure report the same MISSING_METHOD_PARAMETER
			// code, so callers cannot tell the two cases apart from the code alone.
			logger_.error("Cannot process cancel operation - original reference data is empty !");
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		else
		{
			// This lookup only feeds the log line below. An operator name with no matching tender
			// type gives null, which skips that line and does not stop the cancellation.
			C3TenderTypes	tenderType = C3TenderTypes.findType(operatorName);
			if( tenderType != null )
				logger_.info("Original application `"+tenderType.getLabel()+"'");
			logger_.info("Original reference data `"+originalRefData+"'");

			// Set cancellation operation type
			c3Operation_ = C3Operations.C3_OPERATION_VOID_REF;
			// The operation is identified by the original reference data, so the amount goes as
			// -1L and the currency as null rather than real values.
			return processC3Operation(	c3Operation_.getOperation(),
										operatorName,				// Operator id
										null,						// Reader type
										merchantCnr,				// Merchant cnr
										terminalCnr,				// Terminal id
										-1L,						// Amount
										null,						// Currency
										null,
										null,
										bankCnr,					// PNR
										originalRefData,			// Original reference data
										null,						// Invoice Type
										null,						// Card type
										null,						// Card data
										null,						// Date d'expiration
										null,						// ISO2 card data
										null,						// Cheque data
										data1,						// Free data 1
										data2,						// Free data 2
										data3						// Free data 3
										);
		}
	}

	// All possible versions

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String terminalCnr,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// As in the plain cancellation, data1 and data2 move to Free data 2 and Free data 3. The
		// null and empty checks on the operator and the reference still run, because every
		// overload ends in the full method.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												bankCnr,			// PNR
												originalRefData,	// Original reference data
												null, data1, data2	// Datas
											);
	}

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String terminalCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The PNR goes as null. The operator name and the reference data must still be non-null,
		// or the full method returns an error.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												null,				// PNR
												originalRefData,	// Original reference data
												data1, data2		// Datas
											);
	}

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The terminal id goes as null. This overload then chains through the one that nulls the
		// PNR.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												originalRefData,	// Original reference data
												data1, data2		// Datas
											);
	}

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String terminalCnr,
														String originalRefData
														)
	{
		// Both free data values go as null. Only the operator, the merchant, the terminal and the
		// reference are sent.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												originalRefData,	// Original reference data
												null, null			// Datas
											);
	}

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String originalRefData
														)
	{
		// The terminal id goes as null, on top of the null PNR and the null free data set by the
		// overloads it chains through.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												originalRefData		// Original reference data
											);
	}

	/***************************************************
		Manual cancellation
 	**/

	/**
	 *** Cancellation (manual process mode)
	 ***
	 *** @param		String operatorName
	 *** @param		String merchantCnr
	 *** @param		String terminalCnr
	 *** @param		long amount
	 *** @param		String isoCurrencyCode
	 *** @param		String bankCnr
	 *** @param		String cardType
	 *** @param		String cardData
	 *** @param		String expirationDate
	 *** @param		String data1
	 *** @param		String data2
	 *** @param		String data3
	 ***/
	public JC3ApiC3Rspn		processC3PanCancellation( String operatorName,
													String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String bankCnr,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2,
													String data3
													)
	{
		// Cancellation operation type
		c3Operation_ = getCancellationOperation();
		// The reader type is forced to manual because the card type, the card data and the
		// expiration date are keyed in rather than read. The operation is still taken from the
		// cancellation flags.
		return processC3Operation(
						c3Operation_.getOperation(),
						operatorName,										// Operator id
						C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),	// Reader type
						merchantCnr,										// Merchant cnr
						terminalCnr,										// Terminal id
						amount,												// Amount
						isoCurrencyCode,									// Currency
						null,
						null,
						bankCnr,											// PNR
						null,												// Original reference data
						null,												// Invoice Type
						cardType,											// Card type
						cardData,											// Card data
						expirationDate,										// Date d'expiration
						null,												// ISO2 card data
						null,												// Cheque data
						data1,												// Free data 1
						data2,												// Free data 2
						data3												// Free data 3
						);
	}

	// All possible versions

 	public JC3ApiC3Rspn		processC3PanCancellation( String operatorName,
													String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String bankCnr,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2
													)
	{
		// data1 and data2 move to Free data 2 and Free data 3, and Free data 1 goes as null.
		return processC3PanCancellation(	operatorName,		// Operator name
											merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											bankCnr,			// PNR
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											null, data1, data2	// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String bankCnr,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2
													)
	{
		// The operator name goes as null for this overload and for every shorter manual
		// cancellation overload below it.
		return processC3PanCancellation(	null,				// Operator name
											merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											bankCnr,			// PNR
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2
													)
	{
		// The PNR goes as null. The card type, the card data and the expiration date pass through
		// unchanged.
		return processC3PanCancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											null,				// PNR
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													long amount,
													String isoCurrencyCode,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2
													)
	{
		// The terminal id goes as null. The PNR and the operator are nulled by the overloads this
		// one chains through.
		return processC3PanCancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String cardType,
													String cardData,
													String expirationDate
													)
	{
		// Both free data values go as null. The card fields are still sent.
		return processC3PanCancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											null, null			// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													long amount,
													String isoCurrencyCode,
													String cardType,
													String cardData,
													String expirationDate
													)
	{
		// Only the merchant, the amount, the currency and the manual card fields are supplied.
		// Every other field goes as null.
		return processC3PanCancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											null, null			// Datas
										);
	}

	/***************************************************
		ISO2 cancellations
 	**/

	/**
	 *** Cancellation (ISO2 card data from an external reader)
	 ***
	 *** @param		String operatorName
	 *** @param		String merchantCnr
	 *** @param		String terminalCnr
	 *** @param		long amount
	 *** @param		String isoCurrencyCode
	 *** @param		String bankCnr
	 *** @param		String cardData
	 *** @param		String data1
	 *** @param		String data2
	 *** @param		String data3
	 ***/
 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String operatorName,
													 String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String bankCnr,
													 String cardData,
													 String data1,
													 String data2,
													 String data3
													 )
	{
		// Cancellation operation type
		c3Operation_ = getCancellationOperation();
		// The reader type is external, and cardData is placed in the ISO2 card data slot. The
		// manual card type, card data and expiration slots stay null, so the two kinds of card
		// entry never mix in one call.
		return processC3Operation(
						c3Operation_.getOperation(),
						operatorName,											// Operator id
						C3ReaderTypes.C3_READERTYPE_EXTERNAL.getReaderType(),	// Reader type
						merchantCnr,											// Merchant cnr
						terminalCnr,											// Terminal id
						amount,													// Amount
						isoCurrencyCode,										// Currency
						null,
						null,
						bankCnr,												// PNR
						null,													// Original reference data
						null,													// Invoice Type
						null,													// Card type
						null,													// Card data
						null,													// Expiration date
						cardData,												// ISO2 card data
						null,													// Cheque data
						data1,													// Free data 1
						data2,													// Free data 2
						data3													// Free data 3
						);
	}

	// All possible versions

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String operatorName,
													 String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String bankCnr,
													 String cardData,
													 String data1,
													 String data2
													 )
	{
		// data1 and data2 move to Free data 2 and Free data 3, and Free data 1 goes as null.
		return processC3Iso2Cancellation(	operatorName,		// Operator name
											merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											bankCnr,			// PNR
											cardData,			// Card data
											null, data1, data2	// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String bankCnr,
													 String cardData,
													 String data1,
													 String data2
													 )
	{
		// The operator name goes as null for this overload and for all the shorter ISO2 overloads.
		return processC3Iso2Cancellation(	null,				// Operator name
											merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											bankCnr,			// PNR
											cardData,			// Card data
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String cardData,
													 String data1,
													 String data2
													 )
	{
		// The PNR goes as null. The ISO2 card data still passes through.
		return processC3Iso2Cancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											null,				// PNR
											cardData,			// Card data
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String cardData
													 )
	{
		// Both free data values go as null.
		return processC3Iso2Cancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardData,			// Card data
											null, null			// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String merchantCnr,
													 long amount,
													 String isoCurrencyCode,
													 String cardData
													 )
	{
		// The terminal id and all free data go as null. Only the merchant, the amount, the
		// currency and the ISO2 data are sent.
		return processC3Iso2Cancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardData,			// Card data
											null, null			// Datas
										);
	}

	/***************************************************
		Cheque cancellations
 	**/

	/**
	 *** Cheque cancellation
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String bankCnr
	 *** @param	String chequeData
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String bankCnr,
													   String chequeData,
													   String data2,
													   String data3
													   )
	{
		// Cancellation operation type
		c3Operation_ = C3Operations.C3_OPERATION_VOID_CHEQUE;
		// A cheque cancellation always uses VOID_CHEQUE, and the cancellation flags are ignored.
		// No operator id or reader type is sent. Free data 1 is always null here, and the caller's
		// data2 and data3 go to Free data 2 and Free data 3 as given.
		return processC3Operation(
						c3Operation_.getOperation(),
						null,								// Operator id
						null,								// Reader type
						merchantCnr,						// Merchant cnr
						terminalCnr,						// Terminal id
						amount,								// Amount
						isoCurrencyCode,					// Currency
						null,
						null,
						bankCnr,							// PNR
						null,								// Original reference data
						null,								// Invoice Type
						null,								// Card type
						null,								// Card data
						null,								// Expiration date
						null,								// ISO2 card data
						chequeData,							// Cheque data
						null,								// Free data 1
						data2,								// Free data 2
						data3								// Free data 3
						);
	}

 // All possible versions

 	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String chequeData,
													   String data2,
													   String data3
													   )
	{
		// The bank cnr goes as null. Unlike the other families, data2 and data3 keep their own
		// slots here and are not shifted.
		return processC3ChequeCancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											null,				// Bank cnr
											chequeData,			// Cheque data
											data2, data3		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   long amount,
													   String isoCurrencyCode,
													   String chequeData,
													   String data2,
													   String data3
													   )
	{
		// The terminal id goes as null. The bank cnr is nulled by the overload this one chains
		// through.
		return processC3ChequeCancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											chequeData,			// Cheque data
											data2, data3		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String chequeData
													   )
	{
		// Both free data values go as null, so all three free data slots reach processC3Operation
		// empty.
		return processC3ChequeCancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											chequeData,			// Cheque data
											null, null			// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   long amount,
													   String isoCurrencyCode,
													   String chequeData
													   )
	{
		// Only the merchant, the amount, the currency and the cheque data are supplied.
		return processC3ChequeCancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											chequeData,			// Cheque data
											null, null			// Datas
										);
	}

 //
 // Pre-Authorisation Open operation
 //

 	/**
	 *** Pre-Authorisation open
	 *** @param	String operatorName
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String sourceCardData
	 *** @param	String data1
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String operatorName,
													   String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String sourceCardData,
													   String data1,
													   String data2,
													   String data3
													   )
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_OPEN;
		// The invoice type comes from the operation itself, so it always matches
		// PRE_AUTHORISATION_OPEN. It is read after the assignment above, which must therefore come
		// first.
		String tenderType = c3Operation_.getTypeFacture();
		// sourceCardData is passed in the position that carries bankCnr (the PNR) in the other
		// operations. No original reference data is sent, because an open has no earlier operation
		// to refer to.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,				// Operator id
									null,						// Reader Type
									merchantCnr,				// Merchant cnr
									terminalCnr,				// Terminal id
									amount,						// Amount
									isoCurrencyCode,			// Currency code
									null,
									null,
									sourceCardData,				// Source card data
									null,						// Original reference data
									tenderType,					// Invoice Type
									null,						// Card type
									null,						// Card data
									null,						// Date d'expiration
									null,						// ISO2 card data
									null,						// Cheque data
									data1,						// Free1
									data2,						// Free2
									data3						// Free3
									);
	}

 // All possible versions

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String operatorName,
													   String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String sourceCardData,
													   String data1,
													   String data2
													   )
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PreAuthorisationOpen(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												sourceCardData,		// Source card data
												null, data1, data2	// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String sourceCardData,
													   String data1,
													   String data2
													   )
	{
		// The operator name goes as null for this overload and for all the shorter
		// pre-authorisation open overloads.
		return processC3PreAuthorisationOpen(	null,				// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												sourceCardData,		// Source card data
												data1, data2		// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String data1,
													   String data2
													   )
	{
		// The source card data goes as null.
		return processC3PreAuthorisationOpen(	merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												null,				// Source card data
												data1, data2		// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   long amount,
													   String isoCurrencyCode,
													   String data1,
													   String data2
													   )
	{
		// The terminal id goes as null, along with the source card data and the operator set by
		// the chained overloads.
		return processC3PreAuthorisationOpen(	merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												data1, data2		// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode
													   )
	{
		// Both free data values go as null.
		return processC3PreAuthorisationOpen(	merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												null, null			// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   long amount,
													   String isoCurrencyCode
													   )
	{
		// Only the merchant, the amount and the currency are supplied. Every other field goes as
		// null.
		return processC3PreAuthorisationOpen(	merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode		// Currency
											);
	}

 //
 // Pre-Authorisation Open operation (with PAN card data)
 //

 	/**
	 *** Pre-Authorisation open (with PAN card data)
	 *** @param	String operatorName
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String sourceCardData
	 *** @param	String cardType
	 *** @param	String cardData
	 *** @param	String expirationDate
	 *** @param	String data1
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String operatorName,
														  String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String sourceCardData,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2,
														  String data3
														  )
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_OPEN;
		// The invoice type is derived from PRE_AUTHORISATION_OPEN, exactly as in the non-PAN open,
		// so it must be read after c3Operation_ is set.
		String tenderType = c3Operation_.getTypeFacture();
		// This is the same request as the plain open, except that the reader type is manual and
		// the keyed card type, card data and expiration date are filled in.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,										// Operator id
									C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),	// Reader type
									merchantCnr,										// Merchant cnr
									terminalCnr,										// Terminal id
									amount,												// Amount
									isoCurrencyCode,									// Currency
									null,
									null,
									sourceCardData,										// Source card data
									null,												// Original reference data
									tenderType,											// Invoice Type
									cardType,											// Card type
									cardData,											// Card data
									expirationDate,										// Date d'expiration
									null,												// ISO2 card data
									null,												// Cheque data
									data1,												// Free1
									data2,												// Free2
									data3												// Free3
									);
	}

 // All possible versions

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String operatorName,
														  String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String sourceCardData,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2
														  )
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PanPreAuthorisationOpen(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													sourceCardData,		// Source card data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, data1, data2	// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String sourceCardData,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2
														  )
	{
		// The operator name goes as null for this overload and for all the shorter PAN open
		// overloads.
		return processC3PanPreAuthorisationOpen(	null,				// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													sourceCardData,		// Source card data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2
														  )
	{
		// The source card data goes as null. The keyed card fields still pass through.
		return processC3PanPreAuthorisationOpen(	merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													null,				// Source card data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  long amount,
														  String isoCurrencyCode,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2
														  )
	{
		// The terminal id goes as null.
		return processC3PanPreAuthorisationOpen(	merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String cardType,
														  String cardData,
														  String expirationDate
														  )
	{
		// Both free data values go as null.
		return processC3PanPreAuthorisationOpen(	merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  long amount,
														  String isoCurrencyCode,
														  String cardType,
														  String cardData,
														  String expirationDate
														  )
	{
		// Only the merchant, the amount, the currency and the keyed card fields are supplied.
		return processC3PanPreAuthorisationOpen(	merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Data
												);
	}

 //
 // Pre-Authorisation Top Up operation
 //

 	/**
	 *** Pre-Authorisation top-up
	 *** @param	String operatorName
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String bankCnr
	 *** @param	String originalRefData
	 *** @param	String data1
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2,
														String data3
														)
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_TOPUP;
		// The invoice type is derived from PRE_AUTHORISATION_TOPUP, so it must be read after the
		// operation is assigned.
		String tenderType = c3Operation_.getTypeFacture();
		// The top-up refers to the original pre-authorisation through originalRefData. This method
		// does not check that reference for null or empty, unlike processC3CancellationWithRef.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,				// Operator id
									null,						// Reader type
									merchantCnr,				// Merchant cnr
									terminalCnr,				// Terminal id
									amount,						// Amount
									isoCurrencyCode,			// Currency code
									null,
									null,
									bankCnr,					// PNR
									originalRefData,			// Original reference data
									tenderType,					// Invoice Type
									null,						// Card type
									null,						// Card data
									null,						// Date d'expiration
									null,						// ISO2 card data
									null,						// Cheque data
									data1,						// Free1
									data2,						// Free2
									data3						// Free3
									);
	}

 // All possible versions

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency code
												bankCnr,			// Bank cnr
												originalRefData,	// Original reference data
												null, data1, data2	// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The bank cnr goes as null. The operator name has no null-defaulting overload in the
		// top-up family, so every caller supplies it.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												null,				// Bank cnr
												originalRefData,	// Original reference data
												data1, data2		// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The terminal id goes as null. The bank cnr is nulled by the chained overload.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData,	// Original reference data
												data1, data2		// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData
														)
	{
		// Both free data values go as null.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData,	// Original reference data
												null, null			// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData
														)
	{
		// The terminal id, the bank cnr and all free data go as null.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData		// Original reference data
											);
	}

 //
 // Pre-Authorisation Top Up operation (with PAN card data)
 //

 	/**
	 *** Pre-Authorisation top-up (with PAN card data)
	 *** @param	String operatorName
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String bankCnr
	 *** @param	String originalRefData
	 *** @param	String cardType
	 *** @param	String cardData
	 *** @param	String expirationDate
	 *** @param	String data1
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String bankCnr,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2,
														   String data3
														   )
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_TOPUP;
		// The invoice type is derived from PRE_AUTHORISATION_TOPUP, after the operation is
		// assigned.
		String tenderType = c3Operation_.getTypeFacture();
		// This is the same request as the plain top-up, with a manual reader type and the keyed
		// card fields added. originalRefData is passed without a check.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,										// Operator id
									C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),	// Reader type
									merchantCnr,										// Merchant cnr
									terminalCnr,										// Terminal id
									amount,												// Amount
									isoCurrencyCode,									// Currency code
									null,
									null,
									bankCnr,											// PNR
									originalRefData,									// Original reference data
									tenderType,											// Invoice Type
									cardType,											// Card type
									cardData,											// Card data
									expirationDate,										// Date d'expiration
									null,												// ISO2 card data
									null,												// Cheque data
									data1,												// Free1
									data2,												// Free2
									data3												// Free3
									);
	}

 // All possible versions

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String bankCnr,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													bankCnr,			// Bank cnr
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, data1, data2	// Data
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// The bank cnr goes as null. The keyed card fields and the reference pass through.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													null,				// Bank cnr
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// The terminal id goes as null. The bank cnr is nulled by the chained overload.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate
														   )
	{
		// Both free data values go as null.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Data
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate
														   )
	{
		// The terminal id, the bank cnr and all free data go as null.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Data
												);
	}

 //
 // Pre-Authorisation Close operation
 //

 	/**
	 **  Pre-Authorisation close
	 ** @param	String operatorName
	 ** @param	String merchantCnr
	 ** @param	String terminalCnr
	 ** @param	long amount
	 ** @param	String isoCurrencyCode
	 ** @param	String bankCnr
	 ** @param	String originalRefData
	 ** @param	String data1
	 ** @param	String data2
	 ** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2,
														String data3
														)
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_CLOSE;
		// The invoice type is derived from PRE_AUTHORISATION_CLOSE, so it must be read after the
		// operation is assigned.
		String tenderType = c3Operation_.getTypeFacture();
		// The close names the pre-authorisation through originalRefData together with the final
		// amount. The reference is passed without a null or empty check.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,				// Operator id
									null,						// Reader type
									merchantCnr,				// Merchant cnr
									terminalCnr,				// Terminal id
									amount,						// Amount
									isoCurrencyCode,			// Currency code
									null,
									null,
									bankCnr,					// PNR
									originalRefData,			// Original reference data
									tenderType,					// Invoice Type
									null,						// Card type
									null,						// Card data
									null,						// Date d'expiration
									null,						// ISO2 card data
									null,						// Cheque data
									data1,						// Free1
									data2,						// Free2
									data3						// Free3
									);
	}

 // All possible versions

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency code
												bankCnr,			// Bank cnr
												originalRefData,	// Original reference data
												null, data1, data2	// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The bank cnr goes as null. The operator name is always supplied by the caller in this
		// family.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												null,				// Bank cnr
												originalRefData,	// Original reference data
												data1, data2		// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The terminal id goes as null. The bank cnr is nulled by the chained overload.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData,	// Original reference data
												data1, data2		// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData
														)
	{
		// Both free data values go as null.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData,	// Original reference data
												null, null			// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData
														)
	{
		// The terminal id, the bank cnr and all free data go as null.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData		// Original reference data
											);
	}

 //
 // Pre-Authorisation Close operation (with PAN card data)
 //

 	/**
	 **  Pre-Authorisation close (with PAN card data)
	 ** @param	String operatorName
	 ** @param	String merchantCnr
	 ** @param	String terminalCnr
	 ** @param	long amount
	 ** @param	String isoCurrencyCode
	 ** @param	String bankCnr
	 ** @param	String originalRefData
	 ** @param	String cardType
	 ** @param	String cardData
	 ** @param	String expirationDate
	 ** @param	String data1
	 ** @param	String data2
	 ** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String bankCnr,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2,
														   String data3
														   )
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_CLOSE;
		// The invoice type is derived from PRE_AUTHORISATION_CLOSE, after the operation is
		// assigned.
		String tenderType = c3Operation_.getTypeFacture();
		// This is the same request as the plain close, with a manual reader type and the keyed
		// card type, card data and expiration date filled in.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,										// Operator id
									C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),	// Reader type
									merchantCnr,										// Merchant cnr
									terminalCnr,										// Terminal id
									amount,												// Amount
									isoCurrencyCode,									// Currency code
									null,
									null,
									bankCnr,											// PNR
									originalRefData,									// Original reference data
									tenderType,											// Invoice Type
									cardType,											// Card type
									cardData,											// Card data
									expirationDate,										// Date d'expiration
									null,												// ISO2 card data
									null,												// Cheque data
									data1,												// Free1
									data2,												// Free2
									data3												// Free3
									);
	}

 // All possible versions

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String bankCnr,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													bankCnr,			// Bank cnr
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, data1, data2	// Datas
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// The bank cnr goes as null. The reference and the keyed card fields pass through.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													null,				// Bank cnr
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Datas
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// The terminal id goes as null. The bank cnr is nulled by the chained overload.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Datas
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate
														   )
	{
		// Both free data values go as null.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Datas
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate
														   )
	{
		// The terminal id, the bank cnr and all free data go as null. Only the operator, the
		// merchant, the amount, the currency, the reference and the card fields are sent.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Datas
												);
	}

} /* class JC3ApiInterface */
