/*
 * Appends timestamped SDK messages to a text file under the app's private files directory, and
 * lets callers locate, read or delete that file. One shared instance is created lazily and keeps
 * the context from its first call, while the level threshold is static, so setLogLevel affects
 * every caller. All file methods resolve the same eztokensdklogs/EzTokenSDK_logs.txt path.
 */
package com.telrinia.sdk.eztoken.logging;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EzTokenLogger {
	
	
	private static int logLevel;
	public static boolean enabled = true;
	private Context context;
	private static EzTokenLogger instance;
	private long retentionMillis = 604800000;// 1 week=7days * 24 hours/day *
												// 60 minutes/hour * 60
												// seconds/minute * 1000
												// milliseconds/second
	
	public static EzTokenLogger getInstance(Context context) {
		// Once an instance exists, later calls ignore their context argument and reuse the first
		// one.
		if (instance == null) {
			instance = new EzTokenLogger();
			instance.context  = context;
		}
		
		return instance;
	}
	
	public void log(String message, int inLogLevel) {
		
		// A message is written only when its level is at or below the threshold: with the default
		// threshold of 0, a level 1 message is dropped. Messages that contain the text "null" are
		// skipped too.
		if (inLogLevel>logLevel || message==null || message.length()<=0 || message.indexOf("null")>=0) {
			return;
		}
		
		Date today = new Date();
		
		File filesDir = context.getFilesDir();
		FileWriter f = null;
		
		try {
			File file = new File(filesDir, "eztokensdklogs");
			
			if (!file.exists())
				file.mkdir();
			
			file = new File(file, "EzTokenSDK_logs.txt");
			
			// a new log file starts with its creation time
			if (!file.exists()) {
				f = new FileWriter(file, true);
				long curTime = today.getTime();
				// The header is epoch milliseconds, so after clearLog deletes the file, the next
				// call to log writes a fresh header.
				String logTop = Long.toString(curTime) + "\n";
				f.write(logTop);
			}
			else {
				f = new FileWriter(file, true);
			}
			
			SimpleDateFormat formatter = new SimpleDateFormat("EEE dd/MMM/yyyy-HH:mm:ss");
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			buffer.append("EzTokenSDK");
			buffer.append("]:\t");
			buffer.append(formatter.format(today));
			buffer.append(": ");
			buffer.append(message);
			
			f.write(buffer.toString() + "\n");
			f.flush();
			f.close();
			
			// At threshold 3, each entry is also echoed to standard output.
			if (logLevel==3) 
				System.out.println(buffer.toString());
		}
		catch (IOException e) {
			//TODO: erm no logger for this obviously
			try {
				if (f != null)
					f.close();
			}
			catch (IOException ce) {
			}
		}
	}

	public File getLogFile() {
		File filesDir = context.getFilesDir();
		try {
			File file = new File(filesDir, "eztokensdklogs");
			
			if (!file.exists())
				file.mkdir();
			
			file = new File(file, "EzTokenSDK_logs.txt");
			
			return file;
		}
		catch(Exception e) {
			return null;
		}
	}

	public String getLogFilePath() {
		try {
			// Any failure, including getLogFile returning null, makes this method return null.
			return getLogFile().getCanonicalPath();
		}
		catch(Exception ex) {
			return null;
		}
	}
	
	public void clearLog() {
		try {
			File logFile = getLogFile();
			logFile.delete();
		}
		catch(Exception e) {
			//could not find the logfile
		}
	}
	
	/**
	 * Returns the whole file with each line ending in a newline, or null if the file cannot be
	 * read, for example before anything has been logged.
	 */
	public String readLog() {
		
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(getLogFile()));
			String line;
			while ((line = br.readLine()) != null) {
				sb.append(line);
				sb.append('\n');
			}
	        
			br.close();
			
		}
		catch(Exception ex) {
			try {
				if (br != null)
					br.close();
			}
			catch (IOException ce) {
			}
			return null;
		}
		
        return sb.toString();
	}
	
	
	public void setLogLevel(int inLogLevel) {
		logLevel = inLogLevel;
	}
}
