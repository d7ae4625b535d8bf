/*
 * Checks ResponseXmlParser on two replies: one that carries only an error Status, and one whose
 * Reply element carries a CAM support value.
 */
package com.zentevia.parsers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zentevia.enums.Methods;
import com.zentevia.objects.VBoxObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResponseXmlParserTest {

    /**
     * Parses the text as UTF-8 bytes for the given method.
     */
    private static VBoxObject parse(String xml, Methods method) throws Exception {
        return ResponseXmlParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), method);
    }

    @Test
    public void errorReplyGivesNumericCodeAndDescription() throws Exception {
        // A reply with a Status and no Reply: the error code comes back as the string 4, and the
        // description is copied as written.
        VBoxObject reply = parse("<VboxHttpControl><Status><ErrorCode>4</ErrorCode>"
                + "<ErrorDescription>illegal parameter</ErrorDescription></Status></VboxHttpControl>",
                Methods.METHOD_SET_MMI_ANSWER);
        // the callers compare Integer.valueOf(code) with ERROR_SUCCESS
        assertEquals(4, (int) Integer.valueOf(reply.getErrorCode()));
        assertEquals("illegal parameter", reply.getErrorDesc());
    }

    @Test
    public void camSupportReplyCarriesTheReplyValue() throws Exception {
        VBoxObject reply = parse("<?xml version=\"1.0\"?>\n<VboxHttpControl>\n"
                + "  <Status><ErrorCode>0</ErrorCode><ErrorDescription>OK</ErrorDescription></Status>\n"
                + "  <Reply><SupportCAM>YES</SupportCAM></Reply>\n</VboxHttpControl>",
                Methods.METHOD_QUERY_CAM_SUPPORT);
        assertEquals("0", reply.getErrorCode());
        // The SupportCAM text inside Reply is kept exactly as written, YES.
        assertEquals("YES", reply.getCAMsupport());
    }
}
