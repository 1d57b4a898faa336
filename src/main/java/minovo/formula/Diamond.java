/*
 * Diamond modal node holding a modality and one operand, built through create; its dual is a Box
 * over the operand's dual.
 */
package minovo.formula;

public class Diamond extends FormNext {
  private Diamond(Modality m, Formula f) {
    mod = m;
    sub0 = f;
  }

  public static Diamond create(Modality m, Formula f) {
    return (Diamond)instances.getInstance(new Diamond(m, f));
  }

  protected Box dual() {
    return Box.create(mod, sub0.dual());
  }

  String symbol(String mod) {
    return "<" + mod + ">";
  }
}
