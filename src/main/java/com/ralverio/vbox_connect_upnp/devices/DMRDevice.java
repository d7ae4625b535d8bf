/*
 * Specializes DLNADevice for media renderers. After the base constructor copies the description,
 * it marks the type as TYPE_DMR and keeps the device's AVTransport service.
 */
package com.ralverio.vbox_connect_upnp.devices;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceType;

public class DMRDevice extends DLNADevice {

	private Service _avTransportService ;
	
	public DMRDevice(Device device){
		super(device) ;

		// The base constructor has already returned early on null, so this stops the service
		// lookup.
		if (null == device)
			return ;
		
		_type = TYPE_DMR ;
		_avTransportService = device.findService(new ServiceType("schemas-upnp-org", SERVICE_AVTRANSPORT));
	}
		
	public void setAvTransportService(Service s){ _avTransportService = s ; }
		
	public Service getAVTransportService(){ return _avTransportService ; }
	
	@Override
	public String toString() {
		return super.toString();
	}
}
