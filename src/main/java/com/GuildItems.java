/*
 * Shows one guild's inventory, read from a tab-separated text file, in a four-column SWT table,
 * and offers item lookups and a text search over the same file. loadInv records the section and
 * key, asks eg.guilds for a comma-separated setting, and opens the path in its first field. It
 * skips the header line and blank lines and passes every other line to process, which adds a row
 * and attaches the raw line to it. The double-click handler and the context menu read field 2 of
 * that stored line and pass it to ViewStats or showItem. showItem queries the two database
 * connections. doSearch re-reads the file through the saved section and key, so loadInv must run
 * before any search.
 */
package com;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class GuildItems extends Composite implements TabInterface {
	public Table guildTable;

	private boolean altRow = false;  // shaded row toggle
	/**
	 * Filled in by loadInv and applied by process to every second row.
	 */
	private Color altRowColor = null;
	
	/**
	 * sec and key are null until loadInv stores them; doSearch, getSection and getKey all rely on
	 * them.
	 */
	private String sec = null;
	private String key = null;
	
	private EqGlobal eg = EqGlobal.getInstance();
	private Label lblSearch;
	private Text searchText;
	private Button btnGo;
	private TableColumn tblclmnSlot;
	private TableColumn tblclmnName;
	private TableColumn tblclmnCount;
	private TableColumn tblclmnPermission;
	
	private Group grpGuild;

	public GuildItems(Composite parent, int style) {
		super(parent, style);
		createContents();
	}

	private void createContents() {
		setLayout(new FormLayout());
		
		grpGuild = new Group(this, SWT.NONE);
		grpGuild.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpGuild.getClientArea();
				// The Name column gets whatever width the three fixed columns leave. For example,
				// a client width of 500, a trim of 4, the extra 2, and fixed columns of 60+60+120
				// give 500-4-2-240 = 254.
				int width = area.width - guildTable.computeTrim(0, 0, 0, 0).width - 2;
				
				int staticColumnWidth = tblclmnSlot.getWidth();
				staticColumnWidth += tblclmnCount.getWidth();
				staticColumnWidth += tblclmnPermission.getWidth();
				
				width -= staticColumnWidth;
				
				Point oldSize = guildTable.getSize();
				if (oldSize.x > area.width) {
					// table is getting smaller so make the columns
					// smaller first and then the table
					tblclmnName.setWidth(width);
					guildTable.setSize(area.width, area.height);
				}
				else {
					// table is getting bigger so make the table
					// bigger first and then the columns
					guildTable.setSize(area.width, area.height);
					tblclmnName.setWidth(width);
				}
			}
		});
		grpGuild.setText("Guild Inventory");
		grpGuild.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpGuild = new FormData();
		fd_grpGuild.right = new FormAttachment(100, -8);
		fd_grpGuild.top = new FormAttachment(0, 8);
		fd_grpGuild.left = new FormAttachment(0, 8);
		grpGuild.setLayoutData(fd_grpGuild);
		
		guildTable = new Table(grpGuild, SWT.BORDER | SWT.FULL_SELECTION);
		guildTable.setToolTipText("Double click to view stats.");
		guildTable.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				if (guildTable.getSelectionCount() > 0) {
					// Only the first selected row is used; its "str" data is the whole file line
					// that process stored.
					TableItem ti = guildTable.getSelection()[0];
					
					String s = (String) ti.getData("str");
					String[] a = s.split("\t");
					
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(a[2]);  // eqid
					vs.open(getDisplay());
				}
			}
		});
		guildTable.setLinesVisible(true);
		guildTable.setHeaderVisible(true);
		
		tblclmnSlot = new TableColumn(guildTable, SWT.NONE);
		tblclmnSlot.setWidth(60);
		tblclmnSlot.setText("Slot");
		
		tblclmnName = new TableColumn(guildTable, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");
		
		tblclmnCount = new TableColumn(guildTable, SWT.NONE);
		tblclmnCount.setWidth(60);
		tblclmnCount.setText("Count");
		
		tblclmnPermission = new TableColumn(guildTable, SWT.NONE);
		tblclmnPermission.setWidth(120);
		tblclmnPermission.setText("Permission");
		
		Menu menu = new Menu(guildTable);
		guildTable.setMenu(menu);
		
		MenuItem mntmViewStats = new MenuItem(menu, SWT.NONE);
		mntmViewStats.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (guildTable.getSelectionCount() > 0) {
					TableItem ti = guildTable.getSelection()[0];
					
					String s = (String) ti.getData("str");
					String[] a = s.split("\t");
					
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(a[2]);  // eqid
					vs.open(getDisplay());
				}
			}
		});
		mntmViewStats.setText("View Stats");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		// The Allakazam entry still falls back to the Lucy page when the item has no positive
		// allakid (see showItem).
		MenuItem mntmViewAllakazam = new MenuItem(menu, SWT.NONE);
		mntmViewAllakazam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (guildTable.getSelectionCount() > 0) {
					TableItem ti = guildTable.getSelection()[0];
					
					String s = (String) ti.getData("str");
					String[] a = s.split("\t");
					
					showItem(a[2], false);  // eqid
				}
			}
		});
		mntmViewAllakazam.setText("View Allakazam");
		
		MenuItem mntmViewLucy = new MenuItem(menu, SWT.NONE);
		mntmViewLucy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (guildTable.getSelectionCount() > 0) {
					TableItem ti = guildTable.getSelection()[0];
					
					String s = (String) ti.getData("str");
					String[] a = s.split("\t");
					
					showItem(a[2], true);  // eqid
				}
			}
		});
		mntmViewLucy.setText("View Lucy");
		// Set after the table is built; this leaves 66 pixels under the group for the search row.
		fd_grpGuild.bottom = new FormAttachment(100, -66);
		
		lblSearch = new Label(this, SWT.NONE);
		FormData fd_lblSearch = new FormData();
		fd_lblSearch.top = new FormAttachment(grpGuild, 6);
		fd_lblSearch.left = new FormAttachment(grpGuild, 0, SWT.LEFT);
		lblSearch.setLayoutData(fd_lblSearch);
		lblSearch.setText("Search:");
		
		searchText = new Text(this, SWT.BORDER);
		searchText.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Only the Enter key runs a search. doSearch(null) takes its pattern from the text
				// field, and no dialog opens when nothing matched.
				if (e.character == SWT.CR) {
					String found = doSearch(null);
					
					if (found != null) {
						FoundItems fi = new FoundItems(getDisplay());
						fi.setSearchText(found, searchText.getText());
						fi.open(getDisplay());
					}
				}
			}
		});
		FormData fd_searchText = new FormData();
		fd_searchText.right = new FormAttachment(0, 250);
		fd_searchText.top = new FormAttachment(lblSearch, 0, SWT.TOP);
		fd_searchText.left = new FormAttachment(lblSearch, 6);
		searchText.setLayoutData(fd_searchText);
		
		btnGo = new Button(this, SWT.NONE);
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				String found = doSearch(null);
				
				if (found != null) {
					FoundItems fi = new FoundItems(getDisplay());
					fi.setSearchText(found, searchText.getText());
					fi.open(getDisplay());
				}
			}
		});
		FormData fd_btnGo = new FormData();
		fd_btnGo.top = new FormAttachment(searchText, 0, SWT.TOP);
		fd_btnGo.left = new FormAttachment(searchText, 6);
		btnGo.setLayoutData(fd_btnGo);
		btnGo.setText("Go");
	}

	private void showItem(String eqid, boolean useLucy) {
		try {
			// allakid comes from the lucy connection, while num and the Lucy page value come from
			// conn. Both are looked up by the same eqid.
			PreparedStatement st = eg.lucy.prepareStatement("select allakid from itemdb where eqid = ?");
			PreparedStatement st2 = eg.conn.prepareStatement("select num, lucy from itemlist where eqid = ?");
			
			st.setString(1, eqid);
			ResultSet res = st.executeQuery();
			res.next();
			
			st2.setString(1, eqid);
			ResultSet res2 = st2.executeQuery();
			res2.next();
			
			// getInt yields 0 for an SQL NULL, so such an item also takes the Lucy branch below.
			int allakId = res.getInt("allakid");
			
			ItemShow is = new ItemShow(getDisplay());
			is.setNum(res2.getInt("num"));
			if (useLucy) {
				is.useAllakhazam(false);
				is.showItem(res2.getString("lucy"));
			}
			else {
				String allakUrl = null;
				// Zero or a negative id means there is no Allakhazam page, so the Lucy value is
				// shown instead.
				if (allakId <= 0) {
					is.useAllakhazam(false);
					is.showItem(res2.getString("lucy"));
				}
				else {
					is.useAllakhazam(true);
					allakUrl = "http://everquest.allakhazam.com/db/item.html?item=" + allakId;
					is.showItem(allakUrl);
				}
			}
			
			st.close();
			res.close();
			st2.close();
			res2.close();
			
			// All values were already copied into the ItemShow, so it is opened only after the
			// statements and result sets are closed.
			is.open(getDisplay());
		} 
		catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public String doSearch(String pat) {
		// A null pat means "use the text field"; an empty field then ends the search at once with
		// null.
		if (pat == null && searchText.getText().length() <= 0)
			return null;
		
		String found = null;
		String pattern = null;
		
		if (pat == null)
			pattern = searchText.getText();
		else
			pattern = pat;
		
		// The file path is the first comma-separated field of the same setting loadInv read.
		String s = eg.guilds.getString(sec, key);
		String[] as = s.split(",");
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(as[0]));
			String str;
			in.readLine();  // header
			while ((str = in.readLine()) != null) {
				str = str.trim();
				
				if (str.length() <= 0)
					continue;
				
				String t = str.toUpperCase();
				// Case-insensitive substring match against the whole line, so a hit in any field
				// counts, including the id and permission.
				if (t.contains(pattern.toUpperCase())) {
					String[] a = str.split("\t");
					
					// Lines without exactly five fields are printed to standard output, and those
					// without field 3 are skipped.
					if (a.length != 5)
						System.out.println(str);
					// Field 3 (count) is needed below, so shorter lines are dropped after being
					// printed.
					if (a.length < 4)
						continue;
					// Each hit appends a tab, field 0, an arrow and the name, plus the count in
					// parentheses when it is not "1". For example, "Bank-12\tSword\t555\t3\tAll"
					// gives "\tBank-12 -> Sword (3)\n".
					if (found == null)
						found = "\t" + a[0] + " -> ";
					else
						found += "\t" + a[0] + " -> ";
					
					if (!"1".equals(a[3]))
						found += a[1] + " (" + a[3] + ")\n";
					else
						found += a[1] + "\n";
				}
			}
			in.close();
			return found;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// Reached after a read error; it returns whatever matched before the failure, or null.
		return found;
	}

	/**
	 * Rows are appended to the table, and the alternating shade carries on from the last row
	 * added.
	 */
	public void loadInv(String sec, String key) {
		this.sec = sec;
		this.key = key;
		
		String s = eg.guilds.getString(sec, key);
		String[] a = s.split(",");
		
		// Light cream used for the shaded rows.
		altRowColor = SWTResourceManager.getColor(255, 250, 225);
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(a[0]));
			String str;
			in.readLine();  // header
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (str.length() <= 0)
					continue;
				process(str);
			}
			in.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects at least five tab-separated fields, and a hyphen in field 0; the slot shown is the
	 * text after the first hyphen, for example "Bank-12" shows "12". Field 2 is not displayed but
	 * stays in the stored line for the lookups.
	 */
	private void process(String str) {
		String[] arr = str.split("\t");
		
		String[] k = arr[0].split("-");
				
		TableItem ti = new TableItem(guildTable, SWT.NONE);
		// The first row ever added is unshaded, the second shaded, and so on in alternation.
		if (altRow) {
			ti.setBackground(altRowColor);
			altRow = false;
		}
		else {
			altRow = true;
		}
		
		ti.setText(0, k[1]);  // slot
		ti.setText(1, arr[1]);  // name
		ti.setText(2, arr[3]);  // count
		ti.setText(3, arr[4]);  // permission
		
		// The lookup handlers split this stored line to recover field 2.
		ti.setData("str", str);
	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Returns the section saved by loadInv, or null before the first load.
	 */
	@Override
	public String getSection() {
		return sec;
	}
	
	/**
	 * Returns the key saved by loadInv, or null before the first load.
	 */
	@Override
	public String getKey() {
		return key;
	}
}
