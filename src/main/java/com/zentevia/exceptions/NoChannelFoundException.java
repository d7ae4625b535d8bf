package com.zentevia.exceptions;

import com.zentevia.utils.Logger;

/**
 * Exception thrown when no channel exists for the requested index.
 */
public class NoChannelFoundException extends NullPointerException {
	private static final long serialVersionUID = 1L;
	private int index;

	/**
	 * Exception thrown when no channel is found for given index
	 * @param index which channel index was invalid
	 */
	public NoChannelFoundException(int index) {
		this.index = index;
	}

	/**
	 * Only the no-argument overload is overridden; it logs the missing channel index before the
	 * normal stack trace.
	 */
	@Override
	public void printStackTrace() {
		Logger.e(NoChannelFoundException.class.getSimpleName(), "The channel "+ index +" does not exists!");
		super.printStackTrace();
	}
}
