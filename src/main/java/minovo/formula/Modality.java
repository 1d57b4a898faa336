/*
 * Represents modal operators as a name plus a direction flag, interned through one shared
 * UniqManager. Each create call builds a candidate and returns the stored object with the same
 * class, direction and name, so equal modalities share one instance. reverse and positive build
 * their results through create as well.
 */
package minovo.formula;

//is unique.
public class Modality implements Uniquifiable {

    // ----
    // Data

    private String name;
    private boolean dir;

    private Modality(String name_, boolean dir_) {
        name = name_;
	dir = dir_;
    }

    // ----
    // UniqManager

    private static UniqManager instances = new UniqManager();

    public static Modality create(String name_, boolean dir_) {
        return (Modality) instances.getInstance(new Modality(name_, dir_));
    }

    public Modality reverse() {
        return create(name, ! dir);
    }

    public Modality positive() {
	return create(name, true);
    }

    // ----
    // Uniquifiable

    @Override
    public boolean equals_pre(Uniquifiable that) {
        Modality that_ = (Modality) that;
        if (! this.getClass().isInstance(that_)) return false;
        if (this.dir != that_.dir) return false;
        if (! this.name.equals(that_.name)) return false;
        return true;
    }

    @Override
    public String toString() {
	// A false direction prints with a leading minus, so name a gives a when dir is true and -a
	// when it is false.
	if (dir == false) {
            return "-" + name;
	}
	else {
	    return name;
	}
    }

}
