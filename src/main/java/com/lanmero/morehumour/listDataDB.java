/*
 * Caches downloaded list text in a local SQLite file, Base64-encoded, in two tables: _type holds
 * the single type list row and _data holds one row per list id. getTypeData compares the version
 * saved in SharePreferenceUtil with a number fetched from a version URL. When that number is
 * newer, it downloads the list, wipes both tables and saves the new version, so every per-list
 * cache is dropped too. getData serves a list from _data by id and downloads it only when no row
 * matches. Each network step prints and swallows its errors, which leaves an empty string.
 */
package com.lanmero.morehumour;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class listDataDB {
	private SQLiteDatabase db;
	private Context context;
	public listDataDB(Context context){
		this.context = context;
		db=context.openOrCreateDatabase("listdata.db", Context.MODE_PRIVATE, null);
	}
	public void close() {
		db.close();
	}
	/**
	 * Sends an HTTP GET to url and parses the body as an int; any exception or non-200 status
	 * leaves the body empty and returns 0. parseInt runs outside the try, so a body that is not a
	 * plain whole number, even one with a trailing newline, throws NumberFormatException to the
	 * caller.
	 */
	public int getUrlVersion(String url) {
		HttpGet httpRequest =new HttpGet(url);
		String res="";
		try {
			HttpClient httpclient=new DefaultHttpClient(); 
			HttpResponse httpResponse=httpclient.execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  
			{
				res= EntityUtils.toString(httpResponse.getEntity());   
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		if (res.length()>0) {
			return Integer.parseInt(res);
		}
		else return 0;
	}
	/**
	 * Returns the type list, from the cache when the stored version is at least the server
	 * version and the cache holds it, else from url. Example: stored -1, server 2 downloads;
	 * stored 3, failed check (0) uses the cache.
	 */
	public String getTypeData(SharePreferenceUtil util,String verurl,String url) {
		// Both tables are created here because the refresh below deletes from _data, which may run
		// before getData has ever created it.
		db.execSQL("CREATE table IF NOT EXISTS _type (_id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT, listid TEXT, time TEXT)");
		db.execSQL("CREATE table IF NOT EXISTS _data (_id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT, listid TEXT, time TEXT)");
		int localver = util.getVer();
		int curver = this.getUrlVersion(verurl);
		String res="";
		if (localver >= curver) {
			Cursor c = db.rawQuery("SELECT * from _type", null); //这就是查 (query) 的SQL

			// If several rows exist, the last one read wins; a refresh leaves only one.
			while (c.moveToNext()) {
				String data_t = c.getString(c.getColumnIndex("data"));

				byte[] resd = android.util.Base64.decode(data_t.getBytes(),android.util.Base64.DEFAULT);
				res = new String(resd);
				
			}
			c.close();
		}
		// An empty cache, as after clear(), is downloaded again.
		if (res.length() == 0) {
			
			HttpGet httpRequest =new HttpGet(url);
			
			try {
				HttpClient httpclient=new DefaultHttpClient(); 
				HttpResponse httpResponse=httpclient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  
				{
				
					res= EntityUtils.toString(httpResponse.getEntity());   
					
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e){
				e.printStackTrace();
			}
			if(res.length()>0){
				// Emptying _data along with _type means a new version makes every list download
				// again through getData.
				db.execSQL("delete from _type");
				db.execSQL("delete from _data");
				byte[] data_t = android.util.Base64.encode(res.getBytes(),android.util.Base64.DEFAULT);
				long time_t = System.currentTimeMillis();
				
				
				db.execSQL("insert into _type (data,listid,time) values(?,?,?)", new Object[]{new String(data_t),"tuwnyun",time_t});
				// The version is saved only after a non-empty download, so a failed fetch is
				// retried on the next call.
				util.setVer(curver);
			}
			
		}
		
		return res;
	}
	public String getData(stypeStruct type) {
		db.execSQL("CREATE table IF NOT EXISTS _data (_id INTEGER PRIMARY KEY AUTOINCREMENT,data TEXT, listid TEXT, time TEXT)");
		Cursor c = db.rawQuery("SELECT * from _data", null); //这就是查 (query) 的SQL
		boolean getFromNet = true;
		String res="";
		while (c.moveToNext()) {
			String id_t = c.getString(c.getColumnIndex("listid"));
			// type.id must be non-null because equals is called on it; with duplicate rows the
			// last match wins.
			if (type.id.equals(id_t)) {
				String data_t = c.getString(c.getColumnIndex("data"));
				getFromNet = false;
				
				byte[] resd = android.util.Base64.decode(data_t.getBytes(),android.util.Base64.DEFAULT);
				res = new String(resd);
			}
		}
		c.close();
		if (getFromNet) {
			
			HttpGet httpRequest =new HttpGet(type.url);
			
			try {
				HttpClient httpclient=new DefaultHttpClient(); 
				HttpResponse httpResponse=httpclient.execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  
				{
				
					res= EntityUtils.toString(httpResponse.getEntity());   
					
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e){
				e.printStackTrace();
			}
			if(res.length()>0){
				// Deleting by listid before the insert keeps one row per list, so the lookup above
				// finds a single match.
				db.execSQL("delete from _data where listid = ?", new Object[]{type.id});
				byte[] data_t = android.util.Base64.encode(res.getBytes(),android.util.Base64.DEFAULT);
				long time_t = System.currentTimeMillis();
				
				
				db.execSQL("insert into _data (data,listid,time) values(?,?,?)", new Object[]{new String(data_t),type.id,time_t});
			}
		}
		return res;
	}
	public void clear() {
		db.execSQL("delete from _data");
		db.execSQL("delete from _type");
	}
}
