/*
 * Lets the user build a single-condition query on the itemdb table by picking a field, an operator
 * and a value, then pressing SET to write the query into a text area. The field list and each
 * field's numeric-or-text flag come from ColumnNames, matched by combo index; choosing a field
 * swaps the operator list, shows the field's description and enables the inputs. A key filter on
 * the value box allows only digits and a few editing keys for numeric fields. The AND, OR and
 * Search buttons have empty handlers; Close disposes the shell, which ends the event loop in
 * open(Display).
 */
package com;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class SearchItemsx extends Shell {
	private boolean okFlag = false;
	private Text valueText;
	private Combo fieldCombo;
	private Text searchText;
	/**
	 * Shared global instance; here only its columnDesc lookup is used, to fetch the chosen field's
	 * description.
	 */
	private EqGlobal eg = EqGlobal.getInstance();
	private Label columnDescr;
	private Combo actionCombo;
	/**
	 * Operators offered for numeric fields; strActions below serve text fields, adding LIKE and
	 * leaving out the ordering operators.
	 */
	String[] intActions = {"=","<", ">", "!=", "<=", ">="};
	String[] strActions = {"=","!=","LIKE"};
	
	/**
	 * Create the shell.
	 * @param display
	 */
	public SearchItemsx(Display display) {
		// createContents must run first, since fieldCombo only exists once it has been built
		// there.
		super(display, SWT.SHELL_TRIM);
		createContents();
		loadFieldCombo();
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

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		setImage(SWTResourceManager.getImage(SearchItemsx.class, "/images/eqinv.png"));
		setText("Search Item Database");
		setSize(715, 503);
		setLayout(new FormLayout());
		
		Group group = new Group(this, SWT.NONE);
		group.setText("Search");
		group.setLayout(new FormLayout());
		FormData fd_group = new FormData();
		fd_group.right = new FormAttachment(100, -8);
		fd_group.top = new FormAttachment(0, 8);
		fd_group.left = new FormAttachment(0, 8);
		group.setLayoutData(fd_group);
		
		Group grpResults = new Group(this, SWT.NONE);
		// The search group's bottom follows the results group, which is pinned 245 px from the top
		// further down, so the search area keeps a fixed height.
		fd_group.bottom = new FormAttachment(grpResults, -6);
		grpResults.setText("Results");
		grpResults.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpResults = new FormData();
		fd_grpResults.right = new FormAttachment(group, 0, SWT.RIGHT);
		
		fieldCombo = new Combo(group, SWT.READ_ONLY);
		fieldCombo.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// With no field chosen there is nothing to type-check against, so the operator and
				// value inputs are disabled and the description is cleared.
				if (fieldCombo.getSelectionIndex() < 0) {
					actionCombo.setEnabled(false);
					valueText.setEnabled(false);
					columnDescr.setText("");
					return;
				}
				String fieldName = fieldCombo.getText();
				// If no description is found, the label keeps the text it showed for the previous
				// field.
				String description = eg.columnDesc.getString("ColumnDescr"  , fieldName);
				if (description != null) 
					columnDescr.setText(description);
				// switch action fields depending on field type
				
				if (ColumnNames.fieldType[fieldCombo.getSelectionIndex()]) {
					actionCombo.setItems(intActions);
					String text = valueText.getText();
					// On switching to a numeric field, a value holding any non-digit is cleared:
					// "12" survives, while "12a" or "abc" becomes empty.
					for (int i = 0 ; i < text.length() ; i++) {
						if (!Character.isDigit(text.charAt(i))) {
							valueText.setText("");
							break;
						}
					}
				} else {
					actionCombo.setItems(strActions);
				}
					
				actionCombo.setEnabled(true);
				valueText.setEnabled(true);
			}
		});
		FormData fd_fieldCombo = new FormData();
		fd_fieldCombo.right = new FormAttachment(0, 150);
		
		fd_fieldCombo.top = new FormAttachment(0, 5);
		fd_fieldCombo.left = new FormAttachment(0, 5);
		fieldCombo.setLayoutData(fd_fieldCombo);
		
		
		actionCombo = new Combo(group, SWT.READ_ONLY);
		actionCombo.setEnabled(false);
		FormData fd_actionCombo = new FormData();
		fd_actionCombo.left = new FormAttachment(fieldCombo, 6);
		fd_actionCombo.right = new FormAttachment(0, 215);
		fd_actionCombo.top = new FormAttachment(0, 5);
		actionCombo.setLayoutData(fd_actionCombo);
		actionCombo.setItems(intActions);
		
		
		valueText = new Text(group, SWT.BORDER);
		valueText.setEnabled(false);
		valueText.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Each key is rejected by default; with no field selected nothing gets through, a
				// text field accepts any key, and a numeric field accepts only digits, Backspace
				// and the Left and Right arrows.
				e.doit = false;
				if (fieldCombo.getSelectionIndex() == -1)
					return;
				if (!ColumnNames.fieldType[fieldCombo.getSelectionIndex()]) {
					e.doit = true;
					return;
				}
				if (Character.isDigit(e.character) || e.keyCode == SWT.BS || e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT) {
					e.doit = true;
				}
			}
		});
		FormData fd_valueText = new FormData();
		fd_valueText.left = new FormAttachment(actionCombo, 6);
		fd_valueText.right = new FormAttachment(100, -8);
		fd_valueText.top = new FormAttachment(actionCombo, 0, SWT.TOP);
		valueText.setLayoutData(fd_valueText);
		
		searchText = new Text(group, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		FormData fd_searchText = new FormData();
		fd_searchText.bottom = new FormAttachment(100, -8);
		fd_searchText.right = new FormAttachment(100, -8);
		fd_searchText.left = new FormAttachment(fieldCombo, 0, SWT.LEFT);
		searchText.setLayoutData(fd_searchText);
		
		Button btnAnd = new Button(group, SWT.NONE);
		btnAnd.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				
			}
		});
		FormData fd_btnAnd = new FormData();
		btnAnd.setLayoutData(fd_btnAnd);
		btnAnd.setText("AND");
		
		Button btnOr = new Button(group, SWT.NONE);
		btnOr.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				
			}
		});
		FormData fd_btnOr = new FormData();
		// OR sits just left of AND: its left edge is 66 px before AND's left and its right edge 6
		// px before it, giving a 60 px button with a 6 px gap; SET repeats this left of OR.
		fd_btnOr.left = new FormAttachment(btnAnd, -66, SWT.LEFT);
		fd_btnOr.right = new FormAttachment(btnAnd, -6);
		fd_btnOr.top = new FormAttachment(btnAnd, 0, SWT.TOP);
		btnOr.setLayoutData(fd_btnOr);
		btnOr.setText("OR");
		
		Button btnSet = new Button(group, SWT.NONE);
		// The query area fills from 6 px below the SET button down to 8 px above the group's
		// bottom.
		fd_searchText.top = new FormAttachment(btnSet, 6);
		btnSet.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (fieldCombo.getSelectionIndex() < 0)
					return;
				// Text values are wrapped in single quotes and numeric ones are inserted bare, so
				// a text field F with = and abc gives "select * from itemdb where F = 'abc' ", and
				// a numeric one with >= and 10 gives "... F >= 10 "; each press replaces the whole
				// text.
				if (!ColumnNames.fieldType[fieldCombo.getSelectionIndex()]) {
				searchText.setText("select * from itemdb where " + fieldCombo.getText() + " " + actionCombo.getText() + " '" + valueText.getText() + "' ");
				} else {
					searchText.setText("select * from itemdb where " + fieldCombo.getText() + " " + actionCombo.getText() + " " + valueText.getText() + " ");					
				}
			}
		});
		FormData fd_btnSet = new FormData();
		fd_btnSet.left = new FormAttachment(btnOr, -66, SWT.LEFT);
		fd_btnSet.right = new FormAttachment(btnOr, -6);
		fd_btnSet.top = new FormAttachment(btnOr, 0, SWT.TOP);
		btnSet.setLayoutData(fd_btnSet);
		btnSet.setText("SET");
		
		Button btnSearch = new Button(group, SWT.NONE);
		btnSearch.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				
			}
		});
		FormData fd_btnSearch = new FormData();
		
		columnDescr = new Label(group, SWT.BORDER);
		// Both Search and AND run from 6 px to 31 px below the description label, so they are 25
		// px tall; Search spans 80 px from the label's left edge, while AND spans the last 60 px
		// up to its right edge.
		fd_btnSearch.bottom = new FormAttachment(columnDescr, 31, SWT.BOTTOM);
		fd_btnSearch.top = new FormAttachment(columnDescr, 6);
		fd_btnSearch.right = new FormAttachment(columnDescr, 80);
		fd_btnSearch.left = new FormAttachment(columnDescr, 0, SWT.LEFT);
		btnSearch.setLayoutData(fd_btnSearch);
		btnSearch.setText("Search");
		fd_btnAnd.left = new FormAttachment(columnDescr, -60);
		fd_btnAnd.right = new FormAttachment(columnDescr, 0, SWT.RIGHT);
		fd_btnAnd.bottom = new FormAttachment(columnDescr, 31, SWT.BOTTOM);
		fd_btnAnd.top = new FormAttachment(columnDescr, 6);
		
		FormData fd_columnDescr = new FormData();
		fd_columnDescr.right = new FormAttachment(100, -8);
		fd_columnDescr.top = new FormAttachment(fieldCombo, 6);
		fd_columnDescr.left = new FormAttachment(fieldCombo, 0, SWT.LEFT);
		columnDescr.setLayoutData(fd_columnDescr);
		// The results group starts at a fixed 245 px, and its bottom is set to 6 px above the
		// Close button further down.
		fd_grpResults.top = new FormAttachment(0, 245);
		fd_grpResults.left = new FormAttachment(0, 8);
			
		grpResults.setLayoutData(fd_grpResults);
		
		Button btnClose = new Button(this, SWT.NONE);
		fd_grpResults.bottom = new FormAttachment(btnClose, -6);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -8);
		// Close is 75 px wide, right-aligned with the results group, and 25 px tall, sitting 8 px
		// above the shell's bottom edge.
		fd_btnClose.left = new FormAttachment(grpResults, -75);
		fd_btnClose.right = new FormAttachment(grpResults, 0, SWT.RIGHT);
		fd_btnClose.top = new FormAttachment(100, -33);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");

	}
	
	private void loadFieldCombo() {
		// Clears the combo and refills it in fieldList order without selecting anything, so the
		// operator and value inputs stay disabled until a field is chosen.
		fieldCombo.removeAll();
		for (int i = 0; i < ColumnNames.fieldList.length; i++)
			fieldCombo.add(ColumnNames.fieldList[i]);
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
