/*
 * Wraps one int so literals, arithmetic results and addresses share the PGValue type.
 */
package value;

// An integer: a literal, a result of arithmetic or a heap address.
public class Const extends PGValue {
    private int val;
    public Const(int v) {
        val = v;
    }
    public int GetVal() {
        return val;
    }
}
