/*
 * Reads the Reply element as a list of country entries; the list stays null when Reply is missing.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Country;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class CountryListResponse extends VBoxResponse {
    @ElementList(name = VBoxResponse.DATA, required = false)
    public List<Country> countries;
}
