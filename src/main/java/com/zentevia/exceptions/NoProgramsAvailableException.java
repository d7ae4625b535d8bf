package com.zentevia.exceptions;

import com.zentevia.utils.Logger;

/**
 * Exception thrown when there are no programs available
 * for current channel
 */
public class NoProgramsAvailableException extends NullPointerException {
	private static final long serialVersionUID = 1L;
	private String chanID;
	
	/**
	 * Instanciates new NoProgramsAvailableException which takes the 
	 * channel id as a parameter.
	 * 
	 * @param id channel id to check for programs
	 */
	public NoProgramsAvailableException(String id) {
		this.chanID = id;
	}
	
	/**
	 * Instanciates new NoProgramsAvailableException without parameter
	 * It just specifies that there are no programs available for current
	 * channel
	 */
	public NoProgramsAvailableException() {
		
	}

	/**
	 * Only the no-argument overload is overridden; it logs the channel before the normal stack
	 * trace.
	 */
	@Override
	public void printStackTrace() {
		// chanID stays null when the no-argument constructor was used, so the message then ends in
		// "null".
		Logger.e(NoProgramsAvailableException.class.getSimpleName(), "No programs exist for channel: " + chanID);
		super.printStackTrace();
	}
}
