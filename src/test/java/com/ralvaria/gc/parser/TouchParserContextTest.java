package com.ralvaria.gc.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.setup.SetupTask;
import com.ralvaria.gc.util.PropertiesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TouchParserContextTest {

	@Test
	public void deviceAndParserChosenInDeviceSetupAreUsedInsteadOfTheDetectedOnes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PropertiesRepository prop = PropertiesRepository.getInstance(app);
		// the stand-in's listing (stubs/fixtures) detects sec_touchscreen with ICS_DEFAULT
		prop.setOverrideMultitouchDevice(app, true);
		prop.setOverrideMultitouchDeviceName(app, "sec_e-pen");
		prop.setOverrideEventParserName(app, EventParser.ParserEnum.SPEN);
		// Called directly, the setup runs on this thread, so "before" holds the parser it chose
		// from the detected device.
		new SetupTask(app, false, null).doInBackground();
		AbstractEventParser before = TouchParserContext.getParser();

		// Under Robolectric, start() only records the intent. The controller then creates the
		// service and delivers the command.
		BackgroundService.start(app);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		try {
			// The parser is swapped asynchronously, so this polls up to 100 × 100 ms, about 10 s,
			// until it differs from "before".
			for (int i = 0; i < 100 && TouchParserContext.getParser() == before; i++) {
				Thread.sleep(100);
			}
			assertTrue(TouchParserContext.getParser() instanceof SpenEventParser);
			assertEquals(EventParser.ParserEnum.SPEN, TouchParserContext.getParserName());
			assertEquals("sec_e-pen", TouchParserContext.getDetectedMultitouchDevice());
			// The stored device file is the one for the overriding device name.
			assertEquals("/dev/input/event6", prop.getDetectedMultitouchDeviceFile());
		} finally {
			service.destroy();
			// The override lives in the shared settings and would otherwise steer later tests.
			prop.setOverrideMultitouchDevice(app, false);
		}
	}
}
