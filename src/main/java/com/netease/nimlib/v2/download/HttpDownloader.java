/*
 * Downloads one resource over HTTP GET into a local file, resuming from whatever bytes the file
 * already holds. A caller builds a DownloadRequest and passes it to download(). From there the
 * request moves through redirect resolution and final failure callbacks, then a loop of fixed
 * attempts with a sleep between them. Each attempt makes one request, reports statistics under its
 * own stat id, and on a network exception may retry once against IPs from the high-available DNS.
 * The volatile cancelled flag set by cancel() is read after every chunk written. The calling
 * thread blocks throughout, including sleeps and a synchronous DNS query.
 */
package com.netease.nimlib.v2.download;

import android.os.SystemClock;
import android.text.TextUtils;

import com.netease.nim.highavailable.HighAvailableProtocolResult;
import com.netease.nim.highavailable.HighAvailableTool;
import com.netease.nimlib.AccountCache;
import com.netease.nimlib.SdkCache;
import com.netease.nimlib.abtest.AbTestManager;
import com.netease.nimlib.abtest.config.DnsRetryConfig;
import com.netease.nimlib.highavailable.HighAvailableProvider;
import com.netease.nimlib.log.SdkLog;
import com.netease.nimlib.log.desensitize.LogDesensitizer;
import com.netease.nimlib.net.transfer.core.dns.UrlHostUtil;
import com.netease.nimlib.net.transfer.core.redirect.RedirectCache;
import com.netease.nimlib.net.transfer.http.FileUtil;
import com.netease.nimlib.net.transfer.http.HttpUtil;
import com.netease.nimlib.net.transfer.http.RedirectResolver;
import com.netease.nimlib.network.NetworkErrorUtil;
import com.netease.nimlib.network.NetworkUtil;
import com.netease.nimlib.plugin.interact.IV2ChatRoomInteract;
import com.netease.nimlib.plugin.interact.InteractManager;
import com.netease.nimlib.report.NetworkEventReporter;
import com.netease.nimlib.report.ReportManager;
import com.netease.nimlib.report.model.DownloadSource;
import com.netease.nimlib.report.model.ReportHttpMethod;
import com.netease.nimlib.report.model.ResourceDownloadWay;
import com.netease.nimlib.report.model.ResultState;
import com.netease.nimlib.util.IdUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

public class HttpDownloader {

    /**
     * When nonzero, selects the chatroom account reported for each attempt; 0 keeps the current
     * SDK account.
     */
    private int roomClientId;
    /**
     * Volatile so that cancel() on another thread is seen by the read loop; it is never cleared,
     * so after cancel() every later download on this instance also stops after its first chunk.
     */
    private volatile boolean cancelled;

    private HttpDownloader(int roomClinetId) {
        this.roomClientId = roomClinetId;
    }

    /**
     * Each download needs its own instance because the cancel flag lives on the instance.
     */
    public static final HttpDownloader create(int roomClientId) {
        return new HttpDownloader(roomClientId);
    }

    /**
     * Takes effect only inside the read loop, after the next chunk is written; connecting, retry
     * sleeps and DNS queries are not interrupted.
     */
    public final void cancel() {
        cancelled = true;
    }

    /**
     * Returns true on success and also when cancelled mid-transfer; false only after every attempt
     * has failed or the input was rejected.
     */
    public final boolean download(DownloadRequest downloadRequest) {
        return downloadWithRedirect(downloadRequest.taskId,
                downloadRequest.url,
                downloadRequest.targetPath,
                downloadRequest.listener,
                downloadRequest.offset,
                downloadRequest.mediaType,
                downloadRequest.resolveRedirect,
                downloadRequest.headers, downloadRequest.maxRetries, downloadRequest.retryDelay, downloadRequest.downloadWay);
    }

