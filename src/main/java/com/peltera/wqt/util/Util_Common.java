/*
 * Static helpers for checking storage and connectivity. hasSDCard and getRootFilePath choose
 * external storage when it is mounted. checkNetState and isConnecting report whether the device
 * has a usable network, and isConnecting also prompts the user when no network is active.
 */
package com.peltera.wqt.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.peltera.wqt.R;

public class Util_Common {
	
	// 是否有SD卡
	public static boolean hasSDCard() {
		String status = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts; a read-only or removed card gives false.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
		   return true;
		} else {
		 return false;
		}
	}
	
	// 得到SD卡根目录
	public static String getRootFilePath() {
		if (hasSDCard()) {
		return     Environment.getExternalStorageDirectory().getAbsolutePath()
		               + "/"; // filePath:/sdcard/
		} else {
			// Without mounted external storage, the path falls back to the system data directory
			// plus "/data/". Both branches end with a slash, so callers can append a file name
			// directly.
			return Environment.getDataDirectory().getAbsolutePath()
			               + "/data/"; // filePath: /data/data/
		}
	}
	
  /** 
     * 检测网络状态 
     *  
     * @param context 
     * @return 
     */  
    public static boolean checkNetState(Context context) {  
        boolean netstate = false;  
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (connectivity != null) {  
            // 获取所有网络连接信息  
            NetworkInfo[] info = connectivity.getAllNetworkInfo();  
            if (info != null) {  
                // Returns true as soon as any network, active or not, reports CONNECTED. A missing
                // service or network list leaves the result false.
                for (int i = 0; i < info.length; i++) {  
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {  
                        netstate = true;  
                        break;  
                    }  
                }  
            }  
        }  
        return netstate;  
    }  
       
//检测网络状态(连接与否)
	public static boolean isConnecting( Context ct )
    {
       // Copied to a final local so that the dialog's click listener can use it to start the
       // settings screen.
       final Context context = ct;
        ConnectivityManager mConnectivity = (ConnectivityManager) ct.getSystemService(Context.CONNECTIVITY_SERVICE);
        TelephonyManager mTelephony = (TelephonyManager) ct.getSystemService(Context.TELEPHONY_SERVICE);
        boolean netConnected = false;
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        if ( info != null ) {
         // Mobile data counts only when not roaming, and Wi-Fi counts when connected. Any other
         // active type leaves the result false.
         if ( info.getType() == ConnectivityManager.TYPE_MOBILE){
          if(mTelephony.isNetworkRoaming()==false){
           netConnected = info.isConnected();
          }
         } else if (info.getType() == ConnectivityManager.TYPE_WIFI){
          netConnected = info.isConnected();
         }
         
        }  else{
         // With no active network, a dialog offers the wireless settings screen or cancel. The
         // method still returns false at once, without waiting for the user, and the context must
         // be one that can show a dialog, such as an Activity.
         AlertDialog.Builder mAlertDialog=new AlertDialog.Builder(context)
         .setIcon(R.drawable.notice)
          .setTitle(R.string.network_Connection_Err)
          .setMessage(R.string.please_Open_Network);
         mAlertDialog.setPositiveButton(
             R.string.setting_Network,
          new DialogInterface.OnClickListener(){
           public void onClick(DialogInterface dialog, int whichButton){
            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
           } 
          })
          .setNeutralButton(R.string.app_cancel,
          new DialogInterface.OnClickListener(){
           public void onClick(DialogInterface dialog, int whichButton) {
            dialog.cancel();
           }
          })

          .create();
         mAlertDialog.show();
        }
        return netConnected;
    }
}
