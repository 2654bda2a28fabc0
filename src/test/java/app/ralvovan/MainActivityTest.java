/*
 * Robolectric tests that drive MainActivity through its preview, floating button and menu items,
 * then check what each action leaves behind: the preview bitmap, the shadowed wallpaper, files
 * under external storage, toasts, broadcasts and started intents. Each test gets a fresh activity
 * from launch(), and preview() reads the bitmap behind paperView so that what is shown can be
 * compared with what was set or saved.
 */
package app.ralvovan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.design.widget.CoordinatorLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void launch() {
        // setup() runs create, start and resume, so the preview is already painted before any test
        // reads it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Bitmap preview() {
        // The cast assumes paperView holds a BitmapDrawable; any other drawable makes every caller
        // fail with ClassCastException.
        return ((BitmapDrawable) activity.paperView.getDrawable()).getBitmap();
    }

    @Test
    public void launchShowsPaintedPreviewAtOneEighthAndToolbarBelowStatusBar() {
        Bitmap preview = preview();
        // Both sizes use integer division by eight, so a 1080 by 1920 screen gives a 135 by 240
        // preview.
        assertEquals(activity.screenWidth / 8, preview.getWidth());
        assertEquals(activity.screenHeight / 8, preview.getHeight());
        // Requiring full alpha across the whole middle row checks that the painting leaves no
        // transparent column.
        for (int x = 0; x < preview.getWidth(); x++) {
            assertEquals(255, Color.alpha(preview.getPixel(x, preview.getHeight() / 2)));
        }
        // The status bar height comes from the platform's own dimension resource, and the
        // toolbar's top margin must match it exactly.
        int statusBar = activity.getResources().getDimensionPixelSize(
                activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)
                activity.findViewById(R.id.toolbar).getLayoutParams();
        assertEquals(statusBar, params.topMargin);
    }

    @Test
    public void tapOnPreviewShowsNewWallpaper() {
        Bitmap before = preview();
        activity.findViewById(R.id.paper).performClick();
        // sameAs compares pixels, so this passes only if the tap paints different content, not
        // merely a new bitmap object.
        assertFalse(before.sameAs(preview()));
    }

    @Test
    public void floatingButtonSetsPreviewAsWallpaper() {
        WallpaperManager manager = WallpaperManager.getInstance(activity);
        activity.findViewById(R.id.fab).performClick();
        // The shadow keeps the wallpaper per flag, so only the system wallpaper is compared.
        assertTrue(preview().sameAs(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
        assertEquals("设置壁纸成功", ShadowToast.getTextOfLatestToast());

        // Repainting and then setting again checks that the wallpaper follows the current preview
        // rather than the first one.
        activity.findViewById(R.id.paper).performClick();
        activity.findViewById(R.id.fab).performClick();
        assertTrue(preview().sameAs(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM)));
    }

    @Test
    public void saveWritesPreviewAsPngAndScans() {
        shadowOf(activity).clickMenuItem(R.id.action_save);
        File dir = new File(Environment.getExternalStorageDirectory(), "ralvoVan");
        File[] saved = dir.listFiles();
        // Exactly one file is expected, which relies on the folder holding nothing before this
        // save.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved PNG must have the preview's dimensions, so the save writes the one-eighth
        // bitmap, not a screen-sized one.
        assertEquals(preview().getWidth(), png.getWidth());
        assertEquals(preview().getHeight(), png.getHeight());
        assertEquals("图片保存至:" + Environment.getExternalStorageDirectory() + "/ralvoVan/",
                ShadowToast.getTextOfLatestToast());
        // Only the first broadcast is read, so the media scan must be the first broadcast sent
        // after launch.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
    }

    @Test
    public void saveFailsWhereFolderIsAPlainFile() throws Exception {
        // A plain file with the folder's name blocks the folder, which drives the save down its
        // failure toast.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ralvoVan").createNewFile());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals("图片保存失败****", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersDownloadLinkAsPlainText() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, and the real ACTION_SEND intent is read back out of its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The leading and trailing spaces are part of the expected text and must match exactly.
        assertEquals(" https://app.example/download ", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void helpShowsHelpSentence() {
        shadowOf(activity).clickMenuItem(R.id.action_help);
        // The help text is looked up by id inside the most recently shown dialog.
        TextView help = ShadowDialog.getLatestDialog().findViewById(R.id.help_text);
        assertEquals("Generate random colorful wallpapers. Any suggestion ,email feedback@mail.example",
                help.getText().toString());
    }

    @Test
    public void randomColorHasAlpha230AndChannelsBelow230() {
        // Fifty draws sample the random output, and each one must meet both bounds.
        for (int i = 0; i < 50; i++) {
            int color = activity.randomColor();
            assertEquals(230, Color.alpha(color));
            assertTrue(Color.red(color) < 230 && Color.green(color) < 230 && Color.blue(color) < 230);
        }
    }
}
