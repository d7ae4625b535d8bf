/*
 * Runs XmlTvChannelsParserToDB and XmlTvProgramsParserToDB over fixed XMLTV text and checks what
 * reaches the database and the XmlTvInterface listener. freshDatabase runs first in each test: it
 * drops the DBManager singleton, builds a manager for this test's application, empties its XMLTV
 * rows and installs it as VBoxApp's static databaseManager. The listener writes the counts it
 * receives into the test's fields, which the assertions then read.
 */
package com.zentevia.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.zentevia.VBoxApp;
import com.zentevia.interfaces.XmlTvInterface;
import com.zentevia.managers.DBManager;
import com.zentevia.objects.Channel;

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
public class XmlTvChannelsParserToDBTest {

    /**
     * A GetXmltvSection page (protocol §4.1): display-names are name, type, triplet, encryption,
     * LCN; the programme is left to the programmes pass.
     */
    private static final String SECTION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<tv generator-info-name=\"stand-in\">\n"
            + "  <channel id=\"ch1\">\n"
            + "    <display-name>Channel One</display-name>\n"
            + "    <display-name>TV</display-name>\n"
            + "    <display-name>1-2-3</display-name>\n"
            + "    <display-name>Encrypted</display-name>\n"
            + "    <display-name>5</display-name>\n"
            + "    <icon src=\"http://127.0.0.1:8080/logo/ch1.png\"/>\n"
            + "    <url src=\"http://127.0.0.1:55555/stream?ChannelID=ch1\"/>\n"
            + "  </channel>\n"
            + "  <channel id=\"ch2\">\n"
            + "    <display-name>Radio Two</display-name>\n"
            + "    <display-name>Radio</display-name>\n"
            + "    <display-name>1-2-4</display-name>\n"
            + "    <display-name>Free</display-name>\n"
            + "    <display-name>6</display-name>\n"
            + "    <icon src=\"http://127.0.0.1:8080/logo/ch2.png\"/>\n"
            + "    <url src=\"http://127.0.0.1:55555/stream?ChannelID=ch2\"/>\n"
            + "  </channel>\n"
            + "  <programme channel=\"ch1\" start=\"20240101190000 +0000\" stop=\"20240101200000 +0000\">\n"
            + "    <title lang=\"eng\">Quiz</title>\n"
            + "  </programme>\n"
            + "</tv>";

    /** Two programmes; the first one's rating carries an icon beside its value, as XMLTV allows. */
    private static final String RATED_SECTION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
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

    /**
     * Each count starts at -1, so a callback that never fires fails its assertion instead of
     * matching 0.
     */
    private int parsed = -1;
    private int completed = -1;
    private int programsParsed = -1;

    @Test
    public void sectionChannelsReachTheDatabaseAndTheListener() throws Exception {
        DBManager db = freshDatabase();

        // The programme element in this section is not counted as a channel.
        XmlTvChannelsParserToDB.parse(new ByteArrayInputStream(SECTION.getBytes(StandardCharsets.UTF_8)), listener());

        assertEquals(2, parsed);
        // Both the per-section count and the completion callback report the two channel elements.
        assertEquals(2, completed);
        // The test expects the cursor to sit on ch1's row already, since Channel is built from it
        // without any move.
        Cursor cursor = db.getChannels();
        Channel tv = new Channel(cursor);
        assertEquals("ch1", tv.getChanID());
        assertEquals("Channel One", tv.getDisplayName());
        // The second display-name, TV, marks a television channel, so isRadio is false.
        assertFalse(tv.isRadio());
        assertEquals("1-2-3", tv.getTriplet());
        assertEquals("Encrypted", tv.getEncryption());
        assertEquals("5", tv.getLcn());
        assertEquals("http://127.0.0.1:8080/logo/ch1.png", tv.getIcon());
        assertEquals("http://127.0.0.1:55555/stream?ChannelID=ch1", tv.getUrl());
        assertTrue(cursor.moveToNext());
        // The second row is ch2, whose type display-name is Radio.
        assertTrue(new Channel(cursor).isRadio());
        // There are exactly two rows, because freshDatabase emptied the rows left by earlier
        // tests.
        assertFalse(cursor.moveToNext());
        cursor.close();
    }

    @Test
    public void aRatingWithAnIconKeepsTheProgrammesAfterIt() throws Exception {
        freshDatabase();

        XmlTvProgramsParserToDB.parse(new ByteArrayInputStream(RATED_SECTION.getBytes(StandardCharsets.UTF_8)), listener());

        // Both programmes are counted: the icon element beside the rating's value does not stop
        // the parsing of the programme after it.
        assertEquals(2, programsParsed);
    }

    private static DBManager freshDatabase() throws Exception {
        // VBoxApp.onCreate would set this through initSingletons; an app test run before leaves its database
        Field single = DBManager.class.getDeclaredField("singleManager");
        single.setAccessible(true);
        // Clearing the static field makes getInstance build a new manager for this test's
        // application instead of returning the previous test's manager.
        single.set(null, null);
        DBManager db = DBManager.getInstance(RuntimeEnvironment.getApplication());
        // the singleton outlives a test: a start test run before may have left its channels in it
        db.removeAllXmlTvRowsFromCurrentDB();
        Field field = VBoxApp.class.getDeclaredField("databaseManager");
        field.setAccessible(true);
        // Installs the manager in VBoxApp's static field; otherwise code that reads it through
        // VBoxApp would find it unset or left over from another test.
        field.set(null, db);
        return db;
    }

    /**
     * Only the three counting callbacks store anything; the programs-complete and error callbacks
     * are ignored, so a parse error shows only as a count that stays at -1 or is wrong.
     */
    private XmlTvInterface listener() {
        return new XmlTvInterface() {
            public void onChannelsParsed(int channelsCount) { parsed = channelsCount; }
            public void onProgramsParsed(int programCount) { programsParsed = programCount; }
            public void onChannelsParseComplete(String xml, int channelsCount) { completed = channelsCount; }
            public void onProgramsParseComplete(String xml, int channelid, int programCount) { }
            public void onParseError(String error) { }
        };
    }
}
