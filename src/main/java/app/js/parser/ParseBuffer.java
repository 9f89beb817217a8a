/*
 * Operator-precedence parser for expressions, driven one token at a time through feed. feed pushes
 * operands straight onto the operand stack and decides, for each symbol, whether to end the
 * expression, close a bracket, or reduce the operators waiting on top before pushing the new one.
 * reduce and close hand each operator to apply, which offers it to the rules in OPERATORS through
 * the shared ParseContext. The expected order is clear, then feed until it returns a value other
 * than 0, then takeExprs, or pending when brackets stayed open.
 */
package app.js.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import com.draroro.sar.robot.jsengine.var.object.JsNull;
import com.draroro.sar.robot.jsengine.var.object.JsUndefined;

import app.context.ScriptContext;
import app.expression.AddAssignRule;
import app.expression.AddRule;
import app.expression.AndRule;
import app.expression.AssignOperator;
import app.expression.DotOperator;
import app.expression.DivAssignRule;
import app.expression.DivRule;
import app.expression.ModAssignRule;
import app.expression.SubAssignRule;
import app.expression.EqualsOperator;
import app.expression.MulAssignRule;
import app.expression.GreaterOrEqualOperator;
import app.expression.GreaterThanOperator;
import app.expression.LessOrEqualOperator;
import app.expression.LessThanOperator;
import app.expression.InstanceOfOperator;
import app.expression.ModuloRule;
import app.expression.MultiplyRule;
import app.expression.NotEqualRule;
import app.expression.OrRule;
import app.expression.OfRule;
import app.expression.SubtractRule;
import app.expression.UnaryRule;
import app.js.expr.RegExpExpr;
import app.js.expr.BooleanExpr;
import app.js.expr.ConstExpr;
import app.js.expr.Expr;
import app.js.expr.FloatExpr;
import app.js.expr.VarExpr;
import app.js.expr.IntegerExpr;
import app.js.expr.StringExpr;
import app.js.expr.TemplateExpr;
import app.js.token.BooleanValue;
import app.js.token.ChainRequest;
import app.js.token.DoubleValue;
import app.js.token.LongValue;
import app.js.token.NameToken;
import app.js.token.RegexToken;
import app.js.token.StringToken;
import app.js.token.SymbolToken;
import app.js.token.TemplateToken;
import app.script.EasyJsRunner;
import app.script.JsRoot;
import app.util.Logger;
import parser.operator.BracketOperator;
import parser.operator.ColonOperator;
import parser.operator.CommaOperator;
import parser.operator.Operator;
import parser.operator.BraceOperator;
import parser.operator.ParseContext;
import parser.operator.SquareBracketOperator;
import parser.operator.TerminatorOperator;
import parser.source.SourcePosition;
import parser.token.StackItem;
import parser.token.Token;

/**
 * Turns the tokens of one expression into an Expr, with an operand stack and an operator stack.
 * An operator waits on its stack until one that binds less tightly, a closing bracket or the end
 * comes; applying it is left to the operator rules, which build (or fold) the node.
 *
 * feed returns -1 on an error (logged), 0 when it wants more tokens, 1 when the expression ended
 * with this token (';' or the end of the script), and 2 when it ended before this token, which
 * then belongs to the sentence around it: a closing bracket that no bracket of the expression
 * opened, a ':' outside of an object and a ?: (the end of a case label), a keyword, or an operand
 * right after a whole operand (a sentence ended by a line break).
 */
public class ParseBuffer {

    /**
     * Each operator token is offered to these rules in this order; the first that answers SUCCESS
     * builds the node, ERROR ends the search, and any other answer passes the token on, so the
     * order decides which rule gets a token first.
     */
    public static final Operator[] OPERATORS = {
            new DotOperator(), new BracketOperator(), new SquareBracketOperator(),
            new BraceOperator(), new ColonOperator(), new CommaOperator(),
            new TerminatorOperator(), new UnaryRule(), new MultiplyRule(), new DivRule(),
            new ModuloRule(), new AddRule(), new SubtractRule(), new GreaterThanOperator(),
            new LessThanOperator(), new GreaterOrEqualOperator(), new LessOrEqualOperator(),
            new OfRule(), new InstanceOfOperator(), new EqualsOperator(), new NotEqualRule(),
            new AndRule(), new OrRule(), new AssignOperator(), new DivAssignRule(),
            new MulAssignRule(), new ModAssignRule(), new AddAssignRule(), new SubAssignRule()
    };

