/*
 * Checks the interpreter two ways: end to end, by piping program text into Main in a child JVM,
 * and in process, by running one named procedure on parsed text. The in-process tests read the
 * interpreter's static temp and heap state after a run, so that state outlives the interpreter
 * object.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import syntaxtree.Node;
import value.Const;
import value.PGValue;
import visitor.GJPigletInterpreter;

// Runs Piglet programs through Main in a child java, and the interpreter directly as a caller would.
class PigletTest {
    // Exit status, standard output and standard error of Main run on the program.
    private static String[] run(String program) throws Exception {
        // Uses this JVM's java and class path, so Main reads a real standard input and its
        // System.exit cannot end the test run.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "Main").start();
        // Closing the stream gives the parser end of input; without it Main would wait for more
        // text.
        try (OutputStream in = p.getOutputStream()) {
            in.write(program.getBytes());
        }
        String out = new String(p.getInputStream().readAllBytes());
        String err = new String(p.getErrorStream().readAllBytes());
        // Both streams are drained before waitFor, whose exit status is returned as text at index
        // 0.
        return new String[] { String.valueOf(p.waitFor()), out, err };
    }

    private static Node parse(String program) throws ParseException {
        return new PigletParser(new StringReader(program)).Goal();
    }

    private static void assertRuns(String output, String program) throws Exception {
        String[] r = run(program);
        assertEquals("", r[2]);
        assertEquals(output, r[1]);
        assertEquals("0", r[0]);
    }

    @Test
    void arithmeticAndComparison() throws Exception {
        // With TEMP 1 = 5: MINUS 5 7 = -2, TIMES 5 4 = 20, LT 5 5 = 0, AND 1 0 = 0.
        assertRuns("5\n-2\n20\n1\n0\n1\n0\n", "MAIN MOVE TEMP 1 PLUS 2 3 PRINT TEMP 1 PRINT MINUS TEMP 1 7"
                + " PRINT TIMES TEMP 1 4 PRINT LT 1 2 PRINT LT TEMP 1 5 PRINT AND 1 1 PRINT AND 1 0 END");
    }

    @Test
    void loopWithJumps() throws Exception {
        // The jump inside BEGIN skips PRINT 5 and must not stop PRINT 7 after it.
        assertRuns("100000\n7\n", "MAIN MOVE TEMP 1 0"
                + " L1 CJUMP LT TEMP 1 100000 L2 MOVE TEMP 1 PLUS TEMP 1 1 JUMP L1"
                + " L2 PRINT BEGIN JUMP L3 PRINT 5 L3 NOOP RETURN TEMP 1 END PRINT 7 END");
    }

    @Test
    void procedures() throws Exception {
        // Fact writes TEMP 1, which MAIN gets back after the call.
        assertRuns("120\n9\n8\n7\n6\n", "MAIN MOVE TEMP 0 9 MOVE TEMP 1 8 PRINT CALL Fact ( 5 ) PRINT TEMP 0 PRINT TEMP 1"
                + " PRINT CALL Seven ( ) PRINT CALL Sub ( 10 4 ) END"
                + " Fact [1] BEGIN MOVE TEMP 1 1 CJUMP LT 1 TEMP 0 Base"
                + " MOVE TEMP 1 TIMES TEMP 0 CALL Fact ( MINUS TEMP 0 1 ) Base NOOP RETURN TEMP 1 END"
                + " Seven [0] BEGIN RETURN 7 END"
                + " Sub [2] BEGIN RETURN MINUS TEMP 0 TEMP 1 END");
    }

    @Test
    void heap() throws Exception {
        // Offset 4 holds 42 and offset 0 holds the label Seven, so CALL TEMP 3 runs Seven. The
        // next HALLOCATE lands 8 past the first block.
        assertRuns("42\n7\n8\n", "MAIN MOVE TEMP 1 HALLOCATE 8 HSTORE TEMP 1 0 Seven HSTORE TEMP 1 4 42"
                + " HLOAD TEMP 2 TEMP 1 4 PRINT TEMP 2 HLOAD TEMP 3 TEMP 1 0 PRINT CALL TEMP 3 ( )"
                + " PRINT MINUS HALLOCATE 1 TEMP 1 END"
                + " Seven [0] BEGIN RETURN 7 END");
    }

    @Test
    void failedProgramsExitWithStatus1() throws Exception {
        // ERROR prints ERROR and stops, so PRINT 2 never runs.
        String[] error = run("MAIN PRINT 1 ERROR PRINT 2 END");
        assertEquals("1\nERROR\n", error[1]);
        assertEquals("1", error[0]);
        String[] call = run("MAIN PRINT CALL 5 ( 1 ) END");
        assertEquals("error in CALL\n", call[2]);
        assertEquals("1", call[0]);
        // Reading a temp that was never written throws, and Main's handler prints the stack trace.
        String[] unset = run("MAIN PRINT TEMP 3 END");
        assertTrue(unset[2].startsWith("java.lang.NullPointerException"), unset[2]);
        assertEquals("1", unset[0]);
    }

    @Test
    void programThatDoesNotParse() throws Exception {
        // The first program lacks PRINT's expression and fails in the parser. The second has a
        // character no token matches and fails in the lexer. Neither shows stack frames, because
        // Main prints only the message.
        for (String program : new String[] { "MAIN PRINT END", "MAIN PRINT $ END" }) {
            String[] r = run(program);
            assertTrue(r[2].startsWith("Encountered") || r[2].startsWith("Lexical error"), r[2]);
            assertFalse(r[2].contains("\tat "), r[2]);
            assertEquals("", r[1]);
            assertEquals("1", r[0]);
        }
    }

    @Test
    void callerRunsOneProcedure() throws Exception {
        Node root = parse("MAIN NOOP END Seven [0] BEGIN RETURN 7 END Sub [2] BEGIN RETURN MINUS TEMP 0 TEMP 1 END"
                + " Count [1] BEGIN MOVE TEMP 1 0 L1 CJUMP LT TEMP 1 TEMP 0 L2 MOVE TEMP 1 PLUS TEMP 1 1 JUMP L1"
                + " L2 NOOP RETURN TEMP 1 END");
        // Starting at Sub runs just that procedure, with TEMP 0 = 10 and TEMP 1 = 4, and accept
        // returns its result.
        GJPigletInterpreter interp = new GJPigletInterpreter("Sub", new PGValue[] { new Const(10), new Const(4) }, root);
        assertEquals(6, ((PGValue) root.accept(interp, root)).GetVal());
        // 100,000 jumps on the test's own stack.
        interp = new GJPigletInterpreter("Count", new PGValue[] { new Const(100000) }, root);
        assertEquals(100000, ((PGValue) root.accept(interp, root)).GetVal());
    }

    @Test
    void printShowsHeapAndTemps() throws Exception {
        // A two-slot block gets 42 in slot 0 and label L in slot 1.
        Node root = parse("MAIN MOVE TEMP 1 HALLOCATE 2 HSTORE TEMP 1 0 42 HSTORE TEMP 1 1 L END");
        GJPigletInterpreter interp = new GJPigletInterpreter("MAIN", null, root);
        root.accept(interp, root);
        // TPV is static, so after the run it still holds TEMP 1, the block's address.
        int base = GJPigletInterpreter.TPV[1].GetVal();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Print writes to System.out, so its output is captured here and restored in finally even
        // if Print throws.
        System.setOut(new PrintStream(buf));
        try {
            interp.Print();
        } finally {
            System.setOut(out);
        }
        String[] lines = buf.toString().split("\n");
        assertEquals(GJPigletInterpreter.HP + 2, lines.length);
        assertTrue(lines[2].endsWith("TP[1] = " + base + "\t"), lines[2]);
        assertTrue(lines[base + 1].startsWith("HP[" + base + "] = 42\t\t"), lines[base + 1]);
        assertTrue(lines[base + 2].startsWith("HP[" + (base + 1) + "] = L\t\t"), lines[base + 2]);
    }
}
