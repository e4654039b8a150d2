/*
 * Keeps a single wallpaper image at a fixed file, PATH/wallerpaper.jpg, and records its name and
 * movie flag as JSON in the "data" preferences under "wallper_name". The image can arrive in three
 * ways. A local path is copied, or a URL is downloaded, on a new thread through SaveRunnable. A
 * Bitmap is encoded on the RxUtils pool through WallperSaveCallback. Progress and result callbacks
 * are posted through mDelivery. The wrapper and the Bitmap callback record the wallpaper name once
 * a save succeeds, while deleteWaller resets the name to a default.
 */
package com.dalrovo.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.dalrovo.launcher.ZMApplication;
import com.dalrovo.launcher.bean.CollectionWallper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rx.Subscriber;

public class SaveWallperUtil {
    /**
     * Evaluated once at class load, which requires the application instance to already exist.
     */
    public static final String PATH = ZMApplication.getInstance().getFilesDir() + "/dangbei_file";

    /**
     * A no-argument Handler binds to the Looper of the thread that first loads this class, and all
     * callbacks posted through it run on that thread.
     */
    private static Handler mDelivery = new Handler();

    /**
     * Returns the destination path only if the destination is non-empty afterwards. It returns
     * null when the source is missing, is not a regular file, or is unreadable. A FileOutputStream
     * truncates any existing destination, so the file is overwritten even when deleteIfExist is
     * false.
     */
    public static String copyFile(File file, File destFile, Boolean deleteIfExist) {
        if (file.exists() && file.isFile() && file.canRead()) {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            }

            if (destFile.exists() && deleteIfExist.booleanValue()) {
                destFile.delete();
            }

            try {
                FileInputStream in = new FileInputStream(file);
                FileOutputStream out = new FileOutputStream(destFile);

                int byteSize;
                byte[] data = new byte[1024];
                // Copies in chunks of up to 1024 bytes until read returns -1.
                while ((byteSize = in.read(data)) > 0) {
                    out.write(data, 0, byteSize);
                }

                in.close();
                out.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            if (destFile.length() > 0L) {
                return destFile.getAbsolutePath();
            }
        }

        return null;
    }

    @NonNull
    private static File createDir(File saveFileDir) {
        if (!saveFileDir.exists()) {
            if (!saveFileDir.mkdirs()) {
                // If the directory cannot be created, the app's files directory itself is used,
                // and the wallpaper file is then written directly there.
                saveFileDir = new File(ZMApplication.getInstance().getFilesDir().getAbsolutePath());
            }
        }
        return saveFileDir;
    }


    /**
     * Returns false when there is no wallpaper file or it is empty. Only a successful delete
     * resets the recorded name to the default wallpaper with the movie flag off.
     */
    public static boolean deleteWaller() {
        File file;
        boolean delete = false;
        File saveFileDir = new File(PATH);

        File saveFileDir1 = createDir(saveFileDir);

        file = new File(saveFileDir1, "wallerpaper.jpg");
        if (file.exists() && file.length() > 0) {
            delete = file.delete();
            if (delete) {
                saveWallperName("dangbei_default_wallpaper.jpg", false);
            }
        }
        return delete;
    }


    /**
     * Bitmap path: onRun encodes on an RxUtils pool thread, and onNext handles the result on the
     * main thread.
     */
    static class WallperSaveCallback implements RxUtils.OnExecuteCallback<String> {
        final Bitmap bitmap;
        final ProgressCallback callback;
        final boolean isMovieWallper;

        WallperSaveCallback(Bitmap bitmap, ProgressCallback callback, boolean isMovieWallper) {
            this.bitmap = bitmap;
            this.callback = callback;
            this.isMovieWallper = isMovieWallper;
        }

        @Override
        public void onRun(Subscriber<? super String> subscriber) {
            // The returned path is treated as success when non-null and as failure when null, as
            // onNext below shows.
            String imageBitmap = BitmapUtil.saveImageBitmap(new File(PATH, "wallerpaper.jpg").getAbsolutePath(),
                    bitmap);
            subscriber.onNext(imageBitmap);
        }

