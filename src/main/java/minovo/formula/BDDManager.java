/*
 * Encodes formulas as JavaBDD finite domains and builds BDDs over their values. register gives a
 * formula an unprimed and a primed domain, and registerWithS adds a two-valued s domain pair on
 * top. The unprimed and primed lists grow in step, so primingPair can map each domain onto its
 * partner. iLeq and iGeq recurse through And, Or, PropVar expansions, literals and modal nodes to
 * turn each node into a set of domain values, and the other comparison and satisfaction methods
 * negate or combine those two. Every manager shares one static factory, which the first
 * constructor sets up.
 */
package minovo.formula;

import minovo.util.MyLog;

import java.util.ArrayList;
import java.util.HashMap;

import com.github.javabdd.BDD;
import com.github.javabdd.BDDDomain;
import com.github.javabdd.BDDFactory;
import com.github.javabdd.BDDPairing;
import com.github.javabdd.BDDVarSet;

public class BDDManager {
  /**
   * Unprimed and primed copies made by one extDomain call, both of size range.
   */
  private static class DomInfo {
    BDDDomain dom, domPrimed;
    int range;

    DomInfo(BDDDomain d, BDDDomain dP, int r) {
      dom = d;
      domPrimed = dP;
      range = r;
    }
  }

  /**
   * Static, so every BDDManager shares this factory and its variable numbering; only the first
   * constructor initializes it.
   */
  private static BDDFactory factory = null;

  private HashMap<Formula, DomInfo> fToDom; // domain for formula f

  /**
   * Holds only formulas passed to registerWithS, mapped to their two-valued s domains.
   */
  private HashMap<Formula, DomInfo> fToDomS;

  /**
   * Each list pair is appended in step, so index i of an unprimed list and index i of its primed
   * list are partners when primingPair builds the mapping.
   */
  private ArrayList<BDDDomain> domains, domainsPrimed, sDomains, sDomainsPrimed;

  /**
   * Built by the first tI or tIPrimed call from the domains registered at that moment, then handed
   * out as copies.
   */
  private BDD cachedTI, cachedTIPrimed;

  /**
   * Adds the bit count of one domain of each registered pair, not of both.
   */
  private int numBDDVars;

  public BDDManager() {
    fToDom = new HashMap<Formula, DomInfo>();
    fToDomS = new HashMap<Formula, DomInfo>();
    domains = new ArrayList<BDDDomain>();
    domainsPrimed = new ArrayList<BDDDomain>();
    sDomains = new ArrayList<BDDDomain>();
    sDomainsPrimed = new ArrayList<BDDDomain>();
    cachedTI = null;
    cachedTIPrimed = null;

    if (factory == null) {
      // The three arguments pick the "micro" JavaBDD backend and give the initial node table size
      // and operation cache size.
      factory = BDDFactory.init("micro", 33554432, 1048576);

      // larger than number of part-vars
      factory.setVarNum(500);

      // increase when BDDFactory runs out of nodes
      factory.setMaxIncrease(8388608);

      // 0.125, 0.25 or 0.5
      factory.setCacheRatio(0.125);
    }
    numBDDVars = 0;
  }

  // register f::I into domain.
  // domain will admit [1 .. I]
  public void register(Formula f, int I) {
    MyLog.debug("BDDManager.register: ", f, ": ", I);
    if (fToDom.containsKey(f)) return;

    int[] block = { I, I };
    BDDDomain[] dd = factory.extDomain(block);
    DomInfo domInfo = new DomInfo(dd[0], dd[1], I);

    fToDom.put(f, domInfo);
    domains.add(domInfo.dom);
    domainsPrimed.add(domInfo.domPrimed);

    MyLog.debug("BDDManager.register: @1: ", domInfo.dom.domain());

    // @@@ shouldn't logarithm increase when 2^n = k ?
    for (int n = I - 1; n > 0; n = n >> 1) // 2^^n <  I
      ++numBDDVars; // domains naturaly uses 2^^n numbers
                    // .. thus one more BDD variable for
                    // 2^^(n-1) < I <= 2^^n
  }

  public void registerWithS(Formula f, int I) {
    // The guard checks only fToDomS; register skips its own work if f already has plain domains.
    if (fToDomS.containsKey(f)) return;
    register(f, I); // register with <>
    // A size-2 pair holds values 0 and 1; getSVar uses value 1 as the assumption.
    int[] block = { 2, 2 };
    BDDDomain[] dd = factory.extDomain(block);
    DomInfo domInfo = new DomInfo(dd[0], dd[1], 2);
    fToDomS.put(f, domInfo);
    sDomains.add(domInfo.dom);
    sDomainsPrimed.add(domInfo.domPrimed);

    ++numBDDVars;
  }

