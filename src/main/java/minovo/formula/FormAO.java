/*
 * Base for binary nodes such as And and Or: it stores both operands and builds printing, PropVar
 * collection and length by combining both sides.
 */
package minovo.formula;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class FormAO extends Formula {
  Formula sub0, sub1;

  public Formula getSub0() { return sub0; }
  public Formula getSub1() { return sub1; }

  abstract String symbol();

  /**
   * An operand is bracketed only when it is a binary node of another class, so a & b & c prints
   * flat while a & (b | c) keeps its brackets.
   */
  protected String fString() {
    String s0 = sub0.fString();
    String s1 = sub1.fString();

    if (sub0 instanceof FormAO && ! this.getClass().equals(sub0.getClass())) {
      s0 = "(" + s0 + ")";
    }

    if (sub1 instanceof FormAO && ! this.getClass().equals(sub1.getClass())) {
      s1 = "(" + s1 + ")";
    }

    return s0 + " " + symbol() + " " + s1;
  }

  protected ArrayList<PropVar> pVars() {
    ArrayList<PropVar> pv = sub0.pVars();
    pv.addAll(sub1.pVars());
    return pv;
  }

  public int length0(HashSet<Formula> v) {
    return 1 + sub0.length0(v) + sub1.length0(v);
  }
}
