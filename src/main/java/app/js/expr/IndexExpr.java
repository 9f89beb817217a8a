/*
 * Reads and writes script subscripts a[i]. Both directions evaluate the container, then the index,
 * normalize the index with toIndex, and branch on both types: a Long addresses JSArray, List, Java
 * array or JSObject entries (reads also reach node children), and a String addresses JSObject or
 * Map entries. Negative positions count from the end, and reads outside the range give null.
 * assign adds a reference to the value before storing and calls recycleAll on it when nothing was
 * stored.
 */
package app.js.expr;

import android.view.accessibility.AccessibilityNodeInfo;

import app.context.ScriptContext;
import app.jsengine.vars.VarLayer;
import app.util.Logger;

import com.draroro.sar.robot.jsengine.var.object.JSString;
import com.draroro.sar.robot.jsengine.var.object.NodeObject;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class IndexExpr  extends Expr
{
    /**
     * Expression giving the container.
     */
    public Expr array;
    /**
     * Expression giving the position or key.
     */
    public Expr index;
    public IndexExpr(Expr a, Expr i)
    {
        type = ExprType.ARRAY;
        array = a;
        index = i;
    }

    @Override
    public Object evaluate(ScriptContext Context)
    {
        if(array == null || index == null)
        {
            return null;
        }

        Object o = array.evaluate(Context);
        if(o == null)
        {
            return null;
        }
        // A null index, e.g. from an unset variable, ends the read with null.
        Object i = toIndex(index.evaluate(Context));
        if(i == null)
        {
            return null;
        }
        //索引 长整形能够代表的范围也足够索引了
        if(i instanceof Long)
        {
            // Narrowed to int; a Long beyond the int range keeps only its low 32 bits before the
            // bounds check.
            int j = (int)((long)(Long)i);
            Object ret = null;
            //索引到js array
            if(o instanceof JSArray)
            {
                // Negative positions count from the end, e.g. -1 on a 3-element array reads index
                // 2; anything still outside 0..size-1 reads as null.
                if(j <0)
                {
                    j += ((JSArray)o).size();
                }
                try
                {
                    if(j>= 0 && j<((JSArray)o).size())
                    {
                        ret = ((JSArray)o).get(j);
                    }
                }catch (Exception e)
                {
                    Logger.errorWithLine(Context,"ArrayExpr", "array failed index:" + j);
                }
                // Same widening as widen.
                if(ret instanceof  Integer)
                {
                    ret = (long) (int) ret;
                }else if(ret instanceof Float)
                {
                    ret = (double)(float) ret;
                }
                return ret;

            }
            else if(o instanceof List)
            {
                List l = (List) o;
                if(j <0)
                {
                    j += l.size();
                }
                try
                {
                    if(j>= 0 && j<l.size())
                    {
                        ret = l.get(j);
                    }
                }catch (Exception e)
                {
                    Logger.errorWithLine(Context,"ArrayExpr", "array failed index:" + j);
                }
                // List elements are returned without widening.
                return ret;
            }else if(o.getClass().isArray())
            {
                // Arrays of any element type, int[] included; a primitive element comes boxed.
                int length = Array.getLength(o);
                if(j <0)
                {
                    j += length;
                }
                if(j>= 0 && j<length)
                {
                    ret = widen(Array.get(o, j));
                }

                return ret;
            }else if(o instanceof AccessibilityNodeInfo)
            {
                // Children of an accessibility node are indexed by position, and each child found
                // is wrapped by NodeObject.newNode.
                int index = (int)((long)(Long)i);
                if(index <0)
                {
                    index += ((AccessibilityNodeInfo)o).getChildCount();
                }
                if(index>= 0 && index<((AccessibilityNodeInfo)o).getChildCount())
                {
                    ret = NodeObject.newNode(((AccessibilityNodeInfo)o).getChild(index));
                }else
                {
                    Logger.errorWithLine(Context,"ArrayExpr", "node get child failed index:" + index + "  count:" + ((AccessibilityNodeInfo)o).getChildCount());
                }

                return ret;
            }else if(o instanceof NodeObject)
            {
                NodeObject node = (NodeObject)o;
                int index = (int)((long)(Long)i);
                if(index <0)
                {
                    index += node.getSize();
                }
                if(index>= 0 && index<node.getSize())
                {
                    ret = node.getChild(index);
                }else
                {
                    // Logged as a warning, unlike the other failed reads.
                    Logger.warning("ArrayExpr", "node Object get child failed index:" + index+ "  count:" + node.getSize());
                }

                return ret;
            }else if(o instanceof JSObject)
            {
                // An integer key on a JSObject is looked up by its decimal text, e.g. o[2] reads
                // key "2".
                return widen(((JSObject)o).get(""+i));

            }
            else
            {
                Logger.errorWithLine(Context,"ArrayExpr", "整型索引的对象不是数组：" + o.getClass());
            }
        }
        //字符串索引
        else if(i instanceof String)
        {
            if(o instanceof JSObject)
            {
                return widen(((JSObject)o).get((String) i));
            }else if(o instanceof Map)
            {
                // Map values are returned without widening.
                return ((Map)o).get(i);
            }
            else
            {
                Logger.errorWithLine(Context,"ArrayExpr", "字符串索引的对象不是json object：" + o);
            }
        }
        else
        {
            // Any other index type, such as a Boolean, is rejected.
            Logger.errorWithLine(Context,"ArrayExpr", "invalidate index:" + i);
        }

        return null;
    }

    @Override
    public boolean assign(ScriptContext Context,Object object)
    {
        if(array == null || index == null)
        {
            return false;
        }

        Object o = array.evaluate(Context);
        if(o == null)
        {
            return false;
        }
        Object i = toIndex(index.evaluate(Context));
        if(i == null)
        {
            return false;
        }
        boolean ret = false;
        // The reference is added before the target is known and undone at the end if no branch
        // stored the value.
        VarLayer.addRefs(object);
        //索引 长整形能够代表的范围也足够索引了
        if(i instanceof Long)
        {
            int j = (int)((long)(Long)i);

            //索引到js array
            if(o instanceof JSArray)
            {
                if(j <0)
                {
                    j += ((JSArray)o).size();
                }
                try
                {
                    if(j>= 0 && j<((JSArray)o).size())
                    {
                        ((JSArray)o).set(j, object);
                        ret = true;
                    }
                }catch (Exception e)
                {
                    Logger.errorWithLine(Context,"ArrayExpr", "array failed index:" + j);
                }
            }
            else if(o instanceof List)
            {
                List l = (List) o;
                if(j <0)
                {
                    j += l.size();
                }
                try
                {
                    if(j>= 0 && j<l.size())
                    {
                        l.set(j, object);
                        ret = true;
                    }
                }catch (Exception e)
                {
                    Logger.errorWithLine(Context,"ArrayExpr", "array failed index:" + j);
                }
            }else if(o.getClass().isArray())
            {
                int length = Array.getLength(o);
                if(j <0)
                {
                    j += length;
                }
                try
                {
                    // A value that the element type can't take, such as a number for a byte,
                    // is not stored.
                    if(j>= 0 && j<length)
                    {
                        Array.set(o, j, object);
                        ret = true;
                    }
                }catch (Exception e)
                {
                    Logger.errorWithLine(Context,"ArrayExpr", "array failed index:" + j);
                }

            }else if(o instanceof JSObject)
            {
                ((JSObject)o).put(""+i, object);
                // Any integer key is stored under its decimal text.
                ret = true;

            }
            else
            {
                Logger.errorWithLine(Context,"ArrayExpr", "整型索引的对象不是数组：" + o.getClass());
            }
        }
        //字符串索引
        else if(i instanceof String)
        {
            if(o instanceof JSObject)
            {
                ((JSObject)o).put((String) i, object);
                ret = true;
            }else if(o instanceof Map)
            {
                ((Map)o).put(i, object);
                ret = true;
            }
            else
            {
                Logger.errorWithLine(Context,"ArrayExpr", "字符串索引的对象不是json object：" + o);
            }
        }
        else
        {
            Logger.errorWithLine(Context,"ArrayExpr", "invalidate index:" + i);
        }

        if(!ret)
        {
            // Balances the addRefs above when the value was not stored.
            VarLayer.recycleAll(object);
        }
        return ret;
    }

    /**
     * Script text indexes become String, and whole numbers of any type Long (a Double such as
     * n/2 is truncated).
     */
    public static Object toIndex(Object i)
    {
        // JSString is unwrapped to its Java String so the String-key branches match.
        if(i instanceof JSString)
        {
            return ((JSString) i).getStr();
        }
        // Truncates toward zero, e.g. 2.9 gives 2 and -0.5 gives 0; Long, String and other types
        // pass through unchanged.
        if(i instanceof Double || i instanceof Float || i instanceof Integer)
        {
            return ((Number) i).longValue();
        }
        return i;
    }

    /**
     * Integer and Float values stored by Java code read as Long and Double.
     */
    public static Object widen(Object ret)
    {
        if(ret instanceof Integer)
        {
            return (long) (int) (Integer) ret;
        }
        if(ret instanceof Float)
        {
            return (double) (float) (Float) ret;
        }
        return ret;
    }

    @Override
    public void appendTo(StringBuilder sb)
    {
        // Prints nothing when either part is missing.
        if(array != null && index != null)
        {
            array.appendTo(sb);
            sb.append("[");
            index.appendTo(sb);
            sb.append("]");
        }
    }

}
