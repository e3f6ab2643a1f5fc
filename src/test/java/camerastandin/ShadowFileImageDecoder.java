/*
 * Extends Robolectric's ImageDecoder shadow so that decoding from a content Uri works on API 34
 * and up, and so that sampled sizes are honoured. The file-descriptor nCreate reopens the
 * descriptor as a stream and hands it to the parent's stream path. nGetSampledSize finds the
 * decoder in the parent's native registry and reads the image's width and height by reflection.
 */
package camerastandin;

import android.graphics.ImageDecoder;
import android.util.Size;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.res.android.NativeObjRegistry;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the camera stand-in: Robolectric's ImageDecoder shadow lacks Android 14+'s file-descriptor
 * entry, which ImageDecoder.createSource(contentResolver, uri) takes, and the sampled size a sample
 * size asks for; this one reads the file as a stream and scales the image's size down by the sample.
 */
@Implements(ImageDecoder.class)
public class ShadowFileImageDecoder extends ShadowImageDecoder {
    @Implementation(minSdk = 34)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source src) {
        // The 8192-byte array is the scratch buffer that the stream-based nCreate takes; the
        // length argument is not needed for a stream.
        return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, src);
    }

    @Implementation
    protected static Size nGetSampledSize(long nativePtr, int sampleSize) {
        // The registry and the fields below are reached by name through reflection, so this code
        // depends on ShadowImageDecoder's private field names.
        NativeObjRegistry<?> registry = ReflectionHelpers.getStaticField(ShadowImageDecoder.class, "NATIVE_IMAGE_DECODER_REGISTRY");
        Object image = ReflectionHelpers.getField(registry.getNativeObject(nativePtr), "imgStream");
        int width = ReflectionHelpers.getField(image, "width");
        int height = ReflectionHelpers.getField(image, "height");
        // Integer division, floored at 1: a 480 by 640 image at sample size 4 gives 120 by 160,
        // and at sample size 1000 gives 1 by 1.
        return new Size(Math.max(1, width / sampleSize), Math.max(1, height / sampleSize));
    }
}
