/*
 * Base of the script expression tree: each node records an ExprType, computes its value against a
 * ScriptContext and can print itself back as source text. By default assign stores nothing and
 * returns false, and appendTo prints nothing, so only subclasses overriding them support
 * assignment or printing.
 */
package app.js.expr;

import app.context.ScriptContext;

public abstract class Expr
{
    /**
     * Entries line up with ExprType by position, e.g. index 6 holds - for NEG and index 27 an
     * empty name for TER; REG_EXP has no entry.
     */
    public static String[] TOKEN_NAMES = new String[]{
            "boolean",
            "null",
            "integer",
            "float",
            "string",  //direct string ,no need to find variable
            "template_string",  //`string`
            "-",
            "!",
            "+",
            "-",
            "*",
            "/",
            "%",
            ">",
            "<",
            "=",
            ">=",
            "<=",
            "==",
            "!=",
            "+=",
            "-=",
            "*=",
            "/=",
            "%=",
            "&&",
            "||",
            "",
            ",",
            "function",
            "array",
            "var",
            "block",
            "of",
            "for",
            "if",
            "elsif",
            "else",
            "break",
            "long",
            /**
             * 用于json对象表达式. {key:value}
             */
            "colon",

            /**
             * json对象表达式.{}
             */
            "jsonObject",
            /**
             * 数组字面量 [a, b]
             */
            "jsonArray",
            /**
             * ++
             */
            "++",
            /**
             * --
             */
            "--",


            /**
             * 标识符。函数名字，变量名字。
             */
            "identifier",

            "typeof",

            "instanceof",
            "undefined",

            /**
             * 字面量字符串
             */
            "jsString",
            "new",
            "delete",

            "ui_template",
            "dot",

    };

    /**
     * Node kinds; CallExpr reads a COMMA node's value as an Object[] of arguments, and IndexExpr
     * is typed ARRAY.
     */
    public static enum ExprType
    {
        BOOLEAN,
        NULL,
        INTEGER,
        FLOAT,
        STRING,  //direct string ,no need to find variable
        TEMPLATE_STRING,  //`string`
        NEG,
        NOT,
        ADD,
        SUB,
        MUL,
        DIV,
        MOD,
        GREATER,
        LESS,
        EQUAL,
        GREATER_EQUAL,
        LESS_EQUAL,
        EQUAL_EQUAL,
        NOT_EQUAL,
        ADD_EQUAL,
        SUB_EQUAL,
        MUL_EQUAL,
        DIV_EQUAL,
        MOD_EQUAL,
        LOGIC_AND,
        LOGIC_OR,
        TER,
        COMMA,
        FUNCTION,
        ARRAY,
        VAR,
        BLOCK,  //{}
        OF,
        FOR,
        IF,
        ELSEIF,
        ELSE,
        BREAK,
        LONG,
        COLON,
        JSON_OBJECT,
        JSON_ARRAY,
        ADD_ADD,
        SUB_SUB,
        IDENTIFIER,
        TYPEOF,
        INSTANCEOF,
        UNDEFINED,
        JS_STRING,
        NEW,
        DELETE,
        UI_TEMPLATE,
        DOT,
        REG_EXP,
    };

    public ExprType getType()
    {
        return type;
    }

    /**
     * Set by each subclass constructor.
     */
    public ExprType type;
    public abstract Object evaluate(ScriptContext Context);
    public boolean assign(ScriptContext Context,Object object)
    {
        return false;
    }

    public void appendTo(StringBuilder sb)
    {

    }
}
