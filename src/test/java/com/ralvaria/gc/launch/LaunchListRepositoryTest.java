package com.ralvaria.gc.launch;

import static com.ralvaria.Fixtures.clearStatic;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchListRepositoryTest {

	/** A launchpad's list, as its settings add and remove items, read again at the next start. */
	@Test
	public void addedAndRemovedLaunchesAreStoredInTheirOrder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		dropCache();
		LaunchListRepository repository = LaunchListRepository.getInstance();
		Launch mail = new Launch(LaunchTypeEnum.APPLICATION);
		// The data is package#activity; getApplicationPackage below returns the part before #.
		mail.setApplication("Mail", "com.example.mail#com.example.mail.Inbox");
		Launch home = new Launch(LaunchTypeEnum.ACTION);
		home.setAction(ActionEnum.HOME);
		Launch maps = new Launch(LaunchTypeEnum.APPLICATION);
		maps.setApplication("Maps", "com.example.maps#com.example.maps.Main");
		repository.addLaunch(app, LaunchpadTypeEnum.LEFT, mail);
		repository.addLaunch(app, LaunchpadTypeEnum.LEFT, home);
		repository.addLaunch(app, LaunchpadTypeEnum.LEFT, maps);
		// Removing the first leaves HOME and Maps in the order they were added.
		repository.remove(app, LaunchpadTypeEnum.LEFT, mail);

		// Dropped, so the lists are read back from the preferences.
		dropCache();
		List<Launch> launches = LaunchListRepository.getInstance().getLaunchList(app, LaunchpadTypeEnum.LEFT);
		assertEquals(2, launches.size());
		assertEquals(ActionEnum.HOME, launches.get(0).getAction());
		// The title given to setApplication comes back after the reload.
		assertEquals("Maps", launches.get(1).getTitle(app));
		assertEquals("com.example.maps", launches.get(1).getApplicationPackage());
	}

	/** The repository keeps its lists for the life of the process; a new process reads the prefs. */
	private static void dropCache() throws Exception {
		clearStatic(LaunchListRepository.class, "instance");
	}
}
