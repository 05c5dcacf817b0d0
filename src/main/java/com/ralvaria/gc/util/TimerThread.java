package com.ralvaria.gc.util;

import com.ralvaria.slf.SLF;

/**
 * Runs task once after delay ms unless the timer is reset or cancelled. It starts paused until
 * startTimer, and it pauses itself again after a successful run, unless it was started or reset
 * during that run.
 */
public class TimerThread extends Thread {
    private long delay;
    private volatile long startTime;

    private Runnable task;
    private volatile boolean stop;
    private volatile boolean pause = true;

    public TimerThread(long delay, Runnable task) {
        this.delay = delay;
        this.task = task;
    }

    public void run() {
        startTime = System.currentTimeMillis();
        while (!stop) {
            try {
                if (!pause) {
                    // Snapshot so that a resetTimer during the sleep can be detected and the run
                    // skipped.
                    long oldStartTime = startTime;
                    // For example, startTime 1000, delay 300 and now 1200 give a 100 ms sleep.
                    long timeToSleep = startTime + delay - System.currentTimeMillis();

                    if (timeToSleep > 0) {
                        sleep(timeToSleep);
                    }

                    if (!pause && oldStartTime == startTime) {
                        // timer isn't paused and not reset - that means that delay is finished

                        try {
                            SLF.raw("Timer: runAction");
                            task.run();
                            // thread will be paused after successful task execution, unless the
                            // timer was started or reset while the task ran
                            if (oldStartTime == startTime) {
                                pause = true;
                            }
                        } catch (Exception e) {
                            SLF.e("TimerThread", e);
                        }
                    }
                } else {
                    // Polls while paused. startTimer sets startTime itself, so the countdown still
                    // runs from that call rather than from the end of this sleep.
                    sleep(delay);
                }
            } catch (InterruptedException e) {
                // do nothing
            }
        }
    }


    public void resetTimer() {
        SLF.raw("Timer: reset");

        startTime = System.currentTimeMillis();
    }

    public void cancelTimer() {
        SLF.raw("Timer: cancel");

        pause = true;
    }

    public void stopTimer() {
        // stop is only checked at the top of the loop, so the thread ends after its current sleep.
        stop = true;
    }

    public void startTimer() {
        SLF.raw("Timer: start");

        startTime = System.currentTimeMillis();
        pause = false;
    }

    public boolean isTimerStarted() {
        return !pause;
    }
}
