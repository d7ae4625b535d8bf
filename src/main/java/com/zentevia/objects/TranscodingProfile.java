/*
 * A VBoxObject that carries one transcoding profile name, and toString returns only that name.
 */
package com.zentevia.objects;

public class TranscodingProfile extends VBoxObject {

    public String mProfileName;

    public TranscodingProfile(String command, String outcome) {
        super(command, outcome);
    }

    /**
     * The default profile passes "0" and "NONE" as the command and outcome. mProfileName stays
     * null until it is assigned, and toString then returns null.
     */
    public TranscodingProfile() {
        super("0", "NONE");
    }

    @Override
    public String toString() {
        return mProfileName;
    }
}
