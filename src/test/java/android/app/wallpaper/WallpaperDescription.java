package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in its fields and methods,
 * so under sdk 35 WallpaperManager fails to load without it. Only the name is needed.
 */
public final class WallpaperDescription {
}
