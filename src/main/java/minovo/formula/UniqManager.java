package minovo.formula;

import java.util.ArrayList;

// Used for instantiating Uniquifiables.
public class UniqManager {

	/**
	 * Grows only; entries are never removed, and lookup is a linear scan.
	 */
	private ArrayList<Uniquifiable> instances;

	public UniqManager() {
		this.instances = new ArrayList<Uniquifiable>();
	}

        //return a stored object x for which
        //instance.equals_pre(x) holds.
        //If no such object exists, store instance and return it.
	public Uniquifiable getInstance(Uniquifiable instance) {
		Uniquifiable temp; 
		// The argument's equals_pre decides the match, and the first stored match wins.
		for ( int i=0; i < this.instances.size(); ++i ) {
			temp = this.instances.get(i);
			if ( instance.equals_pre(temp) ) {
				return temp;
			}
		}
		// No match: the new object itself becomes the shared instance.
		this.instances.add(instance);
		return instance;
	}

}
