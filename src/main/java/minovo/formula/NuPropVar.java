/*
 * A fixpoint variable bound by nu, interned by name through create. Its dual is the mu variable
 * built from the given name, and opname labels it as nu in the expansion text.
 */
package minovo.formula;

// A propositional variable introduced with the nu operator
public class NuPropVar extends PropVar {

    private NuPropVar(String name) {
        super(name);
    }

    // ----
    // UniqManager

    public static NuPropVar create(String name) {
        return (NuPropVar) instances.getInstance(new NuPropVar(name));
    }

    // ----
    // PropVar

    @Override
    protected MuPropVar dualCreate(String name) {
        return MuPropVar.create(name);
    }

    @Override
    String opname() {
        return "nu";
    }

}
