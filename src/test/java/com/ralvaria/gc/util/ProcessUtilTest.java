package com.ralvaria.gc.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilTest {

	/** A root command that answers only after the 1 s wait leaves nothing in the next command's output. */
	@Test
	public void lateOutputOfASlowCommandStaysOutOfTheNextOne() {
		Application app = RuntimeEnvironment.getApplication();
		// The command runs 0.5 s past the 1 s wait, so no lines come back.
		assertEquals(Collections.emptyList(), ProcessUtil.execAsInit(app, true, "sleep 1.5; echo late"));
		// If "late" had stayed in the shell's output, it would appear here before "next".
		assertEquals(Arrays.asList("next"), ProcessUtil.execAsInit(app, true, "echo next"));
	}
}