  private boolean isBasic(Formula g) {
    // Any FormNext node (such as Box or Diamond) or positive literal has its own registered
    // domain; negative literals are handled through their positive form.
    return (g instanceof FormNext || (g instanceof Literal && ((Literal)g).getPositive()));
  }

  private boolean isNegLiteral(Formula g) {
    return ( g instanceof Literal &&
             ! ((Literal)g).getPositive() );
  }

  public BDD one() { return factory.one(); }
  public BDD zero() { return factory.zero(); }
  public BDD empty() { return factory.zero(); }

  public BDD tI() {
    // id() hands out a copy, so the caller may free it or consume it in andWith or orWith without
    // destroying the cache.
    if (cachedTI != null) return cachedTI.id();

    BDD t = factory.one();
    for (BDDDomain dom : domains) {
      // domain() is the set of bit patterns that encode values below the domain's size; the
      // conjunction rules out unused patterns in every unprimed domain.
      BDD dd = dom.domain();
      MyLog.debugDetail("BDDManager.tI: bdd1: ", dd);
      t.andWith(dd);
      MyLog.debugDetail("BDDManager.tI: result: ", t);
    }
    cachedTI = t;
    MyLog.debugDetail("BDDManager.tI: cached: ", cachedTI);
    return t.id();
  }

  public BDD tIPrimed() {
    if (cachedTIPrimed != null) return cachedTIPrimed.id();
    // tI renamed through the priming pairing, so it covers the primed partner of each domain in
    // tI.
    BDD tP = tI().replace(primingPair());
    cachedTIPrimed = tP;
    MyLog.debugDetail("BDDManager.tIPrimed: cached: ", cachedTIPrimed);
    return tP.id();
  }

  /**
   * Inclusive bounds; beg > end leaves zero, and beg 1, end 3 gives values 1, 2 or 3.
   */
  private BDD varRangeFix(BDDDomain dom, int beg, int end) {
    BDD result = factory.zero();
    for (int i=beg; i<=end; ++i) {
      // orWith consumes the ithVar BDD, so each temporary is released here.
      result.orWith( dom.ithVar(i) );
    }
    return result;
  }

  /**
   * n = 0 is tested first, so it yields one for every formula, false included; a node kind not
   * matched below throws RuntimeException.
   */
  private BDD iLeq(Formula f, boolean primed, int n) {
    MyLog.debug("BDDManager.iLeq: in: ", f, ", ", primed, ", ", n);

    // 0_1 <= 0_1
    if (n == 0) {
      BDD out = factory.one();
      MyLog.debug("BDDManager.iLeq: out: ", out);
      return out;
    }

    // true <= 0_1
    if (f.equals(PropConst.fTrue)) {
      BDD out = factory.one();
      MyLog.debug("BDDManager.iLeq: out: ", out);
      return out;
    }

    // false <= 0_1
    if (f.equals(PropConst.fFalse)) {
      BDD out = factory.zero();
      MyLog.debug("BDDManager.iLeq: out: ", out);
      return out;
    }

    // <>p <= 0_1: range of domain is 1 .. I
    if (isBasic(f)) {
      // If f was never registered, domInfo is null and the next line throws NullPointerException,
      // so register must come first.
      DomInfo domInfo = fToDom.get(f);
      // With n = 2 this is value 1 or 2 of the chosen domain.
      BDD out = varRangeFix( (primed ? domInfo.domPrimed : domInfo.dom), 1, n );

      MyLog.debug("BDDManager.iLeq: out: ", out);
      return out;
    }

    // p <= 0_1
    if (isNegLiteral(f)) {
      // iGeq of a basic formula at n = 0 is value 0 alone, so this selects value 0 of the positive
      // literal's domain.
      BDD out = iGeq(((Literal)f).negated(), primed, 0);

      MyLog.debug("BDDManager.iLeq: out: ", out);
      return out;
    }

    if (f instanceof And) {
      BDD out = iLeq(f.getSub0(), primed, n);
      // andWith changes out in place and consumes the second operand's BDD, so neither result is
      // reused afterward.
      out.andWith(iLeq(f.getSub1(), primed, n));

      MyLog.debug("BDDManager.iLeq: out: ", out);
      return out;
    }

    if (f instanceof Or) {
      BDD out = iLeq(f.getSub0(), primed, n);
      out.orWith(iLeq(f.getSub1(), primed, n));

      MyLog.debug("BDDManager.iLeq: out: ", out);
      return out;
    }

    if (f instanceof PropVar) {
      BDD out = iLeq( ((PropVar)f).getExpansion(), primed, n);

      MyLog.debug("BDDManager.iLeq: out: ", out);
      return out;
    }

    throw new RuntimeException("BDDManager.iLeq");
  }

