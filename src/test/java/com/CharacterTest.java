/*
 * Exercises the character features through live SWT widgets, each test in a fresh home with its
 * own ~/eqinv. tarn registers one character from the INVENTORY text and a spell book, and items
 * adds itemdb rows for its gear. The tests then open CharacterScreen, CharItems, AugsEquiped,
 * ItemsEquiped and ListSpells. They check tree outlines, table cells, stats text, the PDF and
 * shown addresses against these fixed inputs. Windows that block are read and closed by timers
 * from EqTest.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class CharacterTest extends EqTest {
	/**
	 * The columns are tab-separated under a header line. A "-SlotN" location holds what sits in
	 * slot N of the location before the dash, and the trees below expect it nested there.
	 */
	static final String INVENTORY = "Location\tName\tID\tCount\tSlots\n"
			+ "Charm\tEmpty\t0\t0\t0\n"
			+ "Head\tCloth Cap\t1001\t1\t0\n"
			+ "Head-Slot1\tStone of Strength\t2001\t1\t0\n"
			+ "Chest\tTunic\t1005\t1\t0\n"
			+ "Chest-Slot1\tGlowing Gem\t2002\t1\t0\n"
			+ "Chest-Slot2\tEmpty\t0\t0\t0\n"
			+ "Wrist\tBracer\t1004\t1\t0\n"
			+ "General1\tLarge Bag\t3001\t1\t10\n"
			+ "General1-Slot1\tRation\t3002\t5\t0\n"
			+ "General1-Slot2\tEmpty\t0\t0\t0\n"
			+ "Held\tEmpty\t0\t0\t0\n"
			+ "Bank1\tSmall Box\t3003\t1\t4\n"
			+ "Bank1-Slot1\tCloth Cap\t1001\t1\t0\n"
			+ "SharedBank1\tBracer\t1004\t1\t0\n";

	/** Tarn on Luclin, with that inventory and a spell book, as Add Character keeps them. */
	static void tarn() throws Exception {
		File inv = write("Tarn-Inventory.txt", INVENTORY);
		// The lines are out of level order and include a blank line, so the sort test can see 1,
		// 4, 9, 15 come back as four rows.
		File book = write("Tarn-Spellbook.txt", "9\tCourage\n1\tMinor Healing\n15\tFlame Lick\n\n4\tSense the Dead\n");
		// Stored as "inventory path,spell book path" under the server section and the character
		// key, the same shape that the restart test reads back.
		eg.characters.addValuePair("Luclin", "Tarn", inv.getPath() + "," + book.getPath());
	}

	/** The items of that inventory, as the user's itemdb holds them. */
	private static void items() throws Exception {
		// The values follow the column list in order; '~' in the stored lore comes out as an
		// apostrophe in the stats text.
		itemdb(1001, "Cloth Cap", "ac,hp,astr,aug1type,aug1vis,magic,nodrop,norent,slots,classes,races,weight,lore",
				2, 5, 1, 7, 1, 1, 1, 1, 4, 9985, 2, 25, "Old~s cap");
		itemdb(1005, "Tunic", "ac,hp,aug1type,aug1vis,aug2type,aug2vis", 12, 30, 7, 1, 13, 1);
		itemdb(1004, "Bracer", "ac,astr,heroic_str", 5, 4, 2);
		itemdb(2001, "Stone of Strength", "augvalue,ac,hp,astr,heroic_str", 64, 1, 10, 5, 1);
		itemdb(2002, "Glowing Gem", "augvalue,ac,mana,aint", 4160, 2, 15, 3);
	}

	/**
	 * loadInv looks up Luclin/Tarn in the character list, so tarn must run first.
	 */
	static CharItems openTab(CTabFolder tabs) {
		CharItems ci = new CharItems(tabs, SWT.NONE);
		ci.loadInv("Luclin", "Tarn");
		return ci;
	}

	/**
	 * Gives each node one line, adding column 1 after a space when it is not empty and indenting
	 * children by two spaces; Head over Cloth Cap gives "Head\n  Cloth Cap\n".
	 */
	private static String outline(TreeItem[] items, String indent) {
		StringBuilder sb = new StringBuilder();
		for (TreeItem ti : items) {
			sb.append(indent).append(ti.getText(0)).append(ti.getText(1).isEmpty() ? "" : " " + ti.getText(1)).append('\n');
			sb.append(outline(ti.getItems(), indent + "  "));
		}
		return sb.toString();
	}

	private static String[] row(Table t, int i) {
		// A negative index counts from the end, so -1 picks the last row, the Totals row.
		TableItem ti = t.getItem(i < 0 ? t.getItemCount() + i : i);
		String[] cells = new String[t.getColumnCount()];
		for (int c = 0; c < cells.length; c++)
			cells[c] = ti.getText(c);
		return cells;
	}

	@Test
	public void addedCharactersAreKeptAcrossARestart() throws Exception {
		startProgram();
		CharacterScreen cs = new CharacterScreen(display);
		Combo server = field(cs, "serverCombo");
		Text name = field(cs, "charName"), inv = field(cs, "invFile"), book = field(cs, "spellBook");
		server.select(server.indexOf("Luclin"));
		name.setText("Tarn");
		inv.setText("/x/Tarn-Inventory.txt");
		book.setText("/x/Tarn-Spellbook.txt");
		press(cs, "Add");
		Tree tree = field(cs, "charTree");
		// The tree groups characters under their server.
		assertEquals("Luclin\n  Tarn\n", outline(tree.getItems(), ""));

		// Nothing is added while the inventory field is empty.
		server.select(server.indexOf("Xegony"));
		name.setText("Mira");
		press(cs, "Add");
		assertEquals(1, tree.getItemCount());

		// Clicking a character fills the fields; Update rewrites its paths.
		tree.setSelection(tree.getItem(0).getItem(0));
		// The tree acts on MouseUp rather than Selection, so the selection is set first and then
		// MouseUp is fired.
		tree.notifyListeners(SWT.MouseUp, new Event());
		assertEquals("/x/Tarn-Spellbook.txt", book.getText());
		inv.setText("/y/Tarn-Inventory.txt");
		press(cs, "Update");
		cs.close();

		// A new instance rereads characters.ini, so this only passes if Add and Update wrote the
		// file.
		restart();
		assertEquals("/y/Tarn-Inventory.txt,/x/Tarn-Spellbook.txt", eg.characters.getString("Luclin", "Tarn"));
		assertFalse(eg.characters.sectionExists("Xegony"));
	}

	@Test
	public void aCharacterTabFillsItsFourTrees() throws Exception {
		startProgram();
		tarn();
		CharItems ci = openTab(tabs());
		// Worn slots put their item, and the item's augs, beneath the location, while Held shows
		// "location - item" on one line.
		assertEquals("Charm\n  Empty\nHead\n  Cloth Cap\n    Stone of Strength\nChest\n  Tunic\n    Glowing Gem\n    Empty\n"
				+ "Wrist\n  Bracer\nHeld - Empty\n", outline(ci.charTree.getItems(), ""));
		// A count above one is shown after the name, as in "Ration (5)"; the bag's empty slot
		// still shows.
		assertEquals("General1 - Large Bag\n  Ration (5)\n  Empty\n", outline(ci.genTree.getItems(), ""));
		assertEquals("Bank1 - Small Box\n  Cloth Cap\n", outline(ci.bankTree.getItems(), ""));
		assertEquals("SharedBank1 - Bracer\n", outline(ci.sharedTree.getItems(), ""));
	}

	@Test
	public void inventorySearchListsEachHit() throws Exception {
		startProgram();
		tarn();
		CharItems ci = openTab(tabs());
		// The match ignores case and gives one tab-led "location -> item" line per hit; a null
		// pattern or no hit returns null.
		assertEquals("\tGeneral1-Slot1 -> Ration (5)\n", ci.doSearch("RATION"));
		assertNull(ci.doSearch("sword"));
		Text search = field(ci, "searchText");
		assertNull(ci.doSearch(null));

		// Go shows the hits of the search field in the results window.
		search.setText("cap");
		// Go blocks while FoundItems is open, so whileOpen's timer reads its text and closes it.
		String shown = whileOpen(FoundItems.class, s -> ((StyledText) s.getChildren()[0]).getText(), () -> press(ci, "Go"));
		assertEquals("\tHead -> Cloth Cap\n\tBank1-Slot1 -> Cloth Cap\n", shown);
	}

	@Test
	public void viewStatsShowsTheItemdbRow() throws Exception {
		startProgram();
		tarn();
		items();
		CharItems ci = openTab(tabs());
		// Item 1 of the worn tree is Head, and its first child is the Cloth Cap.
		ci.charTree.setSelection(ci.charTree.getItem(1).getItem(0));
		String stats = whileOpen(ViewStats.class, s -> ((StyledText) ((Composite) s.getChildren()[0]).getChildren()[0]).getText(),
				() -> ci.charTree.notifyListeners(SWT.MouseDoubleClick, new Event()));
		// The weight of 25 shows as 2.5, and the '~' in the lore shows as an apostrophe.
		assertEquals("Name: Cloth Cap\n    Magic Item  \nSlot: HEAD \nAC: 2\nStats: STR: +1 HP: +5 \nClass: ENC NEC ROG SHM WAR \nRace: BAR \n"
				+ "WT:   2.5 Size: TINY\nSlot 1: Type 7 (General: Group)\nLore: Old's cap\n", stats);
	}

	@Test
	public void augAndItemStatsAddUpTheirTotals() throws Exception {
		startProgram();
		tarn();
		items();
		Table augs = field(new AugsEquiped(display, "Luclin", "Tarn"), "augTable");
		// There are three aug slots, Head-Slot1 and two on the Chest, plus the Totals row.
		assertEquals(4, augs.getItemCount());
		assertEquals("Head-Slot1|Stone of Strength|7 |1|10|0|0|STR:+5(+1) ", String.join("|", row(augs, 0)));
		assertEquals("Chest-Slot1|Glowing Gem|7 13 |2|0|15|0|INT:+3 ", String.join("|", row(augs, 1)));
		assertEquals("Chest-Slot2||13|||||", String.join("|", row(augs, 2)));
		// AC 1+2=3, HP 10, mana 15, and the stat strings of both augs joined.
		assertEquals("Totals|||3|10|15|0|STR:+5(+1) INT:+3 ", String.join("|", row(augs, -1)));

		Table worn = field(new ItemsEquiped(display, "Luclin", "Tarn"), "itemTable");
		assertEquals(4, worn.getItemCount());
		assertEquals("Chest|Tunic|12|30|0|0|", String.join("|", row(worn, 1)));
		// AC 2+12+5=19 and HP 5+30=35 leave out the augs; STR is Cap 1 + Bracer 4 = +5 with the
		// Bracer's heroic +2.
		assertEquals("Totals||19|35|0|0|STR:+5(+2) ", String.join("|", row(worn, -1)));

		// The Totals rows and an empty slot hold no item: their menu entries open nothing.
		for (TableItem ti : new TableItem[] { augs.getItem(2), augs.getItem(3), worn.getItem(3) }) {
			ti.getParent().setSelection(ti);
			for (int i : new int[] { 0, 2, 3 })
				ti.getParent().getMenu().getItem(i).notifyListeners(SWT.Selection, new Event());
		}
	}

	@Test
	public void augStatsPdfHoldsTheTable() throws Exception {
		startProgram();
		tarn();
		items();
		AugsEquiped ae = new AugsEquiped(display, "Luclin", "Tarn");
		File pdf = new File(home, "eqinv/Reports/Tarn_augs.pdf");
		// Enter accepts the dialog's suggested name, and the presses stop once the file exists.
		enterInDialogsUntil(pdf::exists);
		press(ae, "PDF");
		PDDocument doc = PDDocument.load(pdf);
		// The page is turned to landscape, so the text comes out in pieces: compare it without spaces.
		String text = new PDFTextStripper().getText(doc).replaceAll("\\s", "");
		doc.close();
		assertTrue(text, text.startsWith("Character:Tarn"));
		// With spaces removed, the name, fit type 7, AC 1 and HP 10 run together as
		// "StoneofStrength7110".
		assertTrue(text, text.contains("StoneofStrength7110") && text.contains("GlowingGem") && text.contains("Totals"));
	}

	@Test
	public void spellBookIsSortedByLevelAndOpensSpellPages() throws Exception {
		startProgram();
		tarn();
		ListSpells ls = new ListSpells(display);
		ls.loadSpells("Luclin", "Tarn");
		Table t = field(ls, "spellTable");
		assertEquals("1|Minor Healing", String.join("|", row(t, 0)));
		assertEquals("4|Sense the Dead", String.join("|", row(t, 1)));
		assertEquals("9|Courage", String.join("|", row(t, 2)));
		// 15 comes after 9, so the levels are sorted as numbers, not as text.
		assertEquals("15|Flame Lick", String.join("|", row(t, 3)));

		// Gives Courage the eqid 202, which the page address takes.
		eg.conn.createStatement().executeUpdate("insert into spelllist (name, category, classes, desc1, eqid) "
				+ "values ('Courage', 'Buffs', 'CLR/1', 'x', 202)");
		write("202.html", "<html><body>Courage</body></html>");
		// The %d is replaced by that eqid, giving <home>/202.html.
		eg.spellUrl = home.toURI() + "%d.html";
		t.setSelection(2);
		// The browser reports file addresses with three slashes, so the expected text is rewritten
		// to match.
		assertEquals(home.toURI().toString().replace("file:/", "file:///") + "202.html",
				shownAddress(() -> t.notifyListeners(SWT.MouseDoubleClick, new Event())));
	}
}
