// Stand-in for the platform's GIF decoder behind android.graphics.Movie, which Robolectric lacks.
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(Movie.class)
public class ShadowMovie {

	ArrayList<Bitmap> mFrames = new ArrayList<>();
	ArrayList<Integer> mEnds = new ArrayList<>();
	int mDuration;
	int mTime;

	@Implementation
	protected static Movie decodeStream(InputStream is) throws Exception {
		Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
		ShadowMovie s = Shadow.extract(movie);
		ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
		reader.setInput(ImageIO.createImageInputStream(is));
		for (int i = 0; i < reader.getNumImages(true); i++) {
			BufferedImage f = reader.read(i);
			int w = f.getWidth();
			int h = f.getHeight();
			s.mFrames.add(Bitmap.createBitmap(f.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
			IIOMetadataNode gce = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(i)
					.getAsTree("javax_imageio_gif_image_1.0")).getElementsByTagName("GraphicControlExtension").item(0);
			s.mDuration += Integer.parseInt(gce.getAttribute("delayTime")) * 10;
			s.mEnds.add(s.mDuration);
		}
		return movie;
	}

	@Implementation
	protected int width() {
		return mFrames.get(0).getWidth();
	}

	@Implementation
	protected int height() {
		return mFrames.get(0).getHeight();
	}

	@Implementation
	protected int duration() {
		return mDuration;
	}

	/**
	 * This stub stores the time unclamped and always returns true, unlike the platform Movie,
	 * which clamps the time to the duration and returns whether the frame changed.
	 */
	@Implementation
	protected boolean setTime(int time) {
		mTime = time;
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		int i = 0;
		while (i < mFrames.size() - 1 && mTime >= mEnds.get(i))
			i++;
		canvas.drawBitmap(mFrames.get(i), x, y, null);
	}
}
