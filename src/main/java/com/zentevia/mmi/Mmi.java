/*
 * Parses an XML string into a flat set of fields with an XmlPullParser, and the constructor does
 * the parsing. parseXml walks the parser events, remembers the most recent start tag and hands the
 * next text node to getTagContent. getTagContent maps known tag names to fields, or appends the
 * text to the message and option lists. The dialog classes then read the result through the
 * getters. The setters and list getters reach the same state, so changes made through them are
 * seen by later readers. The TYPE_ constants are the values that the dialogs compare against the
 * MsgType field.
 */
package com.zentevia.mmi;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/***
 * 
 * MMI XML Class
 *
 */
public class Mmi {

    public static final int TIMEOUT = 7;

    /**
     * Value of a successful ErrorCode; MmiView builds no dialog for any other code.
     */
    public static final int RESULT_OK = 0;

    public static final String TYPE_MENU = "MENU";

    public static final String TYPE_LIST = "LIST";

    public static final String TYPE_REQUEST_INPUT = "REQUEST_INPUT";

    public static final String TYPE_INFO = "INFO";

    /**
     * Stays 0 when no ErrorCode tag is read, which equals RESULT_OK. It has no setter, so only
     * parsing sets it.
     */
    private int mErrorCode;
    private String mErrorDescription;
    /**
     * Null if parsing finishes without a MsgType tag, because the TYPE_INFO fallback in the
     * constructor only runs when a parse exception is caught.
     */
    private String mMsgType;
    private String mTitle;
    private String mSubTitle;
    private String mBotomMessage;
    private int mSlotNumber;
    private int mTunerId;
    private int mAnswerSize;
    private int mMessageId;
    /**
     * Kept as raw text. The dialog classes parse it as whole seconds, so "7" becomes a 7000 ms
     * auto-dismiss, and null or "0" arms none.
     */
    private String mTimeout;

    /**
     * Filled in document order from every tag whose name contains STR, so
     * <STR1>Hi</STR1><STR2>Bye</STR2> gives [Hi, Bye].
     */
    private List<String> mMessages = new ArrayList<>();
    /**
     * Filled in document order from every tag whose name contains OPTION; the MENU dialogs show
     * each entry as one list row.
     */
    private List<String> mOptions = new ArrayList<>();


    /**
     * Parse errors are printed and swallowed, so the object keeps whatever fields were read before
     * the failure and the rest keep their defaults, except that a missing message type becomes
     * TYPE_INFO.
     */
    public Mmi(String xml) {

        try {
            parseXml(xml);
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            if (mMsgType == null) {
                mMsgType = TYPE_INFO;
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mMsgType == null) {
                mMsgType = TYPE_INFO;
            }
        }
    }

