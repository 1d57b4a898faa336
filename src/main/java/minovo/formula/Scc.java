package minovo.formula;

import java.util.ArrayList;
import java.util.HashSet;

//represents a Strongly connected component of a formula's
// formula graph.
public class Scc {

    // ----
    // Data

    private ArrayList<Formula> formulas;

    /**
     * Filled by add, then fix runs once; afterwards the SCC is frozen and most getters require it.
     */
    private boolean fixed;

    /**
     * Positive forms of modalities that occur in both directions among the SCC's FormNext
     * formulas.
     */
    private HashSet<Modality> bMod;
    private ArrayList<FormNext> bForm;

    private boolean inDmu;

    // ----
    // Public

    Scc() {
        formulas = new ArrayList<Formula>();
        fixed = false;
        bMod = new HashSet<Modality>();
        bForm = new ArrayList<FormNext>();
    }

    //add a formula to this Scc if it is not already fixed.
    boolean add(Formula next) {
        if (fixed) throw new IllegalStateException("Scc.add: already fixed.");
        return formulas.add(next);
    }

    //Compute bMod and bForm for this SCC and check
    //that mu and nu proposition variables are not
    //mixed in the scc.

    //After this method is called, no changes can be
    //made to this scc.
    void fix() throws MixedSccException {
        if (fixed) throw new IllegalStateException("Scc.fix: already fixed");

        boolean foundPropVar = false; //true iff propVar has been encountered
        boolean foundMuPropVar = false; //true iff muPropVar has been encountered

        //compute bMod: modalities that appear in both directions
        HashSet<Modality> seenMods = new HashSet<Modality>();
        for (Formula form : formulas) {
            if (form instanceof FormNext) {
                FormNext next = (FormNext) form;
                Modality mod = next.getMod();
                Modality modPos = mod.positive();
                // Only the second direction triggers, e.g. <a> then [-a] adds a; two formulas in
                // the same direction add nothing.
                if (seenMods.contains(mod.reverse())) {
                    //There have been other modalities in <> or [] in this SCC with the same name and the opposite direction.
                    bMod.add(modPos);
                }
                seenMods.add(mod);
            }

            if (form instanceof PropVar) {
                if (form instanceof MuPropVar) {
                    // The first variable decides the kind; e.g. nu X followed by mu Y throws here.
                    if (foundPropVar && !foundMuPropVar) throw new MixedSccException();
                    foundMuPropVar = true;
                }
                else {
                    // A nu variable after a mu variable throws.
                    if (foundPropVar && foundMuPropVar) throw new MixedSccException();
                }
                foundPropVar = true;
            }

        }


        //compute bForm
        for (Formula form : formulas) {
            // A second pass because bMod is complete only after the first, so earlier formulas
            // whose modality joins bMod later are still included.
            if (form instanceof FormNext) {
                FormNext next = (FormNext) form;
                Modality modPos = next.getMod().positive();
                if (bMod.contains(modPos)) {
                    bForm.add(next);
                }
            }
        }

        fixed = true;
        // True iff the SCC has a mu variable, and then, by the check above, only mu variables.
        inDmu = foundMuPropVar;
    }

    //return true iff the component belongs to Dmu.
    //An exception is thrown if this scc is not fixed.
    boolean isInDmu() {
        if (! fixed) throw new IllegalStateException("Scc.isInDmu: not fixed.");
        return inDmu;
    }

    // return null if this scc has more than one formula or
    // does not consist of a Literal
    // return the literal if it has one formula and it is
    // a literal.
    Literal getLiteral() {
        if (! fixed) throw new IllegalStateException("Scc.getLiteral: not fixed.");
        // Null unless the SCC is exactly one Literal.
        if (formulas.size() != 1) return null;
        Formula form0 = formulas.get(0);
        if (form0 instanceof Literal) return (Literal) form0;
        else return null;
    }

    //Return the formulas of the component that are instances of FormNext.
    //The returned list is new, but the formulas are shared.
    public ArrayList<FormNext> getLean() {
        if (! fixed) throw new IllegalStateException("Scc.getLean: not fixed.");
        ArrayList<FormNext> result = new ArrayList<FormNext>();
        for (Formula formula : formulas) {
            if (formula instanceof FormNext) result.add((FormNext) formula);
        }
        return result;
    }

    //return the number of FormNext formulas in BForm in this Scc.
    public int getNumBForm() {
        // Does not check fixed; before fix it returns 0.
        return bForm.size();
    }

    //return the list of FormNext whose modality is in bMod.
    //An exception is thrown if this scc is not fixed.
    ArrayList<FormNext> getBForm() {
        if (! fixed) throw new IllegalStateException("Scc.getBForm: not fixed.");
        // Returns the live list, not a copy, unlike getLean.
        return bForm;
    }

    public boolean contains(Formula form) {
        return formulas.contains(form);
    }

    public ArrayList<Box> boxesWithModality(Modality modality) {
        ArrayList<Box> result = new ArrayList<Box>();
        for (Formula formula : formulas) {
            if (! (formula instanceof Box)) continue;
            Box box = (Box) formula;
            // Direction counts: a reversed modality is a different instance and does not match.
            if (modality.equals(box.getMod())) result.add(box);
        }
        return result;
    }

    //get string for this scc.
    @Override
    public String toString() {
        String str = "";
        boolean first = true;
        for (Formula formula : formulas) {
            if (first) {
                str = formula.toString(Formula.TSOpt.brief);
                first = false;
            }
            else str += ", " + formula.toString(Formula.TSOpt.brief);
        }
        return str;
    }

}
