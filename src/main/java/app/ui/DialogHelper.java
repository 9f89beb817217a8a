/*
 * Shows script-configured Android alert dialogs: showDialog picks a plain message dialog or a
 * single-line text input dialog by mode, and both builders read the same kind of button descriptor
 * array. Each descriptor's type picks the positive, negative or neutral slot and its text labels
 * the button. Its optional fn is run through SAR's runUIFunction with the same script context when
 * that button is clicked. Only the input dialog's positive button passes data back, as a
 * one-element array holding the typed text.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.draroro.sar.SAR;
import com.draroro.sar.common.AppInfoUtils;
import com.draroro.sar.robot.jsengine.var.object.json.JSArray;
import com.draroro.sar.robot.jsengine.var.object.json.JSObject;

import app.context.ScriptContext;
import app.js.FunctionSentence;
import app.util.StringUtils;

public class DialogHelper {

    /**
     * Mode 0 gives a message dialog and mode 1 an input dialog; any other mode returns without
     * showing anything.
     */
    public static void showDialog(final ScriptContext context, int mode, Object data, String title, JSArray buttons) {
        switch (mode) {
            case 0:
                showMessageDialog(context, data, title, buttons);
                break;
            case 1:
                showInputDialog(context, data, title, buttons);
                break;
            default:
                break;
        }
    }

    /**
     * data is shown through toString here, so it must not be null, unlike in showInputDialog. A
     * null buttons array gives a dialog with only the title and message.
     */
    public static void showMessageDialog(final ScriptContext context, Object data, String title, JSArray buttons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppInfoUtils.getAppContext());
        builder.setTitle(title).setMessage(data.toString());
        if (null != buttons) {
            // The length is narrowed to int for the loop bound; null entries are skipped.
            int count = (int) buttons.getLength();
            for (int i = 0; i < count; i++) {
                JSObject obj = buttons.getObject(i);
                if (null != obj) {
                    // A type other than positive, negative or neutral adds no button. A missing
                    // text gives an empty label.
                    String buttonType = obj.getString("type");
                    String buttonText = obj.getString("text", "");
                    // fn may be absent; the button then only closes the dialog, because
                    // AlertDialog buttons dismiss the dialog after their listener runs.
                    final FunctionSentence function = obj.getObject("fn",FunctionSentence.class);
                    // Each set call replaces the earlier button in that slot, so when two
                    // descriptors share a type the later one wins; e.g. positive "OK" followed by
                    // positive "Yes" shows only Yes.
                    if (StringUtils.contentEquals(buttonType, "positive")) {
                        builder.setPositiveButton(buttonText,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // The function was captured when the dialog was built and
                                        // is run with no arguments.
                                        if (function != null) {
                                            SAR.getInstance().runUIFunction(context, function, null);
                                        }
                                    }
                                });
                    } else if (StringUtils.contentEquals(buttonType, "negative")) {
                        builder.setNegativeButton(buttonText,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        if (function != null) {
                                            SAR.getInstance().runUIFunction(context, function, null);
                                        }
                                    }
                                });
                    } else if (StringUtils.contentEquals(buttonType, "neutral")) {
                        builder.setNeutralButton(buttonText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        if (function != null) {
                                            SAR.getInstance().runUIFunction(context,function, null);
                                        }
                                    }
                                });
                    }
                }
            }
        }
        // show returns at once; the script's functions run later, on clicks.
        builder.show();
    }

    /**
     * data, when given, prefills the editor and so acts as the default value; null leaves it
     * empty.
     */
    public static void showInputDialog(final ScriptContext context, Object data, String title, JSArray buttons) {
        final EditText editText = new EditText(AppInfoUtils.getAppContext());
        if (data != null)
            editText.setText(data.toString());
        AlertDialog.Builder builder = new AlertDialog.Builder(AppInfoUtils.getAppContext());
        // The EditText is the dialog's whole content; there is a title but no message.
        builder.setTitle(title).setView(editText);
        if (null != buttons) {
            int count = (int) buttons.getLength();
            for (int i = 0; i < count; i++) {
                JSObject obj = buttons.getObject(i);
                if (null != obj) {
                    String buttonType = obj.getString("type");
                    String buttonText = obj.getString("text", "");
                    final FunctionSentence function = obj.getObject("fn", FunctionSentence.class);
                    if (StringUtils.contentEquals(buttonType, "positive")) {
                        builder.setPositiveButton(buttonText,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Only this button reports the input. The text is read at
                                        // click time, so it holds what the user typed, and it goes
                                        // to the function as a one-element array; e.g. typing abc
                                        // runs fn with ["abc"].
                                        if (function != null) {
                                            JSArray values = new JSArray<String>();
                                            values.add(editText.getText().toString());
                                            SAR.getInstance().runUIFunction(context,function, values);
                                        }
                                    }
                                });
                    } else if (StringUtils.contentEquals(buttonType, "negative")) {
                        builder.setNegativeButton(buttonText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // Negative and neutral buttons run their function without
                                        // the typed text.
                                        if (function != null) {
                                            SAR.getInstance().runUIFunction(context,function, null);
                                        }
                                    }
                                });
                    } else if (StringUtils.contentEquals(buttonType, "neutral")) {
                        builder.setNeutralButton(buttonText,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        if (function != null) {
                                            SAR.getInstance().runUIFunction(context,function, null);
                                        }
                                    }
                                });
                    }

                }
            }
        }
        // As in the message dialog, this returns before any button is clicked.
        builder.show();
    }
}