    private void parseXml(String xml) throws XmlPullParserException, IOException {
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        parser.setInput(new StringReader(xml));
        int eventType = parser.getEventType();
        // Empty means no open tag is waiting for text. An empty tag matches no branch in
        // getTagContent, so text outside a freshly opened tag is ignored.
        String lastTag = "";
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
                System.out.println("Start document");
            } else if (eventType == XmlPullParser.START_TAG) {
                System.out.println("Start tag " + parser.getName());
                // A nested start tag overwrites this, so text is credited to the tag opened most
                // recently.
                lastTag = parser.getName();
            } else if (eventType == XmlPullParser.END_TAG) {
                System.out.println("End tag " + parser.getName());
            } else if (eventType == XmlPullParser.TEXT) {
                getTagContent(lastTag, parser.getText());
                // Cleared so that only the first text node after a start tag is used, and text
                // after an end tag is not credited to the earlier tag.
                lastTag = "";
            }
            eventType = parser.next();
        }
    }

    /**
     * Compares most tag names exactly, but uses contains for STR and OPTION, so numbered tags all
     * collect into the lists. Branch order matters: the STR check runs before TITLE, SUBTITLE and
     * BOTTOM-TXT, so any tag name containing STR goes to the messages. Numeric fields go through
     * Integer.parseInt.
     */
    private void getTagContent(String tag, String content) {
        if (tag.equals("ErrorCode")) {
            this.mErrorCode = Integer.parseInt(content);
        } else if (tag.equals("ErrorDescription")) {
            this.mErrorDescription = content;
        } else if (tag.equals("MsgType")) {
            this.mMsgType = content;
        } else if (tag.equals("TunerID")) {
            this.mTunerId = Integer.parseInt(content);
        } else if (tag.equals("MsgID")) {
            this.mMessageId = Integer.parseInt(content);
        } else if (tag.equals("SlotNUM")) {
            this.mSlotNumber = Integer.parseInt(content);
        } else if (tag.equals("AnswerSize")) {
            this.mAnswerSize = Integer.parseInt(content);
        } else if (tag.contains("STR")) {
            this.mMessages.add(content);
            Log.e("parserlog", content);
        } else if (tag.equals("TITLE")) {
            this.mTitle = content;
        } else if (tag.equals("SUBTITLE")) {
            this.mSubTitle = content;
        } else if (tag.contains("OPTION")) {
            this.mOptions.add(content);
        } else if (tag.equals("BOTTOM-TXT")) {
            this.mBotomMessage = content;
        } else if (tag.equals("TimeOut")) {
            this.mTimeout = content;
        }

    }

    public String getmMsgType() {
        return mMsgType;
    }

    public void setmMsgType(String mMsgType) {
        this.mMsgType = mMsgType;
    }

    public String getmTitle() {
        return mTitle;
    }

    public void setmTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getmSubTitle() {
        return mSubTitle;
    }

    public void setmSubTitle(String mSubTitle) {
        this.mSubTitle = mSubTitle;
    }

    public String getmBotomMessage() {
        return mBotomMessage;
    }

    public void setmBotomMessage(String mBotomMessage) {
        this.mBotomMessage = mBotomMessage;
    }

    public int getmSlotNumber() {
        return mSlotNumber;
    }

    public void setmSlotNumber(int mSlotNumber) {
        this.mSlotNumber = mSlotNumber;
    }

    public int getmTunerId() {
        return mTunerId;
    }

    public void setmTunerId(int mTunerId) {
        this.mTunerId = mTunerId;
    }

    public int getmAnswerSize() {
        return mAnswerSize;
    }

    public void setmAnswerSize(int mAnswerSize) {
        this.mAnswerSize = mAnswerSize;
    }

    public int getmMessageId() {
        return mMessageId;
    }

    public void setmMessageId(int mMessageId) {
        this.mMessageId = mMessageId;
    }

    public String getmTimeout() {
        return mTimeout;
    }

    public void setmTimeout(String mTimeout) {
        this.mTimeout = mTimeout;
    }

    public List<String> getmMessages() {
        // Returns the live list, so adding to it changes what the dialogs display.
        return mMessages;
    }

    public void setmMessages(List<String> mMessages) {
        this.mMessages = mMessages;
    }

    public List<String> getmOptions() {
        return mOptions;
    }

    public void setmOptions(List<String> mOptions) {
        // Replaces the list reference; later reads and display use the given list instead of the
        // parsed one.
        this.mOptions = mOptions;
    }

    public int getmErrorCode() {
        return mErrorCode;
    }

    public String getmErrorDescription() {
        return mErrorDescription;
    }

    public void setmErrorDescription(String mErrorDescription) {
        this.mErrorDescription = mErrorDescription;
    }

    @Override
    public String toString() {
        return "Mmi [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", mMsgType=" + mMsgType
                + ", mTitle=" + mTitle + ", mSubTitle=" + mSubTitle + ", mBotomMessage=" + mBotomMessage
                + ", mSlotNumber=" + mSlotNumber + ", mTunerId=" + mTunerId + ", mAnswerSize=" + mAnswerSize
                + ", mMessageId=" + mMessageId + ", mTimeout=" + mTimeout + ", mMessages=" + mMessages + ", mOptions="
                + mOptions + "]";
    }


}
