package com.zentevia.parsers;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.XmlTvInterface;
import com.zentevia.managers.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XmlTvProgramsParserToDBTest {

    /** Two programmes; the first one's rating carries an icon beside its value, as XMLTV allows. */
    private static final String SECTION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<tv generator-info-name=\"stand-in\">\n"
            + "  <programme channel=\"ch1\" start=\"20240101190000 +0000\" stop=\"20240101200000 +0000\">\n"
            + "    <title lang=\"eng\">Quiz</title>\n"
            + "    <rating system=\"FSK\"><value>12</value><icon src=\"http://127.0.0.1/fsk12.png\"/></rating>\n"
            + "    <category lang=\"eng\">Game show</category>\n"
            + "  </programme>\n"
            + "  <programme channel=\"ch1\" start=\"20240101200000 +0000\" stop=\"20240101210000 +0000\">\n"
            + "    <title lang=\"eng\">News</title>\n"
            + "  </programme>\n"
            + "</tv>";

    private int parsed = -1;

    @Test
    public void aRatingWithAnIconKeepsTheProgrammesAfterIt() throws Exception {
        // VBoxApp.onCreate would set this through initSingletons; an app test run before leaves its database
        Field single = DBManager.class.getDeclaredField("singleManager");
        single.setAccessible(true);
        single.set(null, null);
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        db.removeAllXmlTvRowsFromCurrentDB();
        Field field = VBoxApp.class.getDeclaredField("databaseManager");
        field.setAccessible(true);
        field.set(null, db);

        XmlTvProgramsParserToDB.parse(new ByteArrayInputStream(SECTION.getBytes(StandardCharsets.UTF_8)),
                new XmlTvInterface() {
                    public void onChannelsParsed(int channelsCount) { }
                    public void onProgramsParsed(int programCount) { parsed = programCount; }
                    public void onChannelsParseComplete(String xml, int channelsCount) { }
                    public void onProgramsParseComplete(String xml, int channelid, int programCount) { }
                    public void onParseError(String error) { }
                });

        assertEquals(2, parsed);
    }
}
