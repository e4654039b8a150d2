/*
 * Runs on an executor thread and reports through OnDownloadListener. run works out the start
 * offset, opens the connection and checks the status. It then copies the body into a
 * RandomAccessFile in BUFFER_SIZE chunks, reporting the running byte count after each chunk. It
 * checks the entry's isCannceled and isPaused flags before each write, so another thread stops the
 * transfer by setting one of them. Any error marks the entry paused and reports a pause, so the
 * entry stays resumable.
 */
package com.dalvino.downloader.core;

import android.content.Context;

import com.dalvino.downloader.entities.DownloadEntry;
import com.dalvino.downloader.utilities.Trace;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one entry into its file. With isSupportRange it asks for the bytes after the stored
 * length and appends them; a server that answers the whole file starts it again from zero.
 */
public class DownloadThread implements Runnable {
    /**
     * Each read takes at most 8 KiB, so a progress notice follows every 8 KiB or less of data.
     */
    private static final int BUFFER_SIZE = 8 * 1024;

    public interface OnDownloadListener {
        /**
         * Receives the number of bytes held so far, not a percentage.
         */
        void onDownloadProgressChanged(int progress);

        void onDownloadCompleted();

        void onDownloadPaused();

        void onDownloadCancelled();
    }

    private final DownloadEntry entry;
    private final File destFile;
    private final OnDownloadListener listener;

    public DownloadThread(Context context, DownloadEntry entry, File destFile, OnDownloadListener listener) {
        this.entry = entry;
        this.destFile = destFile;
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            // The smaller of the stored length and the file's real size, so the transfer never
            // resumes past the bytes on disk. Example: stored 5000 with a 4096-byte file gives
            // start 4096; a missing file or no range support gives 0.
            long start = entry.isSupportRange && destFile.exists() ? Math.min(entry.currentLength, destFile.length()) : 0;
            connection = (HttpURLConnection) new URL(entry.url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (start > 0) {
                // Example: start 4096 sends "Range: bytes=4096-".
                connection.setRequestProperty("Range", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                // A partial answer carries only the rest of the file, so the total is the offset
                // plus its length: 4096 + 6000 = 10096.
                entry.totalLength = (int) (start + connection.getContentLength());
            } else if (code == HttpURLConnection.HTTP_OK) {
                // A full answer means the server ignored the range, so the file is rewritten from
                // the beginning.
                start = 0;
                // getContentLength gives -1 when the server sends no length; that case is fixed
                // after the copy.
                entry.totalLength = connection.getContentLength();
            } else {
                // Any other status goes to the catch below and ends as a pause.
                throw new IOException("HTTP " + code);
            }
            entry.currentLength = (int) start;
            RandomAccessFile out = new RandomAccessFile(destFile, "rw");
            // Truncating to start drops any bytes past the resume point, and with a full answer it
            // empties the file.
            out.setLength(start);
            out.seek(start);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            try {
                while ((read = in.read(buffer)) != -1) {
                    // The flags are checked after a read but before the write, so a chunk read
                    // when a stop is requested is discarded and currentLength still equals the
                    // bytes written.
                    if (entry.isCannceled) {
                        listener.onDownloadCancelled();
                        return;
                    }
                    if (entry.isPaused) {
                        listener.onDownloadPaused();
                        return;
                    }
                    out.write(buffer, 0, read);
                    entry.currentLength += read;
                    listener.onDownloadProgressChanged(entry.currentLength);
                }
            } finally {
                // Both streams are closed on completion, on pause, on cancel and on a failed read.
                in.close();
                out.close();
            }
            if (entry.totalLength <= 0) {
                // A total that was unknown or not positive becomes the number of bytes received,
                // so a completed entry always has a total.
                entry.totalLength = entry.currentLength;
            }
            listener.onDownloadCompleted();
        } catch (Exception e) {
            // A failed transfer stops where it is, like a pause: the stored length lets it resume.
            Trace.e("download failed " + entry.url + " " + e);
            entry.isPaused = true;
            listener.onDownloadPaused();
        } finally {
            if (connection != null) {
                // Disconnecting releases the connection on every path, including the early returns
                // for pause and cancel.
                connection.disconnect();
            }
        }
    }
}
