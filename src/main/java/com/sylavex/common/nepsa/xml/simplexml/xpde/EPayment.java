/*
 * Maps an e-payment element that holds an optional threeDSecure child and six optional string
 * attributes. Four attributes are merchant return URLs for success, error, refusal and status, and
 * two carry the user agent and accept header values. No member is required, so any subset may be
 * present when reading. Every accessor is private and simply reads or writes the matching field.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

    /**
     * The indentation does not nest this class: it is top-level, so EPayment.this in the accessors
     * means the instance itself.
     */
    public class EPayment {

        /**
         * Written as a nested threeDSecure element rather than an attribute, because the value is
         * an object and not a string.
         */
        @Element(required = false)
        private ThreeDSecure threeDSecure;

        /**
         * The four merchantURL attributes are kept as raw strings; nothing here checks that they
         * are well-formed URLs.
         */
        @Attribute(required = false)
        private String merchantURLSuccess;

        @Attribute(required = false)
        private String merchantURLError;

        @Attribute(required = false)
        private String merchantURLRefused;

        /**
         * The status URL sits beside the success, error and refused URLs, and each one is
         * independent and may be absent.
         */
        @Attribute(required = false)
        private String merchantURLStatus;

        /**
         * Stored verbatim as attribute text; the class does not parse or trim header values.
         */
        @Attribute(required = false)
        private String userAgentHeader;

        /**
         * Like userAgentHeader, this field is optional and stays null when the attribute is
         * missing from the input.
         */
        @Attribute(required = false)
        private String acceptHeader;

        /**
         * @see EPayment#threeDSecure
         */
        @SuppressWarnings("unused")
        private ThreeDSecure getThreeDSecure() {
            return EPayment.this.threeDSecure;
        }

        /**
         * @see EPayment#threeDSecure
         */
        @SuppressWarnings("unused")
        private void setThreeDSecure(ThreeDSecure threeDSecure) {
            // Null is accepted, since the element is declared optional.
            this.threeDSecure = threeDSecure;
        }

        /**
         * @see EPayment#merchantURLSuccess
         */
        @SuppressWarnings("unused")
        private void setMerchantURLSuccess(String merchantURLSuccess) {
            this.merchantURLSuccess = merchantURLSuccess;
        }

        /**
         * @see EPayment#merchantURLSuccess
         */
        @SuppressWarnings("unused")
        private String getMerchantURLSuccess() {
            return EPayment.this.merchantURLSuccess;
        }

        /**
         * @see EPayment#merchantURLError
         */
        @SuppressWarnings("unused")
        private void setMerchantURLError(String merchantURLError) {
            this.merchantURLError = merchantURLError;
        }

        /**
         * @see EPayment#merchantURLError
         */
        @SuppressWarnings("unused")
        private String getMerchantURLError() {
            return EPayment.this.merchantURLError;
        }

        /**
         * @see EPayment#merchantURLRefused
         */
        @SuppressWarnings("unused")
        private void setMerchantURLRefused(String merchantURLRefused) {
            this.merchantURLRefused = merchantURLRefused;
        }

        /**
         * @see EPayment#merchantURLRefused
         */
        @SuppressWarnings("unused")
        private String getMerchantURLRefused() {
            return EPayment.this.merchantURLRefused;
        }

        /**
         * @see EPayment#merchantURLStatus
         */
        @SuppressWarnings("unused")
        private void setMerchantURLStatus(String merchantURLStatus) {
            this.merchantURLStatus = merchantURLStatus;
        }

        /**
         * @see EPayment#merchantURLStatus
         */
        @SuppressWarnings("unused")
        private String getMerchantURLStatus() {
            return EPayment.this.merchantURLStatus;
        }

        /**
         * @see EPayment#userAgentHeader
         */
        @SuppressWarnings("unused")
        private void setUserAgentHeader(String userAgentHeader) {
            this.userAgentHeader = userAgentHeader;
        }

        /**
         * @see EPayment#userAgentHeader
         */
        @SuppressWarnings("unused")
        private String getUserAgentHeader() {
            return EPayment.this.userAgentHeader;
        }

        /**
         * @see EPayment#acceptHeader
         */
        @SuppressWarnings("unused")
        private void setAcceptHeader(String acceptHeader) {
            this.acceptHeader = acceptHeader;
        }

        /**
         * @see EPayment#acceptHeader
         */
        @SuppressWarnings("unused")
        private String getAcceptHeader() {
            return EPayment.this.acceptHeader;
        }

    }
