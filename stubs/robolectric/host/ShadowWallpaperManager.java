// Stand-in for Android's wallpaper service: Robolectric 4.18.1's own WallpaperManager shadow names an SDK 36
// class and cannot load at SDK 35. It keeps the bytes of the wallpaper last set.
package host;

import android.app.WallpaperManager;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
	private static final WallpaperManager instance = Shadow.newInstanceOf(WallpaperManager.class);

	public static byte[] wallpaper;

	@Implementation
	protected static WallpaperManager getInstance(Context context) {
		return instance;
	}

	@Implementation
	protected void setStream(InputStream data) throws IOException {
		wallpaper = data.readAllBytes();
	}
}
