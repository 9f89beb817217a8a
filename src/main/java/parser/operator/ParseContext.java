/*
 * Bundles the state each Operator.evaluate works on: the current source position, the shared
 * operand and operator stacks, the ScriptContext used for error logging, and a scope. Setters
 * store the given references, so operators push and pop the caller's own stacks.
 */
package parser.operator;

import app.context.ScriptContext;
import app.jsengine.vars.Scope;
import parser.source.SourcePosition;
import parser.token.StackItem;
import parser.token.Token;

import java.util.Stack;

public class ParseContext {
    public SourcePosition position;
    public Stack<StackItem> operands;
    public Stack<Token> operators;
    public ScriptContext logger;
    /**
     * Set through setScope but has no getter here.
     */
    public Scope scope;

    public SourcePosition getPosition() {
        return position;
    }

    public Stack<StackItem> getOperands() {
        return operands;
    }

    public Stack<Token> getOperators() {
        return operators;
    }

    public ScriptContext getLogger() {
        return logger;
    }

    public void setPosition(SourcePosition position) {
        this.position = position;
    }

    public void setOperands(Stack<StackItem> operands) {
        this.operands = operands;
    }

    public void setOperators(Stack<Token> operators) {
        this.operators = operators;
    }

    public void setLogger(ScriptContext logger) {
        this.logger = logger;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }
}
