/*
 * Base for one-operand modal nodes such as Box and Diamond: it adds the modality to the equality
 * check and prints the modal prefix before the operand.
 */
package minovo.formula;

import java.util.ArrayList;
import java.util.HashSet;

public abstract class FormNext extends Formula {
  Modality mod;
  Formula sub0;

  public Formula getSub0() { return sub0; }

  /**
   * The base check compares only the class and operand identity, so this extra test keeps nodes
   * with different modalities apart.
   */
  public boolean equals_pre(Uniquifiable r) {
    if (! super.equals_pre(r)) return false;
    FormNext p = (FormNext)r;
    if (!mod.equals(p.mod)) return false;
    return true;
  }

  abstract String symbol(String mod);

  protected String fString() {
    String s0 = sub0.fString();

    // A binary operand is bracketed so the prefix covers all of it: prefix then (a & b).
    if (sub0 instanceof FormAO) {
      s0 = "(" + s0 + ")";
    }

    return symbol(mod.toString()) + s0;
  }

  protected ArrayList<PropVar> pVars() {
    return sub0.pVars();
  }

  Modality getMod() { return mod; }

  public int length0(HashSet<Formula> v) {
    return 1 + sub0.length0(v);
  }
}
