/*
 * An error code with an optional description, parsed from XML or built through the static create
 * factories. It has predicates for code 12 and the local network code -1, and is a Parcelable so
 * it can pass between Android components.
 */
package com.ralverio.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;

public class Error implements Parcelable {

    @Element(name = "ErrorCode")
    private int errorCode;

    @Element(name = "ErrorDescription", required = false)
    private String description;

    private static final int ERROR_INVALID_USERNAME_PASSWORD = 12;
    /**
     * Negative codes that only the create factories here assign: -1 through createNetworkError,
     * and -2 through create(String).
     */
    private static final int ERROR_NETWORK = -1;
    private static final int ERROR_UNKNOWN = -2;

    public static Error create(String description) {
        return create(ERROR_UNKNOWN, description);
    }

    public static Error createNetworkError(String description) {
        return create(ERROR_NETWORK, description);
    }

    /**
     * Sets the private fields directly and accepts any int, so a code parsed from XML and one
     * passed here behave alike in the predicates.
     */
    public static Error create(int errorCode, String description) {
        Error status = new Error();
        status.errorCode = errorCode;
        status.description = description;
        return status;
    }

    /**
     * Private, so outside callers must go through create; Simple XML can still instantiate the
     * class reflectively.
     */
    private Error() {
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public boolean isInvalidUserError() {
        return errorCode == ERROR_INVALID_USERNAME_PASSWORD;
    }

    public boolean isNetworkError() {
        return errorCode == ERROR_NETWORK;
    }

    /**
     * The text is labelled Status rather than Error.
     */
    @Override
    public String toString() {
        return "Status{" +
                "errorCode=" + errorCode +
                ", description='" + description + '\'' +
                '}';
    }

    public static final Creator<Error> CREATOR = new Creator<Error>() {
        @Override
        public Error createFromParcel(Parcel in) {
            return new Error(in);
        }

        @Override
        public Error[] newArray(int size) {
            return new Error[size];
        }
    };

    /**
     * Reads the code, then the description, the same order writeToParcel writes them.
     */
    protected Error(Parcel parcel) {
        this.errorCode = parcel.readInt();
        this.description = parcel.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(errorCode);
        parcel.writeString(description);
    }

}
