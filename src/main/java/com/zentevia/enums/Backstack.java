/*
 * Seven distinct string constants in one holder class, so code that tags or matches by these names
 * compares against one shared set of values.
 */
package com.zentevia.enums;

/**
 * This class contains backstack names constants
 */
public class Backstack {
    public static final String GENERAL = "general";
    public static final String SETTINGS = "settings";
    public static final String EPG = "epg";
    public static final String PLAYER = "player";
    public static final String TRANSCODING = "transcoding";
    public static final String PARENTAL_CONTROL = "parentalControl";
    public static final String SETTINGS_DETAIL = "settings_detail";
}
