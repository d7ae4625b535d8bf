/*
 * Maps a device reply whose Reply element holds country information, left null when absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.CountryInfo;

import org.simpleframework.xml.Element;

public class CountryInfoResponse extends VBoxResponse {
    @Element(name = VBoxResponse.DATA, required = false)
    public CountryInfo countryInfo;
}
