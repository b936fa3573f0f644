/*
 * Debug screen with two toggle buttons that start and stop MP3 and WAV recordings into a
 * NaviRecords folder under the external storage directory. Both recorders share one listener,
 * which shows a toast with the file path when a recording is saved or fails. Each button decides
 * what to do from its recorder's recording flag and flips its label between "record" and "stop".
 * onDestroy stops and drops both recorders.
 */
package com.welrira.ui.activity.debug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welrira.Orange.R;
import com.welrira.audio2.Mp3Recorder;
import com.welrira.audio2.RecorderListener;
import com.welrira.audio2.WavRecorder;
import com.welrira.ui.activity.core.BaseActivity;

import java.io.File;

public class AudioRecordDebugActivity extends BaseActivity {

    Mp3Recorder mp3Recorder;
    WavRecorder wavRecorder;

    Button mp3Button;
    Button wavButton;

    /**
     * Shared by both recorders, so the toast text does not say which format produced it; only the
     * path in the message tells them apart.
     */
    RecorderListener recordListener = new RecorderListener() {
        @Override
        public void onSuccess(String path) {
            Toast.makeText(AudioRecordDebugActivity.this,
                    "zapisano plik " + path,
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(String path) {
            Toast.makeText(AudioRecordDebugActivity.this,
                    "nie udało sie zapisac pliku " + path,
                    Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Launches this screen from any Context the caller has.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, AudioRecordDebugActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_record_activity);

        String path = Environment.getExternalStorageDirectory().getPath();
        // Final so the click listeners below can capture it; both formats write into the same
        // folder.
        final File recordsDir = new File(path, "NaviRecords");

        mp3Recorder = new Mp3Recorder(recordListener);
        mp3Button = (Button) findViewById(R.id.debug_record_btn_mp3);
        mp3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch follows the recorder's own recording flag rather than the button
                // label, so the label is reset to match on every tap.
                if (mp3Recorder.recording) {
                    mp3Recorder.stop();
                    mp3Button.setText("record");
                } else {
                    // The file name is the prefix nv plus the current epoch milliseconds, so each
                    // start gets its own name.
                    mp3Recorder.start(recordsDir, "nv" + System.currentTimeMillis());
                    mp3Button.setText("stop");
                }
            }
        });

        wavRecorder = new WavRecorder(recordListener);
        wavButton = (Button) findViewById(R.id.debug_record_btn_wav);
        wavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (wavRecorder.recording) {
                    wavRecorder.stop();
                    wavButton.setText("record");
                } else {
                    wavRecorder.start(recordsDir, "nv" + System.currentTimeMillis());
                    wavButton.setText("stop");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both recorders are created in onCreate, and the null checks plus nulling let stop run
        // once per recorder and release the references when the screen goes away.
        if (wavRecorder != null) {
            wavRecorder.stop();
            wavRecorder = null;
        }

        if (mp3Recorder != null) {
            mp3Recorder.stop();
            mp3Recorder = null;
        }
    }
}
