/*
 * Runs the desktop window that keeps two embedded Derby databases in the user's home folder and
 * opens item and spell loaders, search dialogs and character or guild inventory tabs. The
 * constructor builds the widgets, restores the saved window bounds, reads the SQL scripts, then
 * attaches to each database or creates it, and finally wires a Changes listener. Changes delivers
 * progress from a background LoadingThread, and each update is passed to the UI thread through
 * asyncExec. State is shared through the EqGlobal singleton, which holds connections, scripts,
 * preferences and counts. Every quit path goes through shutdownProgram, which stops the loader and
 * closes the database resources in order.
 */
package com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ArmEvent;
import org.eclipse.swt.events.ArmListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class EqInv extends Shell {
	/**
	 * Read-only box showing the running record count reported by the loader; it is cleared when a
	 * load finishes.
	 */
	private Text recCount;
	/**
	 * Mirrors the loader's record counter on a type-1 event, then drops by 100 on each type-2
	 * progress step.
	 */
	private int counter = 0;
	/**
	 * Single event source passed to every LoadingThread through callback, so all loads report to
	 * the same listener.
	 */
	private Changes changes = null;
	/**
	 * The one active loader, or null when none has been started or the last one has finished; the
	 * menus refuse a new load while it is running.
	 */
	private LoadingThread lt = null;
	private EqGlobal eg = EqGlobal.getInstance();
	private ResultSet rSet = null;
	private ProgressBar loadingBar;
	private Label lblDbItemCount;
	private Button btnQuit;
	private MenuItem mntmDatabase;
	private Menu menuDatabase;
	private MenuItem mntmLoadItemDb;
	private CTabFolder tabFolder;
	private Label lblDbSpellCount;
	private MenuItem mntmSearchAll;
	private MenuItem mntmSearch;
	/**
	 * Set on the first shutdownProgram call so that the close it triggers, and any second quit,
	 * does nothing.
	 */
	private boolean closing = false;

	/**
	 * Launch the application.
	 * @param args
	 */
	public static void main(String args[]) {
		try {
			// Standard SWT event loop: the shell is built and opened, then events are dispatched
			// until it is disposed.
			Display display = Display.getDefault();
			EqInv shell = new EqInv(display);
			shell.open();
			shell.layout();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the shell.
	 * @param display
	 */
	public EqInv(Display display) {
		// SHELL_TRIM gives the title bar, close, min, max and resize controls.
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(EqInv.class, "/images/eqinv.png"));
		this.setMinimumSize(new Point(630, 470));
		addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Bounds are saved as "x,y,w,h" under "vloc" before cleanup, so the next start can
				// reopen the window in the same place.
				Rectangle r = getShell().getBounds();
				eg.setPreference("vloc", r.x + "," + r.y + "," + r.width + "," + r.height);
				// The title-bar close cleans up as Quit does.
				shutdownProgram();
			}
		});
		// Must run before the DB steps below, because it loads the driver, sets eqDbName and
		// lucyDbName, and creates the labels that those steps write to.
		createContents();
		
		// Restores saved bounds only when all four fields are present. For example,
		// "-10,40,500,300" becomes x=0, y=40, w=620, h=470.
		String v = eg.findPreference("vloc");
		if (v != null) {
			String[] appSize = v.split(",");
			if (appSize.length == 4) {
				int x = Integer.parseInt(appSize[0]);
				if (x < 0) x = 0;
				int y = Integer.parseInt(appSize[1]);
				if (y < 0) y = 0;
				int w = Integer.parseInt(appSize[2]);
				int h = Integer.parseInt(appSize[3]);
				if (w < 620) w = 620;
				if (h < 470) h = 470;
				getShell().setBounds(x,y,w,h);
			}
		}
		// Scripts must be read before attaching, because attachDB may run the index scripts and
		// createDB runs the table scripts.
		loadDbScripts();
		// The eqinv folder under user.home holds both databases, so it is made before any
		// connection is tried.
		File f = new File(System.getProperty("user.home") + File.separator + "eqinv");
		if (!f.exists()) {
			f.mkdirs();
		}
		// attachDB connects without ";create=true", so a missing database fails there and is then
		// built by createDB.
		if (!attachDB()) {
			lblDbItemCount.setText("Creating to DB.");
			createDB();
			lblDbItemCount.setText("DB Created.");
		}
		if (!attachLucyDB()) {
			lblDbItemCount.setText("Creating to Lucy DB.");
			createLucyDB();
			lblDbItemCount.setText("Lucy DB Created.");			
		}		

		int count = eg.getItemCount();
		lblDbItemCount.setText("Item #: " + count);
		// update() forces an immediate repaint, since the event loop has not started yet while the
		// constructor runs.
		lblDbItemCount.update();

		count = eg.getSpellCount();
		lblDbSpellCount.setText("Spell #: " + count);
		lblDbSpellCount.update();
		
		changes = new Changes();
		// The loader calls this on its own thread, so each branch only queues work on the UI
		// thread and checks for disposed widgets, because the window may already be closed.
		changes.addChangeListener(new ChangeListener() {
			@Override
			public void changeEventOccurred(final ChangeEvent evt) {
				// Type 1 copies the loader's total record counter into the count box.
				if (evt.type == 1) {
					getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (recCount.isDisposed())
								return;
							counter = evt.thread.eqData.counter;
							recCount.setText("" + counter);
							recCount.update();
						}
					});
				} else if (evt.type == 3) {
					getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (loadingBar.isDisposed())
								return;
							loadingBar.setMaximum(evt.thread.eqData.counter / 100);
						}
					});
				} else if (evt.type == 2) {
					getDisplay().asyncExec(new Runnable() {
						public void run() {
							if (loadingBar.isDisposed())
								return;
							loadingBar.setSelection(evt.thread.eqData.count);
							loadingBar.update();
							counter = counter - 100;
							recCount.setText("" + counter);
							recCount.update();
						}
					});
				} else if (evt.type == 4) {
					getDisplay().asyncExec(new Runnable() {
						public void run() {
							int count = eg.getItemCount();
							lblDbItemCount.setText("Item #: " + count);
							lblDbItemCount.update();
							count = eg.getSpellCount();
							lblDbSpellCount.setText("Spell #: " + count);
							lblDbSpellCount.update();
							recCount.setText("");
							recCount.update();
							MessageBox mb = new MessageBox(getShell(), SWT.OK);
							mb.setText("Update Results");
							mb.setMessage("Added " + evt.thread.addedCount + " new records to the table.");
							mb.open();
							lt = null;
						}
					});
				}
			}
		});
	}

	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setText("Everquest Inventory");
		setSize(779, 513);
		setLayout(new FormLayout());
		
		// Quit reacts on mouse-up rather than selection, and it shares the one shutdown path with
		// the menu item and the title-bar close.
		btnQuit = new Button(this, SWT.NONE);
		btnQuit.addMouseListener(new MouseAdapter() {
			public void mouseUp(MouseEvent e) {
				shutdownProgram();
			}
		});
		FormData fd_btnQuit = new FormData();
		// Pinned to the bottom-right corner: 63 pixels wide (-75 to -12) and 25 pixels high (-37
		// to -12).
		fd_btnQuit.bottom = new FormAttachment(100, -12);
		fd_btnQuit.right = new FormAttachment(100, -12);
		fd_btnQuit.top = new FormAttachment(100, -37);
		fd_btnQuit.left = new FormAttachment(100, -75);
		btnQuit.setLayoutData(fd_btnQuit);
		btnQuit.setText("Quit");
		
		loadingBar = new ProgressBar(this, SWT.NONE);
		FormData fd_loadingBar = new FormData();
		loadingBar.setLayoutData(fd_loadingBar);
		
		recCount = new Text(this, SWT.BORDER | SWT.READ_ONLY);
		FormData fd_recCount = new FormData();
		// The layout chains left to right: the loading label is pinned to the bottom of Quit, the
		// bar follows 6 pixels after it, and the count box follows the bar.
		fd_recCount.bottom = new FormAttachment(loadingBar, 0, SWT.BOTTOM);
		fd_recCount.right = new FormAttachment(loadingBar, 82, SWT.RIGHT);
		fd_recCount.left = new FormAttachment(loadingBar, 6);
		recCount.setLayoutData(fd_recCount);
		
		Label lblLoadingDb = new Label(this, SWT.NONE);
		// The bar's attachments are filled in here, after the label it hangs on has been created.
		fd_loadingBar.bottom = new FormAttachment(lblLoadingDb, 0, SWT.BOTTOM);
		fd_loadingBar.right = new FormAttachment(lblLoadingDb, 176, SWT.RIGHT);
		fd_loadingBar.left = new FormAttachment(lblLoadingDb, 6);
		FormData fd_lblLoadingDb = new FormData();
		fd_lblLoadingDb.bottom = new FormAttachment(btnQuit, 0, SWT.BOTTOM);
		fd_lblLoadingDb.left = new FormAttachment(0, 8);
		lblLoadingDb.setLayoutData(fd_lblLoadingDb);
		lblLoadingDb.setText("Loading DB:");
		
		lblDbItemCount = new Label(this, SWT.NONE);
		FormData fd_lblDbItemCount = new FormData();
		// Item count sits right of the record box and ends at x=450; the spell label starts at
		// x=456 on the same row.
		fd_lblDbItemCount.right = new FormAttachment(0, 450);
		fd_lblDbItemCount.top = new FormAttachment(recCount, -15);
		fd_lblDbItemCount.bottom = new FormAttachment(recCount, 0, SWT.BOTTOM);
		fd_lblDbItemCount.left = new FormAttachment(recCount, 6);
		lblDbItemCount.setLayoutData(fd_lblDbItemCount);
		
		Menu menu = new Menu(this, SWT.BAR);
		setMenuBar(menu);
		
		MenuItem mntmFile = new MenuItem(menu, SWT.CASCADE);
		mntmFile.setText("File");
		
		Menu menuFile = new Menu(mntmFile);
		mntmFile.setMenu(menuFile);
		
		MenuItem mntmQuit = new MenuItem(menuFile, SWT.NONE);
		mntmQuit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shutdownProgram();
			}
		});
		mntmQuit.setText("Quit");
		
		mntmDatabase = new MenuItem(menu, SWT.CASCADE);
		mntmDatabase.setText("Database");
		
		menuDatabase = new Menu(mntmDatabase);
		mntmDatabase.setMenu(menuDatabase);
		
		mntmLoadItemDb = new MenuItem(menuDatabase, SWT.NONE);
		// The delete-and-recreate answer is asked before the running check, so it is ignored when
		// a load is already active.
		mntmLoadItemDb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				mb.setText("User Option");
				mb.setMessage("Do you want the item table to be delete and recreated?");
				boolean flag = false;
				if (mb.open() == SWT.YES) {
					flag = true;
				}
				if (lt != null && lt.isRunning()) {
					mb = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
					mb.setText("User Info");
					mb.setMessage("Currently loading the database.");
					mb.open();
				} else {
					mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
					mb.setText("User Option");
					mb.setMessage("Fetch a fresh copy of the the itemlist.txt file?\n\n" +
							"Must have internet connecion.\nThis could take a while depending on your computer speed.");
					if (mb.open() == SWT.OK) {
						lblDbItemCount.setText("ReLoading Items.");
						lt = new LoadingThread(1, flag);
						lt.callback(changes);
						lt.start();
					}
				}
			}
		});
		mntmLoadItemDb.setText("Load Item DB");
		
		MenuItem mntmDbItemSearch = new MenuItem(menuDatabase, SWT.NONE);
		mntmDbItemSearch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FindItem fdb = new FindItem(getDisplay());
				fdb.open(getDisplay());
			}
		});
		mntmDbItemSearch.setText("Search Item DB");
		
		new MenuItem(menuDatabase, SWT.SEPARATOR);
		
		MenuItem mntmLoadSpellDb = new MenuItem(menuDatabase, SWT.NONE);
		mntmLoadSpellDb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
				mb.setText("User Option");
				mb.setMessage("Do you want the spell table to be delete and recreated?");
				boolean flag = false;
				if (mb.open() == SWT.YES) {
					flag = true;
				}
				// The spell load starts straight away with mode 2 and no fetch prompt, and it
				// shares the single-loader rule with the item load.
				if (lt != null && lt.isRunning()) {
					mb = new MessageBox(getShell(), SWT.ICON_INFORMATION | SWT.OK);
					mb.setText("User Info");
					mb.setMessage("Currently loading the database.");
					mb.open();
				} else {
					lblDbSpellCount.setText("ReLoading Spells.");
					lt = new LoadingThread(2, flag);
					lt.callback(changes);
					lt.start();
				}			}
		});
		mntmLoadSpellDb.setText("Load Spell DB");
		
		MenuItem mntmDbSpellSearch = new MenuItem(menuDatabase, SWT.NONE);
		mntmDbSpellSearch.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				FindSpell fdb = new FindSpell(getDisplay());
				fdb.open(getDisplay());
			}
		});
		mntmDbSpellSearch.setText("Search Spell DB");

		MenuItem mntmCharacters = new MenuItem(menu, SWT.CASCADE);
		mntmCharacters.setText("Characters");
		Menu menuCharacters = new Menu(mntmCharacters);
		mntmCharacters.setMenu(menuCharacters);
		MenuItem mntmAddCharacter = new MenuItem(menuCharacters, SWT.NONE);
		mntmAddCharacter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				CharacterScreen cd = new CharacterScreen(getDisplay());
				cd.open(getDisplay());
			}
		});
		mntmAddCharacter.setText("Add Character");
		new MenuItem(menuCharacters, SWT.SEPARATOR);
		MenuItem mntmLoadCharacter = new MenuItem(menuCharacters, SWT.NONE);
		mntmLoadCharacter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SelectChar sc = new SelectChar(getDisplay());
				// A null result means the dialog was closed without a choice.
				String s = sc.open(getDisplay());
				if (s != null) {
					String[] parts = s.split(":");
					// A value that splits into exactly two parts, such as "x:y", opens one tab
					// named "y" and loads ("x", "y"). Any other value is used as a section name,
					// and one tab is opened for each key in it.
					if (parts.length != 2) {
						Object[] keys = eg.characters.getSectionKeys(s);
						for (int i = 0; i < keys.length; i++) {
							CTabItem ct = new CTabItem(tabFolder, SWT.NONE);
							ct.setShowClose(true);		 
							ct.setText((String)keys[i]);
							// The "name" data stores the full "section:key" pair for every tab,
							// whichever branch made it.
							ct.setData("name", s + ":" + keys[i]);
							// The inventory panel becomes the tab's control before loadInv runs,
							// and selecting each new tab leaves the last one opened in front.
							CharItems ci = new CharItems(tabFolder, SWT.NONE);  
							ct.setControl(ci);  
							tabFolder.setSelection(ct);
							ci.loadInv(s, (String)keys[i]);
						}
					} else {
						CTabItem ct = new CTabItem(tabFolder, SWT.NONE);
						ct.setShowClose(true);		 
						ct.setText(parts[1]);
						ct.setData("name", s);
						CharItems ci = new CharItems(tabFolder, SWT.NONE);  
						ct.setControl(ci);  
						tabFolder.setSelection(ct);
						ci.loadInv(parts[0], parts[1]);
					}
				}
			}
		});
		mntmLoadCharacter.setText("Load Character(s)");
		
		MenuItem mntmGuilds = new MenuItem(menu, SWT.CASCADE);
		mntmGuilds.setText("Guilds");
		
		Menu menuGuilds = new Menu(mntmGuilds);
		mntmGuilds.setMenu(menuGuilds);
		
		MenuItem mntmAddGuild = new MenuItem(menuGuilds, SWT.NONE);
		mntmAddGuild.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				GuildScreen gs = new GuildScreen(getDisplay());
				gs.open(getDisplay());
			}
		});
		mntmAddGuild.setText("Add Guild");
		new MenuItem(menuGuilds, SWT.SEPARATOR);
		
		MenuItem mntmLoadGuild = new MenuItem(menuGuilds, SWT.NONE);
		mntmLoadGuild.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SelectGuild sc = new SelectGuild(getDisplay());
				String s = sc.open(getDisplay());
				if (s != null) {
					String[] parts = s.split(":");
					// Same rule as for characters: "x:y" gives one tab, and anything else opens a
					// tab for each key of that section in eg.guilds.
					if (parts.length != 2) {
						Object[] keys = eg.guilds.getSectionKeys(s);
						for (int i = 0; i < keys.length; i++) {
							CTabItem ct = new CTabItem(tabFolder, SWT.NONE);
							ct.setShowClose(true);		 
							ct.setText((String)keys[i]);
							ct.setData("name", s + ":" + keys[i]);
							GuildItems gi = new GuildItems(tabFolder, SWT.NONE);  
							ct.setControl(gi);
							tabFolder.setSelection(ct);
							gi.loadInv(s, (String)keys[i]);
						}
					} else {
						CTabItem ct = new CTabItem(tabFolder, SWT.NONE);
						ct.setShowClose(true);		 
						ct.setText(parts[1]);
						ct.setData("name", s);
						GuildItems gi = new GuildItems(tabFolder, SWT.NONE);  
						ct.setControl(gi);
						tabFolder.setSelection(ct);
						gi.loadInv(parts[0], parts[1]);
					}
				}
			}
		});
		mntmLoadGuild.setText("Load Guild(s)");
		
		mntmSearch = new MenuItem(menu, SWT.CASCADE);
		// Arming fires as the Search menu is about to open, so "Search Active Tabs" is enabled
		// only when at least one tab exists.
		mntmSearch.addArmListener(new ArmListener() {
			@Override
			public void widgetArmed(ArmEvent event) {
				if (tabFolder.getItemCount() <= 0) {
					mntmSearchAll.setEnabled(false);
				} else {
					mntmSearchAll.setEnabled(true);

				}
			}
		});
		mntmSearch.setText("Search");
		
		Menu menuSearch = new Menu(mntmSearch);
		mntmSearch.setMenu(menuSearch);
		
		mntmSearchAll = new MenuItem(menuSearch, SWT.NONE);
		mntmSearchAll.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SearchTabs st = new SearchTabs(getDisplay());
				// The dialog gets the tabs as they are at this moment; tabs opened later are not
				// included.
				CTabItem [] tabs = tabFolder.getItems();
				st.setTabs(tabs);
				st.open(getDisplay());
			}
		});
		mntmSearchAll.setText("Search Active Tabs");
		
		MenuItem mntmHelp = new MenuItem(menu, SWT.CASCADE);
		mntmHelp.setText("Help");
		
		Menu menuHelp = new Menu(mntmHelp);
		mntmHelp.setMenu(menuHelp);
		
		MenuItem mntmShowHelp = new MenuItem(menuHelp, SWT.NONE);
		mntmShowHelp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				HelpPanel hp = new HelpPanel(getDisplay());
				String path = "help\\eqinvHelp.pdf";
				hp.open(getDisplay(), path);
			}
		});
		mntmShowHelp.setText("Help");
		new MenuItem(menuHelp, SWT.SEPARATOR);
		
		MenuItem mntmAbout = new MenuItem(menuHelp, SWT.NONE);
		mntmAbout.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				MessageBox mb = new MessageBox(getShell(), SWT.OK);
				mb.setText("About");
				mb.setMessage("EQ Inventory\n" +
						"Written by Jane Doe\n" +
						"jdoe@mail.example\n" + eg.eqinvVersion);
				mb.open();
			}
		});
		mntmAbout.setText("About");
		lblDbItemCount.setText("Opening DB.");
		lblDbItemCount.update();
		// The driver is loaded here, before any DriverManager call made later by the constructor.
		loadDriver();
		eg.eqDbName = System.getProperty("user.home") + "/eqinv" + "/eqinvDB";
		// Backslashes from a Windows user.home are turned into forward slashes, so the JDBC URL
		// uses a single separator style.
		eg.eqDbName = eg.eqDbName.replace("\\", "/");
		eg.lucyDbName = System.getProperty("user.home") + "/eqinv" + "/eqlucyDB";
		eg.lucyDbName = eg.lucyDbName.replace("\\", "/");
		lblDbItemCount.setText("Attaching to DB.");

		tabFolder = new CTabFolder(this, SWT.BORDER);
		tabFolder.setToolTipText("");
		tabFolder.setTabHeight(20);
		tabFolder.setSimple(false);
		FormData fd_tabFolder = new FormData();
		fd_tabFolder.bottom = new FormAttachment(btnQuit, -6);
		fd_tabFolder.right = new FormAttachment(100, -8);
		fd_tabFolder.top = new FormAttachment(0, 8);
		fd_tabFolder.left = new FormAttachment(0, 8);
		tabFolder.setLayoutData(fd_tabFolder);
		// Gives the selected tab the system's inactive title gradient color.
		tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_TITLE_INACTIVE_BACKGROUND_GRADIENT));
		
		lblDbSpellCount = new Label(this, SWT.NONE);
		FormData fd_lblDbSpellCount = new FormData();
		fd_lblDbSpellCount.right = new FormAttachment(0, 570);
		// Top-aligned with the item count label, so both counts share a row.
		fd_lblDbSpellCount.top = new FormAttachment(lblDbItemCount, 0, SWT.TOP);
		fd_lblDbSpellCount.left = new FormAttachment(0, 456);
		lblDbSpellCount.setLayoutData(fd_lblDbSpellCount);
		lblDbSpellCount.setText("Opening Spell DB");
	}

	/**
	 * The loader is stopped first, then the result set, statements and connection are closed, and
	 * finally Derby is shut down before the shell closes. The close comes back here through the
	 * shell listener, and returns at once.
	 */
	private void shutdownProgram() {
		if (closing)
			return;
		closing = true;
		if (lt != null) {
			lt.setStopThread();
			// Polls every 100 ms on the UI thread until the loader reports that it has stopped.
			// Its queued asyncExec updates wait until the event loop runs again.
			while (lt.isRunning()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			lt = null;
		}
		
		try {
			// Each close has its own catch, so one failure does not leave the remaining statements
			// or the connection open.
			try {
				if (rSet != null) {
					rSet.close();
					rSet = null;
				}
			} catch (SQLException sqle) {
				eg.printSQLException(sqle);
			}
			int i = 0;
			// i stays 0, so each pass takes the head of the list until it is empty.
			while (!eg.statements.isEmpty()) {
				Statement st = eg.statements.remove(i);
				try {
					if (st != null) {
						st.close();
						st = null;
					}
				} catch (SQLException sqle) {
					eg.printSQLException(sqle);
				}
			}
			try {
				if (eg.conn != null) {
					eg.conn.close();
					eg.conn = null;
				}
			} catch (SQLException sqle) {
				eg.printSQLException(sqle);
			}
			// Shuts down the whole Derby engine. Derby signals this with an SQLException, which
			// the empty catch absorbs, and close() is then still reached.
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		} catch (SQLException se) {
		}
		// Closing fires shellClosed, which calls back into this method; the closing flag makes
		// that call return.
		close();
	}

	private void loadDbScripts() {
		// Scripts are looked up under the working directory, not the home folder. Without the
		// folder, no keys are stored in sqlScripts.
		String scriptPath = System.getProperty("user.dir") + File.separator + "dbscripts";  
		File f = new File(scriptPath);
		if (!f.exists()) {
			System.out.println("No dbscript directory");
			return;
		}
		try {
			// Each file is read the same way: every line is trimmed and joined with one space into
			// a single statement. For example, "CREATE TABLE t (", "  id INT", ")" gives "CREATE
			// TABLE t ( id INT )".
			BufferedReader in = new BufferedReader(new FileReader(scriptPath + File.separator + "itemlist.sql"));
			String str = null;
			String script = null;
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (script == null) {
					script = str;
				} else {
					script = script + " " + str;
				}
			}
			in.close();
			// An empty file stores null under its key. A missing file raises FileNotFoundException
			// (an IOException), so its key is not stored, and the other files are still read.
			eg.sqlScripts.put("itemlist", script);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(scriptPath + File.separator + "itemidx.sql"));
			String str = null;
			String script = null;
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (script == null) {
					script = str;
				} else {
					script = script + " " + str;
				}
			}
			in.close();
			eg.sqlScripts.put("itemidx", script);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(scriptPath + File.separator + "spelllist.sql"));
			String str = null;
			String script = null;
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (script == null) {
					script = str;
				} else {
					script = script + " " + str;
				}
			}
			in.close();
			eg.sqlScripts.put("spelllist", script);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(scriptPath + File.separator + "spellidx.sql"));
			String str = null;
			String script = null;
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (script == null) {
					script = str;
				} else {
					script = script + " " + str;
				}
			}
			in.close();
			eg.sqlScripts.put("spellidx", script);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(scriptPath + File.separator + "itemdb.sql"));
			String str = null;
			String script = null;
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (script == null) {
					script = str;
				} else {
					script = script + " " + str;
				}
			}
			in.close();
			eg.sqlScripts.put("itemdb", script);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BufferedReader in = new BufferedReader(new FileReader(scriptPath + File.separator + "itemdbidx.sql"));
			String str = null;
			String script = null;
			while ((str = in.readLine()) != null) {
				str = str.trim();
				if (script == null) {
					script = str;
				} else {
					script = script + " " + str;
				}
			}
			in.close();
			eg.sqlScripts.put("itemdbidx", script);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true once the connection opens, even if the index checks below fail; false only when
	 * connecting fails, which leads to createDB.
	 */
	private boolean attachDB() {
		try {
			Properties props = new Properties();
			props.put("user", eg.user);
			props.put("password", eg.passwd);

			System.out.println("Connecting to DB: " + eg.protocol + eg.eqDbName);
			eg.conn = DriverManager.getConnection(eg.protocol + eg.eqDbName, props);
			System.out.println("Connected to DB");
			try {
				DatabaseMetaData dbmd = eg.conn.getMetaData();
				// unique=false returns every index on the table, not only unique ones. The names
				// are lowercased before comparing, so the case Derby reports them in does not
				// matter.
				ResultSet rs = dbmd.getIndexInfo(null, null, "ITEMLIST", false, true);
				boolean found = false;
				while(rs.next()) {
					String n = rs.getString("INDEX_NAME").toLowerCase();
					if ("itemidx".equals(n)) {
						found = true;
					}
				}
				rs.close();
				// Builds the missing item index on an existing database and commits it.
				if (!found) {
					Statement st = eg.conn.createStatement();
					st.execute(eg.sqlScripts.get("itemidx"));
					eg.conn.commit();
					st.close();
				}
			} catch (SQLException sqle) {
				// ignore error
			}
			// The spell index gets the same check, but its errors are printed, while item-index
			// errors are silently dropped.
			try {
				DatabaseMetaData dbmd = eg.conn.getMetaData();
				ResultSet rs = dbmd.getIndexInfo(null, null, "SPELLLIST", false, true);
				boolean found = false;
				while(rs.next()) {
					String n = rs.getString("INDEX_NAME").toLowerCase();
					if ("spellidx".equals(n)) {
						found = true;
					}
				}
				rs.close();
				if (!found) {
					Statement st = eg.conn.createStatement();
					st.execute(eg.sqlScripts.get("spellidx"));
					eg.conn.commit();
					st.close();
				}
			} catch (SQLException sqle) {
				sqle.printStackTrace();
			}
			return true;
		} catch (SQLException sqle) {
			return false;
		}
	}
	
	/**
	 * Same attach-and-check steps as attachDB, applied to the second database and its one index on
	 * ITEMDB.
	 */
	private boolean attachLucyDB() {
		try {
			Properties props = new Properties();
			props.put("user", eg.user);
			props.put("password", eg.passwd);

			System.out.println("Connecting to Lucy DB: " + eg.protocol + eg.lucyDbName);
			eg.lucy = DriverManager.getConnection(eg.protocol + eg.lucyDbName, props);
			System.out.println("Connected to Lucy DB");
			try {
				DatabaseMetaData dbmd = eg.lucy.getMetaData();
				ResultSet rs = dbmd.getIndexInfo(null, null, "ITEMDB", false, true);
				boolean found = false;
				while(rs.next()) {
					String n = rs.getString("INDEX_NAME").toLowerCase();
					if ("itemdbidx".equals(n)) {
						found = true;
					}
				}
				rs.close();
				if (!found) {
					Statement st = eg.lucy.createStatement();
					st.execute(eg.sqlScripts.get("itemdbidx"));
					eg.lucy.commit();
					st.close();
				}
			} catch (SQLException sqle) {
				// ignore error
			}
			return true;
		} catch (SQLException sqle) {
			return false;
		}
	}
	
	/**
	 * ";create=true" makes Derby create the database if it is absent. Each table script runs
	 * before its index script, and the first failure skips the remaining scripts and removes the
	 * database again, so that the next start makes it anew.
	 */
	private void createDB() {
		Statement s = null;
		try {
			Properties props = new Properties();
			props.put("user", eg.user);
			props.put("password", eg.passwd);

			// The connection is stored in eg.conn even when a later script fails, though
			// removeNewDB then shuts that database down.
			eg.conn = DriverManager.getConnection(eg.protocol + eg.eqDbName + ";create=true", props);
			System.out.println("Create DB");
			s = eg.conn.createStatement();
			s.execute(eg.sqlScripts.get("itemlist"));
			s.execute(eg.sqlScripts.get("itemidx"));
			s.execute(eg.sqlScripts.get("spelllist"));
			s.execute(eg.sqlScripts.get("spellidx"));
			s.close();
		} catch (SQLException sqle) {
			removeNewDB(eg.eqDbName, sqle);
		}
	}

	private void createLucyDB() {
		Statement s = null;
		try {
			Properties props = new Properties();
			props.put("user", eg.user);
			props.put("password", eg.passwd);

			// Builds the ITEMDB table and then its index on the second database; any failure is
			// passed to removeNewDB with this database's name.
			eg.lucy = DriverManager.getConnection(eg.protocol + eg.lucyDbName + ";create=true", props);
			System.out.println("Create Lucy DB");
			s = eg.lucy.createStatement();
			s.execute(eg.sqlScripts.get("itemdb"));
			s.execute(eg.sqlScripts.get("itemdbidx"));
			s.close();
		} catch (SQLException sqle) {
			removeNewDB(eg.lucyDbName, sqle);
		}
	}

	/**
	 * Shuts down and deletes a database whose tables could not be made, and tells the user why.
	 */
	private void removeNewDB(String dbName, SQLException sqle) {
		eg.printSQLException(sqle);
		try {
			// Derby reports a database it has shut down with an SQLException.
			DriverManager.getConnection(eg.protocol + dbName + ";shutdown=true");
		} catch (SQLException se) {
		}
		try (Stream<Path> files = Files.walk(Paths.get(dbName))) {
			// Reverse order sorts deeper paths before their parent folders, so files are deleted
			// before the directories that hold them, ending with the root.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		} catch (IOException e) {
			e.printStackTrace();
		}
		MessageBox mb = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
		mb.setText("Database Error");
		mb.setMessage("The database " + dbName + " could not be created:\n" + sqle.getMessage());
		mb.open();
	}
	
	private void loadDriver() {
		try {
			// Loading the class registers the Derby driver with DriverManager. A failure is only
			// logged, so the later attach and create calls fail instead.
			Class.forName(eg.driver).newInstance();//Get a driver
			System.out.println("Loaded the appropriate driver");
		} catch (ClassNotFoundException cnfe) {
			System.err.println("\nUnable to load the JDBC driver " + eg.driver);
			System.err.println("Please check your CLASSPATH.");
			cnfe.printStackTrace(System.err);
		} catch (InstantiationException ie) {
			System.err.println("\nUnable to instantiate the JDBC driver " + eg.driver);
			ie.printStackTrace(System.err);
		} catch (IllegalAccessException iae) {
			System.err.println("\nNot allowed to access the JDBC driver " + eg.driver);
			iae.printStackTrace(System.err);
		}
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
