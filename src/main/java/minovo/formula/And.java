/*
 * Binary conjunction node, built only through create; its dual is a disjunction of the operands'
 * duals.
 */
package minovo.formula;

public class And extends FormAO {
  private String symbol_ = "&";

  private And(Formula f0, Formula f1) {
    sub0 = f0;
    sub1 = f1;
  }

  public static And create(Formula f0, Formula f1) {
    return (And)instances.getInstance(new And(f0, f1));
  }

  protected Or dual() {
    return Or.create(sub0.dual(), sub1.dual());
  }

  String symbol() { return symbol_; }

}
