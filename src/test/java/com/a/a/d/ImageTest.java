package com.a.a.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

import org.briviro.core.Launcher;
import org.briviro.test.MidpTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class ImageTest {

	@Test
	public void packagedImageLoadsAndMissingOneThrows() throws Exception {
		Robolectric.buildActivity(Launcher.class).setup();
		final l image = l.t("/title.png");
		final l same = l.t("title.png");
		assertEquals(same.getWidth(), image.getWidth());
		assertEquals(same.getHeight(), image.getHeight());
		assertFalse(image.getWidth() == 0);
		assertNull(MIDPHelper.p("/absent.png"));
		try {
			l.t("/absent.png");
			fail("absent image loaded");
		} catch (final IOException expected) {
		}
	}
}
