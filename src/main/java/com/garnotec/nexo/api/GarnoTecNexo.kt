package com.garnotec.nexo.api

import com.garnotec.nexo.NexoRequest
import com.garnotec.nexo.NexoResponse
import com.garnotec.nexo.ParserCompletionHandler
import com.garnotec.nexo.Socket
import com.garnotec.nexo.login.LoginNexoRequest
import com.garnotec.nexo.logout.LogoutNexoRequest
import com.garnotec.nexo.payment.PaymentNexoRequest
import com.garnotec.nexo.utils.extensions.toByteArrayRequest
import com.garnotec.nexo.utils.logDebug
import com.garnotec.nexo.utils.logError
import com.garnotec.nexo.utils.runOnBackground
import com.garnotec.nexo.utils.runOnMain
import com.garnotec.nexo.utils.shutDownThreads

import java.io.IOException

/**
 * GarnoTecNexo is a main interface for interacting with the NEXO protocol for electronic payments.
 * It facilitates the connection to a payment processor, handling user login/logout, and payment transactions.
 *
 * @property settings GarnoTecNexoSettings object containing necessary configuration details.
 * @property garnoTecNexoHandler GarnoTecNexoHandler interface implementation to handle callback events from the NEXO protocol.
 */
class GarnoTecNexo(
    private val settings: GarnoTecNexoSettings,
    private val garnoTecNexoHandler: GarnoTecNexoHandler
) {

    private val socket: Socket = Socket()

    /**
     * Connect to a payment processor using the provided IP address and port number.
     * The result is reported to the handler on the main thread.
     *
     * @param ip IP address of the payment processor.
     * @param port Port number for the connection.
     */
    fun connect(ip: String, port: Int) {
        socket.connect(ip, port) { success ->
            runOnMain {
                garnoTecNexoHandler.onConnectionCompleted(success)
            }
        }
    }

    /**
     * Connect to a payment processor using the provided IP address and a default port number.
     *
     * @param ip IP address of the payment processor.
     */
    fun connect(ip: String) {
        this.connect(ip, DEFAULT_PORT)
    }

    /**
     * Disconnect from the payment processor.
     * @throws IOException if there's an IO error during the disconnection.
     */
    @Throws(IOException::class)
    fun disconnect() {
        socket.disconnect()
        // Threads are shut down after the socket closes, so no background request should still be
        // pending at this point.
        shutDownThreads()
    }

    /**
     * Log in to the payment service using the provided settings.
     */
    fun login() {
        val loginRequest: LoginNexoRequest = LoginNexoRequest(settings)
        this.send(loginRequest) { loginResponse, error ->
            garnoTecNexoHandler.onLoginCompleted(loginResponse, error)
        }
    }

    /**
     * Log out of the payment service and disconnect the current user session.
     */
    fun logout() {
        val logoutRequest: LogoutNexoRequest = LogoutNexoRequest(settings)
        send(logoutRequest) { logoutNexoResponse, error ->
            garnoTecNexoHandler.onLogoutCompleted(logoutNexoResponse, error)
        }
    }

    /**
     * Initiate a payment transaction with the provided transaction ID and amount in cents.
     *
     * @param transactionId Unique transaction identifier.
     * @param amountInCents Payment amount in cents.
     */
    fun pay(transactionId: String, amountInCents: Int) {
        // Cents are divided by the currency's proportion, e.g. 1250 with EUR (100) gives "12.5",
        // not "12.50"; the string follows Double.toString formatting.
        val amount: String =
            (amountInCents.toDouble() / settings.currency.decimalsProportion).toString()
        val paymentRequest: PaymentNexoRequest =
            PaymentNexoRequest(settings, transactionId, amount)
        this.send(paymentRequest) { paymentNexoResponse, error ->
            garnoTecNexoHandler.onPaymentCompleted(paymentNexoResponse, error)
        }
    }

    /**
     * Builds and encodes the request on the caller's thread, then does the blocking socket
     * exchange in the background; every outcome reaches onComplete on the main thread, exactly
     * once per path shown.
     */
    private fun <E : NexoResponse> send(
        nexoRequest: NexoRequest<E>,
        onComplete: (E?, ErrorEvent?) -> Unit
    ) {
        val request: String = nexoRequest.stringRequest
        logDebug("Request : $request")
        val requestMsgBytes: ByteArray = request.toByteArrayRequest()
        runOnBackground {
            // A null result is treated as an IO failure; any non-null byte array, even empty, goes
            // to the parser.
            val responseMsgBytes: ByteArray? = socket.request(requestMsgBytes)
            if (null == responseMsgBytes) {
                logError("Socket IO error occurred")
                runOnMain {
                    onComplete(null, ErrorEvent.IO)
                }
            } else {
                val response: String = responseMsgBytes.decodeToString()
                logDebug("Response : $response")
                nexoRequest.responseParser.parse(response, object : ParserCompletionHandler<E> {
                    override fun onSuccess(response: E) {
                        logDebug("Response $response")
                        runOnMain {
                            onComplete(response, null)
                        }
                    }

                    override fun onError() {
                        logError("Parsing response error occurred")
                        runOnMain {
                            onComplete(null, ErrorEvent.PARSE)
                        }
                    }
                })
            }
        }
    }

    companion object {
        /**
         * Used by connect(ip) when no port is given.
         */
        const val DEFAULT_PORT: Int = 2018
    }
}
