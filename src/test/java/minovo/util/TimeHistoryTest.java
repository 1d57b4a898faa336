/*
 * Checks that TimeHistory.show lists only the points recorded since the latest start, each with
 * its milliseconds.
 */
package minovo.util;

import minovo.formula.Literal;
import minovo.formula.SatCheck;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class TimeHistoryTest {

	@Test
	public void showsEachPointSinceStart() {
		TimeHistory.start();
		TimeHistory.put("discarded");
		// Restarting drops the discarded point, and satisfiable records satcheck finished itself.
		TimeHistory.start();
		new SatCheck(Literal.create("a", true)).satisfiable();
		TimeHistory.put("done");
		String shown = TimeHistory.show();
		// milliseconds right-aligned in 8 columns, then the caption
		String line = "(?=[ \\d]{8} ) *\\d+ ";
		assertTrue(shown, shown.matches(line + "satcheck finished\n" + line + "done\n"));
	}
}
