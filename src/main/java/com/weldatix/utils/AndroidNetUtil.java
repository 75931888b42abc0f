/*
 * Downloads images and posts forms over HTTP. downloadFile first looks for a cached copy under
 * sdPath/image/ named after the last path segment; otherwise it, like downloadFile_1, fetches
 * Urls.main plus the path, decodes one Bitmap, writes it to the cache on a new thread and sends it
 * to the given Handler. sendInfo posts form fields and feeds the XML reply to a SAX handler, which
 * is how InfoHandler_VB and other DefaultHandler subclasses get their data. Errors are printed and
 * swallowed, so the Handler receives no message on failure.
 */
package com.weldatix.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.weldatix.handler.InfoHandler_VB;
import com.weldatix.urls.Urls;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.helpers.DefaultHandler;

public class AndroidNetUtil {

	/**
	 * The cache key is the text after the last slash, e.g. upload/img/a.png is looked up as
	 * image/a.png.
	 */
	public static void downloadFile(final String fileUrl,Handler handler){
		final  String imagename=FileUtils.converPathToName(fileUrl);
		if(FileUtils.isFileExist("image/"+imagename)){
			try {
				Bundle b=new Bundle();
				ArrayList<Bitmap> data=new ArrayList<Bitmap>();
				data.add(FileUtils.getImageSd(imagename));
				b.putParcelableArrayList("value", data);
				b.putString("imgurl", fileUrl);
				Message m=new Message();
				m.setData(b);
				handler.sendMessage(m);
				
				return;
			} catch (IOException e) {
				// If reading the cached file throws, control falls through to the network
				// download.
				e.printStackTrace();
			}
		}
		try {
            // fileUrl is a path relative to Urls.main, and connecting may wait up to one second
            // before timing out.
            URL url = new URL(Urls.main+ fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
            conn.setDoInput(true);  
            conn.setConnectTimeout(1000);  
            conn.setRequestMethod("GET");  
            conn.connect(); 
            
            // The response code is checked at most five times; the first 200 decodes, sends and
            // breaks, and if none is 200 nothing is sent.
            for(int j = 0; j < 5; j ++){
            	if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
	                InputStream is = conn.getInputStream();  
	                // Prefixing image/ does not change the result, which is the same name the
	                // cache check used, so the saved file is found next time.
	                final String filename = FileUtils.converPathToName("image/"+fileUrl);
	                
	                final Bitmap bm = BitmapFactory.decodeStream(is); 
	                // The Bitmap is fully decoded before this thread starts, so closing the stream
	                // below does not affect the write.
	                new Thread(new Runnable() {
						public void run() {
		                    FileOutputStream output = null;
		                    try {
		                      File file=FileUtils.createSdFile("image/"+filename);
		                      output = new FileOutputStream(file);
		                      // Only png and jpg endings are compressed, at quality 75 (ignored
		                      // for PNG); other endings leave an empty file.
		                      if(fileUrl.endsWith("png")){
		                    	  bm.compress(Bitmap.CompressFormat.PNG, 75,output);
		                      }else if(fileUrl.endsWith("jpg")){
		                    	  bm.compress(Bitmap.CompressFormat.JPEG, 75, output);
		                      }
		        		     
						} catch (Exception e) {
					          e.printStackTrace();
					       } finally {
					          try {
					            if (output != null)  {
					              output.close();
					            }
					          } catch (IOException e) {
					              e.printStackTrace();
					           }
						}
	                }}).start();  
	                if(is != null){
	                 is.close(); 
	                }
	                if (conn != null) {  
	                 conn.disconnect();  
	                 }
	                
	                // Same Bundle layout as the cache branch: value holds a one-element Bitmap
	                // list, and imgurl holds the requested path so the receiver can match it.
	                Bundle b=new Bundle();
	                ArrayList<Bitmap> data=new ArrayList<Bitmap>();
	                data.add(bm);
	                b.putParcelableArrayList("value", data);
	                b.putString("imgurl", fileUrl);
	                Message m = new Message();
	                
	                m.setData(b);  
	                handler.sendMessage(m);
	                
	                break;
            	}
	         }   
        } catch (Exception e) { 
            e.printStackTrace(); 
        }
	}
	/**
	 * Always downloads, skipping the cache check, but still writes to image/ under the last path
	 * segment, so a later downloadFile call for the same path finds it.
	 */
	public static void downloadFile_1(final String fileUrl,Handler handler) {       
		   try {
	            URL url = new URL(Urls.main+ fileUrl);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
	            conn.setDoInput(true);  
	            conn.setConnectTimeout(1000);  
	            conn.setRequestMethod("GET");  
	            conn.connect(); 
	            
	            for(int j = 0; j < 5; j ++){
	            	if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
		                InputStream is = conn.getInputStream();  
		                final String filename = FileUtils.converPathToName(fileUrl);
		                
		                final Bitmap bm = BitmapFactory.decodeStream(is); 
		                new Thread(new Runnable() {
							public void run() {
			                    FileOutputStream output = null;
			                    try {
			                      File file=FileUtils.createSdFile("image/"+filename);
			                      output = new FileOutputStream(file);
			                      if(fileUrl.endsWith("png")){
			                    	  bm.compress(Bitmap.CompressFormat.PNG, 75,output);
			                      }else if(fileUrl.endsWith("jpg")){
			                    	  bm.compress(Bitmap.CompressFormat.JPEG, 75, output);
			                      }
			        		     
							} catch (Exception e) {
						          e.printStackTrace();
						       } finally {
						          try {
						            if (output != null)  {
						              output.close();
						            }
						          } catch (IOException e) {
						              e.printStackTrace();
						           }
							}
		                }}).start();  
		                if(is != null){
		                 is.close(); 
		                }
		                if (conn != null) {  
		                 conn.disconnect();  
		                 }
		                
		                Bundle b=new Bundle();
		                ArrayList<Bitmap> data=new ArrayList<Bitmap>();
		                data.add(bm);
		                b.putParcelableArrayList("value", data);
		                b.putString("imgurl", fileUrl);
		                Message m = new Message();
		                
		                m.setData(b);  
		                handler.sendMessage(m);
		                
		                break;
	            	}
		         }   
	        } catch (Exception e) { 
	            e.printStackTrace(); 
	        }
	  }
	/**
	 * Returns InfoHandler_VB.datas: the success code followed by comma-separated text, e.g. 1,ok.
	 */
	public static String sendInfo(String url,List<NameValuePair> nameValuePairs)throws Exception {
		return sendInfo(url, nameValuePairs, new InfoHandler_VB()).datas;
	}
	public static <T extends DefaultHandler> T sendInfo(String url,List<NameValuePair> nameValuePairs,T vb)throws Exception {
		HttpClient httpclient = new DefaultHttpClient();
		
		HttpPost httppost=new HttpPost(url);
		// Form fields are URL-encoded as UTF-8 in the POST body.
		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
		HttpResponse response=httpclient.execute(httppost);
		//解析xml
		SAXParserFactory sf=SAXParserFactory.newInstance();
		// Namespace awareness makes the parser fill localName, which the handlers compare against
		// element names.
		sf.setNamespaceAware(true);
		SAXParser sp=sf.newSAXParser();
		sp.parse(response.getEntity().getContent(), vb);
		// The same handler instance comes back, so callers read the parsed fields from it.
		return vb;
		
	}
}