        @Override
        public void onNext(String imageBitmap) {
            if (null != imageBitmap) {
                callback.onDownloadFinish(imageBitmap);

                // getFileName of PATH/wallerpaper.jpg gives "wallerpaper.jpg", so this always
                // records the fixed file name.
                saveWallperName(getFileName(imageBitmap), isMovieWallper);
            } else {
                callback.onDownloadError("");
            }
        }

        @Override
        public void onError(Throwable e) {

        }
    }

    /**
     * Forwards every event to the caller's callback and additionally records the wallpaper name
     * after a finished save.
     */
    static class ProgressCallBackWrapper extends ProgressCallback {
        final ProgressCallback callback;
        final String uri;
        final boolean isMovieWallper;

        ProgressCallBackWrapper(ProgressCallback callback, String uri, boolean isMovieWallper) {
            this.callback = callback;
            this.uri = uri;
            this.isMovieWallper = isMovieWallper;
        }

        @Override
        protected void onProgressChanged(float percent, long length) {
            callback.onProgressChanged(percent, length);
        }

        @Override
        public void onDownloadFinish(String fileAbsolutePath) {
            callback.onDownloadFinish(fileAbsolutePath);
            // The name comes from the source uri rather than the saved file. For example,
            // /sdcard/img/sunset.jpg is recorded as "sunset.jpg".
            saveWallperName(getFileName(uri), isMovieWallper);
        }

        @Override
        public void onDownloadError(String error) {
            callback.onDownloadError(error);
        }
    }

    public abstract static class ProgressCallback {
        public abstract void onDownloadError(String error);

        public abstract void onDownloadFinish(String fileAbsolutePath);

        protected abstract void onProgressChanged(float percent, long length);
    }

    public static File getWaller() {
        File saveFileDir = new File(PATH);

        File saveFileDir1 = createDir(saveFileDir);

        File file = new File(saveFileDir1, "wallerpaper.jpg");
        // Missing and zero-length files are both treated as no wallpaper.
        if (!file.exists() || file.length() <= 0) {
            file = null;
        }
        return file;
    }

    public static String getWallerPathWithSatart() {
        File waller = getWaller();
        if (waller != null) {
            return "file://" + waller.getAbsolutePath();
        } else {
            return null;
        }
    }

