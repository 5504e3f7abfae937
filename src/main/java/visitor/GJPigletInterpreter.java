package visitor;

import java.util.Enumeration;

import syntaxtree.BinOp;
import syntaxtree.CJumpStmt;
import syntaxtree.Call;
import syntaxtree.ErrorStmt;
import syntaxtree.Exp;
import syntaxtree.Goal;
import syntaxtree.HAllocate;
import syntaxtree.HLoadStmt;
import syntaxtree.HStoreStmt;
import syntaxtree.IntegerLiteral;
import syntaxtree.JumpStmt;
import syntaxtree.Label;
import syntaxtree.MoveStmt;
import syntaxtree.NoOpStmt;
import syntaxtree.Node;
import syntaxtree.NodeList;
import syntaxtree.NodeListOptional;
import syntaxtree.NodeOptional;
import syntaxtree.NodeSequence;
import syntaxtree.NodeToken;
import syntaxtree.Operator;
import syntaxtree.PrintStmt;
import syntaxtree.Procedure;
import syntaxtree.Stmt;
import syntaxtree.StmtExp;
import syntaxtree.StmtList;
import syntaxtree.Temp;

import value.Const;
import value.Label_pg;
import value.Op;
import value.PGValue;
import value.ParamList_pg;

// Interprets a Piglet program by walking its syntax tree.
public class GJPigletInterpreter  extends GJDepthFirst {
    /**
     * Shared by all interpreter instances. TEMP numbers and heap addresses must stay below 10000.
     */
    public static PGValue[] TPV = new PGValue[10000];
    public static PGValue[] HEAP = new PGValue[10000];
    public static int HP = 0;
    private boolean stop = false;
    private boolean start = true;
    private String met_name, label_name;
    private Node pg_root;
    private int last_tp_index = 0;
    public void Print() {
        System.out.println("################################");
        // Dumps heap and temp slots side by side, only for indexes below HP.
        for(int i=0;i<HP;i++) {
            System.out.print("HP[" + i + "] = ");
            if (HEAP[i] == null)
                System.out.print("null \t\t");
            else if (HEAP[i] instanceof Label_pg)
                System.out.print(HEAP[i].GetLabel() + "\t\t");
            else
                System.out.print(HEAP[i].GetVal() + "\t\t");

            System.out.print("TP[" + i + "] = ");
            if (TPV[i] == null)
                System.out.println("null");
            else if (TPV[i] instanceof Label_pg)
                System.out.println(TPV[i].GetLabel() + "\t");
            else
                System.out.println(TPV[i].GetVal() + "\t");
        }
        System.out.println("################################");
    }
    public GJPigletInterpreter(String n, PGValue[] arg, Node r) {
        met_name = n;
        pg_root = r;
        if (arg != null) {
            // Arguments fill TEMP 0 upward. Slots past arg.length keep their previous contents.
            for(int i=0;i<arg.length;i++)
                TPV[i] = arg[i];
        }
    }
    public PGValue visit(final NodeList n, final Node argu) {
        PGValue _ret = null;
        int _count = 0;
        for (Enumeration<Node> e = n.elements(); e.hasMoreElements(); ) {
            e.nextElement().accept(this, argu);
            _count++;
        }
        return _ret;
    }

    public PGValue visit(final NodeListOptional n, final Node argu) {
        // Collects the non-null results of the children. An absent list yields the empty list.
        ParamList_pg list = new ParamList_pg();
        if (n.present()) {
            PGValue _ret = null;
            int _count = 0;
            for (Enumeration<Node> e = n.elements(); e.hasMoreElements(); ) {
                _ret = (PGValue) e.nextElement().accept(this, argu);
                if (_ret != null)
                    list.Insert(_ret);
                _count++;
            }
            return list;
        } else
            return list;
    }

    public PGValue visit(final NodeOptional n, final Node argu) {
        if (n.present())
            return (PGValue) n.node.accept(this, argu);
        else
            return null;
    }

    public PGValue visit(final NodeSequence n, final Node argu) {
        PGValue _ret = null;
        int _count = 0;
        for (Enumeration<Node> e = n.elements(); e.hasMoreElements(); ) {
            e.nextElement().accept(this, argu);
            _count++;
        }
        return _ret;
    }

    public PGValue visit(final NodeToken n, final Node argu) {
        return null;
    }

