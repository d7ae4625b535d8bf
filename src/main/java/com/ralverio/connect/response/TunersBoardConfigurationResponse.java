/*
 * Maps a device reply whose Reply element holds tuner board configuration, left null when Reply is
 * absent.
 */
package com.ralverio.connect.response;

import com.ralverio.connect.model.TunersBoardConfiguration;

import org.simpleframework.xml.Element;

public class TunersBoardConfigurationResponse extends VBoxResponse{
    @Element(name = VBoxResponse.DATA, required = false)
    public TunersBoardConfiguration boardConfiguration;
}
