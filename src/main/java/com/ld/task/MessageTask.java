/*
 * Runs a logging loop on a Timer thread. start schedules one task after 10 s, and that task prints
 * a counter, sleeps 10 s and repeats until stop clears isStart or ten passes are done. i is never
 * reset, so after ten passes a later start logs once and ends.
 */
package com.ld.task;

import java.util.Timer;
import java.util.TimerTask;

public class MessageTask {

	private Timer timer = null;
	private long mseconds = 1000 * 10;
	/**
	 * Volatile so the timer thread sees stop's change at its next loop check.
	 */
	private volatile boolean isStart = false;
	private int i = 0;
	private int count = 10; // 最多执行次数

	public void start() {
		if (!isStart) {
			isStart = true;
			timer = new Timer();
			MsgTaskTimer msgTaskTimer = new MsgTaskTimer();
			timer.schedule(msgTaskTimer, mseconds);
		}
	}

	public void stop() {
		if (isStart) {
			isStart = false;
			// cancel does not interrupt a task that is already running; that task ends when it
			// next reads isStart.
			timer.cancel();
		}
	}

	class MsgTaskTimer extends TimerTask {
		@Override
		public void run() { 
			while (isStart){
				System.out.println("后台已执行"+i+"\u05b4次任务");
				i++;
				try {
					Thread.sleep(mseconds);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// With count 10, passes i = 0…9 run, and the loop breaks once i reaches 10.
				if (i >= count ){
					break;
				}
			}
		}
	}
}
