package minovo.formula;

import minovo.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Tarjan SCC decomposition of the graph whose edges are sub0, sub1 and PropVar expansions.
 */
public class Closure {
  private Formula form; // specification formula
  private ArrayList<Scc> sccs;  // array of SCCs in index-reverse-topological order
  private ArrayList<Literal> literals; // all literals in the specification
  private ArrayList<Diamond> diamonds; // all formulas of form <>p in the specification
  private ArrayList<Box> boxes; // all formulas of form []p in the specification
  private HashMap<Formula, Scc> fToScc; // map from formula `h' to scc that includes `h'
  private LinkedList<Formula> stack; // stack for Tarjan algorithm
  private HashMap<Formula, Integer> gr; // low-link per formula, -1 once its SCC is popped
  private int idx; // visit index

  public Closure(Formula f) {
    form = f;
    sccs = new ArrayList<Scc>();
    literals = new ArrayList<Literal>();
    diamonds = new ArrayList<Diamond>();
    boxes = new ArrayList<Box>();
    fToScc = new HashMap<Formula, Scc>();
    stack = new LinkedList<Formula>();
    idx = 0;
    gr = new HashMap<Formula, Integer>();
    tarjan(f);
  }

  public ArrayList<Scc> getSccs() { return sccs; }

  public ArrayList<Scc> dMus() {
    ArrayList<Scc> out = new ArrayList<Scc>();
    for (Scc scc : sccs) {
      if (scc.isInDmu()) out.add(scc);
    }
    return out;
  }

  public ArrayList<Literal> getLiterals() { return literals; }
  public ArrayList<Diamond> getDiamonds() { return diamonds; }
  public ArrayList<Box> getBoxes() { return boxes; }
  public Scc getSccFromFormula(Formula f) { return fToScc.get(f); }

  /**
   * Returns f's low-link; the recursion depth grows with the formula's nesting depth.
   */
  private int tarjan(Formula f) {
    MyLog.debug("Closure.tarjan: in: ", f, ", idx=", idx);
    int f_index = idx++;
    int ni = f_index;
    gr.put(f, ni);
    stack.addLast(f);
    MyLog.debugDetail("Closure.tarjan: stack: in: ", f);
    if (f instanceof PropVar) {
      ni = tarjan1(f, ((PropVar)f).getExpansion(), ni);
    } else {
      ni = tarjan1(f, f.getSub0(), ni);
      ni = tarjan1(f, f.getSub1(), ni);
    }
    MyLog.debugDetail("Closure.tarjan: newni: ", f, ", ", ni, ", ", f_index);
    // The low-link is below f's own index, so f stays on the stack for an ancestor's SCC.
    if (ni < f_index) return ni; // not a root

    // f is a root
    Scc scc = new Scc();
    Formula u = null;
    // Pops until f itself; each formula is classified exactly once, when its SCC closes.
    do {
      u = stack.removeLast();
      if (u instanceof Literal) {
        literals.add( (Literal)u );
      } else if (u instanceof Diamond) {
        diamonds.add( (Diamond)u );
      } else if (u instanceof Box) {
        boxes.add( (Box)u );
      }
      scc.add(u);
      fToScc.put(u, scc);
      gr.put(u, -1);
      MyLog.debugDetail("Closure.tarjan: stack: out: ", u, " with ", f);
    } while (! f.equals(u));
    try {
      // An SCC that mixes kinds is fatal, reported as alternation.
      scc.fix(); // throw exception if mixed
    } catch (MixedSccException e) {
      throw new RuntimeException("Alternation detected in " + scc);
    }
    // An SCC is appended only after all SCCs reachable from it, giving reverse topological order.
    sccs.add(scc);
    return ni;
  }

  // gr.containsKey(f) <-> tarjan(f) is called
  //                        after the visit of f, gr.containsKey(f) && gr.get(f) >= 0
  //                        after the SCC including f is popped out, gr.get(f) == -1
  private int tarjan1(Formula f, Formula g, int ni) {
    MyLog.debug("Closure.tarjan1: in: ", f, ", ", g, ", ", ni);
    int h_ni = 0;
    if (g == null) {
      // idx exceeds every assigned index, so a missing child or a finished SCC never lowers ni.
      h_ni = idx;
    } else if (gr.containsKey(g)) {
      int ngr = gr.get(g);
      h_ni = (ngr < 0 ? idx : ngr);
    } else {
      h_ni = tarjan(g);
    }
    if (h_ni < ni) {
      ni = h_ni;
      // Writing the lowered value back lets later visitors that find f on the stack see it.
      gr.put(f, ni);
    }
    MyLog.debug("Closure.tarjan1: out: ", ni);
    return ni;
  }

  public String toString() {
    String s1 = "[Formula] " + form.toString(Formula.TSOpt.detailed) + "\n";
    String s2 = "[SCCs]\n";
    int is = 0; // index of sccs
    for (Scc scc : sccs) {
      s2 = s2 + String.format(" %2d: ", is++) + scc.toString() + "\n";
    }
    return s1 + s2;
  }

  public int numFormulas() {
    return fToScc.size();
  }

}
