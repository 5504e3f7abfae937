/*
 * Parses a Piglet program from standard input and interprets it from MAIN on its own thread. A
 * parse or run failure is reported on standard error and ends with status 1.
 */
import syntaxtree.Node;
import visitor.GJPigletInterpreter;

// Runs the Piglet program on standard input. PRINT writes to standard output.
public class Main {
    public static void main(String[] args) throws InterruptedException {
        Node root;
        try {
            root = new PigletParser(System.in).Goal();
        } catch (ParseException | TokenMgrError e) {
            System.err.println(e.getMessage());
            System.exit(1);
            // The compiler does not know System.exit never returns. This return keeps root
            // definitely assigned, which the lambda below needs.
            return;
        }
        // Each CALL walks the program again recursively, so the stack grows with every nested
        // call: the program runs on a thread with a 1 GiB stack.
        Thread run = new Thread(null, () -> root.accept(new GJPigletInterpreter("MAIN", null, root), root),
                "piglet", 1L << 30);
        // A program that fails while it runs ends with exit status 1.
        run.setUncaughtExceptionHandler((t, e) -> {
            e.printStackTrace();
            System.exit(1);
        });
        run.start();
        run.join();
    }
}
