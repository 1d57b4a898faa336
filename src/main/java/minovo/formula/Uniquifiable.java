package minovo.formula;

//represents objects that will be compared
//for equality using equals_pre.
interface Uniquifiable {

        //return true if this is equivalent to the
        //other object.
	public boolean equals_pre(Uniquifiable other_);

}
