/*
 * Holds process-wide logging state that init fills from driver.properties and that log, its level
 * shortcuts and checkLevel read. Logging stays disabled unless the file exists, minovo.debugLevel
 * parses to a non-negative integer, and minovo.debugFile can be opened for writing. Only a later
 * setLevel call can change the threshold, and only after init has enabled logging.
 */
package minovo.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

public class MyLog {

	/**
	 * A negative level means disabled, since log skips any message whose required level is above
	 * it.
	 */
	private static int level = -1;
	private static Properties props = new Properties();
	private static PrintStream debugOut;
		
	public static void init() {
		FileInputStream is;
		try {
			is = new FileInputStream("driver.properties");
		} catch (FileNotFoundException e) {
			System.err.println("File driver.properties not found.  Logging is disabled.");
			return;
		}
		// try-with-resources closes the input stream even when loading fails.
		try (FileInputStream in = is) {
			props.load(in);
		} catch (IOException e) {
			// A failed load is only reported, and the debugLevel lookup still runs on whatever was
			// read.
			System.err.println("IO Exception for driver.properties" + e);
		}
		String debugLevel = props.getProperty("minovo.debugLevel");
		if (debugLevel == null) return;
		int debugLevelInt;
		try {
			debugLevelInt = new Integer(debugLevel);
		} catch (NumberFormatException e) {
			System.err.println("Warning: illegal format in debugLevel.  Logging is disabled.");
			return;
		}
		if (debugLevelInt<0) return;
		
		String debugFile = props.getProperty("minovo.debugFile");
		if (debugFile==null) {
			System.err.println("Warning: debugFile not set.  Logging is disabled.");
			return;
		}
		FileOutputStream debugStream;
		try {
			debugStream = new FileOutputStream(debugFile);
		} catch (IOException e) {
			System.err.println("Warning: Cannot write-open " + debugFile + ".  "+ e);
			System.err.println("Logging is disabled.");
			return;
		}
		debugOut = new PrintStream(debugStream);
		// The level is assigned only after debugOut is open, so an enabled level always has a
		// stream to print to.
		level = debugLevelInt;
	}
	
	public static void setLevel(int level) {
		if( level < 0 ) throw new IllegalArgumentException("MyLog.setLevel: level = "+level);
		// Once init has left logging disabled, setLevel cannot turn it on.
		if (MyLog.level < 0) {
			System.err.println("Warning: setLevel: Logging is disabled.");
			return;
		}
		MyLog.level = level;
	}
	
	public static void log(int levelRequired, Object... args) {
		// With level 20, info (10) and debug (20) print, but debugDetail (30) is dropped.
		if (level < levelRequired) return;
		for (Object arg : args) {
			debugOut.print(arg);
		}
		// Each call writes one line, with the arguments joined without separators.
		debugOut.println("");
	}
	public static void info(Object... args) { log(10, args); }
	public static void debug(Object... args) { log(20, args); }
	public static void debugDetail(Object... args) { log(30, args); }

	public static boolean checkLevel(int levelRequired) { return level>=levelRequired; }
}
