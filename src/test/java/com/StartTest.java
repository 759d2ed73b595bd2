package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Label;
import org.junit.Test;

public class StartTest extends EqTest {

	private static Set<String> indexes(DatabaseMetaData md, String table) throws Exception {
		Set<String> names = new HashSet<String>();
		ResultSet rs = md.getIndexInfo(null, null, table, false, true);
		while (rs.next())
			names.add(rs.getString("INDEX_NAME").toLowerCase());
		return names;
	}

	@Test
	public void firstStartMakesBothDatabasesAndShowsTheCounts() throws Exception {
		EqInv shell = startProgram();
		assertTrue(new File(home, "eqinv/eqinvDB").isDirectory());
		assertTrue(new File(home, "eqinv/eqlucyDB").isDirectory());
		assertTrue(indexes(eg.conn.getMetaData(), "ITEMLIST").contains("itemidx"));
		assertTrue(indexes(eg.conn.getMetaData(), "SPELLLIST").contains("spellidx"));
		assertTrue(indexes(eg.lucy.getMetaData(), "ITEMDB").contains("itemdbidx"));
		assertEquals("Item #: 0", ((Label) field(shell, "lblDbItemCount")).getText());
		assertEquals("Spell #: 0", ((Label) field(shell, "lblDbSpellCount")).getText());

		// The next start attaches to the databases it made and adds back an index that is gone.
		call(shell, "shutdownProgram");
		restart();
		shell = startProgram();
		eg.conn.createStatement().execute("DROP INDEX ETIGER.itemidx");
		call(shell, "shutdownProgram");
		restart();
		shell = startProgram();
		assertTrue(indexes(eg.conn.getMetaData(), "ITEMLIST").contains("itemidx"));
		call(shell, "shutdownProgram");
	}

	@Test
	public void quitKeepsTheWindowPlaceForTheNextStart() throws Exception {
		EqInv shell = startProgram();
		shell.open();
		shell.setBounds(40, 30, 700, 520);
		Rectangle placed = shell.getBounds();
		call(shell, "shutdownProgram");
		assertTrue(shell.isDisposed());

		restart();
		shell = startProgram();
		assertEquals(placed, shell.getBounds());
		call(shell, "shutdownProgram");

		// A size under the minimum comes back at the window's least size, a negative place at 0.
		eg.setPreference("vloc", "-10,5,500,300");
		restart();
		shell = startProgram();
		assertEquals(new Rectangle(0, 5, 630, 470), shell.getBounds());

		// The title-bar close keeps the place and shuts down as Quit does.
		shell.setBounds(20, 10, 640, 480);
		shell.close();
		assertTrue(shell.isDisposed());
		assertNull(eg.conn);
		assertEquals("20,10,640,480", eg.findPreference("vloc"));
	}

	@Test
	public void aDatabaseThatCouldNotBeMadeIsMadeOnTheNextStart() throws Exception {
		String dir = System.getProperty("user.dir");
		boolean[] started = { false };
		EqInv shell;
		try {
			// No dbscripts folder here: the tables can't be made, the user is told (Enter closes
			// the boxes) and the half-made databases are removed.
			System.setProperty("user.dir", home.getPath());
			enterInDialogsUntil(() -> started[0]);
			shell = startProgram();
			started[0] = true;
			assertFalse(new File(home, "eqinv/eqinvDB").exists());
			assertFalse(new File(home, "eqinv/eqlucyDB").exists());
			call(shell, "shutdownProgram");
		} finally {
			System.setProperty("user.dir", dir);
		}
		restart();
		shell = startProgram();
		assertTrue(indexes(eg.conn.getMetaData(), "ITEMLIST").contains("itemidx"));
		assertTrue(indexes(eg.lucy.getMetaData(), "ITEMDB").contains("itemdbidx"));
		call(shell, "shutdownProgram");
	}
}
