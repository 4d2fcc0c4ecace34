/*
 * Records audio through MP3Recorder into a fixed file, shows a running mm:ss timer, lets the user
 * play the clip back and returns it to the calling screen. Each button press enables and disables
 * Start, Stop, Play and Save so that only the next step is offered: start, then stop, then play,
 * save or record again. The static file_record first names the recording directory and is replaced
 * by the recording file once recording starts. Save hands HasRecorder and recordUri back through
 * the launching intent.
 */
package com.peltera.wqt.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kubility.demo.MP3Recorder;
import com.peltera.wqt.R;
import com.peltera.wqt.abstractclass.AbstractHeadActivity;
import com.peltera.wqt.util.MyConstant;

import java.io.File;

/**
 * 录音
 */

public class SoundRecorderActivity extends AbstractHeadActivity implements View.OnClickListener {

	public static File file_record;
	private Uri uri;
	private MP3Recorder recorder;
	private TextView tv_time;
	private LinearLayout llayout_time;
	private Button btnPlay, btnStart, btnStop, btnSave;
	
	private MediaPlayer mMediaPlayer;

	/**
	 * Elapsed time kept as four display digits: seconds units, seconds tens, minute units and
	 * minute tens, shown as minTens min : secTens sec.
	 */
	int sec = 0;
	int secTens = 0;
	int min = 0;
	int minTens = 0;
	Handler handler = new Handler();
	Runnable runnable_timer = new Runnable() {

		@Override
		public void run() {
			// Each tick adds one second and carries upward. For example, at 09:59 sec rolls to 0
			// and secTens to 6, which turns into min 10, which in turn becomes minTens 1, min 0,
			// showing 10:00. Once minTens is 6 the digits stop advancing and 60:00 stays shown
			// while ticks keep posting.
			if (minTens < 6) {
				sec++;
				if (sec == 10) {
					sec = 0;
					secTens++;
				}
				if (secTens == 6 && sec == 0) {
					min++;
					sec = 0;
					secTens = 0;
				}
				if (min == 10 && secTens == 0 && sec == 0) {
					sec = 0;
					secTens = 0;
					min = 0;
					minTens++;
				}
			}
			tv_time.setText(minTens + "" + min + ":" + secTens + "" + sec);
			// This loop ends only through removeCallbacks in stopRecorder or onDestroy.
			handler.postDelayed(runnable_timer, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//头部布局初始化
		headViewInit();
			
		//主布局初始化
		mainViewInit();

		// finish only schedules the close, so the lines below still run and the recorder is still
		// built when no storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			btnStart.setEnabled(true);
		} else {
			btnStart.setEnabled(false);
			Toast.makeText(this, "请插入SDcard", 5000).show();
			finish();
		}

		// 获取文件

		file_record = new File(MyConstant.RECORD_DIRPATH);
		// Built on the directory path only; startRecorder replaces it with one aimed at the
		// recording file.
		recorder = new MP3Recorder(MyConstant.RECORD_DIRPATH, 8000);
	}
	
	private void headViewInit() {
		// 标题
		textview_title.setText(R.string.signin_recording);

		// 返回
		bt_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (file_record != null && file_record.exists())
					file_record.delete();
				finish();
			}
		});
	}
	
	private void mainViewInit() {
		btnStart = (Button) findViewById(R.id.start);
		btnStop = (Button) findViewById(R.id.stop);
		btnPlay = (Button) findViewById(R.id.play);
		btnSave = (Button) findViewById(R.id.save);
		
		llayout_time = (LinearLayout) findViewById(R.id.record_lLayout);
		tv_time = (TextView) findViewById(R.id.record_tv_time);
		
		// 按钮初始化
		btnStart.setEnabled(false);
		btnStop.setEnabled(false);
		btnPlay.setEnabled(false);
		btnSave.setEnabled(false);
		btnStart.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start:
			llayout_time.setVisibility(View.VISIBLE);
			// 开始录音
			startRecorder();
			btnStop.setEnabled(true);
			btnStart.setEnabled(false);
			btnPlay.setEnabled(false);
			btnSave.setEnabled(false);
			break;
		case R.id.stop:
			// 停止录音
			stopRecorder();
			btnPlay.setEnabled(true);
			btnStart.setEnabled(true);
			btnSave.setEnabled(true);
			btnStop.setEnabled(false);

			break;
		case R.id.play:
			// Stop stays enabled during playback because stopRecorder also pauses the player.
			btnStart.setEnabled(false);
			btnStop.setEnabled(true);
			btnPlay.setEnabled(false);
			btnSave.setEnabled(false);
			llayout_time.setVisibility(View.INVISIBLE);
			// 播放录音
			if (file_record != null && file_record.exists()) {
				Log.i("strResult", file_record.toString());
				uri = Uri.fromFile(file_record);
				// An earlier player is released before a new one is created, so repeated Play
				// presses do not pile up players.
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
				}
				mMediaPlayer = MediaPlayer.create(this, uri);
				// null when the recording cannot be prepared; stop sets the buttons back
				if (mMediaPlayer == null) {
					break;
				}
				mMediaPlayer.start();
				
				/*播放完成后，初始化功能按钮*/
				mMediaPlayer.setOnCompletionListener(new  MediaPlayer.OnCompletionListener(){

					@Override
					public void onCompletion(MediaPlayer mp) {
						btnStart.setEnabled(true);
						btnStart.setText(R.string.restart);
						btnStop.setEnabled(false);
						btnPlay.setEnabled(false);
						btnSave.setEnabled(true);
					}});
			}
			break;

		case R.id.save:
			// An empty file does nothing. The result is the launching intent itself, carrying the
			// uri set by startRecorder or by Play.
			if (file_record.length() != 0) {
				Intent intent_i = getIntent();
				intent_i.putExtra("HasRecorder", true);
				intent_i.putExtra("recordUri", uri);
				setResult(RESULT_OK, intent_i);
				finish();
			}
			break;
		default:
			break;
		}
	}

	private void startRecorder() {
		// The counters reset to 00:00 and the first tick runs without delay, so the label already
		// reads 00:01.
		sec = 0;
		secTens = 0;
		min = 0;
		minTens = 0;
		handler.post(runnable_timer);

		// 判断录音目录是否存在，如果不存在，则新建
		if (!file_record.exists()) {
			// The directory must exist before the recorder opens a file inside it.
			file_record.mkdirs();
		}

		// 创建文件
		file_record = new File(MyConstant.RECORD_DIRPATH, MyConstant.recordName);
		uri = Uri.fromFile(file_record);
		recorder = new MP3Recorder(file_record.getAbsolutePath(), 8000);
		recorder.start();
	}

	private void stopRecorder() {
		handler.removeCallbacks(runnable_timer);
		if (file_record != null) {
			recorder.pause();
			recorder.stop();
		}
		
		if (mMediaPlayer !=null) {
			mMediaPlayer.pause();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back discards whatever file_record names before closing, so only Save keeps a
			// recording.
			if (file_record != null && file_record.exists()) {
				file_record.delete();
			}
			finish();
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void setContentViewServer() {
		//Main视图初始化
		setContentView(R.layout.soundrecorder);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving while recording: the timer and the recorder stop.
		handler.removeCallbacks(runnable_timer);
		recorder.stop();
		
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
		}
	}
}
