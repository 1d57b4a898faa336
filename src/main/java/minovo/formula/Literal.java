package minovo.formula;

import java.util.ArrayList;
import java.util.HashSet;

// Positive and/or negative literal
public class Literal extends Terminal {

    // A literal is associated with a proposition variable, but is not a proposition variable.
    private boolean positive;

    /**
     * Private so every Literal comes from create and equal literals share one object.
     */
    private Literal(String name, boolean positive) {
        super(name);
	this.positive = positive;
    }

    public boolean getPositive() {
	return positive;
    }
    
    //convert positive and negative literals to
    //positive ones.
    public Literal posLiteral() {
        if (positive) return this;
        else return this.negated();
    }
    
    //toggle the sign of this literal
    public Literal negated() {
        // Built through create, so negating twice gives back the same shared instance.
        return create(name, ! positive);
    }

    // ----
    // UniqManager

    public static Literal create(String name, boolean positive) {
        return (Literal) instances.getInstance(new Literal(name, positive));
    }

    @Override
    public boolean equals_pre(Uniquifiable uniquifiable) {
        // Terminal compares the names; the sign is the only field Literal adds.
        if (! super.equals_pre(uniquifiable) ) return false;
        Literal literal = (Literal) uniquifiable;
        if (this.positive != literal.positive) return false;
        return true;
    }

    // ----
    // Formula

    @Override
    protected Literal dual() {
        return this.negated();
    }

    @Override protected String fString() {
        if (positive) return name;
        else return "!" + name;
    }

    @Override
    protected ArrayList<PropVar> pVars() {
        // A literal contributes no propositional variables; a new empty list is returned on every
        // call.
        return new ArrayList<PropVar>();
    }

    @Override
    public int length0(HashSet<Formula> set) {
        // Always one node; the set is neither read nor updated.
        return 1;
    }
}