    /**
     * f0 -> "MAIN"
     * f1 -> StmtList()
     * f2 -> "END"
     * f3 -> ( Procedure() )*
     * f4 -> <EOF>
     */
    public PGValue visit(final Goal n, final Node argu) {
        PGValue _ret=null;
        n.f0.accept(this, argu);
        if (met_name.equals("MAIN")) {
            // A jump looks for its label only in the StmtList that holds it.
            n.f1.accept(this, n.f1);
            return null;
        }
        
        n.f2.accept(this, argu);
        ParamList_pg plist = (ParamList_pg) n.f3.accept(this, argu);
        n.f4.accept(this, argu);
        
        // Procedures whose label differs from met_name return null, and NodeListOptional drops
        // null results, so the called procedure's value comes first.
        return plist.GetFirst();
    }

    /**
     * f0 -> ( ( Label() )? Stmt() )*
     */
    public PGValue visit(final StmtList n, final Node argu) {
        PGValue _ret=null;
        n.f0.accept(this, argu);
        // A jump taken in the walk sets stop. The list is then walked again from its first
        // statement with start cleared, so statements are skipped until the Label visitor meets
        // label_name.
        while (stop) {
            start = false;
            stop = false;
            n.f0.accept(this, argu);
        }
        return _ret;
    }

    /**
     * f0 -> Label()
     * f1 -> "[" IntegerLiteral() "]"
     * f2 -> "BEGIN"
     * f3 -> StmtList()
     * f4 -> "RETURN"
     * f5 -> SimpleExp()
     * f6 -> "END"
     */
    public PGValue visit(final Procedure n, final Node argu) {
        PGValue _ret=null;
        if (!n.f0.f0.toString().equals(met_name))
            return null;
        // Cleared so no later procedure in the same list matches the name again.
        met_name = " ";
        start = true;
        stop = false;
        n.f1.accept(this, n);
        n.f2.accept(this, n);
        n.f3.accept(this, n);
        _ret = (PGValue) n.f4.accept(this, n);
        return _ret;
    }

    /**
     * f0 -> NoOpStmt()
     *       | ErrorStmt()
     *       | CJumpStmt()
     *       | JumpStmt()
     *       | HStoreStmt()
     *       | HLoadStmt()
     *       | MoveStmt()
     *       | PrintStmt()
     */
    public PGValue visit(final Stmt n, final Node argu) {
        // stop skips everything left in a walk once a jump is taken. start is false only while
        // searching for a jump target.
        if (stop)
            return null;
        if (start) {
            n.f0.accept(this, argu);
        }
        return null;
    }

    /**
     * f0 -> "NOOP"
     */
    public PGValue visit(final NoOpStmt n, final Node argu) {
        PGValue _ret=null;
        n.f0.accept(this, argu);
        return _ret;
    }

    /**
     * f0 -> "ERROR"
     */
    public PGValue visit(final ErrorStmt n, final Node argu) {
        PGValue _ret=null;
        System.out.println("ERROR");
        System.exit(1);
        return _ret;
    }

    /**
     * f0 -> "CJUMP"
     * f1 -> Exp()
     * f2 -> Label()
     */
    public PGValue visit(final CJumpStmt n, final Node argu) {
        PGValue _ret=null;
        PGValue e = (PGValue) n.f1.accept(this,argu);
        if (e == null)
            return null;
        // Only a condition of exactly 1 falls through. Any other value, such as 0, takes the jump.
        // A null condition does nothing.
        if (e.GetVal() == 1)
            return null;
        else {
            PGValue lb = (PGValue) n.f2.accept(this, argu);
            label_name = lb.GetLabel();
            // Skips the rest of this walk. The StmtList that holds the jump then walks its list
            // again to find label_name.
            stop = true;
        }
        return _ret;
    }

    /**
     * f0 -> "JUMP"
     * f1 -> Label()
     */
    public PGValue visit(final JumpStmt n, final Node argu) {
        PGValue _ret=null;
        PGValue lb = (PGValue) n.f1.accept(this, argu);
        label_name = lb.GetLabel();
        // Same as CJUMP.
        stop = true;
        return _ret;
    }

