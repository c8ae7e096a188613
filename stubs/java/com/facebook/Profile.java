// Stand-in for the Facebook Android SDK (Profile), for running the app here: a change of the
// current profile is told to every started ProfileTracker.
package com.facebook;

public class Profile {

    private static Profile currentProfile = null;

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile oldProfile = currentProfile;
        currentProfile = profile;
        if (oldProfile != profile) {
            ProfileTracker.notifyTrackers(oldProfile, profile);
        }
    }
}
