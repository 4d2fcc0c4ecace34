/*
 * Appends customer records as text to a private app file, and reads such a file back as one
 * string. SaveCustomer opens the file in append mode on each call and writes one record.
 * returnFileString reads the whole file through readFile and keeps the result in fileStr.
 */
package com.peltera.wqt.util;

import android.app.Activity;
import android.content.Context;

import com.peltera.wqt.model.Model_customer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SaveListToTxt
{
	private FileOutputStream fos;
	private List<Model_customer> list;
	private String fileStr;
	public SaveListToTxt(){
		
	}
	
	/**
	 * 保存客户档案资料
	 * @param fileName 文件名称
	 * @param customerModel 客户档案对象
	 * @param act Activity,上下文环境
	 */
	public void SaveCustomer(String fileName,Model_customer customerModel,Activity act){
		try
		{
			// MODE_APPEND keeps earlier records, so repeated saves produce back-to-back records
			// with no separator between them, such as "[a,...,][b,...,]".
			fos = act.openFileOutput(fileName, Context.MODE_APPEND);	
			fos.write("[".getBytes());	
			// Every field, including the last, is followed by a comma inside the brackets. A null
			// field is written as the text "null" by string concatenation, and getBytes uses the
			// platform default charset.
			fos.write((customerModel.customerName +",").getBytes());
			fos.write((customerModel.Address +",").getBytes());
			fos.write((customerModel.Email +",").getBytes());
			fos.write((customerModel.Phone +",").getBytes());
			fos.write((customerModel.Latitude +",").getBytes());
			fos.write((customerModel.Longitude +",").getBytes());
			fos.write((customerModel.RowNum +",").getBytes());
			fos.write((customerModel.CustomerId +",").getBytes());
			fos.write((customerModel.ContactPerson +",").getBytes());
			fos.write((customerModel.Fax +",").getBytes());
			fos.write((customerModel.salesmanId +",").getBytes());
			fos.write("]".getBytes());
			fos.close();
			
			
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		
	}
	/**
	 * 读取FIO流
	 */
	private String readFile(String fileName,Activity act)
	{
		try
		{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// The file is read in 1024-byte chunks into memory and decoded with the default
			// charset. Any failure, including a missing file, returns null.
			FileInputStream fis = act.openFileInput(fileName);
			while((len = fis.read(buffer))!= -1)
			{
				bos.write(buffer, 0, len);
			}
			fis.close();
			return new String(bos.toByteArray());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	public String returnFileString(String fileName,Activity act)
	{
		// The read result, which may be null, also replaces the fileStr field.
		fileStr = readFile(fileName,act);
		return fileStr;
	}
	
	public List<Model_customer> returnCustomerModelData(String fileStr) 
	{
		for(int i=0;i<fileStr.length();i++)
		{
			
		}
			
		return list;
	}
}
