/*
 * Forwards each click on its view to MainActivity.generateWallpaper, so every tap draws and shows
 * a new random wallpaper.
 */
package app.ralvovan;

import android.view.View;

class GenerateClickListener implements View.OnClickListener {
    final MainActivity m_activity;

    GenerateClickListener(MainActivity activity) {
        m_activity = activity;
    }

    @Override
    public void onClick(View v) {
        m_activity.generateWallpaper();
    }
}
