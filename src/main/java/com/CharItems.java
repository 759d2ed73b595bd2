/*
 * Shows one character's inventory in four trees: character slots, shared bank, general and bank.
 * The rows come from a tab-separated text file whose path is the first comma-separated piece of
 * that character's entry in eg.characters. loadInv stores the section and key, reads the file line
 * by line, classifies each line by its prefix and hands it to processChar or process. Those
 * methods nest rows under the most recent top-level row kept in fields, so a container's line must
 * come before the lines for its contents. Each row keeps its raw line under the "str" data key,
 * and the context menus and double-click handlers split it on tabs and pass field 2 to ViewStats
 * or showItem. doSearch rereads the same file, and it, the Spells button and the Aug and Item
 * Stats entries all use the stored sec and key, so loadInv has to run first.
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
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Implements TabInterface through doSearch, getSection and getKey, which all depend on the sec and
 * key that loadInv stores.
 */
public class CharItems extends Composite implements TabInterface {
	/**
	 * Each tree has a stretching name column and a fixed-width count column, and the resize
	 * listeners in createContents keep the name column filling the rest.
	 */
	public Tree charTree;
	public Tree sharedTree;
	public Tree genTree;
	public Tree bankTree;
	
	/**
	 * Rows most recently made by processChar; each hyphenated slot line is nested under slotsItem
	 * until the next top-level slot line replaces both.
	 */
	private TreeItem charItem = null;
	private TreeItem slotsItem = null;
	/**
	 * Last top-level row made by process, in whichever tree it went to; every later hyphenated
	 * line from process is added under it until the next top-level line.
	 */
	private TreeItem itemParent = null;
	/**
	 * Flips on each child row that process adds so every second one is shaded; it is only changed
	 * there, so the pattern runs on across containers and trees.
	 */
	private boolean altRow = false;
	
