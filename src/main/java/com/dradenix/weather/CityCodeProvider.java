/*
 * Loads a comma-separated, GB2312-encoded raw resource into three parallel lists while it is being
 * built, then answers lookups from them. Each line adds up to three tokens, one per list, so index
 * i matches across the lists only while every line has all three fields. lookupCode scans the
 * names, and getProvinceNames reads the leading rows whose parent id is "0".
 */
package com.dradenix.weather;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Description:  从外部数据城市代码文件转存到内部存储
 */
final class CityCodeProvider {
	ArrayList<String> parentIds = null;
	ArrayList<String> codes = null;
	ArrayList<String> names = null;
	
	static private long now(){
		Date nownow = new Date();
	    return nownow.getTime();
	};

	public CityCodeProvider(Context context){
		// The capacity only sizes the backing arrays up front; the lists still grow past it.
		parentIds = new ArrayList(2680);
		codes = new ArrayList(2680);
		names = new ArrayList(2680);
		
		InputStream is = null;
		BufferedReader fs;
		try{
			is = context.getResources().openRawResource(R.drawable.citydefines);
			fs = new BufferedReader(new InputStreamReader(is, "GB2312"));  
		}catch(Exception ex){
			// When opening fails, the constructor returns with all lists empty, so lookupCode
			// returns "0" and getProvinceNames returns an empty list.
			if(is != null){
				try{
					is.close();
				}catch(Exception exc){
					
				}
			}
			Log.d("weather-----------", "CCityCodeProvider::CCityCodeProvider load file error :" + ex.getMessage());
			return;
		}
		
		try{
			long sStart = now();
			String strStr = ""; 

			// 每行格式：上级ID,城市代码,城市名
			while ((strStr = fs.readLine()) != null) {
				StringTokenizer strToken = new StringTokenizer(strStr, ",");  
				if(strToken.hasMoreTokens()){
					parentIds.add(strToken.nextToken());
				}
				if(strToken.hasMoreTokens()){
					codes.add(strToken.nextToken());
				}
				if(strToken.hasMoreTokens()){
					names.add(strToken.nextToken());
				}
			}

			long sEnd = now();
			Log.d("weather-----------", " Used time = " + (sEnd - sStart));
			fs.close();
		}catch(Exception ex){
			Log.d("weather-----------", "CCityCodeProvider::CCityCodeProvider read file error :" + ex.getMessage());
		}finally{
			if(is != null){
				try{
					is.close();
				}catch(Exception exc){
					
				}
			}
			try{
				fs.close();
			}catch(Exception exc1){
				
			}
		};
	};
	
	
	public final String lookupCode(final String name){
		for(int i=0; i < names.size(); ++i){
			// A linear scan where the first equal name wins, so duplicate names resolve to the
			// earliest code.
			if(names.get(i).equals(name)){
				return codes.get(i);
			}
		}
		return "0";
	};
	
	public final ArrayList getProvinceNames(){
		ArrayList result = new ArrayList();
		
		for(int i=0; i < parentIds.size(); ++i){
			// Stops at the first row with any other parent id, so province rows must lead the
			// file; for example, parent ids 0,0,5,0 yield only the first two names.
			if("0".equals(parentIds.get(i))){
				result.add(names.get(i));
			}else{
				break;
			}
		}
		
		return result;
	}	
}
