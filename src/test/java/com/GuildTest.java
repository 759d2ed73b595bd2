/*
 * Tests the guild screens against the stored guild list in eg.guilds. GuildScreen adds, updates
 * and deletes guilds, and a restart must keep those changes. SelectGuild lists the guilds under
 * their servers. GuildItems reads a guild's tab-separated bank file into a table and searches it,
 * and SearchTabs searches character and guild tabs together. Each test calls startProgram first,
 * and a bank must be registered with orderOfDawn before openTab can load it.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Test;

public class GuildTest extends EqTest {

	/** Order of Dawn on Luclin, with its bank file, as Add Guild keeps it. */
	private static void orderOfDawn() throws Exception {
		// The blank line must not become a row, since the table test expects exactly three rows;
		// location "Bank-12" shows as "12" in the table's first column.
		File bank = write("Dawn-Bank.txt", "Location\tName\tID\tQuantity\tPermissions\n"
				+ "Bank-1\tShort Sword\t1002\t1\tView Only\n\n"
				+ "Bank-2\tRation\t3002\t20\tPublic\n"
				+ "Bank-12\tCloth Cap\t1001\t1\tBanker Only\n");
		// The server is the section, the guild name is the key and the bank path is the value that
		// loadInv later looks up.
		eg.guilds.addValuePair("Luclin", "Order of Dawn", bank.getPath());
	}

	private static GuildItems openTab(CTabFolder tabs) {
		GuildItems gi = new GuildItems(tabs, SWT.NONE);
		// This finds nothing unless orderOfDawn ran earlier in the same test.
		gi.loadInv("Luclin", "Order of Dawn");
		return gi;
	}

	@Test
	public void addedGuildsAreKeptAcrossARestart() throws Exception {
		startProgram();
		GuildScreen gs = new GuildScreen(display);
		Combo server = field(gs, "serverCombo");
		Text name = field(gs, "guildName"), inv = field(gs, "invFile");
		server.select(server.indexOf("Luclin"));
		name.setText("Order of Dawn");
		inv.setText("/x/Dawn-Bank.txt");
		press(gs, "Add");

		// Nothing is added while the name is empty.
		server.select(server.indexOf("Zek"));
		inv.setText("/x/Other-Bank.txt");
		press(gs, "Add");

		// Clicking the guild fills the fields; Update rewrites its bank file.
		Tree tree = field(gs, "guildTree");
		assertEquals(1, tree.getItemCount());
		tree.setSelection(tree.getItem(0).getItem(0));
		// Setting the selection in code fires no mouse event, so the MouseUp that fills the fields
		// is sent by hand.
		tree.notifyListeners(SWT.MouseUp, new Event());
		assertEquals("/x/Dawn-Bank.txt", inv.getText());
		inv.setText("/y/Dawn-Bank.txt");
		press(gs, "Update");
		gs.close();

		// After the restart the guild list is read back from storage, so these checks prove that
		// Update and the refused Add were saved, not just shown.
		restart();
		assertEquals("/y/Dawn-Bank.txt", eg.guilds.getString("Luclin", "Order of Dawn"));
		assertFalse(eg.guilds.sectionExists("Zek"));

		// Delete Server, answered Yes: with nothing selected it does nothing; with a guild
		// selected it removes that guild's server.
		gs = new GuildScreen(display);
		tree = field(gs, "guildTree");
		// Yes is answered to every dialog until Luclin is gone, which covers both presses of menu
		// item 0 below.
		yesInDialogsUntil(() -> !eg.guilds.sectionExists("Luclin"));
		tree.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(1, tree.getItemCount());
		tree.setSelection(tree.getItem(0).getItem(0));
		tree.getMenu().getItem(0).notifyListeners(SWT.Selection, new Event());
		assertEquals(0, tree.getItemCount());
		gs.close();
	}

	@Test
	public void theGuildPickerListsTheGuilds() throws Exception {
		startProgram();
		eg.guilds.addValuePair("Luclin", "Order of Dawn", "/x/a.txt");
		eg.guilds.addValuePair("Xegony", "Night Watch", "/x/b.txt");
		// A character entry on Zek must not appear, so only two servers are expected.
		eg.characters.addValuePair("Zek", "Zed", "/x/c.txt,");
		Tree tree = field(new SelectGuild(display), "guildTree");
		assertEquals(2, tree.getItemCount());
		assertEquals("Luclin", tree.getItem(0).getText());
		assertEquals("Order of Dawn", tree.getItem(0).getItem(0).getText());
		assertEquals("Night Watch", tree.getItem(1).getItem(0).getText());
	}

	@Test
	public void aGuildTabFillsTheBankTable() throws Exception {
		startProgram();
		orderOfDawn();
		GuildItems gi = openTab(tabs());
		Table t = gi.guildTable;
		assertEquals(3, t.getItemCount());
		assertEquals("1", t.getItem(0).getText(0));
		assertEquals("Short Sword", t.getItem(0).getText(1));
		assertEquals("20", t.getItem(1).getText(2));
		assertEquals("12", t.getItem(2).getText(0));
		assertEquals("Banker Only", t.getItem(2).getText(3));
		// The search ignores case, so "ration" finds "Ration". A hit is a tab, the location, an
		// arrow, the name and the quantity in parentheses, and null means no hit.
		assertEquals("\tBank-2 -> Ration (20)\n", gi.doSearch("ration"));
		assertNull(gi.doSearch("shield"));
	}

	@Test
	public void searchActiveTabsListsHitsByServerAndTab() throws Exception {
		startProgram();
		orderOfDawn();
		CharacterTest.tarn();
		CTabFolder tabs = tabs();
		new CTabItem(tabs, SWT.NONE).setControl(CharacterTest.openTab(tabs));
		// Tabs are searched in order, so the character's hits come before the guild's.
		new CTabItem(tabs, SWT.NONE).setControl(openTab(tabs));
		SearchTabs st = new SearchTabs(display);
		st.setTabs(tabs.getItems());
		((Text) field(st, "pattern")).setText("cap");
		call(st, "searchAll");
		Tree results = field(st, "resultTree");
		assertEquals(2, results.getItemCount());
		TreeItem tarn = results.getItem(0).getItem(0);
		assertEquals("Luclin", results.getItem(0).getText(0));
		assertEquals("Tarn", tarn.getText(1));
		assertEquals("\tHead -> Cloth Cap", tarn.getItem(0).getText(2));
		assertEquals("\tBank1-Slot1 -> Cloth Cap", tarn.getItem(1).getText(2));
		TreeItem dawn = results.getItem(1).getItem(0);
		assertEquals("Order of Dawn", dawn.getText(1));
		// Of the three bank rows, only Bank-12's Cloth Cap contains "cap".
		assertEquals(1, dawn.getItemCount());
		assertEquals("\tBank-12 -> Cloth Cap", dawn.getItem(0).getText(2));
	}
}
