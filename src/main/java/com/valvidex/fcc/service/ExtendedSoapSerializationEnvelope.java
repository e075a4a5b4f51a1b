/*
 * Converts between SOAP XML and the program's typed message classes for one schema namespace, on
 * top of a ksoap2-style serialization envelope. Two static tables drive every lookup: classNames
 * maps keys of the form namespace + "^^" + type name to Java classes, and elementNames maps
 * element keys to type keys, so an element can be turned into a type key and then into a class. On
 * output, writeProperty does a reverse lookup in classNames and writes an xsi:type attribute
 * unless the declared type already matches the value. On input, get, getAny and getSpecificType
 * find the class and fill a new instance by reflection through its loadFromSoap method, passing
 * this envelope along so nested values can be converted the same way. A process-wide
 * DateTimeConverter is also held here and can be replaced for every envelope at once.
 */
package com.valvidex.fcc.service;

import com.obrinia.exksoap2.serialization.ExSoapSerializationEnvelope;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

import org.ksoap2.serialization.MarshalFloat;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.kxml2.io.KXmlParser;
import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * This class represents a SOAP Serialization Envelope
 */
public class ExtendedSoapSerializationEnvelope extends ExSoapSerializationEnvelope {

    /**
     * getAny converts a SoapObject value only while this is true, so by default values read
     * through getAny stay raw SoapObjects.
     */
    public boolean createClassesForAny = false;
    /**
     * Local name of the xsi attribute that writeProperty adds, giving text such as
     * xsi:type="n0:CashType".
     */
    private final static String TYPE_LABEL = "type";
    /**
     * Index of the namespace part after a key is split on "^^"; index 1 holds the type name.
     */
    protected final static int QNAME_NAMESPACE = 0;

    /**
     * Keys are namespace, then "^^", then the local type name. get and getSpecificType look
     * classes up by key, while writeProperty and getXSDType go the other way through
     * Helper.getKeyByValue to find the key for a class. The table is static, so all envelopes
     * share it.
     */
    static HashMap<String, Class> classNames = new HashMap<String, Class>();
    /**
     * Maps an element key to the key of its type, for example the StatusResponse element key to
     * the StatusResponseType key, which classNames then maps to StatusResponseType. Only getAny
     * consults this table.
     */
    static HashMap<String, String> elementNames = new HashMap<String, String>();

