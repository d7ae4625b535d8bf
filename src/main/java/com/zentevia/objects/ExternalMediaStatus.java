/*
 * A VBoxObject result for external storage use: total, used and free amounts as longs, plus used
 * and free shares as integer percentages, all public and set after construction.
 */
package com.zentevia.objects;

public class ExternalMediaStatus extends VBoxObject {
	public long mTotalMem;
	public long mUsedMem;
	public long mFreeMem;
	public int mUsedMemPercentage;
	public int mFreeMemPercentage;
	
	public ExternalMediaStatus(String command, String outcome) {
		super(command, outcome);
	}

	@Override
	public String toString() {
		return "ExternalMediaStatus [mTotalMem=" + mTotalMem + ", mUsedMem="
				+ mUsedMem + ", mFreeMem=" + mFreeMem
				+ ", mUsedMemPercentage=" + mUsedMemPercentage
				+ ", mFreeMemPercentage=" + mFreeMemPercentage + "]";
	}
	
	
}
