/*
 * Forwards each click on its view to MainActivity.setAsWallpaper, which applies the shown bitmap
 * as the system wallpaper.
 */
package app.ralvovan;

import android.view.View;

class SetWallpaperClickListener implements View.OnClickListener {
    final MainActivity m_activity;

    SetWallpaperClickListener(MainActivity activity) {
        m_activity = activity;
    }

    @Override
    public void onClick(View v) {
        m_activity.setAsWallpaper();
    }
}
