// Stand-in for a Glide-internal reader (package-private in Glide): asks a parser for the orientation of a
// marked stream and rewinds it for the next parser.
package image.load;

import com.bumptech.glide.load.ImageHeaderParser;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

import java.io.IOException;
import java.io.InputStream;

public final class StreamOrientationReader implements OrientationReader {
    private static final int MARK_LIMIT = 5 * 1024 * 1024;
    private final InputStream is;
    private final ArrayPool byteArrayPool;

    public StreamOrientationReader(InputStream is, ArrayPool byteArrayPool) {
        this.is = is;
        this.byteArrayPool = byteArrayPool;
    }

    @Override
    public int getOrientation(ImageHeaderParser parser) throws IOException {
        is.mark(MARK_LIMIT);
        try {
            return parser.getOrientation(is, byteArrayPool);
        } finally {
            is.reset();
        }
    }
}
