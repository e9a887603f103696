/*
 * Tests MessageTask's timing by capturing System.out, cutting its mseconds period to 20 ms by
 * reflection, and counting the marker string it prints on each run.
 */
package com.ld.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

public class MessageTaskTest {
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private PrintStream console;

	@Before
	public void captureOutput() {
		console = System.out;
		// Autoflush is on so that each println reaches the buffer before runs() reads it.
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void restoreOutput() {
		System.setOut(console);
	}

	/** A task whose 10 s period is shortened to 20 ms. */
	private static MessageTask fastTask() throws Exception {
		MessageTask task = new MessageTask();
		Field period = MessageTask.class.getDeclaredField("mseconds");
		period.setAccessible(true);
		period.setLong(task, 20);
		return task;
	}

	private int runs() {
		// The limit of -1 keeps trailing empty pieces, so n markers always give n+1 pieces, even
		// when the output ends with a marker: "aXbX" splits into 3 pieces, which counts 2 runs.
		return out.toString().split("后台已执行", -1).length - 1;
	}

	@Test
	public void startRunsUpToTheLimit() throws Exception {
		fastTask().start();
		Thread.sleep(800);
		assertEquals(10, runs());
	}

	@Test
	public void stopCancelsTheRuns() throws Exception {
		MessageTask task = fastTask();
		task.start();
		Thread.sleep(70);
		task.stop();
		int stoppedAt = runs();
		Thread.sleep(300);
		// The check allows one extra run after stop, for a run that was already under way when
		// stop was called.
		assertTrue(stoppedAt < 10);
		assertTrue(runs() <= stoppedAt + 1);
	}
}
