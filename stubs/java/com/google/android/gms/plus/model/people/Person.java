// Stand-in for Google Play services' Person: the signed-in user's profile image.
package com.google.android.gms.plus.model.people;

public class Person {

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final Image image;

    public Person(String imageUrl) {
        this.image = new Image(imageUrl);
    }

    public Image getImage() {
        return image;
    }
}
