/*
 * Carries an error code and description that are fixed at construction, together with mutable
 * fields for channel count, CAM support and the channel and program database versions. Subclasses
 * such as VBoxTime add their own data. The factories build the no-error case ("0" with an empty
 * description) or wrap a numeric code as a string.
 */
package com.zentevia.objects;

public class VBoxObject {

    /**
     * These stay strings even when built from an int. For example, createError(404, ...) stores
     * "404", so checks must compare against text such as "0".
     */
    protected final String mErrorCode;
    protected final String mErrorDesc;

    /**
     * Until a setter runs, the numeric fields read 0 and mCAMsupport reads null.
     */
    private int mNumberOfChannels;
    private String mCAMsupport;
    private int mChannelsDataBaseVersion;
    private int mProgramsDataBaseVersion;

    /**
     * Create VboxObject instance
     *
     * @param errorCode The object error code 0 means no error
     */
    public VBoxObject(String errorCode, String errorDesc) {
        mErrorCode = errorCode;
        mErrorDesc = errorDesc;
    }

    public static VBoxObject createDefault() {
        return new VBoxObject("0", "");
    }

    /**
     * String.valueOf turns negative codes into text too; for example, -1 becomes "-1".
     */
    public static VBoxObject createError(int errorCode, String errorDescription) {
        return new VBoxObject(String.valueOf(errorCode), errorDescription);
    }


    /**
     * @return the errorCode
     */
    public String getErrorCode() {
        return mErrorCode;
    }


    public String getErrorDesc() {
        return mErrorDesc;
    }

    public int getNumberOfChannels() {
        return mNumberOfChannels;
    }

    public void setNumberOfChannels(int mNoOfChannels) {
        this.mNumberOfChannels = mNoOfChannels;
    }

    public String getCAMsupport() {
        return mCAMsupport;
    }

    public void setCAMsupport(String mCAMsupport) {
        this.mCAMsupport = mCAMsupport;
    }

    @Override
    public String toString() {
        // Prints only the two error fields and leaves out the channel, CAM and version data.
        return "VBoxObject{" +
                "mErrorCode='" + mErrorCode + '\'' +
                ", mErrorDesc='" + mErrorDesc + '\'' +
                '}';
    }

    /**
     * @param mChannelsDataBaseVersion the mChannelsDataBaseVersion to set
     */
    public void setChannelsDataBaseVersion(int mChannelsDataBaseVersion) {
        this.mChannelsDataBaseVersion = mChannelsDataBaseVersion;
    }

    /**
     * @return the mChannelsDataBaseVersion
     */
    public int getChannelsDataBaseVersion() {
        return mChannelsDataBaseVersion;
    }

    /**
     * @param mProgramsDataBaseVersion the mProgramsDataBaseVersion to set
     */
    public void setProgramsDataBaseVersion(int mProgramsDataBaseVersion) {
        this.mProgramsDataBaseVersion = mProgramsDataBaseVersion;
    }

    /**
     * @return the mProgramsDataBaseVersion
     */
    public int getProgramsDataBaseVersion() {
        return mProgramsDataBaseVersion;
    }
}
