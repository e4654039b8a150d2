/*
 * Builds a list of local image paths and shows them full screen as a slideshow, one every 8
 * seconds, each with a randomly chosen entry animation. onCreate gathers images from two local
 * folders, keeping only files whose name is registered in the "data" preferences. When the
 * "online_img" preference is on, it also adds every image under the folder passed in the
 * "saver_folder" extra. It then starts a self-repeating handler message; with no images the
 * activity finishes at once. A key press, touch or search request resets the service's last-active
 * time, broadcasts "ScreensaverActivity", releases the wake lock and finishes; onStop broadcasts
 * "NewScreenSaver" and finishes, and onDestroy stops the message loop.
 */
package com.dalrovo.launcher.screensaver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.dalrovo.launcher.util.BitmapUtil;
import com.dalrovo.launcher.util.SdUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 全屏Activity
 *
 */
public class ScreensaverActivity extends Activity {

    /**
     * Shared by onCreate, the Glide callback and onDestroy; it is set to null in onDestroy, so a
     * load that completes later posts no animation.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler;

    private ImageView back_img;
    /**
     * Position of the next image to show; it wraps to 0 at the end of the list, so it stays
     * between 0 and size-1.
     */
    private int imgIndex = 0;
    private List<String> imgUrlList;
    private SharedPreferences spG;
    private static String TAG = ScreensaverActivity.class.getSimpleName();

    public String formatUri(String uri) {
        String str = uri;
        if ((str != null) && (str.startsWith("file://"))) {
            str = str.substring("file://".length());
        }
        return str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(com.dalrovo.launcher.R.layout.screenshow);

        ImageView iv_bg = (ImageView) findViewById(com.dalrovo.launcher.R.id.iv_bg);
        iv_bg.setImageBitmap(BitmapUtil.getBitmapFromId(this, com.dalrovo.launcher.R.drawable.back_shezhi));

        back_img = (ImageView) findViewById(com.dalrovo.launcher.R.id.back_img);

        // The same preferences hold both the "online_img" switch and the registry of allowed file
        // names that getAllFiles_weixin checks.
        spG = getSharedPreferences("data", MODE_PRIVATE);


        imgUrlList = new ArrayList<>();
        // 获取本地微信推荐的推送
        File file = SdUtils.getInstance().getSdFileDir_wx_chuantu(this, "");
        if (file != null) {
            // Images are collected in this order (first folder, then the local folder, then
            // saver_folder), and the slideshow plays them in that order.
            getAllFiles_weixin(new File(file.getAbsolutePath()));
        }

        // 获取本地推送
        File file_pb_local = SdUtils.getInstance().getSdFileDir_pb_local(this, "");
        if (file_pb_local != null) {
            getAllFiles_weixin(new File(file_pb_local.getAbsolutePath()));
        }

        String imgFolder = getIntent().getStringExtra("saver_folder");

        // Defaults to true when the key was never written, so online images are included unless
        // they have been turned off.
        boolean online_img = spG.getBoolean("online_img", true);
        // 开启在线图片时，加载saver_folder中的图片
        if (online_img) {
            getAllFiles(new File(imgFolder));
        }

        // 动态设置图片，切换间隔8s
        handler = new SlideShowHandler();
        // Message 255 drives the slideshow; the first one is sent with no delay, so the first
        // image appears straight away.
        if (imgUrlList.size() > 0) {
            // 有图片，则发送消息，更新图片和动画
            handler.sendEmptyMessage(255);
        } else {
            // 否则，直接结束activity
            finish();
        }

    }

    /**
     * Walks the tree recursively and adds any file ending in png, jpg, bmp, jpeg or gif; the path
     * is lowercased first, so "A.JPG" also matches. listFiles returns null for a path that is not
     * a readable directory, and that path is skipped.
     */
    private void getAllFiles(File root) {
        File files[] = root.listFiles();
        if (files != null && files.length > 0)
            for (File f : files)
                if (f.isDirectory()) {
                    getAllFiles(f);
                } else {
                    if (f.getPath().toLowerCase().endsWith(".png") || f.getPath().toLowerCase().endsWith(".jpg")
                            || f.getPath().toLowerCase().endsWith(".bmp") || f.getPath().toLowerCase().endsWith(".jpeg")
                            || f.getPath().toLowerCase().endsWith(".gif")) {
                        imgUrlList.add("file://" + f.getAbsolutePath());
                    }
                }
    }

