/*
 * An interned binary disjunction: create returns the stored Or for the operand pair, dual turns it
 * into a conjunction, and symbol supplies the text used when it is printed.
 */
package minovo.formula;

// The disjunction operator
public class Or extends FormAO {

    private String symbol_;

    private Or(Formula sub0, Formula sub1) {
        symbol_ = "|";
        this.sub0 = sub0;
        this.sub1 = sub1;
    }

    public static Or create(Formula sub0, Formula sub1) {
        return (Or) instances.getInstance(new Or(sub0, sub1));
    }

    @Override
    protected And dual() {
        // De Morgan: the dual of a disjunction is the conjunction of the duals of both operands,
        // so the whole subtree is dualised recursively.
        return And.create(sub0.dual(), sub1.dual());
    }


    // ----
    // FormAO

    @Override
    String symbol() {
        return symbol_;
    }

}
