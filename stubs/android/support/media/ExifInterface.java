// Stand-in for the support library's ExifInterface (Picasso reads a file:// image's orientation with it): hands on to android.media.ExifInterface.
package android.support.media;

import java.io.IOException;

public class ExifInterface {

    private final android.media.ExifInterface mExif;

    public ExifInterface(String filename) throws IOException {
        mExif = new android.media.ExifInterface(filename);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return mExif.getAttributeInt(tag, defaultValue);
    }
}