    /**
     * f0 -> "HSTORE"
     * f1 -> Exp()
     * f2 -> IntegerLiteral()
     * f3 -> Exp()
     */
    public PGValue visit(final HStoreStmt n, final Node argu) {
        PGValue _ret=null;
        int pos = ((PGValue) n.f1.accept(this,argu)).GetVal();

        int step = ((PGValue) n.f2.accept(this,argu)).GetVal();

        PGValue v = (PGValue) n.f3.accept(this,argu);

        // The offset counts array slots directly. For example, base 5 and offset 2 write HEAP[7].
        HEAP[pos + step] = v;
        return _ret;
    }

    /**
     * f0 -> "HLOAD"
     * f1 -> Temp()
     * f2 -> Exp()
     * f3 -> IntegerLiteral()
     */
    public PGValue visit(final HLoadStmt n, final Node argu) {
        // First
        n.f1.accept(this, argu);
        // Read right after visiting the Temp, because evaluating f2 may visit other temps and
        // overwrite last_tp_index.
        int pos = last_tp_index;

        // Second
        int start = ((PGValue) n.f2.accept(this, argu)).GetVal();
        
        // Third
        int step = ((PGValue) n.f3.accept(this, argu)).GetVal();

        // For example, base 5 and offset 2 read HEAP[7] into the target temp.
        TPV[pos] = HEAP[start + step];

        return null;
    }

    /**
     * f0 -> "MOVE"
     * f1 -> Temp()
     * f2 -> Exp()
     */
    public PGValue visit(final MoveStmt n, final Node argu) {
        PGValue _ret=null;
        // First 
        n.f1.accept(this, argu);
        // Must be saved before f2 is evaluated, since any Temp inside the expression overwrites
        // last_tp_index.
        int pos = last_tp_index;

        // Second
        PGValue exp = (PGValue) n.f2.accept(this, argu);
        
        TPV[pos] = exp;

        return null;
    }

    /**
     * f0 -> "PRINT"
     * f1 -> SimpleExp()
     */
    public PGValue visit(final PrintStmt n, final Node argu) {
        PGValue _ret=null;
        PGValue tmp = (PGValue) n.f1.accept(this, argu);
        System.out.println(tmp.GetVal());
        return null;
    }

    /**
     * f0 -> StmtExp()
     *       | Call()
     *       | HAllocate()
     *       | BinOp()
     *       | Temp()
     *       | IntegerLiteral()
     *       | Label()
     */
    public PGValue visit(final Exp n, final Node argu) {
        return (PGValue) n.f0.accept(this,argu);
    }

    /**
     * f0 -> "BEGIN"
     * f1 -> StmtList()
     * f2 -> "RETURN"
     * f3 -> Exp()
     * f4 -> "END"
     */
    public PGValue visit(final StmtExp n, final Node argu) {
        PGValue _ret=null;
        n.f0.accept(this, argu);
        n.f1.accept(this, n.f1);
        n.f2.accept(this, argu);
        // Reset after the body so the RETURN expression is evaluated even if a jump in the body
        // to a label outside it left start cleared.
        start = true;
        stop = false;
        _ret = (PGValue) n.f3.accept(this, argu);
        n.f4.accept(this, argu);
        return _ret;
    }

    /**
     * f0 -> Operator()
     * f1 -> Exp()
     * f2 -> Exp()
     */
    public PGValue visit(final BinOp n, final Node argu) {
        int tmp = 0;
        // First
        PGValue _ret=null;
        String op = ((PGValue) n.f0.accept(this, argu)).GetLabel();

        // Second
        int lv = ((PGValue) n.f1.accept(this, argu)).GetVal();

        // Third
        int rv = ((PGValue) n.f2.accept(this, argu)).GetVal();
        if (op.equals("PLUS"))
            tmp = lv + rv;
        else if (op.equals("MINUS"))
            tmp = lv - rv;
        else if (op.equals("TIMES"))
            tmp = lv * rv;
        else if (op.equals("LT")) {
            if (lv < rv)
                tmp = 1;
            else
                tmp = 0;
        }
        else if (op.equals("AND")) {
            // True only when both operands are exactly 1. An unknown operator yields 0, and
            // arithmetic wraps on int overflow.
            if ((lv == 1) & (rv == 1))
                tmp = 1;
            else
                tmp = 0;
        }
        return new Const(tmp);
    }

    /**
     * f0 -> "LT"
     *       | "PLUS"
     *       | "MINUS"
     *       | "TIMES"
     *       | "AND"
     */
    public PGValue visit(final Operator n, final Node argu) {
        PGValue _ret=null;
        _ret = new Op(n.f0.choice.toString());
        return _ret;
    }

