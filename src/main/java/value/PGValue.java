/*
 * Base type of every interpreter value. Each subclass overrides only the accessor that applies to
 * it, and the other one yields 0 or null.
 */
package value;

// A value of a Piglet program, as the interpreter keeps it in a temp, the heap or a list.
public abstract class PGValue {
    // The integer the value stands for.
    public int GetVal() {
        return 0;
    }

    // The name the value stands for, when it is a label or an operator.
    public String GetLabel() {
        return null;
    }
}
