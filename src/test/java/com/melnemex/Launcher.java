package com.melnemex;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the host's part only. Starts the backend stand-in, opens the manifest's launcher
 * activity through its launcher intent, follows the screen the app hands over to and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		BackendServer.start();
		try {
			System.out.println(Screens.texts(Screens.start()));
		} finally {
			BackendServer.stop();
		}
	}
}
