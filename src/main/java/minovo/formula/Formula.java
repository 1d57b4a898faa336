/*
 * Abstract root of the formula tree: each node exposes up to two operands, a dual, a printed form,
 * the PropVars it mentions and a length. equals_pre matches nodes only when the class fits and
 * both operand references are the same objects, so nodes built on equal but distinct operand
 * objects do not match. Detailed toString prints the formula, then the expansion of each PropVar
 * reachable from it.
 */
package minovo.formula;

import minovo.util.MyLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

public abstract class Formula implements Uniquifiable {
  public enum TSOpt { brief, detailed }
  protected static UniqManager instances = new UniqManager();

  public Formula getSub0() { return null; }
  public Formula getSub1() { return null; }

  public boolean equals_pre(Uniquifiable r) {
    MyLog.debug("Formula.equals_pre: ", r, " this: ", this);
    Formula p = (Formula)r;
    // isInstance accepts p of this class or any subclass.
    if (!getClass().isInstance(p)) return false;
    if (getSub0() != p.getSub0()) return false;
    if (getSub1() != p.getSub1()) return false;
    MyLog.debug("Formula.equals_pre returns true");
    return true;
  }

  protected abstract Formula dual();

  protected abstract String fString();
  protected abstract ArrayList<PropVar> pVars();

  public String toString() {
    return toString(TSOpt.brief);
  }

  public String toString(TSOpt hum) {
    String str = fString();

    if (hum == TSOpt.brief) return str;

    str += "\n";
    HashSet<PropVar> done = new HashSet<PropVar>();
    LinkedList<PropVar> todo = new LinkedList<PropVar>();
    todo.addAll(pVars());

    while (todo.size() > 0) {
      PropVar p = todo.removeLast();
      // The done set skips repeats, so expansions that refer back to earlier PropVars still end.
      if (done.contains(p)) continue;

      done.add(p);
      str = str + "  " + p.expToString() + "\n";
      Formula d = p.getExpansion();
      if (d != null) {
        todo.addAll(d.pVars());
      }
    }
    return str;
  }

  public int length() {
    HashSet<Formula> v = new HashSet<Formula>();
    return length0(v);
  }

  public abstract int length0(HashSet<Formula> v);
}
