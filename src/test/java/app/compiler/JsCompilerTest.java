/*
 * Compiles script text with a pooled runner and flattens the resulting tree into compact text
 * through show, so each test can compare whole trees against one string. tree joins the top-level
 * items with '|', and refused checks that compilation fails and leaves a message. One
 * ScriptContext serves every compile in a test, and its log collects the compiler's messages. The
 * tests cover statement kinds, operator precedence and constant folding, lexer edge cases, and
 * scripts that must be rejected.
 */
package app.compiler;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.context.ScriptContext;
import app.js.CaseStatement;
import app.js.ConditionalStatement;
import app.js.ElseIfStatement;
import app.js.ExpressionStatement;
import app.js.ForStatement;
import app.js.FunctionSentence;
import app.js.IfSentence;
import app.js.ImportSentence;
import app.js.ReturnSentence;
import app.js.Sentence;
import app.js.SentenceGroup;
import app.js.VarSentence;
import app.js.expr.*;
import app.script.EasyJsRunner;
import app.script.JsRoot;
import expr.BinaryExpr;
import expr.UnaryExpr;

@RunWith(RobolectricTestRunner.class)
public class JsCompilerTest {

    /**
     * Shared by every compile in the test; refused clears its log so that earlier messages can't
     * satisfy the non-empty check.
     */
    ScriptContext context = ScriptContext.obtain();

    /**
     * Returns null when compilation fails; the assertion ties the boolean result to whether a root
     * exists.
     */
    JsRoot compile(String code) {
        EasyJsRunner runner = EasyJsRunner.acquire();
        boolean ok = runner.compile(context, code);
        JsRoot root = runner.getRoot();
        assertEquals(ok, root != null);
        // The runner goes back to the pool only after its root has been read.
        EasyJsRunner.release(runner);
        return root;
    }

    /** The tree as text: (TYPE parts...) for nodes, names and values for leaves. */
    static String show(Object o) {
        // "_" marks an absent part, such as an empty for clause or a missing return value.
        if (o == null) return "_";
        if (o instanceof List) {
            StringBuilder b = new StringBuilder();
            // List items are joined by single spaces, with no separator before the first.
            for (Object item : (List<?>) o) b.append(b.length() > 0 ? " " : "").append(show(item));
            return b.toString();
        }
        // A bare expression statement prints only its expression, with no keyword.
        if (o instanceof ExpressionStatement) return show(((ExpressionStatement) o).expression);
        if (o instanceof Sentence) {
            Sentence s = (Sentence) o;
            // The keyword comes from KEYWORDS, indexed by the sentence's type; a var sentence then
            // gets its numeric mode appended directly, as in var1.
            StringBuilder b = new StringBuilder(Sentence.KEYWORDS[s.type]);
            if (s instanceof VarSentence) b.append(((VarSentence) s).mode).append(' ').append(show(((VarSentence) s).varExpr));
            // An exported function is marked with '!' after its name, and its parameter list is
            // shown in parentheses.
            if (s instanceof FunctionSentence) b.append(' ').append(((FunctionSentence) s).name).append(((FunctionSentence) s).exported ? "!" : "").append(" (").append(show(((FunctionSentence) s).condition)).append(')');
            // The else here means a for statement prints its loop variable and its three parts
            // instead of a condition.
            if (s instanceof ForStatement) b.append(' ').append(((ForStatement) s).variable).append("(").append(show(((ForStatement) s).parts)).append(')');
            else if (s instanceof ConditionalStatement) b.append(" (").append(show(((ConditionalStatement) s).condition)).append(')');
            if (s instanceof ReturnSentence) b.append(' ').append(show(((ReturnSentence) s).valueExpr));
            if (s instanceof ImportSentence) b.append(' ').append(show(((ImportSentence) s).nameExpr));
            if (s instanceof CaseStatement) b.append(' ').append(show(((CaseStatement) s).value));
            if (s instanceof SentenceGroup) b.append(" {").append(show(((SentenceGroup) s).children)).append('}');
            // else and else-if branches hang off the if, so they are printed after it on the same
            // item instead of as separate items.
            Sentence next = s instanceof IfSentence ? ((IfSentence) s).elseBranch : s instanceof ElseIfStatement ? ((ElseIfStatement) s).elseBranch : null;
            return next == null ? b.toString() : b + " " + show(next);
        }
        // Binary nodes print as (TYPE left right); for example, a + b becomes (ADD a b).
        if (o instanceof BinaryExpr) return "(" + ((Expr) o).getType() + " " + show(((BinaryExpr) o).leftExpr) + " " + show(((BinaryExpr) o).rightExpr) + ")";
        // A postfix unary node is marked with "post", so i++ prints as (ADD_ADD post i) while ++n
        // prints as (ADD_ADD n).
        if (o instanceof UnaryExpr) return "(" + ((UnaryExpr) o).getType() + (((UnaryExpr) o).prefix ? " " : " post ") + show(((UnaryExpr) o).operand) + ")";
        if (o instanceof CallExpr) return "(CALL " + show(((CallExpr) o).callee) + " " + show(((CallExpr) o).args) + ")";
        if (o instanceof IndexExpr) return "(INDEX " + show(((IndexExpr) o).array) + " " + show(((IndexExpr) o).index) + ")";
        if (o instanceof JsonArrayExpr) return "[" + show(((JsonArrayExpr) o).elements) + "]";
        if (o instanceof JsonObjectExpr) return "{" + show(((JsonObjectExpr) o).content) + "}";
        if (o instanceof ColonExpr) return show(((ColonExpr) o).key) + ":" + show(((ColonExpr) o).value);
        if (o instanceof CommaExpr) return "(COMMA " + show(((CommaExpr) o).exprs) + ")";
        if (o instanceof TernaryExpression) return "(? " + show(((TernaryExpression) o).condition) + " " + show(((TernaryExpression) o).whenTrue) + " " + show(((TernaryExpression) o).whenFalse) + ")";
        // A template prints its text pieces as a list followed by its expression count; for
        // example, `a${x}b${c}` gives [a, b, ]2.
        if (o instanceof TemplateExpr) return "`" + ((TemplateExpr) o).texts + ((TemplateExpr) o).expressions.size() + "`";
        if (o instanceof StringExpr) return "'" + ((StringExpr) o).value + "'";
        if (o instanceof FloatExpr) return ((FloatExpr) o).value + "f";
        // Every other leaf (names, integers, null, regex) prints through its own appendTo.
        StringBuilder b = new StringBuilder();
        ((Expr) o).appendTo(b);
        return b.toString();
    }