    /**
     * Holds the same two stack objects as this buffer, linked once in the constructor, so the
     * rules pop their operands from and push their results onto these stacks; clear empties them
     * rather than replacing them, which keeps the link valid.
     */
    public ParseContext parseContext = new ParseContext();
    public Stack<StackItem> operands = new Stack<>();
    /**
     * Token types are symbol ids as in SymbolToken.SYMBOLS, plus 46 for a prefix minus; the bottom
     * entry is the 45 mark pushed by clear.
     */
    public Stack<Token> operators = new Stack<>();
    /**
     * The place of the next token in the expression.
     */
    public int count;
    /**
     * The last token ended an operand, so what follows is an operator.
     */
    public boolean operand;

    public ParseBuffer() {
        parseContext.setOperands(operands);
        parseContext.setOperators(operators);
        clear();
    }

    /**
     * How tightly an operator binds, higher first; 0 for brackets, the bottom mark and the symbols
     * that are no operator of the language.
     */
    public static int bindingOf(int type) {
        // Read through SymbolToken.SYMBOLS: 14 is '.'; 13 is '!', '++', '--', typeof, new, delete
        // and 46; 12 is / * %; 11 is + -; 10 is the comparisons, of and instanceof; 9 is == and
        // !=; 8 &&; 7 ||; 6 '?'; 5 = and the compound assignments; 4 ':'; 3 ','. For a + b * c,
        // '*' (12) arrives over '+' (11) and is pushed above it, so it is applied first.
        switch (type) {
            case 6:
                return 14;
            case 14: case 38: case 39: case 41: case 42: case 43: case 46:
                return 13;
            case 15: case 16: case 17:
                return 12;
            case 18: case 19:
                return 11;
            case 20: case 21: case 31: case 32: case 40: case 44:
                return 10;
            case 25: case 33:
                return 9;
            case 34:
                return 8;
            case 35:
                return 7;
            case 8:
                return 6;
            case 22: case 26: case 27: case 28: case 29: case 30:
                return 5;
            case 9:
                return 4;
            case 10:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Starts a new expression: both stacks empty but for the mark at the bottom of the operators.
     */
    public void clear() {
        operands.clear();
        operators.clear();
        // The mark has binding 0, so reduce always stops above it, and pending skips it.
        operators.push(new Token(45, new SourcePosition(-1)));
        count = 0;
        operand = false;
    }

    /**
     * The operators not applied: brackets left open by an expression that ended early.
     */
    public List<Token> pending() {
        // A view backed by the operator stack, not a copy: it changes as tokens are pushed or
        // popped.
        return operators.subList(1, operators.size());
    }

    /**
     * The expressions parsed since the last clear, taken off the buffer; null while a bracket is
     * open.
     */
    public List<Expr> takeExprs() {
        // A pending bracket means the expression is incomplete, so its operands are left in place.
        if (!pending().isEmpty()) {
            return null;
        }
        List<Expr> exprs = new ArrayList<>();
        // Stack iteration runs bottom first, so expressions come out in parse order; count and
        // operand are not reset here, clear does that.
        for (StackItem item : operands) {
            exprs.add(item.getExpr());
        }
        operands.clear();
        return exprs;
    }

    public int feed(ScriptContext context, ChainRequest request) {
        // Set on every call, so rule errors are logged against the context of this token.
        parseContext.setLogger(context);
        SourcePosition position = new SourcePosition(count++);
        // A keyword never belongs to an expression: what was parsed is reduced and the keyword
        // goes back to the sentence.
        if (request.getTokenType() == ChainRequest.TokenType.KEYWORD) {
            return finish(context, 2);
        }
        if (request.getTokenType() != ChainRequest.TokenType.SYMBOL) {
            // Two operands in a row, as `a` and then `b` on the next line, mean the first
            // expression ended before the second.
            if (operand) {
                return finish(context, 2);
            }
            Expr expr = toExpr(context, request);
            if (expr == null) {
                return -1;
            }
            operands.push(new StackItem(expr, position));
            operand = true;
            return 0;
        }
        int id = ((SymbolToken) request).getSymbolId();
        switch (id) {
            case 13:
            case 45:
                return finish(context, 1);
            // ')', ']' and '}' each have an id one above their opener, so id - 1 is the bracket to
            // match.
            case 1:
            case 3:
            case 5:
                return close(context, id - 1);
            case 0:
            case 2:
                // After an operand this is a call or an index, which binds like '.': a.b(1) calls
                // a.b, so the '.' before it is applied first.
                if (operand && !reduce(context, bindingOf(6))) {
                    return -1;
                }
                break;
            // A '{' after an operand belongs to the sentence around the expression; without one it
            // opens an object literal.
            case 4:
                if (operand) {
                    return finish(context, 2);
                }
                break;
            case 9:
                // Applies all that binds more tightly than ':', stopping at a '?' or a bracket, so
                // in c ? a + b : d the '+' is applied before ':' is pushed.
                if (!reduce(context, bindingOf(9))) {
                    return -1;
                }
                // Elsewhere, as in a case label, the ':' belongs to the sentence.
                if (!inObjectOrChoice()) {
                    return finish(context, 2);
                }
                break;
            case 14:
            case 41:
            case 42:
            case 43:
                // Prefix operators after an operand start a new expression; otherwise they are
                // pushed without reducing, since the operators below still wait for their right
                // operand.
                if (operand) {
                    return finish(context, 2);
                }
                break;
            case 38:
            case 39:
                if (operand) {
                    // x++ and x--: applied at once to the operand before them.
                    if (!reduce(context, bindingOf(6)) || !apply(context, new Token(id, position))) {
                        return -1;
                    }
                    return 0;
                }
                break;
            case 19:
                // A '-' with no operand before it is the prefix minus, stored as 46 so it binds at
                // 13 instead of 11.
                if (!operand) {
                    id = 46;
                    break;
                }
            default:
                // Symbols such as '~', '&' or '<<' have binding 0 and are refused here.
                if (bindingOf(id) == 0) {
                    Logger.logError(context, "ParseBuffer", "不支持的运算符:" + request);
                    return -1;
                }
                if (!operand) {
                    Logger.logError(context, "ParseBuffer", "运算符缺少操作数:" + request);
                    return -1;
                }
                // = and ?: group from the right: a = b = c is a = (b = c).
                boolean right = bindingOf(id) == 5 || id == 8;
                // Reducing from binding + 1 leaves operators of equal binding on the stack: in a =
                // b = c the second '=' goes above the first and is applied first, while in a - b -
                // c reduce(11) applies the first '-' before the second is pushed.
                if (!reduce(context, right ? bindingOf(id) + 1 : bindingOf(id))) {
                    return -1;
                }
        }
        operators.push(new Token(id, position));
        operand = false;
        return 0;
    }

    /**
     * A ':' belongs to the expression only inside an object literal or after a '?'.
     */
    public boolean inObjectOrChoice() {
        // Scans from the top: '{' or '?' found first says yes, '(', '[' or the mark first says no,
        // so in f(a : b) the ':' ends the expression even inside an enclosing object.
        for (int i = operators.size() - 1; i >= 0; i--) {
            int type = operators.get(i).getType();
            if (type == 4 || type == 8) {
                return true;
            }
            if (type == 0 || type == 2 || type == 45) {
                return false;
            }
        }
        return false;
    }

    /**
     * Applies the operators inside the bracket, then the bracket. Without an open bracket the
     * expression has ended before this token.
     */
    public int close(ScriptContext context, int open) {
        // Min 1 applies every real operator down to the nearest bracket, mark or '?'.
        if (!reduce(context, 1)) {
            return -1;
        }
        Token top = operators.peek();
        // No opener in this expression, so the closer belongs to a bracket the sentence opened.
        if (top.getType() == 45) {
            return 2;
        }
        if (top.getType() != open) {
            // open + 1 is the closer that was fed, which is the one named in the log.
            Logger.logError(context, "ParseBuffer", "括号不匹配:" + SymbolToken.SYMBOLS[open + 1]);
            return -1;
        }
        operators.pop();
        if (!apply(context, top)) {
            return -1;
        }
        // The result is an operand, so a '(' right after it, as in f(1)(2), is taken as a call.
        operand = true;
        return 0;
    }

    public int finish(ScriptContext context, int result) {
        if (!reduce(context, 1)) {
            return -1;
        }
        // Only an end by ';' or the end of the script demands closed brackets; when ending before
        // a token, open brackets stay for the caller to see through pending.
        if (result == 1 && !pending().isEmpty()) {
            Logger.logError(context, "ParseBuffer", "括号未闭合");
            return -1;
        }
        return result;
    }

    /**
     * Applies the operators on top that bind at least as tightly as min. Brackets, the mark and a
     * '?' waiting for its ':' stop it.
     */
    public boolean reduce(ScriptContext context, int min) {
        while (true) {
            Token top = operators.peek();
            int binding = bindingOf(top.getType());
            // A '?' stops the loop although its binding, 6, would pass most mins, so this loop
            // never applies it; with min 1, a + b * c applies '*', then '+', then stops at the
            // mark.
            if (binding == 0 || binding < min || top.getType() == 8) {
                return true;
            }
            operators.pop();
            if (!apply(context, top)) {
                return false;
            }
        }
    }

    /**
     * The new operand stands where the token stands, between its operands.
     */
    public boolean apply(ScriptContext context, Token token) {
        parseContext.setPosition(token.position);
        for (Operator operator : OPERATORS) {
            Operator.Result result = operator.evaluate(parseContext, token);
            if (result == Operator.Result.SUCCESS) {
                return true;
            }
            // ERROR stops the search at once; leaving the loop means no rule took the token, and
            // both cases are logged.
            if (result == Operator.Result.ERROR) {
                break;
            }
        }
        // 46 has no entry in SYMBOLS, whose last index is 45, so the prefix minus is named by
        // hand.
        Logger.logError(context, "ParseBuffer", "表达式错误:" + (token.getType() == 46 ? "-" : SymbolToken.SYMBOLS[token.getType()]));
        return false;
    }

    public Expr toExpr(ScriptContext context, ChainRequest request) {
        // Only value tokens reach here, since feed handles symbols and keywords first; null and
        // undefined wrap the shared instances, and a failing template gives null as an unknown
        // token does.
        switch (request.getTokenType()) {
            case IDENTIFIER:
                return new VarExpr(((NameToken) request).getName());
            case BOOLEAN:
                return new BooleanExpr(((BooleanValue) request).getValue());
            case LONG:
                return new IntegerExpr(((LongValue) request).getValue());
            case DOUBLE:
                return new FloatExpr(((DoubleValue) request).getValue());
            case STRING:
                return new StringExpr(((StringToken) request).getValue());
            case NULL:
                return new ConstExpr(Expr.ExprType.NULL, JsNull.getInstance());
            case UNDEFINED:
                return new ConstExpr(Expr.ExprType.UNDEFINED, JsUndefined.getInstance());
            case REGEX:
                return new RegExpExpr(((RegexToken) request).getBody(), ((RegexToken) request).getFlags());
            case TEMPLATE:
                return template(context, (TemplateToken) request);
            default:
                Logger.logError(context, "ParseBuffer", "无法识别:" + request);
                return null;
        }
    }

    /**
     * Compiles each ${expression} of a template on its own.
     */
    public Expr template(ScriptContext context, TemplateToken token) {
        List<JsRoot> roots = new ArrayList<>();
        for (String text : token.getExpressions()) {
            EasyJsRunner runner = EasyJsRunner.acquire();
            // The root is read while the runner is held, and the runner is released before success
            // is checked, so it goes back on failure too.
            boolean success = runner.compile(context, text);
            JsRoot root = runner.getRoot();
            EasyJsRunner.release(runner);
            if (!success) {
                Logger.logError(context, "ParseBuffer", "模板表达式错误:" + text);
                return null;
            }
            roots.add(root);
        }
        // One bad expression fails the whole literal; the token's own text list is passed on, not
        // copied.
        return new TemplateExpr(token.getTexts(), roots);
    }
}