    /**
     * @param listener   监听器
     */
    private boolean downloadWithRedirect(String taskId,
                                         String url,
                                         String targetPath,
                                         final DownloadListener listener,
                                         long offset,
                                         DownloadRequest.MediaType mediaType, boolean resolveRedirect, Map<String, String> headers, int maxRetries, int retryDelay, DownloadSource downloadWay) {
        // Rejected before any attempt or report is made; the listener is told through onFail with
        // the taskId itself.
        if (TextUtils.isEmpty(taskId) || TextUtils.isEmpty(targetPath)) {
            if (listener != null) {
                listener.onFail(taskId, "url or file path is empty");
            }
            return false;
        }
        boolean isRedirect = false;
        // taskId is the address actually fetched, while name is only the identifier passed to
        // listener callbacks.
        String downloadUrl = taskId;
        String name = taskId;
        if (resolveRedirect) {
            // RedirectResolver maps taskId to a possibly different address; any difference marks
            // the download as redirected so the cache can be dropped on failure.
            String redirectUrl = RedirectResolver.resolve(taskId, url);
            isRedirect = !redirectUrl.equals(taskId);
            downloadUrl = redirectUrl;
        }

        // A non-empty url replaces taskId as the identifier used in every listener callback.
        if (!TextUtils.isEmpty(url)) {
            name = url;
        }

        // The fetched address and the callback identifier are passed in that order, which is the
        // reverse of the parameter names below.
        boolean result = downloadWithRetry(downloadUrl, name, targetPath, listener, offset, mediaType, headers, maxRetries, retryDelay, downloadWay);
        if (result) {
            return true;
        }

        // Terminal callbacks fire only here, once, after all attempts; per-attempt failures call
        // no listener method.
        if (listener != null) {
            if (DownloadUrlUtil.isExpired(taskId)) {
                listener.onExpire(name, "file is expire");
            } else {
                listener.onFail(name, "");
                // Clearing the redirect cache makes the next download resolve the address afresh
                // instead of reusing a redirect that just failed.
                if (isRedirect) {
                    RedirectCache.getInstance().clear();
                }
            }
        }
        return false;
    }

    /**
     * Runs up to maxRetries + 1 attempts and stops at the first success; the mediaType argument is
     * accepted but not used.
     */
    private boolean downloadWithRetry(String url,
                                      String taskId,String targetPath,
                                      final DownloadListener listener,
                                      long offset,
                                      DownloadRequest.MediaType mediaType,Map<String, String> headers, int maxRetries, int retryDelay, DownloadSource downloadWay) {
        int i = 0;
        // With the builder defaults of 3 retries and 5000 ms, this makes 4 attempts and sleeps up
        // to 4 × 5 s = 20 s in total.
        while (i < maxRetries + 1) {
            boolean result = downloadAttempt(i, taskId, url, targetPath, listener, offset, "", headers, downloadWay);
            if (result) {
                return true;
            }
            // The delay also follows the final failed attempt, before false is returned.
            SystemClock.sleep(retryDelay);
            SdkLog.info("V2 HTTPDownload USUAL RETRY " + i);

            i++;
        }
        return false;
    }

    /**
     * Starts an attempt with no DNS context, so the callee opens a fresh stat record and is
     * allowed one DNS retry; the host passed in is replaced by "".
     */
    private boolean downloadAttempt(int usualRetryCount,
                                    String url,
                                    String targetUrl,
                                    final String targetPath,
                                    final DownloadListener listener,
                                    long offset,
                                    String host, Map<String, String> headers, DownloadSource downloadWay) {
        return downloadAttemptWithDns(usualRetryCount, url, targetUrl, targetPath, listener, offset, "", headers, downloadWay,  null, null, 0, "" , null);

    }

