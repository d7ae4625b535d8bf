/*
 * A VBoxObject result that holds a mutable list of series records, empty at construction. toString
 * joins each entry's string inside brackets.
 */
package com.zentevia.objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SeriesRecordsList extends VBoxObject {
	public List<SeriesRecord> mList = new ArrayList<SeriesRecord>();

	public SeriesRecordsList(String command, String outcome) {
		super(command, outcome);
	}
	
	@Override
	public String toString() {
		return Arrays.toString(mList.toArray());
	}

}
