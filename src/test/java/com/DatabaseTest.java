/*
 * Tests the database side. LoadingThread fills itemlist from a gzipped list and spelllist from the
 * spell file, either recreating the tables or adding only new ids. FindItem and FindSpell search
 * with LIKE patterns and open stats or pages, ItemShow stores an id found in a page, and Print
 * saves results as a PDF. Each load runs the way the main window runs it: progress goes through
 * its Changes, and the test waits until the window has released the loader after its count box is
 * closed.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class DatabaseTest extends EqTest {
	/**
	 * Counts the events of type 2 that the added listeners receive during a test.
	 */
	private AtomicInteger steps = new AtomicInteger();

	/** Points the item list address at a gzipped list of these lines, after a header line. */
	private static void itemList(String... lines) throws Exception {
		File f = new File(home, "list.txt.gz");
		Writer w = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(f)), "UTF-8");
		w.write("id,name,lucy\n");
		for (String line : lines)
			w.write(line + "\n");
		w.close();
		// A file address lets the loader read this local list in place of the default address.
		eg.itemListUrl = f.toURI().toString();
	}

	/**
	 * Runs a load as Database > Load Item DB does, through the window's own progress listener,
	 * whose "Added N new records" box Enter closes; returns the added count.
	 */
	private int load(EqInv shell, int flag, boolean recreate) throws Exception {
		// The window's own Changes is reused so that its listener shows the count box and releases
		// lt, while the test's listener counts next to it.
		Changes changes = field(shell, "changes");
		changes.addChangeListener(evt -> {
			if (evt.type == 2) steps.incrementAndGet();
		});
		LoadingThread lt = new LoadingThread(flag, recreate);
		// The window's private lt is set so that the test can tell it has been released when the
		// field turns null.
		Field running = EqInv.class.getDeclaredField("lt");
		running.setAccessible(true);
		running.set(shell, lt);
		// The callback is attached before start so that no event is missed.
		lt.callback(changes);
		lt.start();
		// The window lets go of the loader once its "Added N new records" box is closed.
		BooleanSupplier closed = () -> {
			try {
				return running.get(shell) == null;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		};
		enterInDialogsUntil(closed);
		// Enter presses stop once lt is null, and dispatching continues for up to 60 s so the
		// window can handle the loader's events.
		long end = System.currentTimeMillis() + 60000;
		while (!closed.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch()) Thread.sleep(10);
		return lt.addedCount;
	}

	private static String query(String sql) throws Exception {
		Statement st = eg.conn.createStatement();
		ResultSet rs = st.executeQuery(sql);
		// Returns the first column of the first row, or null when there is no row.
		String s = rs.next() ? rs.getString(1) : null;
		st.close();
		return s;
	}

	@Test
	public void loadItemDbRecreatesOrKeepsAndAdds() throws Exception {
		EqInv shell = startProgram();
		// 150 generated lines, two quoted ones and a short one make 153 lines; the short line is
		// skipped, so 152 rows are added.
		String[] lines = new String[153];
		for (int i = 0; i < 150; i++)
			lines[i] = (5000 + i) + ",\"Item " + i + "\",http://localhost/item/" + (5000 + i);
		// A comma inside quotes stays part of the name.
		lines[150] = "1003,\"Ring of the Ancients, Lesser\",http://localhost/item/1003";
		lines[151] = "1005,\"Ol' Tujim's Vest\",http://localhost/item/1005";
		lines[152] = "a short line";
		itemList(lines);
		assertEquals(152, load(shell, 1, true));
		// Only one type-2 event arrives while 152 rows load.
		assertEquals(1, steps.get());
		assertEquals("Item #: 152", ((Label) field(shell, "lblDbItemCount")).getText());
		assertEquals("Ring of the Ancients, Lesser", query("select name from itemlist where eqid = 1003"));
		assertEquals("http://localhost/item/1003", query("select lucy from itemlist where eqid = 1003"));
		// The apostrophe is stored as '~'.
		assertEquals("Ol~ Tujim~s Vest", query("select name from itemlist where eqid = 1005"));
		assertTrue(new File(home, "eqinv/itemlist.txt").exists());

		// "No" to recreate keeps the table and adds only the ids it does not hold.
		itemList("1003,\"Ring of the Ancients, Lesser\",http://localhost/item/1003",
				"1007,\"Cloak\",http://localhost/item/1007");
		// 1003 is already held and only 1007 is new, which takes the table to 152+1=153.
		assertEquals(1, load(shell, 1, false));
		assertEquals("153", query("select count(*) from itemlist"));

		// "Yes" drops the table and loads the list afresh.
		assertEquals(2, load(shell, 1, true));
		assertEquals("2", query("select count(*) from itemlist"));
		assertEquals("1", query("select count(*) from itemlist where eqid = 1003"));
	}

	@Test
	public void loadSpellDbSkipsShortLinesAndKeepsKnownSpells() throws Exception {
		EqInv shell = startProgram();
		// With no spell file in ~/eqinv, the one beside the program is copied there and loaded.
		assertEquals(6, load(shell, 2, false));
		assertEquals("Spell #: 6", ((Label) field(shell, "lblDbSpellCount")).getText());
		assertEquals("Heals", query("select category from spelllist where eqid = 200"));
		assertEquals("Lowers the target~s hate toward you.", query("select desc1 from spelllist where eqid = 270"));

		// "300,Gate" plus 244 ",x" makes 246 fields; "301,Too Short,x" has three fields and is
		// skipped.
		StringBuilder line = new StringBuilder("300,Gate");
		for (int i = 2; i < 246; i++)
			line.append(",x");
		write("eqinv/spelldata_live.txt", "header\n" + line + "\n301,Too Short,x\n");
		assertEquals(1, load(shell, 2, false));
		// Without recreate, 300 is already known, so nothing is added; recreating then leaves only
		// 300 of the seven rows.
		assertEquals(0, load(shell, 2, false));
		assertEquals(1, load(shell, 2, true));
		assertEquals("1", query("select count(*) from spelllist"));
	}

	private static void threeItems() throws Exception {
		// The names are stored with '~' for apostrophes, as the loader stores them.
		eg.conn.createStatement().executeUpdate("insert into itemlist (name, lucy, eqid) values "
				+ "('Ol~ Tujim~s Vest', 'x', 1005), ('Cloth Cap', 'y', 1001), ('Cloth Gloves', 'z', 1008)");
	}

	private static FindItem searchItems(String pattern) throws Exception {
		FindItem fi = new FindItem(display);
		((Text) field(fi, "searchText")).setText(pattern);
		// doSearch is private, so it is run by reflection.
		call(fi, "doSearch");
		return fi;
	}

	@Test
	public void searchItemDbListsMatchesOrSaysZero() throws Exception {
		startProgram();
		threeItems();
		// The LIKE match ignores case, so "%CLOTH%" finds Cloth Cap and Cloth Gloves but not the
		// vest.
		FindItem fi = searchItems("%CLOTH%");
		Table t = field(fi, "resultTable");
		assertEquals(2, t.getItemCount());
		// Each row keeps the eqid text under the "lucy" key.
		assertEquals("1001", t.getItem(0).getData("lucy"));
		assertEquals("2 Matches found.", ((Label) field(fi, "lblSearchStatus")).getText());
		// The match is against the stored text; the table shows the apostrophes restored.
		assertEquals("Ol' Tujim's Vest", ((Table) field(searchItems("ol%"), "resultTable")).getItem(0).getText(1));

		// An empty pattern leaves the last results; no match says so.
		((Text) field(fi, "searchText")).setText("");
		call(fi, "doSearch");
		assertEquals(2, t.getItemCount());
		fi = searchItems("%sword%");
		assertEquals(0, ((Table) field(fi, "resultTable")).getItemCount());
		assertEquals("Zero matches.", ((Label) field(fi, "lblSearchStatus")).getText());
	}

	@Test
	public void searchResultsOpenStatsAndPages() throws Exception {
		startProgram();
		// The row's lucy column holds this page's address.
		File page = write("1001.html", "<html><body>Cloth Cap</body></html>");
		eg.conn.createStatement().executeUpdate("insert into itemlist (name, lucy, eqid) values ('Cloth Cap', '"
				+ page.toURI() + "', 1001)");
		itemdb(1001, "Cloth Cap", "ac,lore", 2, "A plain cap");
		FindItem fi = searchItems("cloth cap");
		Table t = field(fi, "resultTable");
		t.setSelection(0);

		// With no Allakhazam id in itemdb, View Allakazam shows the Lucy page.
		Menu menu = t.getMenu();
		// Menu entry 2 is View Allakazam; the selection must be set before it fires.
		assertEquals(page.toURI().toString().replace("file:/", "file:///"),
				shownAddress(() -> menu.getItem(2).notifyListeners(SWT.Selection, null)));
		// A double click shows the item's stats.
		String stats = whileOpen(ViewStats.class, s -> ((StyledText) ((Composite) s.getChildren()[0]).getChildren()[0]).getText(),
				() -> t.notifyListeners(SWT.MouseDoubleClick, null));
		assertTrue(stats, stats.startsWith("Name: Cloth Cap\n") && stats.contains("AC: 2\n"));
	}

	@Test
	public void searchSpellDbOpensTheSpellPage() throws Exception {
		startProgram();
		eg.conn.createStatement().executeUpdate("insert into spelllist (name, category, classes, desc1, eqid) values "
				+ "('Minor Healing', 'Heals', 'CLR/1', 'x', 200), ('Courage', 'Buffs', 'CLR/1', 'y', 202)");
		write("200.html", "<html><body>Minor Healing</body></html>");
		eg.spellUrl = home.toURI() + "%d.html";
		FindSpell fs = new FindSpell(display);
		((Text) field(fs, "searchText")).setText("%HEAL%");
		// Only Minor Healing matches "%HEAL%".
		call(fs, "doSearch");
		Table t = field(fs, "resultTable");
		assertEquals(1, t.getItemCount());
		assertEquals("Minor Healing", t.getItem(0).getText(1));
		assertEquals("1 Matches found.", ((Label) field(fs, "lblSearchStatus")).getText());
		t.setSelection(0);
		assertEquals(home.toURI().toString().replace("file:/", "file:///") + "200.html",
				shownAddress(() -> t.notifyListeners(SWT.MouseDoubleClick, null)));

		((Text) field(fs, "searchText")).setText("%gate%");
		call(fs, "doSearch");
		assertEquals("Zero matches.", ((Label) field(fs, "lblSearchStatus")).getText());
	}

	@Test
	public void itemPageStoresItsAllakhazamId() throws Exception {
		startProgram();
		eg.conn.createStatement().executeUpdate("insert into itemlist (name, lucy, eqid) values ('Cloth Cap', 'x', 1001)");
		// num is generated on insert, so it is read back here.
		int num = Integer.parseInt(query("select num from itemlist where eqid = 1001"));
		// ItemShow is expected to take 1101 from the item= link and store it as allakid on the row
		// with this num.
		File page = write("1001.html", "<html><body><h2>Cloth Cap</h2>\n"
				+ "<a href=\"https://everquest.allakhazam.com/db/item.html?item=1101&amp;source=lucy\">Allakhazam's Entry</a>\n</body></html>\n");
		ItemShow is = new ItemShow(display);
		is.setNum(num);
		is.showItem(page.toURI().toString());
		is.open();
		long end = System.currentTimeMillis() + 30000;
		// allakid reads "0" until the page is handled; events are dispatched so the browser can
		// load it, for up to 30 s.
		while ("0".equals(query("select allakid from itemlist where eqid = 1001")) && System.currentTimeMillis() < end)
			if (!display.readAndDispatch()) Thread.sleep(10);
		assertEquals("1101", query("select allakid from itemlist where eqid = 1001"));
		is.close();
	}

	@Test
	public void printSavesTheResultsAsPdf() throws Exception {
		startProgram();
		threeItems();
		FindItem fi = searchItems("cloth%");
		File pdf = new File(home, "eqinv/Reports/items.pdf");
		enterInDialogsUntil(pdf::exists);
		press(fi, "Print");
		PDDocument doc = PDDocument.load(pdf);
		String text = new PDFTextStripper().getText(doc);
		doc.close();
		// The caption is "Item search: " followed by the pattern.
		assertTrue(text, text.contains("Item search: cloth%"));
		assertTrue(text, text.contains("Cloth Cap") && text.contains("Cloth Gloves"));
	}
}
