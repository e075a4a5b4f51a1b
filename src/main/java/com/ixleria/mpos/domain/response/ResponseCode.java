package com.ixleria.mpos.domain.response;

/**
 * Result codes of the mPOS server; a response carries the name of one of them.
 */
public enum ResponseCode {
	SUCCESS, AUTH_NEEDED, NOT_LOGGED_IN, INIT_ERROR, UNREACHABLE_ACQUIRER, APPLI_UNKNOWN_TO_ACQUIRER,
	NO_CONTRACT_FOUND, MERCHANTID_NOTFOUND, NO_ACTIVE_APPLICATION, PRODUCTION_PAYMENT_ON_TEST_SHOP, TECH_ERROR;
}
