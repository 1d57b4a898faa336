/*
 * Checked exception, carrying no data, that Scc.fix throws when one component mixes mu and nu
 * variables.
 */
package minovo.formula;

public class MixedSccException extends Exception {

    private static final long serialVersionUID = 0xa;

}
