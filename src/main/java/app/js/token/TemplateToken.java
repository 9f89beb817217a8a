/*
 * Lexer token for a template literal, filled in source order by addText and addExpression, which
 * keep texts and expressions paired; ParseBuffer later compiles each expression string and hands
 * texts to TemplateExpr.
 */
package app.js.token;

import java.util.ArrayList;
import java.util.List;

/**
 * A `...${name}...` literal: texts.get(i) comes before expressions.get(i), and the last text ends
 * it, so there is always one text more than expressions.
 */
public class TemplateToken extends ChainRequest {
    public List<String> texts = new ArrayList<>();
    public List<String> expressions = new ArrayList<>();

    public TemplateToken() {
        super(TokenType.TEMPLATE);
    }

    /**
     * Text pieces that follow each other (a '$' without '{' splits one) are joined.
     */
    public void addText(String text) {
        // Texts ahead of expressions means the last piece was text: "x" then "$y" become texts
        // ["x$y"].
        if (texts.size() > expressions.size()) {
            texts.set(texts.size() - 1, texts.get(texts.size() - 1) + text);
        } else {
            texts.add(text);
        }
    }

    public void addExpression(String expression) {
        // An expression with no text before it gets an empty one: ${a} at the start makes texts
        // [""] before a is added.
        if (texts.size() == expressions.size()) {
            texts.add("");
        }
        expressions.add(expression);
    }

    public List<String> getTexts() {
        return texts;
    }

    public List<String> getExpressions() {
        return expressions;
    }

    @Override
    public String toString() {
        return "line " + line + ": template " + texts;
    }
}
