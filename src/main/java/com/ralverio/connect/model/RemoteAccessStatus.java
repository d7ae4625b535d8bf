/*
 * Carries a remote access port number and an on/off flag parsed from XML; both elements are
 * optional and default to 0. copy builds a fresh instance with the same port and a new flag,
 * leaving the given instance unchanged.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class RemoteAccessStatus {

    private static final int PORT_ON = 1;
    private static final int PORT_OFF = 0;

    @Element(name = "PortNum", required = false)
    public int portNum;

    // 1 - for ON, 0 - for OFF
    @Element(name = "PortOn", required = false)
    public int portOn;

    /**
     * Passing true stores 1 and false stores 0, so isPortOn on the copy returns the boolean that
     * was given.
     */
    public static RemoteAccessStatus copy(RemoteAccessStatus remoteAccessStatus, boolean status) {
        RemoteAccessStatus statusToReturn = new RemoteAccessStatus();
        statusToReturn.portNum = remoteAccessStatus.portNum;
        statusToReturn.portOn = status ? PORT_ON : PORT_OFF;

        return statusToReturn;
    }

    public int getPort() {
        return portNum;
    }

    public boolean isPortOn() {
        return portOn == PORT_ON;
    }

    @Override
    public String toString() {
        return "RemoteAccessStatus{" +
                "portNum=" + portNum +
                ", portOn=" + portOn +
                '}';
    }

}
