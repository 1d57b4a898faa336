/*
 * Records captioned timestamps as millisecond offsets from the moment start was called and renders
 * them as text, one per line.
 */
package minovo.util;

import java.util.ArrayList;
import java.util.Iterator;

public class TimeHistory {

	private static ArrayList<TimePoint> timeHistory = null;
	private static long startTime;
	
	public static void start() {
		// start must run before put or show, which otherwise hit a null list.
		timeHistory = new ArrayList<TimePoint>();
		startTime = System.currentTimeMillis();
	}
	
	public static void put(String s) {
		long tCurrent = System.currentTimeMillis();
		timeHistory.add(new TimePoint(s, tCurrent-startTime));
	}
	
	public static String show() {
		String summary = "";
		Iterator<TimePoint> it = timeHistory.iterator();
		while (it.hasNext()) {
			TimePoint tp = it.next();
			summary += tp.toString() + "\n";
		}
		return summary;
	}
	
	public static class TimePoint {
		private String caption;
		private long time;
		public TimePoint(String c, long t) {
			caption = c;time = t;
		}
		@Override
		public String toString() {
			// right-align the time in an 8-character column
			String s = ""+time;
			s = "        " + s;
			// Pads on the left and keeps the last eight characters, e.g. 1234 becomes "    1234".
			s =	s.substring(s.length()-8);
			return s + " " + caption;
		}
		
	}
	
}
