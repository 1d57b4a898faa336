/*
 * Checks what parse returns for formula text: the structure, ParseException on malformed input,
 * SatCheck's verdict, the printed forms and length, and the error for alternating fixpoints.
 * assertSame expects the create methods to return one shared object for equal structure.
 */
package minovo.formula;

import minovo.parser.AFEParser;
import minovo.parser.ASTroot;
import minovo.parser.ParseException;
import minovo.util.TimeHistory;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.StringReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Formula text through AFEParser, ASTroot.toFormula and SatCheck, as Driver joins them. Variable
 * names are interned for the whole JVM, so every let here binds a name of its own.
 */
public class SatCheckTest {

	@BeforeClass
	public static void setUp() {
		// The parser is static: constructed once, then ReInit for each text.
		new AFEParser(new StringReader(""));
		TimeHistory.start();
	}

	static Formula parse(String text) throws ParseException {
		// ReInit moves the static parser onto this text before root() parses it.
		AFEParser.ReInit(new StringReader(text));
		return ((ASTroot) AFEParser.root()).toFormula();
	}

	static boolean sat(String text) throws ParseException {
		return new SatCheck(parse(text)).satisfiable();
	}

	@Test
	public void parsesPrecedenceConverseAndNegation() throws ParseException {
		Formula a = Literal.create("a", true);
		Formula b = Literal.create("b", true);
		Formula c = Literal.create("c", true);
		// & binds tighter than |, so the text parses as a | (b & c).
		assertSame(Or.create(a, And.create(b, c)), parse("a | b & c"));
		// The negation is pushed inward, so !(b | [q]true) becomes !b & <q>false, and the converse
		// <-p> is the modality built with false.
		assertSame(And.create(Diamond.create(Modality.create("p", false), a),
				And.create(Literal.create("b", false), Diamond.create(Modality.create("q", true), PropConst.fFalse))),
				parse("<-p>a & !(b | [q]true)"));
	}

	@Test
	public void syntaxErrorsThrowParseException() {
		for (String text : new String[] { "a &", "(a | b" }) {
			try {
				parse(text);
				fail(text);
			} catch (ParseException e) {
				// expected
			}
		}
	}

	@Test
	public void decidesSatisfiability() throws ParseException {
		assertTrue(sat("a"));
		assertEquals(false, sat("a & !a"));
		assertEquals(false, sat("!true"));
		assertTrue(sat("false | b"));
		assertEquals(false, sat("<p>a & [p]!a"));
		assertEquals(false, sat("[p]false & <p>true"));
		// The p-successor looks back along -p to this state, where a holds, so [-p]!a fails, while
		// [-p]a in the next case holds.
		assertEquals(false, sat("a & <p>[-p]!a"));
		assertTrue(sat("a & <p>[-p]a"));
		// A least fixpoint of <p>x1 has no finite unfolding, while the nu version is met by an
		// endless p-path.
		assertEquals(false, sat("let x1 = mu <p>x1 in x1 end"));
		assertTrue(sat("let x2 = nu <p>x2 in x2 end"));
		assertTrue(sat("let x3 = mu (a | <p>x3) in x3 end & [p]!a & !a"));
		assertEquals(false, sat("let x4 = mu (a | <p>x4) in x4 end & !(let y4 = mu (a | <p>y4) in y4 end)"));
		// mu [p]x5 admits only finite p-paths, while nu <p>y5 demands an infinite one.
		assertEquals(false, sat("let x5 = mu ([p]x5) in x5 end & (let y5 = nu (<p>y5) in y5 end)"));
	}

	@Test
	public void showsFormulas() throws ParseException {
		assertEquals("!a | [p]!b", parse("!(a & <p>b)").toString());
		Formula f = parse("let x6 = mu (a | <p>x6) in x6 end");
		assertEquals("x6\n  x6 =_(mu) a | <p>x6\n", f.toString(Formula.TSOpt.detailed));
		// x6, then <p> and x6 again, whose expansion is counted once
		assertEquals(3, parse("let x7 = mu <p>x7 in x7 end").length());
	}

	@Test
	public void rejectsAlternation() throws ParseException {
		// The nu variable y8 refers to the enclosing mu variable x8 inside x8's own body, so
		// SatCheck rejects it.
		Formula f = parse("let x8 = mu (a | <p>(let y8 = nu (x8 & <q>y8) in y8 end)) in x8 end");
		try {
			new SatCheck(f).satisfiable();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Alternation detected in "));
		}
	}
}
