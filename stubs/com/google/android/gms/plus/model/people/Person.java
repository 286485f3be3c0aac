/*
 * Stand-in for Google+'s Person (the real library is not served on Maven Central): the profile of
 * the signed-in account, as the sign-in stand-in (Plus.PeopleApi) builds it.
 */
package com.google.android.gms.plus.model.people;

public class Person {
    private final String displayName;
    private final Image image;

    public Person(String displayName, String imageUrl) {
        this.displayName = displayName;
        this.image = new Image(imageUrl);
    }

    public String getDisplayName() {
        return displayName;
    }

    public Image getImage() {
        return image;
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
