package com.telbelia.payment;

import android.content.Intent;

import com.telbelia.helpers.BundleWrapper;

public class PaymentAppConfigurationRequest extends BundleWrapper {

    /**
     * Derived from this class's package, giving the action "com.telbelia.payment.CONFIGURATION".
     * Moving the class changes the action string.
     */
    public static final String PACKAGE_NAME = PaymentAppConfigurationRequest.class.getPackage().getName();
    public static final String CONFIGURATION_ENTRY_POINT = PACKAGE_NAME + ".CONFIGURATION";

    /**
     * Create an intent for the configuration entry point of the payment application.
     *
     * @return the configuration intent
     */
    public static Intent createIntent () {
        return new Intent(CONFIGURATION_ENTRY_POINT);
    }

}
