// Stand-in for the AMR audio recorder library (not on Maven Central): records the microphone to
// an AMR-NB file through android.media.MediaRecorder. Only the members the app calls are here.
package com.water.amraudiorecorder;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class AMRAudioRecorder {
    private final String audioFilePath;
    private MediaRecorder recorder;
    private boolean recording;

    /**
     * The recording goes to the file filename in the directory dir, which must exist.
     */
    public AMRAudioRecorder(String dir, String filename) {
        audioFilePath = new File(dir, filename).getPath();
    }

    public void start() {
        if (recorder != null) {
            return;
        }
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(audioFilePath);
        try {
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (IOException | RuntimeException e) {
            Log.e("AMRAudioRecorder", "cannot record to " + audioFilePath, e);
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Ends the recording and frees the recorder; later calls do nothing.
     */
    public void stop() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any audio came in: the file holds no usable recording
            Log.w("AMRAudioRecorder", "no audio recorded", e);
        }
        recorder.release();
        recorder = null;
        recording = false;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getAudioFilePath() {
        return audioFilePath;
    }
}
