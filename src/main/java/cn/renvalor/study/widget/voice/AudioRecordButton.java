/*
 * While the button is held, records from the microphone into an AAC .m4a file in the cache's voice
 * folder; this happens only after setHasRecordPermissions(true). A press calls start, each move
 * checks whether the finger has slid above the button, and a release or cancel calls finish.
 * finish stops the recorder through release and then either deletes the file or passes its length
 * and path to the listener. mRecorder is non-null only while a recording runs, which guards both
 * moves and finish.
 */
package cn.renvalor.study.widget.voice;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;

/**
 * Press and hold to record a voice message; releasing delivers it to the listener, sliding up
 * before releasing cancels it. Recordings shorter than a second are dropped.
 */
public class AudioRecordButton extends AppCompatButton {

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    private boolean mHasRecordPermissions;
    private AudioFinishRecorderListener mListener;
    private MediaRecorder mRecorder;
    private File mFile;
    private long mStartTime;
    private boolean mCancel;

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住 说话");
    }

    public void setHasRecordPermissions(boolean hasRecordPermissions) {
        mHasRecordPermissions = hasRecordPermissions;
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without the permission flag the button acts as a plain button and nothing is recorded.
        if (!mHasRecordPermissions) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mCancel = false;
                // Shows the recording label only if start succeeded; otherwise the idle label
                // stays.
                setText(start() ? "松开 结束" : "按住 说话");
                break;
            case MotionEvent.ACTION_MOVE:
                if (mRecorder != null) {
                    // Cancelling starts once the finger is more than one button height above the
                    // top edge. With a 100px button, a y of -101 cancels and -100 does not.
                    mCancel = event.getY() < -getHeight();
                    setText(mCancel ? "松开手指，取消发送" : "松开 结束");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setText("按住 说话");
                // A system CANCEL always discards the recording, just as a slide-up does.
                finish(mCancel || event.getActionMasked() == MotionEvent.ACTION_CANCEL);
                break;
        }
        return true;
    }

    private boolean start() {
        File dir = new File(getContext().getCacheDir(), "voice");
        mFile = new File(dir, System.currentTimeMillis() + ".m4a");
        try {
            dir.mkdirs();
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setOutputFile(mFile.getAbsolutePath());
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = System.currentTimeMillis();
            return true;
        } catch (Exception e) {
            // Any failure between creating and starting the recorder releases it and leaves
            // mRecorder null, so later moves and finish do nothing.
            if (mRecorder != null) {
                release();
            }
            Toast.makeText(getContext(), "无法录音", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private void finish(boolean cancel) {
        if (mRecorder == null) {
            return;
        }
        // The length is taken before stopping. For example, 850ms gives 0.85 seconds, which is
        // under the one-second floor.
        float seconds = (System.currentTimeMillis() - mStartTime) / 1000f;
        boolean stopped = release();
        if (!cancel && stopped && seconds < 1) {
            Toast.makeText(getContext(), "说话时间太短", Toast.LENGTH_SHORT).show();
        }
        // The file is kept only when the recording was not cancelled, stopped cleanly and lasted
        // at least one second; every other case deletes it.
        if (cancel || !stopped || seconds < 1) {
            mFile.delete();
        } else if (mListener != null) {
            mListener.onFinished(seconds, mFile.getAbsolutePath());
        }
    }

    /** Stops and releases the recorder; false when the recording could not be stopped cleanly. */
    private boolean release() {
        boolean stopped = true;
        try {
            mRecorder.stop();
        } catch (Exception e) {
            stopped = false;
        }
        mRecorder.release();
        mRecorder = null;
        return stopped;
    }
}
