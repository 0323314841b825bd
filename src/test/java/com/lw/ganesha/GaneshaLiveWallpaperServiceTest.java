/*
 * Checks under Robolectric that the app offers GaneshaLiveWallpaperService as a live wallpaper,
 * and that its engine draws the movie centred on a dark red fill. It also checks that playback
 * advances while the wallpaper is visible and that nothing stays queued on the shared handler once
 * it is hidden.
 */
package com.lw.ganesha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GaneshaLiveWallpaperServiceTest {

	/**
	 * JUnit builds a new test instance for each test, so every test gets its own service, created
	 * through setupService, and a fresh engine.
	 */
	GaneshaLiveWallpaperService.GaneshaEngine engine = (GaneshaLiveWallpaperService.GaneshaEngine) Robolectric
			.setupService(GaneshaLiveWallpaperService.class).onCreateEngine();

	@Test
	public void offeredAsLiveWallpaper() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// The WallpaperInfo constructor reads the service's meta-data and throws if it is missing,
		// so this test passing also shows the manifest entry is complete.
		WallpaperInfo info = new WallpaperInfo(c, c.getPackageManager()
				.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA).get(0));
		assertEquals(GaneshaLiveWallpaperService.class.getName(), info.getServiceName());
	}

	@Test
	public void drawsMovieCentredOnDarkRed() {
		Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		engine.tick();
		engine.draw(new Canvas(b));
		// The 96 x 96 movie is centred: (200 - 96) / 2 = 52 across and (300 - 96) / 2 = 102 down.
		assertEquals("Bitmap (200 x 300)draw color -10092544\nBitmap (96 x 96) at (52,102)", shadowOf(b).getDescription());
	}

	@Test
	public void playsWhileVisibleAndStops() {
		// The engine's isVisible reads mReportedVisible, which only the framework normally sets,
		// so it is set by reflection here.
		ReflectionHelpers.setField(engine, "mReportedVisible", true);
		engine.onVisibilityChanged(true);
		// Idling the paused main looper runs the callbacks due within 1200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(200, engine.mWhen);
		engine.onVisibilityChanged(false);
		// mHandler is static and shared, so hiding the wallpaper must remove every pending
		// callback.
		assertFalse(GaneshaLiveWallpaperService.mHandler.hasMessagesOrCallbacks());
	}
}
