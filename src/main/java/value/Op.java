/*
 * Holds an operator name as a PGValue, read back through GetLabel.
 */
package value;

// An operator's name: LT, PLUS, MINUS, TIMES or AND.
public class Op extends PGValue {
    private String name;
    public Op(String n) {
        name = n;
    }
    public String GetLabel() {
        return name;
    }
}