    /**
     * The compiler log becomes the failure message, so a failed compile shows why.
     */
    String tree(String code) {
        JsRoot root = compile(code);
        assertNotNull(context.getLog(), root);
        StringBuilder b = new StringBuilder();
        for (Sentence item : root.items) b.append(b.length() > 0 ? "|" : "").append(show(item));
        return b.toString();
    }

    /**
     * Clearing the log first means the final check only sees messages from this compile.
     */
    void refused(String code) {
        context.log.setLength(0);
        assertNull(code, compile(code));
        assertFalse(code, context.getLog().isEmpty());
    }

    @Test
    public void everyStatementKind() {
        String code = "import \"lib\"\n"
                + "var __day d = 1, e\nlet __permanent p = 2; const __global g = 3\n"
                + "if (a > 1) { a = 1 } else if (a) { b = 2 } else { c = 3 }\n"
                + "for (;;) { break } for (var i = 0; i < 3; i++) { continue }\n"
                + "for (var v of list) { } while (x) { x-- } do { x++ } while (x < 5);\n"
                + "switch (x) { case 1: y = 1; break; default: y = 2 }\n"
                + "try { a() } catch (e) { } finally { }\n{ z = 1 }\n"
                + "function __global main(a, b = 2) { return a + b }\nfunction f() { return }";
        // Statements on one line become separate items; try, catch and finally appear as three
        // items; for(;;) shows three '_' parts.
        assertEquals("import 'lib'|var1 (COMMA (EQUAL d 1) e)|var2 (EQUAL p 2)|var3 (EQUAL g 3)"
                + "|if ((GREATER a 1)) {(EQUAL a 1)} elseif (a) {(EQUAL b 2)} else {(EQUAL c 3)}"
                + "|for (_ _ _) {break}|for i((EQUAL i 0) (LESS i 3) (ADD_ADD post i)) {continue}"
                + "|for v((OF v list)) {}|while (x) {(SUB_SUB post x)}|do-while ((LESS x 5)) {(ADD_ADD post x)}"
                + "|switch (x) {case 1 (EQUAL y 1) break default (EQUAL y 2)}"
                + "|try {(CALL a _)}|catch (e) {}|finally {}|block {(EQUAL z 1)}"
                + "|function main! ((COMMA a (EQUAL b 2))) {return (ADD a b)}|function f (_) {return _}", tree(code));
        // Compiled a second time to inspect the root's indexes: the exported main is also the main
        // function, and both functions, the import and the three var sentences are collected.
        JsRoot root = compile(code);
        assertSame(root.mainFunction, root.allFunctions.get("main"));
        assertSame(root.mainFunction, root.exportedFunctions.get("main"));
        assertEquals(2, root.allFunctions.size());
        assertEquals(1, root.importSentences.size());
        assertEquals(3, root.varSentences.size());
        // Top-level items have no parent.
        assertNull(root.items.get(1).parent);
        assertEquals(4, root.items.get(4).line);
    }

