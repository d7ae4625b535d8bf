/*
 * Represents an error result with a numeric code and an optional description. It is either parsed
 * from an ErrorCode/ErrorDescription XML pair or built locally through the static factories, which
 * use -1 for network failures and -2 for unclassified ones. The is… checks map specific codes onto
 * categories. Parcelable support lets the object pass between Android components, writing and
 * reading the code and then the description.
 */
package com.ralverio.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;

public class Status implements Parcelable {

    private static final int ERROR_UNKNOWN_METHOD = 1;
    private static final int ERROR_INVALID_USERNAME_PASSWORD = 12;
    private static final int ERROR_SCAN_9 = 9;
    private static final int ERROR_SCAN_65 = 65;
    private static final int ERROR_NETWORK = -1;
    private static final int ERROR_UNKNOWN = -2;

    /**
     * Description-only errors get code -2, which none of the is… checks match, so such a status
     * falls into no category.
     */
    public static Status create(String description) {
        return create(ERROR_UNKNOWN, description);
    }

    public static Status createNetworkError(String errorDescription) {
        return create(ERROR_NETWORK, errorDescription);
    }

    public static Status create(int errorCode, String description) {
        Status status = new Status();
        status.errorCode = errorCode;
        status.description = description;
        return status;
    }

    @Element(name = "ErrorCode")
    private int errorCode;

    @Element(name = "ErrorDescription", required = false)
    private String description;

    /**
     * Private, so code outside the class obtains instances only through the create factories or
     * CREATOR.
     */
    private Status() {}

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public boolean isMethodUnknownError() {
        return errorCode == ERROR_UNKNOWN_METHOD;
    }

    public boolean isInvalidUserError() {
        return errorCode == ERROR_INVALID_USERNAME_PASSWORD;
    }

    public boolean isNetworkError() {
        return errorCode == ERROR_NETWORK;
    }

    /**
     * Codes 9 and 65 are both treated as scan failures.
     */
    public boolean isScanError() {
        return errorCode == ERROR_SCAN_9 || errorCode == ERROR_SCAN_65;
    }

    @Override
    public String toString() {
        return "Status{" +
                "errorCode=" + errorCode +
                ", description='" + description + '\'' +
                '}';
    }

    // Parcelable methods

    protected Status(Parcel in) {
        // Fields are read in the order writeToParcel writes them; changing one side without the
        // other would mix up the code and the description.
        errorCode = in.readInt();
        description = in.readString();
    }

    public static final Creator<Status> CREATOR = new Creator<Status>() {
        @Override
        public Status createFromParcel(Parcel in) {
            return new Status(in);
        }

        @Override
        public Status[] newArray(int size) {
            return new Status[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(description);
    }
}
