package com.garnotec.nexo.api

import com.garnotec.nexo.login.LoginNexoResponse
import com.garnotec.nexo.logout.LogoutNexoResponse
import com.garnotec.nexo.payment.PaymentNexoResponse

/**
 * GarnoTecNexoHandler is a callback interface for handling events from the NEXO protocol in the GarnoTecNexo class.
 * It enables implementation of custom callback functions for various stages of the payment process.
 */
interface GarnoTecNexoHandler {

    /**
     * Callback method for the completion of the connection process.
     *
     * @param isSuccess Boolean indicating whether the connection was successful or not.
     */
    fun onConnectionCompleted(isSuccess: Boolean)

    /**
     * Callback method for the completion of the login process.
     *
     * @param loginNexoResponse Optional LoginNexoResponse object containing login response details.
     * @param error Optional ErrorEvent object containing error details, if any.
     */
    fun onLoginCompleted(loginNexoResponse: LoginNexoResponse?, error: ErrorEvent?)

    /**
     * Callback method for the completion of the logout process.
     *
     * @param logoutNexoResponse Optional LogoutNexoResponse object containing logout response details.
     * @param error Optional ErrorEvent object containing error details, if any.
     */
    fun onLogoutCompleted(logoutNexoResponse: LogoutNexoResponse?, error: ErrorEvent?)

    /**
     * Callback method for the completion of the payment process.
     *
     * @param paymentNexoResponse Optional PaymentNexoResponse object containing payment response details.
     * @param error Optional ErrorEvent object containing error details, if any.
     */
    fun onPaymentCompleted(paymentNexoResponse: PaymentNexoResponse?, error: ErrorEvent?)
}
