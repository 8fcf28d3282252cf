/*
 * Wraps a recorder so that starting and stopping run on a background thread owned by this object,
 * with the outcome reported through a listener. Path, codec, max time and max sample rate are held
 * in fields and are only applied when startRecording builds a new recorder, so setter calls made
 * later take effect on the next start. Start and stop work is posted to the same handler and runs
 * in posting order. Events received through onInfo are passed on only when their session id
 * matches the current recorder's.
 */
package com.netease.share.media;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;

/**
 * 化简的Audio录制对象
 * 增加了收发消息侦听器
 */
public class AudioRecordWrapper implements OnInfoListener {
    /**
     * Session id of the recorder built by the latest start; used both in the start notification
     * and to filter events in onInfo.
     */
    private int session;
    private int maxSampleRateInHz;

    private Context context;
    private int codec;              // 录音的音频格式
    private int maxTime;            // 最长录制时间
    private String path;            // 录音保存的路径

    private HandlerThread thread;// 录制线程
    private Handler handler; // 录制句柄
    private AudioRecord record; // 录制对象
    private OnInfoListener listener;

    /**
     * 默认音频格式为1，最长录制时间为最大值
     */
    public AudioRecordWrapper(Context context, String path)
            throws NullPointerException
    {
        this(context, path, 1, Integer.MAX_VALUE);
    }

    /**
     * 默认音频格式为1
     */
    public AudioRecordWrapper(Context context, String path, int seconds)
            throws NullPointerException
    {
        this(context, path, 1, seconds);
    }

    public AudioRecordWrapper(Context context, String path, int codec, int seconds)
            throws NullPointerException
    {
        this.path = path;
        this.codec = codec;
        this.maxTime = seconds;

        // Each wrapper starts its own looper thread here, and it runs until finalize quits it.
        thread = new HandlerThread("record");
        thread.start();
        handler = new Handler(thread.getLooper());
        // Default cap, copied into every recorder at start unless changed through
        // setMaxSampleRateInHz.
        maxSampleRateInHz = 44100;
        this.context = context;
    }

    /**
     * 设定最大采样率
     */
    public void setMaxSampleRateInHz(int rate) {
        maxSampleRateInHz = rate;
    }

    /**
     * 设定音频文件的录制格式，只接受1或2
     */
    public void setAudioCodec(int codec) throws IllegalArgumentException {
        if (codec >= 1 && codec <= 2)
            this.codec = codec;
        else
            throw new IllegalArgumentException("Invalid audio codec.");
    }

    public void setOnInfoListener(OnInfoListener listener) {
        this.listener = listener;
    }

    public int getMaxAmplitude() {
        // The field is read once into a local, so the null check and the call use the same object;
        // before any start this returns 0.
        AudioRecord record = this.record;
        return record != null ? record.getMaxAmplitude() : 0;
    }

    public int duration() {
        AudioRecord record = this.record;
        return record != null ? record.duration() : 0;
    }

    /**
     * @throws IllegalStateException
     * @throws IOException
     * @throws UnsatisfiedLinkError
     */
    public synchronized void startRecording() throws IllegalStateException, IOException, UnsatisfiedLinkError {
        // The recorder is created on the caller's thread, so exceptions from construction reach
        // the caller, while the actual start runs later on the handler thread.
        record = new AudioRecord(context, path, codec, maxTime);
        record.setMaxSampleRateInHz(maxSampleRateInHz);
        session = record.getSessionId();
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean success;
                try {
                    success = record.startRecording();
                } catch (Exception e) {
                    // After a failed start, a stop is attempted to clear partial state, its errors
                    // are ignored, and the listener then receives 2.
                    e.printStackTrace();
                    try {
                        record.stopRecording();
                    } catch (Exception ignored) {
                    }
                    success = false;
                }

                if (listener != null) {
                    // 启动成功通知3，失败通知2
                    if (success)
                        listener.onInfo(session, 3, 0);
                    else
                        listener.onInfo(session, 2, 0);
                }
            }
        });
    }

    public synchronized void stopRecording() {
        // Because posts run in order, a stop posted after a start runs only once that start has
        // finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    record.stopRecording();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        // Quitting the looper lets the handler thread end.
        thread.quit();
        super.finalize();
    }

    @Override
    public void onInfo(int session, int what, int extra) {
        // Only events for the current session pass; for example, with session 7 stored, an event
        // for session 5 is dropped.
        if (this.session == session) {
            OnInfoListener listener = this.listener;
            if (listener != null)
                listener.onInfo(session, what, extra);
        }
    }

}
