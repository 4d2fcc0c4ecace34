/*
 * Stand-in for the microphone recorder with MP3 encoder (a native library).
 * It writes what android.media.AudioRecord delivers (mono, 16-bit PCM, at the given sample rate)
 * into the file at path, unencoded. pause() stops taking data; stop() ends the recording, waits
 * for the writer thread and closes the file. Data is never taken faster than real time.
 */
package com.kubility.demo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

	private static final String TAG = "MP3Recorder";

	private final String filePath;
	private final int sampleRate;
	private AudioRecord audioRecord;
	private Thread writer;
	private volatile boolean recording = false;
	private volatile boolean paused = false;

	public MP3Recorder(String filePath, int sampleRate) {
		this.filePath = filePath;
		this.sampleRate = sampleRate;
	}

	public void start() {
		if (recording) {
			return;
		}
		int minSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// 缓冲至少半秒
		final int bufferSize = Math.max(minSize, sampleRate);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			Log.e(TAG, "AudioRecord not initialized");
			audioRecord.release();
			audioRecord = null;
			return;
		}
		final File file = new File(filePath);
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		final FileOutputStream out;
		try {
			out = new FileOutputStream(file);
		} catch (IOException e) {
			Log.e(TAG, "cannot open " + filePath, e);
			audioRecord.release();
			audioRecord = null;
			return;
		}
		audioRecord.startRecording();
		recording = true;
		paused = false;
		final AudioRecord record = audioRecord;
		writer = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[bufferSize];
				long begin = System.currentTimeMillis();
				long bytes = 0;
				try {
					while (recording) {
						int n = record.read(buffer, 0, buffer.length);
						if (n <= 0) {
							break;
						}
						if (!paused) {
							out.write(buffer, 0, n);
						}
						// A source that answers at once (no microphone) is read at real-time pace.
						bytes += n;
						long ahead = bytes * 1000 / (sampleRate * 2) - (System.currentTimeMillis() - begin);
						if (ahead > 0) {
							Thread.sleep(ahead);
						}
					}
				} catch (IOException e) {
					Log.e(TAG, "write " + filePath, e);
				} catch (InterruptedException e) {
					// stop() 结束
				} finally {
					try {
						out.close();
					} catch (IOException e) {
						Log.e(TAG, "close " + filePath, e);
					}
				}
			}
		});
		writer.start();
	}

	public void pause() {
		paused = true;
	}

	public void stop() {
		if (!recording) {
			return;
		}
		recording = false;
		writer.interrupt();
		try {
			writer.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		writer = null;
	}
}
