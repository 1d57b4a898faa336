package minovo.util;

import minovo.formula.And;
import minovo.formula.Diamond;
import minovo.formula.Literal;
import minovo.formula.Modality;
import minovo.formula.SatCheck;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * MyLog.init reads driver.properties from the working directory, which Surefire sets under
 * target/. MyLog's state is static and a good init cannot be undone, so the bad settings run
 * first (methods in name order) and the class runs in a JVM of its own.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyLogTest {

	private static final File PROPS = new File("driver.properties");

	private static String initWith(String props) throws IOException {
		if (props == null) PROPS.delete();
		else Files.write(PROPS.toPath(), props.getBytes(StandardCharsets.ISO_8859_1));
		PrintStream err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setErr(new PrintStream(buf, true));
		try {
			MyLog.init();
		} finally {
			System.setErr(err);
		}
		return buf.toString();
	}

	/** Later test classes share the working directory; they must run with logging off. */
	@AfterClass
	public static void removeSettings() {
		PROPS.delete();
	}

	@Test
	public void a_badSettingsWarnAndLeaveLoggingOff() throws IOException {
		// no file; a level that is not a number; a level but no debugFile
		for (String props : new String[] { null, "minovo.debugLevel=debug\n", "minovo.debugLevel=20\n" }) {
			String err = initWith(props);
			assertTrue(props + ": " + err, err.contains("Logging is disabled."));
			assertFalse(props, MyLog.checkLevel(10));
		}
	}

	@Test
	public void b_level20LogsDebugButNoDetail() throws IOException {
		assertEquals("", initWith("minovo.debugLevel=20\nminovo.debugFile=debug.log\n"));
		TimeHistory.start();
		Literal a = Literal.create("a", true);
		new SatCheck(And.create(a, Diamond.create(Modality.create("p", true), a))).satisfiable();
		String log = new String(Files.readAllBytes(new File("debug.log").toPath()), StandardCharsets.ISO_8859_1);
		assertTrue(log.contains("BDDManager.register"));
		assertFalse(log.contains("Closure.tarjan: stack"));
	}
}
