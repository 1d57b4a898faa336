package minovo.parser;

import minovo.formula.And;
import minovo.formula.Box;
import minovo.formula.Diamond;
import minovo.formula.Formula;
import minovo.formula.Literal;
import minovo.formula.Modality;
import minovo.formula.MuPropVar;
import minovo.formula.NuPropVar;
import minovo.formula.Or;
import minovo.formula.PropConst;
import minovo.formula.PropVar;

import java.util.HashMap;

/**
 * Root of the tree that AFEParser.root() builds; toFormula turns it into a formula in negation
 * normal form.
 */
public class ASTroot extends SimpleNode {

	public ASTroot(int id) {
		super(id);
	}

	public ASTroot(AFEParser p, int id) {
		super(p, id);
	}

	public Formula toFormula() {
		return toFormula((SimpleNode) jjtGetChild(0), true, new HashMap<String, PropVar>());
	}

	/**
	 * Builds n, negated when positive is false: the negation is pushed down to the literals, and a
	 * bound variable under it becomes its dual. bound maps the names of the enclosing lets to their
	 * variables.
	 */
	private static Formula toFormula(SimpleNode n, boolean positive, HashMap<String, PropVar> bound) {
		if (n instanceof ASTNot) {
			return toFormula((SimpleNode) n.jjtGetChild(0), ! positive, bound);
		}
		if (n instanceof ASTAnd || n instanceof ASTOr) {
			// Under a negation, & and | swap.
			boolean and = (n instanceof ASTAnd) == positive;
			Formula f = toFormula((SimpleNode) n.jjtGetChild(0), positive, bound);
			for (int i = 1; i < n.jjtGetNumChildren(); ++i) {
				Formula g = toFormula((SimpleNode) n.jjtGetChild(i), positive, bound);
				f = and ? And.create(f, g) : Or.create(f, g);
			}
			return f;
		}
		if (n instanceof ASTDiamond || n instanceof ASTBox) {
			Modality m = (Modality) n.jjtGetValue();
			Formula f = toFormula((SimpleNode) n.jjtGetChild(0), positive, bound);
			return (n instanceof ASTDiamond) == positive ? Diamond.create(m, f) : Box.create(m, f);
		}
		if (n instanceof ASTTrue || n instanceof ASTFalse) {
			return (n instanceof ASTTrue) == positive ? PropConst.fTrue : PropConst.fFalse;
		}
		if (n instanceof ASTLet) {
			String name = (String) ((SimpleNode) n.jjtGetChild(0)).jjtGetValue();
			PropVar x = "mu".equals(n.jjtGetValue()) ? MuPropVar.create(name) : NuPropVar.create(name);
			HashMap<String, PropVar> inner = new HashMap<String, PropVar>(bound);
			inner.put(name, x);
			// The body is built unnegated; x.dual() takes the dual of it where x stands negated.
			x.setExpansion(toFormula((SimpleNode) n.jjtGetChild(1), true, inner));
			return toFormula((SimpleNode) n.jjtGetChild(2), positive, inner);
		}
		// ASTId: a bound variable, or else an atomic proposition
		String name = (String) n.jjtGetValue();
		PropVar x = bound.get(name);
		if (x == null) return Literal.create(name, positive);
		return positive ? x : x.dual();
	}
}
