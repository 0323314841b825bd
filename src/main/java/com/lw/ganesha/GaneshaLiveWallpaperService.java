/*
 * Plays an animated image resource as a looping live wallpaper. Each engine decodes the resource
 * once into a Movie. Then drawFrame advances the playback time with tick, draws the current frame
 * centred on a solid background colour, and re-posts itself every 40 ms on the service-wide
 * Handler while visible. Visibility, surface and offset changes redraw at once, while hiding or
 * destroying the engine cancels the pending redraw.
 */
package com.lw.ganesha;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;

public class GaneshaLiveWallpaperService extends WallpaperService {

	static final String TAG = "GaneshaLW";
	static final Handler mHandler = new Handler();

	class GaneshaEngine extends Engine {

		private final Movie mMovie;
		private final int mDuration;

		int mWhen;
		long mStart;
		float mScaleX;
		float mScaleY;

		private final Runnable mRunnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};

		GaneshaEngine() throws IOException {
			super();
			InputStream is = getResources().openRawResource(R.raw.ganesh);
			if (is == null)
				throw new IOException("Unable to open R.raw.ganesh");
			try {
				mMovie = Movie.decodeStream(is);
				mDuration = mMovie.duration();
			} finally {
				is.close();
			}
			// -1 tells tick that no frame has been shown yet, so its first call starts the clock.
			mWhen = -1;
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			mHandler.removeCallbacks(mRunnable);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible)
				drawFrame();
			else
				mHandler.removeCallbacks(mRunnable);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int w, int h) {
			super.onSurfaceChanged(holder, format, w, h);
			mScaleX = w / (float) mMovie.width();
			mScaleY = h / (float) mMovie.height();
			drawFrame();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep,
				int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			drawFrame();
		}

		void drawFrame() {

			tick();
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (c != null) {
					draw(c);
				}
			}

			finally {
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}

			// Several callbacks call drawFrame, so removing first keeps at most one redraw queued
			// instead of stacking timers.
			mHandler.removeCallbacks(mRunnable);
			if (isVisible()) {
				mHandler.postDelayed(mRunnable, 40);
			}
		}

		void tick() {
			if (mWhen == -1L) {
				mWhen = 0;
				mStart = SystemClock.uptimeMillis();
			} else {
				long diff = SystemClock.uptimeMillis() - mStart;
				// Wraps elapsed time into the loop: with a 2000 ms movie and 4500 ms elapsed,
				// playback is at 500 ms.
				mWhen = (int) (diff % mDuration);
			}
		}

		void draw(Canvas c) {

			c.save();

			mMovie.setTime(mWhen);
			// Centring offset: a 1080-wide canvas and 400-wide movie give (1080-400)/2 = 340,
			// while a wider movie gives a negative offset and is cropped on both sides.
			int xPos = (c.getWidth() - mMovie.width());
			int yPos = (c.getHeight() - mMovie.height());

			xPos /= 2;
			yPos /= 2;

			c.drawColor(Color.parseColor("#660000"));
			mMovie.draw(c, xPos, yPos);

			c.restore();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public Engine onCreateEngine() {
		GaneshaEngine engine;
		try {
			engine = new GaneshaEngine();
		} catch (IOException e) {
			// On failure the service stops itself and returns a null engine.
			Log.w(TAG, "Error creating Engine", e);
			stopSelf();
			engine = null;
		}
		return engine;
	}
}
