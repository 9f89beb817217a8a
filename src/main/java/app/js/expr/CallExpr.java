/*
 * Evaluates a script call, choosing a path by the callee's class. A plain name is offered first to
 * the static FunctionRegistry, then looked up as a function of the current script, as a variable
 * holding a FunctionSentence, and in the context. A dotted member call is resolved by Java
 * reflection on the left-hand object, and argCounts marks the members that take a trailing
 * Object[] of extra arguments. Any other callee must evaluate to a FunctionSentence.
 * setInterpreter must run before any named call is evaluated, since that path calls the registry
 * unconditionally.
 */
package app.js.expr;

import app.context.ScriptContext;
import app.js.FunctionSentence;
import app.jsengine.vars.Variable;
import app.script.JsRoot;
import app.scripting.FunctionRegistry;
import app.util.Logger;
import app.util.StringUtils;

import com.draroro.sar.robot.jsengine.var.object.JSString;

import expr.DotExpr;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CallExpr extends Expr
{
    public CallExpr(Expr name, Expr args)
    {
        type = ExprType.FUNCTION;
        callee = name;
        this.args = args;
    }
    /**
     * Function being called: a VarExpr name, a DotExpr member, or any expression that evaluates to
     * a FunctionSentence.
     */
    public Expr callee;
    /**
     * Arguments: null for none, a COMMA expression whose value is read as an Object[] of all
     * arguments, or one expression giving a single argument.
     */
    public Expr args;


    /**
     * Shared by every CallExpr; named calls try it before any script lookup, and a return of 1
     * from invokeFunction means it ran the call and left the result in the context data.
     */
    public static FunctionRegistry interpreter ;
    /**
     * Member names whose Java methods take this many fixed parameters followed by an Object[] of
     * the rest; names absent here must match a method with exactly the given argument count.
     */
    public static Map<String,Integer> argCounts ;

    static
    {
        argCounts = new HashMap<String, Integer>();

        argCounts.put("push",0);
        argCounts.put("unshift",0);
        // splice keeps two fixed arguments, e.g. splice(1, 2, x) passes 1, 2 and then {x}.
        argCounts.put("splice",2);
        argCounts.put("concat",0);

        argCounts.put("log",0);
        argCounts.put("info",0);
        argCounts.put("error",0);
        argCounts.put("warn",0);
    }

    /**
     * Adds a call result to the context's bridge under a generated name; Double, Long, String,
     * JSString and Boolean results return at once, while any other value, null included, is
     * stored.
     */
    public static void registerTempVar(ScriptContext context, Object ret)
    {
        if(ret instanceof Double)
        {
            return;
        }else if(ret instanceof Long)
        {
            return;
        }
        else if(ret instanceof  String)
        {
            return;
        }else if(ret instanceof JSString)
        {
            return;
        }else if(ret instanceof  Boolean)
        {
            return;
        }

        String varName = null;
        Random r = new Random();
        Variable var = null;
        int retryCount = 0;
        // A null Variable from addVariable counts as a failed add, and names are redrawn up to 100
        // times.
        while(var == null && retryCount < 100)
        {
            // The name is the current time in milliseconds plus a random offset below 10000,
            // truncated to long and prefixed with four underscores; e.g. time 1000 and draw 0.5
            // give ____6000.
            varName = "" + (long)((r.nextDouble() * 10000 + System.currentTimeMillis()));
            varName = "____" + varName;
            var = context.getBridge().addVariable(varName, ret);
            retryCount ++;

        }
        // Failure is only logged; the caller gets no signal.
        if(retryCount >= 100)
        {
            Logger.info("FunctionExpr", "add temp var failed:" + ret);
        }

    }

    /**
     * Resolves a public method: an exact getMethod match first, then a scan of every public method
     * with the same name and parameter count, taking the first whose parameters all accept the
     * arguments under the rules below. Some rules narrow entries of args in place, so the same
     * array must be passed to invoke afterwards. Returns null when nothing fits.
     */
    public static Method findMethod(Class<?> clazz, String name,Class[] classTypes,Object[] args)
    {
        Method m;
        try
        {
            m = clazz.getMethod(name,classTypes);
        }catch (NoSuchMethodException e)
        {
            m = null;
        }
        if(m == null)
        {

            for(Method method:clazz.getMethods())
            {
                if(StringUtils.contentEquals(method.getName(),name))
                {
                    Class[] params = method.getParameterTypes();
                    if(params.length == classTypes.length)
                    {
                        boolean compatible = true;
                        //check params
                        for(int i = 0;i < params.length;i ++)
                        {
                            Class a = classTypes[i];
                            Class b = params[i];

                            // Same class, an Object parameter, or a supertype of the argument's
                            // class accepts the value unchanged.
                            if(a == b || b==Object.class || b.isAssignableFrom(a))
                            {
                                continue;
                            }
                            //boolean-->Boolean, long-->Long, double-->Double
                            if(classTypes[i] == boolean.class && params[i] == Boolean.class
                                    || classTypes[i] == long.class && params[i] == Long.class
                                    || classTypes[i] == double.class && params[i] == Double.class)
                            {
                                continue;
                            }
                            //null-->any object
                            if(classTypes[i] == Object.class && args[i] == null && !params[i].isPrimitive())
                            {
                                continue;
                            }
                            //int-->long
                            if(classTypes[i] == int.class && params[i] == long.class)
                            {
                                continue;
                            }
                            //long-->double, widened by Method.invoke as well
                            if(classTypes[i] == long.class && params[i] == double.class)
                            {
                                continue;
                            }

                            //long-->int
                            if(classTypes[i] == long.class && (params[i] == int.class || params[i] == Integer.class))
                            {
                                // The value is narrowed so invoke receives an Integer, e.g. 5L
                                // becomes 5; only the low 32 bits are kept.
                                if(args[i] instanceof Long)
                                {
                                    args[i] = (int)((long)(Long)args[i]);
                                }

                                continue;
                            }
                            //double-->float
                            if(classTypes[i] == double.class && (params[i] == float.class || params[i] == Float.class))
                            {
                                // Likewise a Double is narrowed to Float, e.g. 0.5 stays 0.5 while
                                // extra double precision is dropped.
                                if(args[i] instanceof Double)
                                {
                                    args[i] = (float)((double)(Double)args[i]);
                                }

                                continue;
                            }

                            // Any other pairing rejects this candidate, and the scan goes on to
                            // the next method with that name.
                            compatible = false;
                            break;

                        }

                        if(compatible)
                        {
                            return method;
                        }
                    }
                }
            }
        }

        // Either the exact match or null when the scan found no candidate.
        return m;
    }

    /**
     * Collects the argument values once, then dispatches on the callee's class; null comes back
     * when no function could be found or run, or when the call produced nothing.
     */
    @Override
    public Object evaluate(ScriptContext Context)
    {
        if(callee == null)
        {
            return null;
        }

        Object ret = null;
        Object[] arr = null;
        int argCount = 0;
        if(args != null)
        {
            if(args.getType() == ExprType.COMMA)
            {
                // The cast relies on a COMMA expression evaluating to an Object[] with one entry
                // per argument.
                arr = (Object[])args.evaluate(Context);
            }else
            {
                // A lone argument is wrapped, so arr is non-null whenever args is set; with no
                // args arr stays null and argCount 0.
                arr = new Object[1];
                arr[0] = args.evaluate(Context);
            }
            argCount = arr.length;
        }

        if(callee instanceof VarExpr)
        {
            String functionName = ((VarExpr)callee).getName(Context);
            if(!StringUtils.isNotEmpty(functionName))
            {
                Logger.errorWithLine(Context,"FunctionExpr", "函数名为空");
                return ret;
            }

            //do interpreter first
            if(interpreter.invokeFunction(Context,functionName,arr) != 1)
            {
                FunctionSentence sen = null;
                JsRoot script = Context.getCurrentScript();
                // Lookup order is the current script, then a variable holding a FunctionSentence,
                // then the context; the first hit wins, so a script function shadows a global of
                // the same name.
                if(script != null)
                {
                    sen = script.findFunction(functionName);


                }
                if(sen == null)
                {
                    //try to find in global object
                    Object obj = Context.getBridge().getVariableValue(Context,functionName);
                    if(obj instanceof  FunctionSentence)
                    {
                        sen = (FunctionSentence)obj;
                    }
                }

                if(sen == null)
                {
                    sen = Context.findFunction(functionName);
                }

                if(sen != null)
                {

                    // Arguments are set on the FunctionSentence right before execute, which
                    // returns 1 on success with the result in the context data.
                    sen.setArgs(arr);

                    if(1 == sen.execute(Context))
                    {
                        ret = Context.getData();
                    }

                }else
                {
                    Logger.errorWithLine(Context,"FunctionExpr", "找不到函数:" + functionName);
                }
            }else
            {
                ret = Context.getData();
            }


            // Runs even when the call failed and ret is null.
            registerTempVar(Context,ret);
            return ret;
        }

        if(callee instanceof DotExpr)
        {
            // For obj.name(...) the left side is evaluated once, and the member must be a plain
            // VarExpr name.
            DotExpr dot = (DotExpr)callee;

            Expr left = dot.getLeftExpr();
            Expr right = dot.getRightExpr();
            Object obj = left.evaluate(Context);
            if(obj == null || !(right instanceof VarExpr))
            {
                Logger.errorWithLine(Context,"FunctionExpr", "函数调用无效 left:" + obj + " right:" + right);
                return ret;
            }
            String itemName = ((VarExpr)right).getName(Context);
            if(!StringUtils.isNotEmpty(itemName))
            {
                return ret;
            }

                //获取成员的变量或者调用函数
            try {
                if(obj instanceof String)
                {
                    // Java Strings are wrapped as JSString so string members resolve against that
                    // class.
                    obj = new JSString(Context,(String)obj);
                }
                Integer integer = argCounts.get(itemName);
                int inputArgNum = argCount;
                int declareArgNum = argCount;
                //声明的参数后面还有一个可变参数数组
                if(integer != null)
                {
                    // declareArgNum counts the extra Object[] slot. push with 3 arguments gives
                    // inputArgNum 0, declareArgNum 1 and a varargs array of 3.
                    // With fewer arguments than the fixed count, as in splice(1), only those are
                    // passed, and no method matches.
                    inputArgNum = Math.min(integer, argCount);
                    declareArgNum = inputArgNum + 1;
                }


                // For names in argCounts both arrays carry one extra slot for the varargs array;
                // otherwise they match argCount.
                Class[] classArr = new Class[declareArgNum];
                Object[] objArr = new Object[declareArgNum];
                for(int i = 0;i < inputArgNum;i ++)
                {
                    // Boxed numbers and booleans are described by primitive classes so
                    // findMethod's widening and narrowing rules apply, e.g. a Long argument is
                    // typed long.class.
                    if(arr[i] instanceof  Integer)
                    {
                        classArr[i] = int.class;
                    }else if(arr[i] instanceof  Long)
                    {
                        classArr[i] = long.class;
                    }else if(arr[i] instanceof  Float)
                    {
                        classArr[i] = float.class;
                    }else if(arr[i] instanceof Double)
                    {
                        classArr[i] = double.class;
                    }else if(arr[i] instanceof Boolean)
                    {
                        classArr[i] = boolean.class;
                    }
                    else
                    {
                        // A null argument matches any object parameter.
                        classArr[i] = arr[i] == null ? Object.class : arr[i].getClass();
                    }
                    objArr[i] = arr[i];
                }
                // Arguments past the fixed ones are copied into a new Object[], e.g. push(a, b)
                // puts {a, b} in slot 0.
                if(inputArgNum < argCount)
                {
                    Object[] varArgArr = new Object[argCount - inputArgNum];
                    for(int i = inputArgNum; i < argCount; i++)
                    {
                        varArgArr[i - inputArgNum] = arr[i];
                    }
                    classArr[inputArgNum] = Object[].class;
                    objArr[inputArgNum] = varArgArr;

                }else  //把空的可变参数作为最后一个参数传进去
                {
                    // Names in argCounts still receive an empty array, so the method's last
                    // parameter is filled.
                    if(integer != null)
                    {
                        classArr[inputArgNum] = Object[].class;
                        objArr[inputArgNum] = new Object[0];
                    }
                }

                // findMethod may rewrite entries of objArr before invoke reads them.
                Method method = findMethod(obj.getClass(),itemName,classArr,objArr);
                if(method != null)
                {
                    Object returned = method.invoke(obj, objArr);
                    // Results are mapped onto the script's value types: Integer to Long, Float to
                    // Double, any CharSequence to String; e.g. an int 3 becomes 3L.
                    if(returned instanceof Integer)
                    {
                        ret = (long)(int) returned;
                    }else if(returned instanceof Float)
                    {
                        ret = (double)(float) returned;
                    }else  if(returned instanceof CharSequence)
                    {
                        ret = returned.toString();
                    }else
                    {
                        ret = returned;
                    }
                    registerTempVar(Context,ret);
                    return ret;
                }else
                {
                    // No Java method matched, so the whole dotted expression is read as a
                    // property, and a FunctionSentence stored there is called like a named
                    // function.
                    Object property = callee.evaluate(Context);
                    if(property instanceof FunctionSentence)
                    {
                        FunctionSentence sen = (FunctionSentence)property;
                        sen.setArgs(arr);
                        if(1 == sen.execute(Context))
                        {
                            ret = Context.getData();
                            registerTempVar(Context,ret);
                            return ret;
                        }
                    }else
                    {
                        Logger.errorWithLine(Context,"FunctionExpr","NoSuchMethodException--  obj:" +obj +"  item:"+ itemName);
                    }
                }

            } catch (IllegalAccessException e)
            {
                // Reflection failures are only logged; control falls through to the final return
                // with ret still null.
                e.printStackTrace();
                Logger.errorWithLine(Context,"FunctionExpr","IllegalAccessException--" + e);
            } catch (InvocationTargetException e)
            {
                e.printStackTrace();
                Logger.errorWithLine(Context,"FunctionExpr","InvocationTargetException--" + e);
            }

        }else
        {
            //直接解析成
            //function() {}
            //or
            //var function fun() {}

            Object func = callee.evaluate(Context);
            // The callee must itself evaluate to a FunctionSentence.
            if(func instanceof  FunctionSentence)
            {
                FunctionSentence sen = (FunctionSentence)func;
                sen.setArgs(arr);
                if(1 == sen.execute(Context))
                {
                    ret = Context.getData();
                    registerTempVar(Context,ret);
                    return ret;
                }

            }
            else
            {
                Logger.errorWithLine(Context,"FunctionExpr","不是函数变量:" + func);
            }
        }

        // Reached when a path failed or an executed function did not return 1.
        return ret;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        // Prints callee(args), then whatever the base class appends.
        callee.appendTo(sb);
        sb.append("(");
        if(args != null)
        {
            args.appendTo(sb);
        }
        sb.append(")");
        super.appendTo(sb);
    }

    public static void setInterpreter(FunctionRegistry i)
    {
        // Sets the registry shared by all calls.
        interpreter = i;
    }
}