  // all valuations that satisfy f::I ..
  // i.e. return [ f::I ].
  // beware: I is not PARTITION-VALUE.
  //         I = 2 may mean { 0, 1 }
  public BDD iGeq(Formula f, boolean primed, int n) {
    MyLog.debug("BDDManager.iGeq: in: ", f, ", ", primed, ", ", n);

    // true >= 1_2
    if (f.equals(PropConst.fTrue)) {
      // Value one only for n == 1; every other n gives zero.
      BDD out = (n == 1 ? factory.one() : factory.zero());

      MyLog.debug("BDDManager.iGeq: out: ", out);
      return out;
    }

    // false >= n
    if (f.equals(PropConst.fFalse)) {
      BDD out = factory.one();

      MyLog.debug("BDDManager.iGeq: out: ", out);
      return out;
    }

    // <>p >= n:  range of domain is 1 .. I
    if (isBasic(f)) {
      DomInfo domInfo = fToDom.get(f);
      BDDDomain dom = (primed ? domInfo.domPrimed : domInfo.dom);
      BDD out;

      MyLog.debugDetail("BDDManager.iGeq: call varRange: ", n, ", ", (domInfo.range - 1));

      // Value 0 is always included; for n > 0 the range n .. range-1 is added, so range 4 with n 2
      // gives {0, 2, 3} and n 0 gives {0} alone.
      out = dom.ithVar(0L);

      if (n != 0) out.orWith(varRangeFix(dom, n, domInfo.range - 1));

      MyLog.debug("BDDManager.iGeq: out: ", out);
      return out;
    }

    // p >= n
    if (isNegLiteral(f)) {
      Literal fL = (Literal)f;
      // Value 1 of the positive literal's domain, plus value 0 when n == 1; any other n leaves
      // value 1 alone.
      BDD out = iLeq(fL.negated(), primed, 1);

      if (n == 1) out.orWith( iGeq(fL.negated(), primed, 0) );

      MyLog.debug("BDDManager.iGeq: out: ", out);
      return out;
    }

    if (f instanceof And) {
      BDD out = iGeq(f.getSub0(), primed, n);
      out.orWith( iGeq( f.getSub1(), primed, n) );

      MyLog.debug("BDDManager.iGeq: out: ", out);
      return out;
    }

    if (f instanceof Or) {
      BDD out = iGeq(f.getSub0(), primed, n);
      out.andWith( iGeq( f.getSub1(), primed, n) );

      MyLog.debug("BDDManager.iGeq: out: ", out);
      return out;
    }

    if (f instanceof PropVar) {
      BDD out = iGeq( ((PropVar)f).getExpansion(), primed, n);

      MyLog.debug("BDDManager.iGeq: out: ", out);
      return out;
    }

    throw new RuntimeException("BDDManager.GLeq");
  }

  public BDD iLe(Formula f, boolean primed, int n) {
    // Both strict forms are plain complements, so they also take in bit patterns outside every
    // domain unless conjoined with tI.
    return iGeq(f, primed, n).not();
  }

  public BDD iGe(Formula f, boolean primed, int n) {
    return iLeq(f, primed, n).not();
  }

  /**
   * Union over i = 0 .. K-1 of (f at most i and g at least i); K = 0 gives zero, and K = 2 gives
   * (iLeq f 0 and iGeq g 0) or (iLeq f 1 and iGeq g 1), where iLeq f 0 is always one.
   */
  public BDD ffLeq(Formula f, boolean primed, Formula g, boolean primedG, int K) {
    MyLog.debug("BDDManager.ffLeq: in: ", f, ", ", primed, ", ", g, ", ", primedG, ", ", K);
    BDD result = factory.zero();
    for (int i=0; i<K; ++i) {
      BDD iTerm = iLeq(f, primed, i);
      iTerm.andWith( iGeq(g, primedG, i) );

      result.orWith(iTerm);
    }

    MyLog.debug("BDDManager.ffLeq: out: ", result);
    return result;
  }

  public BDD ffLe(Formula f, boolean primed, Formula g, boolean primedG, int K) {
    MyLog.debug("BDDManager.ffLe: in: ", f, ", ", primed, ", ", g, ", ", primedG, ", ", K);
    // The operands and their primed flags swap roles, then the result is complemented.
    BDD result = ffLeq(g, primedG, f, primed, K).not();

    MyLog.debug("BDDManager.ffLe: out: ", result);
    return result;
  }

  /**
   * For a registered basic formula, the complement of iGeq at n = 0 is every pattern except value
   * 0.
   */
  public BDD satFormula(Formula f) { return iLe(f, false, 0); }

  public BDD satFormulaPrimed(Formula f) { return iLe(f, true, 0); }

