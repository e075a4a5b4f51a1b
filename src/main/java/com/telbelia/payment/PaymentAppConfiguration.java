package com.telbelia.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import com.telbelia.helpers.ApiStatus;
import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;
import com.telbelia.helpers.CompatibilityException;
import com.telbelia.helpers.ServiceState;
import com.telbelia.helpers.StringUtils;
import com.telbelia.helpers.Version;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Read-only view of the payment application's configuration bundle. Building it from a bundle runs
 * the version check, and getters fall back to defaults for absent keys.
 */
public class PaymentAppConfiguration extends BundleWrapper {

    public static final String ACTION_BROADCAST_INTEGRATED_MODE = "com.telbelia.payment.BROADCAST_INTEGRATION_MODE";
    public static final String EXTRA_INTEGRATED_MODE = "com.telbelia.payment.EXTRA_INTEGRATED_MODE";

    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    private static final String TAG = "PaymentAppConfiguration";

    // These are constants for use in util method calls
    protected enum ConfigurationOptions {
        VENDOR, VERSION, SUPPORTED_CURRENCIES, DEFAULT_CURRENCY, MERCHANT_IDS, MERCHANTS, SUPPORTED_TRANSACTIONS,
        APPLICATION_STATE, INTEGRATION_MODE, EXTRA_PRINT_DATA, ACCESSIBLE_MODE, TERMINAL_ID
    }

    protected enum CompatibilityOptions {
        PAYMENT_REQUEST, REFUND_REQUEST, MOTO_REQUEST, MOTO_REFUND_REQUEST, PRE_AUTH, REVERSAL, DEPOSIT, TOKEN_REQUEST,
        RECEIPT_REQUEST, STATUS_REQUEST
    }

    /**
     * Skips the version check that the bundle constructor performs.
     */
    protected PaymentAppConfiguration() { }

    protected PaymentAppConfiguration(Bundle bundle) {
        super(bundle);
        Version providerVersion = Version.parse(getVersion());
        // The consumer version is fixed here and is separate from the COMPATIBILITY constant
        // (2.1.0). An incompatible provider makes construction, and so fromIntent, throw
        // CompatibilityException.
        Version consumerVersion = Version.parse("2.7.2");
        if (!providerVersion.isCompatible(consumerVersion)) {
            String errorMessage = String.format("Installed payment services version %s is incompatible with this application SDK version %s",
                    providerVersion.toString(), consumerVersion.toString());
            throw new CompatibilityException(errorMessage);
        }
    }

    /**
     * @return the payment provider vendor
     */
    public String getVendor() {
        return BundleHelper.getString(getBundle(), ConfigurationOptions.VENDOR, "Unknown Vendor");
    }

    /**
     * @return the payment provider version string
     */
    public String getVersion() {
        return BundleHelper.getString(getBundle(), ConfigurationOptions.VERSION, "Unknown Version");
    }

    /**
     * @return the supported currencies (ISO 4217 currency codes)
     */
    public Currency[] getSupportedCurrencies() {
        // Blank entries are skipped. A non-blank code that is not a valid ISO 4217 code makes
        // Currency.getInstance throw IllegalArgumentException. Unlike unknown transaction types,
        // the error is not caught.
        String[] currencies = BundleHelper.getStringArray(getBundle(), ConfigurationOptions.SUPPORTED_CURRENCIES);
        List<Currency> currencyList = new ArrayList<>();
        for (String current : currencies) {
            if (StringUtils.isNotBlank(current)) {
                currencyList.add(Currency.getInstance(current));
            }
        }
        return currencyList.toArray(new Currency[currencyList.size()]);
    }

    /**
     * @return the default currency to use for transactions, or null if none is set
     */
    public Currency getDefaultCurrency() {
        // Reads the bundle directly. An absent or blank value gives null, not a default currency.
        String currency = getBundle().getString(ConfigurationOptions.DEFAULT_CURRENCY.toString());
        if (StringUtils.isBlank(currency)) {
            return null;
        }
        return Currency.getInstance(currency);
    }

