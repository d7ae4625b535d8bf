/*
 * Maps a response whose BackupFiles element carries two optional lists of BackupFile entries, one
 * for channel backups and one for setup backups.
 */
package com.ralverio.connect.model;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

public class BackupFilesData {

    @Element(name = "BackupFiles")
    public BackupFiles backupFiles;


    @Root
    public static class BackupFiles {
        /**
         * An absent ChannelsBackup element leaves this list null, and empty = false keeps an empty
         * list from being written out.
         */
        @ElementList(name = "ChannelsBackup", required = false, empty = false)
        public List<BackupFile> channelsBackup;

        @ElementList(name = "SetupBackup", required = false, empty = false)
        public List<BackupFile> setupBackup;
    }
}