    /**
     * Same recursive walk and extension test as getAllFiles, plus a check against the preferences,
     * so only registered files are added.
     */
    private void getAllFiles_weixin(File root) {
        File files[] = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    getAllFiles_weixin(f);
                } else {
                    if (f.getPath().toLowerCase().endsWith(".png") || f.getPath().toLowerCase().endsWith(".jpg")
                            || f.getPath().toLowerCase().endsWith(".bmp") || f.getPath().toLowerCase().endsWith(".jpeg")
                            || f.getPath().toLowerCase().endsWith(".gif")) {

                        // 只加载在偏好中以文件名登记过的图片
                        String fileName = f.getPath().substring(f.getPath().lastIndexOf('/') + 1);
                        // An unregistered name returns "", which never equals a non-empty file
                        // name. For example, "/x/abc.jpg" gives "abc.jpg" and is added only when
                        // the preference "abc.jpg" holds "abc.jpg".
                        String imgValue = spG.getString(fileName, "");
                        if (imgValue.equals(fileName)) {
                            imgUrlList.add("file://" + f.getAbsoluteFile().toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * Each 255 message loads one image and schedules the next 255 message, which keeps the loop
     * running until its messages are removed.
     */
    class SlideShowHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 255) {
                // Drops any 255 message that is still pending, so an extra trigger cannot leave
                // two loops running at double pace.
                removeMessages(255);
                // Keeps the view hidden until the new image is ready, so the entry animation
                // starts from an empty screen.
                back_img.setVisibility(View.INVISIBLE);
                GlideDrawableImageViewTarget glideDrawableImageViewTarget = new GlideDrawableImageViewTarget(back_img) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                        super.onResourceReady(resource, animation);
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // 随机播放一种入场动画
                                    switch (new Random().nextInt(8) % (8) + 1) {
                                        case 1:
                                            YoYo.with(Techniques.SlideInLeft).duration(2000).playOn(back_img);
                                            break;
                                        case 2:
                                            YoYo.with(Techniques.ZoomIn).duration(2000).playOn(back_img);
                                            break;
                                        case 3:
                                            YoYo.with(Techniques.SlideInDown).duration(2000).playOn(back_img);
                                            break;
                                        case 4:
                                            YoYo.with(Techniques.SlideInRight).duration(2000).playOn(back_img);
                                            break;
                                        case 5:
                                            YoYo.with(Techniques.SlideInUp).duration(2000).playOn(back_img);
                                            break;
                                        case 6:
                                            YoYo.with(Techniques.FadeIn).duration(2000).playOn(back_img);
                                            break;
                                        case 7:
                                            YoYo.with(Techniques.FadeInRight).duration(2000).playOn(back_img);
                                            break;
                                        case 8:
                                            YoYo.with(Techniques.Landing).duration(2000).playOn(back_img);
                                            break;
                                    }
                                    // Becomes visible only once the animation has started, so the
                                    // old image is not shown under it.
                                    back_img.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                };
                // Uses the current index and then advances it; with 3 images the order is 0, 1, 2,
                // 0 and so on.
                String filePath = formatUri(imgUrlList.get(imgIndex));
                Glide.with(ScreensaverActivity.this).load(filePath).into(glideDrawableImageViewTarget);
                imgIndex = imgIndex + 1;
                if (imgIndex == imgUrlList.size()) {
                    imgIndex = 0;
                }
                // Schedules the next image 8000 ms from now, whether or not Glide has finished
                // loading this one.
                sendEmptyMessageDelayed(255, 8000);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Sends the broadcast and releases the wake lock each time the activity becomes visible.
        sendBroadcast(new Intent("ScreensaverActivity"));
        AlarmAlertWakeLock.release();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the activity, so the next screensaver starts as a new instance
        // and does not resume this one.
        sendBroadcast(new Intent("NewScreenSaver"));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 用户主动操作了设备，重置最后活跃时间
        ScreensaverService.resetLastActiveTime();

        // Any key press dismisses the screensaver; the key event is still passed to super
        // afterwards.
        sendBroadcast(new Intent("ScreensaverActivity"));
        AlarmAlertWakeLock.release();

        finish();

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 用户主动操作了设备，重置最后活跃时间
        ScreensaverService.resetLastActiveTime();

        // A touch dismisses the screensaver in the same way as a key press, and then asks for a
        // garbage collection.
        sendBroadcast(new Intent("ScreensaverActivity"));
        AlarmAlertWakeLock.release();

        finish();
        System.gc();

        return super.onTouchEvent(event);
    }


    @Override
    public boolean onSearchRequested() {
        // 同上
        ScreensaverService.resetLastActiveTime();

        // A search request dismisses the screensaver in the same way as a touch.
        sendBroadcast(new Intent("ScreensaverActivity"));
        AlarmAlertWakeLock.release();

        finish();
        System.gc();

        return super.onSearchRequested();
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removing the pending 255 message stops the slideshow loop; clearing handler stops
            // the Glide callback from posting to it.
            handler.removeMessages(255);
            handler = null;
        }
        super.onDestroy();
    }
}
