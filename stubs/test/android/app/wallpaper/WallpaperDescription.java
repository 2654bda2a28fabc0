// Stand-in on the test class path only: Robolectric 4.18.1's wallpaper shadow declares members of this
// SDK 36 type, which android-all 15 lacks, so any setWallpaper ends in NoClassDefFoundError without it.
// Empty: nothing here reads it.
package android.app.wallpaper;

public class WallpaperDescription {
}
