/*
 * Holds shared constants: file names and storage paths under the WQT folder on external storage,
 * download and web service addresses, request and result codes, and shared date, calendar and
 * thread-pool objects. As interface fields they are implicitly public static final and are created
 * once, when the interface is first initialized. The storage paths therefore reflect the external
 * storage directory at that moment.
 */
package com.peltera.wqt.util;

import android.os.Environment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public interface MyConstant {
	String photoName = "photo.jpg";
	String recordName = "SoundRecord.mp3";
	String APK_PATH = "/WQT/updateWqt.apk";
	/**
	 * IMG and RECORD are type codes, while RIGHT and FAIL are status codes. Values repeat across
	 * the groups (FAIL, SIGNIN_START and CAPTURE are all 1), so a code only has meaning within the
	 * group it is compared against.
	 */
	int IMG = 2,RECORD = 3,RIGHT = 0,FAIL = 1;
	String RECORDPATH = "/WQT/record/server_record.mp3";
	/**request_code*/
	int SIGNIN_START = 1;
	int SIGNIN_END = 2,CAPTURE=1;
	int REQUEST_CODE0=0,REQUEST_CODE1=1,RESULT_CODE0=0,RESULT_CODE1=1;
	
	File WQT_FILE = new File(Environment.getExternalStorageDirectory(),"/WQT");
	String RECORD_URL = "http://update.wqt-app.example/wqt.apk";
	String APK_URL = "http://update.wqt-app.example/wqt.apk";
	String RECORD_DIRPATH = Environment.getExternalStorageDirectory().toString()+"/WQT/record/";
	
	String LOCALIMG_DIRPATH = Environment.getExternalStorageDirectory().toString()+"/WQT/localImg/";
	String PHOTOIMG_DIRPATH = Environment.getExternalStorageDirectory().toString()+"/WQT/photoImg/";
	
	String EXCEPTION = "Exception";
	String URL = "http://service.wqt-app.example/Service.asmx";
	String NAMESPACE = "http://tempuri.org/";
	String PREFS_NAME= "YQTUserInfo";
	 
	DateFormat DATE_FORMAT = DateFormat.getDateInstance();
	Calendar CALENDAR = Calendar.getInstance(Locale.CHINA);
	/**
	 * One pool of six threads, shared by every caller of this constant.
	 */
	ExecutorService EXECUTOR_SERVICE = Executors.newFixedThreadPool(6);
	SimpleDateFormat FORMATTER = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	 /**
     * 单定位执行间隔
     */
    public static final int INTERVALTIME_LOCATION = 1000 * 60 * 5;
	
}