    /**
     * Makes one GET to targetUrl, writes the body to targetPath, and reports the outcome under
     * statId. It recurses at most once per address family with dnsRetry = 1, a DNS IP and the
     * shared statId. Because the nested call has dnsRetry = 1, its own exception path never
     * queries DNS again, which bounds the recursion to one level.
     */
    private boolean downloadAttemptWithDns(int usualRetryCount,
                                    String url,
                                    String targetUrl,
                                    final String targetPath,
                                    final DownloadListener listener,
                                    long offset,
                                    String host, Map<String, String> headers, DownloadSource downloadWay, Throwable lastOriginException, HighAvailableTool.DnsResult lastDnsResult, int dnsRetry, String dnsIp, String statId) {
        String msgId = null;
        long fileSize = 0;
        long totalFileSize = 0;
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        RandomAccessFile saveFile = null;
        String requestHeaders = null;
        String responseHeaders = null;

        SdkLog.trace("V2 HTTPDownload GET URL " + LogDesensitizer.desensitize(targetUrl, SdkCache.getOptions().logDesensitizationConfig) + " " + url + " " + targetPath + " " + offset + " " + host + " " + lastOriginException + " " + lastDnsResult);
        // Chatroom downloads report the account bound to roomClientId when the chatroom interact
        // plugin is present; otherwise the logged-in account is used.
        String accountId = AccountCache.getAccount();
        if (roomClientId != 0) {
            IV2ChatRoomInteract interact = InteractManager.getInstance().getInteract(IV2ChatRoomInteract.class);
            if (interact != null) {
                accountId = interact.getAccountByRoomClientId(roomClientId);
            }
        }

        // Only FCS_NEXT maps to the FCS-next way; every other source, including the default CDN,
        // reports as NOS.
        int way = DownloadSource.FCS_NEXT == downloadWay ?
                ResourceDownloadWay.kResourceDownlaodWayFCSNext.getValue()
                :
                ResourceDownloadWay.kResourceDownlaodWayNOS.getValue();

        // A call without a DNS result is a normal attempt, so it always opens a new stat record,
        // even when a statId was passed in.
        if (lastDnsResult == null) {
            statId = "download_" + IdUtil.generate();
            ReportManager.getInstance().startDownload(accountId,statId, targetUrl,
                    way,targetPath, dnsIp);

            if (!TextUtils.isEmpty(dnsIp)) {
                SdkLog.e("V2HTTPDownload", "lastDnsResult == null, but has dnsIp:" + dnsIp);
            }

        } else {
            // DNS retries normally inherit the parent's statId, so their outcome lands on the same
            // record; a record is created only if none was passed.
            if (statId == null) {
                statId = "download_" + IdUtil.generate();

                ReportManager.getInstance().startDownload(accountId,statId, targetUrl,
                        way,targetPath, dnsIp);
            }

            if (!TextUtils.isEmpty(dnsIp)) {
                ReportManager.getInstance().setDnsIp(statId,dnsIp);
            } else {
                SdkLog.e("V2HTTPDownload", "lastDnsResult != null, but no dnsIp:" + lastDnsResult);
            }

        }

        //UPDATE RETRY COUNT
        ReportManager.getInstance().setRetryCount(statId, usualRetryCount);

        // Used only for the trace lines in finally.
        long startTime = currentTimeMillis();
        SdkLog.trace("V2 HTTPDownload STAT START " + startTime);

        // onStart fires on every attempt and on every DNS retry, so listeners may see it several
        // times for one download.
        if (listener != null) {
            listener.onStart(url);
        }

        Exception originException = null;
        NetworkEventReporter.recordChannel(statId, downloadWay);
        // Holds the raw address until conversion succeeds, so the catch block can still log and
        // report something if toRequestUrl throws.
        String urlctx = targetUrl;
        try {
            urlctx = DownloadUrlUtil.toRequestUrl(targetUrl);
            connection = HttpUtil.openConnection(urlctx, "GET");
            if (headers != null) {
                HttpUtil.setHeaders(connection, headers);
            }
            // host is empty on ordinary attempts; on DNS retries the URL carries an IP and host
            // carries the original hostname.
            HttpUtil.setupConnection(connection, 30000, 30000, host, host);

            File targetFile = new File(targetPath);

            // Snapshot of the request headers taken before Range is added; it is used only for
            // reporting.
            JSONObject requestHeaderJson = HttpUtil.getRequestProperties(connection);
            requestHeaders = "";

            long currentSize = 0;
            // Any existing bytes are treated as a partial download to resume.
            if (targetFile.exists()) {
                currentSize = targetFile.length();
                // an existing file at least as large as the expected size is discarded
                if(offset > 0 && currentSize >= offset) {
                    // With offset 1000 and a 1000-byte file, the file is deleted and the attempt
                    // fails with code 699; the next loop attempt finds no file and downloads from
                    // 0. The builder default offset of -1 skips this check.
                    msgId = "V2 HTTPDownload FAILED MISMATCH OFFSET " + currentSize + " SIZE " + offset;
                    SdkLog.info(msgId);
                    targetFile.delete();
                    if (requestHeaderJson != null) {
                        requestHeaders = requestHeaderJson.toString();
                    }
                    NetworkEventReporter.recordHttpError(statId, ReportHttpMethod.kGet, urlctx, 0, requestHeaders, "downloadTargetPath = " + targetPath, msgId);
                    ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), msgId,0,699,null,requestHeaders,null,lastOriginException, lastDnsResult, dnsRetry);
                    return false;
                }
                // A 4096-byte file produces "Range: bytes=4096-", asking the server for the
                // remainder only.
                ReportManager.getInstance().setRangeOffset(statId,currentSize);
                connection.setRequestProperty("Range", "bytes=" + currentSize + "-");
                // Range is set after the snapshot was taken, so it is added to the JSON by hand to
                // keep the reported headers accurate.
                if (requestHeaderJson != null) {
                    requestHeaderJson.put("Range", "bytes=" + currentSize + "-");
                }
                if (requestHeaderJson != null) {
                    requestHeaders = requestHeaderJson.toString();
                }
                SdkLog.info("HTTPDownload RANGE OFFSET " + currentSize);
            } else {
                if (requestHeaderJson != null) {
                    requestHeaders = requestHeaderJson.toString();
                }
                // Creates the missing parent path; on failure that method has already reported the
                // attempt, so this one just returns.
                if (!checkTargetPath(statId, urlctx, requestHeaders, targetPath)) {
                    return false;
                }

                currentSize = 0;
            }

