/*
 * A VBoxObject result that carries a streaming error code and its description as public strings,
 * which are filled in after construction.
 */
package com.zentevia.objects;

public class ChannelStreamingStatus extends VBoxObject {
	public String mStreamingError;
	public String mStreamingErrorDescription;
	
	public ChannelStreamingStatus(String command, String outcome) {
		super(command, outcome);
	}

	@Override
	public String toString() {
		return "ChannelStreamingStatus [StreamingError=" + mStreamingError
				+ ", mStreamingErrorDescription=" + mStreamingErrorDescription
				+ "]";
	}
	
}
