/*
 * Decides whether a modal fixpoint formula is satisfiable, using BDDs over formula types.
 * satisfiable runs the whole pipeline and must come first, because it fills every field the
 * private methods read. It builds the closure, registers BDD variables, and computes one
 * transition relation per diamond. tLoop then takes a greatest fixpoint, nesting a least fixpoint
 * (sLoop) for each SCC in dMus. The formula is satisfiable when the final set of types meets the
 * types that satisfy form.
 */
package minovo.formula;

import minovo.util.MyLog;
import minovo.util.TimeHistory;

import java.util.ArrayList;
import java.util.HashMap;

import com.github.javabdd.BDD;

public class SatCheck {

    // ----
    // Data

	private Formula form;
	private Closure closure;
    private BDDManager bddM;

	private ArrayList<Scc> dMus;
    private ArrayList<Literal> literals;
    private ArrayList<Diamond> diamonds;
    private ArrayList<Box> boxes;

	private HashMap<Diamond,BDD> trans;

    // ----
    // Public

	public SatCheck(Formula form) {
		this.form = form;
	}

	public boolean satisfiable() {
		this.closure = new Closure(form);
		this.bddM = new BDDManager();

		// Each literal is registered in its positive form, so a literal and its negation share one
		// BDD entry.
		literals = this.closure.getLiterals();
		for ( Literal l : this.literals) {
			bddM.register(l.posLiteral(), 2);
		}
		for ( Scc scc : this.closure.getSccs()) {
			int numBForm = scc.getNumBForm();
			for ( FormNext f : scc.getLean() ) {
				// The width passed for each lean formula of an SCC grows with that SCC's count of
				// bForm formulas. calcTrans and sLoop use the same value, 2 + getNumBForm.
				bddM.registerWithS(f, 2+numBForm);
			}
		}
		this.diamonds = this.closure.getDiamonds();
		this.boxes = this.closure.getBoxes();
		this.dMus = this.closure.dMus();

		if (MyLog.checkLevel(30)) MyLog.log(30, bddM.showDomains());

		// The relations are computed once here and reused in every fixpoint round. Readers take an
		// id() copy because andWith changes its receiver.
		trans = new HashMap<Diamond,BDD> ();
		for (Diamond d : diamonds) {
		    trans.put( d, calcTrans(d) );
		}
		BDD finTab = tLoop();
	        MyLog.debugDetail("finalTableau: ", finTab);

		BDD satTypes = bddM.satFormula(form);
		MyLog.debugDetail("satTypes: ", satTypes);
		// andWith changes finTab in place and consumes satTypes, leaving the types that both
		// survive the fixpoint and satisfy form.
		BDD intsec = finTab.andWith(satTypes);
	        MyLog.debugDetail("intersect: ", intsec);
		
		// Any type left in the intersection makes the formula satisfiable.
		return ! intsec.equals(bddM.empty());
	}

	// ----
	// Private