            // The request is sent here; connection problems surface as exceptions handled by the
            // catch block.
            int code = connection.getResponseCode();
            responseHeaders = HttpUtil.getResponseHeaders(connection);

            if (code == 200 || code == 206) {
                inputStream = connection.getInputStream();

                // A 200 means the server ignored Range and is sending the whole body, so the
                // resume position is discarded.
                if (code == 200) {
                    currentSize = 0;
                }

                if (listener != null) {
                    listener.onProgress(url, currentSize);
                }

                totalFileSize = 0;
                try {
                    // Content-Length counts only the bytes still to come; resuming 4096 bytes with
                    // a length of 6000 gives 10096.
                    totalFileSize = currentSize + Long.parseLong(connection.getHeaderField("Content-Length"));
                } catch (Exception e) {
                    // missing or invalid Content-Length leaves the total size at 0
                }

                if (listener != null) {
                    listener.onGetLength(url, totalFileSize);
                }
                saveFile = new RandomAccessFile(targetPath, "rw");
                byte[] buffer = new byte[65536];
                int len = 0;

                // Truncation is required for a full 200 body; otherwise stale bytes from an older
                // partial file could remain past the new end.
                if (code == 200) {
                    saveFile.setLength(0);
                }

                // For 206 this appends after the existing bytes; for 200 it is position 0.
                saveFile.seek(currentSize);
                // read returns -1 at end of stream; a zero-length body still reaches onOK.
                while ((len = inputStream.read(buffer, 0, buffer.length)) > 0) {
                    saveFile.write(buffer, 0, len);
                    // The chunk just read is already written before the flag is checked, so a
                    // cancelled file ends on a whole chunk.
                    if (cancelled) {
                        syncFile(saveFile);
                        saveFile.close();
                        NetworkEventReporter.recordFinish(statId);
                        ReportManager.getInstance().setTransferSize(statId, fileSize, totalFileSize);
                        ReportManager.getInstance().completeWithDns(statId, ResultState.kAborted.getValue(), null, 0, 600, null, null, null, lastOriginException, lastDnsResult, dnsRetry);
                        // Cancellation counts as success so the retry loop stops and no onFail or
                        // onExpire is sent; onOK is not called either.
                        return true;
                    }
                    // currentSize is the absolute file position sent to onProgress; fileSize
                    // counts only bytes received in this attempt, for reporting.
                    currentSize += len;
                    fileSize += len;
                    if (listener != null) {
                        listener.onProgress(url, currentSize);
                    }
                }
                // Forces the written data to storage before onOK tells the listener the file is
                // complete.
                syncFile(saveFile);
                saveFile.close();
                if (listener != null) {
                    listener.onOK(url);
                }
                ReportManager.getInstance().setTransferSize(statId, fileSize, totalFileSize);
                NetworkEventReporter.recordFinish(statId);
                ReportManager.getInstance().completeWithDns(statId, ResultState.kSucceed.getValue(), null,code,0,null,requestHeaders,responseHeaders,lastOriginException, lastDnsResult, dnsRetry);
                return true;
            } else if (code == 416) {
                SdkLog.info("V2 HTTPDownload FAILED REASON REQUESTED_RANGE_NOT_SATISFIABLE:" + HttpUtil.readStream(connection.getErrorStream()));
                // Deleting the file lets the next loop attempt request the whole resource without
                // Range.
                FileUtil.deleteFile(targetPath);

                NetworkEventReporter.recordHttpError(statId, ReportHttpMethod.kGet, urlctx, code, requestHeaders,"downloadTargetPath = " + targetPath, "HTTPDownload failed reason requested_range_not_satisfiable");
                ReportManager.getInstance().setTransferSize(statId, 0L, 0L);
                ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), null,code,0,null,requestHeaders,responseHeaders,lastOriginException, lastDnsResult, dnsRetry);
                return false;
            } else {
                // Any other status is read from the error stream and reported; the listener is not
                // told until every attempt has failed.
                String errorResponse = HttpUtil.readStream(connection.getErrorStream());
                originException = new IllegalStateException(errorResponse);
                msgId = originException.toString();
                int errorCode = 0;
                // Code 0 maps to error code 799; real HTTP statuses are reported with error code
                // 0.
                if (code == 0) {
                    errorCode = 799;
                }
                SdkLog.info("V2 HTTPDownload FAILED REASON: " + errorResponse);
                ReportManager.getInstance().setTransferSize(statId, 0L, 0L);
                NetworkEventReporter.recordHttpError(statId, ReportHttpMethod.kGet, urlctx, code, requestHeaders,"downloadTargetPath = " + targetPath, "HTTPDownload failed");
                ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), errorResponse, code,errorCode,msgId,requestHeaders,responseHeaders,lastOriginException, lastDnsResult, dnsRetry);
                return false;
            }
        } catch (Exception e) {
            // Exceptions cover connection, I/O and file errors; bytes already written stay in the
            // file for the next attempt to resume.
            SdkLog.info("V2 HTTPDownload FAILED URL " + LogDesensitizer.desensitize(urlctx, SdkCache.getOptions().logDesensitizationConfig) + " EX " + e.getMessage());
            NetworkEventReporter.recordHttpError(statId, ReportHttpMethod.kGet, urlctx, 0, requestHeaders,"downloadTargetPath = " + targetPath, "HTTPDownload exception = " + e);
            ReportManager.getInstance().setTransferSize(statId, fileSize, totalFileSize);
            // Only a first-level attempt may fall back to DNS; nested DNS retries pass 1 here and
            // end in the else branch.
            if (dnsRetry == 0) {
                DnsRetryConfig config = AbTestManager.getDnsRetryConfig();
                // DNS fallback needs the A/B config enabled, an exception classed as a network
                // error, and a device that reports itself online.
                if (config.isEnabled() && NetworkErrorUtil.isNetworkError(e)) {
                    boolean networkReachable = NetworkUtil.isNetAvailable(SdkCache.getContext());
                    if (networkReachable) {
                        // resolve the host through the high-available DNS and retry with the resolved IPs
                        String oldHost = UrlHostUtil.getHost(urlctx);
                        // The address family requested follows the custom DNS setting, so the
                        // result may hold IPv4, IPv6 or both.
                        int currentAddrFamily = HighAvailableTool.getCustomDnsAddrFamily();
                        HighAvailableTool.DnsResult dnsResult = null;
                        try {
                            HighAvailableTool highAvailableTool = HighAvailableProvider.getTool();
                            if (highAvailableTool != null) {
                                dnsResult = highAvailableTool.queryHostIPSync(oldHost, currentAddrFamily, config.getQueryTimeout(), config.getQueryOption());
                            } else {
                                // A missing tool is converted into an exception so the Throwable
                                // handler below reports it like any other DNS failure.
                                throw new IllegalStateException("highAvailableTool is null");
                            }

                            // Each family counts only when present and marked successful; if
                            // neither is usable, the attempt fails through the catch below.
                            boolean ipv4True = dnsResult.ipv4 != null && dnsResult.ipv4.isSuccess();
                            boolean ipv6True = dnsResult.ipv6 != null && dnsResult.ipv6.isSuccess();

                            if(!ipv4True && !ipv6True) {
                                throw new IllegalStateException("No usable IP: " + dnsResult);
                            }

                            // An explicit host is kept; otherwise the hostname taken from the URL
                            // is sent alongside the IP URL.
                            String newHost = host;
                            if (ipv4True) {
                                String ipv4Address = HighAvailableProtocolResult.getAddressFirst(dnsResult.ipv4);
                                String ipv4TargetUrl = UrlHostUtil.replaceHost(urlctx, ipv4Address);
                                SdkLog.d("V2HTTPDownload", String.format("ipv4 replaced after dns: %s %s", ipv4TargetUrl, oldHost));
                                if (TextUtils.isEmpty(host)) {
                                    newHost = oldHost;
                                }
                                // Retries against the first IPv4 address, passing the original
                                // exception and DNS result so the shared stat record can include
                                // them.
                                boolean retryResult = downloadAttemptWithDns(usualRetryCount, url, ipv4TargetUrl, targetPath, listener, offset, newHost, headers, downloadWay, e, dnsResult, 1, ipv4Address, statId);
                                if (retryResult) {
                                    return true;
                                }
                            }

                            // IPv6 is tried only when the IPv4 retry failed or was not possible,
                            // and its result is final.
                            if (ipv6True) {
                                String ipv6Address = HighAvailableProtocolResult.getAddressFirst(dnsResult.ipv6);
                                String ipv6TargetUrl = UrlHostUtil.replaceHost(urlctx, ipv6Address);
                                SdkLog.d("V2HTTPDownload", String.format("ipv6 replaced after dns: %s %s", ipv6TargetUrl, oldHost));
                                String ipv6Host = TextUtils.isEmpty(newHost) ? oldHost : newHost;
                                boolean retryResult = downloadAttemptWithDns(usualRetryCount, url, ipv6TargetUrl, targetPath, listener, offset, ipv6Host, headers, downloadWay, e, dnsResult, 1, ipv6Address, statId);
                                return retryResult;
                            }
                        } catch (InterruptedException e1) {
                            // Restores the interrupt status that the caught exception cleared, so
                            // code further up the stack can still see it.
                            Thread.currentThread().interrupt();
                            String errorMsg = "queryHostIPSync interrupted: " + oldHost;
                            SdkLog.e("V2HTTPDownload", errorMsg, e1);
                            ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), null, 0, 799, e.toString(), requestHeaders, responseHeaders, e, dnsResult, 1);
                            return false;
                        } catch (TimeoutException e2) {
                            String errorMsg = "queryHostIPSync timeout: " + oldHost;
                            SdkLog.e("V2HTTPDownload", errorMsg, e2);
                            ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), null, 0, 799, e.toString(), requestHeaders, responseHeaders, e, dnsResult, 1);
                            return false;
                        } catch (Throwable e3) {
                            String errorMsg = "queryHostIPSync catch exception: " + e3;
                            SdkLog.e("V2HTTPDownload", errorMsg, e3);
                            ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), null, 0, 799, e.toString(), requestHeaders, responseHeaders, e, dnsResult, 1);
                            return false;
                        }

                        // Reached when the IPv4 retry failed and no IPv6 address was usable; the
                        // failure is reported with code 799.
                        ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), null, 0,799,e.toString(),requestHeaders,responseHeaders,lastOriginException, lastDnsResult, dnsRetry);
                    } else {
                        // The device is offline, so no DNS query is made.
                        ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), null, 0,799,e.toString(),requestHeaders,responseHeaders,lastOriginException, lastDnsResult, dnsRetry);
                    }
                } else {
                    // Either the config disables DNS retry or the exception is not a network
                    // error.
                    ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), null, 0,799,e.toString(),requestHeaders,responseHeaders,lastOriginException, lastDnsResult, dnsRetry);
                }
            } else {
                // Already a DNS retry, so no further fallback is attempted.
                ReportManager.getInstance().completeWithDns(statId, ResultState.kFailed.getValue(), null, 0,799,e.toString(),requestHeaders,responseHeaders,lastOriginException, lastDnsResult, dnsRetry);
            }
            return false;
        } finally {
            // Runs after any nested DNS retries return, so this attempt's connection and stream
            // stay open until those finish.
            long endTime = currentTimeMillis();
            SdkLog.trace("V2 HTTPDownload STAT END " + endTime);
            SdkLog.trace("V2 HTTPDownload STAT COST " + (endTime - startTime));

            HttpUtil.closeQuietly(inputStream);
            // The success and cancel paths already closed the file; closing again is harmless
            // because close on a closed Closeable has no effect.
            if (saveFile != null) {
                try {
                    saveFile.close();
                } catch (Throwable v6) {
                    SdkLog.info("V2 HTTPDownload FAILED CLOSE EX " + v6.toString());
                }
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Errors from the file-descriptor sync are only logged and never fail the download.
     */
    private void syncFile(RandomAccessFile randomAccessFile) {
        try {
            randomAccessFile.getFD().sync();
        } catch (Exception e) {
            SdkLog.info("V2 HTTPDownload FAILED SYNC EX " + e.toString());
        }
    }

    /**
     * Returns false when the parent path cannot be made, after reporting error code 10001 through
     * complete rather than completeWithDns.
     */
    private boolean checkTargetPath(String statId, String url, String requestHeaders, String targetPath) {
        try {
            if (FileUtil.ensureFilePath(targetPath) == null) {
                String msg = "V2HTTPDownload FAILED CREATE PATH " + targetPath;
                SdkLog.info(msg);
                NetworkEventReporter.recordHttpError(statId, ReportHttpMethod.kGet, url, 0, requestHeaders, "downloadTargetPath = " + targetPath, msg);
                ReportManager.getInstance().complete(statId, ResultState.kFailed.getValue(), msg, 0, 10001, null, requestHeaders, null);
                return false;
            }
            return true;
        } catch (Throwable e) {
            String msg = "V2HTTPDownload FAILED CREATE PATH " + targetPath + " EX " + e;
            SdkLog.e("V2HTTPDownload", msg, e);
            ReportManager.getInstance().complete(statId, ResultState.kFailed.getValue(), msg, 0, 10001, e.toString(), requestHeaders, null);
            return false;
        }
    }

    /**
     * Wall-clock time from Date, used only for the cost logged in finally.
     */
    private static final long currentTimeMillis() {
        return new Date().getTime();
    }

    /**
     * Immutable parameters for one download, built through Builder; taskId and targetPath must be
     * non-empty or download() fails at once.
     */
    public static class DownloadRequest {

        public enum MediaType {
            UNKNOWN,
            IMAGE,
            AUDIO,
            VIDEO
        }

        private String taskId;
        private String url;
        private String targetPath;
        private DownloadListener listener;
        private long offset;
        private MediaType mediaType;
        private final boolean resolveRedirect;
        private final Map<String, String> headers;
        private final int maxRetries;
        private final int retryDelay;
        private final DownloadSource downloadWay;

        /**
         * Private, so instances come only from Builder.build().
         */
        private DownloadRequest(String taskId, String url, String targetPath, boolean resolveRedirect, long offset, MediaType mediaType, Map<String, String> headers,
                int maxRetries, int retryDelay, DownloadListener listener, DownloadSource downloadWay) {
            this.taskId = taskId;
            this.targetPath = targetPath;
            this.listener = listener;
            this.offset = offset;
            this.mediaType = mediaType;
            this.url = url;
            this.resolveRedirect = resolveRedirect;
            this.headers = headers;
            this.downloadWay = downloadWay;
            this.maxRetries = maxRetries;
            this.retryDelay = retryDelay;
        }

        //-------------------DownLoadRequest build start----------------------
        public static class Builder {
            private String taskId;
            private String targetPath;
            private String url;
            private DownloadListener listener = null;
            /**
             * -1 disables the size-mismatch check, which needs a positive offset.
             */
            private long offset = -1;
            private MediaType mediaType = MediaType.UNKNOWN;
            /**
             * Redirect resolution is on by default, and Builder offers no setter to turn it off.
             */
            private boolean resolveRedirect = true;
            private Map<String, String> headers;
            /**
             * Only listener, offset and url have setters, so headers stay null, the source stays
             * CDN, and retries stay at 3 with a 5000 ms delay.
             */
            private DownloadSource downloadWay = DownloadSource.CDN;
            private int maxRetries = 3;
            private int retryDelay = 5000;

            /**
             * taskId is the address to fetch; targetPath is the local file, created or resumed as
             * needed.
             */
            public Builder(String taskId, String targetPath) {
                this.taskId = taskId;
                this.targetPath = targetPath;
            }


            public Builder setListener(DownloadListener listener) {
                this.listener = listener;
                return this;
            }

            public Builder setOffset(long offset) {
                this.offset = offset;
                return this;
            }

            public Builder setUrl(String url) {
                this.url = url;
                return this;
            }

            /**
             * Performs no validation; empty values are rejected later by download().
             */
            public DownloadRequest build() {
                return new DownloadRequest(taskId, url, targetPath, resolveRedirect, offset, mediaType, headers, maxRetries, retryDelay, listener, downloadWay);
            }
        }
        //-------------------DownLoadRequest build end----------------------
    }
}
