/*
 * Generates random wallpapers and lets the user apply, save or share them. On creation it makes
 * the system bars transparent, reads the screen size, moves the toolbar down by the status bar
 * height and draws a first wallpaper into the paper image view. generateWallpaper paints a
 * screen-sized bitmap with a random background and translucent circles. showBlurredPreview then
 * shrinks that bitmap eight times, blurs it with StackBlur and shows the result. Tapping the image
 * draws a new one, the floating button applies the shown bitmap as wallpaper, and the menu saves
 * it, shares a link or opens a help dialog. The bitmap shown in paperView is the state that the
 * apply and save paths both read.
 */
package app.ralvovan;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.stat.StatService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class MainActivity extends AppCompatActivity {


    /**
     * Display size in pixels, filled in onCreate before the first generateWallpaper call; both the
     * full drawing and the downsampled preview are sized from these.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Holds the current wallpaper; setAsWallpaper and saveWallpaper read its drawable's bitmap, so
     * it must be assigned before generateWallpaper runs.
     */
    public ImageView paperView;
    /**
     * Blur radius in pixels of the downsampled bitmap, so on the full screen it spreads about
     * radius times downSample pixels.
     */
    private static final int radius = 80;
    /**
     * Shrink factor for the preview: a 1080 by 1920 screen gives a 135 by 240 bitmap, 64 times
     * fewer pixels to blur.
     */
    private static final int downSample = 8;


    private void showBlurredPreview(Bitmap original, ImageView view) {
        // This small bitmap is what the view keeps, so the apply and save paths later get the
        // downsampled blurred image, not the full-size drawing.
        Bitmap bitmap = Bitmap.createBitmap(
                (int)(screenWidth / (float) downSample),
                (int)(screenHeight / (float) downSample),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Translating by the view's offset and scaling by 1/8 draws the full-size original into
        // the small bitmap as seen from the view's position; with the view at 0,0 the whole
        // original shrinks into it.
        canvas.translate(-view.getLeft() / (float) downSample, -view.getTop() / (float) downSample);
        canvas.scale(1 / (float) downSample, 1 / (float) downSample);
        Paint paint = new Paint();
        // Bitmap filtering blends neighbouring pixels during the downscale instead of picking
        // single ones.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(original, 0, 0, paint);
        // Passing true lets StackBlur blur the small bitmap in place and return that same object,
        // avoiding another allocation.
        view.setImageBitmap(StackBlur.blur(bitmap,radius, true));
    }
    private void setTransparentStatusBar() {

        // Lets the window lay out past the screen limits so content can sit behind the system
        // bars.
        getWindow ().addFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS );

        // Transparent bar colors need API 21; on older versions only the no-limits flag applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect with the translucent flags cleared and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence these steps before the colors.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // These flags let content extend under the status and navigation bars, which is why
            // onCreate adds a top margin to the toolbar.
            int option =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(Color.TRANSPARENT);

            window.setNavigationBarColor(Color.TRANSPARENT);
        }

    }
    public void bindClickListeners() {
        paperView.setOnClickListener(new GenerateClickListener(this));
    }
    public void generateWallpaper() {
        // Full-screen canvas; only its downsampled, blurred copy is kept once showBlurredPreview
        // returns.
        Bitmap wallpaperBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wallpaperBitmap);
        int rgbR,rgbG,rgbB;
        // Each channel is 0 to 229, so the background never reaches full brightness.
        rgbR = (int)(Math.random()*230);
        rgbG = (int)(Math.random()*230);
        rgbB = (int)(Math.random()*230);
        canvas.drawColor(Color.rgb(rgbR, rgbG, rgbB));

        int circles;
        // The random part truncates to 0..19, giving 10 to 29 circles.
        circles = (int)(Math.random()*20)+10 ;
        Paint pt = new Paint();

        for(int i = 0; i < circles; i++){
            pt.setColor(randomColor());
            // Centers fall anywhere on the screen, and the radius runs from 0 up to a quarter of
            // the width (up to 270 px on a 1080 px wide screen), so circles may cross the edges.
            canvas.drawCircle((float)Math.random()*screenWidth,
                    (float)Math.random()*screenHeight,
                    (float)Math.random()*screenWidth/4.0F,
                    pt);

        }

        showBlurredPreview(wallpaperBitmap, paperView);
    }
    /**
     * Alpha is fixed at 230 of 255, so overlapping circles partly show what lies beneath; the
     * channels are 0 to 229 as in the background.
     */
    public int randomColor() {
        int ralpha,rR,rG,rB;
        ralpha = 230;
        rR = (int)(Math.random()*230);
        rG = (int)(Math.random()*230);
        rB = (int)(Math.random()*230);
        return Color.argb(ralpha, rR, rG, rB);
    }
    public void setAsWallpaper() {
        // The cast relies on showBlurredPreview having set a bitmap on the view; the wallpaper
        // applied is that 1/8-scale blurred image.
        BitmapDrawable bmpDrawable = (BitmapDrawable)paperView.getDrawable();
        Bitmap bitmap = bmpDrawable.getBitmap();
        try {
            // An IOException from setWallpaper becomes the failure toast; nothing is retried.
            setWallpaper(bitmap);
            Toast.makeText(this, "设置壁纸成功", Toast.LENGTH_SHORT).show();
        } catch (IOException ex) {
            Toast.makeText(this, "设置壁纸失败", Toast.LENGTH_SHORT).show();
        }
    }

    public void saveWallpaper() {

        // Same bitmap as the preview, so the saved PNG has the preview's reduced dimensions.
        BitmapDrawable bmpDrawable=(BitmapDrawable)paperView.getDrawable();
        Bitmap bitmap=bmpDrawable.getBitmap();
        if(bitmap!=null){
            // Saves into a ralvoVan folder at the external storage root; the millisecond
            // timestamp gives each save a distinct PNG name.
            File appDir=new File(Environment.getExternalStorageDirectory(),"ralvoVan");
            // mkdir makes only this one folder and its result is not checked; if the folder is
            // missing, the write below fails with FileNotFoundException.
            if (!appDir.exists()) {
                appDir.mkdir();
            }
            String fileName=System.currentTimeMillis()+".png";
            File file=new File(appDir, fileName);
            FileOutputStream fos= null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality argument 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                Toast.makeText(this,"图片保存至:"+Environment.getExternalStorageDirectory()+"/ralvoVan/",Toast.LENGTH_LONG).show();
            } catch (FileNotFoundException e) {
                // The different toast suffixes tell an open failure apart from other write
                // failures and from the null-bitmap case below.
                Toast.makeText(this,"图片保存失败****",Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this,"图片保存失败####",Toast.LENGTH_SHORT).show();
            } finally {
                // Closes the stream on every path that opened it; errors from this close are
                // ignored.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // 其次把文件插入到系统图库
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    bitmap,fileName, null);

            // 最后通知图库更新
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
            // The scan broadcast asks the media scanner to index the saved file; it and the
            // gallery insert above run whether or not the file write succeeded.
            sendBroadcast(intent);
        }else{
            // A drawable with no bitmap leads here, and nothing is written.
            Toast.makeText(this, "图片保存失败----", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //透明状态栏
        setTransparentStatusBar();

        // The layout is inflated after the window flags are set.
        setContentView(R.layout.activity_main);
        // Records a custom analytics event named onCreate each time the activity is created.
        StatService.trackCustomEvent(this, "onCreate", "");

        //获取屏幕尺寸
        DisplayMetrics metric = new DisplayMetrics();
        // The default display's metrics give the pixel size used for both the generated bitmap and
        // its preview.
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        screenHeight = metric.heightPixels;   // 屏幕高度（像素）


        //toolbar顶部避让
        int statusHeight = 0;
        int resourceId;
        // Looks up the platform's status bar height by resource name; getIdentifier returns 0 when
        // it is absent, which leaves the height at 0.
        resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            //根据资源ID获取响应的尺寸值
            statusHeight = getResources().getDimensionPixelSize(resourceId);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        CoordinatorLayout.LayoutParams toolbarParams = (CoordinatorLayout.LayoutParams)
                toolbar.getLayoutParams();
        // A top margin equal to the status bar height keeps the toolbar below the transparent
        // status bar that content now draws under.
        toolbarParams.setMargins(0, statusHeight, 0, 0);
        toolbar.setLayoutParams(toolbarParams);


        //设置墙纸
        FloatingActionButton fab = findViewById(R.id.fab);

        // The floating button applies the currently shown bitmap as the wallpaper.
        fab.setOnClickListener(new SetWallpaperClickListener(this));

        // paperView must be found before generateWallpaper draws into it; the tap listener is
        // bound only after the first wallpaper exists.
        paperView = findViewById(R.id.paper);
        generateWallpaper();
        bindClickListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                saveWallpaper();
                return true;
            case R.id.action_share:
                // Shares a plain-text download link through a chooser.
                Intent it = new Intent(Intent.ACTION_SEND);
                it.setType("text/plain");
                it.putExtra(Intent.EXTRA_TEXT, " https://app.example/download ");
                startActivity(Intent.createChooser(it, "share"));
                return true;
            case R.id.action_help:
                // A new help dialog with fixed text is built on each selection.
                Dialog dialog = new Dialog(this, R.style.HelpDialog);
                dialog.setContentView(R.layout.dialog_help);
                TextView helpText = dialog.findViewById(R.id.help_text);
                helpText.setText("Generate random colorful wallpapers. Any suggestion ,email feedback@mail.example");
                dialog.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