    static {
        // Every key joins namespace and name with "^^", and later code splits on the regex
        // "\\^\\^", so neither part may contain that separator or the split produces more than two
        // pieces.
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^StatusResponseType", StatusResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^OpenResponseType", OpenResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CloseResponseType", CloseResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ChangeResponseType", ChangeResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ChangeCancelResponseType", ChangeCancelResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^StartCashinResponseType", StartCashinResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^EndCashinResponseType", EndCashinResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CashoutResponseType", CashoutResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^InventoryResponseType", InventoryResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ResetResponseType", ResetResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^OccupyResponseType", OccupyResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ReleaseResponseType", ReleaseResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CashinCancelResponseType", CashinCancelResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CashinOptionType", CashinOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^StatusOptionType", StatusOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^DevStatusType", DevStatusType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^DenominationType", DenominationType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CashType", CashType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^StatusType", StatusType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^EventNotificationStatusType", EventNotificationStatusType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RestrictionType", RestrictionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CashUnitsType", CashUnitsType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CashUnitType", CashUnitType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CurrencyType", CurrencyType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^DepositDetailsType", DepositDetailsType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^MainAmountType", MainAmountType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ForeignCurrencyRequestType", ForeignCurrencyRequestType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ForeignCurrencyResponseType", ForeignCurrencyResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireVerifyInfosType", RequireVerifyInfosType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireVerifyDenominationType", RequireVerifyDenominationType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireVerifyCollectionContainerType", RequireVerifyCollectionContainerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireVerifyMixStackerType", RequireVerifyMixStackerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireEventType", RequireEventType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^InventoryOptionType", InventoryOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^DelayOptionType", DelayOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CollectResponseType", CollectResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireVerificationType", RequireVerificationType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CollectOptionType", CollectOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CollectPartialType", CollectPartialType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CounterClearResponseType", CounterClearResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CounterClearOptionType", CounterClearOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RegisterEventResponseType", RegisterEventResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^UnRegisterEventResponseType", UnRegisterEventResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^EventNotificationStatusResponseType", EventNotificationStatusResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^LoginUserResponseType", LoginUserResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^LogoutUserResponseType", LogoutUserResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RomVersionResponseType", RomVersionResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RBW10RomVerType", RBW10RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RCW8XRomVerType", RCW8XRomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RZ50RomVerType", RZ50RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RZ100RomVerType", RZ100RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RBG200RomVerType", RBG200RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RBW100RomVerType", RBW100RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RBW100HVE200RomVerType", RBW100HVE200RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RBW150RomVerType", RBW150RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RCW100RomVerType", RCW100RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RBW50RomVerType", RBW50RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RCW50RomVerType", RCW50RomVerType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^StartDownloadResponseType", StartDownloadResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^StartLogreadResponseType", StartLogreadResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RefreshSalesTotalResponseType", RefreshSalesTotalResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ForeignAmountType", ForeignAmountType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateManualDepositTotalResponseType", UpdateManualDepositTotalResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ReturnCashResponseType", ReturnCashResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ReturnCashOptionType", ReturnCashOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^EnableDenomResponseType", EnableDenomResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^DisableDenomResponseType", DisableDenomResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^PowerControlResponseType", PowerControlResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^PowerControlOptionType", PowerControlOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^AdjustTimeResponseType", AdjustTimeResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^AdjustTimeDateType", AdjustTimeDateType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^AdjustTimeTimeType", AdjustTimeTimeType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromEntranceResponseType", StartReplenishmentFromEntranceResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromEntranceResponseType", EndReplenishmentFromEntranceResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ReplenishmentFromEntranceCancelResponseType", ReplenishmentFromEntranceCancelResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromCassetteResponseType", StartReplenishmentFromCassetteResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromCassetteResponseType", EndReplenishmentFromCassetteResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^LockUnitOptionType", LockUnitOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^LockUnitResponseType", LockUnitResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^UnLockUnitOptionType", UnLockUnitOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^UnLockUnitResponseType", UnLockUnitResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^OpenExitCoverResponseType", OpenExitCoverResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CloseExitCoverResponseType", CloseExitCoverResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^EventOfflineRecoveryResponseType", EventOfflineRecoveryResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ExchangeRateType", ExchangeRateType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^SetExchangeRateResponseType", SetExchangeRateResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateType", UpdateType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateSettingFileResponseType", UpdateSettingFileResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^SetRestrictionResponseType", SetRestrictionResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^GetLastResponseResponseType", GetLastResponseResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RASSpecialAPIResponseType", RASSpecialAPIResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^SpecialAPIOptionType", SpecialAPIOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CommandType", CommandType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateDeviceCassetteSettingResponseType", UpdateDeviceCassetteSettingResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^DeviceCassetteSettingType", DeviceCassetteSettingType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateDenominationType", UpdateDenominationType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^StartSealingResponseType", StartSealingResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^AutoRebootChangeResponseType", AutoRebootChangeResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^AutoRebootEnableType", AutoRebootEnableType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^AutoRebootTimeType", AutoRebootTimeType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^LanguageChangeResponseType", LanguageChangeResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^LanguageChangeOptionType", LanguageChangeOptionType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^GetSettingFileResponseType", GetSettingFileResponseType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RestrictionsType", RestrictionsType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^DepositCurrencyType", DepositCurrencyType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireVerifyDenominationInfosType", RequireVerifyDenominationInfosType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireVerifyCollectionContainerInfosType", RequireVerifyCollectionContainerInfosType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireVerifyMixStackerInfosType", RequireVerifyMixStackerInfosType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^RequireEventListType", RequireEventListType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^ExchangeRateSettingType", ExchangeRateSettingType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateListType", UpdateListType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^DeviceCassetteSettingsType", DeviceCassetteSettingsType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^AcceptType", AcceptType.class);
        classNames.put("http://www.glory.co.jp/bruebox.xsd^^CassetteType", CassetteType.class);
        
        // Entries come in request and response pairs. The request type keys, such as the one for
        // StatusRequestType, have no entry in classNames, so getAny leaves request elements as raw
        // SoapObjects.
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StatusRequest", "http://www.glory.co.jp/bruebox.xsd^^StatusRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StatusResponse", "http://www.glory.co.jp/bruebox.xsd^^StatusResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^OpenRequest", "http://www.glory.co.jp/bruebox.xsd^^OpenRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^OpenResponse", "http://www.glory.co.jp/bruebox.xsd^^OpenResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CloseRequest", "http://www.glory.co.jp/bruebox.xsd^^CloseRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CloseResponse", "http://www.glory.co.jp/bruebox.xsd^^CloseResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ChangeRequest", "http://www.glory.co.jp/bruebox.xsd^^ChangeRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ChangeResponse", "http://www.glory.co.jp/bruebox.xsd^^ChangeResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ChangeCancelRequest", "http://www.glory.co.jp/bruebox.xsd^^ChangeCancelRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ChangeCancelResponse", "http://www.glory.co.jp/bruebox.xsd^^ChangeCancelResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartCashinRequest", "http://www.glory.co.jp/bruebox.xsd^^StartCashinRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartCashinResponse", "http://www.glory.co.jp/bruebox.xsd^^StartCashinResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EndCashinRequest", "http://www.glory.co.jp/bruebox.xsd^^EndCashinRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EndCashinResponse", "http://www.glory.co.jp/bruebox.xsd^^EndCashinResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CashinCancelRequest", "http://www.glory.co.jp/bruebox.xsd^^CashinCancelRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CashinCancelResponse", "http://www.glory.co.jp/bruebox.xsd^^CashinCancelResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CashoutRequest", "http://www.glory.co.jp/bruebox.xsd^^CashoutRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CashoutResponse", "http://www.glory.co.jp/bruebox.xsd^^CashoutResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^InventoryRequest", "http://www.glory.co.jp/bruebox.xsd^^InventoryRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^InventoryResponse", "http://www.glory.co.jp/bruebox.xsd^^InventoryResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ResetRequest", "http://www.glory.co.jp/bruebox.xsd^^ResetRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ResetResponse", "http://www.glory.co.jp/bruebox.xsd^^ResetResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CollectRequest", "http://www.glory.co.jp/bruebox.xsd^^CollectRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CollectResponse", "http://www.glory.co.jp/bruebox.xsd^^CollectResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CounterClearRequest", "http://www.glory.co.jp/bruebox.xsd^^CounterClearRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CounterClearResponse", "http://www.glory.co.jp/bruebox.xsd^^CounterClearResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^RegisterEventRequest", "http://www.glory.co.jp/bruebox.xsd^^RegisterEventRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^RegisterEventResponse", "http://www.glory.co.jp/bruebox.xsd^^RegisterEventResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UnRegisterEventRequest", "http://www.glory.co.jp/bruebox.xsd^^UnRegisterEventRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UnRegisterEventResponse", "http://www.glory.co.jp/bruebox.xsd^^UnRegisterEventResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EventNotificationStatusRequest", "http://www.glory.co.jp/bruebox.xsd^^EventNotificationStatusRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EventNotificationStatusResponse", "http://www.glory.co.jp/bruebox.xsd^^EventNotificationStatusResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^LoginUserRequest", "http://www.glory.co.jp/bruebox.xsd^^LoginUserRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^LoginUserResponse", "http://www.glory.co.jp/bruebox.xsd^^LoginUserResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^LogoutUserRequest", "http://www.glory.co.jp/bruebox.xsd^^LogoutUserRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^LogoutUserResponse", "http://www.glory.co.jp/bruebox.xsd^^LogoutUserResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^RomVersionRequest", "http://www.glory.co.jp/bruebox.xsd^^RomVersionRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^RomVersionResponse", "http://www.glory.co.jp/bruebox.xsd^^RomVersionResponseType");
        // This element name has no "Request" suffix, yet it maps to the StartDownloadRequestType
        // key. Lookups match the exact element name, so this entry and the one below for
        // StartLogread must keep these spellings.
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartDownload", "http://www.glory.co.jp/bruebox.xsd^^StartDownloadRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartDownloadResponse", "http://www.glory.co.jp/bruebox.xsd^^StartDownloadResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartLogread", "http://www.glory.co.jp/bruebox.xsd^^StartLogreadRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartLogreadResponse", "http://www.glory.co.jp/bruebox.xsd^^StartLogreadResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^OccupyRequest", "http://www.glory.co.jp/bruebox.xsd^^OccupyRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^OccupyResponse", "http://www.glory.co.jp/bruebox.xsd^^OccupyResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ReleaseRequest", "http://www.glory.co.jp/bruebox.xsd^^ReleaseRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ReleaseResponse", "http://www.glory.co.jp/bruebox.xsd^^ReleaseResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateManualDepositTotalRequest", "http://www.glory.co.jp/bruebox.xsd^^UpdateManualDepositTotalRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateManualDepositTotalResponse", "http://www.glory.co.jp/bruebox.xsd^^UpdateManualDepositTotalResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^RefreshSalesTotalRequest", "http://www.glory.co.jp/bruebox.xsd^^RefreshSalesTotalRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^RefreshSalesTotalResponse", "http://www.glory.co.jp/bruebox.xsd^^RefreshSalesTotalResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ReturnCashRequest", "http://www.glory.co.jp/bruebox.xsd^^ReturnCashRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ReturnCashResponse", "http://www.glory.co.jp/bruebox.xsd^^ReturnCashResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EnableDenomRequest", "http://www.glory.co.jp/bruebox.xsd^^EnableDenomRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EnableDenomResponse", "http://www.glory.co.jp/bruebox.xsd^^EnableDenomResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^DisableDenomRequest", "http://www.glory.co.jp/bruebox.xsd^^DisableDenomRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^DisableDenomResponse", "http://www.glory.co.jp/bruebox.xsd^^DisableDenomResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^PowerControlRequest", "http://www.glory.co.jp/bruebox.xsd^^PowerControlRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^PowerControlResponse", "http://www.glory.co.jp/bruebox.xsd^^PowerControlResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^AdjustTimeRequest", "http://www.glory.co.jp/bruebox.xsd^^AdjustTimeRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^AdjustTimeResponse", "http://www.glory.co.jp/bruebox.xsd^^AdjustTimeResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromEntranceRequest", "http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromEntranceRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromEntranceResponse", "http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromEntranceResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromEntranceRequest", "http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromEntranceRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromEntranceResponse", "http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromEntranceResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ReplenishmentFromEntranceCancelRequest", "http://www.glory.co.jp/bruebox.xsd^^ReplenishmentFromEntranceCancelRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^ReplenishmentFromEntranceCancelResponse", "http://www.glory.co.jp/bruebox.xsd^^ReplenishmentFromEntranceCancelResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromCassetteRequest", "http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromCassetteRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromCassetteResponse", "http://www.glory.co.jp/bruebox.xsd^^StartReplenishmentFromCassetteResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromCassetteRequest", "http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromCassetteRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromCassetteResponse", "http://www.glory.co.jp/bruebox.xsd^^EndReplenishmentFromCassetteResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^LockUnitRequest", "http://www.glory.co.jp/bruebox.xsd^^LockUnitRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^LockUnitResponse", "http://www.glory.co.jp/bruebox.xsd^^LockUnitResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UnLockUnitRequest", "http://www.glory.co.jp/bruebox.xsd^^UnLockUnitRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UnLockUnitResponse", "http://www.glory.co.jp/bruebox.xsd^^UnLockUnitResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^OpenExitCoverRequest", "http://www.glory.co.jp/bruebox.xsd^^OpenExitCoverRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^OpenExitCoverResponse", "http://www.glory.co.jp/bruebox.xsd^^OpenExitCoverResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CloseExitCoverRequest", "http://www.glory.co.jp/bruebox.xsd^^CloseExitCoverRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^CloseExitCoverResponse", "http://www.glory.co.jp/bruebox.xsd^^CloseExitCoverResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EventOfflineRecoveryRequest", "http://www.glory.co.jp/bruebox.xsd^^EventOfflineRecoveryRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^EventOfflineRecoveryResponse", "http://www.glory.co.jp/bruebox.xsd^^EventOfflineRecoveryResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^SetExchangeRateRequest", "http://www.glory.co.jp/bruebox.xsd^^SetExchangeRateRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^SetExchangeRateResponse", "http://www.glory.co.jp/bruebox.xsd^^SetExchangeRateResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateSettingFileRequest", "http://www.glory.co.jp/bruebox.xsd^^UpdateSettingFileRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateSettingFileResponse", "http://www.glory.co.jp/bruebox.xsd^^UpdateSettingFileResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^SetRestrictionRequest", "http://www.glory.co.jp/bruebox.xsd^^SetRestrictionRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^SetRestrictionResponse", "http://www.glory.co.jp/bruebox.xsd^^SetRestrictionResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^GetLastResponseRequest", "http://www.glory.co.jp/bruebox.xsd^^GetLastResponseRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^GetLastResponseResponse", "http://www.glory.co.jp/bruebox.xsd^^GetLastResponseResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^RASSpecialAPIRequest", "http://www.glory.co.jp/bruebox.xsd^^RASSpecialAPIRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^RASSpecialAPIResponse", "http://www.glory.co.jp/bruebox.xsd^^RASSpecialAPIResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateDeviceCassetteSettingRequest", "http://www.glory.co.jp/bruebox.xsd^^UpdateDeviceCassetteSettingRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateDeviceCassetteSettingResponse", "http://www.glory.co.jp/bruebox.xsd^^UpdateDeviceCassetteSettingResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartSealingRequest", "http://www.glory.co.jp/bruebox.xsd^^StartSealingRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^StartSealingResponse", "http://www.glory.co.jp/bruebox.xsd^^StartSealingResponseType");
        // Neither UpdateCheck type key appears in classNames, so for these elements the lookup in
        // getAny ends without a class and the value is returned unchanged.
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateCheckRequest", "http://www.glory.co.jp/bruebox.xsd^^UpdateCheckRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^UpdateCheckResponse", "http://www.glory.co.jp/bruebox.xsd^^UpdateCheckResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^AutoRebootChangeRequest", "http://www.glory.co.jp/bruebox.xsd^^AutoRebootChangeRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^AutoRebootChangeResponse", "http://www.glory.co.jp/bruebox.xsd^^AutoRebootChangeResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^LanguageChangeRequest", "http://www.glory.co.jp/bruebox.xsd^^LanguageChangeRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^LanguageChangeResponse", "http://www.glory.co.jp/bruebox.xsd^^LanguageChangeResponseType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^GetSettingFileRequest", "http://www.glory.co.jp/bruebox.xsd^^GetSettingFileRequestType");
        elementNames.put("http://www.glory.co.jp/bruebox.xsd^^GetSettingFileResponse", "http://www.glory.co.jp/bruebox.xsd^^GetSettingFileResponseType");

    }

