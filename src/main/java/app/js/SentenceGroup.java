/*
 * Base for statements that own an ordered list of child statements. addSentence builds that list
 * as a script is assembled. An elseif (type 3) or else (type 4) is not added as a child but hung
 * on the previous if (type 2) or elseif, using the last field. For example, if, then elseif, then
 * else gives one child: the if holds the elseif, and the elseif holds the else.
 */
package app.js;

import app.context.ScriptContext;
import app.util.Logger;

import java.util.ArrayList;
import java.util.List;

// 包含子语句的语句组，for/while/if/elseif/else/function
public abstract class SentenceGroup extends Sentence {

    public List<Sentence> children; // 子语句列表
    /**
     * last is updated even when a statement is rejected, so a second else after an else also
     * fails, because lastType is then 4.
     */
    public Sentence last; // 刚添加的子语句，主要用于IF-ELSEIF-ELSE语句

    public SentenceGroup() {
        children = new ArrayList<>();
        last = null;
    }

    public boolean addSentence(ScriptContext context, Sentence ss) {
        int lastType = 0;
        if (last != null) {
            lastType = last.getType();
        }

        // The parent is set before validation, so a rejected elseif or else still points at this
        // group.
        ss.setParent(this);
        boolean added = false;
        // 3为elseif，4为else，需挂到前一个if/elseif语句上
        if ((ss.getType() == 3) || (ss.getType() == 4)) {
            if (lastType == 2) {
                ((IfSentence) last).setElseBranch(ss);
                added = true;
            } else if (lastType == 3) {
                ((ElseIfStatement) last).setElseBranch(ss);
                added = true;
            } else {
                // This covers an elseif or else with no preceding if or elseif, or one that
                // follows an else. Nothing is attached, and the method returns false.
                Logger.logError(context, "SentenceGroup", "elseif或else语句非法");
            }
        } else {
            children.add(ss);
            added = true;
        }
        last = ss;
        return added;
    }

    @Override
    public String toString() {
        StringBuilder sbr = new StringBuilder();

        sbr.append(KEYWORDS[this.type]);
        sbr.append("{");
        int size = children.size();
        if (size > 0) {
            sbr.append(children.get(0).toString());
            for (int a = 1; a < size; a++) {
                sbr.append(",");
                sbr.append(children.get(a).toString());
            }
        }
        sbr.append("}");
        return sbr.toString();
    }

}
