/*
 * Asks for a spell list filename in a small window with an editable combo preset to one entry,
 * plus Select and Cancel buttons. open(Display) blocks in its own event loop until the window is
 * disposed. It then returns the combo text captured on Select, or null after Cancel or closing.
 */
package com;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SpellFilename extends Shell {
	private String name=null;
	private Combo spellFileCombo;

	public SpellFilename(Display display) {
		super(display, SWT.SHELL_TRIM);		
		createContents();
	}

	/**
	 * Returns only once close() has disposed the shell.
	 */
	public String open(Display display) {
		open();
		while(!isDisposed()) {
		    if(!display.readAndDispatch())
		        display.sleep();
		}
		return name;
	}

	@Override
	protected void checkSubclass() {
		
	}

	protected void createContents() {
		setText("Spell List Filename");
		setSize(368, 121);
		setLayout(new FormLayout());
		
		Label lblSpellFilename = new Label(this, SWT.NONE);
		FormData fd_lblSpellFilename = new FormData();
		fd_lblSpellFilename.top = new FormAttachment(0, 8);
		fd_lblSpellFilename.left = new FormAttachment(0, 8);
		lblSpellFilename.setLayoutData(fd_lblSpellFilename);
		lblSpellFilename.setText("Spell Filename:");
		
		// Without SWT.READ_ONLY the combo accepts typed text, so the result can be any string,
		// including an empty one.
		spellFileCombo = new Combo(this, SWT.NONE);
		spellFileCombo.setItems(new String[] {"spelldata_Live_2012-04-10_18:55:29.txt.gz"});
		FormData fd_spellFileCombo = new FormData();
		fd_spellFileCombo.top = new FormAttachment(lblSpellFilename, 0, SWT.TOP);
		fd_spellFileCombo.left = new FormAttachment(lblSpellFilename, 6);
		spellFileCombo.setLayoutData(fd_spellFileCombo);
		spellFileCombo.select(0);
		
		Button btnSelect = new Button(this, SWT.NONE);
		btnSelect.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// getText gives the edit field's contents, which need not match a listed item.
				name=spellFileCombo.getText();
				close();
			}
		});
		FormData fd_btnSelect = new FormData();
		// Places Select 8 px from the bottom-left corner, 25 px tall (from -33 to -8) and 79 px
		// wide (from 8 to 87).
		fd_btnSelect.bottom = new FormAttachment(100, -8);
		fd_btnSelect.right = new FormAttachment(0, 87);
		fd_btnSelect.top = new FormAttachment(100, -33);
		fd_btnSelect.left = new FormAttachment(0, 8);
		btnSelect.setLayoutData(fd_btnSelect);
		btnSelect.setText("Select");
		
		Button btnCancel = new Button(this, SWT.NONE);
		// Ties the combo's right edge to Cancel's right edge, so the combo widens with the window.
		fd_spellFileCombo.right = new FormAttachment(btnCancel, 0, SWT.RIGHT);
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnCancel = new FormData();
		// The top sits 25 px above Select's bottom and the bottom matches it, putting Cancel in
		// the same row and at the same height.
		fd_btnCancel.top = new FormAttachment(btnSelect, -25);
		fd_btnCancel.bottom = new FormAttachment(btnSelect, 0, SWT.BOTTOM);
		fd_btnCancel.right = new FormAttachment(100, -8);
		fd_btnCancel.left = new FormAttachment(100, -87);
		btnCancel.setLayoutData(fd_btnCancel);
		btnCancel.setText("Cancel");
	}
}
