/*
 * Local IP, external IP and router type from three required elements. The getters trim surrounding
 * whitespace, while toString shows the untrimmed values.
 */
package com.ralverio.connect.model;

import org.simpleframework.xml.Element;

public class PortForwardingSupport {

    @Element(name = "LocalIP")
    public String localIp;

    @Element(name = "ExternalIP")
    public String externalIp;

    @Element(name = "RouterType")
    public String routerType;

    /**
     * trim throws if the field is null, as on an instance the parser never filled.
     */
    public String getLocalIp() {
        return localIp.trim();
    }

    public String getExternalIp() {
        return externalIp.trim();
    }

    public String getRouterType() {
        return routerType.trim();
    }

    @Override
    public String toString() {
        return "PortForwardingSupport{" +
                "localIp='" + localIp + '\'' +
                ", externalIp='" + externalIp + '\'' +
                ", routerType='" + routerType + '\'' +
                '}';
    }
}
