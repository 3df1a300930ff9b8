// Stand-in for Google+'s Person: the signed-in user's profile.
package com.google.android.gms.plus.model.people;

/**
 * Google+'s Person is an interface, not a class with a constructor.
 */
public class Person {

    private final String mDisplayName;

    public Person(String displayName) {
        mDisplayName = displayName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
