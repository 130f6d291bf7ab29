/*
 * Wraps Android logging under one tag behind an on/off switch, and also appends timestamped
 * messages to a size-rotated text file under the shared storage root. The switch is copied from
 * Global.printLog when the class is initialized, so later changes to that field have no effect
 * here. After that, only setPrintLog changes the switch.
 */
package com.welmerex.mobiark.mdm.util;

import android.util.Log;

import com.welmerex.mobiark.mdm.os.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

public class LogMDM  {
	
	public static final String LOGTAG = "MDMService";

	public static boolean printLog = Global.printLog;
	
	public static void setPrintLog(boolean printer) {
		printLog = printer;
	}

	public static void v(String logMe){
		if(printLog){
			Log.v(LOGTAG,logMe);
		}
	}
	
	public static void e(String logMe){
		if(printLog){
			Log.e(LOGTAG,logMe);
		}
	}
	
	public static void e(String logMe, Exception ex){
		if(printLog){
			Log.e(LOGTAG,logMe,ex);
		}
	}
	
	public static void i(String logMe){
		if(printLog){
			Log.i(LOGTAG,logMe);
		}
	}
	
	public static void w(String logMe){
		if(printLog){
			Log.w(LOGTAG,logMe);
		}
	}
	
	public static void d(String logMe){
		if(printLog){
			Log.d(LOGTAG,logMe);
		}
	}

	/**
	 * Synchronized so that rotation, creation and appending by concurrent callers do not
	 * interleave. Each of the three stages catches and logs its own exceptions, so a failure in
	 * one stage does not stop the next.
	 */
	public static synchronized void debugMessage(String logMessage) {
		i(logMessage);
		if (printLog) {
			String rootPath = Global.getFileRootPath();
			File fi = new File(rootPath);
			if (!fi.exists()) {
				fi.mkdirs();
			}else{
				// A plain file sitting at the root path is deleted and replaced by a directory, so
				// the log file can be created inside it.
				if(fi.isFile()){
					fi.delete();
					fi.mkdirs();
				}
			}
			
			File fi1 = new File(rootPath + "mdmLog.txt");
			try {
				// Rotate the log once it exceeds 5 MB
				if (fi1.length() > (5 * 1024 * 1024)) {
					// Only one backup name, mdmLog.txt.1, is used.
					File nfi = new File(rootPath + "mdmLog.txt.1");
					fi1.renameTo(nfi);
					fi1 = new File(rootPath + "mdmLog.txt");
					fi1.delete();
				}
			} catch (Exception e) {
				e("LogMDM.debugMessage_Exception1="+e.getMessage());
			}
			
			try {
				if (!fi1.exists()) {
					 boolean isSuc = fi1.createNewFile();
					 if(!isSuc){
						 v("LogMDM.debugMessage_isSuc="+isSuc);
					 }
				}
			} catch (Exception e) {
				e("LogMDM.debugMessage_Exception2="+e.getMessage());
			}
			
			try{
	            FileOutputStream os = new FileOutputStream(fi1, true);
	            StringBuffer sb = new StringBuffer();
	            String strTime = Utils.getCurrentDateAndTime(0L);
	            // Each record is four spaces, the timestamp, three spaces, the message, four
	            // spaces and then CRLF.
	            sb.append("    "+strTime);
	            sb.append("   "+logMessage).append("    ");
	            sb.append("\r\n");
	            try {
	                os.write(sb.toString().getBytes("UTF-8"));
	            } catch (UnsupportedEncodingException e) {
	                // Falls back to the platform default charset if UTF-8 is reported unsupported.
	                os.write(sb.toString().getBytes());
	            } finally {
	                os.close();
	            }
			}catch(Exception e){
				e("LogMDM.debugMessage_Exception3="+e.getMessage());
			}
		}

	}
	
}
