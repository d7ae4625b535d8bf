/*
 * A VBoxObject result that holds a mutable list of records, empty at construction. toString prints
 * each record's own string inside brackets.
 */
package com.zentevia.objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecordsList extends VBoxObject {
	public List<Record> mList = new ArrayList<Record>();

	public RecordsList(String command, String outcome) {
		super(command, outcome);
	}
	
	@Override
	public String toString() {
		return Arrays.toString(mList.toArray());
	}

}
