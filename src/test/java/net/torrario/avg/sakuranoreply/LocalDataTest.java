/*
 * Checks that LocalData keeps the same game state through both save formats: the object-stream
 * save and load, and the saveBeta and loadBeta text form. played() builds one state with a caller
 * on the script stack, a title, a two-line message, a voice, a placed image and a negative flag.
 * assertPlayed reads each of these back from a LocalData that was made with "other" instead of
 * "device".
 */
package net.torrario.avg.sakuranoreply;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/**
 * The save data's two formats round-trip what the game keeps.
 */
public class LocalDataTest {
	private static LocalData played() {
		LocalData d = new LocalData("device", 4);
		d.script.getStatus().setSaveString("main,12");
		ScriptStatus caller = new ScriptStatus();
		caller.setSaveString("sub,3");
		d.script.pushStack(caller);
		d.script.setSaveTitle("chapter 1");
		d.script.setMessage("first line\nsecond line");
		d.script.setVoice("voice01.wav");
		d.image[2].setFileName("00,0,uniform,ribbon,smile");
		d.image[2].setXY(-150, 8);
		d.image[2].setScale(150.5f);
		d.image[2].setVisible(true);
		d.flags.setLocalFlag(3, -7);
		return d;
	}

	private static void assertPlayed(LocalData d) {
		assertEquals("main", d.script.getStatus().getName());
		assertEquals(12, d.script.getStatus().getCounter());
		assertEquals(1, d.script.getStackPointer());
		// popStack removes the caller, so assertPlayed changes the object it checks and is called
		// once per object.
		assertEquals("sub", d.script.popStack().getName());
		assertEquals("chapter 1", d.script.getSaveTitle());
		assertEquals("first line\nsecond line", d.script.getMessage());
		assertEquals("voice01.wav", d.script.getVoice());
		assertEquals("00,0,uniform,ribbon,smile", d.image[2].getFileName());
		assertEquals(-150, d.image[2].getX());
		assertEquals(150.5f, d.image[2].getScale(), 0.001f);
		assertEquals(true, d.image[2].getVisible());
		assertEquals(-7, d.flags.getLocalFlag(3));
	}

	@Test
	public void saveLoadAndGetStrings() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			played().save(out);
		}
		LocalData d = new LocalData("other", 4);
		d.load(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertPlayed(d);
		// A second stream over the same bytes is needed because load has already read the first
		// one to its end. The strings are the saved first constructor argument ("device", not the
		// loader's "other"), the title and the message.
		String[] strings = d.getStrings(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertArrayEquals(new String[] { "device", "chapter 1", "first line\nsecond line" }, strings);
	}

	@Test
	public void saveBetaRoundTripsLineBreaksNullsAndFlags() {
		LocalData d = new LocalData("other", 4);
		d.loadBeta(played().saveBeta());
		assertPlayed(d);
		// A fresh game's nulls come back as nulls, not as the text "null".
		d.loadBeta(new LocalData("device", 4).saveBeta());
		// A blank state's unset fields come back null, and an unset flag comes back as 0.
		assertNull(d.script.getStatus().getName());
		assertNull(d.script.getMessage());
		assertNull(d.script.getVoice());
		assertNull(d.image[2].getFileName());
		assertEquals(0, d.flags.getLocalFlag(3));
	}

	@Test
	public void saveBetaKeepsColonsAndEmptyValues() {
		// A colon and an empty string go in fields that the beta text format must carry unchanged.
		LocalData d = new LocalData("device", 4);
		d.script.setSaveTitle("Time: 10:30");
		d.script.setMessage("");
		d.image[1].setFileName("a:b.png");
		LocalData e = new LocalData("other", 4);
		e.loadBeta(d.saveBeta());
		assertEquals("Time: 10:30", e.script.getSaveTitle());
		assertEquals("", e.script.getMessage());
		assertEquals("a:b.png", e.image[1].getFileName());
	}

	@Test
	public void changingACloneLeavesTheOriginal() {
		LocalData d = played();
		LocalData c = d.clone();
		// Popping, pushing and initialize on the clone must leave d's stack, strings, images and
		// flags as played() set them.
		c.script.popStack();
		c.script.pushStack(new ScriptStatus());
		c.initialize();
		assertPlayed(d);
	}
}
