/*
 * Runs the named robot on a cron schedule through a TaskRunner. Each time the job fires, it passes
 * the unlock, lock-screen and lock-keyboard flags to RobotService.
 */
package app.task;

import com.draroro.sar.robot.RobotService;

import app.runner.TaskRunner;

public class RobotTask extends TaskItem {
    public TaskRunner worker;
    public String cron;
    public boolean lockScreen;
    public boolean lockKeyboard;
    public boolean unlockScreen;


    public RobotTask(String robotName, String cron, boolean unlockScreen, boolean lockScreen, boolean lockKeyboard) {
        this.robotName = robotName;
        this.cron = cron;
        this.unlockScreen = unlockScreen;
        this.lockScreen = lockScreen;
        this.lockKeyboard = lockKeyboard;
    }

    @Override
    public boolean start() {
        // The runner is created and bound to cron once; later start calls reuse it.
        if (worker == null) {
            worker = new TaskRunner();
            worker.execute(cron, new Runnable() {
                @Override
                public void run() {
                    RobotService.runFunction(robotName, unlockScreen, lockScreen, lockKeyboard);
                }
            });
        }
        // Runs on every start call, whether the runner was just created or is being reused.
        worker.start();
        return true;
    }

    @Override
    public void stop() {
        try {
            // Any exception from stop is dropped, including the NullPointerException raised when
            // start never created the worker.
            worker.stop();
        } catch (Exception ignore) {
        }
    }

}