	// transition relation for the given diamond
	private BDD calcTrans(Diamond dia) {
            MyLog.debug("SatCheck.calcTrans: in: ", dia);
		Modality mod = dia.getMod();
		// The relation starts with tI on both the current and the primed copy, and the successor
		// must satisfy the diamond's operand.
		BDD result = bddM.tI();
		result.andWith(bddM.tIPrimed());

                result.andWith(bddM.satFormulaPrimed(dia.getSub0()));
                MyLog.debugDetail("SatCheck.calcTrans: @1: ", result);

		for ( Box box : boxes ) {

			// boxes with the same modality
			if ( box.getMod().equals(mod) ) {
				// A box with the same modality forces its operand onto the successor; a box with
				// the reverse modality, handled below, forces its operand back onto the current
				// type.
				BDD bd = bddM.satFormula(box);
				bd.impWith(bddM.satFormulaPrimed(box.getSub0()));
				result.andWith(bd);
			}

			// boxes with the reverse modality
			if ( box.getMod().reverse().equals(mod) ) {
			    BDD bd = bddM.satFormulaPrimed(box);
			    MyLog.debugDetail("SatCheck.calcTrans: @2: ", bd);
			    bd.impWith(bddM.satFormula(box.getSub0()));
			    result.andWith(bd);
			}
		}
            MyLog.debugDetail("SatCheck.calcTrans: @3: ", result);

		// loop-safety
		Scc thisSCC = this.closure.getSccFromFormula(dia);
		// Loop-safety constraints are added only for SCCs in dMus, and only for pairs involving a
		// reverse-modality box from that SCC's bForm.
		for ( Scc scc : dMus ) {
			ArrayList<FormNext> bForm = scc.getBForm();
			// Must match the width registered for this SCC's lean formulas in satisfiable.
			int bFVarVal = scc.getNumBForm() + 2;
			boolean updateThis = false;
			if (thisSCC.equals(scc)) {
				if (bForm.contains(dia)) updateThis = true;
			}
			for ( FormNext b : bForm ) {

				// if b:~mod::
				if ( b instanceof Box && b.getMod().reverse().equals(mod)) {
					for ( FormNext c : bForm ) {
						// c takes part only if it is the diamond itself or a box with the same
						// modality as the diamond.
						if ( ! (   c.equals(dia)
							|| (c instanceof Box && c.getMod().equals(mod))
						)) {
							continue;
						}	
						result.andWith(loopSafe(c, b, bFVarVal));
					}
					if (updateThis) {
						result.andWith(loopSafe(dia, b, bFVarVal));
					}
				} // end b:~mod

			} // end b for-loop
		} // end SCC for-loop
		// The final conjunction with tI restricts the current-state side once more.
		result.andWith(bddM.tI());
		MyLog.debug("SatCheck.calcTrans: out: ", result);
		return result;
	}

	// loop-safety
	private BDD loopSafe(
		  FormNext b
		, FormNext lb
		, int bFVarVal
	) {
		MyLog.debug("SatCheck.loopSafe: in: ", b, ", ", lb, ", ", bFVarVal);
		Formula b0 = b.getSub0();
		Formula lb0 = lb.getSub0();
		// Builds two implications that mirror each other: the second swaps b with lb, swaps their
		// operands, and flips the boolean flags passed to the BDDManager helpers.
		BDD agree = bddM.ffLeq(lb, true, b0, true, bFVarVal);
		agree.andWith(
			  bddM.iLe(b0, true, 0 ) );

		BDD result1 = agree.impWith(
			  bddM.ffLe(lb0, false, b, false, bFVarVal) );

		BDD agree2 = bddM.ffLeq(b, false, lb0, false, bFVarVal);
		agree2.andWith(
			  bddM.iLe(lb0, false, 0) );

		BDD result2 = agree2.impWith(
			  bddM.ffLe(b0, true, lb, true, bFVarVal) );
		result1.andWith(result2);
		MyLog.debug("SatCheck.loopSafe: out: ", result1);
		return result1;
	}

	private BDD tsInitCond(Scc scc)
	{
		//unrestricted values for the left variables.
		BDD fsinit = bddM.one();

		//init restrictions.
		for ( FormNext fn : scc.getLean() ) {
			BDD leanRest = bddM.satFormulaWithS(scc, fn);	
			leanRest.impWith(bddM.satFormula(fn));
			fsinit.andWith(leanRest);
		}
			
		//ordering restrictions.
		for ( FormNext f1 : scc.getLean() ) {
			for ( FormNext f2 : scc.getLean() ) {
				if (f1.equals(f2)) continue;
				BDD left = bddM.satFormulaWithS(scc, f2);
				BDD right = bddM.ffLe(f1,false,f2,false, scc.getNumBForm() + 2);
				BDD antecedent = bddM.satFormulaWithS(scc, f1);	
				left.andWith(right);
				left.impWith(antecedent);
				fsinit.andWith(left);
			}
		}
		return fsinit;
	}

