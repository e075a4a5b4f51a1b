package com.alnolix.fr.jc3api;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Shared base for the C3 front ends. Every public operation here is a thin wrapper that fixes the
 * operation code, tender type and sub-operation, then delegates to processC3Operation,
 * processC3IpsOperation or processC3VasOperation. Each wrapper also records the chosen operation
 * in c3Operation_ before the call.
 */
public abstract class JC3ApiInterface implements JC3ApiConstants, JC3ApiInterfaceLite
{
	// =====================================================================================================================================================
	// Data members
	// =====================================================================================================================================================
	protected static final String    ACP_NO_CURRENCY = C3Currencies.C3_CURRENCY_EUR.getCurrencyCodeNum();
	/**
	 * Written and read without synchronization by every operation method below, so one instance
	 * cannot run two operations at once without the second overwriting the operation type recorded
	 * by the first.
	 */
	protected Logger                 logger_;
	protected boolean                customerPresent_;
	protected C3Operations           c3Operation_;

	// =====================================================================================================================================================
	// Methods
	// =====================================================================================================================================================
	// ----------------------------------------------------------------------------------------------
	// processC3GetLastTransaction() - trailing optional parameters = null
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3GetLastTransaction(String terminalId, String operatorId, long amount, String currency)
	{
		return processC3GetLastTransaction(terminalId, operatorId, amount, currency, null, null);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3GetLastTransaction() - operatorId = null
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3GetLastTransaction(String terminalId, long amount, String currency)
	{
		return processC3GetLastTransaction(terminalId, null, amount, currency);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardActivation()
	//   - Activation of a Gift Card from its Iso2 or its optical code (Ean128)
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AcpGiftCardActivation(String terminalId, String operatorId, long amount,
	                                                    String currency, String ticketNumber, String userData1, String userData2)
	{
		// The assignment inside the argument list runs before processC3Operation is entered, so
		// c3Operation_ already holds DEBIT when the command is built. Every ACP gift card request
		// goes out as a DEBIT with tender type ACP; the AcpOperations code passed in the
		// cxChnlMode position is what tells activation, deactivation and balance apart.
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, amount, currency, null, null, ticketNumber, null, null, null,
		                          null, null, null, null, AcpOperations.ACP_OPERATION_ACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardActivationPan()
	//   - Activation of a Gift Card from its PAN and its crypto VAD computed onto the terminal
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AcpGiftCardActivationPan(String terminalId, String operatorId, long amount,
	                                                      String currency, String ticketNumber, String pan,
	                                                      String expiryDate, String cryptoVad, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                                          terminalId, operatorId, amount, currency, null, null, ticketNumber, null, null, pan, expiryDate, cryptoVad,
		                                          null, null, AcpOperations.ACP_OPERATION_ACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardActivationIso2()
	//   - Activation of a Gift Card from its ISO2 magstripe track
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AcpGiftCardActivationIso2(String terminalId, String operatorId, long amount,
	                                                       String currency, String ticketNumber, String iso2, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, amount, currency, null, null, ticketNumber, null, null, null,
		                          null, null, iso2, null, AcpOperations.ACP_OPERATION_ACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardDeactivation()
	//   - Deactivation of a Gift Card from its Iso2 or its optical code (Ean128)
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AcpGiftCardDeactivation(String terminalId, String operatorId, String ticketNumber,
	                                                     String userData1, String userData2)
	{
		// Deactivation carries no amount, so it sends 0 with ACP_NO_CURRENCY. The currency field
		// is then still filled with a valid numeric code, the one for EUR.
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, null,
		                          null, null, null, null, AcpOperations.ACP_OPERATION_DEACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardDeactivationPan()
	//   - Deactivation of a Gift Card from its PAN and its crypto VAD computed onto the terminal
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AcpGiftCardDeactivationPan(String terminalId, String operatorId, String ticketNumber,
	                                                        String pan, String expiryDate, String cryptoVad, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, pan,
		                          expiryDate, cryptoVad, null, null, AcpOperations.ACP_OPERATION_DEACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardDeactivationIso2()
	//   - Deactivation of a Gift Card from its ISO2 magstripe track
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AcpGiftCardDeactivationIso2(String terminalId, String operatorId, String ticketNumber,
	                                                         String iso2, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, null,
		                          null, null, iso2, null, AcpOperations.ACP_OPERATION_DEACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardBalance()
	//   - Request balance of a Gift Card using its Iso2 or its optical code (Ean128)
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AcpGiftCardBalance(String terminalId, String operatorId, String ticketNumber, String userData1, String userData2)
	{
		// Balance requests send a zero amount and the default currency for the same reason as
		// deactivation. The amount in the response is the only meaningful one.
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, null,
		                          null, null, null, null, AcpOperations.ACP_OPERATION_BALANCE.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardBalancePan()
	//   - Request balance of a Gift Card from its PAN and its crypto VAD computed onto the terminal
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AcpGiftCardBalancePan(String terminalId, String operatorId, String ticketNumber, String pan,
	                                                   String expiryDate, String cryptoVad, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, pan,
		                          expiryDate, cryptoVad, null, null, AcpOperations.ACP_OPERATION_BALANCE.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardBalanceIso2()
	//   - Request balance of a Gift Card from its ISO2 magstripe track
	// ----------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AcpGiftCardBalanceIso2(String terminalId, String operatorId, String ticketNumber,
	                                                    String iso2, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, null,
		                          null, null, iso2, null, AcpOperations.ACP_OPERATION_BALANCE.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------------------
	// processC3AceDebitPnf()
	//   - Debit according to the expected result and the next function in the "Affaires en Cours" context
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3AceDebitPnf(String terminalId, String operatorId, long amount, String currency,
	                                         String ticketNumber, String cxChnlMode, String userData2, String ffu)
	{
		// Unlike the ACP calls, the caller's cxChnlMode is passed straight through in the
		// sub-operation position, so a null here leaves that field unset.
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT_PNF).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACE.getTenderType(), null,
		                          terminalId, operatorId, amount, currency, null, null, ticketNumber, null, null, null,
		                          null, null, null, null, cxChnlMode, userData2, ffu);
	}

	// ----------------------------------------------------------------------------------------------------------
	// processC3AceDebitPnf()
	//   - without cxChnlMode
	// ----------------------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AceDebitPnf(String terminalId, String operatorId, long amount, String currency,
	                                         String ticketNumber, String userData2, String ffu)
	{
		// Delegates with a null cxChnlMode. This overload has no @Override, so it is not part of
		// the interface contract.
		return processC3AceDebitPnf(terminalId, operatorId, amount, currency, ticketNumber, null, userData2, ffu);
	}

	// ====================================================================================================================================================
	// IPS Methods
	// ====================================================================================================================================================
	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsOperation() Root of intra complex IPS Operations
	// ----------------------------------------------------------------------------------------------------------
	protected JC3ApiC3Rspn processC3IpsOperation(IpsServices selectedService, IpsOperations ops, IpsEntryModes eType,
                                                 String terminalId, String operatorId, long amount, String currency, String ticketNumber, String dossierNumber,
                                                 String pan, String dateFinValidite, String cryptoVAD, String iso2, String ean, String productCode,
                                                 String userData1, String userData2, String ffu)
	{
		logger_.info("IPS " + selectedService.getLabel() + " / " + ops.getLabel() + " / " + eType.getLabel());

		// Every IPS request travels as a generic operation. The service, operation and entry mode
		// are then encoded in cOption, cTenderType and cReaderType.
		c3Operation_ = C3Operations.C3_OPERATION_GENERIC_OPERATION;
		JC3ApiC3Cmde c3Cmde = getC3Cmde(terminalId, operatorId, c3Operation_);
		// trying to set FFU on any kind of C3API interface
		if (ffu != null)
		{
			// Set before the other fields so that later setters on the command are not affected by
			// the FFU content.
			c3Cmde.setFFU(ffu);
		}
		c3Cmde.setcOption(selectedService.getId());
		// The tender type is the IPS prefix followed directly by the operation code, so the two
		// codes are concatenated with no separator.
		c3Cmde.setcTenderType(C3TenderTypes.C3_TENDERTYPE_IPS.getTenderType() + ops.getOp());
		// -1 is the sentinel for "no amount". Any other value, including 0, is formatted as a
		// 12-digit left-padded number; for example, 150 becomes "000000000150".
		if (amount != -1)
		{
			c3Cmde.setcAmount(JC3ApiUtils.formatN12l(amount));
		}
		if (currency != null)
		{
			c3Cmde.setcCurrency(currency);
		}
		if (ticketNumber != null)
		{
			c3Cmde.setcNumTicket(ticketNumber);
		}
		if (dossierNumber != null)
		{
			c3Cmde.setcNumDossier(dossierNumber);
		}
		if (customerPresent_)
		{
			// The presence flag is always sent, as "1" when the customer is present and "0"
			// otherwise.
			c3Cmde.setcCustomerPresent("1");
		}
		else
		{
			c3Cmde.setcCustomerPresent("0");
		}
		c3Cmde.setcReaderType(eType.getEntryMode());
		switch (eType)
		{
		// Manual and magstripe entry are only logged here and then fall through to sending the
		// command without a PAN. This differs from the VAS path, which rejects unsupported modes.
		case IPS_ENTRYMODE_MANUAL:
		case IPS_ENTRYMODE_MAGSTRIPE:
			logger_.error("Entry Mode `" + eType.getLabel() + "' not supported !");
			break;
		case IPS_ENTRYMODE_EAN13:
			if (ean == null)
			{
				logger_.error("EAN is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			if (ean.length() != 13)
			{
				logger_.error("Bad EAN `" + ean + "'");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
			}
			// The leading "0" marks the padded PAN field as holding an EAN. For example, a
			// 13-digit EAN becomes a 14-character value.
			c3Cmde.setcPanPadR("0" + ean);
			break;
		case IPS_ENTRYMODE_PRODUCTCODE:
			if (productCode == null)
			{
				logger_.error("Product Code is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			// A product code must be 1 to 4 characters long. The leading "1" then marks the field
			// as holding a product code, so "42" is sent as "142".
			if (productCode.length() < 1 || productCode.length() > 4)
			{
				logger_.error("Bad product code `" + productCode + "'");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
			}
			c3Cmde.setcPanPadR("1" + productCode);
			break;
		}
		if (userData1 != null)
		{
			c3Cmde.setcUserData1(userData1);
		}
		if (userData2 != null)
		{
			c3Cmde.setcUserData2(userData2);
		}
		return processC3Cmde(c3Cmde);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpDebitEan13() Debit with refill
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3IpsTopUpDebitEan13(String terminalId, String operatorId, String ticketNumber, String eAN, String userData1, String userData2)
	{
		// EAN-based top-ups take their amount from the product, so the call sends 0 and currency
		// "000" instead of caller values.
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_DEBIT, IpsEntryModes.IPS_ENTRYMODE_EAN13, terminalId, operatorId,
		                             0L, "000", ticketNumber, null, null, null, null, null, eAN, null, userData1, userData2, null);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpDebitProductCode() Debit with Refill
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3IpsTopUpDebitProductCode(String terminalId, String operatorId, long amount, String currency, String ticketNumber,
	                                                      String productCode, String userData1, String userData2)
	{
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_DEBIT, IpsEntryModes.IPS_ENTRYMODE_PRODUCTCODE,
		                             terminalId, operatorId, amount, currency, ticketNumber, null, null, null, null, null, null, productCode,
		                             userData1, userData2, null);
	}

	// ----------------------------------------------------------------------------------------------------------
	// encodeC3IpsTopUpOriginalInfo() Build the FFU with all the original sale information
	// ----------------------------------------------------------------------------------------------------------
	private String encodeC3IpsTopUpOriginalInfo(String serialNumber, String dateTimeSale, String dateTimeDownload)
	{
		// All three values from the original sale are mandatory. A null return signals this to
		// callers, which map it to MISSING_METHOD_PARAMETER.
		if (serialNumber == null || dateTimeSale == null || dateTimeDownload == null)
		{
			logger_.error("Missing original sale information to process operation !");
			return null;
		}

		// The three tags are concatenated in a fixed order: serial number, sale date-time, then
		// download date-time.
		String s = "";
		s += JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_IPS_SERIAL_NUMBER, serialNumber);
		s += JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_SALE, dateTimeSale);
		s += JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_DOWNLOAD, dateTimeDownload);
		return s;
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpRefundEan13() Credit with refill
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3IpsTopUpRefundEan13(String terminalId, String operatorId, String ticketNumber, String eAN,
	                                                 String serialNumber, String dateTimeSale, String dateTimeDownload, String userData1, String userData2)
	{
		// Refunds and duplicates must quote the original sale, so the encoded tags are sent as the
		// FFU. If any value is missing, the request stops before any command is built.
		String ffu = encodeC3IpsTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
		if (ffu == null)
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_VOID, IpsEntryModes.IPS_ENTRYMODE_EAN13, terminalId,
		                             operatorId, 0L, "000", ticketNumber, null, null, null, null, null, eAN, null, userData1, userData2, ffu);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpRefundProductCode() Credit with refill
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3IpsTopUpRefundProductCode(String terminalId, String operatorId, long amount, String currency, String ticketNumber,
	                                                       String productCode, String serialNumber, String dateTimeSale, String dateTimeDownload, String userData1,
	                                                       String userData2)
	{
		String ffu = encodeC3IpsTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
		if (ffu == null)
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_VOID, IpsEntryModes.IPS_ENTRYMODE_PRODUCTCODE,
		                             terminalId, operatorId, amount, currency, ticketNumber, null, null, null, null, null, null, productCode,
		                             userData1, userData2, ffu);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpDuplicataEan13() Duplicata with refill
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3IpsTopUpDuplicataEan13(String terminalId, String operatorId, String ticketNumber, String eAN,
	                                                    String serialNumber, String dateTimeSale, String dateTimeDownload, String userData1, String userData2)
	{
		String ffu = encodeC3IpsTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
		if (ffu == null)
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_DUPLICATA, IpsEntryModes.IPS_ENTRYMODE_EAN13, terminalId,
		                             operatorId, 0L, "000", ticketNumber, null, null, null, null, null, eAN, null, userData1, userData2, ffu);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpDuplicataProductCode() Duplicata with refill
	// ----------------------------------------------------------------------------------------------------------
	@Override
	public JC3ApiC3Rspn processC3IpsTopUpDuplicataProductCode(String terminalId, String operatorId, long amount, String currency, String ticketNumber,
	                                                          String productCode, String serialNumber, String dateTimeSale, String dateTimeDownload, String userData1,
	                                                          String userData2)
	{
		String ffu = encodeC3IpsTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
		if (ffu == null)
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_DUPLICATA, IpsEntryModes.IPS_ENTRYMODE_PRODUCTCODE,
		                             terminalId, operatorId, amount, currency, ticketNumber, null, null, null, null, null, null, productCode,
		                             userData1, userData2, ffu);
	}

	// ====================================================================================================================================================
	// VAS Methods
	// ====================================================================================================================================================
	// ----------------------------------------------------------------------------------------------------------
	//   - processC3VasOperation() Root of intra complex VAS Operations
	// ----------------------------------------------------------------------------------------------------------
	protected JC3ApiC3Rspn processC3VasOperation(VasServices selectedService, VasOperations ops, VasEntryModes eType,
                                                 String terminalId, String operatorId, long amount, String currency, String ticketNumber,
                                                 String dossierNumber,
                                                 String pan, String dateFinValidite, String cryptoVAD, String iso2, String ean, String productCode,
                                                 String userData1, String userData2,
                                                 List<JC3ApiC3TagValue> tagValues)
	{
		logger_.info("VAS " + selectedService.getLabel() + " / " + ops.getLabel() + " / " + eType.getLabel());

		// Use FFU = generic operation 'sausage' to send mandatory and optional parameters with a C3-Cmd
		c3Operation_ = C3Operations.C3_OPERATION_GENERIC_OPERATION;
		// A tag list can only be carried by the extended command form. When the current interface
		// is not in extended mode, the request is refused before a command is created.
		if (tagValues != null)
		{
			if (c3ApiNotExtended(c3Operation_, null)) // check if it's allowed
			{
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
			}
			// C3-Cmd->FFU is a string in basic mode : C3API
			// C3-Cmd->FFU is a List of tag / value in extended mode : C3API_EXT
		}
		JC3ApiC3Cmde c3Cmde = getC3Cmde(terminalId, operatorId, c3Operation_);
		if (tagValues != null)
		{
			// If the command is not the extended type, the tag list is silently dropped.
			if (c3Cmde instanceof JC3ApiC3CmdeExt)
			{
				JC3ApiC3CmdeExt.setFFUMultipleTags((JC3ApiC3CmdeExt) c3Cmde, tagValues, logger_);
			}
		}
		// Channel information is added before the flat fields. If it fails, the request is
		// reported as an extended-mode error.
		if (!addXChannelInfo(c3Cmde))
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
		}

		// flat C3Cmde
		c3Cmde.setcOption(selectedService.getId());
		c3Cmde.setcTenderType(C3TenderTypes.C3_TENDERTYPE_VAS.getTenderType() + ops.getOp());
		if (amount != -1)
		{
			c3Cmde.setcAmount(JC3ApiUtils.formatN12l(amount));
		}
		if (currency != null)
		{
			c3Cmde.setcCurrency(currency);
		}
		if (ticketNumber != null)
		{
			c3Cmde.setcNumTicket(ticketNumber);
		}
		if (dossierNumber != null)
		{
			c3Cmde.setcNumDossier(dossierNumber);
		}
		if (customerPresent_)
		{
			c3Cmde.setcCustomerPresent("1");
		}
		else
		{
			c3Cmde.setcCustomerPresent("0");
		}
		c3Cmde.setcReaderType(eType.getEntryMode());
		switch (eType)
		{
		case VAS_ENTRYMODE_MANUAL:
			if (pan == null)
			{
				logger_.error("PAN is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			c3Cmde.setcPan(pan);
			if (dateFinValidite != null)
			{
				c3Cmde.setcDateFinValidite(dateFinValidite);
			}
			if (cryptoVAD != null)
			{
				c3Cmde.setcCryptoVAD(cryptoVAD);
			}
			break;
		case VAS_ENTRYMODE_MAGSTRIPE:
			if (iso2 == null)
			{
				logger_.error("ISO2 is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			// The track is normalized to begin with "1" and end with "?". Either marker is added
			// only when it is absent, so an already framed track is not wrapped twice.
			if (!iso2.startsWith("1"))
			{
				iso2 = "1" + iso2;
			}
			if (!iso2.endsWith("?"))
			{
				iso2 = iso2 + "?";
			}
			c3Cmde.setcIso2(iso2);
			break;
		case VAS_ENTRYMODE_EAN8:
		case VAS_ENTRYMODE_EAN13:
			if (ean == null)
			{
				logger_.error("EAN is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			// The length must match the declared mode exactly, 8 for EAN8 and 13 for EAN13. The
			// value is then prefixed with "0", the same as in the IPS path.
			if (((eType == VasEntryModes.VAS_ENTRYMODE_EAN8) && (ean.length() != 8))||
			    ((eType == VasEntryModes.VAS_ENTRYMODE_EAN13) && (ean.length() != 13)))
			{
				logger_.error("Bad EAN `" + ean + "'");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
			}
			c3Cmde.setcPanPadR("0" + ean);
			break;
		case VAS_ENTRYMODE_EAN128:
			// The EAN128 content must come in the tag list, so an empty tag list means the code
			// itself is missing. No padded PAN field is set for this mode.
			if (tagValues == null)
			{
				logger_.error("EAN128 is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			break;
		case VAS_ENTRYMODE_PRODUCTCODE:
			if (productCode == null)
			{
				logger_.error("Product Code is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			if (productCode.length() < 1 || productCode.length() > 4)
			{
				logger_.error("Bad product code `" + productCode + "'");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
			}
			c3Cmde.setcPanPadR("1" + productCode);
			break;
		case VAS_ENTRYMODE_NFC:
		// These modes are rejected with INVALID_METHOD_PARAMETER after the command was already
		// built but before it is sent.
		case VAS_ENTRYMODE_QRCODE:
		case VAS_ENTRYMODE_PHONENUMBER:
			logger_.error("Entry Mode `" + eType.getLabel() + "' not supported !");
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		}
		if (userData1 != null)
		{
			c3Cmde.setcUserData1(userData1);
		}
		if (userData2 != null)
		{
			c3Cmde.setcUserData2(userData2);
		}
		JC3ApiC3Rspn rspn = processC3Cmde(c3Cmde);

		// For the QR code wallet service, the option chosen by the terminal is mapped back to a
		// wallet only for logging. The response is returned unchanged whether or not a match is
		// found.
		if ((selectedService == VasServices.VAS_SERVICE_QRCODE_WALLET) && (rspn != null) && (JC3ApiUtils.c3FieldNotEmpty(rspn.getcOptionChoisie())))
		{
			VasQRCodeWallets qrCodeWallet = VasQRCodeWallets.findQRCodeWalletFromService(rspn.getcOptionChoisie());
			if (qrCodeWallet != null)
			{
				logger_.info("C3 selected VAS QR Code Wallet : " + qrCodeWallet.getLabel());
			}
		}
		return rspn;
	}

}
