/*
 * Provides a window that searches the spelllist table for names matching a pattern the user types,
 * ignoring case, and shows the matches in a two-column table. Pressing Enter in the pattern box or
 * clicking Go runs doSearch. doSearch clears the table, queries the shared connection held by
 * EqGlobal, adds one numbered row per match and sets the status label. Each row carries a link
 * built from the row's eqid; double-clicking a row passes that link to an ItemShow window. Print
 * sends the table to ResultsPDF, and open(Display) runs its own event loop until the window is
 * disposed.
 */
package com;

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

public class FindSpell extends Shell {

	private boolean okFlag = false;
	/**
	 * Shared holder supplying the JDBC connection conn and the format string spellUrl that
	 * doSearch uses.
	 */
	private EqGlobal eg = EqGlobal.getInstance();
	private Text searchText;
	private Label lblSearchStatus;
	private Table resultTable;
	private Group grpResults;
	private TableColumn tblclmnNum;
	private TableColumn tblclmnName;
	
	
	public FindSpell(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(FindSpell.class, "/images/eqinv.png"));
		createContents();
		// Focus can only be set after createContents has created searchText, so the user can type
		// a pattern as soon as the window appears.
		searchText.setFocus();
	}
	
	/**
	 * Blocks the caller by dispatching display events, sleeping when none are queued, until this
	 * window is disposed; only then does it return okFlag.
	 */
	public boolean open(Display display) {
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return okFlag;
	}

	/**
	 * Create contents of the dialog.
	 */
	protected void createContents() {
		setText("Spell Search Results");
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
		// Pins Close 8 px from the bottom-right corner at 60 by 25 px: the left offset of -68
		// minus the right offset of -8 gives 60, and -33 minus -8 gives 25.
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
				// The PDF title uses the pattern box's current text, which can differ from the
				// pattern that filled the table if it was edited after searching.
				ResultsPDF.print(getShell(), resultTable, "Spell search: " + searchText.getText(), "spells.pdf");
			}
		});
		FormData fd_btnPrint = new FormData();
		fd_btnPrint.right = new FormAttachment(0, 68);
		fd_btnPrint.top = new FormAttachment(btnClose, 0, SWT.TOP);
		fd_btnPrint.left = new FormAttachment(0, 8);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("Print");
		
		Group grpSearch = new Group(this, SWT.NONE);
		grpSearch.setText("Search");
		grpSearch.setLayout(new FormLayout());
		FormData fd_grpSearch = new FormData();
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
				// Hit enter.
				if(e.character == SWT.CR) {
					doSearch();
				}
			}
		});
		FormData fd_searchText = new FormData();
		// Places the box's top at 20 percent of the search group's height rather than at a fixed
		// offset.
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
		// The right edge of searchText is attached here because btnGo must exist before it can be
		// an attachment target.
		fd_searchText.right = new FormAttachment(btnGo, -6);
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				doSearch();
			}
		});
		
		FormData fd_btnGo = new FormData();
		// Attaching the left side to the hint label at -50 places it 50 px before the label's
		// right edge, so Go is 50 px wide and lines up with that edge.
		fd_btnGo.left = new FormAttachment(lblUsePercentSymbol, -50);
		fd_btnGo.right = new FormAttachment(lblUsePercentSymbol, 0, SWT.RIGHT);
		fd_btnGo.top = new FormAttachment(searchText, 0, SWT.TOP);
		btnGo.setLayoutData(fd_btnGo);
		btnGo.setText("Go");
		
		lblSearchStatus = new Label(this, SWT.NONE);
		lblSearchStatus.setAlignment(SWT.CENTER);
		FormData fd_lblSearchStatus = new FormData();
		// A strip 15 px tall whose bottom lines up with Close, running from 6 px right of Print to
		// 292 px right of it.
		fd_lblSearchStatus.top = new FormAttachment(btnClose, -15);
		fd_lblSearchStatus.bottom = new FormAttachment(btnClose, 0, SWT.BOTTOM);
		fd_lblSearchStatus.right = new FormAttachment(btnPrint, 292, SWT.RIGHT);
		fd_lblSearchStatus.left = new FormAttachment(btnPrint, 6);
		lblSearchStatus.setLayoutData(fd_lblSearchStatus);
		
		grpResults = new Group(this, SWT.NONE);
		grpResults.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Lets the Name column take all remaining width: client width minus table trim
				// minus 2 minus the Num width. For example, 420 - 4 - 2 - 50 leaves 364.
				Rectangle area = grpResults.getClientArea();
				int width = area.width - resultTable.computeTrim(0, 0, 0, 0).width - 2;
				int staticColumnWidth = tblclmnNum.getWidth();
				width -= staticColumnWidth;
				Point oldSize = resultTable.getSize();
				// When the area shrinks, the column is narrowed before the table, and when it
				// grows, the table is widened first, so the column never outgrows the table during
				// the change.
				if (oldSize.x > area.width) {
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
		resultTable.setToolTipText("Double click to veiw Lucy web page.");
		resultTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Acts only when a row is selected, and uses the first selected row.
				if(resultTable.getSelectionCount() > 0) {
					TableItem ti = resultTable.getSelection()[0];
					// Reads the link that doSearch stored on the row under the key "lucy".
					String url = (String)ti.getData("lucy");
					ItemShow is = new ItemShow(getDisplay());
					is.showItem(url);
					is.open(getDisplay());
				}
			}
		});
		resultTable.setHeaderVisible(true);
		resultTable.setLinesVisible(true);
		
		tblclmnNum = new TableColumn(resultTable, SWT.NONE);
		tblclmnNum.setWidth(50);
		tblclmnNum.setText("Num");
		
		tblclmnName = new TableColumn(resultTable, SWT.NONE);
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");

	}	

	/**
	 * Execute spell search.
	 */
	private void doSearch() {
		String pat = searchText.getText();	// Search pattern from text box.
		// An empty pattern returns at once, leaving the existing rows and status text as they
		// were.
		if(pat == null || pat.length() <= 0) {
			return;
		}
		int count = 0;
		boolean foundSome = false;
		// Rows are cleared before the query, so a failed query leaves an empty table and the
		// status reads "Search failed."
		resultTable.removeAll();
		
		try {
			// Both sides are upper-cased, so the match ignores case. The pattern is bound as a
			// parameter, so SQL LIKE wildcards the user types (% for any run, _ for one character)
			// still apply.
			PreparedStatement st = eg.conn.prepareStatement("select * from spelllist where upper(name) like upper(?)");
			st.setString(1, pat);
			ResultSet rs = st.executeQuery();

			while(rs.next()) {
				count++;
				foundSome = true;
				TableItem ti = new TableItem(resultTable, SWT.NONE);
				// Row numbers start at 1 and follow the order in which the result set returns
				// rows.
				ti.setText(0, "" + count);
				// Stored names hold ~ where an apostrophe was, so every ~ is turned back into '
				// for display.
				ti.setText(1, rs.getString("name").replaceAll("~", "'"));	// Don't forget single quotes must be replaced back.
				// spellUrl is a format string with one integer slot, filled with the spell's eqid.
				ti.setData("lucy", String.format(eg.spellUrl, rs.getInt("eqid")));
			} 
			rs.close();
			st.close();
		} catch (SQLException e) {
			e.printStackTrace();
			lblSearchStatus.setText("Search failed.");
			return;
		}

		// foundSome is true exactly when count is above zero, so either one selects the status
		// message.
		if(!foundSome) {
			lblSearchStatus.setText("Zero matches.");
		} else {
			lblSearchStatus.setText(count + " Matches found.");
		}
	}
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
