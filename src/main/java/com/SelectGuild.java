/*
 * Shows a picker window that lists the shared guild store as a tree, with sections at the top
 * level and their keys beneath. The constructor creates the widgets and then loads the tree.
 * open(Display) loops over display events until the shell is disposed and returns the stored name.
 * That name is "section:key" for a child, the bare section after a Yes on a top-level item, or
 * null after Cancel or closing the window.
 */
package com;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class SelectGuild extends Shell {
	private String name=null;
	private Tree guildTree;
	private EqGlobal eg=EqGlobal.getInstance();
	
	public SelectGuild(Display display) {
		super(display, SWT.SHELL_TRIM);		
		setImage(SWTResourceManager.getImage(SelectGuild.class, "/images/eqinv.png"));
		createContents();
		loadGuilds();
	}

	/**
	 * Returns only after close() has disposed the window, so name holds its final value.
	 */
	public String open(Display display) {
		open();
		while(!isDisposed()) {
		    if(!display.readAndDispatch())
		        display.sleep();
		}
		return name;
	}

	/**
	 * An empty override stops SWT from rejecting this Shell subclass when it is constructed.
	 */
	@Override
	protected void checkSubclass() {
		
	}

	protected void createContents() {
		setText("Select Guild");
		setSize(268, 300);
		setLayout(new GridLayout(2, false));
		guildTree = new Tree(this, SWT.BORDER|SWT.FULL_SELECTION);
		guildTree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				if( guildTree.getSelectionCount()>0 ) {
					TreeItem[] sel=guildTree.getSelection();
					TreeItem ti=sel[0];
					TreeItem p=ti.getParentItem();
					// A double-click on a section row does nothing here, so only leaf entries
					// close the window this way.
					if( p==null )
						return;
					else {
						name=p.getText()+":"+ti.getText();
						SelectGuild.this.close();
					}
				}
			}
		});
		guildTree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		
		Composite composite=new Composite(this, SWT.NONE);
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		
		Button btnSelect=new Button(composite, SWT.NONE);
		btnSelect.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if( guildTree.getSelectionCount()>0 ) {
					TreeItem[] sel=guildTree.getSelection();
					TreeItem ti=sel[0];
					TreeItem p=ti.getParentItem();
					if( p==null ) {
						// Choosing a whole section needs a Yes; any No answer returns early and
						// the window stays open.
						MessageBox mb=new MessageBox(getShell(), SWT.YES|SWT.NO|SWT.ICON_INFORMATION);
						mb.setText("User Action");
						mb.setMessage("Load all characters on this server?");
						int ret=mb.open();
						if( ret==SWT.NO )
							return;
						// A section pick stores just the section text, with no colon, so callers
						// can tell it apart from "section:key".
						name=ti.getText();
					} else {
						name=p.getText()+":"+ti.getText();
					}
					SelectGuild.this.close();
				}
			}
		});
		btnSelect.setBounds(0, 0, 75, 25);
		btnSelect.setText("Select");
		
		Button btnCancel=new Button(composite, SWT.NONE);
		btnCancel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				SelectGuild.this.close();
			}
		});
		btnCancel.setBounds(0, 0, 75, 25);
		btnCancel.setText("Cancel");
		
	}
	
	private void loadGuilds() {
		// Removes all existing items before adding new ones, so repeated calls do not duplicate
		// rows.
		Object[] secs=eg.guilds.getSectionNames();
		guildTree.removeAll();
		for( int i=0; i<secs.length; i++ ) {
			Object[] keys=eg.guilds.getSectionKeys(secs[i]);
			TreeItem p=new TreeItem(guildTree, SWT.NONE);
			p.setText((String) secs[i]);
			for( int j=0; j<keys.length; j++ ) {
				TreeItem c=new TreeItem(p, SWT.NONE);
				c.setText((String) keys[j]);
			}
		}
		// Expands each section so its keys are visible as soon as the window opens.
		TreeItem[] tis=guildTree.getItems();
		for( TreeItem ti:tis )
			ti.setExpanded(true);
	}
}
