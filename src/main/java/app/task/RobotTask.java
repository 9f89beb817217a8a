package app.task;

import com.draroro.sar.robot.RobotService;

import app.runner.TaskRunner;

public class RobotTask extends TaskItem {
    public TaskRunner worker;
    public String taskName;
    public boolean forced;
    public boolean urgent;
    public boolean silent;


    public RobotTask(String robotName, String component, boolean silent, boolean force, boolean urgent) {
        this.robotName = robotName;
        this.taskName = component;
        this.silent = silent;
        this.forced = force;
        this.urgent = urgent;
    }

    @Override
    public boolean start() {
        // The runner is created and bound to taskName once; later start calls reuse it.
        if (worker == null) {
            worker = new TaskRunner();
            worker.execute(taskName, new Runnable() {
                @Override
                public void run() {
                    RobotService.runFunction(robotName, silent, forced, urgent);
                }
            });
        }
        worker.start();
        return true;
    }

    @Override
    public void stop() {
        // Before the first start the worker is null, and the resulting exception is swallowed.
        try {
            worker.stop();
        } catch (Exception ignore) {
        }
    }

}