    /**
     * Static and mutable, shared by every envelope and thread. The setter below swaps it without
     * synchronization.
     */
    private static DateTimeConverter dateTimeConverter = new StandardDateTimeConverter();

    /**
     * Sets a class for date parsing; null restores the standard converter
     */
    public static void setDateTimeConverter(DateTimeConverter converter) {
        // Passing null puts in a fresh standard converter instead of storing null, so
        // getDateTimeConverter never returns null.
        if (converter == null) {
            dateTimeConverter = new StandardDateTimeConverter();
        } else {
            dateTimeConverter = converter;
        }
    }

    /**
     * Get the current converter
     * 
     * @return dateTimeConverter
     */
    public static DateTimeConverter getDateTimeConverter() {
        return dateTimeConverter;
    }

    /**
     * With implicitTypes on, writeProperty can leave out xsi:type when the value's class matches
     * the declared type. Turning adornments off keeps the parent from adding its extra reference
     * attributes. The two marshals are registered on this instance so GUID and float values go
     * through them when written and read.
     */
    public ExtendedSoapSerializationEnvelope(int version) {
        super(version);
        implicitTypes = true;
        setAddAdornments(false);

        new MarshalGuid().register(this);
        new MarshalFloat().register(this);
    }

    /**
     * Empty constructor.
     */
    public ExtendedSoapSerializationEnvelope() {
        // Defaults to SOAP 1.1, which makes writeProperty use the "null" attribute rather than
        // "nil" for absent values.
        this(VER11);
    }
    
