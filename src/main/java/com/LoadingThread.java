/*
 * Fills the itemlist or spelllist database table from a text file on a background thread, using
 * the shared EqGlobal connection. With flag 1, run downloads a gzip file from eg.itemListUrl into
 * the user's eqinv folder, unpacks it and imports it. Any other flag imports spelldata_live.txt
 * from that folder, first copying it from the working directory if it is missing. Both importers
 * count the data lines first, then insert each line whose eqid is not yet stored, publishing
 * totals in eqData and firing ChangeEvent codes to the Changes listener.
 */
package com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.zip.GZIPInputStream;

public class LoadingThread extends Thread
{
	/**
	 * 1 selects the item import; any other value selects the spell import.
	 */
	private int flag = 0;
	/**
	 * When true, the table and its index are dropped and recreated before inserting; when false,
	 * only missing ones are created.
	 */
	private boolean dropTable;
    /**
     * Counts inserted rows only, so lines whose eqid was already present are not included.
     */
    public int addedCount = 0;

    private Changes change = null;
    /**
     * Volatile, so a stop requested from another thread is seen by the import loop, which checks
     * it once per line.
     */
    private volatile boolean stopThread = false;
	/**
	 * Progress shared with the listener: counter holds the number of data lines, and count holds
	 * one plus the number of 100-line steps done. count is reset to 0 when the import ends.
	 */
	public EqData eqData = null;
	
	private EqGlobal eg = EqGlobal.getInstance();
	
	public LoadingThread(int flag, boolean dropTable) {
		this.flag = flag;
		this.dropTable = dropTable;
	}

	@Override
	public void run()
	{
		eqData = new EqData();
		
		if(flag == 1)
			loadItemList();
		else
			loadSpellList();

		// Code 4 is fired once the importer returns, including when it returned early because its
		// file was missing or a statement could not be prepared.
		change.fireChange(new ChangeEvent(4, this));
	}

	public void setStopThread()
	{
		stopThread = true;
	}
	
	/**
	 * Reports only whether a stop has been requested, not whether the thread is still alive.
	 */
	public boolean isRunning()
	{
		if(!stopThread)
			return true;
		else
			return false;
	}
	
	private void loadItemList()
	{
		File f = new File(System.getProperty("user.home") + File.separator + "eqinv" +
				File.separator + "itemlist.txt");
		fetchItemList(f);
	}
	
	private void loadSpellList()
	{
		File f = new File(System.getProperty("user.home") + File.separator + "eqinv" + 
				File.separator + "spelldata_live.txt");
		fetchSpellList(f);
	}
	
	private void buildItemList(String fName)
	{
		boolean freshTable = false;
		
		File f = new File(fName);
		// A missing file ends the import without sending any progress events.
		if(!f.exists())
			return;

		// The index is looked up under the upper-case table name and created from eg.sqlScripts if
		// absent. Any SQL error here is ignored.
		if(!dropTable) {
			try {
				DatabaseMetaData dbmd = eg.conn.getMetaData();
				ResultSet rs = dbmd.getIndexInfo(null, null, "ITEMLIST", false, true);
				boolean found = false;
				
				while(rs.next()) {
					String indexName = rs.getString("INDEX_NAME").toLowerCase();
					if("itemidx".equals(indexName)) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					Statement st = eg.conn.createStatement ();
					st.execute(eg.sqlScripts.get("itemidx"));
					eg.conn.commit();
					st.close();
				}
			} catch (SQLException ee) {
			}
		}
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(fName));

