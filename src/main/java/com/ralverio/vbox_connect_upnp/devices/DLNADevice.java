/*
 * Wraps a Cling UPnP Device and copies its description (friendly name, serial number, model name
 * and description, UDN) into plain fields, along with a base URL, host and icon URL derived from
 * it. The static helpers classify a device by its UPnP type name and read its UDN without building
 * a wrapper. Subclasses run this constructor first, then overwrite _type and look up their own
 * service. The getters for base URL, IP and icon URL turn a null field into an empty string on
 * first read.
 */
package com.ralverio.vbox_connect_upnp.devices;

import java.net.URI;
import java.net.URL;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.Icon;
import org.teleal.cling.model.meta.RemoteDevice;

public class DLNADevice {

	private static final String RENDERER = "MediaRenderer" ;
	private static final String SERVER = "MediaServer" ;

	protected static final String SERVICE_CONTENTDIR = "ContentDirectory" ;
	protected static final String SERVICE_AVTRANSPORT = "AVTransport" ;

	public static final int TYPE_DMR = 1000 ;
	public static final int TYPE_DMS = 1001 ;
	public static final int TYPE_UNKNOWN = 1002 ;
	public static final int TYPE_LOCAL = 1003 ;

	/**
	 * Only the type name is compared, so "MediaRenderer" gives TYPE_DMR, "MediaServer" gives
	 * TYPE_DMS and any other name gives TYPE_UNKNOWN.
	 */
	public static int getDeviceType(Device device){

		if (RENDERER.equals(device.getType().getType()))
			return TYPE_DMR ;

		if (SERVER.equals(device.getType().getType()))
			return TYPE_DMS ;

		return TYPE_UNKNOWN ;
	}

	public static String getDeviceUDN(Device device){
		return device.getIdentity().getUdn().getIdentifierString() ;
	}

	// Properties
	protected int _type ;
	private String _modelName ;
	private String _modelDescription ;
	private String _baseURL ;
	private String _friendlyName ;
	private String _serialNumber ;
	private URI _presentationURI ;
	private String _udnString ;
	private String _remoteIconUrl ;
	private String _ip ;
	
	/**
	 * Subclasses set the final type after this returns.
	 */
	public DLNADevice (Device device){

		// With a null device every field keeps its Java default, so _type is 0 rather than
		// TYPE_UNKNOWN.
		if (null == device)
			return ;

		_type = TYPE_UNKNOWN ;
		
		DeviceDetails details = device.getDetails() ;
		if (device instanceof RemoteDevice){
			initBaseUrlAndPort(details, device) ;
			initIconUrl(device) ;
		}

		if (null != details.getBaseURL() || device instanceof RemoteDevice)
			initBaseUrlAndPort(details, device) ;
		_friendlyName = details.getFriendlyName() ;
		_serialNumber = details.getSerialNumber() ;
		_modelName = details.getModelDetails().getModelName() ;
		_modelDescription = details.getModelDetails().getModelDescription() ;
		_udnString = device.getIdentity().getUdn().getIdentifierString();

		initIconUrl(device) ;
	}
	
	/**
	 * The description's URL base is used when present; otherwise the authority of the descriptor
	 * URL is used, and reaching that cast needs a RemoteDevice.
	 */
	private void initBaseUrlAndPort(DeviceDetails details, Device device){
		URL baseURL = details.getBaseURL() ;
		if (null != baseURL)
			_baseURL = baseURL.toString() ;
		else
			_baseURL = ((RemoteDevice)device).getIdentity().
						getDescriptorURL().getAuthority().toString() ;

		if (!_baseURL.startsWith("http")){
			// Host part without the port
			_ip = _baseURL ;
			int colon = _ip.indexOf(':') ;
			if (colon != -1)
				_ip = _ip.substring(0, colon) ;
			_baseURL = "http://" + _baseURL ;
		}		
	}
	
	private void initIconUrl(Device device){
		Icon[] icons = device.getIcons();
		if (null == icons || 0 == icons.length)
			return ;
		
		String urlStr = icons[0].getUri().toString() ;
		_remoteIconUrl = _baseURL + urlStr ;
	} 

	public void setType(int type){ _type = type ; }
	public void setModelName(String name){ _modelName = name ; }
	public void setModelDescription(String desc){ _modelDescription = desc ; }
	public void setFriendlyName(String name){ _friendlyName = name ; }
	public void setSerialNumber(String sn){ _serialNumber = sn ; }
	public void setPresentationURI(URI uri){ _presentationURI = uri ; }
	public void setUdnString(String udn){ _udnString = udn ; }

	public int getType(){ return _type ; }
	public String getModelName(){ return _modelName ; }
	public String getModelDescription(){ return _modelDescription ; }
	/**
	 * The null-to-empty replacement is stored, so toString shows "" after this getter has run.
	 */
	public String getBaseURL(){ 
		if (null == _baseURL)
			_baseURL = "" ;

		return _baseURL ; 
	}
	public String getIp(){ 
		if (null == _ip)
			_ip = "" ;

		return _ip ; 
	}
	public String getFriendlyName(){ return _friendlyName ; }
	public String getSerialNumber(){ return _serialNumber ; }
	public URI getPresentationURI(){ return _presentationURI ; }
	public String getUdn(){ return _udnString ; }
	
	public String getRemoteImageUrl(){ 
		if (null == _remoteIconUrl)
			_remoteIconUrl = "" ;
		
		return _remoteIconUrl ; 
	}

	@Override
	public String toString() {
		return "DLNADevice [_type=" + _type + ", _modelName=" + _modelName
				+ ", _modelDescription=" + _modelDescription + ", _baseURL="
				+ _baseURL + ", _friendlyName=" + _friendlyName
				+ ", _serialNumber=" + _serialNumber + ", _presentationURI="
				+ _presentationURI + ", _udnString=" + _udnString
				+ ", _remoteIconUrl=" + _remoteIconUrl + ", _ip=" + _ip + "]";
	}
}