    /**
     * Writes one property value. It decides whether an xsi:type attribute is needed and which
     * prefix and name it carries, then writes the element content. Multi-ref properties, and
     * values whose type info already gives an explicit type, go to the parent so nothing is
     * written twice.
     */
    @Override
    protected void writeProperty(XmlSerializer writer, Object obj, PropertyInfo type) throws IOException {
        // A missing value becomes an empty element with xsi:nil="true" under SOAP 1.2 and later,
        // or xsi:null="true" under 1.1, and no content follows.
        if (obj == null || obj == SoapPrimitive.NullNilElement) {
            writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
            return;
        }
        // When the parent reports the object as already written by reference, nothing more may be
        // added to this element.
        if (writeReferenceObject(writer, obj)) {
            return;
        }
        // The parent's type lookup for the object. Entry 2 decides whether the parent handles the
        // whole write, and entry 3 is passed to writeElement at the end.
        Object[] qName = getInfo(null, obj);

        //add attributes e.g. d1p1:type="n2:Employee"
        if (!type.multiRef && qName[2] == null) {
            // The type attribute is skipped when implicit typing is on and the value's class
            // equals the declared type, the value is a Vector, or the declared type is String.
            // This empty branch then falls through to writeElement.
            if (implicitTypes && (obj.getClass() == type.type || obj instanceof Vector || type.type == String.class)) {
                //No need to specify an implicit type data if the destination tag declared its type as the source object.
            }else{
                // Reverse lookup of the value's class. For a CashType value the key is the
                // namespace plus "^^CashType", which splits into the namespace and "CashType" and
                // gives an attribute like xsi:type="n1:CashType".
                String classKey = Helper.getKeyByValue(classNames, obj.getClass());
                if (classKey != null){
                    String[] namespaceAndType = classKey.split("\\^\\^");
                    // The true argument asks the serializer to declare a prefix for the namespace
                    // if none is in scope yet, so the attribute always has a bound prefix.
                    String prefix = writer.getPrefix(namespaceAndType[QNAME_NAMESPACE], true);
                    writer.attribute(xsi, TYPE_LABEL, prefix + ":" + namespaceAndType[1]);
                } else {
                    // No registered class, so the declared type is used instead. A String declared
                    // type is either "namespace^^name" or a bare name. For example, "int" splits
                    // into one piece, keeps the XSD namespace and gives "xsd-prefix:int". A
                    // two-piece value gives its own namespace and name.
                    if (type.type instanceof String){
                        String dnet = "";
                        String ns = xsd;
                        dnet = (String) type.type;
                        String[] values = dnet.split("\\^\\^");
                        String prefix;
                        if (values.length == 2) {
                            ns = values[QNAME_NAMESPACE];
                            dnet = values[1];
                        }
                        prefix = writer.getPrefix(ns, true);
                        writer.attribute(xsi, TYPE_LABEL, prefix + ":" + dnet);
                    }else{
                        // The declared type is a Class or other object, so the type name falls
                        // back to the Java simple class name under the property's namespace. That
                        // is only right when the simple name matches the schema type name.
                        String prefix = writer.getPrefix(type.namespace, true);
                        writer.attribute(xsi, TYPE_LABEL, prefix + ":" + obj.getClass().getSimpleName());
                    }
                }
            }

        } else {
            //Call the parent base to not write the same property again.
            super.writeProperty(writer, obj, type);
            // Returning here keeps writeElement below from writing the content a second time after
            // the parent has written it.
            return;
        }

        // Entry 3 of the type info goes along so that a registered marshal, if there is one,
        // writes the content.
        writeElement(writer, obj, type, qName[3]);
    }


