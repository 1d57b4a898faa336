/*
 * Runs a one-shot satisfiability check: it prepares logging and timing, parses a fixed formula
 * held in a string literal, converts the parse tree to a Formula, and prints "yes" or "no" for
 * whether SatCheck finds it satisfiable.
 */
package minovo.util;

import minovo.formula.Formula;
import minovo.formula.SatCheck;
import minovo.parser.AFEParser;
import minovo.parser.ASTroot;
import minovo.parser.ParseException;

import java.io.StringReader;

public class Driver {
	public static void main(String[] args) throws ParseException {
		//
		// Set things up
		//
		MyLog.init();
		// Starting the clock here puts any later TimeHistory entries relative to program start.
		TimeHistory.start();

		// get the input data as a string
		new AFEParser(new StringReader(" ((let y8 = mu ((<-s>varx & <p>type & <o>student))  | <d>y8 in y8 end) & (let z9 = mu ((<-s>varx & <p>registeredat & <o>vary))  | <d>z9 in z9 end) & (let z2 = mu ((<-s>varx & <p>placeofbirth & <o>varz))  | <d>z2 in z2 end) & (let x3 = mu ((<-s>vary & <p>type & <o>university))  | <d>x3 in x3 end) & (let y2 = mu ((<-s>vary & <p>locatedat & <o>varz))  | <d>y2 in y2 end) & (let y9 = mu ((<-s>varz & <p>type & <o>city))  | <d>y9 in y9 end)) & !((let z4 = mu ((<-s>varx & <p>type & <o>student))  | <d>z4 in z4 end) & (let z8 = mu ((<-s>varx & <p>registeredat & <o>vary))  | <d>z8 in z8 end) & (let x7 = mu ((<-s>vary & <p>type & <o>university))  | <d>x7 in x7 end) & (let y5 = mu ((<-s>varx & <p>placeofbirth & <o>varz))  | <d>y5 in y5 end) & (let y4 = mu ((<-s>varz & <p>type & <o>city))  | <d>y4 in y4 end) & (let y1 = mu ((<-s>vary & <p>locatedat & <o>varz))  | <d>y1 in y1 end))"));
		// The tree is read through the static root() accessor rather than from the parser
		// instance, so the parser must be constructed first.
		ASTroot root = (ASTroot) AFEParser.root();
		Formula afeFormula = root.toFormula();
		SatCheck satCheck = new SatCheck(afeFormula);
		// A parse error surfaces as the ParseException declared on main.
		boolean sat = satCheck.satisfiable();
		System.out.println(sat ? "yes" : "no");
	}
}
