/*
 * Keeps one UserSettingsObj for the whole process in a static field; getSettingsObj builds a
 * default one on first read, and setSettingsObj can replace it.
 */
package de.garsario.androidapp.User;

import de.garsario.androidapp.Model.User.UserSettingsObj;

public class User {

    private static UserSettingsObj mUserSettingsObj;

    /**
     * Liefert User Settings Obj
     */
    public static UserSettingsObj getSettingsObj() {
        // After setSettingsObj(null), the next read creates a fresh default object.
        if (mUserSettingsObj == null) {
            mUserSettingsObj = new UserSettingsObj();
        }

        return mUserSettingsObj;
    }

    /**
     * Setzt User Settings Obj
     */
    public static void setSettingsObj(UserSettingsObj mUserSettingsObj) {
        User.mUserSettingsObj = mUserSettingsObj;
    }

}
