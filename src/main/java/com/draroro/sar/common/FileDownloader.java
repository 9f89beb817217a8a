/*
 * Downloads a URL to a file on a background thread and reports start, progress, success and
 * failure to a ScriptContext through sendMessage and setState. download resolves the target path
 * and starts a DownloadTask, which first sends a HEAD request through fetchContentLength. If the
 * server gives a length and byte ranges, the file is pre-sized and fetched in 100 KB ranges with
 * up to 10 attempts each. Otherwise the whole body is fetched in one request using the caller's
 * retry count. downloadRange makes every GET and writes at an offset, using the fields that
 * download sets.
 */
package com.draroro.sar.common;

import android.os.Environment;

import app.context.ScriptContext;
import app.scripting.FunctionRegistry;
import app.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
    public String url;// 文件的地址
    public String filePath;           // 存放的路径
    public ScriptContext listener;    // 监听器
    public int retryCount;           // 不分块下载时的重试次数
    /**
     * Set by fetchContentLength only when both Content-Length and Accept-Ranges are present;
     * otherwise it keeps its earlier value, which is false on a new instance.
     */
    public boolean supportsRanges = false;

    public String download(ScriptContext context, String url, String path, String fileName, int retry) {
        this.listener = context;
        this.url = url;
        this.retryCount = retry;

        //相对路径则拼接到外部存储根目录下
        if (!path.startsWith("/")) {
            // A relative path such as "dl" becomes "<external storage root>/dl", and missing
            // folders are created.
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + path;
        }

        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        this.filePath = String.format("%s/%s", path, fileName);

        //启动一个线程，在线程中开始下载
        new Thread(new DownloadTask()).start();
        // Returned before the download runs, so the file may be absent or partial at this point;
        // completion is reported only through the listener.
        return filePath;
    }

    /**
     * 内部子线程类，开始下载操作
     */
    public class DownloadTask implements Runnable {
        @Override
        public void run() {
            //先获取文件全部内容的大小
            long contentLen = fetchContentLength(url);

            AppLogger.debug("DownLoadFilePlusUtils","contentLen:" + contentLen);
            boolean chunksDone = true;
            // A positive length means both Content-Length and Accept-Ranges were present in the
            // HEAD response; chunks are fetched only when Accept-Ranges is "bytes".
            if (contentLen > 0 && supportsRanges) {
                //支持byte做协议
                AppLogger.debug("DownLoadFilePlusUtils","支持bytes协议");
                listener.sendMessage("msg_download_start");
                try {
                    //设置本地文件的大小
                    RandomAccessFile file = new RandomAccessFile(filePath, "rwd");
                    // Sizing the file to the full length up front lets each range be written at
                    // its own offset.
                    file.setLength(contentLen);
                    file.close();

                    // Chunks are 102400 bytes, so a length of 250000 gives 2 full chunks plus
                    // 45200 bytes left over, making 3 chunks.
                    int chunkCount = (int) (contentLen / (102400));
                    if (contentLen % (102400) > 0)
                        chunkCount++;
                    //按100KB分块依次下载
                    long start = 0;
                    long end = 0;
                    for (int i = 0; i < chunkCount; i++) {

                        // The last chunk ends at contentLen - 1, so for 250000 bytes the ranges
                        // are 0-102399, 102400-204799 and 204800-249999.
                        if ((start + (102400)) >= contentLen)
                            end = contentLen - 1;
                        else
                            end = start + (102400) - 1;
                        //核心代码
                        if (!downloadRange(start, end, 10)) {
                            // Reached after 10 failed attempts on this chunk. Later chunks are not
                            // fetched and the run ends as failed.
                            chunksDone = false;
                            break;
                        }
                        start = end + 1;
                        // Progress is the truncated share of bytes done. For a 250000-byte file,
                        // the first chunk gives 102400/250000, which is 40, and the last chunk
                        // gives 100.
                        int currentProc = (int) ((float) start / (float) contentLen * 100);
                        listener.sendMessage("msg_download_progress", currentProc);
                    }
                    if (chunksDone) {
                        // State 1 marks success, and the return skips the shared failure reporting
                        // at the end.
                        listener.setState(1);
                        listener.sendMessage("msg_download_success");
                        return;
                    } else {
                        AppLogger.debug("DownLoadFilePlusUtils","download失败");
                    }
                } catch (Exception ex) {
                    AppLogger.error("DownLoadFilePlusUtils","下载失败:" + FunctionRegistry.stackTraceToString(ex));
                    ex.printStackTrace();
                }


            } else {
                AppLogger.debug("DownLoadFilePlusUtils","不支持bytes协议");
                // With end 0, no Range header is sent and the whole body is written from offset 0,
                // with retryCount attempts.
                if (downloadRange(0, 0, retryCount)) {//传入retryCount 次数，不分块下载了
                    listener.setState(1);
                    listener.sendMessage("msg_download_success");
                    return;
                } else {
                    AppLogger.debug("DownLoadFilePlusUtils","download bytes failed");
                }
            }
            // Reached after a failed chunk, an exception in the ranged path, or a failed
            // whole-body fetch; the listener then gets state -1 and the failure message.
            AppLogger.debug("DownLoadFilePlusUtils","failed=======>");
            //在成功的情况下，不会走以下代码
            listener.setState(-1);
            listener.sendMessage("msg_download_failed");
        }
    }

    /**
     * 下载指定范围的数据写入本地文件，end 不大于0时下载整个文件
     *
     * @param tryTime 尝试次数，超出尝试次数则返回false
     */
    public final boolean downloadRange(long start, long end, int tryTime) {
        int c = 0;                  //计数器
        // A tryTime of 0 or less makes no request and returns false. Each attempt opens a new
        // connection, and any exception counts as one failed attempt, including the IOException
        // that getInputStream raises for an HTTP error status.
        while (c < tryTime) {
            try {
                URL url = new URL(this.url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                //设置长连接
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestMethod("GET");
                // With end above 0, a closed range such as "bytes=0-102399" is requested, and the
                // reply body is written from offset start.
                if (end > 0) {
                    String range;
                    range = "bytes=" + start + "-" + end;
                    conn.setRequestProperty("Range", range);
                }
                conn.setConnectTimeout(5 * 1000);
                conn.setReadTimeout(5 * 1000);
                conn.getResponseCode();
                try (InputStream input = conn.getInputStream();
                     RandomAccessFile file = new RandomAccessFile(filePath, "rwd")) {
                    // the whole file replaces what was there, however long it was
                    if (end <= 0) {
                        file.setLength(0);
                    }
                    // A retried attempt rewrites the same range from start, so data it receives
                    // replaces bytes left by a broken earlier attempt.
                    file.seek(start);
                    // Copies the stream in 1 KB reads until its end; mode "rwd" pushes each write
                    // to storage before returning.
                    byte[] b = new byte[1024];
                    int j = 0;
                    while ((j = input.read(b)) != -1) {
                        file.write(b, 0, j);
                    }
                }
                return true;
            } catch (Exception e) {
                c++;
            }
        }
        return false;
    }


    /**
     * 用HEAD请求获取文件长度，并记录服务器是否支持bytes分段
     *
     * @return 文件长度，失败时为0
     */
    public final long fetchContentLength(String url) {
        long contentLen = 0;
        try {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setRequestMethod("HEAD");
            http.setReadTimeout(5 * 1000);
            //获取http返回码
            int value = 0;
            try {
                // If the status cannot be read, value stays 0 and the header checks below still
                // run.
                value = http.getResponseCode();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // An error status gives length 0, which sends the task to the single whole-body fetch.
            if ((value) >= 400) {
                AppLogger.debug("DownLoadFilePlusUtils","Web服务器响应错误!");
                return contentLen;
            }
            String contentLength = http.getHeaderField("Content-Length");
            String acceptRanges = http.getHeaderField("Accept-Ranges");
            // Both headers are needed, so a Content-Length alone leaves the length at 0. A
            // non-numeric length throws inside the try, is logged, and 0 is returned.
            if (StringUtils.isNotEmpty(contentLength) && StringUtils.isNotEmpty(acceptRanges)) {
                contentLen = Long.parseLong(contentLength);
                // True only when Accept-Ranges compares equal to "bytes"; a value such as "none"
                // keeps the length but turns chunking off.
                supportsRanges = StringUtils.contentEquals("bytes", acceptRanges);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentLen;
    }
}