    private static void saveWallperName(String name, boolean isMovieWallper) {
        CollectionWallper collectionWallper = new CollectionWallper();
        collectionWallper.isMovieWallper = isMovieWallper;
        collectionWallper.fileName = name;
        ZMApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE)
                .edit()
                .putString("wallper_name", new Gson().toJson(collectionWallper))
                .apply();
    }

    public static CollectionWallper getWallperName() {
        // With nothing stored, "{}" parses to a CollectionWallper whose fields all keep their
        // defaults.
        String wallper_name = ZMApplication.getInstance().getSharedPreferences("data", Context.MODE_PRIVATE).getString("wallper_name", "{}");
        Gson gson = new Gson();
        return gson.fromJson(wallper_name, CollectionWallper.class);
    }


    public static void saveFileReturnPath(String dir, String filename, String uri, ProgressCallback callback) {
        // Starts a new raw thread on every call instead of using the RxUtils pool.
        new Thread(new SaveRunnable(uri, callback, dir, filename))
                .start();
    }

    static class SaveRunnable implements Runnable {
        final String uri;
        final ProgressCallback callback;
        final String dirName;
        final String fileName;


        SaveRunnable(String uri, ProgressCallback callback, String dir, String filename) {
            this.uri = uri;
            this.callback = callback;
            dirName = dir;
            fileName = filename;
        }

        @Override
        public void run() {
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            // A null uri skips all file work and posts onDownloadError(null).
            if (uri != null) {
                File saveFileDir = new File(dirName);
                saveFileDir = createDir(saveFileDir);
                final File saveFile = new File(saveFileDir, fileName);

                byte[] buf = new byte[2048];
                long progress = 0L;
                String finalUri = formatUri(uri);
                File localFile = new File(finalUri);
                // a local file is copied; otherwise the uri is downloaded
                if (localFile.exists()) {
                    FileInputStream localInputStream = null;
                    FileOutputStream localOutputStream = null;
                    try {
                        localInputStream = new FileInputStream(localFile);
                        localOutputStream = new FileOutputStream(saveFile, false);
                        int len = 0;

                        while ((len = localInputStream.read(buf)) != -1) {
                            localOutputStream.write(buf, 0, len);
                        }

                        if (callback != null) {
                            mDelivery.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloadFinish(saveFile.getAbsolutePath());
                                }
                            });
                        }
                        // Closes the streams and returns, so a successful local copy never reaches
                        // the network code below.
                        this.closeStream(localInputStream, localOutputStream);

                        return;
                    } catch (Exception exception) {
                        try {
                            exception.printStackTrace();

                            mDelivery.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onDownloadError("errorException");
                                    }
                                }
                            });

                            if (saveFile.exists()) {
                                saveFile.delete();
                            }
                            closeStream(localInputStream, localOutputStream);
                            return;
                        } catch (Throwable throwable) {
                            closeStream(localInputStream, localOutputStream);
                        }
                    } catch (Throwable throwable) {
                        closeStream(localInputStream, localOutputStream);
                        return;
                    }
                }
                try {
                    HttpURLConnection connection = (HttpURLConnection) (new URL(finalUri)).openConnection();
                    // Any status other than 200 posts the error and keeps the file there.
                    if (connection.getResponseCode() == 200) {
                        // getContentLength is -1 when the server sends no length, which makes the
                        // percentage below negative.
                        long length = connection.getContentLength();
                        inputStream = connection.getInputStream();
                        outputStream = new FileOutputStream(saveFile, false);

                        int len;
                        while ((len = inputStream.read(buf)) != -1) {
                            outputStream.write(buf, 0, len);
                            progress += len;
                            // Example: after 1024 of 4096 bytes, percent is 0.25. A progress
                            // update is posted for every chunk of up to 2048 bytes read.
                            final float percent = (float) progress / length;
                            if (callback != null) {
                                final long currentProgress = progress;
                                mDelivery.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgressChanged(percent, currentProgress);
                                    }
                                });
                            }
                        }

                        outputStream.flush();

                        if (callback != null) {
                            mDelivery.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDownloadFinish(saveFile.getAbsolutePath());
                                }
                            });
                        }
                    } else if (callback != null) {
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDownloadError("errorException");
                            }
                        });
                    }
                    connection.disconnect();
                    closeStream(inputStream, outputStream);
                } catch (Exception exception) {

                    try {
                        mDelivery.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onDownloadError("errorException");
                                }
                            }
                        });
                        // An exception during the download deletes the partially written file
                        // before closing the streams.
                        if (saveFile.exists()) {
                            saveFile.delete();
                        }
                        closeStream(inputStream, outputStream);
                    } catch (Throwable throwable) {
                        closeStream(inputStream, outputStream);
                    }
                }
            } else if (callback != null) {
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDownloadError(null);
                    }
                });
            }
        }

        /**
         * Closes each stream on its own, so a failure closing the input does not leave the output
         * open. Close errors are only logged.
         */
        private void closeStream(InputStream stream, OutputStream outputStream) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads or copies to the fixed wallpaper file and records it as a non-movie wallpaper.
     */
    public static void saveWallerReturnPath(String uri, ProgressCallback callback) {
        saveMovieWallerReturnPath(uri, callback, false);
    }

    public static void saveMovieWallerReturnPath(String uri, ProgressCallback callback, boolean isMovieWallper) {
        saveFileReturnPath(PATH, "wallerpaper.jpg", uri, new ProgressCallBackWrapper(callback, uri, isMovieWallper));
    }


    public static void saveMovieWallerReturnPath(final Bitmap bitmap, ProgressCallback callback, boolean isMovieWallper) {
        // Uses a null key, so this subscription replaces any earlier null-key entry in the RxUtils
        // map.
        RxUtils.addSubscription(null, new WallperSaveCallback(bitmap, callback, isMovieWallper));
    }

    /**
     * Returns the text after the last '/'. For example, "a/b/c.jpg" gives "c.jpg", and a trailing
     * slash gives "". Null, empty or slash-free input is returned unchanged.
     */
    public static String getFileName(String imageBitmap) {
        if (imageBitmap != null && imageBitmap.length() > 0) {
            int lastIndex = imageBitmap.lastIndexOf("/");
            if (lastIndex >= 0) {
                imageBitmap = imageBitmap.substring(lastIndex + 1, imageBitmap.length());
            }
        }
        return imageBitmap;
    }

    public static String formatUri(String uri) {
        return uri != null && uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
    }
}
