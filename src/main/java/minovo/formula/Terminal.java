package minovo.formula;

import minovo.util.MyLog;

//represents a terminal symbol like a boolean constant
//or proposition variable.
public abstract class Terminal extends Formula {

    /**
     * Package-private; subclasses read it directly for printing and naming duals.
     */
    String name;

    protected Terminal(String name) {
        this.name = name;
    }

    @Override
    public boolean equals_pre(Uniquifiable that_) {
        MyLog.debug("Terminal.equals_pre ", that_, ".  this is ", this);
        // Formula's check runs first; each subclass then adds its own fields, as Literal does with
        // the sign.
        if (! super.equals_pre(that_)) return false;
        Terminal that = (Terminal) that_;
        if (! this.name.equals(that.name)) return false;
        return true;
    }

}
