/*
 * A fixpoint variable whose body is stored once as its expansion. dual builds the partner variable
 * named name + ".dual" and gives it the dual of this expansion. length0 follows the expansion,
 * using the shared set to stop at a variable it has already counted.
 */
package minovo.formula;

import minovo.util.MyLog;

import java.util.ArrayList;
import java.util.HashSet;

// A propositional variable.
public abstract class PropVar extends Terminal {

    private Formula expansion;

    protected PropVar(String name) {
        super(name);
	expansion = null;
    }

    //set the expansion of this propositional
    //variable if it is not already set.
    public void setExpansion(Formula expansion) {
	MyLog.debug("setExpansion: ", this.name);
        // The expansion may be set only once, and never to null.
        if (this.expansion != null) throw new IllegalStateException("setExpansion: already set");
        if (expansion == null) throw new NullPointerException("setExpansion");
        this.expansion = expansion;
    }

    //return the expansion of this prop variable
    public Formula getExpansion() {
        if (expansion == null) throw new IllegalStateException("getExpansion: null");
        return expansion;
    }

    @Override
    public PropVar dual() {
	// dual needs the expansion, because the partner variable's expansion is derived from it.
	if (this.expansion == null) throw new IllegalStateException("Propvar.dual");
        // For a variable named X the partner is named X.dual, with the mu and nu kinds swapped by
        // dualCreate.
        PropVar dualVar = dualCreate(name + ".dual");
        if (dualVar.expansion == null) {
            // A non-null placeholder is stored before the expansion is dualised. If the expansion
            // refers back to this variable and create returns the same partner object for the same
            // name, the inner dual() sees a set expansion and stops instead of recursing without
            // end.
            dualVar.expansion = this;
            dualVar.expansion = this.expansion.dual();
        }
        return dualVar;
    }

    // to be implemented in subclasses
    protected abstract PropVar dualCreate(String name);

    @Override protected String fString() {
        return name;
    }

    @Override
    protected ArrayList<PropVar> pVars() {
        ArrayList<PropVar> result = new ArrayList<PropVar>();
        result.add(this);
        return result;
    }

    // for debugging
    // to be implemented in subclasses
    abstract String opname();
    String expToString() {
        String str = this.expansion == null ? "(null)" : expansion.toString(TSOpt.brief);
        return this.name + " =_(" + opname() + ") " + str;
    } 

    @Override
    public int length0(HashSet<Formula> set) {
	// A variable already in the set counts as 1 and is not expanded again. This keeps a cycle such
	// as X whose expansion mentions X finite.
	if (set.contains(this)) return 1;
        else {
	    set.add(this);
	    return 1 + this.expansion.length0(set);
	}
    }

}
