/*
 * Holds eight public settings fields, with defaults for a user who has set nothing: no country
 * selected, invite gif "0", and check-in reminders on.
 */
package com.mirelor.been;

/**
 * The user's settings that UserSettingsStore reads and writes together as one snapshot.
 */
public class UserSettingsInfo {
    public String MY_SELECT_COUNTRY = "";
    public String INVITE_GIF = "0";
    public String INVITER_TIP = "";
    /**
     * Both timestamps are 0 until a check-in or profile dialog is recorded.
     */
    public long LAST_CHECK_IN_TIME;
    public long LAST_SHOW_PROFILE_DIALOG;
    public boolean SHOULD_REMAIN_TO_CHECKIN = true;
    public String MY_CALLER_ID = "";
    public boolean SET_ANONYMOUS;

    @Override
    public String toString() {
        // Prints every field by name; a field added to the class must be added here too, or it
        // will be left out of this text.
        return "UserSettingsInfo{MY_SELECT_COUNTRY=" + MY_SELECT_COUNTRY + ", INVITE_GIF=" + INVITE_GIF
                + ", INVITER_TIP=" + INVITER_TIP + ", LAST_CHECK_IN_TIME=" + LAST_CHECK_IN_TIME
                + ", LAST_SHOW_PROFILE_DIALOG=" + LAST_SHOW_PROFILE_DIALOG + ", SHOULD_REMAIN_TO_CHECKIN="
                + SHOULD_REMAIN_TO_CHECKIN + ", MY_CALLER_ID=" + MY_CALLER_ID + ", SET_ANONYMOUS=" + SET_ANONYMOUS + "}";
    }
}
