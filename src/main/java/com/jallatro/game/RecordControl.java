package com.jallatro.game;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Process-wide singleton holding one recorder and one player at a time. Lua reaches it through the
 * Cocos2dx bridge, and callbacks are Lua function handles where 0 means none.
 */
public class RecordControl {

    private MediaPlayer mPlayer = null;//播放器
    private MediaRecorder mRecorder = null;//录音器
    private long mStartTime = 0;//录音开始时间
    private String mStrOutputFile = "";//录音保存路径
    private boolean mIsRecording = false;//是否正在录音
    private int mLuaFunctionPlayCallback = 0;//播放语音回调
    private static RecordControl instance;//录音管理器实例

    /**
     * 获取录音管理器实例。
     * @return 录音管理器实例
     */
    public static RecordControl getInstance() {
        // Creation is lazy and not synchronized, so the first call should come from one thread.
        if (null == instance) {
            instance = new RecordControl();
        }
        return instance;
    }

    /**
     * 开始录音。
     * @param strOutFile 保存录音文件路径
     */
    public void startRecord(String strOutFile) {
        // A second start while a recorder exists is ignored, and the first output file keeps
        // recording.
        if (null != mRecorder) {
            return;
        }
        // MediaRecorder requires source, then format, then output file, then encoder, before
        // prepare(). Changing this order makes the setters throw IllegalStateException.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//音频源。这里为麦克风
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);//输出为AMR格式
        mRecorder.setOutputFile(strOutFile);//保存路径
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//使用AMR编码格式
        try {
            mRecorder.prepare();
        } catch (IOException e) {
            Log.e("record=", "prepare() failed" + strOutFile);
            e.printStackTrace();
            // An unprepared recorder cannot start, so it is released and no recording begins.
            mRecorder.release();
            mRecorder = null;
            return;
        }
        mRecorder.start();//开始录音
        // The start time is taken after start(), and stopRecord returns the elapsed milliseconds
        // from it. For example, a start at 1000 and a stop at 4500 returns 3500.
        mStartTime = System.currentTimeMillis();//当前时间
        mIsRecording = true;//正在录音
    }

    /**
     * 停止录音。
     * @return 录音时长（毫秒），未在录音时为0
     */
    public long stopRecord() {
        // Returns 0 when nothing is recording, so callers can treat 0 as no recording.
        if (null == mRecorder) {
            return 0;
        }
        try {
            mRecorder.stop();//停止录音
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured yet, as right after start(); the recorder
            // is still released below.
            e.printStackTrace();
        }
        mRecorder.release();//释放
        mRecorder = null;
        mIsRecording = false;//结束录音
        return System.currentTimeMillis() - mStartTime;
    }

    /**
     * 播放录音。
     * @param strFile 录音文件路径
     * @param callback 播放结束的Lua回调
     */
    public void playRecord(String strFile, int callback) {
        // Playback already under way makes this call a no-op, and the new callback is never stored
        // or fired.
        if (null != mPlayer) {
            return;
        }
        mPlayer = new MediaPlayer();
        // The callback is stored before prepare, so the catch block below can report "error" to
        // the same Lua function.
        mLuaFunctionPlayCallback = callback;
        try {
            mPlayer.setDataSource(strFile);//指定路径
            mPlayer.prepare();//准备
            mPlayer.start();//播放
            //播放回调
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    // The listeners release through the field rather than the argument. Each
                    // outcome calls Lua at most once, because the handle is reset to 0 after use.
                    mPlayer.release();//释放播放器
                    mPlayer = null;
                    //播放完毕回调
                    if (0 != mLuaFunctionPlayCallback) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaFunctionPlayCallback, "ok");
                        mLuaFunctionPlayCallback = 0;
                    }
                }
            });
            //播放错误回调
            mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    mPlayer.release();
                    mPlayer = null;
                    if (0 != mLuaFunctionPlayCallback) {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaFunctionPlayCallback, "error");
                        mLuaFunctionPlayCallback = 0;
                    }
                    // Returning true marks the error handled, so MediaPlayer does not also invoke
                    // onCompletion on the released player.
                    return true;
                }
            });
        } catch (IOException e) {
            //释放播放器，以便之后可以再次播放
            mPlayer.release();
            mPlayer = null;
            if (0 != mLuaFunctionPlayCallback) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mLuaFunctionPlayCallback, "error");
                mLuaFunctionPlayCallback = 0;
            }
        }
    }

    /**
     * 停止播放录音。
     */
    public void stopPlayRecord() {
        if (null == mPlayer) {
            return;
        }
        // Stopping early releases the player without calling the Lua callback, so Lua receives
        // neither "ok" nor "error".
        mPlayer.release();//释放播放器
        mPlayer = null;
    }

    /**
     * 释放所有。
     */
    public void releaseAll() {
        if (null != mPlayer) {
            mPlayer.release();
            mPlayer = null;
        }
        if (null != mRecorder) {
            // The recorder is released without stop(), so the partly written file is not
            // finalized.
            mRecorder.release();
            mRecorder = null;
        }
        mStartTime = 0;
        mIsRecording = false;
    }

    /**
     * 获取当前是否正在录音。
     * @return 正在录音时返回true
     */
    public boolean isRecording() {
        return mIsRecording;
    }
}
