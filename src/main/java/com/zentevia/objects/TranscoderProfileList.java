/*
 * A VBoxObject result that holds transcoding profiles in an ArrayList. toString gives the profile
 * names in brackets, for example "[HD, SD]".
 */
package com.zentevia.objects;

import java.util.ArrayList;
import java.util.Arrays;

public class TranscoderProfileList extends VBoxObject {
	public ArrayList<TranscodingProfile> mList = new ArrayList<TranscodingProfile>();

	public TranscoderProfileList(String command, String outcome) {
		super(command, outcome);
	}
	
	@Override
	public String toString() {
		return Arrays.toString(mList.toArray());
	}

}
