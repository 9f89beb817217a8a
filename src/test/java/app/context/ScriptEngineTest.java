/*
 * Writes scripts into the engine's script folder and runs them by file name through
 * runEntryWithLayer; main's return value is then read back from the context. Each test builds a
 * result string from many small steps, so one equality check verifies control flow, operators,
 * calls, imports and built-in objects together. The context is recycled after every test.
 */
package app.context;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Scripts run through the engine's entry (ScriptEngine.runEntryWithLayer), loaded by name from
 * the script folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptEngineTest {

    ScriptContext ctx = ScriptContext.obtain();
    ScriptEngine engine = ScriptEngine.getInstance();

    @After
    public void tearDown() {
        // Hands the context back to its pool; each test gets a new one when the class is
        // instantiated.
        ScriptContext.recycle(ctx);
    }

    /** Writes a file (a script by its file name) into the script folder. */
    public static File write(String name, String text) throws IOException {
        File file = new File(ScriptEngine.getScriptDir(), name);
        // Creates missing folders, so a name containing a subfolder can also be written.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    /** Runs main of the script text and returns what it returned. */
    Object run(String text, Object... args) throws Exception {
        write("t.js", text);
        // Result code 1 means main ran to the end; on any other code, the context log is the
        // failure message. getData then holds main's return value.
        assertEquals(ctx.getLog(), 1, engine.runEntryWithLayer(ctx, "t.js", args));
        return ctx.getData();
    }

    @Test
    public void statements() throws Exception {
        // Traced: top plus the a == 1 branch gives t1; the while loop stops at i = 3; the do body
        // runs once; a + 1 = 2 selects case 2; the for loop skips j = 0, so f = 1 + 2 + 3 = 6; the
        // of loops sum 3 + 4 = 7 and 4 + 5 = 9, the second using an existing variable as its
        // target; iterating 'abc' yields 3 characters.
        assertEquals("t1,e,w3,d1,s2,f6,o7,k9,c3", run(
                "var top = 't';\n"
                + "function main() {\n"
                + "  var r = top;\n"
                + "  var a = 1;\n"
                + "  if (a > 1) { r = r + 'x'; } else if (a == 1) { r = r + '1'; } else { r = r + 'y'; }\n"
                + "  if (a < 0) { r = r + 'n'; } else { r = r + ',e'; }\n"
                + "  var i = 0;\n"
                + "  while (true) { i = i + 1; if (i == 3) { break; } }\n"
                + "  r = r + ',w' + i;\n"
                + "  var d = 0;\n"
                + "  do { d = d + 1; } while (d < 1);\n"
                + "  r = r + ',d' + d;\n"
                + "  switch (a + 1) { case 1: r = r + ',s1'; break; case 2: r = r + ',s2'; break; default: r = r + ',sd'; }\n"
                + "  var f = 0;\n"
                + "  for (var j = 0; j < 4; j = j + 1) { if (j == 0) { continue; } f = f + j; }\n"
                + "  r = r + ',f' + f;\n"
                + "  var o = 0;\n"
                + "  for (var x of [3, 4]) { o = o + x; }\n"
                + "  r = r + ',o' + o;\n"
                + "  var k = 0; var y = 0;\n"
                + "  for (y of [4, 5]) { k = k + y; }\n"
                + "  try { r = r + ',k' + k; } finally { }\n"
                + "  var c = '';\n"
                + "  for (var ch of 'abc') { c = c + ch; }\n"
                + "  { var inner = 1; }\n"
                + "  return r + ',c' + c.length;\n"
                + "}\n"));
    }

    @Test
    public void operators() throws Exception {
        // Traced: 5 % 0 gives NaN; v goes 2, 4, 16, then 6 and 6 / 3 = 2.0, so division gives a
        // float; 7 % 8 = 7 and -7 + 5 = -2; a[3 / 2] uses index 1.5, which reads a[1] = 2; a[-1]
        // counts from the end and gives 3.
        assertEquals("7,1,2.5,1,NaN,true,true,true,true,true,16,2.0,7,b,1,-2,false,number,2,s,true,3,b,true", run(
                "function main() {\n"
                + "  var one = 1; var two = 2; var t = true; var bs = 'b';\n"
                + "  var r = '' + (one + two * 3);\n"
                + "  r = r + ',' + (two - one) + ',' + (5 / two) + ',' + (7 % two) + ',' + (5 % 0);\n"
                + "  r = r + ',' + (two > one && one <= 1) + ',' + (two < one || t) + ',' + (bs >= 'a');\n"
                + "  r = r + ',' + (one == 1 && bs != 'a') + ',' + (two === 2);\n"
                + "  var v = 2; v += 2; v *= 4; r = r + ',' + v;\n"
                + "  v -= 10; v /= 3; r = r + ',' + v; v = 7; v %= 8; r = r + ',' + v;\n"
                + "  r = r + ',' + (v > 3 ? 'b' : 'c');\n"
                + "  var n = 0; n++; r = r + ',' + n + ',' + (-v + 5) + ',' + !t + ',' + typeof n;\n"
                + "  var a = [1, 2, 3]; var o = {k: 's'};\n"
                + "  r = r + ',' + a[3 / 2] + ',' + o['k'] + ',' + (a instanceof Array) + ',' + a[-1];\n"
                + "  var key = 'k'; o[String(key)] = 'b';\n"
                + "  return r + ',' + o.k + ',' + true;\n"
                + "}\n"));
    }

    @Test
    public void functionsAndBuiltIns() throws Exception {
        // The argument 2L becomes p, and add(p) uses b's default of 10 to give 12; none returns
        // nothing, so isNull sees a null; makeIntegerArray(1, 3) includes both ends and has length
        // 3.
        assertEquals("12,5,true,inner,2.5,3", run(
                "function add(a, b = 10) { return a + b; }\n"
                + "function none() { var z = parseFloat('2'); }\n"
                + "function main(p) {\n"
                + "  var r = '' + add(p) + ',' + add(2, 3);\n"
                + "  if (true) { var inner = 'inner'; var nr = none(); r = r + ',' + isNull(nr) + ',' + inner; }\n"
                + "  r = r + ',' + parseFloat('2.5');\n"
                + "  return r + ',' + makeIntegerArray(1, 3).length;\n"
                + "}\n", 2L));
    }

    @Test
    public void importSystemObjectsAndNew() throws Exception {
        write("lib.js", "var base = 40;\nfunction libAdd(v) { return base + v; }\n");
        // 40 comes from the imported lib.js global plus 2. The set counts 1 once and does not
        // count null. The getters return their defaults for a missing key, 'A' has byte 65, and
        // neither splice call changes the array's length.
        assertEquals("42,3,1,true,false,1.0,65,3", run("import 'lib.js';\n"
                + "function main() {\n"
                + "  var s = new Set(); s.add(1); s.add(null); s.add(1);\n"
                + "  var o = {}; var a = [1, 2, 3]; a.splice(1); a.splice();\n"
                + "  return libAdd(2) + ',' + Math.abs(-3) + ',' + s.getLength() + ',' + (s instanceof Set)\n"
                + "    + ',' + o.getBoolean('k', false) + ',' + o.getFloat('k', 1) + ',' + 'AB'.getBytes()[0] + ',' + a.length;\n"
                + "}\n"));
        // a built-in object's name can't be declared
        write("t.js", "var Math = 1;\n");
        // A run that fails at declaration time returns -1.
        assertEquals(-1, engine.runEntryWithLayer(ctx, "t.js", null));
        // nor in a loop with an omitted part
        write("t.js", "function main() { var i = 0; for (; i < 1; i++) { var Math = 1; } }\n");
        assertEquals(-1, engine.runEntryWithLayer(ctx, "t.js", null));
    }

    @Test
    public void stopAndMissingFunction() throws Exception {
        write("t.js", "function main() { var i = 0; do { } while (true); }\nfunction f() { return 1; }\n");
        // The call with "nothing" ahead of the arguments returns -6, and a script file that
        // doesn't exist returns -7.
        assertEquals(-6, engine.runEntryWithLayer(ctx, "t.js", "nothing", null));
        assertEquals(-7, engine.runEntryWithLayer(ctx, "none.js", null));
        // The cancel flag is set from another thread while main loops forever; the run then ends
        // with -5 instead of hanging.
        new Thread(() -> {
            try {
                Thread.sleep(300);
            } catch (InterruptedException ignored) {
            }
            ctx.setCancelled(true);
        }).start();
        assertEquals(-5, engine.runEntryWithLayer(ctx, "t.js", null));
    }
}
