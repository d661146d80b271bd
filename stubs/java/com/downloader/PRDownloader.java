// Stand-in for PRDownloader (library not served): downloads a URL with OkHttp into
// <dirPath>/<fileName> on a background thread and reports start, progress, completion, error and
// cancel on the main thread. The data goes to "<fileName>.part" and takes its final name only once
// complete, so a partial file is never taken for a finished download.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class PRDownloader {

    private static OkHttpClient sClient;
    private static final ExecutorService sExecutor = Executors.newCachedThreadPool();
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    /** Downloads from start() until their last callback is posted, by download id. */
    private static final Map<Integer, DownloadRequest> sActive = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    /**
     * The context is not used in this stub, which keeps no record of downloads for later resuming;
     * it only builds the OkHttp client that carries the two timeouts.
     */
    public static void initialize(Context context, PRDownloaderConfig config) {
        sClient = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(config.readTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** An unknown or finished id is ignored. */
    public static void cancel(int downloadId) {
        DownloadRequest request = sActive.get(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    public static void cancelAll() {
        for (DownloadRequest request : sActive.values()) {
            request.cancel();
        }
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    /** Bytes written so far and the length the server announced. */
    public static class Progress {
        public final long currentBytes;
        public final long totalBytes;

        Progress(long currentBytes, long totalBytes) {
            this.currentBytes = currentBytes;
            this.totalBytes = totalBytes;
        }
    }

    public static class DownloadRequestBuilder {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private Object tag;

        DownloadRequestBuilder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequestBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public DownloadRequest build() {
            return new DownloadRequest(this);
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private final Object tag;
        private OnStartOrResumeListener onStartOrResumeListener;
        private OnCancelListener onCancelListener;
        private OnProgressListener onProgressListener;
        private int downloadId;
        private volatile boolean cancelled;
        private volatile Call call;

        DownloadRequest(DownloadRequestBuilder builder) {
            url = builder.url;
            dirPath = builder.dirPath;
            fileName = builder.fileName;
            tag = builder.tag;
        }

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStartOrResumeListener = listener;
            return this;
        }

        /** Downloads are never paused here (the app has no pause), so this listener is not called. */
        public DownloadRequest setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        public DownloadRequest setOnCancelListener(OnCancelListener listener) {
            onCancelListener = listener;
            return this;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            onProgressListener = listener;
            return this;
        }

        /**
         * Returns the download id at once; every callback is posted to the main thread, so it runs
         * after the caller's current main-thread work (the app records the id right after start).
         */
        public int start(OnDownloadListener listener) {
            downloadId = sNextId.getAndIncrement();
            sActive.put(downloadId, this);
            sExecutor.execute(() -> run(listener));
            return downloadId;
        }

        void cancel() {
            cancelled = true;
            Call running = call;
            if (running != null) {
                running.cancel();
            }
        }

        private void run(OnDownloadListener listener) {
            File part = new File(dirPath, fileName + ".part");
            String fallo = null;
            boolean completo = false;
            if (onStartOrResumeListener != null) {
                post(onStartOrResumeListener::onStartOrResume);
            }
            try {
                call = client().newCall(new Request.Builder().url(url).tag(tag).build());
                if (cancelled) {
                    call.cancel();
                }
                try (Response response = call.execute()) {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        fallo = "HTTP " + response.code() + " for " + url;
                    } else {
                        long total = body.contentLength();
                        File dir = new File(dirPath);
                        if (!dir.isDirectory() && !dir.mkdirs()) {
                            throw new IOException("cannot create " + dir);
                        }
                        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                            byte[] buffer = new byte[8192];
                            long current = 0;
                            int lastPercent = -1;
                            int read;
                            while ((read = in.read(buffer)) != -1) {
                                out.write(buffer, 0, read);
                                current += read;
                                // One report per whole percent, so the main thread is not flooded.
                                int percent = total > 0 ? (int) (current * 100 / total) : -1;
                                if (onProgressListener != null && percent != lastPercent) {
                                    lastPercent = percent;
                                    Progress progress = new Progress(current, total);
                                    post(() -> onProgressListener.onProgress(progress));
                                }
                            }
                        }
                        if (!cancelled) {
                            File file = new File(dirPath, fileName);
                            if (file.exists() && !file.delete() || !part.renameTo(file)) {
                                throw new IOException("cannot write " + file);
                            }
                            completo = true;
                        }
                    }
                }
            } catch (IOException e) {
                fallo = e.toString();
            }
            // Any failed or cancelled download loses its .part data here, so starting it again
            // always begins at byte zero, whereas PRDownloader can resume a download from the data
            // it already holds.
            if (!completo) {
                part.delete();
            }
            sActive.remove(downloadId);
            if (completo) {
                post(listener::onDownloadComplete);
            } else if (cancelled) {
                if (onCancelListener != null) {
                    post(onCancelListener::onCancel);
                }
            } else {
                Error error = new Error(fallo);
                post(() -> listener.onError(error));
            }
        }
    }
}
