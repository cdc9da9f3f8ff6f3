// Stand-in for a Glide-internal reader (package-private in Glide): asks a parser for the type of a marked
// stream and rewinds it for the next parser.
package image.load;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;
import java.io.InputStream;

public final class StreamTypeReader implements TypeReader {
    private static final int MARK_LIMIT = 5 * 1024 * 1024;
    private final InputStream is;

    public StreamTypeReader(InputStream is) {
        this.is = is;
    }

    @Override
    public ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException {
        is.mark(MARK_LIMIT);
        try {
            return parser.getType(is);
        } finally {
            is.reset();
        }
    }
}
