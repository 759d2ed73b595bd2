/*
 * Holds the one shared instance that every window reads: database connections, script and
 * statement lists, the character and guild lists, column descriptions and preferences. getInstance
 * builds it lazily, and the constructor reads ~/eqinv as user.home stands at that moment. That
 * includes the preferences file, characters.ini and guilds.ini, and the two list addresses, which
 * fall back to defaults when unset. The row counts query conn, so conn must already hold an open
 * connection before they are asked for.
 */
package com;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The one shared instance: database connections and names, the SQL scripts, the character and
 * guild lists, the preferences and the other values every window reads. All files live in
 * ~/eqinv.
 */
public class EqGlobal {
	/**
	 * Stays null until the first getInstance; EqTest.restart clears it by reflection so the next
	 * call rereads ~/eqinv.
	 */
	private static EqGlobal instance = null;

	/**
	 * The connection holding the itemlist and spelllist tables that countRows counts; lucy is the
	 * second one, and tests insert itemdb rows through it.
	 */
	public Connection conn = null;
	public Connection lucy = null;
	public String driver = "org.apache.derby.jdbc.EmbeddedDriver";
	public String protocol = "jdbc:derby:";
	public String user = "etiger";
	public String passwd = "etiger";
	public String eqDbName = null;
	public String lucyDbName = null;

	public Map<String, String> sqlScripts = new HashMap<String, String>();
	public List<Statement> statements = new ArrayList<Statement>();

	public IniFile characters;
	public IniFile guilds;
	/**
	 * Built only in memory, from ColumnDescr.fieldDescr in the constructor; a null file gives it
	 * no disk copy.
	 */
	public IniFile columnDesc = new IniFile(null);

	public String itemListUrl;
	public String spellUrl;

	/**
	 * Worn-slot locations as the game's inventory file names them.
	 */
	public String[] charSlots = { "Charm", "Ear", "Head", "Face", "Neck", "Shoulders", "Arms", "Back",
			"Wrist", "Range", "Hands", "Primary", "Secondary", "Fingers", "Chest", "Legs", "Feet", "Waist",
			"Power Source", "Ammo" };

	public String blankPage = "<html><body></body></html>";
	public String eqinvVersion = "Version 1.0";

	/**
	 * Resolved from user.home when the instance is made, so changing user.home only takes effect
	 * after a new instance.
	 */
	private File dir = new File(System.getProperty("user.home") + File.separator + "eqinv");
	private File prefFile = new File(dir, "preferences.properties");
	private Properties prefs = new Properties();

	private EqGlobal() {
		// A missing file leaves prefs empty, so the defaults below apply.
		if (prefFile.exists()) {
			try {
				FileInputStream in = new FileInputStream(prefFile);
				prefs.load(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// An IniFile on a file that does not exist yet starts with no sections.
		characters = new IniFile(new File(dir, "characters.ini"));
		guilds = new IniFile(new File(dir, "guilds.ini"));
		columnDesc.addSection("ColumnDescr");
		// The key is the text before the first " - ", so an entry "X - text" is stored under "X";
		// a repeated key keeps the later entry.
		for (String d : ColumnDescr.fieldDescr)
			columnDesc.addValuePair("ColumnDescr", d.split(" - ")[0], d);
		// Read once here; tests change these fields directly, which does not touch the saved
		// preferences.
		itemListUrl = prefs.getProperty("itemListUrl", "http://lucy.allakhazam.com/itemlist.txt.gz");
		spellUrl = prefs.getProperty("spellUrl", "http://lucy.allakhazam.com/spell.html?id=%d");
	}

	/**
	 * Synchronized so that two first calls at once still build only one instance.
	 */
	public static synchronized EqGlobal getInstance() {
		if (instance == null)
			instance = new EqGlobal();
		return instance;
	}

	/**
	 * Returns the saved value, or null when it was never set.
	 */
	public String findPreference(String key) {
		return prefs.getProperty(key);
	}

	public void setPreference(String key, String value) {
		// The value is set in memory before writing, so it holds for this run even when saving
		// fails; each call rewrites the whole file.
		prefs.setProperty(key, value);
		try {
			FileOutputStream out = new FileOutputStream(prefFile);
			prefs.store(out, "EQ Inventory preferences");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getItemCount() {
		return countRows("itemlist");
	}

	public int getSpellCount() {
		return countRows("spelllist");
	}

	private int countRows(String table) {
		try {
			Statement st = conn.createStatement();
			// The table name is joined into the SQL, and the only callers pass fixed names.
			ResultSet rs = st.executeQuery("select count(*) from " + table);
			// count(*) always returns exactly one row, so next() needs no check.
			rs.next();
			int n = rs.getInt(1);
			rs.close();
			st.close();
			return n;
		} catch (SQLException e) {
			printSQLException(e);
			// A failed query reads as 0, the same as an empty table.
			return 0;
		}
	}

	public void printSQLException(SQLException e) {
		// Follows getNextException so that every chained error is printed.
		while (e != null) {
			System.err.println("\n----- SQLException -----");
			System.err.println("  SQL State:  " + e.getSQLState());
			System.err.println("  Error Code: " + e.getErrorCode());
			System.err.println("  Message:    " + e.getMessage());
			e = e.getNextException();
		}
	}

	public void copyFile(File from, File to) {
		try {
			// REPLACE_EXISTING overwrites the target; a failure is only printed and the caller
			// gets no signal.
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
