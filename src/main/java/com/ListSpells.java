/*
 * Shows a window listing spells as Level and Name rows, read from a tab-separated file whose path
 * comes from a character setting. A caller builds the shell, fills the table with loadSpells, then
 * calls open to run the event loop until the window is disposed. Double-clicking a row looks its
 * name up in the spelllist table through the shared EqGlobal connection and shows the page built
 * from eg.spellUrl and that row's eqid. Searching gathers every row whose name contains the typed
 * text into one FoundItems window.
 */
package com;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class ListSpells extends Shell
{

    private boolean okFlag = false;
	private Group grpSpellbook;
	private Table spellTable;
	private TableColumn tblclmnLevel;
	private TableColumn tblclmnName;
	private Text searchText;
	private EqGlobal eg = EqGlobal.getInstance();

	public ListSpells(Display display)
	{
		super(display, SWT.SHELL_TRIM);
		createContents();
	}

	/**
	 * Blocks the caller in a local event loop, sleeping while no events are pending, and returns
	 * okFlag only after the shell is disposed, for example by the Close button.
	 */
	public boolean open(Display display)
	{
		open();
		while (!isDisposed())
		{
			if (!display.readAndDispatch())
			{
				display.sleep();
			}
		}
		return okFlag;
	}
	protected void createContents()
	{
        setImage(SWTResourceManager.getImage(ListSpells.class, "/images/eqinv.png"));
		setText("SpellBook List");
		setSize(515, 471);
		setLayout(new FormLayout());

		grpSpellbook = new Group(this, SWT.NONE);
		grpSpellbook.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// The Name column takes all the width the Level column leaves: client width minus
				// the table trim, a 2-pixel margin and the Level width. With a 480-pixel client
				// area, a trim of 4 and Level at 45, Name gets 480-4-2-45 = 429.
				Rectangle area = grpSpellbook.getClientArea();
				int width = area.width - spellTable.computeTrim(0,0,0,0).width - 2;
				int staticColumnWidth = tblclmnLevel.getWidth();
				width -= staticColumnWidth;
				Point oldSize = spellTable.getSize();
				// Setting the column before the table when shrinking, and the table before the
				// column when growing, keeps the column from ever being wider than the table
				// between the two calls.
				if(oldSize.x > area.width)
				{ // table is getting smaller so make the columns smaller first
					tblclmnName.setWidth(width);
					spellTable.setSize(area.width, area.height);
				}
				else
				{ // table is getting bigger so make the table bigger
					spellTable.setSize(area.width, area.height);
			    	tblclmnName.setWidth(width);
				}
			}
		});
		grpSpellbook.setText("SpellBook");
		grpSpellbook.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpSpellbook = new FormData();
		fd_grpSpellbook.right = new FormAttachment(100, -8);
		fd_grpSpellbook.top = new FormAttachment(0, 8);
		fd_grpSpellbook.left = new FormAttachment(0, 8);
		grpSpellbook.setLayoutData(fd_grpSpellbook);
		
		spellTable = new Table(grpSpellbook, SWT.BORDER | SWT.FULL_SELECTION);
		spellTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Only the first selected row is used, keyed by its Name text in column 1. Only
				// the first spelllist row with that exact name is shown, and nothing opens if no
				// row matches.
				if(spellTable.getSelectionCount() > 0) {
					TableItem ti = spellTable.getSelection()[0];
	        		
	        		try {
						PreparedStatement st = eg.conn.prepareStatement("select * from spelllist " +
								"where name = ?");
						st.setString(1, ti.getText(1));
						ResultSet rs = st.executeQuery();
						if(rs.next()) {
			        		ItemShow is = new ItemShow(getDisplay());
			        		// eg.spellUrl is a format string that receives the spell's integer
			        		// eqid.
			        		is.showItem(String.format(eg.spellUrl, rs.getInt("eqid")));
			        		is.open(getDisplay());
						}
						rs.close();
						st.close();
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		spellTable.setHeaderVisible(true);
		spellTable.setLinesVisible(true);
		
		tblclmnLevel = new TableColumn(spellTable, SWT.NONE);
		tblclmnLevel.setWidth(45);
		tblclmnLevel.setText("Level");
		
		tblclmnName = new TableColumn(spellTable, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");
		
		Button btnClose = new Button(this, SWT.NONE);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		// The group's bottom sits 6 pixels above the Close button, so the group stretches with the
		// shell. The button keeps a fixed 65 by 25 pixel box 8 pixels in from the bottom-right
		// corner (right -8 minus left -73, bottom -8 minus top -33).
		fd_grpSpellbook.bottom = new FormAttachment(btnClose, -6);
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.right = new FormAttachment(100, -8);
		fd_btnClose.top = new FormAttachment(100, -33);
		fd_btnClose.left = new FormAttachment(100, -73);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		Label lblSearch = new Label(this, SWT.NONE);
		FormData fd_lblSearch = new FormData();
		fd_lblSearch.top = new FormAttachment(grpSpellbook, 6);
		fd_lblSearch.left = new FormAttachment(grpSpellbook, 0, SWT.LEFT);
		lblSearch.setLayoutData(fd_lblSearch);
		lblSearch.setText("Search:");
		
		searchText = new Text(this, SWT.BORDER);
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.character == SWT.CR) {
					doSearch();
				}
			}
		});
		FormData fd_searchText = new FormData();
		// The search box's right edge is fixed 240 pixels from the shell's left edge, so the box
		// does not grow when the window is resized.
		fd_searchText.right = new FormAttachment(0, 240);
		fd_searchText.top = new FormAttachment(lblSearch, 0, SWT.TOP);
		fd_searchText.left = new FormAttachment(lblSearch, 6);
		searchText.setLayoutData(fd_searchText);
		
		Button btnGo = new Button(this, SWT.NONE);
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				doSearch();
			}
		});
		FormData fd_btnGo = new FormData();
		fd_btnGo.top = new FormAttachment(searchText, 0, SWT.TOP);
		fd_btnGo.left = new FormAttachment(searchText, 6);
		btnGo.setLayoutData(fd_btnGo);
		btnGo.setText("Go");
	}
	
	@Override
	protected void checkSubclass() 
	{
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Rows are appended and existing ones are never cleared, so calling this twice lists every
	 * spell twice. The setting is comma-separated and its second field is the file path:
	 * a,spells.txt reads spells.txt. With fewer than two fields nothing is loaded.
	 */
	public void loadSpells(String sec, String key) 
	{
		List<String> arr = new ArrayList<String>();
		
		String value = eg.characters.getString(sec, key);
		String[] parts = value.split(",");
		
		if(parts.length < 2)
			return;
		
		try {
			BufferedReader in = new BufferedReader(new FileReader(parts[1]));
			String str;
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if(str.length() <=0)
					continue;
				arr.add(str);
			}
			// Rows are added only after the whole file has been read and sorted with Comparer, so
			// an IOException while reading leaves the table unchanged.
			in.close();
			Collections.sort(arr, new Comparer());
			for(String s:arr) {
				// Trimmed lines are split on tabs: the first field becomes Level and the second
				// Name, so 12<tab>Fireball gives Level 12 and Name Fireball, and further fields
				// are ignored.
				String[] cols = s.split("\t");
				
				TableItem ti = new TableItem(spellTable, SWT.NONE);
				
				ti.setText(0, cols[0]);
				ti.setText(1, cols[1]);
				
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * An empty search does nothing. Matching is a case-sensitive substring test on the Name column
	 * only.
	 */
	private void doSearch() 
	{
		if(searchText.getText().length() <= 0)
			return;
		
		String s = searchText.getText();
		
		TableItem[] tis = spellTable.getItems();
		String found = null;
		
		for(int i = 0;i < tis.length;i++) {
			if(tis[i].getText(1).contains(s)) {
				// Every match is listed as Level - Name on its own line under a Found: header, for
				// example Found:, 12 - Fireball, 20 - Greater Fireball. With no match, no window
				// opens.
				if(found == null)
					found = "Found: \n" + tis[i].getText(0) + " - " + tis[i].getText(1);
				else
					found += "\n" + tis[i].getText(0) + " - " + tis[i].getText(1);
			}
		}
		
		if(found != null) {
			FoundItems fi = new FoundItems(getDisplay());
			fi.setSearchText(found, searchText.getText());
			fi.open(getDisplay());
		}
	}
}
