/*
 * The two boolean constants, held as the two static fields. Each is its own dual partner, has no
 * propositional variables and counts as length 1.
 */
package minovo.formula;

import java.util.ArrayList;
import java.util.HashSet;

// A constant proposition (i.e. true or false)
public class PropConst extends Terminal {

    // There are only two constants.
    public static final PropConst fTrue = new PropConst("true");
    /**
     * The constructor is private and only these two fields call it, so fTrue and fFalse are the
     * only instances.
     */
    public static final PropConst fFalse = new PropConst("false");

    private PropConst(String name) {
        super(name);
    }

    @Override
    protected PropConst dual() {
        // Anything not equal to fTrue is taken as false, so the dual swaps the two constants.
        if (this.equals(fTrue)) return fFalse;
        else return fTrue;
    }

    @Override protected String fString() {
        return name;
    }

    @Override
    protected ArrayList<PropVar> pVars() {
        return new ArrayList<PropVar>();
    }

    @Override
    public int length0(HashSet<Formula> set) {
        return 1;
    }

}
