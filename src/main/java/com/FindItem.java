/*
 * A window that searches the itemlist table by a LIKE pattern, matching regardless of case, and
 * lists each match as a running number and a name. Each table row also carries the item's eqid and
 * allakid as widget data. A double-click or the context menu reads that eqid to open a ViewStats
 * or ItemShow window for the first selected row. Both queries go through connections held by the
 * shared EqGlobal instance. open(Display) blocks the caller in a local event loop until this shell
 * is disposed.
 */
package com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class FindItem extends Shell {
	/**
	 * Returned by open(Display) once the shell is disposed; it starts false.
	 */
	private boolean okFlag = false;
	/**
	 * Shared instance whose conn serves doSearch and both queries in showItem, and whose lucy
	 * serves the allakid lookup in showItem.
	 */
	private EqGlobal eg = EqGlobal.getInstance();
	private Text searchText;
	private Label lblSearchStatus;
	private Table resultTable;
	private Group grpResults;
	private TableColumn tblclmnNum;
	private TableColumn tblclmnName;

	/**
	 * searchText only exists after createContents runs, so it must receive focus after that call.
	 */
	public FindItem( Display display ) {
		super( display, SWT.SHELL_TRIM );
		setImage(SWTResourceManager.getImage(FindItem.class, "/images/eqinv.png"));
		createContents();
		searchText.setFocus();
	}
	
	/**
	 * Shows the shell, then dispatches display events, sleeping when none are queued, until the
	 * shell is disposed by Close or the window frame.
	 */
	public boolean open( Display display ){
		open();
		while( !isDisposed() )
			if( !display.readAndDispatch()) display.sleep();
		return okFlag;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		setText("DB Search Results");
		setSize(450, 433);
		setLayout(new FormLayout());
		
		Button btnClose = new Button(this, SWT.NONE);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		// Close sits 8 px in from the bottom-right corner and is 60 px wide (from 100%-68 to
		// 100%-8) and 25 px tall.
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.right = new FormAttachment(100, -8);
		fd_btnClose.top = new FormAttachment(100, -33);
		fd_btnClose.left = new FormAttachment(100, -68);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		Button btnPrint = new Button(this, SWT.NONE);
		btnPrint.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// Prints the table's current rows under a heading that repeats the pattern as
				// typed, to items.pdf.
				ResultsPDF.print(getShell(), resultTable, "Item search: " + searchText.getText(), "items.pdf");
			}
		});
		FormData fd_btnPrint = new FormData();
		fd_btnPrint.right = new FormAttachment(0, 68);
		// Print spans 8 to 68 px from the left edge, with its top aligned to Close.
		fd_btnPrint.top = new FormAttachment(btnClose, 0, SWT.TOP);
		fd_btnPrint.left = new FormAttachment(0, 8);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("Print");
		
		Group grpSearch = new Group(this, SWT.NONE);
		grpSearch.setText("Search");
		grpSearch.setLayout(new FormLayout());
		FormData fd_grpSearch = new FormData();
		// The search group stretches from the window's left edge to Close's right edge.
		fd_grpSearch.right = new FormAttachment(btnClose, 0, SWT.RIGHT);
		fd_grpSearch.left = new FormAttachment(0);
		fd_grpSearch.top = new FormAttachment(0, 8);
		grpSearch.setLayoutData(fd_grpSearch);
		
		Label lblPattern = new Label(grpSearch, SWT.NONE);
		FormData fd_lblPattern = new FormData();
		fd_lblPattern.top = new FormAttachment(0, 12);
		fd_lblPattern.left = new FormAttachment(0, 10);
		lblPattern.setLayoutData(fd_lblPattern);
		lblPattern.setText("Pattern:");
		
		searchText = new Text(grpSearch, SWT.BORDER);
		searchText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter in the pattern field runs the same search as the Go button.
				if( e.character == SWT.CR )
					doSearch();
			}
		});
		FormData fd_searchText = new FormData();
		fd_searchText.top = new FormAttachment(20);
		fd_searchText.left = new FormAttachment(0, 65);
		searchText.setLayoutData(fd_searchText);
		
		Label lblUsePercentSymbol = new Label(grpSearch, SWT.NONE);
		FormData fd_lblUsePercentSymbol = new FormData();
		fd_lblUsePercentSymbol.right = new FormAttachment(100, -8);
		fd_lblUsePercentSymbol.top = new FormAttachment(searchText, 6);
		fd_lblUsePercentSymbol.left = new FormAttachment(lblPattern, 0, SWT.LEFT);
		lblUsePercentSymbol.setLayoutData(fd_lblUsePercentSymbol);
		lblUsePercentSymbol.setText("Use percent symbol % for wild card matching.  Like %pelt% for example.");
		
		Button btnGo = new Button(grpSearch, SWT.NONE);
		// This attachment needs btnGo, so it is set only after the button exists; it still takes
		// effect because fd_searchText is the same object already given to searchText.
		fd_searchText.right = new FormAttachment(btnGo, -6);
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				doSearch();
			}
		});
		FormData fd_btnGo = new FormData();
		// Go spans the last 50 px of the hint label's width and is top-aligned with the text
		// field.
		fd_btnGo.left = new FormAttachment(lblUsePercentSymbol, -50);
		fd_btnGo.right = new FormAttachment(lblUsePercentSymbol, 0, SWT.RIGHT);
		fd_btnGo.top = new FormAttachment(searchText, 0, SWT.TOP);
		btnGo.setLayoutData(fd_btnGo);
		btnGo.setText("Go");
		
		lblSearchStatus = new Label(this, SWT.NONE);
		lblSearchStatus.setAlignment(SWT.CENTER);
		FormData fd_lblSearchStatus = new FormData();
		// The status label is 15 px tall, bottom-aligned with Close, and runs from 6 px right of
		// Print to 292 px past Print's right edge.
		fd_lblSearchStatus.top = new FormAttachment(btnClose, -15);
		fd_lblSearchStatus.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		fd_lblSearchStatus.right = new FormAttachment(btnPrint, 292, SWT.RIGHT);
		fd_lblSearchStatus.left = new FormAttachment(btnPrint, 6);
		lblSearchStatus.setLayoutData(fd_lblSearchStatus);
		
		grpResults = new Group(this, SWT.NONE);
		grpResults.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// The Name column gets what remains of the client width after the table trim, 2 px
				// and the Num column, e.g. 420 - 4 - 2 - 50 = 364. When shrinking, the column
				// narrows before the table does; when growing, the table grows first, so the
				// column never outgrows the table in between.
				Rectangle area = grpResults.getClientArea();
				int width = area.width-resultTable.computeTrim(0,0,0,0).width-2;
				int staticColumnWidth = tblclmnNum.getWidth();
				width -= staticColumnWidth;
				Point oldSize = resultTable.getSize();
				if( oldSize.x > area.width ) {
					tblclmnName.setWidth(width);
					resultTable.setSize(area.width, area.height);
				} else {
					resultTable.setSize(area.width, area.height);
					tblclmnName.setWidth(width);
				}
						
			}
		});
		grpResults.setText("Results");
		grpResults.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpResults = new FormData();
		fd_grpResults.bottom = new FormAttachment(btnClose, -6);
		fd_grpResults.right = new FormAttachment(btnClose, 0, SWT.RIGHT);
		fd_grpResults.top = new FormAttachment(grpSearch, 6);
		fd_grpResults.left = new FormAttachment(btnPrint, 0, SWT.LEFT);
		grpResults.setLayoutData(fd_grpResults);
		
		resultTable = new Table(grpResults, SWT.BORDER | SWT.FULL_SELECTION);
		resultTable.setToolTipText("Double click to view Lucy web page.");
		resultTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if( resultTable.getSelectionCount() > 0 ){
					TableItem ti = resultTable.getSelection()[0];
					// The "lucy" data is the eqid set in doSearch; concatenating with "" turns a
					// missing value into the text "null" instead of throwing.
					String s = ti.getData("lucy")+"";
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(s);
					vs.open(getDisplay());
				}
			}
		});
		resultTable.setHeaderVisible(true);
		resultTable.setLinesVisible(true);
		
		// Num keeps a fixed 50 px width; only Name is resized by the group's resize listener.
		tblclmnNum = new TableColumn(resultTable, SWT.NONE);
		tblclmnNum.setWidth(50);
		tblclmnNum.setText("Num");
		
		tblclmnName = new TableColumn(resultTable, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");
		
		Menu menu = new Menu(resultTable);
		resultTable.setMenu(menu);

		MenuItem mntmViewStats = new MenuItem(menu, SWT.NONE);
		mntmViewStats.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if( resultTable.getSelectionCount() > 0 ){
					TableItem ti = resultTable.getSelection()[0];
					String s = ti.getData("lucy")+"";
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(s);
					vs.open(getDisplay());
				}
			}
		});
		mntmViewStats.setText("View Stats");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmViewAllakazam = new MenuItem(menu, SWT.NONE);
		mntmViewAllakazam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if( resultTable.getSelectionCount() > 0 ){
					TableItem ti = resultTable.getSelection()[0];
					String s = ti.getData("lucy")+"";
					// Passing false asks showItem for the Allakhazam page, which it uses only when
					// the item's allakid is positive.
					showItem(s,false);
				}
			}
		});
		mntmViewAllakazam.setText("View Allakazam");
		
		MenuItem mntmViewLucy = new MenuItem(menu, SWT.NONE);
		mntmViewLucy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if( resultTable.getSelectionCount() > 0 ){
					TableItem ti = resultTable.getSelection()[0];
					String s = ti.getData("lucy")+"";
					showItem(s,true);
				}
			}
		});
		mntmViewLucy.setText("View Lucy");

	}
	
	/**
	 * An empty override lets this class subclass Shell, which SWT otherwise rejects by throwing
	 * from checkSubclass.
	 */
	@Override
	protected void checkSubclass() {
	}
	
	/**
	 * Runs the pattern typed by the user as a LIKE query against item names and rebuilds the
	 * table, reporting the result in the status label.
	 */
	private void doSearch(){
		String pat = searchText.getText();
		// An empty pattern returns early, leaving the earlier rows and status untouched.
		if( pat == null || pat.length() <= 0 ) return;
		int count = 0;
		boolean foundSome = false;
		// Old rows are cleared before querying, so a failed query leaves no stale matches behind.
		resultTable.removeAll();
		try {
			// Upper-casing both sides makes the match ignore case; the pattern is bound as a
			// parameter, so the user's % wildcards pass straight through to LIKE.
			PreparedStatement st = eg.conn.prepareStatement("select * from itemlist where upper(name) like upper(?)");
			st.setString(1, pat);
			ResultSet rs = st.executeQuery();
			while( rs.next() ){
				count++;
				foundSome = true;
				TableItem ti = new TableItem(resultTable,SWT.NONE);
				// Column 0 shows the match's 1-based position in the result set, not a database
				// id.
				ti.setText(0,count+"");
				// A ~ in stored names is shown as an apostrophe.
				ti.setText(1,rs.getString("name").replaceAll("~", "'"));
				// Kept under the key "lucy", this eqid is what the double-click and menu handlers
				// pass on.
				ti.setData("lucy", rs.getString("eqid"));
				ti.setData("allakid", rs.getInt("allakid"));
			}
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			lblSearchStatus.setText("Search failed.");
			return;
		}
		// foundSome is true exactly when count > 0.
		if( !foundSome ) {
			lblSearchStatus.setText("Zero matches.");
			return;
		}
		lblSearchStatus.setText(count+" Matches found.");
	}
	
	/**
	 * Looks up allakid for the eqid in itemdb on the lucy connection, and num and lucy in itemlist
	 * on conn, reading only the first row of each result. The eqid is concatenated straight into
	 * both SQL strings. The method then opens an ItemShow window.
	 */
	private void showItem(String eqid,boolean useLucy){
		try {
			Statement lucyStatement = eg.lucy.createStatement();
			Statement connStatement = eg.conn.createStatement();
			System.out.println("select * from itemdb where eqid = "+eqid);
			ResultSet allakResult = lucyStatement.executeQuery("select allakid from itemdb where eqid = "+eqid);
			allakResult.next();
			System.out.println("select num,lucy from itemlist where eqid = "+eqid);
			ResultSet connResult = connStatement.executeQuery("select num,lucy from itemlist where eqid = "+eqid);
			connResult.next();
			int allakId = allakResult.getInt("allakid");
			ItemShow show = new ItemShow(getDisplay());
			show.setNum(connResult.getInt("num"));
			// The lucy column is used when useLucy is true, or when allakid is 0 or less (e.g.
			// allakid 0 falls back to lucy). Otherwise it uses an Allakhazam URL built from
			// allakid.
			if( useLucy ) {
				show.useAllakhazam(false);
				show.showItem(connResult.getString("lucy"));
			}else{
				String allakUrl = null;
				if( allakId <= 0 ) {
					show.useAllakhazam(false);
					show.showItem(connResult.getString("lucy"));
				}else{
					show.useAllakhazam(true);
					allakUrl = "http://everquest.allakhazam.com/db/item.html?item="+allakId;
					show.showItem(allakUrl);
				}
			}
			// Everything is closed before show.open, because that call blocks until the ItemShow
			// window is disposed.
			lucyStatement.close();
			allakResult.close();
			connStatement.close();
			connResult.close();
			show.open(getDisplay());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
}