    /**
     * f0 -> "CALL"
     * f1 -> SimpleExp()
     * f2 -> "("
     * f3 -> ( Exp() )*
     * f4 -> ")"
     */
    public PGValue visit(final Call n, final Node argu) {
        // 1.Back up tp([0]-[19] reg)
        PGValue _ret=null;
        // Only TEMP 0-19 are saved and restored after the call. Arguments are written into TEMP 0
        // upward.
        int tp_num = 20;
        PGValue[] tp_backup = new PGValue[tp_num];
        String callee_name = "";
        n.f0.accept(this, argu);

        // 2.Save the function name
        PGValue fname = (PGValue) n.f1.accept(this, argu);
        if (fname instanceof Label_pg)
            callee_name = fname.GetLabel();
        else {
            System.err.println("error in CALL");
            // A call target that is not a label ends the program with exit status 1.
            System.exit(1);
        }

        n.f2.accept(this, argu);
        
        // 3.Backup TP reg
        for(int i=0;i<tp_num;i++)
            tp_backup[i] = TPV[i];

        // 4.load parameter to TP
        ParamList_pg plist = (ParamList_pg) n.f3.accept(this, argu);
        int psize = plist.GetVal();
        PGValue[] list = plist.GetList();
        for(int i=0;i<psize;i++)
            TPV[i] = list[i];
        n.f4.accept(this, argu);

        // 5.run it
        met_name = callee_name;
        // The caller's jump state is saved because the callee runs through the same start/stop
        // flags.
        boolean start_bk = start, stop_bk = stop;
        start = true;
        stop = false;
        // The call runs the whole program again from the root, with met_name selecting the
        // procedure.
        _ret = (PGValue) pg_root.accept(this, pg_root);
        start = start_bk;
        stop = stop_bk;
        
        // 6.Load TP
        for(int i=0;i<tp_num;i++)
            TPV[i] = tp_backup[i];
        
        return _ret;
    }

    /**
     * f0 -> "HALLOCATE"
     * f1 -> SimpleExp()
     */
    public PGValue visit(final HAllocate n, final Node argu) {
        PGValue _ret=null;
        int start = HP;
        n.f0.accept(this, argu);
        PGValue num = (PGValue) n.f1.accept(this, argu);
        
        // Bump allocation with no freeing. With HP = 3, HALLOCATE 4 returns 3 and leaves HP at 7.
        HP += num.GetVal();
        return new Const(start);
    }

    /**
     * f0 -> "TEMP"
     * f1 -> IntegerLiteral()
     */
    public PGValue visit(final Temp n, final Node argu) {
        // Also records the index so MOVE and HLOAD know which temp to write.
        int pos = Integer.parseInt(n.f1.f0.toString());
        last_tp_index = pos;
        return TPV[pos];
    }

    /**
     * f0 -> <INTEGER_LITERAL>
     */
    public PGValue visit(final IntegerLiteral n, final Node argu) {
        return new Const(Integer.parseInt(n.f0.toString()));
    }

    /**
     * f0 -> <IDENTIFIER>
     */
    public PGValue visit(final Label n, final Node argu) {
        String name = n.f0.toString();
        // While skipping after a jump, the first label with the wanted name turns execution back
        // on. Labels read as operands are visited while start is already true, so they change
        // nothing.
        if (!start && label_name.equals(name))
            start = true;
        return new Label_pg(name);
    }

    public Object visit(final Label n, final Object argu) {
        // Each Object overload casts argu to Node and forwards to the PGValue version.
        return visit(n, (Node) argu);
    }

    public Object visit(final IntegerLiteral n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final Temp n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final Operator n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final BinOp n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final HAllocate n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final Call n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final StmtExp n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final Exp n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final PrintStmt n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final MoveStmt n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final HLoadStmt n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final HStoreStmt n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final JumpStmt n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final CJumpStmt n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final ErrorStmt n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final NoOpStmt n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final Stmt n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final Procedure n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final StmtList n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final Goal n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final NodeToken n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final NodeSequence n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final NodeOptional n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final NodeListOptional n, final Object argu) {
        return visit(n, (Node) argu);
    }

    public Object visit(final NodeList n, final Object argu) {
        return visit(n, (Node) argu);
    }
}
