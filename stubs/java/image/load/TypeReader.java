// Stand-in for a Glide-internal reader type (Glide keeps it package-private): reads an image type with one parser.
package image.load;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

public interface TypeReader {
    ImageHeaderParser.ImageType getType(ImageHeaderParser parser) throws IOException;
}