			// Drop errors are ignored so that the drops pass whether or not the index and table
			// existed. freshTable is set only if both creation scripts then run without error.
			if(dropTable) {
				try {
					Statement st;
					try {
						st = eg.conn.createStatement ();
						st.executeUpdate ("DROP INDEX ETIGER.itemidx");
						eg.conn.commit();
						st.close();
					} catch (SQLException e) {  }

					try {
						st = eg.conn.createStatement ();
						st.executeUpdate ("DROP TABLE itemlist");
						eg.conn.commit();
						st.close();
					} catch (SQLException e) {  }

					st = eg.conn.createStatement ();
					st.execute(eg.sqlScripts.get("itemlist"));
					eg.conn.commit();
					st.close();
					
					st = eg.conn.createStatement ();
					st.execute(eg.sqlScripts.get("itemidx"));
					eg.conn.commit();
					st.close();
					
					freshTable = true;
					
				} catch (SQLException eee) {	
					eee.printStackTrace();
				}
			} else {
				try {
					DatabaseMetaData dbmd = eg.conn.getMetaData();
					String[] types = { "TABLE" };
					ResultSet rs = dbmd.getTables(null, null, null, types);
					boolean found = false;

					while(rs.next()) {
						String tableName = rs.getString("TABLE_NAME").toLowerCase();
						if("itemlist".equals(tableName)) {
							found = true;
							break;
						}
					}

					if(!found) {
						freshTable = true;
						Statement st = eg.conn.createStatement ();
						st.execute(eg.sqlScripts.get("itemlist"));
						eg.conn.commit();
						st.close();
						
						st = eg.conn.createStatement ();
						st.execute(eg.sqlScripts.get("itemidx"));
						eg.conn.commit();
						st.close();
					}
					
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			// If either statement fails to prepare, the import stops before any data is read, and
			// no progress events are sent.
			PreparedStatement st=null, ck=null;
			try{
				st = eg.conn.prepareStatement ("insert into itemlist (name, lucy, eqid) VALUES (?,?,?)");

				// Without a fresh table, as when recreating it failed, each line is checked first.
				if(!freshTable)
					ck = eg.conn.prepareStatement ("select * from itemlist where eqid = ?");
			} catch (SQLException e) {
				e.printStackTrace();
				return;
			}

			// The first pass skips the header and counts every other line, blank ones included, so
			// listeners know the total before inserting starts.
			in.readLine(); // skip first line
			String str;
			int counter = 0;
			while ((str = in.readLine()) != null){
				counter++;
			}
			in.close();

			int count=1;
			eqData.counter = counter;
			eqData.count = 1;
			change.fireChange(new ChangeEvent(1, this));
			change.fireChange(new ChangeEvent(3, this));

			in = new BufferedReader(new FileReader(fName));

			in.readLine(); // skip first line

			String dbug = null;
			while ((str = in.readLine()) != null)
			{
				if(stopThread)
					break;

				str = str.trim();

				// Blank lines and lines with fewer than three comma-separated fields are skipped
				// without advancing count, so progress steps count only parsed lines.
				if(str == null || str.length()==0) continue;
				String fields[]=str.split(",");

				if(fields.length<3){
					System.out.println("Line has less than 3 sections.");
					continue;
				}
				
				int eqid = 0;
				String name = null;
				String lucy = null;
				
				// With exactly three fields the name is quoted and its first and last characters
				// are stripped: 12,"Sword",x gives Sword. With more, the name held commas: fields 1
				// to length-2 are rejoined with commas, its quotes stripped, and the last field is
				// lucy, so 5,"A,B",x gives name A,B and lucy x.
				if(fields.length==3)
				{
					eqid = Integer.parseInt(fields[0]);
					name = fields[1].substring(1,fields[1].length()-1);
					lucy = fields[2];
				}
				else if(fields.length>3) 
				{
					eqid = Integer.parseInt(fields[0]);
					for(int i=1;i<fields.length-1;i++)
					{
						if(name==null)
							name=fields[i];
						else
							name += "," + fields[i];
					}
					name = name.substring(1,name.length()-1);
					lucy = fields[fields.length-1];
				}

				try {
					// Apostrophes in the name are stored as ~.
					name = name.replace("'", "~");

					ResultSet res;

					// In a fresh table every line is inserted without a lookup; otherwise a line
					// whose eqid is already stored is skipped.
					if(freshTable) {
						addedCount++;
						// dbug holds the statement text only so that it can be printed if
						// execution fails.
						dbug = "insert into itemlist (name, lucy, eqid) VALUES ('" + name + "','"
								+ lucy + "'," + eqid + ")";
						st.setString(1, name);
						st.setString(2, lucy);
						st.setInt(3, eqid);
						st.executeUpdate();
					} else {
						dbug = "select * from itemlist where eqid = " + eqid;
						ck.setInt(1, eqid);
						res = ck.executeQuery();
						if(!res.next()) {
							addedCount++;
							dbug = "insert into itemlist (name, lucy, eqid) VALUES ('" + name + "','"
									+ lucy + "'," + eqid + ")";
							st.setString(1, name);
							st.setString(2, lucy);
							st.setInt(3, eqid);
							st.executeUpdate();
						}
						res.close();
					}
					// count starts at 1 and rises after each parsed line, so code 2 fires and
					// eqData.count rises on the 100th, 200th and later lines. For example, 250
					// parsed lines give two steps.
					if((count%100)==0) {
						change.fireChange(new ChangeEvent(2, this));
						eqData.count++;
					}
				} catch (SQLException e) {
					System.out.println(dbug);
					e.printStackTrace();
				}
				count++;
			}
			in.close();
			try {
				st.close();
				if(ck != null)
					ck.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// The closing code 1 event carries eqData.count 0, whereas the opening one carried 1.
			eqData.count = 0;
			change.fireChange(new ChangeEvent(1, this));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void buildSpellList(String fName)
	{
		File f = new File(fName);
		// A missing spell file is copied from the working directory into the eqinv folder, which
		// is created first if needed. The copy is skipped if the target already exists.
		if(!f.exists()) {
			
			File from = new File(System.getProperty("user.dir") + File.separator + 
					"spelldata_live.txt"); 
			File eqinvDir = new File(System.getProperty("user.home") + File.separator + "eqinv");
			
			if(!eqinvDir.exists())
				eqinvDir.mkdirs();

			File to = new File(eqinvDir.getAbsolutePath() + File.separator + "spelldata_live.txt");
			if(!to.exists())
				eg.copyFile(from, to);
		}

		// Same index check as the item import, but SQL errors here are printed.
		if(!dropTable) {
			try {
				DatabaseMetaData dbmd = eg.conn.getMetaData();
				ResultSet rs = dbmd.getIndexInfo(null, null, "SPELLLIST", false, true);
				boolean found = false;
				
				while(rs.next()) {
					String indexName = rs.getString("INDEX_NAME").toLowerCase();
					if("spellidx".equals(indexName)) {
						found = true;
						break;
					}
				}
				
				if(!found) {
					System.out.println("Creating spell table index.");
					Statement st = eg.conn.createStatement ();
					st.execute(eg.sqlScripts.get("spellidx"));
					eg.conn.commit();
					st.close();
				}
			} catch (SQLException ee) {
				ee.printStackTrace();
			}
		}
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(fName));

			// There is no freshTable flag here, so every line is checked against the table even
			// right after the table has been recreated.
			if(dropTable) {
				try {
					Statement st;
					try {
						st = eg.conn.createStatement ();
						st.executeUpdate ("DROP INDEX ETIGER.spellidx");
						eg.conn.commit();
						st.close();
					} catch (SQLException e) {  }

					try {
						st = eg.conn.createStatement ();
						st.executeUpdate ("DROP TABLE spelllist");
						eg.conn.commit();
						st.close();
					} catch (SQLException e) {  }

					st = eg.conn.createStatement ();
					st.execute(eg.sqlScripts.get("spelllist"));
					eg.conn.commit();
					st.close();
					
					st = eg.conn.createStatement ();
					st.execute(eg.sqlScripts.get("spellidx"));
					eg.conn.commit();
					st.close();
					
				} catch (SQLException eee) {
					eee.printStackTrace();
				}
			} else {
				try {
					DatabaseMetaData dbmd = eg.conn.getMetaData();
					String[] types = { "TABLE" };
					ResultSet rs = dbmd.getTables(null, null, null, types);
					boolean found = false;
					
					while(rs.next()) {
						String tableName = rs.getString("TABLE_NAME").toLowerCase();
						if("spelllist".equals(tableName)) {
							found = true;
							break;
						}
					}
					
					if(!found) {
						Statement st = eg.conn.createStatement ();
						st.execute(eg.sqlScripts.get("spelllist"));
						eg.conn.commit();
						st.close();

						st = eg.conn.createStatement ();
						st.execute(eg.sqlScripts.get("spellidx"));
						eg.conn.commit();
						st.close();
					}
					
					rs.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			PreparedStatement st=null, ck=null;
			try{
				st = eg.conn.prepareStatement ("insert into spelllist (name, category, classes, desc1, eqid) VALUES (?,?,?,?,?)");
				ck = eg.conn.prepareStatement ("select * from spelllist where eqid = ?");
			} catch (SQLException e) {
				e.printStackTrace();
				return;
			}

			in.readLine(); // skip first line
			String str;
			int counter = 0;
			while ((str = in.readLine()) != null){
				counter++;
			}
			in.close();

			int count=1;
			eqData.counter = counter;
			eqData.count = 1;
			change.fireChange(new ChangeEvent(1, this));
			change.fireChange(new ChangeEvent(3, this));

			in = new BufferedReader(new FileReader(fName));

			in.readLine(); // skip first line

			String dbug = null;
			while ((str = in.readLine()) != null)
			{
				if(stopThread)
					break;

				str = str.trim();

				if(str == null || str.length()==0) continue;
				// String.split drops trailing empty fields, so a line whose last columns are empty
				// can count fewer than 246 fields and be skipped. Of the fields, only 0, 1, 69, 70
				// and 75 are kept.
				String fields[]=str.split(",");

				if(fields.length<246){
					System.out.println("Line has less than 246 sections.");
					continue;
				}
				
				int eqid = 0;
				String name = null;
				String category = null;
				String desc1 = null;
				String classes = null;

				eqid = Integer.parseInt(fields[0]);
				name = fields[1];
				category = fields[69];
				desc1 = fields[75];
				classes = fields[70];

				try {
					// In each stored text, apostrophes become ~ and double quotes are removed, so
					// "Mage's Ward" is stored as Mage~s Ward.
					name = name.replace("'", "~");
					name = name.replace("\"", "");
					desc1 = desc1.replace("'", "~");
					desc1 = desc1.replace("\"", "");
					category = category.replace("'", "~");
					category = category.replace("\"", "");
					classes = classes.replace("'", "~");
					classes = classes.replace("\"", "");

					ResultSet res;

					dbug = "select * from spelllist where eqid = " + eqid;
					ck.setInt(1, eqid);
					res = ck.executeQuery();
					if(!res.next()) {
						res.close();
						addedCount++;
						dbug = "insert into spelllist (name, category, classes, desc1, eqid) VALUES ('"
								+ name + "','" + category + "','" + classes + "','"
								+ desc1 + "'," + eqid + ")";
						st.setString(1, name);
						st.setString(2, category);
						st.setString(3, classes);
						st.setString(4, desc1);
						st.setInt(5, eqid);
						st.executeUpdate();
					}

					if((count%100)==0) {
						change.fireChange(new ChangeEvent(2, this));
						eqData.count++;
					}
				} catch (SQLException e) {
					System.out.println(dbug);
					e.printStackTrace();
				}
				count++;
			}
			in.close();
			try {
				st.close();
				ck.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

			eqData.count = 0;
			change.fireChange(new ChangeEvent(1, this));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Downloads into the target path plus .gz, copying at most 1 << 24 = 16,777,216 bytes. The
	 * file is then unpacked into the target in 1024-byte chunks and imported. Any URL or IO
	 * failure before the import is printed, and nothing is imported.
	 */
	private void fetchItemList(File to)
	{
		try {
			URL url = new URL(eg.itemListUrl);

			ReadableByteChannel rbc = Channels.newChannel(url.openStream());
			FileOutputStream fos = new FileOutputStream(to.getAbsoluteFile() + ".gz");
			fos.getChannel().transferFrom(rbc, 0, 1 << 24);
			rbc.close();
			
			FileInputStream instream = new FileInputStream(to.getAbsoluteFile() + ".gz");
			GZIPInputStream ginstream = new GZIPInputStream(instream);
			FileOutputStream outstream = new FileOutputStream(to.getAbsoluteFile());
			byte[] buf = new byte[1024];
			int len;
			while ((len = ginstream.read(buf)) > 0)
			{
				outstream.write(buf, 0, len);
			}

			ginstream.close();
			outstream.close();

			fos.close();
			
			buildItemList(to.getAbsolutePath());
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing is downloaded on this path; the local file is imported directly.
	 */
	private void fetchSpellList(File to)
	{
		buildSpellList(to.getAbsolutePath());
	}
	
	/**
	 * Must be called before start, because run and both importers call change without a null
	 * check.
	 */
	public void callback(Changes change)
	{
		this.change = change;
	}

}
