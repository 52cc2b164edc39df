package com.nordevik.views;

import android.graphics.ImageDecoder;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/** Shadows that give the screens Android's own behaviour where Robolectric's stock ones fall short. */
public final class RealAndroid {

    /** TabHost as Android runs it: the stock shadow puts tab indicators outside the TabWidget. */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    /**
     * With no methods of its own, this shadow replaces the stock TabSpec shadow, so every TabSpec
     * call runs Android's code.
     */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpec {
    }

    /** ImageDecoder reading a file (MediaStore.Images.Media.insertImage): the stock shadow lacks it on this SDK. */
    @Implements(ImageDecoder.class)
    public static class Decoder extends ShadowImageDecoder {
        /**
         * Opening from a file descriptor goes through the stream overload. The descriptor is read
         * as a stream with a 4096-byte buffer, and length is not used.
         */
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src)
                throws IOException {
            return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, src);
        }
    }
}
