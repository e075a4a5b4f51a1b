package com.valvidex.fcc.service;

/**
 * Interface IServiceEvents.
 */
public interface IServiceEvents
{

	/**
	 * Start event: Raised before executing the Web Service
	 */
	void Starting();
	
	/**
	 * Completed event: Raised when the operation of the Web Service is
	 *    completed and the result data is returned (parameter)
	 *
	 * @param result the result
	 */
	void Completed(OperationResult result);

}
