package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.json.JsonBuilder;
import com.alnolix.fr.jc3api.json.JsonEnums;
import com.alnolix.fr.jc3api.json.JsonOperationResult;
import com.alnolix.fr.jc3api.json.JsonOperationResultQuestion;
import com.alnolix.fr.jc3api.json.JsonParser;
import com.alnolix.fr.jc3api.json.JsonQuestionSatisfactionSettings;
import com.alnolix.fr.jc3api.json.JsonQuestionSettings;
import com.alnolix.fr.jc3api.json.JsonQuestionStarsSettings;
import com.alnolix.fr.jc3api.json.JsonQuestionYesNoSettings;
import com.alnolix.fr.jc3api.json.JsonResponse;
import com.alnolix.fr.jc3api.json.JsonResponseError;
import com.alnolix.fr.jc3api.json.JsonResponseQuestion;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class JC3ApiInterface implements JC3ApiConstants, JC3ApiInterfaceLite
{
	protected Logger logger_;
	protected int maxOfflineTrnsToUpload_;
	protected long cashbackAmount_, supplementaryAmount_;
	protected boolean forceAuthorization_, customerPresent_, disableCashback_, disableCreditCard_, disableContactless_, disableInstallment_;
	protected String tutorialMode_, cardholderLanguage_;
	protected Map<String, Object> additionalTags_;
	protected JC3ApiRefundInfo refundInfo_;
	protected List<JC3ApiProductInfo> productInfo_;
	protected JC3ApiXChannelInfo xChannelInfo_;
	protected JC3ApiConstants.C3Operations c3Operation_;
	
	/**
	 * Shared body of the YesNo, Satisfaction and Stars question calls. resultQuestion is an out
	 * parameter and must be an array of exactly one element. Slot 0 is cleared first and is set
	 * only when the terminal answers with a QUESTION operation, so it stays null after a transport
	 * error, a C3 error, an ERROR reply or an unparsable reply. The raw C3 response is always
	 * returned, so callers must check both the response and slot 0.
	 */
	protected JC3ApiC3Rspn processC3Question(String terminalNumber, int questionCode, boolean verticalScrollingEnabled,
		JsonQuestionSettings questionSettings, JsonOperationResultQuestion[] resultQuestion)
	{
		if (null == resultQuestion || resultQuestion.length != 1)
		{
			logger_.error("Invalid " + questionSettings.getOperationName() + " result parameter");
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		resultQuestion[0] = null; // Init call return to null
		// Build C3 command to handle question
		JsonBuilder jsb = new JsonBuilder(logger_);
		String json = jsb.buildJsonCommandQuestion(questionCode, verticalScrollingEnabled, questionSettings);
		JC3ApiC3Cmde c3Cmde = buildC3CmdeJson(C3TenderTypes.C3_TENDERTYPE_CII.getTenderType(), terminalNumber, null, json);
		// Submit operation
		JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
		// Return CII operation result
		if (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0)
		{
			if (null != c3Rspn.getJson())
			{
				JsonResponse jResponse = JsonParser.parseJsonResponse(c3Rspn.getJson(), logger_);
				if (null != jResponse && null != jResponse.getOperation() && null != jResponse.getOperation().getName())
				{
					// The operation name and the concrete response class must both match before
					// the cast, so a name that does not fit its class goes to the "unexpected"
					// branch.
					if (jResponse.getOperation().getName() == JsonEnums.Operations.ERROR && jResponse instanceof JsonResponseError)
					{
						JsonOperationResult errorOpResult = ((JsonResponseError)jResponse).getOperationResult();
						if (null != errorOpResult && null != errorOpResult.getStatusInfo())
							logger_.error(questionSettings.getOperationName() + " operation failed : " + errorOpResult.getStatusInfo());
					}
					else if (jResponse.getOperation().getName() == JsonEnums.Operations.QUESTION && jResponse instanceof JsonResponseQuestion)
					{
						resultQuestion[0] = (JsonOperationResultQuestion)((JsonResponseQuestion)jResponse).getOperationResult();
						if (null != resultQuestion[0])
						{
							// A non-SUCCESS status is only logged; the result is still handed back
							// to the caller.
							if (resultQuestion[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
								logger_.warn(questionSettings.getOperationName() + " operation failed");
							if (null != resultQuestion[0].getStatusInfo())
								logger_.warn(questionSettings.getOperationName() + " Status Info : " + resultQuestion[0].getStatusInfo());
						}
					}
					else
						logger_.error("Unexpected JSON response received");
				}
				else
					logger_.error("Failed to parse " + questionSettings.getOperationName() + " JSON response");
			}
		}
		return c3Rspn;
	}

	public JC3ApiC3Rspn processC3QuestionYesNo(String terminalNumber, int questionCode, boolean verticalScrollingEnabled,
		JsonQuestionYesNoSettings questionSettings, JsonOperationResultQuestion[] resultQuestion)
	{
		return processC3Question(terminalNumber, questionCode, verticalScrollingEnabled, questionSettings, resultQuestion);
	}

	public JC3ApiC3Rspn processC3QuestionSatisfaction(String terminalNumber, int questionCode, boolean verticalScrollingEnabled,
		JsonQuestionSatisfactionSettings questionSettings, JsonOperationResultQuestion[] resultQuestion)
	{
		return processC3Question(terminalNumber, questionCode, verticalScrollingEnabled, questionSettings, resultQuestion);
	}

	public JC3ApiC3Rspn processC3QuestionStars(String terminalNumber, int questionCode, boolean verticalScrollingEnabled,
		JsonQuestionStarsSettings questionSettings, JsonOperationResultQuestion[] resultQuestion)
	{
		return processC3Question(terminalNumber, questionCode, verticalScrollingEnabled, questionSettings, resultQuestion);
	}

	/**
	 * Listings and totals can be asked for together or separately; asking for neither is rejected
	 * with INVALID_METHOD_PARAMETER and sends nothing.
	 */
	public JC3ApiC3Rspn processC3ListingsTotalsByTerminal(boolean doListings, boolean doTotals, String terminalNumber,
			String residentAppli)
	{
		C3Operations c3Operation;
		if (doListings && doTotals)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_TOTALS_TERMINAL;
		else if (doListings)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_TERMINAL;
		else if (doTotals)
			c3Operation = C3Operations.C3_OPERATION_TOTALS_TERMINAL;
		else
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		return processC3ListingsTotals(terminalNumber, null, c3Operation, residentAppli);
	}

	/**
	 * Listings alone are not offered by merchant, so doListings without doTotals is rejected the
	 * same way as asking for neither.
	 */
	public JC3ApiC3Rspn processC3ListingsTotalsByMerchant(boolean doListings, boolean doTotals, String merchantNumber, 
			String residentAppli)
	{
		C3Operations c3Operation;
		if (doListings && doTotals)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_TOTALS_MERCHANT;
		else if (doTotals)
			c3Operation = C3Operations.C3_OPERATION_TOTALS_MERCHANT;
		else
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		return processC3ListingsTotals(merchantNumber, null, c3Operation, residentAppli);
	}

	public JC3ApiC3Rspn processC3ListingsTotalsByCashier(boolean doListings, boolean doTotals, String terminalNumber,
			String cashierNumber, String residentAppli)
	{
		C3Operations c3Operation;
		if (doListings && doTotals)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_TOTALS_CASHIER;
		else if	(doListings)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_CASHIER;
		else if (doTotals)
			c3Operation = C3Operations.C3_OPERATION_TOTALS_CASHIER;
		else
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		return processC3ListingsTotals(terminalNumber, cashierNumber, c3Operation, residentAppli);
	}

	/**
	 * Sets c3Operation_ as a side effect. A resident application code is appended to the tender
	 * type only when it is exactly one character long; null or longer values are ignored.
	 */
	protected JC3ApiC3Rspn processC3ListingsTotals(String terminalNumber, String cashierNumber, C3Operations c3Operation,
			String residentAppli)
	{
		c3Operation_ = c3Operation;
		JC3ApiC3Cmde c3Cmde = this.getC3Cmde(terminalNumber, cashierNumber, c3Operation);
		if (null != residentAppli && 1 == residentAppli.length())
			c3Cmde.setcTenderType(c3Operation.getTenderType() + residentAppli);
		JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
		// Listings and totals responses get the admin customer ticket copied into the merchant
		// ticket before they are returned.
		copyAdminCustomerTicketToMerchantTicket(c3Rspn);
		return c3Rspn;
	}

	/**
	 * Builds a plain command from already formatted fields; a null argument leaves that field
	 * unset. An amount of -1 means "no amount". Card data overrides the reader type: a PAN forces
	 * MANUAL, track 2 forces EXTERNAL, and a check number forces MANUAL again. Because these run
	 * in that order, the last one present wins.
	 */
	protected JC3ApiC3Cmde buildC3Cmde(String iC3Operation, String iC3TenderType, String iC3ReaderType, String terminalNumber,
			String cashierNumber, long iC3Amount, String iC3Currency, String iC3AutoType, String iC3InvoiceNumber, String iC3TicketNumber,
			String iC3CaseNumber, String iC3InvoiceType, String iC3Pan,String iC3ExpireDate, String iC3Cvv, String iC3Track2,
			String iC3CheckNumber, String iC3Option, String iC3UserData1, String iC3UserData2)
	{
		String iC3Track2FormatIn = iC3Track2;
		
		JC3ApiC3Cmde c3Cmde = getC3Cmde(terminalNumber, cashierNumber);
		c3Cmde.setcOperation(iC3Operation);

		if (null != iC3TenderType)
			c3Cmde.setcTenderType(iC3TenderType);
		else
			c3Cmde.setcTenderTypeEnum(C3TenderTypes.C3_TENDERTYPE_UNDEFINED);

		if (null != iC3ReaderType)
			c3Cmde.setcReaderType(iC3ReaderType);
		else
			c3Cmde.setcReaderTypeEnum(C3ReaderTypes.C3_READERTYPE_NONE);

		if (iC3Amount != -1)
			c3Cmde.setcAmount(JC3ApiUtils.formatN12l(iC3Amount));

		if (null != iC3Currency)
			c3Cmde.setcCurrency(iC3Currency);

		// An explicit auto type takes precedence over the forceAuthorization_ flag.
		if (null != iC3AutoType)
			c3Cmde.setcAutoType(iC3AutoType);
		else if (forceAuthorization_)
			c3Cmde.setcAutoTypeEnum(C3AutoTypes.C3_AUTOTYPE_FORCE_AUTHORIZATION);

		if (null != tutorialMode_)
			c3Cmde.setcTutorialMode(tutorialMode_);

		if (null != iC3InvoiceNumber)
			c3Cmde.setcNumAuto(iC3InvoiceNumber);

		if (null != iC3TicketNumber)
			c3Cmde.setcNumTicket(iC3TicketNumber);

		if (null != iC3CaseNumber)
			c3Cmde.setcNumDossier(iC3CaseNumber);

		if (null != iC3InvoiceType)
			c3Cmde.setcTypeFacture(iC3InvoiceType);

		if (customerPresent_)
			c3Cmde.setcCustomerPresent("1");
		else
			c3Cmde.setcCustomerPresent("0");

		if (null != iC3Pan)
		{
			c3Cmde.setcPan(iC3Pan);
			if (null != iC3ExpireDate)
				c3Cmde.setcDateFinValidite(iC3ExpireDate);
			if (null != iC3Cvv)
				c3Cmde.setcCryptoVAD(iC3Cvv);
			c3Cmde.setcReaderTypeEnum(C3ReaderTypes.C3_READERTYPE_MANUAL);
		}
		// Track 2 is normalised to begin with "1" and end with "?". For example "4970...=2512"
		// becomes "14970...=2512?", and input that already has both is left as it is.
		if (null != iC3Track2)
		{
			if (false == iC3Track2.startsWith("1"))
				iC3Track2FormatIn = "1" + iC3Track2;
			if (false == iC3Track2FormatIn.endsWith("?"))
				iC3Track2FormatIn = iC3Track2FormatIn + "?";
			c3Cmde.setcIso2(iC3Track2FormatIn);
			c3Cmde.setcReaderTypeEnum(C3ReaderTypes.C3_READERTYPE_EXTERNAL);
		}
		if (null != iC3CheckNumber)
		{
			c3Cmde.setcCmc7(iC3CheckNumber);
			c3Cmde.setcReaderTypeEnum(C3ReaderTypes.C3_READERTYPE_MANUAL);
		}
		if (null != iC3Option)
			c3Cmde.setcOption(iC3Option);

		if (null != iC3UserData1)
			c3Cmde.setcUserData1(iC3UserData1);

		if (null != iC3UserData2)
			c3Cmde.setcUserData2(iC3UserData2);

		return c3Cmde;
	}

	/**
	 * Every JSON command goes out as the transparent-mode operation. Its tender type is that
	 * operation's tender type followed by the target application code, or a single space when none
	 * is given. This also overwrites c3Operation_.
	 */
	protected JC3ApiC3Cmde buildC3CmdeJson(String tenderType, String terminalNumber, String cashierNumber, String json)
	{
		C3Operations oper = C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON;
		this.c3Operation_ = oper;
		JC3ApiC3Cmde c3Cmde = getC3Cmde(terminalNumber, cashierNumber, oper);
		if (null != tenderType)
		{
			C3TenderTypes appli = C3TenderTypes.findType(tenderType);
			if (null != appli)
				logger_.info("Building JSON C3 command for `" + appli.getTrigram() + "' application");
		}
		String usedType = tenderType == null ? " " : tenderType;
		c3Cmde.setcTenderType(oper.getTenderType() + usedType);
		c3Cmde.setcUserData1("JSONCMD");
		c3Cmde.setJson(json);
		return c3Cmde;
	}

	protected JC3ApiC3Cmde buildC3CmdeJson(String terminalNumber, String cashierNumber, String json)
	{
		return buildC3CmdeJson(null, terminalNumber, cashierNumber, json);
	}
	
	/**
	 * Set the refund details information (possible only in refund context)
	 * @param command the C3 command where set refund info
	 * @return true if refund info set successfully (even if not a refund operation)
	 */
	protected boolean addRefundInfo(JC3ApiC3Cmde command)
	{
		if (null == this.refundInfo_) 
			return true;
		
		if (null != this.c3Operation_ && 
			(this.c3Operation_ == C3Operations.C3_OPERATION_REFUND ||
			 this.c3Operation_ == C3Operations.C3_OPERATION_CARD_ACQUISITION || 
			 this.c3Operation_ == C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_REFUND || 
			 this.c3Operation_ == C3Operations.C3_OPERATION_REFUND_AFTER_CARD_ACQUISITION))
		{
			// false means the data could not be carried, either because the API is not extended or
			// because the command is not the extended class. The caller turns this into an error.
			if (c3ApiNotExtended(this.c3Operation_, null))
				return false;
			if (command instanceof JC3ApiC3CmdeExt)
			{
				logger_.info("Setting Refund info : " + refundInfo_.toString());
				JC3ApiC3CmdeExt.setUserData3MultipleTags((JC3ApiC3CmdeExt)command, refundInfo_.toTlvTags(), logger_);
			}
			else
				return false;
		}
		return true;
	}
	
	/**
	 * Same contract as addRefundInfo, but for payment operations. A single item that is not a
	 * sale-item container is written as flat tags. Several items, or a container, are wrapped in
	 * C3TAG_SALE_ITEM containers, one per product.
	 */
	protected boolean addProductInfo(JC3ApiC3Cmde command)
	{
		if (null == this.productInfo_ || this.productInfo_.size() == 0) 
			return true;
		
		if (null != this.c3Operation_ && (this.c3Operation_.isPaymentOperation()))
		{
			if (c3ApiNotExtended(this.c3Operation_, null))
				return false;
			if (command instanceof JC3ApiC3CmdeExt)
			{
				JC3ApiC3CmdeExt ccc = (JC3ApiC3CmdeExt)command;
				if (this.productInfo_.size() == 1 && (false == this.productInfo_.get(0).getSaleItemContainer()))
				{
					logger_.info("Setting Product info : " + this.productInfo_.get(0).toString());
					JC3ApiC3CmdeExt.setUserData3MultipleTags(ccc, this.productInfo_.get(0).toTlvTags(), logger_);
				}
				else
				{
					List<List<JC3ApiC3TagValue>> listOfList = new ArrayList<List<JC3ApiC3TagValue>>();
					for (JC3ApiProductInfo i : this.productInfo_)
					{
						logger_.info("Setting Product info : " + i.toString());
						listOfList.add(i.toTlvTags());
					}
					JC3ApiC3CmdeExt.setUserData3MultipleTagsContainer(ccc, JC3ApiC3Tags.C3TAG_SALE_ITEM, listOfList, logger_);
				}
			}
			else
				return false;
		}
		return true;
	}
	
	/**
	 * Same contract as addRefundInfo, applied to payment operations.
	 */
	protected boolean addXChannelInfo(JC3ApiC3Cmde command)
	{
		if (null == this.xChannelInfo_) 
			return true;
		
		if (null != this.c3Operation_ && (this.c3Operation_.isPaymentOperation()))
		{
			if (c3ApiNotExtended(this.c3Operation_, null))
				return false;
			if (command instanceof JC3ApiC3CmdeExt)
			{
				logger_.info("Setting XChannel info : " + xChannelInfo_.toString());
				JC3ApiC3CmdeExt.setUserData3MultipleTags((JC3ApiC3CmdeExt)command, this.xChannelInfo_.toTlvTags(), logger_);
			}
			else
				return false;
		}
		return true;
	}
	
	/**
	 * @see JC3ApiC3Cmde members
	 */
	protected JC3ApiC3Rspn processC3Operation(String iC3Operation, String iC3TenderType, String iC3ReaderType,
		String terminalNumber, String cashierNumber, long iC3Amount, String iC3Currency, String iC3AutoType,
		String iC3InvoiceNumber, String iC3TicketNumber, String iC3CaseNumber, String iC3InvoiceType,
		String iC3Pan,String iC3ExpireDate, String iC3Cvv, String iC3Track2, String iC3CheckNumber,
		String iC3Option, String iC3UserData1, String iC3UserData2)
	{
		return processC3OperationExt(iC3Operation, iC3TenderType, iC3ReaderType,
				terminalNumber, cashierNumber, iC3Amount, iC3Currency, iC3AutoType,
				iC3InvoiceNumber, iC3TicketNumber, iC3CaseNumber, iC3InvoiceType, iC3Pan, iC3ExpireDate, 
				iC3Cvv, iC3Track2, iC3CheckNumber, iC3Option, iC3UserData1, iC3UserData2, null);
	}
	
	/**
	 * Extra tags come from tagsExtra if given; otherwise a fresh list is made only when at least
	 * one field is set away from its default (-1, null or false). If tagsExtra is null and nothing
	 * is set, tags stays null and the extended-mode check and the FFU tag step below are both
	 * skipped.
	 */
	protected JC3ApiC3Rspn processC3OperationExt(String iC3Operation, String iC3TenderType, String iC3ReaderType,
			String terminalNumber, String cashierNumber, long iC3Amount, String iC3Currency, String iC3AutoType,
			String iC3InvoiceNumber, String iC3TicketNumber, String iC3CaseNumber, String iC3InvoiceType,
			String iC3Pan,String iC3ExpireDate, String iC3Cvv, String iC3Track2, String iC3CheckNumber,
			String iC3Option, String iC3UserData1, String iC3UserData2, List<JC3ApiC3TagValue> tagsExtra)
	{
		JC3ApiC3Cmde c3Cmde;

		List<JC3ApiC3TagValue> tags;
		// When the caller passes its own tagsExtra, the tags built from the fields below are
		// appended to that same list, so the caller's list grows.
		if (null == tagsExtra && (maxOfflineTrnsToUpload_ != -1 || cashbackAmount_ != -1 || supplementaryAmount_ != -1 ||
			cardholderLanguage_ != null || disableCashback_ == true || disableCreditCard_ == true || disableContactless_ == true
			 || disableInstallment_ == true || additionalTags_ != null))
			tags = new ArrayList<JC3ApiC3TagValue>();
		else
			tags = tagsExtra;

		if (maxOfflineTrnsToUpload_ != -1)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MAXIMUM_OFFLINE_TRANSACTIONS,
				JC3ApiUtils.formatN6(maxOfflineTrnsToUpload_)));

		if (cashbackAmount_ != -1)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT, JC3ApiUtils.formatN12l(cashbackAmount_)));

		if (supplementaryAmount_ != -1)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_SUPPLEMENTARY_AMOUNT, JC3ApiUtils.formatN12l(supplementaryAmount_)));
		
		if (cardholderLanguage_ != null)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_CARDHOLDER_LANGUAGE, cardholderLanguage_));
		
		if (disableCashback_ == true)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DISABLE_CASHBACK, "1"));
		
		if (disableCreditCard_ == true)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DEBIT_CARD_ONLY, "1"));
		
		if (disableContactless_ == true)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DISABLE_CONTACTLESS, "1"));

		if (disableInstallment_ == true)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DISABLE_INSTALLMENT, "1"));
		
		// A key from additionalTags_ that matches a tag already in the list, whether built above
		// or passed in tagsExtra, makes the whole call return INVALID_METHOD_PARAMETER before any
		// command is built. A String[] value adds one tag per element with the same name, and an
		// empty array adds nothing. Any other value type throws IllegalArgumentException rather
		// than returning an error response.
		if (additionalTags_ != null)
		{
			for (String tagName : additionalTags_.keySet()) 
			{
				Object o = additionalTags_.get(tagName);
				// Detect duplicated tag
				if (tags.size() > 0)
					for (JC3ApiC3TagValue tagValue : tags)
					{
		                if (tagValue.getTagStr().equals(tagName))
		                {
		                	JC3ApiC3Tags theTag = JC3ApiC3Tags.findTag(tagName);
		                	String tagDesc = (theTag != null) ? theTag.toString() : "tag " + tagName;
		                	logger_.error("Found conflict on " + tagDesc + " (duplicated)");
		                	return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		                }
					}
				if (o instanceof String[])
				{
					for (String s : (String[])o)
						tags.add(new JC3ApiC3TagValue(tagName, s));
				}
				else if (o instanceof String)
				{
					String s = (String)o;
					tags.add(new JC3ApiC3TagValue(tagName, s));
				}
				else
					throw new IllegalArgumentException("Invalid Map with additional tags");
			}
		}
		// Tags can only travel in the extended command, so a non-empty list with the API not
		// extended stops here rather than sending the operation without them.
		if (null != tags && tags.size() > 0 && c3ApiNotExtended(null, iC3Operation))
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
	
		// Refund, product and cross-channel data are attached after the FFU tags, and each one can
		// still abort with BAD_C3API_EXTENDED_MODE, so nothing is sent unless all three succeed.
		c3Cmde = buildC3Cmde(iC3Operation, iC3TenderType, iC3ReaderType, terminalNumber, cashierNumber, iC3Amount,
			iC3Currency, iC3AutoType, iC3InvoiceNumber, iC3TicketNumber, iC3CaseNumber, iC3InvoiceType, iC3Pan,
			iC3ExpireDate, iC3Cvv, iC3Track2, iC3CheckNumber, iC3Option, iC3UserData1, iC3UserData2);
		if (null != tags && c3Cmde instanceof JC3ApiC3CmdeExt)
			JC3ApiC3CmdeExt.setFFUMultipleTags((JC3ApiC3CmdeExt)c3Cmde, tags, logger_);
		if (false == addRefundInfo(c3Cmde))
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
		
		if (false == addProductInfo(c3Cmde))
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
		
		if (false == addXChannelInfo(c3Cmde))
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
		
		JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
		return c3Rspn;
	}
	
	/**
	 * Debit Transaction
	 */
	public JC3ApiC3Rspn processC3Debit(String terminalNumber, String cashierNumber, long iC3Amount, String iC3Currency, 
			String iC3InvoiceNumber, String iC3UserData1, String iC3UserData2)
	{
		return processC3Debit(null, terminalNumber, cashierNumber, iC3Amount, iC3Currency, iC3InvoiceNumber, iC3UserData1, iC3UserData2);
	}
	
	public JC3ApiC3Rspn processC3Debit(String terminalNumber, String cashierNumber, long iC3Amount, String iC3Currency, 
			String iC3UserData1, String iC3UserData2)
	{
		return processC3Debit(terminalNumber, cashierNumber, iC3Amount, iC3Currency, null, iC3UserData1, iC3UserData2);
	}
	
	/**
	 * Debit Transaction restricted to a tender type
	 */
	public JC3ApiC3Rspn processC3Debit(String tenderType, String terminalNumber, String cashierNumber, long iC3Amount,
			String iC3Currency, String iC3InvoiceNumber, String iC3UserData1, String iC3UserData2)
	{
		return processC3Debit(tenderType, terminalNumber, cashierNumber, iC3Amount, iC3Currency, iC3InvoiceNumber, null, iC3UserData1, iC3UserData2);
	}
	
	/**
	 * Sets c3Operation_ to DEBIT before the refund, product and cross-channel helpers read it.
	 * cardholderName is passed in the option field position.
	 */
	public JC3ApiC3Rspn processC3Debit(String tenderType, String terminalNumber, String cashierNumber, long iC3Amount,
		String iC3Currency, String iC3InvoiceNumber, String cardholderName, String iC3UserData1, String iC3UserData2)
	{
		c3Operation_ = C3Operations.C3_OPERATION_DEBIT;
		JC3ApiC3Rspn c3Rspn = processC3Operation(c3Operation_.getOperation(), tenderType, null,
			terminalNumber, cashierNumber, iC3Amount, iC3Currency, null, null, iC3InvoiceNumber, null, null,
			null, null, null, null, null, cardholderName, iC3UserData1, iC3UserData2);
		return c3Rspn;
	}
}
