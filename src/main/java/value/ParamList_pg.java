/*
 * Collects values in insertion order for an argument list. GetList builds a fresh array on every
 * call, so changing that array leaves the list itself unchanged.
 */
package value;

import java.util.ArrayList;

// Values collected in order, such as a CALL's arguments. GetVal() is their count.
public class ParamList_pg extends PGValue {
    private ArrayList<PGValue> list = new ArrayList<PGValue>();
    public void Insert(PGValue v) {
        list.add(v);
    }
    public int GetVal() {
        return list.size();
    }
    public PGValue[] GetList() {
        return list.toArray(new PGValue[0]);
    }
    // The first value, or null when the list is empty.
    public PGValue GetFirst() {
        return list.isEmpty() ? null : list.get(0);
    }
}
