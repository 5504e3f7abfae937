/*
 * Holds a label name as a PGValue, read back through GetLabel.
 */
package value;

// A label's name: a jump target or a procedure to CALL.
public class Label_pg extends PGValue {
    private String name;
    public Label_pg(String n) {
        name = n;
    }
    public String GetLabel() {
        return name;
    }
}
