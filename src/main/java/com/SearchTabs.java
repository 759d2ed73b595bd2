/*
 * Searches a set of tabs for a text pattern and shows the hits as a three-level tree: section,
 * then key, then one row per matching line. The caller supplies the tabs through setTabs.
 * searchAll, started by Enter in the pattern box or by the Go button, asks each tab's TabInterface
 * control to run the search and rebuilds the tree from the results. A resize listener on the
 * results group keeps the tree filling the group and gives the Item Found column all width left
 * over by the two fixed columns.
 */
package com;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class SearchTabs extends Shell {
	private boolean okFlag = false;
	private Text pattern;
	private Tree resultTree;
	private TreeColumn trclmnCharacter;
	private TreeColumn trclmnItemFound;
	private Group grpResults;
	private TreeColumn trclmnServer;
	private Button btnClose;
	/**
	 * This stays null until setTabs is called, and searchAll iterates it directly, so setTabs must
	 * run before the user can search.
	 */
	private CTabItem[] tabs = null;
	
	/**
	 * Create the shell.
	 * @param display
	 */
	public SearchTabs(Display display) {
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(SearchTabs.class, "/images/eqinv.png"));
		createContents();
	}

	/**
	 * Open the window.
	 * @return boolean
	 */
	public boolean open(Display display) {
		// Blocks in a local event loop until the shell is disposed, then returns okFlag.
		open();
		while (!isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		return okFlag;
		
	}

	public void setTabs(CTabItem[] tabs) {
		this.tabs = tabs;
	}
	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setText("Search Tabs");
		setSize(551, 465);
		setLayout(new FormLayout());
		
		Group grpSearch = new Group(this, SWT.NONE);
		grpSearch.setText("Search");
		grpSearch.setLayout(new FormLayout());
		FormData fd_grpSearch = new FormData();
		fd_grpSearch.bottom = new FormAttachment(0, 70);
		fd_grpSearch.right = new FormAttachment(100, -12);
		fd_grpSearch.top = new FormAttachment(0, 12);
		fd_grpSearch.left = new FormAttachment(0, 12);
		grpSearch.setLayoutData(fd_grpSearch);
		
		Label lblPattern = new Label(grpSearch, SWT.NONE);
		FormData fd_lblPattern = new FormData();
		fd_lblPattern.top = new FormAttachment(20);
		fd_lblPattern.left = new FormAttachment(0, 12);
		lblPattern.setLayoutData(fd_lblPattern);
		lblPattern.setText("Pattern:");
		
		pattern = new Text(grpSearch, SWT.BORDER);
		pattern.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter in the pattern box starts the same search as the Go button.
				if (e.character == '\r')
					searchAll();
				}
		});
		FormData fd_pattern = new FormData();
		fd_pattern.top = new FormAttachment(lblPattern, 0, SWT.TOP);
		fd_pattern.left = new FormAttachment(lblPattern, 6);
		pattern.setLayoutData(fd_pattern);
		
		Button btnGo = new Button(grpSearch, SWT.NONE);
		btnGo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				searchAll();
			}
		});
		fd_pattern.right = new FormAttachment(btnGo, -6);
		FormData fd_btnGo = new FormData();
		fd_btnGo.top = new FormAttachment(pattern, 0, SWT.TOP);
		fd_btnGo.right = new FormAttachment(100, -12);
		fd_btnGo.left = new FormAttachment(100, -61);
		btnGo.setLayoutData(fd_btnGo);
		btnGo.setText("Go");
		
		grpResults = new Group(this, SWT.NONE);
		grpResults.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpResults.getClientArea();
				// Item Found gets the client width minus the tree's trim, 2 px and the Server and
				// Char/Guild widths; e.g. a 500 px area with 4 px trim and columns of 100 and 80
				// gives 500-4-2-180 = 314 px.
				int width = area.width - resultTree.computeTrim(0,0,0,0).width - 2;
				int staticColumnWidth = trclmnServer.getWidth();
				staticColumnWidth += trclmnCharacter.getWidth();
				width -= staticColumnWidth;
				Point oldSize = resultTree.getSize();
				// When shrinking, the column is narrowed before the tree, and when growing, the
				// tree is widened first, so the column never becomes wider than the tree during
				// the change.
				if (oldSize.x > area.width) {
					trclmnItemFound.setWidth(width);
					resultTree.setSize(area.width, area.height);
				}
				else {
					resultTree.setSize (area.width, area.height);
					trclmnItemFound.setWidth(width);
				}
			}
		});
		grpResults.setText("Results");
		grpResults.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpResults = new FormData();
		fd_grpResults.right = new FormAttachment(100, -12);
		fd_grpResults.top = new FormAttachment(grpSearch, 6);
		fd_grpResults.left = new FormAttachment(grpSearch, 0, SWT.LEFT);
		grpResults.setLayoutData(fd_grpResults);
		
		resultTree = new Tree(grpResults, SWT.BORDER | SWT.FULL_SELECTION);
		resultTree.setHeaderVisible(true);
		resultTree.setLinesVisible(true);
		
		// Server and Char/Guild keep their set widths of 100 and 80 px; only Item Found is resized
		// to fill the rest.
		trclmnServer = new TreeColumn(resultTree, SWT.NONE);
		trclmnServer.setWidth(100);
		trclmnServer.setText("Server");
		
		trclmnCharacter = new TreeColumn(resultTree, SWT.NONE);
		trclmnCharacter.setWidth(80);
		trclmnCharacter.setText("Char/Guild");
		
		trclmnItemFound = new TreeColumn(resultTree, SWT.NONE);
		trclmnItemFound.setWidth(100);
		trclmnItemFound.setText("Item Found");
		
		btnClose = new Button(this, SWT.NONE);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		// The results group stops 43 px above the bottom, leaving room for the 25 px Close button
		// and its 12 px margin.
		fd_grpResults.bottom = new FormAttachment(100, -43);
		FormData fd_btnClose = new FormData();
		fd_btnClose.top = new FormAttachment(100, -37);
		fd_btnClose.bottom = new FormAttachment(100, -12);
		fd_btnClose.right = new FormAttachment(100, -12);
		fd_btnClose.left = new FormAttachment(100, -85);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");

	}
	private void searchAll() {
		String s;
		String lines[];
		// An empty pattern returns early and leaves the previous results in place.
		if (pattern.getText().length() <= 0)
			return;
		resultTree.removeAll();
		for (int i = 0; i < tabs.length; i++) {
			// Each tab's control must implement TabInterface, or the cast throws.
			TabInterface ti = (TabInterface) tabs[i].getControl();
			s = ti.doSearch(pattern.getText());
			// Three tree levels: the section goes in column 0 of a top item, the key in column 1
			// of its child, and each result line in column 2 of a grandchild.
			TreeItem server = new TreeItem(resultTree, SWT.NONE);
			server.setText(ti.getSection());
			TreeItem name = new TreeItem(server, SWT.NONE);
			name.setText(1, ti.getKey());
			lines = null;
			// A null result leaves the key node with no children, so that tab still appears with
			// no matches listed.
			if (s != null) {
				lines = s.split("\n");
				for (int x = 0; x < lines.length; x++) {
					TreeItem treeItem = new TreeItem(name, SWT.NONE);
					treeItem.setText(2, lines[x]);
				}
			}
		}
		TreeItem[] trees = resultTree.getItems();
		TreeItem[] chd;
		// Every section and key node is expanded, so all matched lines show without clicking.
		for (int i = 0; i < trees.length; i++) {
			chd = trees[i].getItems();
			trees[i].setExpanded(true);
			if (chd.length > 0)
				for (int z = 0; z < chd.length; z++)
					chd[z].setExpanded(true);
		}
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