    @Test
    public void operatorsAndLiterals() {
        // Constant subexpressions are folded during compilation: 1 + 2 * 3 becomes 7, "a" + "b"
        // becomes 'ab', 7 / 2 becomes 3.5f and 0x1F becomes 31. A minus before a literal is folded
        // into -1, while -n stays a NEG node.
        assertEquals("(EQUAL a (SUB (ADD 1 (MUL 2 b)) (MOD (DIV c 4) 5)))"
                + "|(EQUAL b (LOGIC_OR (LOGIC_AND (EQUAL_EQUAL (ADD 's' 1) c) (NOT d)) (NOT_EQUAL e 'x')))"
                + "|(EQUAL v (LOGIC_OR (LOGIC_AND (GREATER_EQUAL a 1) (LESS_EQUAL b 2)) (INSTANCEOF c T)))"
                + "|(ADD_EQUAL c -1)|(SUB_EQUAL d 2)|(MUL_EQUAL e 3)|(DIV_EQUAL f 4)|(MOD_EQUAL g 5)"
                + "|(EQUAL h (? x y (? z 1 2)))"
                + "|(EQUAL i (DOT (INDEX (CALL (DOT (DOT o p) q) (COMMA 1 [(COMMA 2 [3])])) 0) r))"
                + "|(EQUAL j {(COMMA k:(? c 1 2) 'm':(CALL f (? x y z)) n:{_})})"
                + "|(EQUAL k (TYPEOF x))|(EQUAL l (NEW (CALL RegExp (COMMA 'a' 'g'))))|(DELETE (DOT o p))|(DELETE (INDEX o 'q'))"
                + "|(EQUAL m (SUB (ADD (ADD_ADD n) (SUB_SUB post n)) (NEG n)))"
                + "|(EQUAL n null)|(EQUAL o undefined)|(EQUAL p true)|(EQUAL q 1.5f)|(EQUAL r 31)|(EQUAL s /\\//g)"
                + "|(EQUAL w (COMMA 7 'ab' 3.5f false true 2))",
                tree("a = 1 + 2 * b - c / 4 % 5\nb = \"s\" + 1 == c && !d || e != 'x'\n"
                        + "v = a >= 1 && b <= 2 || c instanceof T\n"
                        + "c += -1; d -= 2; e *= 3; f /= 4; g %= 5\nh = x ? y : z ? 1 : 2\n"
                        + "i = o.p.q(1, [2, [3]])[0].r\nj = {k: c ? 1 : 2, \"m\": f(x ? y : z), n: {}}\n"
                        + "k = typeof x; l = new RegExp(\"a\", \"g\"); delete o.p; delete o[\"q\"]\n"
                        + "m = ++n + n-- - -n\n"
                        + "n = null; o = undefined; p = true; q = 1.5; r = 0x1F; s = /\\//g\n"
                        + "w = (1 + 2 * 3, \"a\" + \"b\", 7 / 2, !true, 1 == 1, true ? 2 : 3)"));
        // An undefined name under typeof evaluates to the text "undefined", so the template yields
        // aundefinedb.
        ExpressionStatement t = (ExpressionStatement) compile("`a${typeof x}b${c}`").items.get(0);
        assertEquals("`[a, b, ]2`", show(t));
        assertEquals("aundefinedb", t.expression.evaluate(context));
    }

    @Test
    public void lexerRules() {
        // strings: \" \' \\ \/ stand for the character alone, other escapes keep the backslash
        assertEquals("'a\"b\\c'd/e\n\\d'", tree("'a\\\"b\\\\c\\'d\\/e\\n\\d'"));
        // a backslash before a CRLF line break joins the lines
        assertEquals("'ab'", tree("'a\\\r\nb'"));
        // a '$' just before the closing backtick is text
        assertEquals("(EQUAL t `[a$]0`)|(EQUAL b 1)", tree("t = `a$`; b = 1"));
        // a number is not handed on after a bad one, and 10x is no hex prefix
        assertEquals("(EQUAL a 5)|(EQUAL n 10)|x5", tree("a = 5; n = 10x5"));
        // comments, a regex opening with an escape, a line comment on the last line
        assertEquals("(EQUAL a /\\/x/)|(EQUAL b 2)", tree("/*/ a = 1 */ a = /\\/x/\nb = 2 // end"));
        assertEquals(4, compile("a = 1\n\n/* \n */ b = 2").items.get(1).line);
    }

    @Test
    public void malformedScriptsAreRefused() {
        // The cases cover lexer errors (an unknown character, an unclosed string or comment, an
        // integer too large), parser errors (unbalanced brackets, a missing operand, an incomplete
        // ternary, an arrow, an empty template expression), and rules (the __system mode, nested
        // functions, and an if without braces inside a function).
        refused("a = 1; b = #");
        refused("if (a) { b = 1");
        refused(")");
        refused("if (a) { ) }");
        refused("a = (1 + 2");
        refused("x = 1 +");
        refused("a = b ~ c");
        refused("a = \"abc");
        refused("/* open");
        refused("n = 99999999999999999999");
        refused("else { }");
        refused("f(a ? b)");
        refused("a => b");
        refused("t = `${a +}`");
        refused("var __system s = 1");
        refused("function f() { function g() { } }");
        refused("function f() { if (a) b = 1 }");
    }
}
