/*
 * A fixpoint variable bound by mu, interned by name through create. Its dual is the nu variable
 * built from the given name, and opname labels it as mu in the expansion text.
 */
package minovo.formula;

// A propositional variable introduced with the mu operator
public class MuPropVar extends PropVar {

    private MuPropVar(String name) {
        super(name);
    }

    // ----
    // UniqManager

    public static MuPropVar create(String name) {
        return (MuPropVar) instances.getInstance(new MuPropVar(name));
    }
    
    // ----
    // PropVar

    @Override
    protected NuPropVar dualCreate(String name) {
        return NuPropVar.create(name);
    }

    @Override
    String opname() {
        return "mu";
    }

}