  // retrieve assumptions
  public BDD getSVar(Formula varForm) {
    DomInfo domInfo = fToDomS.get(varForm);
    if (domInfo == null) {
      throw new RuntimeException("getSVar: " + varForm);
    }
    // Selects value 1 of the unprimed s domain.
    return varRangeFix(domInfo.dom, 1, 1);
  }

  public BDD satFormulaWithS(Scc scc, Formula g) {
    if (g.equals(PropConst.fTrue)) return factory.one();
    if (g.equals(PropConst.fFalse)) return factory.zero();
    if (g instanceof Literal) {
      Literal l = (Literal)g;
      // A negative literal is looked up under its positive form; a missing entry throws
      // RuntimeException.
      Literal posl = (l.getPositive() ? l : l.negated());
      DomInfo domInfo = fToDom.get(posl);
      if (domInfo == null) throw new RuntimeException("satFormulaWithS: " + g + " " + posl);
      // Value 1 of the literal's domain; a negative literal gets the complement.
      BDD b = varRangeFix(domInfo.dom, 1, 1);
      // []p cannot be fulfilled in a scc.

      return (l.getPositive() ? b : b.not());
    }
    if (isBasic(g) /* <>p */) {
      DomInfo domInfo = fToDom.get(g);
      // <>p is a member of scc.  set assumption <<s(<>p)>>, to be conservative.
      // otherwise, <>p is false in the scc
      BDD b = varRangeFix(domInfo.dom, 1, domInfo.range - 1);
      if (scc.contains(g)) {
        b.andWith(getSVar(g));
      }

      return b;
    }
    if (g instanceof And) {
      BDD result = satFormulaWithS(scc, g.getSub0());
      result.andWith(satFormulaWithS(scc, g.getSub1()));
      return result;
    }
    if (g instanceof Or) {
      BDD result = satFormulaWithS(scc, g.getSub0());
      result.orWith(satFormulaWithS(scc, g.getSub1()));
      return result;
    }
    if (g instanceof PropVar) {
      return satFormulaWithS(scc, ((PropVar)g).getExpansion());
    }

    throw new RuntimeException("BDDManager.satFormulaWithS");
  }

  public BDDPairing primingPair() {
    // A new pairing is built on every call from the current lists, covering both regular and s
    // domains.
    BDDPairing pairing = factory.makePair();
    final int size = domains.size();
    BDDDomain[] from = new BDDDomain[size];
    BDDDomain[] to = new BDDDomain[size];
    domains.toArray(from);
    domainsPrimed.toArray(to);
    pairing.set(from, to);

    final int sSize = sDomains.size();
    BDDDomain[] fromS = new BDDDomain[sSize];
    BDDDomain[] toS = new BDDDomain[sSize];
    sDomains.toArray(fromS);
    sDomainsPrimed.toArray(toS);
    pairing.set(fromS, toS);

    return pairing;
  }

  public BDD makePrimed(BDD v) {
    return v.replace(primingPair());
  }

  public BDDVarSet primedVars() {
    // Union of the variable sets of every primed domain, s domains included.
    BDDVarSet fvars = factory.emptySet();
    for (BDDDomain d : domainsPrimed) {
      fvars.unionWith(d.set());
    }
    for (BDDDomain d : sDomainsPrimed) {
      fvars.unionWith(d.set());
    }
    return fvars;
  }

  public BDD existPrime(BDD b) {
    // Quantifies out every primed variable, so the result depends only on unprimed and
    // unregistered variables.
    return b.exist(primedVars());
  }

  private BDDVarSet sVars(Scc scc) {
    BDDVarSet fvars = factory.emptySet();
    // Every registered s domain is added, whatever the scc.
    for (BDDDomain d : sDomains) {
      fvars.unionWith(d.set());
    }
    return fvars;
  }

  public BDD existS(Scc scc, BDD b) {
    return b.exist(sVars(scc));
  }


  public BDDDomain domain(Formula f) {
    DomInfo domInfo = fToDom.get(f);
    // Returns null for an unregistered formula instead of throwing.
    return (domInfo == null) ? null : domInfo.dom;
  }

  public String showDomains() {
    String s = "";
    // One line per registered formula in HashMap order: comma-separated BDD variable indices, a
    // colon, then the brief formula.
    for (Formula f : fToDom.keySet()) {
      int[] vars = fToDom.get(f).dom.vars();
      String ss = "";
      for (int i=0; i<vars.length; ++i) {
        if (i == 0) ss = "" + vars[i];
        else ss = ss + "," + vars[i];
      }
      s = s + ss + ": " + f.toString(Formula.TSOpt.brief) + "\n";
    }
    return s;
  }

  public BDDFactory factory() { return factory; }
  public int getNumBDDVars() { return numBDDVars; }

}