    /**
     * @return the unique terminal id
     */
    public String getTerminalId() {
        return BundleHelper.getString(getBundle(), ConfigurationOptions.TERMINAL_ID, "Unknown Terminal ID");
    }

    /**
     * @return the merchant ids supported (if any)
     * @deprecated Use {@link #getMerchants} which will provide names too
     */
    @Deprecated
    public String[] getMerchantIds() {
        return BundleHelper.getStringArray(getBundle(), ConfigurationOptions.MERCHANT_IDS);
    }

    /**
     * @return the list of supported merchants if any
     */
    public MerchantInfo[] getMerchants() {
        // The merchants bundle maps merchant id keys to names. A missing bundle gives an empty
        // array. Entries with a blank id or name are dropped, and the order follows the bundle's
        // key set.
        Bundle merchantsBundle = getBundle().getBundle(ConfigurationOptions.MERCHANTS.toString());
        List<MerchantInfo> merchantInfoList = new ArrayList<>();
        if (merchantsBundle != null) {
            Set<String> merchants = merchantsBundle.keySet();
            for (String merchantId : merchants) {
                String merchantName = merchantsBundle.getString(merchantId);
                if (StringUtils.isNotBlank(merchantName) && StringUtils.isNotBlank(merchantId)) {
                    merchantInfoList.add(new MerchantInfo(merchantId, merchantName));
                }
            }
        }
        return merchantInfoList.toArray(new MerchantInfo[merchantInfoList.size()]);
    }

    /**
     * @return the transactions supported
     */
    public TransactionType[] getSupportedTransactionTypes() {
        String[] transactionTypes = BundleHelper.getStringArray(getBundle(), ConfigurationOptions.SUPPORTED_TRANSACTIONS);
        ArrayList<TransactionType> transactionList = new ArrayList<>();
        // Unknown type names are logged and skipped, so a provider that lists types this SDK lacks
        // still gives the known ones.
        for (String current : transactionTypes) {
            if (StringUtils.isNotBlank(current)) {
                try {
                    transactionList.add(TransactionType.valueOf(current));
                } catch (IllegalArgumentException e) {
                    Log.i(TAG, "Encountered illegal transaction type", e);
                }
            }
        }
        return transactionList.toArray(new TransactionType[transactionList.size()]);
    }

    /**
     *
     * @return One of the {@link ApplicationState}
     */
    public ApplicationState getApplicationState() {
        // Falls back to AVAILABLE when the provider reports no state.
        return BundleHelper.get(getBundle(), ConfigurationOptions.APPLICATION_STATE, ApplicationState.class, ApplicationState.AVAILABLE);
    }

