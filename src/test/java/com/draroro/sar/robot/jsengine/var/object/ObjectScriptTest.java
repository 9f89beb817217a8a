/*
 * Each test writes a one-off script whose main builds values with a built-in object and returns
 * them. The script runs through ScriptEngine.runEntryWithLayer, and the returned data, usually a
 * "|"-joined string, is compared with the expected text, so one assertion covers many methods.
 * Some tests pass NodeObject wrappers in as main's arguments. Others take back the Java object
 * main returned (Intent, LockImpl) and check it from Java. Side effects are checked afterwards in
 * Robolectric shadows, external storage or shared preferences.
 */
package com.draroro.sar.robot.jsengine.var.object;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.draroro.sar.ToastHelper;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.intent.Intent;
import com.draroro.sar.robot.jsengine.var.object.thread.LockImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.context.ScriptContext;
import app.context.ScriptEngine;
import app.context.ScriptEngineTest;
import app.util.SoundPlayer;

/** Each built-in object type, reached from a script the way the engine reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ObjectScriptTest {
    /**
     * Gives each run a new script name (objects1, objects2, ...) so no run picks up a file written
     * by an earlier one.
     */
    private int count;

    @Before
    public void setUp() {
        AppInfoUtils.init(RuntimeEnvironment.getApplication());
    }

    /** Runs main(params) with the body given and returns what main returned. */
    private Object run(String params, String body, Object... args) throws Exception {
        String name = "objects" + (++count);
        // Every script also defines desc(x, y) returning y - x, a descending comparator for sort.
        String text = "function main(" + params + ") {\n" + body + "\n}\nfunction desc(x, y) {\n return y - x;\n}\n";
        ScriptEngineTest.write(name + ".js", text);
        ScriptContext context = ScriptContext.obtain();
        // The context's log is the failure message, so a script error shows what the engine
        // recorded.
        assertEquals(context.getLog(), 1, ScriptEngine.getInstance().runEntryWithLayer(context, name, args));
        return context.getData();
    }

    @Test
    public void json() throws Exception {
        // After Java unescaping, the script's JSON holds x\"y, which parses to x"y and is escaped
        // again by stringify. The key c, added after parsing, is written last. o.a.getLength()
        // gives 2.
        assertEquals("{\"a\":[1,2],\"b\":\"x\\\"y\",\"c\":2.5}|2",
                run("", "var o = JSON.parse('{\"a\":[1,2],\"b\":\"x\\\\\"y\"}');\n o.put(\"c\", 2.5);\n"
                        + " return JSON.stringify(o) + \"|\" + o.a.getLength();"));
    }

    @Test
    public void objectAndArray() throws Exception {
        // a becomes 3,1,2,4,5 and desc sorts it to 5,4,3,2,1. Then indexOf(2) is 3, sum is 15.0,
        // slice(1, 3) is 4,3 and getInteger(3) is 2. getFloat("n") minus 16777216 gives 1.0, so
        // 16777217 is kept exactly even though a float cannot hold it. b goes 1, then 7,8,1, then
        // 7,5,6,8,1. concat of the empty pop's result and 9 puts 9 at index 6, so the pop result
        // counts as one element.
        assertEquals("5,4,3,2,1|3|15.0|2|4,3|true|2|1.0|7,5,6,8,1|6",
                run("", "var a = [3, 1, 2];\n a.push(4, 5);\n a.sort(desc);\n var o = {n: 16777217, s: \"t\"};\n"
                        + " var b = [1];\n b.unshift(7, 8);\n b.splice(1, 0, 5, 6);\n"
                        + " return a.join(\",\") + \"|\" + a.indexOf(2) + \"|\" + a.sum() + \"|\" + o.getLength()"
                        + " + \"|\" + a.slice(1, 3).join(\",\") + \"|\" + a.includes(5) + \"|\" + a.getInteger(3)"
                        + " + \"|\" + (o.getFloat(\"n\", 0.0) - 16777216) + \"|\" + b.join(\",\") + \"|\" + b.concat([].pop(), 9).indexOf(9);"));
    }

    @Test
    public void string() throws Exception {
        Object r = run("", "var s = String(\"code 123456\");\n return s.fetchInteger().join(\",\") + \"|\" + s.substringAfter(\" \")"
                + " + \"|\" + s.split(\" \").getLength() + \"|\" + s.toUpperCase() + \"|\" + s.replace(RegExp(\"[0-9]+\", \"\"), String(\"#\")).getLength()"
                + " + \"|\" + \"a-b\".replaceAll(\"-\", \"+\") + \"|\" + s.indexOf(\"1\") + \"|\" + s.slice(-3);");
        // fetchInteger pulls out 123456, and substringAfter(" ") is "123456". The split has 2
        // parts, and replacing the digit run with # leaves "code #", length 6. replaceAll swaps
        // each "-" for "+", indexOf("1") is 5, and slice(-3) takes the last three characters.
        assertEquals("123456|123456|2|CODE 123456|6|a+b|5|456", r);
    }

    @Test
    public void regExp() throws Exception {
        // With g, match returns every match (a1,b2) and $2$1 swaps the groups in each. Without g,
        // exec on "x7" finds index 1 and match returns the whole match plus its groups. g.exec
        // finds "aba" at 0, then 2, then fails and starts over, so the fourth call reports index
        // 0. After two h.test("aa") calls, h.test("a") starts past the text and fails, then
        // succeeds from the start.
        assertEquals("a1,b2|1a 2b|false|1|a1,a,1|0|false,true",
                run("", "var r = RegExp(\"([a-z])([0-9])\", \"g\");\n var e = RegExp(\"[0-9]\", \"\").exec(\"x7\");\n"
                        + " var g = RegExp(\"a\", \"g\");\n g.exec(\"aba\");\n g.exec(\"aba\");\n g.exec(\"aba\");\n"
                        + " var h = RegExp(\"a\", \"g\");\n h.test(\"aa\");\n h.test(\"aa\");\n"
                        + " return r.match(\"a1 b2\").join(\",\") + \"|\" + r.replace(\"a1 b2\", \"$2$1\") + \"|\" + r.test(\"zz\")"
                        + " + \"|\" + e.index + \"|\" + RegExp(\"([a-z])([0-9])\", \"\").match(\"a1 b2\").join(\",\")"
                        + " + \"|\" + g.exec(\"aba\").index + \"|\" + h.test(\"a\") + \",\" + h.test(\"a\");"));
    }

    @Test
    public void date() throws Exception {
        // getMonth counts from zero, so February gives 1 and the leap day 29 parses. format
        // follows the given pattern. 12 o'clock % 9 gives 3.
        assertEquals("2024-1-29|2024/02/29 00:00|二十|3",
                run("", "var d = new Date(\"2024-02-29\");\n return d.getYear() + \"-\" + d.getMonth() + \"-\" + d.getDate()"
                        + " + \"|\" + d.format(\"yyyy/MM/dd HH:mm\") + \"|\" + d.getChineseDate() + \"|\" + new Date(\"2024-03-01 12:30:00\").getHours() % 9;"));
    }

    @Test
    public void mathAndSet() throws Exception {
        // Adding 3, 1 and 3 leaves two elements, listed ascending as 1,3. Math.round keeps
        // 3000000001 past the int range. 9007199254740993 is 2^53 + 1, which a double cannot hold,
        // so floor and ceil returning it show the integer is kept exact. addAll(["x", 2]) returns
        // true, and the joined array afterwards lists only 1,2,3.
        assertEquals("4.5|2|3|2|1,3|true|3000000001|9007199254740993|9007199254740993|true|1,2,3",
                run("", "var s = new Set();\n s.add(3);\n s.add(1);\n s.add(3);\n"
                        + " return Math.max(3, 4.5) + \"|\" + Math.floor(2.7) + \"|\" + Math.abs(-3) + \"|\" + s.getLength()"
                        + " + \"|\" + s.toArray().join(\",\") + \"|\" + s.test(1) + \"|\" + Math.round(3000000001)"
                        + " + \"|\" + Math.floor(9007199254740993) + \"|\" + Math.ceil(9007199254740993) + \"|\" + s.addAll([\"x\", 2]) + \"|\" + s.toArray().join(\",\");"));
    }

    @Test
    public void file() throws Exception {
        // write then append give abcd, the folder lists one file, and remove returns true, after
        // which exists is false. The asset path reads as an empty string, and appending to a
        // directory returns false.
        assertEquals("abcd|1|true|true|true|false||false",
                run("", "var f = new File(\"objtest/a.txt\");\n f.write(\"ab\");\n f.append(\"cd\");\n"
                        + " return f.read() + \"|\" + new File(\"objtest\").listFiles().getLength() + \"|\" + f.exists()"
                        + " + \"|\" + (f.getModifyTime() > 0) + \"|\" + f.remove() + \"|\" + f.exists() + \"|\" + new File(\"asset:objtest.txt\").read()"
                        + " + \"|\" + new File(\"objtest\").append(\"x\");"));
        // The relative path in the script resolved under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "objtest").isDirectory());
    }

    @Test
    public void databaseCommitsATransaction() throws Exception {
        // Query rows expose columns as properties; both rows inserted in the transaction are kept
        // after endTransaction. A new Database with the same name sees the table after close.
        assertEquals("1|a|2|true",
                run("", "var db = Database(\"objdb\");\n db.exeSql(\"create table t(n integer, s text)\");\n db.beginTransaction();\n"
                        + " db.exeSql(\"insert into t values(1, 'a')\");\n db.exeSql(\"insert into t values(2, 'b')\");\n db.endTransaction();\n"
                        + " var rows = db.query(\"select * from t order by n\");\n db.close();\n"
                        + " return rows[0].n + \"|\" + rows[0].s + \"|\" + rows.getLength() + \"|\" + Database(\"objdb\").isTableExist(\"t\");"));
    }

    @Test
    public void localData() throws Exception {
        // read converts by the type name given, and a missing key gives the default "d". remove
        // returns true and empties the whole preference file, as the next assertion shows.
        assertEquals("5|x|d|true",
                run("", "var l = LocalData(\"prefs\");\n l.write(\"n\", 5);\n l.write(\"s\", \"x\");\n"
                        + " return l.read(\"n\", \"integer\") + \"|\" + l.read(\"s\", \"string\") + \"|\" + l.read(\"m\", \"string\", \"d\")"
                        + " + \"|\" + l.remove();"));
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getAll().size());
    }

    @Test
    public void intent() throws Exception {
        // setAction and setData return the wrapper, so the calls chain. The wrapper main returns
        // gives the built android Intent through getIntent.
        Intent i = (Intent) run("", "var i = new Intent();\n i.setAction(\"android.intent.action.VIEW\").setData(\"http://127.0.0.1/\").addCategory(\"c\");\n"
                + " i.putExtraData(\"k\", 3);\n i.setPackageName(\"p\");\n return i;");
        android.content.Intent intent = i.getIntent();
        assertEquals("android.intent.action.VIEW|http://127.0.0.1/|true|3|p", intent.getAction() + "|" + intent.getData() + "|"
                + intent.hasCategory("c") + "|" + intent.getIntExtra("k", 0) + "|" + intent.getPackage());
    }

    @Test
    public void toastShowsOverTheScreenUntilCancelled() throws Exception {
        // Showing the toast is posted to the main looper, so idle must run before the view is
        // read. "#ff0000" becomes opaque red, 0xffff0000.
        run("", "Toast.config({color: \"#ff0000\"});\n Toast.show(\"hi\", 0);\n return 1;");
        shadowOf(Looper.getMainLooper()).idle();
        ToastHelper toast = ToastHelper.getInstance(null);
        assertEquals("hi", toast.textView.getText().toString());
        assertEquals(0xffff0000, toast.textView.getCurrentTextColor());
        run("", "Toast.cancel();\n return 1;");
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel, once its posted work runs, drops the helper's view.
        assertEquals(null, toast.toastView);
    }

    @Test
    public void audioPlaysAndStops() throws Exception {
        // Registers a 1000 ms duration and zero preparation delay for the path with the shadow, so
        // the player can prepare without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/a.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        run("", "Audio.play(\"/sdcard/a.mp3\");\n return 1;");
        assertTrue(SoundPlayer.player.isPlaying());
        run("", "Audio.stop();\n return 1;");
        // stop leaves the static player null, not just paused.
        assertEquals(null, SoundPlayer.player);
    }

    /**
     * Makes a visible 10x10 node with its left edge at left and adds it to parent when one is
     * given.
     */
    private static AccessibilityNodeInfo node(String text, int left, AccessibilityNodeInfo parent) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClassName("android.view.View");
        node.setVisibleToUser(true);
        node.setBoundsInScreen(new Rect(left, 0, left + 10, 10));
        if (parent != null) {
            shadowOf(parent).addChild(node);
        }
        return node;
    }

    @Test
    public void nodeTextBoundsChildrenAndFamily() throws Exception {
        AccessibilityNodeInfo root = node("root", 0, null);
        node("first", 10, root);
        node("mid", 20, root);
        node("leaf", 40, node("last", 30, root));
        // root has 3 children, root[0] is first and getChild(1) is mid. family([-1, 1]) from root
        // lands on leaf, the child of the last child, at left 40. family([0, 0]) from leaf leads
        // back to root.
        assertEquals("3|first|mid|leaf|40|root|root",
                run("root", "var n = root.family([-1, 1]);\n return root.getSize() + \"|\" + root[0].getText() + \"|\" + root.getChild(1).getText()"
                        + " + \"|\" + n.getText() + \"|\" + n.getLeft() + \"|\" + n.family([0, 0]).getText() + \"|\" + root.getText();",
                        NodeObject.newNode(root)));
        // siblings of zero size are passed over, and a node is no sibling of itself
        AccessibilityNodeInfo row = node("row", 0, null);
        node("hidden", 0, row).setBoundsInScreen(new Rect());
        AccessibilityNodeInfo only = node("only", 10, row);
        node("gone", 20, row).setBoundsInScreen(new Rect());
        // only is the single non-empty child of row, so both sibling lookups return null.
        assertEquals("true|true", run("n", "return (n.getPrevSibling() == null) + \"|\" + (n.getNextSibling() == null);", NodeObject.newNode(only)));
    }

    @Test
    public void nodeSetTextFillsTheField() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText field = new EditText(activity);
        TextView label = new TextView(activity);
        label.setText("label");
        AccessibilityNodeInfo[] nodes = {field.createAccessibilityNodeInfo(), label.createAccessibilityNodeInfo()};
        // Actions performed on the nodes are passed to the real views, so a successful setText
        // changes the widget itself.
        shadowOf(nodes[0]).setOnPerformActionListener(field::performAccessibilityAction);
        shadowOf(nodes[1]).setOnPerformActionListener(label::performAccessibilityAction);
        // a label takes no text, and the script is told so
        assertEquals("[true,false]", String.valueOf(run("f, l", "return [f.setText('typed'), l.setText(String('no'))];",
                NodeObject.newNode(nodes[0]), NodeObject.newNode(nodes[1]))));
        // The field holds the typed text and the label keeps its own.
        assertEquals("typed|label", field.getText() + "|" + label.getText());
    }

    @Test
    public void rsaAesDes() throws Exception {
        // RSA decrypt of its own encrypt gives the text back, and sign then verify with the
        // matching keys passes. AES with a 16-character key and DES with two 8-character values
        // each decrypt their own output.
        assertEquals("hi|true|x|y",
                run("", "var r = RSA();\n var k = r.genKey();\n var a = AES(\"0123456789abcdef\");\n var d = DES(\"12345678\", \"abcdefgh\");\n"
                        + " return r.decrypt(r.encrypt(\"hi\", k.publicKey), k.privateKey) + \"|\" + r.verify(\"hi\", k.publicKey, r.sign(\"hi\", k.privateKey))"
                        + " + \"|\" + a.decrypt(a.encrypt(\"x\")) + \"|\" + d.decrypt(d.encrypt(\"y\"));"));
    }

    @Test
    public void lockHoldsOtherThreadsOff() throws Exception {
        // The lock taken on the script's thread stays held after main returns.
        LockImpl lock = (LockImpl) run("", "var l = Lock();\n l.lock();\n return l;");
        Thread other = new Thread(lock::lock);
        other.start();
        // After 200 ms the other thread is still alive, blocked in lock(). Once unlocked, it must
        // finish within 2 s.
        other.join(200);
        assertTrue(other.isAlive());
        lock.unlock();
        other.join(2000);
        assertTrue(!other.isAlive());
    }

    @Test
    public void consoleOfflineLogAndColor() throws Exception {
        // With these settings, the file gets the info and error lines but not the log line. Info's
        // arguments are joined by a space. Color.similarity gives 1.0 for identical white and 0.0
        // for black against white.
        assertEquals("1.0|0.0",
                run("", "setOfflineLogFile(\"objlog.txt\", false, 1);\n console.log(\"a\");\n console.info(\"b\", 2);\n console.error(\"c\");\n"
                        + " return Color.similarity(16777215, 16777215) + \"|\" + Color.similarity(0, 16777215);"));
        File log = new File(Environment.getExternalStorageDirectory(), "objlog.txt");
        // The file name given to setOfflineLogFile resolves under external storage.
        assertEquals("b 2\nc\n", new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void pluginBigModelAndBluetoothClient() throws Exception {
        // A plugin file that doesn't exist gives a null object from newObject. BigModel is
        // non-null with 16 and null with 0. BluetoothClient is null with an empty device string
        // and non-null with "dev". An asset plugin is created non-null.
        assertEquals("true|true|true|false|true|false",
                run("", "var p = new Plugin(\"/nowhere/p.apk\");\n return isNull(p.newObject(\"x.Y\")) + \"|\" + !isNull(BigModel(16, \"m.bin\", \"cfg\"))"
                        + " + \"|\" + isNull(BigModel(0, \"m.bin\", \"cfg\")) + \"|\" + isNull(BluetoothClient(\"cfg\", \"dev\")) + \"|\" + isNull(BluetoothClient(\"cfg\", \"\"))"
                        + " + \"|\" + isNull(new Plugin(\"asset:p.apk\"));"));
        // an asset plugin is cached in the app's own storage, not in shared storage
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "aznfz/plugin_cache").exists());
    }
}
