/*
 * Collects device setup data in one object. The channel count is fixed at construction, while
 * board info, tuner board configuration and database version are set later through setters. Those
 * three values stay null until their setters run, so readers must expect null.
 */
package com.ralverio.connect.model;

public class Setup {

    private final int deviceChannels;

    private BoardInfo boardInfo;

    private TunersBoardConfiguration boardConfiguration;

    private DataBaseVersion deviceDatabaseVersion;

    public Setup(int deviceChannelsCount) {
        deviceChannels = deviceChannelsCount;
    }

    public int getDeviceChannels() {
        return deviceChannels;
    }

    /**
     * Returns the same value as getDeviceChannels.
     */
    public int getDeviceChannelsCount() {
        return deviceChannels;
    }

    public BoardInfo getBoardInfo() {
        return boardInfo;
    }

    public void setBoardInfo(BoardInfo boardInfo) {
        this.boardInfo = boardInfo;
    }

    public TunersBoardConfiguration getBoardConfiguration() {
        return boardConfiguration;
    }

    public void setBoardConfiguration(TunersBoardConfiguration boardConfiguration) {
        this.boardConfiguration = boardConfiguration;
    }

    public DataBaseVersion getDeviceDatabaseVersion() {
        return deviceDatabaseVersion;
    }

    /**
     * Stores the value that getDeviceDatabaseVersion returns.
     */
    public void setChannelsDatabaseVersion(DataBaseVersion deviceDatabaseVersion) {
        this.deviceDatabaseVersion = deviceDatabaseVersion;
    }

}
