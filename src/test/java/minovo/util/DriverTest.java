package minovo.util;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertTrue;

/**
 * Runs the program on its built-in formula, which is unsatisfiable. Driver constructs the static
 * parser, so this class needs a JVM of its own.
 */
public class DriverTest {

	@Test
	public void printsNoForTheBuiltInFormula() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			Driver.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString(), buf.toString().endsWith("no" + System.lineSeparator()));
	}
}
