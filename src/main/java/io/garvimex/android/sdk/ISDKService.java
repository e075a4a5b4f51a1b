package io.garvimex.android.sdk;

import android.content.Intent;
import android.nfc.Tag;
import android.os.ParcelUuid;

import io.garvimex.android.sdk.exceptions.SDKException;

/**
 * The SDK service interface for calling payment transactions.
 */
public interface ISDKService {

    /**
     * Major version number of the SDK API.
     */
    int versionApiMajor = 1;

    /**
     * Minor version number of the SDK API.
     */
    int versionApiMinor = 3;

    /**
     * Provide a tag to the SDK for doing payin.
     *
     * @param   tag         the scanned Tag,
     * @param   tagIntent   the intent containing the tag.
     * @return  the current user Id.
     * @throws SDKException all the exception thrown by the payment process
     */
    ParcelUuid provideTag(Tag tag, Intent tagIntent) throws SDKException;

    /**
     * Get the informations about a card.
     *
     * @param userId the identifier of the card
     * @return all the informations about the end user's card.
     * @throws SDKException all the exception thrown by the payment process
     */
    CashlessInfo getInfo(ParcelUuid userId) throws SDKException;

    /**
     * Get the detailed informations about a card.
     *
     * @param userId the identifier of the card
     * @param timeout the timeout to use
     * @return all the informations about the end user's card.
     * @throws SDKException all the exception thrown by the payment process
     */
    CashlessInfoDetailed getInfoDetailed(ParcelUuid userId, int timeout) throws SDKException;

    /**
     * Get the detailed informations about a card.
     *
     * @param userId the identifier of the card
     * @return all the informations about the end user's card.
     * @throws SDKException all the exception thrown by the payment process
     */
    CashlessInfoDetailed getInfoDetailed(ParcelUuid userId) throws SDKException;

    /**
     * Get the informations about a card.
     *
     * @param userId the identifier of the card
     * @param timeout the timeout to use
     * @return all the informations about the end user's card.
     * @throws SDKException all the exception thrown by the payment process
     */
    CashlessInfo getInfo(ParcelUuid userId, int timeout) throws SDKException;

    /**
     * Credit the user's card.
     *
     * @param userId the identifier of the card that should be credited.
     * @param amount the credit amount in cents.
     * @return <code>true</code> if the user has confirmed the transaction otherwise <code>false</code>.
     * @throws SDKException all the exception thrown by the payment process
     */
    boolean credit(ParcelUuid userId, long amount) throws SDKException;

    /**
     * Credit the user's card.
     *
     * @param userId the identifier of the card that should be credited.
     * @param amount the credit amount in cents.
     * @param refContrat the credit contract identifier
     * @return <code>true</code> if the user has confirmed the transaction otherwise <code>false</code>.
     * @throws SDKException all the exception thrown by the payment process
     */
    boolean credit(ParcelUuid userId, long amount, ParcelUuid refContrat) throws SDKException;

    /**
     * debit the user's card.
     *
     * @param userId the identifier of the card that should be debited.
     * @param amount the debit amount in cents.
     * @return <code>true</code> if the user has confirmed the transaction otherwise <code>false</code>.
     * @throws SDKException all the exception thrown by the payment process
     */
    boolean debit(ParcelUuid userId, long amount) throws SDKException;

    /**
     * Requests that the SDK displays a string on the external NFC reader's LCD.
     *
     * @param displayString string do display.
     * @param isFinal whether the displayed string is final.
     */
    void displayExternalLcdNfcReader(String displayString, boolean isFinal) throws SDKException;

    /**
     * Force to perform a synchronisation with the gateway.
     * @throws SDKException all the exception thrown during the synchronization
     */
    void forceSynchronization() throws SDKException;

    /**
     * Get all the informations about the result of the last synchronisation.
     *
     * @return the result of the last synchronisation
     * @throws SDKException all the exception thrown during the synchronization
     */
    UploadResultOrders getForceSynchronizationResult() throws SDKException;