	/**
	 * Set by loadInv before any row is built; process and processChar color top-level rows with
	 * blue, and process shades alternate rows with altRowColor.
	 */
	private Color blue = null;
	private Color altRowColor = null;
	/**
	 * Section and key of the shown character, stored by loadInv and read by doSearch, the Spells
	 * button and the Aug and Item Stats menu entries.
	 */
	private String sec = null;
	private String key = null;
	private EqGlobal eg = EqGlobal.getInstance();
	private Group grpGeneral;
	private TreeColumn trclmnGenName;
	private TreeColumn trclmnGenCount;
	private TreeColumn trclmnBnkName;
	private TreeColumn trclmnBnkCount;
	private Group grpBank;
	private Text searchText;
	private TreeColumn trclmnShrName;
	private TreeColumn trclmnShrCount;
	private Group grpShared;
	private TreeColumn trclmnChrName;
	private TreeColumn trclmnChrCount;
	private Group grpChar;
	private MenuItem mntmViewAllakazam;
	private Menu sharedMenu;
	private MenuItem mntmSharedViewStats;
	private MenuItem mntmSharedViewAllakazam;
	private MenuItem mntmSharedViewLucy;
	private Menu genMenu;
	private MenuItem mntmGenViewStats;
	private MenuItem mntmGenViewAllakazam;
	private MenuItem mntmGenViewLucy;
	private Menu bankMenu;
	private MenuItem mntmBankViewStats;
	private MenuItem mntmBankViewAllakazam;
	private MenuItem mntmBankViewLucy;
	private MenuItem mntmItemsEquiped;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public CharItems(Composite parent, int style) {
		super(parent, style);
		
		// All widgets are built here, but the trees stay empty until loadInv is called.
		createContents();
	}
	/**
	 * 
	 * 
	 * Create the Character inventory contents.
	 * 
	 * 
	 */
	private void createContents() {
		// FormLayout lets each group attach to its neighbors; any attachment naming a control that
		// does not exist yet is filled in later, once that control has been created.
		setLayout(new FormLayout());
		
		grpChar = new Group(this, SWT.NONE);
		// Keeps the name column filling the width the count column leaves: a 400-pixel client area
		// with 4 pixels of trim and the 100-pixel count column gives the name column 400 - 4 - 2 -
		// 100 = 294.
		grpChar.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpChar.getClientArea();
				int width = area.width - charTree.computeTrim(0, 0, 0, 0).width - 2;

				int staticColumnWidth = trclmnChrCount.getWidth();
				width -= staticColumnWidth;

				Point oldSize = charTree.getSize();
				if (oldSize.x > area.width) {
					/* tree is getting smaller so make the columns smaller first and then the table. */
					trclmnChrName.setWidth(width);
					charTree.setSize(area.width, area.height);
				} else {
					/* tree is getting bigger so make the table bigger first and then the columns. */
					charTree.setSize(area.width, area.height);
					trclmnChrName.setWidth(width);
				}
			}
		});
		grpChar.setText("Character Inventory");
		grpChar.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpChar = new FormData();
		// The character group takes the left 47 percent of the width and sits 8 pixels in from the
		// top and left; its bottom is attached to grpShared once that group exists.
		fd_grpChar.right = new FormAttachment(47);
		fd_grpChar.top = new FormAttachment(0, 8);
		fd_grpChar.left = new FormAttachment(0, 8);
		grpChar.setLayoutData(fd_grpChar);
		
		charTree = new Tree(grpChar, SWT.FULL_SELECTION | SWT.BORDER);
		
		trclmnChrName = new TreeColumn(charTree, SWT.NONE);
		trclmnChrName.setWidth(100);
		trclmnChrName.setText("Chr Name");
		
		trclmnChrCount = new TreeColumn(charTree, SWT.NONE);
		trclmnChrCount.setWidth(100);
		trclmnChrCount.setText("Shr Count");
		
		Menu charMenu = new Menu(charTree);
		// Enables entries by index, so it depends on the order of the items added below: 0 View
		// Stats, 1 Aug Stats, 2 Item Stats, 3 separator, 4 View Allakazam, 5 View Lucy. On a
		// top-level row only Aug Stats and Item Stats stay enabled, because they use sec and key
		// rather than the selection, while any other row enables every entry. With nothing
		// selected, the entries keep the state they last had.
		charMenu.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(MenuEvent e) {
				if (charTree.getSelectionCount() > 0) {
					TreeItem ti = charTree.getSelection()[0];
					if (ti.getParentItem() == null) {
						Menu m = (Menu)e.widget;
						MenuItem mi;

						for (int i = 0; i < m.getItemCount(); i++) {
							mi = m.getItem(i);
							mi.setEnabled(false);
						}
						m.getItem(1).setEnabled(true);
						m.getItem(2).setEnabled(true);

						return;
					}
					Menu m = (Menu)e.widget;
					MenuItem mi;

					for (int i = 0; i < m.getItemCount(); i++) {
						mi = m.getItem(i);
						mi.setEnabled(true);
					}
				}
				
			}
		});
		charTree.setMenu(charMenu);
		
		MenuItem mntmViewStats = new MenuItem(charMenu, SWT.NONE);
		mntmViewStats.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (charTree.getSelectionCount() > 0) {
					TreeItem ti = charTree.getSelection()[0];
					// processChar gives top-level rows no "str" data, so returning here keeps data
					// from being null; field 2 of the stored line is the id passed to ViewStats.
					if (ti.getParentItem() == null) return;
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(parts[2]);
					vs.open(getDisplay());
				}
			}
		});
		mntmViewStats.setText("View Stats");
		
		MenuItem mntmAugsEquiped = new MenuItem(charMenu, SWT.NONE);
		mntmAugsEquiped.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the stored sec and key, not the selected row.
				AugsEquiped ae = new AugsEquiped(getDisplay(), sec, key);
				ae.open(getDisplay());
			}
		});
		mntmAugsEquiped.setText("Aug Stats");
		
		mntmItemsEquiped = new MenuItem(charMenu, SWT.NONE);
		mntmItemsEquiped.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ItemsEquiped ie = new ItemsEquiped(getDisplay(), sec, key);
				ie.open(getDisplay());
			}
		});
		mntmItemsEquiped.setText("Item Stats");
		
		// This separator is index 3 in the enabling logic of menuShown.
		new MenuItem(charMenu, SWT.SEPARATOR);
		
		mntmViewAllakazam = new MenuItem(charMenu, SWT.NONE);
		mntmViewAllakazam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (charTree.getSelectionCount() > 0) {
					TreeItem ti = charTree.getSelection()[0];
					if (ti.getParentItem() == null) return;
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					// false asks showItem for the Allakhazam page, which it leaves for the lucy
					// value when the item has no positive Allakhazam id.
					showItem(parts[2], false);
				}
			}
		});
		mntmViewAllakazam.setText("View Allakazam");
		
		MenuItem mntmViewLucy = new MenuItem(charMenu, SWT.NONE);
		mntmViewLucy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (charTree.getSelectionCount() > 0) {
					TreeItem ti = charTree.getSelection()[0];
					if (ti.getParentItem() == null) return;
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					showItem(parts[2], true);
				}
			}
		});
		mntmViewLucy.setText("View Lucy");
		
		// Double-click does the same as View Stats and skips top-level rows for the same reason.
		charTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (charTree.getSelectionCount() > 0) {
					TreeItem ti = charTree.getSelection()[0];
					if (ti.getParentItem() == null) return;
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(parts[2]);
					vs.open(getDisplay());
				}
			}
		});
		
		grpShared = new Group(this, SWT.NONE);
		// Set here because the attachment needs grpShared to exist; it ends the character group 6
		// pixels above the shared group.
		fd_grpChar.bottom = new FormAttachment(grpShared, -6);
		grpShared.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpShared.getClientArea();
				int width = area.width - sharedTree.computeTrim(0, 0, 0, 0).width - 2;

				int staticColumnWidth = trclmnShrCount.getWidth();
				width -= staticColumnWidth;

				Point oldSize = sharedTree.getSize();
				if (oldSize.x > area.width) {
					/* tree is getting smaller so make the columns smaller first and then the table. */
					trclmnShrName.setWidth(width);
					sharedTree.setSize(area.width, area.height);
				} else {
					/* tree is getting bigger so make the table bigger first and then the columns. */
					sharedTree.setSize(area.width, area.height);
					trclmnShrName.setWidth(width);
				}
			}
		});
		grpShared.setText("Shared Bank");
		grpShared.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpShared = new FormData();
		fd_grpShared.left = new FormAttachment(0, 8);
		// Starts 24 pixels below the two-thirds line of the height; its right and bottom edges are
		// attached to grpBank and the Spells button further down.
		fd_grpShared.top = new FormAttachment(66, 24);
		grpShared.setLayoutData(fd_grpShared);
		
		sharedTree = new Tree(grpShared, SWT.FULL_SELECTION | SWT.BORDER);
		
		trclmnShrName = new TreeColumn(sharedTree, SWT.NONE);
		trclmnShrName.setWidth(100);
		trclmnShrName.setText("ShrName");
		
		trclmnShrCount = new TreeColumn(sharedTree, SWT.NONE);
		trclmnShrCount.setWidth(35);
		trclmnShrCount.setText("Shr Count");
		
		sharedMenu = new Menu(sharedTree);
		sharedTree.setMenu(sharedMenu);
		
		mntmSharedViewStats = new MenuItem(sharedMenu, SWT.NONE);
		mntmSharedViewStats.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (sharedTree.getSelectionCount() > 0) {
					TreeItem ti = sharedTree.getSelection()[0];
					// No top-level check here: rows built by process carry their line in "str" at
					// every level, so a container's own line is split as well.
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(parts[2]);
					vs.open(getDisplay());
				}
			}
		});
		mntmSharedViewStats.setText("View Stats");
		
		new MenuItem(sharedMenu, SWT.SEPARATOR);
		
		mntmSharedViewAllakazam = new MenuItem(sharedMenu, SWT.NONE);
		mntmSharedViewAllakazam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (sharedTree.getSelectionCount() > 0) {
					TreeItem ti = sharedTree.getSelection()[0];
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					showItem(parts[2], false);
				}
			}
		});
		mntmSharedViewAllakazam.setText("View Allakazam");
		
		mntmSharedViewLucy = new MenuItem(sharedMenu, SWT.NONE);
		mntmSharedViewLucy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (sharedTree.getSelectionCount() > 0) {
					TreeItem ti = sharedTree.getSelection()[0];
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					showItem(parts[2], true);
				}
			}
		});
		mntmSharedViewLucy.setText("View Lucy");
		
		sharedTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (sharedTree.getSelectionCount() > 0) {
					TreeItem ti = sharedTree.getSelection()[0];
					// Unlike the menu entries, double-click ignores container rows and only opens
					// stats for items under them.
					if (ti.getParentItem() == null) return;
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(parts[2]);
					vs.open(getDisplay());
				}
			}
		});
		
		grpGeneral = new Group(this, SWT.NONE);
		grpGeneral.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpGeneral.getClientArea();
				int width = area.width - genTree.computeTrim(0, 0, 0, 0).width - 2;

				int staticColumnWidth = trclmnGenCount.getWidth();
				width -= staticColumnWidth;

				Point oldSize = genTree.getSize();
				if (oldSize.x > area.width) {
					/* tree is getting smaller so make the columns smaller first and then the table. */
					trclmnGenName.setWidth(width);
					genTree.setSize(area.width, area.height);
				} else {
					/* tree is getting bigger so make the table bigger first and then the columns. */
					genTree.setSize(area.width, area.height);
					trclmnGenName.setWidth(width);
				}
			}
		});
		grpGeneral.setText("General Inventory");
		grpGeneral.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpGeneral = new FormData();
		fd_grpGeneral.top = new FormAttachment(0, 8);
		fd_grpGeneral.right = new FormAttachment(100, -11);
		// Sits 6 pixels right of the character group and spans to 11 pixels from the right edge;
		// its bottom is attached to grpBank below.
		fd_grpGeneral.left = new FormAttachment(grpChar, 6);
		grpGeneral.setLayoutData(fd_grpGeneral);
		
		genTree = new Tree(grpGeneral, SWT.FULL_SELECTION | SWT.BORDER);
		genTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (genTree.getSelectionCount() > 0) {
					TreeItem ti = genTree.getSelection()[0];
					if (ti.getParentItem() == null) return;
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(parts[2]);
					vs.open(getDisplay());
				}
			}
		});
		
		trclmnGenName = new TreeColumn(genTree, SWT.NONE);
		trclmnGenName.setWidth(100);
		trclmnGenName.setText("Name");
		
		trclmnGenCount = new TreeColumn(genTree, SWT.NONE);
		trclmnGenCount.setWidth(35);
		trclmnGenCount.setText("Count");
		
		genMenu = new Menu(genTree);
		genTree.setMenu(genMenu);
		
		mntmGenViewStats = new MenuItem(genMenu, SWT.NONE);
		mntmGenViewStats.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (genTree.getSelectionCount() > 0) {
					TreeItem ti = genTree.getSelection()[0];
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(parts[2]);
					vs.open(getDisplay());
				}
			}
		});
		mntmGenViewStats.setText("View Stats");
		
		new MenuItem(genMenu, SWT.SEPARATOR);
		
		mntmGenViewAllakazam = new MenuItem(genMenu, SWT.NONE);
		mntmGenViewAllakazam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (genTree.getSelectionCount() > 0) {
					TreeItem ti = genTree.getSelection()[0];
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					showItem(parts[2], false);
				}
			}
		});
		mntmGenViewAllakazam.setText("View Allakazam");
		
		mntmGenViewLucy = new MenuItem(genMenu, SWT.NONE);
		mntmGenViewLucy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (genTree.getSelectionCount() > 0) {
					TreeItem ti = genTree.getSelection()[0];
					if (ti.getParentItem() == null) return;
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					showItem(parts[2], true);
				}
			}
		});
		mntmGenViewLucy.setText("View Lucy");
		
		grpBank = new Group(this, SWT.NONE);
		// These two attachments wait until grpBank exists: the general group ends 6 pixels above
		// it, and the shared group ends 6 pixels left of it.
		fd_grpGeneral.bottom = new FormAttachment(grpBank, -6);
		fd_grpShared.right = new FormAttachment(grpBank, -6);
		grpBank.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpBank.getClientArea();
				int width = area.width - bankTree.computeTrim(0, 0, 0, 0).width - 2;

				int staticColumnWidth = trclmnBnkCount.getWidth();
				width -= staticColumnWidth;

				Point oldSize = bankTree.getSize();
				if (oldSize.x > area.width) {
					/* tree is getting smaller so make the columns smaller first and then the table. */
					trclmnBnkName.setWidth(width);
					bankTree.setSize(area.width, area.height);
				} else {
					/* tree is getting bigger so make the table bigger first and then the columns. */
					bankTree.setSize(area.width, area.height);
					trclmnBnkName.setWidth(width);
				}
			}
		});
		grpBank.setText("Bank Inventory");
		grpBank.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpBank = new FormData();
		fd_grpBank.right = new FormAttachment(100, -11);
		fd_grpBank.left = new FormAttachment(grpChar, 6);
		// Starts a fixed 184 pixels from the top, so the general group above it stays 184 - 6 - 8
		// = 170 pixels tall however the composite is sized.
		fd_grpBank.top = new FormAttachment(0, 184);
		grpBank.setLayoutData(fd_grpBank);
		
		bankTree = new Tree(grpBank, SWT.FULL_SELECTION | SWT.BORDER);
		bankTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if (bankTree.getSelectionCount() > 0) {
					TreeItem ti = bankTree.getSelection()[0];
					if (ti.getParentItem() == null) return;
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(parts[2]);
					vs.open(getDisplay());
				}
			}
		});
		
		trclmnBnkName = new TreeColumn(bankTree, SWT.NONE);
		trclmnBnkName.setWidth(100);
		trclmnBnkName.setText("Bnk Name");
		
		trclmnBnkCount = new TreeColumn(bankTree, SWT.NONE);
		trclmnBnkCount.setWidth(35);
		trclmnBnkCount.setText("Bnk Count");
		
		bankMenu = new Menu(bankTree);
		bankTree.setMenu(bankMenu);
		
		mntmBankViewStats = new MenuItem(bankMenu, SWT.NONE);
		mntmBankViewStats.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (bankTree.getSelectionCount() > 0) {
					TreeItem ti = bankTree.getSelection()[0];
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(parts[2]);
					vs.open(getDisplay());
				}
			}
		});
		mntmBankViewStats.setText("View Stats");
		
		new MenuItem(bankMenu, SWT.SEPARATOR);
		
		mntmBankViewAllakazam = new MenuItem(bankMenu, SWT.NONE);
		mntmBankViewAllakazam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (bankTree.getSelectionCount() > 0) {
					TreeItem ti = bankTree.getSelection()[0];
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					showItem(parts[2], false);
				}
			}
		});
		mntmBankViewAllakazam.setText("View Allakazam");
		
		mntmBankViewLucy = new MenuItem(bankMenu, SWT.NONE);
		mntmBankViewLucy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (bankTree.getSelectionCount() > 0) {
					TreeItem ti = bankTree.getSelection()[0];
					String data = (String)ti.getData("str");
					String[] parts = data.split("\t");

					showItem(parts[2], true);
				}
			}
		});
		mntmBankViewLucy.setText("View Lucy");
		
		Button btnSpells = new Button(this, SWT.NONE);
		btnSpells.setToolTipText("Show spells known.");
		// Opens the spell list for the stored sec and key when the mouse button is released.
		btnSpells.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				ListSpells ls = new ListSpells(getDisplay());
				ls.loadSpells(sec, key);
				ls.open(getDisplay());
			}
		});
		fd_grpShared.bottom = new FormAttachment(btnSpells, -6);
		// The shared group ends 6 pixels above the Spells button, while the bank group's bottom
		// lines up with the button's bottom edge.
		fd_grpBank.bottom = new FormAttachment(btnSpells, 0, SWT.BOTTOM);
		FormData fd_btnSpells = new FormData();
		fd_btnSpells.left = new FormAttachment(0, 8);
		fd_btnSpells.bottom = new FormAttachment(100, -8);
		// The button spans from 33 to 8 pixels above the bottom edge, a 25-pixel strip whose top
		// searchText also lines up with.
		fd_btnSpells.top = new FormAttachment(100, -33);
		btnSpells.setLayoutData(fd_btnSpells);
		btnSpells.setText("Spells");
		
		searchText = new Text(this, SWT.BORDER);
		fd_btnSpells.right = new FormAttachment(searchText, -10);
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter runs the search; passing null makes doSearch read this field itself. A
				// null result, from an empty field or from no match, opens no window.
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
		searchText.setToolTipText("Search for an item in inventory.");
		FormData fd_searchText = new FormData();
		fd_searchText.top = new FormAttachment(btnSpells, 0, SWT.TOP);
		fd_searchText.left = new FormAttachment(0, 80);
		searchText.setLayoutData(fd_searchText);
		
		Button btnGo = new Button(this, SWT.NONE);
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
		fd_searchText.right = new FormAttachment(btnGo, -6);
		FormData fd_btnGo = new FormData();
		fd_btnGo.bottom = new FormAttachment(100, -12);
		// Both edges attach to grpBank's left side, so the button is 27 pixels wide (from -33 to
		// -6) and ends at the same x as the shared group.
		fd_btnGo.left = new FormAttachment(grpBank, -33, SWT.LEFT);
		fd_btnGo.right = new FormAttachment(grpBank, -6);
		fd_btnGo.top = new FormAttachment(100, -33);
		btnGo.setLayoutData(fd_btnGo);
		btnGo.setText("Go");

	}
	/**
	 * 
	 * 
	 * Search the inventory of the character for a named item pattern. If pat is null the
	 * text of the search field is used.
	 * Can be found in Held - hand/Bank - bank/SharedBank - shared area
	 * /General - general inv
	 * 
	 * @param pat - String pattern to search for
	 * @return found - String of locations and items found.
	 * 
	 * 
	 */
	@Override
	public String doSearch(String pat) {
		// An empty search field means no search; a non-null pat is used as given, and an empty one
		// matches every non-blank line.
		if (pat == null) {
			if (searchText.getText().length() <= 0) return null;
		}
		String found = null;
		String pattern = null;

		if (pat == null) {
			pattern = searchText.getText();
		} else {
			pattern = pat;
		}

		// The file path is the first comma-separated piece of the character's entry, the same file
		// loadInv reads.
		String entry = eg.characters.getString(sec, key);
		String[] pieces = entry.split(",");
		try {
			BufferedReader reader = new BufferedReader(new FileReader(pieces[0]));
			// The first line is read and discarded, as in loadInv.
			reader.readLine();
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() <= 0) continue;
				String upper = line.toUpperCase();
				// Case-insensitive substring test on the trimmed line, so the pattern "rat"
				// matches a line containing "Ration".
				if (upper.contains(pattern.toUpperCase())) {
					int which = 0;
					for (int i = 0; i < eg.charSlots.length; i++) {
						if (line.startsWith(eg.charSlots[i])) {
							which = 1;
							break;
						}
					}
					if (which == 0) {
						if (line.startsWith("General")) {
							which = 2;
						} else if (line.startsWith("Held")) {
							which = 3;
						} else if (line.startsWith("Bank")) {
							which = 4;
						} else if (line.startsWith("SharedBank")) {
							which = 5;
						}
					}
					// Fields 0, 1 and 3 are read, so a matching line with fewer than four
					// tab-separated fields is skipped. Lines without exactly five fields are also
					// printed to stdout.
					String[] parts = line.split("\t");
					if (parts.length != 5) {
						System.out.println(line);
					}
					if (parts.length < 4) continue;
					// Each match adds one tab-indented line, and found stays null until the first
					// match, so null means nothing matched. For fields A, B, C, 3 the entry reads
					// "\tA -> B (3)"; a count of "1" leaves the parenthesis out.
					if (found == null) {
						found = "\t" + parts[0] + " -> ";
					} else {
						found += "\t" + parts[0] + " -> ";
					}
					if (!"1".equals(parts[3])) {
						found += parts[1] + " (" + parts[3] + ")\n";
					} else {
						found += parts[1] + "\n";
					}
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return found;
	}
	/**
	 * 
	 * 
	 * Load trees with character inventory.
	 * 
	 * 
	 * @param sec - String section of config file
	 * @param key - String key of the character entry
	 */
	public void loadInv(String sec, String key) {
		// Stored before reading so that doSearch and the other actions later find the same file.
		this.sec = sec;
		this.key = key;
		
		String entry = eg.characters.getString(sec, key);
		String[] pieces = entry.split(",");
		// Fetched before the loop because process and processChar use them on every top-level and
		// shaded row.
		blue = SWTResourceManager.getColor(SWT.COLOR_BLUE);
		altRowColor = SWTResourceManager.getColor(255, 250, 225);
		try {
			BufferedReader reader = new BufferedReader(new FileReader(pieces[0]));
			// The first line is skipped. Each later line is trimmed and classified by prefix: a
			// charSlots name gives 1, then General 2, Held 3, Bank 4, SharedBank 5, and anything
			// else 0.
			reader.readLine();
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int which = 0;
				// Slot names are tested first, so a line starting with one of them goes to
				// processChar even if it also starts with a later prefix.
				for (int i = 0; i < eg.charSlots.length; i++) {
					if (line.startsWith(eg.charSlots[i])) {
						which = 1;
						break;
					}
				}
				if (which == 0) {
					if (line.startsWith("General")) {
						which = 2;
					} else if (line.startsWith("Held")) {
						which = 3;
					} else if (line.startsWith("Bank")) {
						which = 4;
					} else if (line.startsWith("SharedBank")) {
						which = 5;
					}
				}
				// Lines matching no prefix are printed with "str: " in front and go into no tree;
				// Held lines go through process into charTree, alongside the slot rows.
				switch (which) {
					case 0:
						System.out.println("str: " + line);
						break;
					case 1:
						processChar(line, which);
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						process(line, which);
						break;
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 
	 * 
	 * Process a single inventory line - general, bank, shared bank, held.
	 * 
	 * 
	 * @param line - String inventory line to process
	 * @param which - Which Tree to load a line into. 1-charTree/2-genTree/3-charTree/4-bankTree/5-sharedTree
	 */
	private void process(String line, int which) {
		// which picks the tree, but only top-level rows use it; a child row goes under itemParent,
		// in whatever tree that row was added to.
		Tree tree = null;
		String[] fields = line.split("\t");
		// A first field with no hyphen makes a container row; with a hyphen, as in "A-2", the line
		// becomes a child of the latest container.
		String[] keys = fields[0].split("-");
		
		switch (which) {
			case 1:
				tree = charTree;
				break;
			case 2:
				tree = genTree;
				break;
			case 3:
				tree = charTree;
				break;
			case 4:
				tree = bankTree;
				break;
			case 5:
				tree = sharedTree;
				break;
		}
		if (keys.length == 1) {
			itemParent = new TreeItem(tree, SWT.NONE);
			// Containers whose fifth field is "5" show only their first field; others also show
			// the second, as in "A - B".
			if ("5".equals(fields[4])) {
				itemParent.setText(0, fields[0]);
			} else {
				itemParent.setText(0, fields[0] + " - " + fields[1]);
			}
			itemParent.setForeground(blue);
			itemParent.setData("str", line);
		} else {
			TreeItem ti = new TreeItem(itemParent, SWT.NONE);
			// Every second child row is shaded, counting across all the children process has made.
			if (altRow) {
				ti.setBackground(altRowColor);
				altRow = false;
			} else {
				altRow = true;
			}
			// The count column shows "(n)" only when the count field isn't "1" and the name isn't
			// "Empty"; a name B with count 4 shows B and (4).
			if (!"1".equals(fields[3]) && !"Empty".equals(fields[1])) {
				ti.setText(0, fields[1]);
				ti.setText(1, "(" + fields[3] + ")");
			} else {
				ti.setText(0, fields[1]);
			}
			// The raw line is kept so the menus and the double-click handler can split it again
			// for field 2.
			ti.setData("str", line);
		}
	}
	/**
	 * 
	 * 
	 * Show an item in an ItemShow window, from Allakhazam or Lucy.
	 * 
	 * @param eqid - id of item
	 * @param useLucy - show the Lucy page instead of Allakhazam
	 */
	private void showItem(String eqid, boolean useLucy) {
		// Two lookups by the same eqid: allakid from itemdb on the lucy connection, and num and
		// lucy from itemlist on the conn connection. Only the first row of each result is read.
		try {
			PreparedStatement st = eg.lucy.prepareStatement("select allakid from itemdb where eqid = ?");
			PreparedStatement st2 = eg.conn.prepareStatement("select num,lucy from itemlist where eqid = ?");
			st.setString(1, eqid);
			ResultSet res = st.executeQuery();
			res.next();

			st2.setString(1, eqid);
			ResultSet res2 = st2.executeQuery();
			res2.next();

			int allakId = res.getInt("allakid");
			ItemShow is = new ItemShow(getDisplay());
			is.setNum(res2.getInt("num"));
			// The Allakhazam page needs a positive id; with 0 or less, or when useLucy is set, the
			// lucy value is shown instead.
			if (useLucy) {
				is.useAllakhazam(false);
				is.showItem(res2.getString("lucy"));
			} else {
				String allakUrl = null;
				if (allakId <= 0) {
					is.useAllakhazam(false);
					is.showItem(res2.getString("lucy"));
				} else {
					is.useAllakhazam(true);
					// The address is built by appending allakId to the item query of the
					// Allakhazam page.
					allakUrl = "http://everquest.allakhazam.com/db/item.html?item=" + allakId;
					is.showItem(allakUrl);
				}
			}
			st.close();
			res.close();
			st2.close();
			res2.close();
			// Statements and results are closed before the window opens; an SQLException prints
			// the trace and no window appears.
			is.open(getDisplay());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * 
	 * 
	 * Process an inventory line for the character tabs.
	 * 
	 * @param line - String inventory line
	 * @param which - int which of the trees to load - 1-charTree/2-genTree/3-charTree/4-bankTree/5-sharedTree
	 */
	private void processChar(String line, int which) {
		// Builds three levels: a line with no hyphen makes a blue row labeled with field 0 and a
		// single child labeled with field 1, and later hyphenated lines nest under that child. For
		// "X\tY..." followed by "X-1\tZ\tid\t2", the tree reads X > Y > Z (2).
		Tree tree = null;
		String[] fields = line.split("\t");
		String[] keys = fields[0].split("-");
		switch (which) {
		case 1:
			tree = charTree;
			break;
		case 2:
			tree = genTree;
			break;
		case 3:
			tree = charTree;
			break;
		case 4:
			tree = bankTree;
			break;
		case 5:
			tree = sharedTree;
			break;
	}
		if (keys.length == 1) {
			charItem = new TreeItem(tree, SWT.NONE);
			charItem.setText(0, fields[0]);
			charItem.setForeground(blue);
			slotsItem = new TreeItem(charItem, SWT.NONE);
			slotsItem.setText(0, fields[1]);
			// Only the child carries the line, which is why the charTree handlers return on a
			// top-level row.
			slotsItem.setData("str", line);
		} else {
			TreeItem ti = new TreeItem(slotsItem, SWT.NONE);
			// Same count rule as in process, but slot rows get no alternate shading.
			if (!"1".equals(fields[3]) && !"Empty".equals(fields[1])) {
				ti.setText(0, fields[1]);
				ti.setText(1, "(" + fields[3] + ")");
			} else {
				ti.setText(0, fields[1]);
			}
			ti.setData("str", line);
		}
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	/**
	 * 
	 * 
	 * Return member sec, the section key for what character we show
	 * 
	 * 
	 */
	@Override
	public String getSection() {
		// Null until loadInv has run.
		return sec;
	}
	/**
	 * 
	 * 
	 * Return member key, the character key for what character we show
	 * 
	 * 
	 */
	@Override
	public String getKey() {
		// Null until loadInv has run.
		return key;
	}
}
