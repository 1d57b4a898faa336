/*
 * Box modal node holding a modality and one operand, built through create; its dual is a Diamond
 * over the operand's dual.
 */
package minovo.formula;

public class Box extends FormNext {
  private Box(Modality m, Formula f) {
    mod = m;
    sub0 = f;
  }

  public static Box create(Modality m, Formula f) {
    return (Box)instances.getInstance(new Box(m, f));
  }

  protected Diamond dual() {
    return Diamond.create(mod, sub0.dual());
  }

  String symbol(String mod) {
    return "[" + mod + "]";
  }
}
