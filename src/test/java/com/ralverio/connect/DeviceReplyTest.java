/*
 * Checks two parts of the device client on their own. The first is how VBoxDevice.createForm turns
 * a typed address into a base URL, an HTTP-control host and the external flag. The second is how a
 * Simple XML Persister maps a reply that carries an error Status onto NumOfChannelsResponse.
 */
package com.ralverio.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralverio.connect.model.VBoxDevice;
import com.ralverio.connect.response.NumOfChannelsResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.simpleframework.xml.core.Persister;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceReplyTest {

    @Test
    public void manualAddressGivesBaseUrlAndExternalFlag() {
        VBoxDevice device = VBoxDevice.createForm("127.0.0.1:8080");
        assertEquals("http://127.0.0.1:8080", device.getBaseUrl());
        assertEquals("127.0.0.1:8080", device.getIpForHttpControl());
        assertTrue(device.isExternalDevice());
        // Here the two addresses differ only by the ":8080" suffix, and only the one with the port
        // is marked as an external device.
        assertFalse(VBoxDevice.createForm("127.0.0.1").isExternalDevice());
    }

    @Test
    public void replyWithErrorStatusIsNotSuccessful() throws Exception {
        String xml = "<VboxHttpControl><Status><ErrorCode>3</ErrorCode>"
                + "<ErrorDescription>Unknown method</ErrorDescription></Status></VboxHttpControl>";
        NumOfChannelsResponse reply = new Persister().read(NumOfChannelsResponse.class, xml);
        assertFalse(reply.isSuccessful());
        // The error code is read straight from the parsed Status element, so 3 in the XML must
        // come back as 3.
        assertEquals(3, reply.status.getErrorCode());
    }
}
