/*
 * Holds one backup entry's name and backup date, read by Simple XML from the optional Name and
 * BackupDate attributes of a File element. It is a Parcelable so it can be passed between Android
 * components.
 */
package com.ralverio.connect.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict =  false, name = "File")
public class BackupFile implements Parcelable {

    @Attribute(required = false, name = "Name")
    public String name;

    @Attribute(required = false, name = "BackupDate")
    public String backupDate;


    public static final Creator<BackupFile> CREATOR = new Creator<BackupFile>() {
        @Override
        public BackupFile createFromParcel(Parcel in) {
            return new BackupFile(in);
        }

        @Override
        public BackupFile[] newArray(int size) {
            return new BackupFile[size];
        }
    };

    public BackupFile() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other would swap name and backupDate.
     */
    protected BackupFile(Parcel in) {
        name = in.readString();
        backupDate = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(name);
        parcel.writeString(backupDate);
    }
}
