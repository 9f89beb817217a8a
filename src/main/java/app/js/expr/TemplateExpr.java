/*
 * Expression node for a template literal, built by ParseBuffer.template from a TemplateToken;
 * evaluation interleaves the literal texts with the values of the precompiled expression roots.
 */
package app.js.expr;

import java.util.List;

import app.context.ScriptContext;
import app.script.JsRoot;

/**
 * A `text ${expression} text` literal. Each expression is compiled on its own, when the literal
 * is parsed, and evaluated with JsRoot.evaluate; a value that is null adds nothing.
 */
public class TemplateExpr extends Expr
{
    public List<String> texts;
    public List<JsRoot> expressions;

    public TemplateExpr(List<String> texts, List<JsRoot> expressions)
    {
        type = ExprType.TEMPLATE_STRING;
        this.texts = texts;
        this.expressions = expressions;
    }

    @Override
    public String evaluate(ScriptContext context)
    {
        // Relies on texts holding one entry more than expressions: for `a${x}b` texts is
        // ["a","b"], so x = 5 gives "a5b" and x = null gives "ab".
        StringBuilder sb = new StringBuilder(texts.get(0));
        for (int i = 0; i < expressions.size(); i++)
        {
            Object value = expressions.get(i).evaluate(context);
            if (value != null)
            {
                sb.append(value);
            }
            sb.append(texts.get(i + 1));
        }
        return sb.toString();
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        sb.append('`').append(texts.get(0));
        for (int i = 0; i < expressions.size(); i++)
        {
            // Prints a placeholder for each expression, since only its compiled root is kept.
            sb.append("${...}").append(texts.get(i + 1));
        }
        sb.append('`');
    }
}
