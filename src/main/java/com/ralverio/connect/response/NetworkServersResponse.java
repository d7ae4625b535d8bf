/*
 * Reads the Reply element as a list of domain entries; the list stays null when Reply is missing.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.Domain;

import java.util.List;

import org.simpleframework.xml.ElementList;

public class NetworkServersResponse extends VBoxResponse {
    @ElementList(name = VBoxResponse.DATA, required = false)
    public List<Domain> domainList;
}