	private BDD stepD(Scc scc, BDD leftAssign,
						BDD fsmodel) {
		MyLog.debug("SatCheck.stepD: in: ", fsmodel, ", ", leftAssign);
        BDD result = fsmodel.id();
        result.andWith(tsInitCond(scc));

        for ( Diamond df : diamonds) {
		MyLog.debugDetail("SatCheck.stepD: df: ", df);
            BDD diaF = bddM.satFormula(df);

            BDD trLeft = bddM.makePrimed(leftAssign);
            BDD trMid = this.trans.get(df).id();
            BDD andPart1 = bddM.one();
            for ( Box bo : closure.getBoxes() ) {
                if (df.getMod().equals(bo.getMod())) {
                    BDD boSetComp = bddM.satFormulaWithS(scc, bo);
                    BDD boBMB = bddM.satFormulaWithS(scc, bo.getSub0());	
                    boSetComp.impWith(bddM.makePrimed(boBMB));
                    andPart1.andWith(boSetComp);
                }
            }

            BDD andPart2 = bddM.one();
            if (scc.contains(df)) {
                BDD df_in = bddM.satFormulaWithS(scc, df);
                BDD df_0_BFormSCC = bddM.satFormulaWithS(scc,
                                        df.getSub0());
                df_in.impWith(bddM.makePrimed(df_0_BFormSCC));
                andPart2.andWith(df_in);
            }
            trLeft.andWith(trMid);
            trLeft.andWith(andPart1);
            trLeft.andWith(andPart2);
			
            diaF.impWith(bddM.existPrime(trLeft));
			
            result.andWith(diaF);
        }
        MyLog.debug("SatCheck.stepD: out: ", result);
		return result;
	}

	// least fixpoint for the given scc
	private BDD sLoop(Scc scc, BDD tls)
	{
		MyLog.debug("SatCheck.sLoop: in: ", scc, " ", tls);
		// Least fixpoint: the approximation starts at zero and grows by OR each round until a
		// round adds nothing new.
		BDD result = null;
		BDD extThStar = bddM.zero();
		do {
			// An id() copy is needed because orWith below changes extThStar in place; without it,
			// result and extThStar would be the same object and the loop would end after one
			// round.
			result = extThStar.id();

			BDD extTh = tls.id();
                        for ( FormNext fn : scc.getLean() ) {
                            if ( fn instanceof Diamond ) {
                                BDD inS = bddM.getSVar(fn);
                                // A copy of the stored relation, so that andWith does not change
                                // the entry kept in trans.
                                BDD sub0Around = this.trans
                                        .get((Diamond) fn).id();
                                BDD subFormSFoc =
                                        exSatFS(fn.getSub0(), result, scc);

                                sub0Around.andWith(
                                    bddM.makePrimed(subFormSFoc));
				
                                // A diamond's S variable is made equivalent to the existence of a
                                // successor that satisfies its operand within the previous
                                // approximation.
                                inS.biimpWith(bddM.existPrime(sub0Around));	

                                extTh.andWith(inS);
                            } else if ( fn instanceof Box ) {
                                BDD inS = bddM.getSVar(fn);
				
                                BDD diaAnd = bddM.one();
                                for( Diamond dia : diamonds ) {
                                    // Only diamonds with the box's own modality count for that
                                    // box.
                                    if (!fn.getMod().equals(dia.getMod()))
                                        continue;

                                    MyLog.debugDetail("SatCheck.sLoop: @1: ", dia);
                                    BDD diaAnd1 = bddM.satFormula(dia);
                                    MyLog.debugDetail("SatCheck.sLoop: @211: ", diaAnd1);
                                    BDD diaAnd2 = this.trans.get(dia).id();
                                    MyLog.debugDetail("SatCheck.sLoop: @212: ", diaAnd2);
                                	BDD fnStuff = exSatFS(fn.getSub0(), result, scc);
                                        MyLog.debugDetail("SatCheck.sLoop: @213: ", fnStuff);
                                	fnStuff = bddM.makePrimed(fnStuff);
                                        MyLog.debugDetail("SatCheck.sLoop: @214: ", fnStuff);
                                    diaAnd2.andWith(fnStuff);
                                        MyLog.debugDetail("SatCheck.sLoop: @x: ", diaAnd2);
                                    diaAnd2 = bddM.existPrime(diaAnd2);
                                        MyLog.debugDetail("SatCheck.sLoop: @215: ", diaAnd2);

                                    diaAnd1.impWith(diaAnd2);
                                        MyLog.debugDetail("SatCheck.sLoop: @y: ", diaAnd1);

					diaAnd.andWith(diaAnd1);
                                        MyLog.debugDetail("SatCheck.sLoop: @z: ", diaAnd);
                                }
					
				// A box's S variable is made equivalent to this condition: each present diamond of
				// the same modality has a successor satisfying the box's operand within the
				// previous approximation.
				inS.biimpWith(diaAnd);	

				extTh.andWith(inS);
			}
			else {
				// The lean list holds only FormNext formulas, and any that is neither a Diamond
				// nor a Box is rejected.
				throw new RuntimeException("sLoop");
			}
		}
			
		// OR-ing keeps the sequence growing, so it reaches a fixpoint over the finite variable
		// set.
		extThStar.orWith(extTh);

		} while ( ! result.equals(extThStar));

		MyLog.debug("SatCheck.sLoop: out: ", result);
		return result;
	}

