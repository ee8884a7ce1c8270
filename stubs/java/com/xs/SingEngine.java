/*
 * Stand-in for the SingSound cloud speech SDK's engine (com.xs.SingEngine), which can't be had
 * here. Like the SDK it records the microphone (16 kHz mono 16-bit) into a WAV file under the path
 * set with setWavPath, reports the volume while recording and, once stopped, answers in the
 * SDK's result shape ({"params": start config, "result": {"wrd_details": [{"char": ...}]}}).
 * The cloud recogniser's part, the recognised text, is the one handed to setRecognition by a
 * test or run.
 */
package com.xs;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.impl.ResultListener;
import com.xs.impl.WarrantIdNeedUpdateCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SingEngine {
    private static final int SAMPLE_RATE = 16000;
    private static final int WAV_HEAD = 44;
    /** Error code of the SDK when the warrant id is missing or has expired. */
    private static final int WARRANT_INVALID = 60010;
    private static final int RECORD_FAIL = 60001;
    private static final Pattern EN_TOKEN = Pattern.compile("[A-Za-z0-9']+|[^\\sA-Za-z0-9']");

    private static volatile String sRecognition = "";

    /** The text the cloud recogniser answers for the next recordings. */
    public static void setRecognition(String text) {
        sRecognition = text;
    }

    private ResultListener mListener;
    private CoreProvideTypeEnum mServerType;
    private JSONObject mStartCfg;
    private WarrantIdNeedUpdateCallback mWarrantCallback;
    private String mWarrantId;
    private long mExpireAt;
    private String mWavPath;
    private String mRecordPath;
    private volatile boolean mRecording;
    private volatile boolean mDeleted;

    private SingEngine() {
    }

    public static SingEngine newInstance(Context context) {
        return new SingEngine();
    }

    public void setListener(ResultListener listener) {
        mListener = listener;
    }

    public void setServerType(CoreProvideTypeEnum type) {
        mServerType = type;
    }

    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        JSONObject cfg = new JSONObject();
        cfg.put("appKey", appKey);
        cfg.put("secretKey", secretKey);
        cfg.put("provideType", String.valueOf(mServerType).toLowerCase());
        return cfg;
    }

    /** The keys in it are for the cloud, which is not here; nothing reads them. */
    public void setNewCfg(JSONObject cfg) {
    }

    public void setWarrantIdNeedUpdateCallback(WarrantIdNeedUpdateCallback callback) {
        mWarrantCallback = callback;
    }

    public void createEngine() {
        mDeleted = false;
    }

    /** The warrant id from the auth server, valid until expireAt (seconds since the epoch). */
    public void setAuthInfo(String warrantId, long expireAt) {
        mWarrantId = warrantId;
        mExpireAt = expireAt;
    }

    /** A path ending in ".wav" is the output file; any other path is the folder for it. */
    public void setWavPath(String path) {
        mWavPath = path;
    }

    /** The WAV file of the current or last recording. */
    public String getWavPath() {
        return mRecordPath != null ? mRecordPath : mWavPath;
    }

    public JSONObject buildStartJson(String userId, JSONObject request) throws JSONException {
        JSONObject app = new JSONObject();
        app.put("userId", userId);
        app.put("warrantId", mWarrantId);
        JSONObject audio = new JSONObject();
        audio.put("audioType", "wav");
        audio.put("sampleRate", SAMPLE_RATE);
        audio.put("channel", 1);
        audio.put("sampleBytes", 2);
        JSONObject cfg = new JSONObject();
        cfg.put("coreProvideType", String.valueOf(mServerType).toLowerCase());
        cfg.put("app", app);
        cfg.put("audio", audio);
        cfg.put("request", request);
        return cfg;
    }

    public void setStartCfg(JSONObject cfg) {
        mStartCfg = cfg;
    }

    public synchronized void start() {
        if (mRecording || mDeleted) {
            return;
        }
        if (mWarrantId == null || mWarrantId.isEmpty() || mExpireAt * 1000 < System.currentTimeMillis()) {
            if (mWarrantCallback != null) {
                mWarrantCallback.onWarrantIdNeedUpdate();
            }
            end(WARRANT_INVALID, "warrant id is invalid");
            return;
        }
        if (mWavPath != null && mWavPath.endsWith(".wav")) {
            mRecordPath = mWavPath;
        } else {
            mRecordPath = new File(mWavPath, System.currentTimeMillis() + ".wav").getAbsolutePath();
        }
        mRecording = true;
        final JSONObject startCfg = mStartCfg;
        final String path = mRecordPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                record(startCfg, path);
            }
        }, "SingEngine").start();
    }

    public void stop() {
        mRecording = false;
    }

    public void deleteSafe() {
        mDeleted = true;
        mRecording = false;
        mListener = null;
    }

    private void record(JSONObject startCfg, String path) {
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5);
        AudioRecord recorder = null;
        try (RandomAccessFile out = new RandomAccessFile(path, "rw")) {
            out.setLength(0);
            out.write(new byte[WAV_HEAD]);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            recorder.startRecording();
            ResultListener listener = mListener;
            if (listener != null) {
                listener.onBegin();
            }
            byte[] buffer = new byte[size];
            long begin = System.currentTimeMillis();
            long bytes = 0;
            while (mRecording) {
                int count = recorder.read(buffer, 0, buffer.length);
                if (count < 0) {
                    throw new IOException("read " + count);
                }
                out.write(buffer, 0, count);
                bytes += count;
                listener = mListener;
                if (listener != null) {
                    listener.onRecordingBuffer(buffer, count);
                    listener.onUpdateVolume(volume(buffer, count));
                }
                // No faster than real time, as a microphone delivers.
                long ahead = bytes * 1000 / (SAMPLE_RATE * 2) - (System.currentTimeMillis() - begin);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
            writeHead(out);
        } catch (Exception e) {
            release(recorder);
            end(RECORD_FAIL, "record fail: " + e.getMessage());
            return;
        }
        release(recorder);
        ResultListener listener = mListener;
        if (listener == null) {
            return;
        }
        listener.onRecordStop();
        try {
            listener.onResult(answer(startCfg));
        } catch (JSONException e) {
            end(RECORD_FAIL, e.getMessage());
            return;
        }
        end(0, "success");
    }

    private JSONObject answer(JSONObject startCfg) throws JSONException {
        JSONObject request = startCfg.getJSONObject("request");
        String coreType = request.optString("coreType");
        boolean symbol = request.optInt("symbol") == 1;
        String text = sRecognition == null ? "" : sRecognition;
        JSONArray details = new JSONArray();
        if (coreType.startsWith("en")) {
            Matcher token = EN_TOKEN.matcher(text);
            while (token.find()) {
                add(details, token.group(), symbol);
            }
        } else {
            for (int i = 0; i < text.length(); i++) {
                String c = String.valueOf(text.charAt(i));
                if (!c.trim().isEmpty()) {
                    add(details, c, symbol);
                }
            }
        }
        JSONObject result = new JSONObject();
        result.put("wrd_details", details);
        JSONObject reply = new JSONObject();
        reply.put("params", startCfg);
        reply.put("result", result);
        return reply;
    }

    private static void add(JSONArray details, String value, boolean symbol) throws JSONException {
        boolean punctuation = !Character.isLetterOrDigit(value.codePointAt(0));
        if (punctuation && !symbol) {
            return;
        }
        JSONObject word = new JSONObject();
        word.put("char", value);
        details.put(word);
    }

    private static int volume(byte[] pcm, int count) {
        double sum = 0;
        int samples = count / 2;
        for (int i = 0; i + 1 < count; i += 2) {
            short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += sample * (double) sample;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        return rms < 1 ? 0 : (int) (20 * Math.log10(rms));
    }

    private static void writeHead(RandomAccessFile out) throws IOException {
        int data = (int) (out.length() - WAV_HEAD);
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes(data + 36));
        out.writeBytes("WAVEfmt ");
        out.writeInt(Integer.reverseBytes(16));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeShort(Short.reverseBytes((short) 1));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
        out.writeShort(Short.reverseBytes((short) 2));
        out.writeShort(Short.reverseBytes((short) 16));
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes(data));
    }

    private static void release(AudioRecord recorder) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (IllegalStateException ignored) {
            }
            recorder.release();
        }
    }

    private void end(int code, String message) {
        ResultListener listener = mListener;
        if (listener != null) {
            listener.onEnd(new ResultBody(code, message));
        }
    }
}
