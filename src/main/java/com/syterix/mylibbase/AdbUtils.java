/*
 * Runs shell commands from the app and logs what they print. rootCommand pipes command lines into
 * an su process, and getRootPermission uses it to chmod one path. getRootPermissionNoSu and run
 * exec a command line directly, without su. Every public method is static synchronized on the
 * class, so at most one runs at a time, and getRootPermission can call rootCommand because the
 * lock is reentrant.
 */
package com.syterix.mylibbase;

import android.text.TextUtils;

import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AdbUtils {
	private static Logger Log = Logger.getLogger(AdbUtils.class);

	/**
	 * Wraps the argument in single quotes so the shell takes it literally. Each inner quote
	 * becomes '\'' which closes the quote, adds an escaped quote and reopens it, so a'b becomes
	 * 'a'\''b'.
	 */
	private static String shellQuote(String arg) {
		return "'" + arg.replace("'", "'\\''") + "'";
	}

	/**
	 * Logs an IOException instead of throwing it, so cleanup in a finally block cannot replace the
	 * real outcome; a null argument is ignored.
	 */
	private static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
	}

	private static void releaseProcess(Process process) {
		closeQuietly(process.getOutputStream());
		closeQuietly(process.getInputStream());
		closeQuietly(process.getErrorStream());
		process.destroy();
	}
	
	/**
	 * Grants read, write and execute to everyone on the path through a root shell. A null or empty
	 * path returns false without starting su.
	 */
	public static synchronized boolean getRootPermission(String path){
		boolean result = false;
		if(!TextUtils.isEmpty(path)){
			result = rootCommand(new String[] {"chmod 777 "+shellQuote(path)});
		}
		if(result){
			Log.info("ROOT SUC");
		}else{
			Log.info("ROOT REE");
		}
		return result;
	}

    /**
     * Runs chmod under the app's own user; Runtime.exec splits this string on whitespace into
     * arguments.
     */
    public static synchronized boolean getRootPermissionNoSu(String path){
        boolean result = false;
        if(!TextUtils.isEmpty(path)){
            try {
                String pathEx = "chmod 777 "+path;
                Process process = Runtime.getRuntime().exec(pathEx);
                try {
                    process.waitFor();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    releaseProcess(process);
                }
                // Reached whenever exec started the process: the exit status is never read, and an
                // interrupted wait also ends up here.
                result = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(result){
            Log.info("ROOT SUC");
        }else{
            Log.info("ROOT REE");
        }
        return result;
    }

	/**
	 * Writes each element to su's stdin as one line, then exit, so all commands run in order in
	 * one root shell. It then reads stderr to the end and then stdout, with each line prefixed >>
	 * for the log. It returns true if nothing threw, since no exit status is checked. An empty
	 * array returns false without starting su, and a null array throws NullPointerException here.
	 */
	public static synchronized boolean rootCommand(String[] command){
		boolean result = false;
		Process process = null;
		if(command.length > 0){
			DataOutputStream os = null;
			BufferedReader br = null; 
			BufferedReader reader = null;
			try{
				process = Runtime.getRuntime().exec("su");
				os = new DataOutputStream(process.getOutputStream());
				br = new BufferedReader(new InputStreamReader(process.getErrorStream()));
				reader = new BufferedReader(new InputStreamReader(process.getInputStream()));  
				for(String c1:command){
					os.writeBytes(c1+"\n");
					os.flush();
					Log.info(">>"+c1+"\n");
				}
				// Without exit the root shell keeps waiting on stdin, and the reads below would
				// not reach end of stream.
				os.writeBytes("exit\n");
				os.flush();
				Log.info(">>exit");
				String str = "";
				String temp;
				while((temp = br.readLine()) != null && !temp.equals("null")){
					str = str+ ">>"+temp+"\n";
				}
				while((temp = reader.readLine()) != null && !temp.equals("null")){
					str = str+ ">>"+temp+"\n";
				}
				process.waitFor();
				Log.info(str);
				result = true;
			}catch(Exception e){
				ConfigureLog4J.printStackTrace(e, Log);
			}finally{
				try{
					if(os!=null){
						os.close();
					}
					if(br != null){
						br.close();
					}
					if(reader != null){
						reader.close();
					}
					if(process != null){
						process.destroy();
					}
				}catch(Exception e){
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return result;
	}
	/**
	 * Returns stderr lines, the first one prefixed error:, followed by stdout lines, each ending
	 * in a newline. For example, e on stderr and x on stdout give error:e then x. If exec throws
	 * an IOException, the result is an empty string.
	 */
	public synchronized static String run(String command) {  
	    Log.info("run()"+command);
	    String str = "";
	    try {  
            // 执行命令并读取输出
	        Process process = Runtime.getRuntime().exec(command);
	        BufferedReader br = new BufferedReader(new InputStreamReader(process.getErrorStream()));  
	        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));  
	        try {
	        String temp;
	        while((temp = br.readLine()) != null && !temp.equals("null")){
	        	if(!TextUtils.isEmpty(str)){
	        		str = str+temp+"\n";
	        	}else{
	        		str = "error:"+temp+"\n";
	        	}
	        }
	        while((temp = reader.readLine()) != null && !temp.equals("null")){
	        	str = str+temp+"\n";
	        }        
	        } finally {
	        	closeQuietly(br);
	        	closeQuietly(reader);
	        	releaseProcess(process);
	        }
	    } catch (IOException e) {  
            e.printStackTrace();  
	    }  
	
	    Log.info("run() return:"+str);
	    return str;
	}
}
