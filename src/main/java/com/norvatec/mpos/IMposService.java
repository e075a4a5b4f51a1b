/*
 * Host-side callback that MposService fills with typed results: one method each for a login,
 * logout, debit or cancel outcome.
 */
package com.norvatec.mpos;

import com.norvatec.mpos.bean.service.LoginResult;
import com.norvatec.mpos.bean.service.LogoutResult;
import com.norvatec.mpos.bean.service.TransactionResult;

public interface IMposService {

	
	void loginResult(LoginResult loginResult);

		
	void logoutResult(LogoutResult logoutResult);
	
	
	void debitProxyResult(TransactionResult transactionResult);
	
	
	void cancelProxyResult(TransactionResult transactionResult);
	
}
