/*
 * Turns the phone's current serving cell into coordinates, and then turns those coordinates into a
 * readable address string. getLocation runs the chain in order. First getCellInfo reads the cell
 * ID, area code and operator codes from the TelephonyManager into a Model_scell. Then getItude
 * posts the cell ID and LAC to a lookup server and parses the latitude,longitude reply into the
 * shared itude field. Finally getAddress sends those coordinates to a point-of-interest service
 * and builds the address from its JSON. The cell and coordinate results stay in fields afterwards,
 * so returnSCellModel and returnSItudeModel only hold useful data once getLocation has run, and
 * every step blocks on HTTP I/O.
 */
package com.peltera.wqt.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.peltera.wqt.model.Model_itude;
import com.peltera.wqt.model.Model_scell;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GetLocation
{
	/**
	 * Built up piece by piece in getAddress, and reset to null before each parse so that an empty
	 * reply yields null.
	 */
	private String Address;
	private String locationStr;
	/**
	 * Shared between getLocation and getItude: getLocation replaces it with a fresh object, and
	 * getItude writes latitude and longitude into that same instance.
	 */
	private Model_itude itude;
	/**
	 * Assigned inside getCellInfo; when no branch there matches the network type, it keeps
	 * whatever the previous call left, which is null on a first call.
	 */
	private Model_scell cell;
	private Location loc;
	
	private boolean openIt = true;
	private boolean closeIt = false;
	
	/**
	 * 获取物理位置信息
	 * @param context
	 * @param telNet
	 * @return
	 */
	public String getLocation(Context context,TelephonyManager telNet)
	{
		itude = new Model_itude();
		//通过手机基站获取相关参数信息
		try
		{
			cell = getCellInfo(telNet);
			//通过基站信息获取经纬度信息
			itude = getItude(cell);
			Log.i("itude",itude.latitude+"itude          "+itude.longitude);
		}catch(Exception e)
		{
			e.printStackTrace();
			// A missing cell or an unreadable coordinate reply ends here with null. A failure in
			// the address step below also yields null, but leaves itude and cell filled.
			return null;
		}
		try {
			//通过经纬度信息获取物理位置
			locationStr = getAddress(itude);
			
		} catch (Exception e) {
			e.printStackTrace();
			locationStr = null;
		}
		
		return locationStr;
	}
	/**
	 * 返回经纬度对象
	 * @return
	 */
	public Model_itude returnSItudeModel(){
		return itude;
	}
	/**
	 * 返回基站信息获取对象
	 * @return
	 */
	public Model_scell returnSCellModel()
	{
		return cell;
	}
	/**
	 * 获取基站相关信息
	 * @param telNet 获取基站对象
	 * @return
	 * @throws Exception
	 */
	private Model_scell getCellInfo(TelephonyManager telNet) throws Exception
	{
		int type = telNet.getNetworkType();
		int cellIDs ;
		int LACs ;
		// CDMA-family networks expose base station, network and system IDs instead of a cell ID
		// and LAC, so those values are mapped onto the same Model_scell fields.
		if (type == (TelephonyManager.NETWORK_TYPE_EVDO_A) || type == (TelephonyManager.NETWORK_TYPE_CDMA)
				|| type == TelephonyManager.NETWORK_TYPE_1xRTT || type == TelephonyManager.NETWORK_TYPE_EVDO_0) 
		{
			CdmaCellLocation location = (CdmaCellLocation) telNet.getCellLocation();
			cellIDs = location.getBaseStationId();
			LACs = location.getNetworkId();
			
			int systemid = location.getSystemId();
			cell = new Model_scell();
			cell.CID = cellIDs;
  	        cell.LAC = LACs;
  	        // The CDMA system ID is stored as text in the MNC field.
  	        cell.MNC = systemid+"" ;
  	        cell.MCC = telNet.getNetworkOperator().substring(0,3);
  	        cell.radioType = "cdma";
		}
		else if(type == TelephonyManager.NETWORK_TYPE_EDGE || type == TelephonyManager.NETWORK_TYPE_UMTS
				|| type == TelephonyManager.NETWORK_TYPE_HSDPA || type == TelephonyManager.NETWORK_TYPE_HSUPA
				|| type == TelephonyManager.NETWORK_TYPE_HSPA || type == TelephonyManager.NETWORK_TYPE_LTE)
		{
			GsmCellLocation location = (GsmCellLocation) telNet.getCellLocation();
			cellIDs = location.getCid();
			LACs = location.getLac();
			cell = new Model_scell();
			cell.CID = cellIDs;
  	        cell.LAC = LACs;  	                               
  	        // The network operator string is the MCC followed by the MNC, so for "46000"
  	        // characters 0 to 3 give MCC "460" and characters 3 to 5 give MNC "00". A shorter
  	        // string throws here, and getLocation then returns null.
  	        cell.MNC = telNet.getNetworkOperator().substring(3,5);
  	        cell.MCC = telNet.getNetworkOperator().substring(0,3);
  	        cell.radioType = "gsm";
		}
		else if(type == TelephonyManager.NETWORK_TYPE_GPRS)
		{
			GsmCellLocation location = (GsmCellLocation) telNet.getCellLocation();
			cellIDs = location.getCid();
			LACs = location.getLac();
			cell = new Model_scell();
			cell.CID = cellIDs;
  	        cell.LAC = LACs;
  	        cell.radioType = "gsm";
		}
		return cell;
	}
	
	/**
	 * 通过基站信息获取经纬度
	 * @param Scell 手机基站对象
	 * @return
	 * @throws Exception
	 */
	private Model_itude getItude(Model_scell Scell) throws Exception
	{
	
		HttpClient httpClient = new DefaultHttpClient();
		// Only the cell ID and LAC reach the lookup server, as query parameters on a POST with no
		// body; the radio type and operator codes are not sent.
		String URI = "http://203.0.113.10:8787/cellAPI.aspx?CID="+Scell.CID+"&LAC="+Scell.LAC;
		HttpPost request = new HttpPost(URI); 
		try
		{
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
			// Only the first line of the reply is read, and it must hold at least two
			// comma-separated tokens: "31.23,121.47" gives latitude "31.23" and longitude
			// "121.47", both kept as strings. An empty reply or a missing token throws, and the
			// exception is rewrapped below.
			String str = reader.readLine();
			StringTokenizer st = new StringTokenizer(str,",");
			itude.latitude = st.nextToken();
			itude.longitude = st.nextToken();
		}catch(Exception e)
		{
			throw new Exception("获取经纬度出现错误:"+e.getMessage());
		}
		finally
		{
			// Aborting in finally releases the connection whether parsing succeeded or failed.
			request.abort();
		}
		return itude;
	}
	
	/**
	 * 开关GPS定位
	 * @param context
	 */
	private void toggleGPS(Context context)
	{
		Intent gpsIntent = new Intent();
		gpsIntent.setClassName("com.android.settings","com.android.settings.widget.SettingsAppWidgetProvider");
		gpsIntent.addCategory(Intent.CATEGORY_ALTERNATIVE);
		gpsIntent.setData(Uri.parse("custom:3"));
		try
		{
			PendingIntent.getBroadcast(context, 0, gpsIntent, 0).send();
		}catch(PendingIntent.CanceledException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取网络物理位置
	 * @param itude
	 * @return
	 * @throws Exception
	 */
	private String getLocation(Model_itude itude)throws Exception
	{
		String url = String.format("http://maps.google.cn/maps/geo?key=abcdefg&q=%s,%s", itude.latitude,itude.longitude);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet	request = new HttpGet(url);
		try
		{
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			BufferedReader buffReader = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer strBuff = new StringBuffer();
			String result = null;
			while((result = buffReader.readLine()) != null)
			{
				strBuff.append(result);
			}
			String resultString = strBuff.toString();
			if( resultString != null && resultString.length() > 0)
			{
				JSONObject jsonobject = new JSONObject(resultString);
				JSONArray jsonArray = new JSONArray(jsonobject.get("Placemark").toString());
				resultString = "";
				for (int i = 0; i < jsonArray.length(); i++) 
				{
					JSONObject jsonobj = jsonArray.getJSONObject(i);
					resultString = jsonobj.getString("address");
				}
			}
			return resultString;
		}catch(Exception e)
		{
			throw new Exception("获取物理位置出现错误:"+e.getMessage());
		}
		finally
		{
			request.abort(); 
		}
	}
	
	public String getAddress(Model_itude itude) throws Exception
	{
		// The latitude and longitude strings produced by getItude are inserted exactly as they
		// are.
		String url = String.format("http://poi.geo-lookup.example/getpoi.aspx?type=baidu&user=demo_user&lat=%s&lng=%s", itude.latitude,itude.longitude);  
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet	request = new HttpGet(url);
		try
		{
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			BufferedReader buffReader = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer strBuff = new StringBuffer();
			String result = null;
			while((result = buffReader.readLine()) != null)
			{
				strBuff.append(result);
			}
			String resultString = strBuff.toString();
			// Reset first so that an empty response body returns null rather than the previous
			// call's address.
			Address = null;
			if( resultString != null && resultString.length() > 0)
			{
				JSONObject jsonobject = new JSONObject(resultString);
				// The four administrative parts are joined with no separator. A missing key makes
				// getString throw, which surfaces as the wrapped exception.
				Address = "";
				Address += jsonobject.getString("province");
				Address += jsonobject.getString("city");
				Address += jsonobject.getString("district");
				Address += jsonobject.getString("road");
				JSONArray jsonArray = new JSONArray(jsonobject.get("address").toString());
				// Each entry of the address array appends ".离<name>约<distance>米". The distance is
				// multiplied by 1000 and rounded, so "0.1234" becomes 123.
				for (int i = 0; i < jsonArray.length(); i++) { 

					JSONObject jsonobj = jsonArray.getJSONObject(i);
					Address += ".离";
					Address += jsonobj.getString("name")+"约";
					Address += (int)Math.rint(Double.parseDouble(jsonobj.getString("distance"))*1000) +"米";
					
				} 
			}
			return Address;
		}catch(Exception e)
		{
			throw new Exception("获取物理位置出现错误:"+e.getMessage());
		}
		finally
		{
			request.abort(); 
		}
	}

}
