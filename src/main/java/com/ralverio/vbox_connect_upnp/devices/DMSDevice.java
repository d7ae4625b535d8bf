/*
 * Specializes DLNADevice for media servers. After the base constructor copies the description, it
 * marks the type as TYPE_DMS and keeps the device's ContentDirectory service.
 */
package com.ralverio.vbox_connect_upnp.devices;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceType;

public class DMSDevice extends DLNADevice {

	private Service _contentDirService ;
	
	public DMSDevice(Device device){
		super(device) ;
		
		// The base constructor has already returned early on null, so this stops the service
		// lookup.
		if (null == device)
			return ;

		_type = TYPE_DMS ;
		_contentDirService = device.findService(
					new ServiceType("schemas-upnp-org", SERVICE_CONTENTDIR));	
	}

	public void setContentDirService(Service s){ _contentDirService = s ; }
	
	public Service getContentDirectoryService(){ return _contentDirService ; }
	
	@Override
	public String toString() {
		return super.toString();
	}
}
