/*
 * Prints log lines to standard output. Each message is split into chunks of at most 1024
 * characters. Every chunk is printed with a prefix letter (I, D or E), the class name, a nanoTime
 * stamp shared by all chunks of one call, and the chunk text.
 */
package com.syterix.mylibprintlog;

public class Logger {
	private Class<?> clazz;
	
	public static boolean useLog4j = false;
	
	public static Logger getLogger(Class<?> clazz){
		Logger log = new Logger();
		log.clazz = clazz;
		return log;
	}
	
	public void info(String format, Object... args) {
		info( String.format(format, args) );
	}
	
	public void info(String msg){
		if(null==msg) {
			msg = "NULL";
		}
		long no = System.nanoTime();
		// A 2500-character message prints three lines, covering 0-1024, 1024-2048 and 2048-2500.
		// An empty message prints nothing.
		for(int i=0; i<msg.length(); i+=1024){
			int end = (i+1024) > msg.length() ? msg.length() : (i+1024);
			System.out.print("I/"+ clazz.getName() +"."+ no +":"+ msg.substring(i, end) + "\n");
		}
	}
	
	public void debug(String format, Object... args) {
		debug( String.format(format, args) );
	}
	
	public void debug(String msg){
		if(null==msg) {
			msg = "NULL";
		}
		long no = System.nanoTime();
		for(int i=0; i<msg.length(); i+=1024) {
			int end = (i+1024) > msg.length() ? msg.length() : (i+1024);
			System.out.print("D/"+ clazz.getName() +"."+ no +":"+ msg.substring(i, end) + "\n");
		}
	}
	
	public void error(String format, Object... args) {
		error( String.format(format, args) );
	}
	
	public void error(String msg) {
		if (null == msg) {
			msg = "NULL";
		}
		long no = System.nanoTime();
		for(int i=0; i<msg.length(); i+=1024) {
			int end = (i + 1024) > msg.length() ? msg.length() : (i + 1024);
			System.out.print("E/"+ clazz.getName() +"."+ no +":"+ msg.substring(i, end) + "\n");
		}
	}
	
}