    /**
     * Extract SOAP Exception
     * @param element
     * @param namespace
     * @param name
     * @return SoapObject
     */
    public SoapObject GetExceptionDetail(Element element, String namespace, String name) {
        // Searches the element's children from position 0 for the first child with the given
        // namespace and name. A result of -1 means there is no such child, and null is returned.
        int index;
        index = element.indexOf(namespace, name, 0);
        if (index > -1) {
            return GetSoapObject(element.getElement(index));
        }
        return null;
    }

    /**
     * GetSoapObject
     * @param element
     * @return SoapObject
     */
    public SoapObject GetSoapObject(Element element) {
        // A kDOM Element cannot be handed straight to readSerializable, which reads from a pull
        // parser. So the element is written out to a string and parsed again, and the parser then
        // fills a new SoapObject. Any failure along the way is printed and gives null.
        try {
            XmlSerializer s = XmlPullParserFactory.newInstance().newSerializer();
            StringWriter o = new StringWriter();
            s.setOutput(o);
            element.write(s);
            s.flush();
            XmlPullParser xmlParser = new KXmlParser();
            // Namespace processing must be on so that the parser resolves prefixes and
            // readSerializable sees real namespaces instead of raw prefixed names.
            xmlParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            xmlParser.setInput(new StringReader(o.toString()));
            // Moves the parser onto the element's own start tag, which is where readSerializable
            // expects to begin reading its children.
            xmlParser.nextTag();
            // The SoapObject takes the element's namespace and name, which getSpecificType later
            // joins into a classNames key.
            SoapObject soapObject = new SoapObject(element.getNamespace(), element.getName());
            readSerializable(xmlParser, soapObject);
            return soapObject;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Get the Object Element
     * @param element
     * @return a SoapPrimitive for text content, otherwise a SoapObject
     */
    public Object GetHeader(Element element) {
        // Only the first child is checked. If it is text, as in an element holding "abc", the
        // result is a SoapPrimitive with that text. If the first child is an element, getText(0)
        // is null and the whole element goes through GetSoapObject. An element with no children
        // also takes that path.
        if (element.getChildCount() > 0) {
            String value = element.getText(0);
            if (value != null) {
                return new SoapPrimitive(element.getNamespace(), element.getName(), value);
            }
        }
        return GetSoapObject(element);
    }

    /**
     * Get the container element
     */
    public PropertyInfo getAny(PropertyInfo pi) {
        // A null property gives null. Every other property comes back as the same instance,
        // converted or not.
        if (pi == null) {
            return null;
        }
        try {
            // The key is built from the property's namespace and name. It is first translated
            // through elementNames when the property names a known element, then looked up in
            // classNames. A property named for the StatusResponse element thus ends up as a
            // StatusResponseType, while one with no matching class keeps its SoapObject.
            if (createClassesForAny && pi.getValue() instanceof SoapObject) {
                String key = String.format("%s^^%s", pi.getNamespace(), pi.getName());
                if (elementNames.containsKey(key)) {
                    key = elementNames.get(key);
                }
                Class type = null;
                if (classNames.containsKey(key)) {
                    type = classNames.get(key); //get the class
                }
                if (type != null) {
                    // The value is replaced inside the given PropertyInfo, so the caller's
                    // instance changes as well as being returned.
                    pi.setValue(createObject(pi.getValue(), type)); //create and set the new value.
                }
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Invoke obj and type
     * @param obj
     * @param type
     * @return the new object loaded from obj
     * @throws InstantiationException
     * @throws IllegalAccessException
     * @throws NoSuchMethodException
     * @throws InvocationTargetException
     */
    private Object createObject(Object obj, Class type) throws InstantiationException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The target class needs a public no-argument constructor and a public
        // loadFromSoap(Object, ExtendedSoapSerializationEnvelope) method, or reflection throws.
        // Passing this envelope lets loadFromSoap call get for nested values, so nested
        // conversions use the same tables.
        Object value = type.newInstance(); //Creates an empty type (new Xxxx())
        // Exceptions thrown inside loadFromSoap arrive wrapped in InvocationTargetException, which
        // get and getAny catch and print.
        value.getClass().getMethod("loadFromSoap", Object.class, ExtendedSoapSerializationEnvelope.class).invoke(value, obj, this); //invoke loadFromSoap.
        return value; //return the new object
    }

    /**
     * Get an object
     * @param obj
     * @param type
     * @param override
     * @return the converted object, or null on failure
     */
    public Object get(Object obj, Class type, boolean override) {
        // Null input gives null. With override set, the caller's class is built at once, without
        // the reference lookup or the class table.
        if (obj == null) {
            return null;
        }
        try {
            if (override) { //create the given type directly
                return createObject(obj, type);
            }
            // A non-null result from the parent's reference lookup is returned unconverted and
            // ahead of any class mapping.
            Object value = getReference(obj);
            if (value != null) {
                return value;
            }
            // A SoapObject whose namespace and name form a classNames key is built as the
            // registered class rather than the requested one. Unlike getAny, the key is never
            // translated through elementNames, so a SoapObject named after an element keeps the
            // caller's class. Values that are not SoapObjects, such as primitives, go to
            // createObject with the caller's class.
            if (obj instanceof SoapObject) { //if it's a SoapObject
                if (type == SoapObject.class) { //if it's already a SoapObject no need to change
                    return obj;
                } else {
                    String key = String.format("%s^^%s", ((SoapObject) obj).getNamespace(), ((SoapObject) obj).getName()); //get the key to search it.
                    if (classNames.containsKey(key)) { //if it's found
                        type = classNames.get(key);       //set the value found
                    }
                }
            }
            // Failure here is printed and turns into null, so callers cannot tell a failed
            // conversion from a null input.
            return createObject(obj, type);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /** 
     * Converts a SoapObject to its registered class, if any
     * @param item
     */
    public Object getSpecificType(Object item) {		
        // Null gives null, and anything that is not a SoapObject with a registered key is returned
        // as it is. Unlike get, a failed conversion returns the original item rather than null.
        if (item == null){
            return null;
        }
        if (item instanceof SoapObject) {            
            SoapObject objectResult = (SoapObject) item;
            String namespace = objectResult.getNamespace();
            String name = objectResult.getName();
            // Built from the SoapObject's own name with no elementNames step, so only SoapObjects
            // named after a registered type are converted.
            String key = namespace + "^^" + name;
            if (classNames.containsKey(key)) { //if it's found
                Class type = classNames.get(key);       //set the value found
                try {
                    return createObject(objectResult, type);
                }catch(Exception e){
                    e.printStackTrace();
                    return item;
                }
            }else{
                //Not found, return the object
                return item;
            }
        }else{
            return item;
        }
    }

    /**
     * Get the XSD type 
     * @param value
     * @return the XSD type name, the registered key or the class
     */
    public static Object getXSDType(Object value){
        // The result is a String or a Class, so callers must check which they got. An Integer
        // gives "int", a BigDecimal gives "decimal", a registered class such as CashType gives its
        // full "namespace^^CashType" key, and an unregistered class such as java.util.Date gives
        // the Class object itself. Null gives null.
        if (value == null){
            return null;
        }

        Class c = value.getClass();
        if (c.equals(String.class)){
            return "string";
        }else if (c.equals(int.class) || c.equals(Integer.class)){
            return "int";
        }else if (c.equals(float.class) || c.equals(Float.class)){
            return "float";
        }else if (c.equals(double.class) || c.equals(Double.class)){
            return "double";
        }else if (c.equals(BigDecimal.class)){
            return "decimal";
        }else if (c.equals(short.class) || c.equals(Short.class)){
            return "short";
        }else if (c.equals(long.class) || c.equals(Long.class)){
            return "long";
        }else if (c.equals(boolean.class) || c.equals(Boolean.class)){
            return "boolean";
        }
        // Reverse lookup in the same table writeProperty uses. A null result means the class is
        // not registered, and the class itself is returned.
        String key = Helper.getKeyByValue(classNames, (Class)c);
        if (key == null){
            return c;
        }
        return key;
    }
}