    public static PaymentAppConfiguration fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new PaymentAppConfiguration(BundleHelper.bundleFromIntent(intent, PaymentAppConfiguration.class.getName()));
    }

    /**
     * Checks the state of the payment services. If the payment application is installed but the caller does not hold the
     * configuration permission, then {@link ServiceState#NO_PERMISSION} is returned.
     *
     * @return one of the {@link ServiceState} values
     */
    public static ServiceState getPaymentApplicationStatus(Context context) {
        // Installation is checked before permission, so NO_PERMISSION is only returned when
        // exactly one provider is resolved for each entry point.
        ResolveState resolveState = getCombinedPaymentResolveState(context);
        if (resolveState == ResolveState.NONE_INSTALLED) {
            return ServiceState.NOT_INSTALLED;
        }

        if (resolveState == ResolveState.MORE_THAN_ONE_INSTALLED) {
            return ServiceState.MORE_THAN_ONE_INSTALLED;
        }

        // Outside a binder transaction this returns this process's own uid, so the permission
        // check then applies to the calling app itself.
        int callingUid = Binder.getCallingUid();

        String packageName = context.getPackageManager().getNameForUid(callingUid);

        int permissionStatus = context.getPackageManager().checkPermission("com.telbelia.permission.CONFIGURATION", packageName);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            return ServiceState.NO_PERMISSION;
        }
        return ServiceState.AVAILABLE;
    }

    /**
     * Validates payment flow manager is functioning and installed correctly
     *
     * @param context application context
     * @return true if installed correctly and functioning
     */
    public static boolean isPaymentFlowManagerInstalled(Context context) {
        // True only when exactly one activity resolves. None or several both give false.
        boolean components = resolveComponentState(AeviRequest.createPaymentFlowManagerIntent(), "Payment Flow Manager", context)
                == ResolveState.ONE_INSTALLED;
        return components;
    }

    /**
     * Validates payment application is functioning and installed correctly
     *
     * @param context application context
     * @return true if installed correctly and functioning
     */
    public static boolean isPaymentApplicationInstalled(Context context) {
        boolean valid = resolveComponentState(PaymentAppConfigurationRequest.createIntent(), "PaymentAppConfiguration",
                context) == ResolveState.ONE_INSTALLED;

        // The non-short-circuit & runs both resolutions even when the first fails, so each entry
        // point's problem is logged.
        valid = valid & resolveComponentState(AeviRequest.createPaymentRequestIntent(), "Payment Application Request",
                context) == ResolveState.ONE_INSTALLED;
        return valid;
    }

    enum ResolveState {
        NONE_INSTALLED,
        ONE_INSTALLED,
        MORE_THAN_ONE_INSTALLED
    }

    /**
     * Resolve the combined state of the configuration and payment request entry points of the payment application
     *
     * @param context application context
     * @return resolve state of the entry points
     */
    private static ResolveState getCombinedPaymentResolveState(Context context) {
        // Both entry points are resolved up front so both get logged. A failure of the
        // configuration entry point takes precedence in the result.
        ResolveState paymentAppConfiguration = resolveComponentState(PaymentAppConfigurationRequest.createIntent(),
                "PaymentAppConfiguration", context);
        ResolveState paymentAppRequest = resolveComponentState(AeviRequest.createPaymentRequestIntent(), "Payment Application Request",
                context);

        // Example: configuration ONE_INSTALLED and request NONE_INSTALLED gives NONE_INSTALLED.
        // Configuration MORE_THAN_ONE_INSTALLED with request NONE_INSTALLED gives
        // MORE_THAN_ONE_INSTALLED.
        if (paymentAppConfiguration != ResolveState.ONE_INSTALLED) {
            return paymentAppConfiguration;
        }

        if (paymentAppRequest != ResolveState.ONE_INSTALLED) {
            return paymentAppRequest;
        }

        return ResolveState.ONE_INSTALLED;
    }

    /**
     * Resolve the state of possible entry points for a module (i.e. the providers of the AeviPayment contract)
     *
     * @param providerIntent  the intent of the entry point to resolve
     * @param componentNameForLogging name of the component being resolved for logging purposes
     * @param context application context
     * @return resolve state of the entry point
     */
    private static ResolveState resolveComponentState(Intent providerIntent, String componentNameForLogging, Context context) {
        // Counts matching activities across all packages. Two matching activities in one package
        // also count as more than one provider.
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(providerIntent, 0);

        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            Log.e(TAG, "Did not find any providers for " + componentNameForLogging);
            return ResolveState.NONE_INSTALLED;
        }

        if (resolveInfoList.size() > 1) {
            Log.e(TAG, String.format("Found %s providers for %s", resolveInfoList.size(), componentNameForLogging));
            return ResolveState.MORE_THAN_ONE_INSTALLED;
        }

        return ResolveState.ONE_INSTALLED;
    }


    /*
    * Compatibility helper methods
    * */

    public boolean isPaymentApiUsable() {
        // An API is usable only when its status set is empty. A missing entry (INCOMPATIBLE),
        // integrated mode (DISABLED), or any status reported by the provider makes it unusable.
        return getApiStatus(CompatibilityOptions.PAYMENT_REQUEST).isEmpty();
    }

    /**
     * @return a Set of {@link ApiStatus} indicating usage options of PaymentApi
     * @see PaymentAppConfiguration#isPaymentApiUsable()
     */
    public Set<ApiStatus> getPaymentApiStatus() {
        return getApiStatus(CompatibilityOptions.PAYMENT_REQUEST);
    }

    public boolean isMoToRequestApiUsable() {
        return getApiStatus(CompatibilityOptions.MOTO_REQUEST).isEmpty();
    }

    /**
     * @return a Set of {@link ApiStatus} indicating usage options of MotoPaymentApi
     * See {@link PaymentAppConfiguration#isMoToRequestApiUsable()} for how to check usability of the Api
     */
    public Set<ApiStatus> getMotoRequestApiStatus() {
        return getApiStatus(CompatibilityOptions.MOTO_REQUEST);
    }

    public boolean isMoToRefundRequestApiUsable() {
        return getApiStatus(CompatibilityOptions.MOTO_REFUND_REQUEST).isEmpty();
    }

    /**
     * @return a Set of {@link ApiStatus} indicating usage options of MotoRefundApi
     * See {@link PaymentAppConfiguration#isMoToRefundRequestApiUsable()} for how to check usability of the Api
     */
    public Set<ApiStatus> getMotoRefundRequestApiStatus() {
        return getApiStatus(CompatibilityOptions.MOTO_REFUND_REQUEST);
    }

    public boolean isReversalApiUsable() {
        return getApiStatus(CompatibilityOptions.REVERSAL).isEmpty();
    }

    /**
     * @return a Set of {@link ApiStatus} indicating usage options of ReversalApi
     * See {@link PaymentAppConfiguration#isReversalApiUsable()} for how to check usability of the Api
     */
    public Set<ApiStatus> getReversalApiStatus() {
        return getApiStatus(CompatibilityOptions.REVERSAL);
    }

    public boolean isRefundRequestApiUsable() {
        return getApiStatus(CompatibilityOptions.REFUND_REQUEST).isEmpty();
    }


    /**
     * @return a Set of {@link ApiStatus} indicating usage options of RefundApi
     * See {@link PaymentAppConfiguration#isRefundRequestApiUsable()} for how to check usability of the Api
     */
    public Set<ApiStatus> getRefundRequestApiStatus() {
        return getApiStatus(CompatibilityOptions.REFUND_REQUEST);
    }

    public boolean isPreAuthorisationApiUsable() {
        return getApiStatus(CompatibilityOptions.PRE_AUTH).isEmpty();
    }

    /**
     * @return a Set of {@link ApiStatus} indicating usage options of PreAuthoriseApi
     * See {@link PaymentAppConfiguration#isPreAuthorisationApiUsable()} for how to check usability of the Api
     */
    public Set<ApiStatus> getPreAuthorisationApiStatus() {
        return getApiStatus(CompatibilityOptions.PRE_AUTH);
    }

    public boolean isDepositApiUsable() {
        return getApiStatus(CompatibilityOptions.DEPOSIT).isEmpty();
    }

    /**
     * @return a Set of {@link ApiStatus} indicating usage options of DepositApi
     * See {@link PaymentAppConfiguration#isDepositApiUsable()} for how to check usability of the Api
     */
    public Set<ApiStatus> getDepositApiStatus() {
        return getApiStatus(CompatibilityOptions.DEPOSIT);
    }

    public boolean isTokenApiUsable() {
        return getApiStatus(CompatibilityOptions.TOKEN_REQUEST).isEmpty();
    }
    /**
     * @return a Set of {@link ApiStatus} indicating usage options of TokenApi
     * See {@link PaymentAppConfiguration#isTokenApiUsable()} for how to check usability of the Api
     */
    public Set<ApiStatus> getTokenApiStatus() {
        return getApiStatus(CompatibilityOptions.TOKEN_REQUEST);
    }

    public boolean isReceiptApiUsable() {
        return getApiStatus(CompatibilityOptions.RECEIPT_REQUEST).isEmpty();
    }

    public boolean isStatusApiUsable() {
        return getApiStatus(CompatibilityOptions.STATUS_REQUEST).isEmpty();
    }

    /**
     * @return a Set of {@link ApiStatus} indicating usage options of ReceiptApi
     * See {@link PaymentAppConfiguration#isReceiptApiUsable()} for how to check usability of the Api
     */
    public Set<ApiStatus> getReceiptApiStatus() {
        return getApiStatus(CompatibilityOptions.RECEIPT_REQUEST);
    }

    /**
     * @return a Set of {@link ApiStatus} indicating usage options of StatusApi
     * See {@link PaymentAppConfiguration#isStatusApiUsable()} for how to check usability of the Api
     */
    public Set<ApiStatus> getStatusApiStatus() {
        return getApiStatus(CompatibilityOptions.STATUS_REQUEST);
    }

    /**
     * Denotes if the payment service is operating in integrated mode or standalone mode
     * @return true if integrated
     */
    public boolean isIntegratedMode() {
        // Defaults to false when the provider does not report a mode.
        return getBundle().getBoolean(ConfigurationOptions.INTEGRATION_MODE.toString(), false);
    }

    /**
     * Denotes whether accessibility mode is enabled
     * @return true if accessibility mode is enabled
     */
    public boolean hasAccessibilityMode() {
        return getBundle().getBoolean(ConfigurationOptions.ACCESSIBLE_MODE.toString(), false);
    }

    /**
     * Denotes whether combined receipt printing is supported
     * @return true if combined printing is supported
     */
    public boolean canPrintCombinedReceipt() {
        return getBundle().getBoolean(ConfigurationOptions.EXTRA_PRINT_DATA.toString(), false);
    }

    /**
     * Get the broadcast intent carrying the current integration mode
     * @return a prebuilt intent to be used when broadcasting a state change to integration mode
     */
    public Intent getIntegratedModeBroadcastIntent() {
        // The extra holds the mode as read at call time. A later change needs a new intent.
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_INTEGRATED_MODE);
        intent.putExtra(EXTRA_INTEGRATED_MODE, isIntegratedMode());
        return intent;
    }

    /**
     * Collects every reason an API cannot be used. An empty set means usable.
     */
    private Set<ApiStatus> getApiStatus(CompatibilityOptions apiOption) {
        Set<ApiStatus> apiStatus = new HashSet<>();

        if (!BundleHelper.contains(getBundle(), apiOption)) {
            apiStatus.add(ApiStatus.INCOMPATIBLE); // If the api we are querying is not returned with the response, treat as incompatible
            return apiStatus;
        }

        if (isIntegratedMode()) {
            apiStatus.add(ApiStatus.DISABLED); // If we are operating in integrated mode, mark the api status appropriately
            // Note, we don't return. The statuses reported by the payment app are added as well
        }

        String[] statuses = BundleHelper.getStringArray(getBundle(), apiOption);
        for (String current : statuses) {
            Log.d(TAG, "Found status:" + current);
            if (StringUtils.isNotBlank(current)) {
                // A status name this SDK does not know is logged and counted as INCOMPATIBLE, so the
                // API is not reported usable.
                try {
                    apiStatus.add(ApiStatus.valueOf(current));
                } catch (IllegalArgumentException e) {
                    Log.i(TAG, "Encountered illegal api status", e);
                    apiStatus.add(ApiStatus.INCOMPATIBLE);
                }
            }
        }
        return apiStatus;
    }
}
