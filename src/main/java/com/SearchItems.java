/*
 * Builds a window with a "Search Values" group holding filter inputs for an item search: three
 * flag combos (Magic, No Trade, Lore) and a Type combo filled from a fixed list of item types. The
 * combos are created as locals inside createContents, so no code in this class reads what the user
 * picks. open(Display) shows the shell and blocks in its own event loop until the window is
 * disposed, then returns okFlag.
 */
package com;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class SearchItems extends Shell {
	private boolean okFlag = false;
	
	/**
	 * The Type combo lists these entries in array order; the combo gets no default selection, so
	 * its text starts empty.
	 */
	private String [] types = {
            "1H Blunt",
            "1H Slashing",
            "2H Blunt",
            "2H Piercing",
            "2H Slashing",
            "Alcohol",
            "Archery",
            "Armor",
            "Armor Dye",
            "Arrow",
            "Augmentation",
            "Augmentation Distiller",
            "Augmentation Solvent",
            "Bandages",
            "Banners and Fellowships",
            "Book",
            "Brass Instrument",
            "Charm",
            "Coin",
            "Combinable",
            "Compass",
            "Container",
            "Currency",
            "Drink",
            "Fishing Bait",
            "Fishing Pole",
            "Food",
            "Jewelry",
            "Key",
            "Light",
            "Lockpicks",
            "Martial",
            "Misc",
            "Note",
            "Percussion Instrument",
            "Piercing",
            "Poison",
            "Potion",
            "Scroll",
            "Shield",
            "Skull",
            "Stringed Instrument",
            "Throwing",
            "Tome",
            "Unknown #60",
            "Unknown #64",
            "Wind Instrument"};
            
	/**
	 * Create the shell.
	 * @param display
	 */
	public SearchItems(Display display) {
		super(display, SWT.SHELL_TRIM);
		createContents();
	}

	/**
	 * Open the window.
	 * @return boolean
	 */
	public boolean open(Display display) {
		// Runs a local event loop that dispatches events and sleeps when idle, so this call blocks
		// until the shell is closed and disposed and only then hands back okFlag.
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
		setImage(SWTResourceManager.getImage(SearchItems.class, "/images/eqinv.png"));
		setText("Search Item Database");
		setSize(600, 458);
		setLayout(new FormLayout());
		
		Group grpSearchValues = new Group(this, SWT.NONE);
		grpSearchValues.setText("Search Values");
		// Six columns hold three label-and-combo pairs per row: Magic, No Trade and Lore fill the
		// first row, and Type starts the second.
		grpSearchValues.setLayout(new GridLayout(6, false));
		FormData fd_grpSearchValues = new FormData();
		// The group runs from 8 px below the top to a fixed 205 px from the top, and 8 px in from
		// each side, so it widens with the shell but keeps its height.
		fd_grpSearchValues.bottom = new FormAttachment(0, 205);
		fd_grpSearchValues.right = new FormAttachment(100, -8);
		fd_grpSearchValues.top = new FormAttachment(0, 8);
		fd_grpSearchValues.left = new FormAttachment(0, 8);
		grpSearchValues.setLayoutData(fd_grpSearchValues);
		
		Label lblMagic = new Label(grpSearchValues, SWT.NONE);
		lblMagic.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMagic.setText("Magic:");
		
		Combo magicCombo = new Combo(grpSearchValues, SWT.NONE);
		// "*" is listed first and selected below, so each flag starts unfiltered; the combo is not
		// read-only, so other text can also be typed.
		magicCombo.setItems(new String[] {"*", "NO", "YES"});
		magicCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		magicCombo.select(0);
		
		Label lblNoTrade = new Label(grpSearchValues, SWT.NONE);
		lblNoTrade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNoTrade.setText("No Trade:");
		
		Combo noTradeCombo = new Combo(grpSearchValues, SWT.NONE);
		noTradeCombo.setItems(new String[] {"*", "NO", "YES"});
		noTradeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		noTradeCombo.select(0);
		
		Label lblLore = new Label(grpSearchValues, SWT.NONE);
		lblLore.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLore.setText("Lore:");
		
		Combo loreCombo = new Combo(grpSearchValues, SWT.NONE);
		loreCombo.setItems(new String[] {"*", "NO", "YES"});
		loreCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		loreCombo.select(0);
		
		Label lblType = new Label(grpSearchValues, SWT.NONE);
		lblType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblType.setText("Type:");
		
		Combo typeCombo = new Combo(grpSearchValues, SWT.NONE);
		typeCombo.setItems(types);
		typeCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Four empty labels fill the rest of the second row: the Type label and combo take 2 of
		// its 6 cells, leaving 4.
		new Label(grpSearchValues, SWT.NONE);
		new Label(grpSearchValues, SWT.NONE);
		new Label(grpSearchValues, SWT.NONE);
		new Label(grpSearchValues, SWT.NONE);

	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
