package com.sylavex;

/**
 * Switch map for the bank code of a transaction, read as indexMap[bankCode - 1] by
 * TransactionFlow.reversalRefundConfirmation(): a refund (BankCode.REFUND) gives case 4, the
 * credit question, and a reversal (BankCode.REVERSAL) gives case 5, the reversal confirmation.
 * Every other code gives 0, the default branch.
 */
final class CodeIndexMap {

	static final int[] indexMap = new int[ResultCode.copyCodes().length];

	static {
		indexMap[BankCode.REFUND - 1] = 4;
		indexMap[BankCode.REVERSAL - 1] = 5;
	}

	private CodeIndexMap() {
	}
}
