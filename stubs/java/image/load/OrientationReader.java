// Stand-in for a Glide-internal reader type (Glide keeps it package-private): reads an orientation with one parser.
package image.load;

import com.bumptech.glide.load.ImageHeaderParser;

import java.io.IOException;

public interface OrientationReader {
    int getOrientation(ImageHeaderParser parser) throws IOException;
}
