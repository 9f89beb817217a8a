/*
 * Base for schedulable tasks: it holds a label and a robot name, and subclasses implement start
 * and stop.
 */
package app.task;

public abstract class TaskItem {
    public String label;
    public String robotName;

    public abstract boolean start();
    public abstract void stop();

    public void setLabel(String label) {
        this.label = label;
    }
}