	// every diamond in a type must have a successor in tls
	private BDD diaConsis(BDD tls)
	{
		// Works on a copy, so the caller's tls, used in tLoop's comparison, stays unchanged.
		BDD result = tls.id();
		for ( Diamond df : diamonds ) {
			BDD dfSet = bddM.satFormula(df);

			BDD trLeft = bddM.makePrimed(tls);
			BDD trMid = this.trans.get(df).id();
			trLeft.andWith(trMid);

			// A type that contains a diamond is kept only if that diamond has a successor inside
			// tls through its transition relation.
			dfSet.impWith(bddM.existPrime(trLeft));
			
			result.andWith(dfSet);
		}
		return result;
	}

	private BDD exSatFS(
		  Formula psis
		, BDD tls
		, Scc scc) {
		MyLog.debug("SatCheck.exSatFS: in: ", psis, " / ", tls, " / ", scc);

		BDD sfs = bddM.satFormulaWithS(scc, psis);
		// Requires psis to be in this SCC's S, then quantifies the SCC's S variables away, leaving
		// a condition on types alone.
		BDD result = bddM.existS(scc, tls.and(sfs));

		MyLog.debug("SatCheck.exSatFS: out: ", result);
		return result;
	}

	// greatest fixpoint over the tableau
	private BDD tLoop()
	{
		MyLog.debug("SatCheck.tLoop: in: ");
		// Greatest fixpoint: it starts from all valid types (tI) and removes types each round
		// until a round changes nothing.
		BDD result = bddM.tI();
		BDD resultPrev = null;
		do	{
			resultPrev = result;
			MyLog.debugDetail("SatCheck.tLoop: @1: ", result);
			// diaConsis returns a fresh BDD, so the andWith calls below leave resultPrev intact
			// for the loop test.
			result = diaConsis(resultPrev);
			MyLog.debugDetail("SatCheck.tLoop: @2: ", result);
			for (Scc scc : dMus) {
				BDD sLFP = sLoop(scc, result);
                                BDD andPart = bddM.one();
				for (FormNext muF : scc.getLean() ) {
	                			BDD temp = bddM.satFormula(muF);
					BDD satFS = exSatFS(muF, sLFP, scc);
					
					// A lean formula that is present in a type must be witnessed by the least
					// fixpoint that sLoop computes for its SCC.
					temp.impWith(satFS);
					andPart.andWith(temp);
				}
                                result.andWith(andPart);
				MyLog.debugDetail("SatCheck.tLoop: @3: ", result);
			}
			
		} while ( ! resultPrev.equals(result) );
		TimeHistory.put("satcheck finished");
		MyLog.debug("SatCheck.tLoop: out: ", resultPrev);
		// When the loop ends, resultPrev equals result, so either one is the fixpoint.
		return resultPrev;
	}

    // ----

}