    /**
     * Register your application's identity block.
     *
     * @param appId the application identifier.
     * @param appSecret the application's secret token.
     * @param appName the application's name.
     */
    void registerAppIdentity(String appId, String appSecret, String appName);

    /**
     * Notify the gateway that the order has been cancelled.
     *
     * @param userId userId the identifier of the card
     * @param order the cancelled order
     * @return true in success, false otherwise
     * @throws SDKException android exception
     */
    boolean cancelOrder(ParcelUuid userId, OrderInfo order) throws SDKException;

    /****************************************************************************************
     * Advanced feature
     ****************************************************************************************/
    /**
     * Permits to have access to the validity of the current SDK config.
     *
     * @return true if it is valid, false otherwise.
     */
    boolean isConfigValid();

    /**
     * Sets the guarantee amount on a card.
     *
     * @return true if the guarantee has been set successfully, false otherwise.
     */
    boolean setGuarantee(ParcelUuid userId, long amount) throws SDKException;

    /**
     * Gets the guarantee amount attached to a card.
     *
     * @return the amount of guaranteed payment (in cents).
     */
    long getGuarantee(ParcelUuid userId) throws SDKException;

    /**
     * Format a cashless card.
     *
     * @return the Uid of the card formatted
     * @throws SDKException any SDK error
     */
    ParcelUuid formatFactory(ParcelUuid userId) throws SDKException;

    /*********************************************************************************************
     * Callback methods handling
     *********************************************************************************************/
    /**
     * Get the pre-order matching a merchant reference.
     *
     * @param merchantReference the merchant reference of the pre-order
     * @return the pre-order
     */
    PreOrder getPreOrder(String merchantReference);

    /**
     * Send the confirmation of a pre-order.
     *
     * @param merchantReference the merchant reference of the pre-order
     * @param uid the identifier of the card
     * @return the resulting error
     */
    CashlessError sendPreOrderConfirmation(String merchantReference, ParcelUuid uid);

    /**
     * Check the online actions on the network for a card.
     */
    public void checkOnlineActionOnNetwork(ParcelUuid userId) throws SDKException;

    /**
     * Tells whether the online action check on the network is done.
     * @return the resulting error
     */
    public CashlessError isOnlineActionOnNetworkDone();

    /**
     * For developer to know the SDK version.
     * @return the SDK version.
     */
    public long getSdkImplVersion();

    /**
     * To get information on the last Commit Rest
     * @return the informationCommit.
     */
    public CommitInfo getCommitInfo();

    /**
     * To get contract settings information
     * @return contractSettingsInfo
     */
    public ContractSettingsInfo getContractSettingsInfo();

    /**
     * To get GarviMex ID
     * @param userId the identifier of the card
     * @return GarviMexId
     */
    ParcelUuid getGarviMexUid(ParcelUuid userId) throws SDKException;

    /**
     * commit method to force commit to cloud
     * @param  userId the identifier of the card
     * @param  pin the pin
     * @param  passPin whether the pin is passed
     * @return true if commit occurs
     * @throws SDKException any SDK error
     */
    boolean commit(ParcelUuid userId, String pin, boolean passPin) throws SDKException;

    /**
     * is an new Card
     * @param  userId the identifier of the card
     * @return true if the card is new
     * @throws SDKException any SDK error
     */
    boolean isNew(ParcelUuid userId) throws SDKException;

    /**
     * retry method to force commit to cloud
     * @param  userId the identifier of the card
     * @return true if retry finished without a new exception
     * @throws SDKException any SDK error
     */
    boolean retry(ParcelUuid userId) throws SDKException;

    /**
     * to know if retry to commit is available for current card
     * @param  userId the identifier of the card
     * @return true if current card has an available retry to commit to cloud
     * @throws SDKException any SDK error
     */
    boolean hasRetry(ParcelUuid userId) throws SDKException;

    /**
     * to stop a current retry
     * @param  userId the identifier of the card
     * @throws SDKException any SDK error
     */
    void stopRetry(ParcelUuid userId) throws SDKException;
}
