/*
 * A window for editing the character list kept in the shared EqGlobal characters store. In that
 * store each section is a server, each key is a character name, and each value is
 * "inventoryPath,spellBookPath". Server choices come from serverlist.txt in the working directory,
 * and the tree is built from the store's sections and keys. Clicking a tree row copies its data
 * into the edit fields. Add, Update, Delete and Delete Server change the store, write it to disk
 * at once with a comment header, and then refresh the tree or clear the fields. open(Display)
 * blocks in the event loop until the shell is disposed.
 */
package com;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.wb.swt.SWTResourceManager;

/*
 * CharacterScreen
 * 
 * Show a list of the characters stored in the characters ini file.
 */
public class CharacterScreen extends Shell
{
	private boolean okFlag = false;
	private Tree charTree;
	private Combo serverCombo;
	private Text charName;
	private Text invFile;
	/**
	 * Shared singleton. Its characters store is read and rewritten here, and its "lastdir"
	 * preference is shared by both browse buttons.
	 */
	private EqGlobal eg = EqGlobal.getInstance();
	private Text spellBook;

	/**
	 * Create the shell.
	 * 
	 * @param display
	 */
	public CharacterScreen(Display display)
	{
		super(display, SWT.SHELL_TRIM);
		setImage(SWTResourceManager.getImage(CharacterScreen.class, "/images/eqinv.png"));
		// Must run before the two loaders, because they fill serverCombo and charTree, which
		// createContents creates.
		createContents();
		loadServers();
		loadCharacters();
	}

	public boolean open(Display display)
	{
		// Runs the SWT event loop until the shell is disposed, for example through the Close
		// button's close() call, so the caller does not regain control before then.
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

	/**
	 * Create contents of the shell.
	 */
	protected void createContents()
	{
		setText("EverQuest Characters");
		setSize(611, 400);
		setLayout(new FormLayout());

		Group grpCharacters = new Group(this, SWT.NONE);
		grpCharacters.setText("Characters");
		grpCharacters.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpCharacters = new FormData();
		fd_grpCharacters.right = new FormAttachment(0, 205);
		fd_grpCharacters.top = new FormAttachment(0, 5);
		fd_grpCharacters.left = new FormAttachment(0, 8);
		grpCharacters.setLayoutData(fd_grpCharacters);

		charTree = new Tree(grpCharacters, SWT.BORDER | SWT.FULL_SELECTION);
		// Top-level rows are servers and child rows are characters. A character's stored value is
		// split on commas. For example, "inv.txt,spells.txt" gives both paths, while "inv.txt,"
		// gives only parts[0], because split drops trailing empty strings, so the spell book field
		// is cleared.
		charTree.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				if (charTree.getSelectionCount() > 0)
				{
					TreeItem ti = charTree.getSelection()[0];
					TreeItem parent = ti.getParentItem();
					if (parent != null)
					{
						String value = eg.characters.getString(parent.getText(), ti.getText());
						// The combo is read-only, so this only selects an entry when the server
						// appears in the list from serverlist.txt. The Add, Update and Delete
						// handlers rely on that selection through getSelectionIndex.
						serverCombo.setText(parent.getText());
						charName.setText(ti.getText());
						String parts[] = value.split(",");
						invFile.setText(parts[0]);
						if (parts.length > 1)
							spellBook.setText(parts[1]);
						else
							spellBook.setText("");
					}
					else
					{
						// A server row fills only the server, so the character fields start empty
						// for a new entry.
						serverCombo.setText(ti.getText());
						charName.setText("");
						invFile.setText("");
						spellBook.setText("");
					}
				}
			}
		});

		Menu menu = new Menu(charTree);
		charTree.setMenu(menu);

		MenuItem mntmDeleteServer = new MenuItem(menu, SWT.NONE);
		mntmDeleteServer.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				// Confirms before checking the selection; the section removed is the selected
				// server, or the server of the selected character.
				MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
				mb.setText("User Action");
				mb.setMessage("Delete selected server and all characters in it?");
				if (mb.open() == SWT.YES)
				{
					// The selection is checked only after confirmation. With nothing selected, the
					// handler removes nothing.
					if (charTree.getSelectionCount() == 0)
						return;

					TreeItem ti = charTree.getSelection()[0];
					// When a character row is selected, its parent server's whole section is
					// removed.
					if (ti.getParentItem() != null)
						ti = ti.getParentItem();

					eg.characters.removeSection(ti.getText());
					eg.characters.writeFile("#\n# Character list.\n");
					// The tree is rebuilt from the store so that it no longer shows the removed
					// server.
					loadCharacters();
					serverCombo.deselectAll();
					charName.setText("");
					invFile.setText("");
					spellBook.setText("");
				}
			}
		});
		mntmDeleteServer.setText("Delete Server");

		Group grpEditCharacter = new Group(this, SWT.NONE);
		// Aligns the bottom of the character list with the bottom of the edit group.
		fd_grpCharacters.bottom = new FormAttachment(grpEditCharacter, 0, SWT.BOTTOM);
		grpEditCharacter.setText("Edit Character");
		grpEditCharacter.setLayout(new GridLayout(3, false));
		FormData fd_grpEditCharacter = new FormData();
		fd_grpEditCharacter.right = new FormAttachment(100, -8);
		fd_grpEditCharacter.top = new FormAttachment(0, 10);
		fd_grpEditCharacter.left = new FormAttachment(grpCharacters, 6);
		grpEditCharacter.setLayoutData(fd_grpEditCharacter);

		Button btnClose = new Button(this, SWT.NONE);
		// Keeps the edit group 6 pixels above the Close button.
		fd_grpEditCharacter.bottom = new FormAttachment(btnClose, -6);
		btnClose.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		// Pins the Close button to the bottom-right corner as a 60 by 25 pixel box: from -68 to -8
		// across and from -33 to -8 down.
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.left = new FormAttachment(100, -68);
		fd_btnClose.right = new FormAttachment(100, -8);
		fd_btnClose.top = new FormAttachment(100, -33);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");

		Label lblServer = new Label(grpEditCharacter, SWT.NONE);
		lblServer.setText("Server:");

		serverCombo = new Combo(grpEditCharacter, SWT.READ_ONLY);
		serverCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The grid has three columns (label, field, browse button). Empty labels fill the third
		// column where no browse button exists.
		new Label(grpEditCharacter, SWT.NONE);

		Label lblCharacter = new Label(grpEditCharacter, SWT.NONE);
		lblCharacter.setText("Character:");

		charName = new Text(grpEditCharacter, SWT.BORDER);
		charName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		new Label(grpEditCharacter, SWT.NONE);

		Label lblInventoryFile = new Label(grpEditCharacter, SWT.NONE);
		lblInventoryFile.setText("Character Inv:");

		invFile = new Text(grpEditCharacter, SWT.BORDER);
		invFile.setToolTipText("Inventory path name.");
		invFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnBrowseInv = new Button(grpEditCharacter, SWT.ARROW);
		btnBrowseInv.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				// A save-style dialog lets the user name an inventory file that does not exist
				// yet. It opens in the last used directory, or in the user's home directory if
				// none has been stored.
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				String filterNames[] =
				{
					"All Files (*)"
				};
				String filterExt[] =
				{
					"*.*"
				};
				String filterPath = null;

				String lastDir = eg.findPreference("lastdir");
				if (lastDir == null)
					filterPath = System.getProperty("user.home");
				else
				{
					filterPath = lastDir;
				}

				dialog.setFilterNames(filterNames);
				dialog.setFilterExtensions(filterExt);
				dialog.setFilterPath(filterPath);

				String fn = dialog.open();
				if (fn != null)
				{
					File f = new File(fn);
					// Stores the chosen file's folder so that both browse buttons open there next
					// time.
					eg.setPreference("lastdir", f.getParent());
					invFile.setText(fn);

				}
			}
		});
		btnBrowseInv.setText("New Button");

		Label lblSpellbook = new Label(grpEditCharacter, SWT.NONE);
		lblSpellbook.setText("SpellBook:");

		spellBook = new Text(grpEditCharacter, SWT.BORDER);
		spellBook.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Button btnBrowseSpellBook = new Button(grpEditCharacter, SWT.ARROW);
		btnBrowseSpellBook.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				String filterNames[] =
				{
					"All Files (*)"
				};
				String filterExt[] =
				{
					"*.*"
				};
				String filterPath = null;

				// Uses the same "lastdir" preference as the inventory browse button.
				String lastDir = eg.findPreference("lastdir");
				if (lastDir == null)
					filterPath = System.getProperty("user.home");
				else
				{
					filterPath = lastDir;
				}

				dialog.setFilterNames(filterNames);
				dialog.setFilterExtensions(filterExt);
				dialog.setFilterPath(filterPath);

				String fn = dialog.open();
				if (fn != null)
				{
					File f = new File(fn);
					eg.setPreference("lastdir", f.getParent());
					spellBook.setText(fn);
				}
			}
		});
		btnBrowseSpellBook.setText("New Button");
		// These twelve empty labels fill four whole rows of the three-column grid, which pushes
		// the button row further down.
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);
		new Label(grpEditCharacter, SWT.NONE);

		// Spans all three grid columns. FillLayout gives the four action buttons equal widths.
		Composite composite = new Composite(grpEditCharacter, SWT.NONE);
		composite.setLayout(new FillLayout(SWT.HORIZONTAL));
		GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_composite.widthHint = 362;
		composite.setLayoutData(gd_composite);

		Button btnAdd = new Button(composite, SWT.NONE);
		btnAdd.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				// The handler needs a selected server, a character name and an inventory path. The
				// spell book may be empty. If any required field is missing, the click does
				// nothing.
				if (serverCombo.getSelectionIndex() != -1 && charName.getText().length() > 0 && invFile.getText().length() > 0)
				{
					// An existing character name under this server is refused, and nothing
					// changes.
					if (eg.characters.keyExists(serverCombo.getText(), charName.getText()))
					{
						MessageBox mb = new MessageBox(getShell(), SWT.OK);
						mb.setText("User error");
						mb.setMessage("This name already exists.\nMaybe you are wanting to update or delete this character.");
						mb.open();
						return;
					}

					// Adds the new name under the server's tree row if that row exists. Otherwise
					// a new server row with the character under it is created below. The tree is
					// updated in place rather than reloaded.
					TreeItem tis[] = charTree.getItems();
					boolean found = false;
					for (int i = 0; i < tis.length; i++)
					{
						if (serverCombo.getText().equals(tis[i].getText()))
						{
							found = true;
							TreeItem ti = new TreeItem(tis[i], SWT.NONE);
							ti.setText(charName.getText());
							break;
						}
					}

					// A new server needs its section created before the value pair can go into it.
					if (!eg.characters.sectionExists(serverCombo.getText()))
						eg.characters.addSection(serverCombo.getText());

					if (!found)
					{
						TreeItem ti = new TreeItem(charTree, SWT.NONE);
						ti.setText(serverCombo.getText());
						TreeItem child = new TreeItem(ti, SWT.NONE);
						child.setText(charName.getText());
					}
					// Stores the value as "inventory,spellbook". With an empty spell book, the
					// value ends in a comma, which the tree click handler reads back as a blank
					// spell book.
					eg.characters.addValuePair(serverCombo.getText(), charName.getText(),
							invFile.getText() + "," + spellBook.getText());
					eg.characters.writeFile("#\n# Character list.\n");
					serverCombo.deselectAll();
					charName.setText("");
					invFile.setText("");
					spellBook.setText("");
				}
			}
		});
		btnAdd.setBounds(0, 0, 75, 25);
		btnAdd.setText("Add");

		Button btnUpdate = new Button(composite, SWT.NONE);
		btnUpdate.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				// Same field rules as Add. Only an existing character is overwritten. Names do not
				// change, so the tree is left as it is. An unknown character is ignored.
				if (serverCombo.getSelectionIndex() != -1 && charName.getText().length() > 0 && invFile.getText().length() > 0)
				{
					if (eg.characters.keyExists(serverCombo.getText(), charName.getText()))
					{
						eg.characters.addValuePair(serverCombo.getText(), charName.getText(),
								invFile.getText() + "," + spellBook.getText());
						eg.characters.writeFile("#\n# Character list.\n");
					}
				}
			}
		});
		btnUpdate.setText("Update");

		Button btnDelete = new Button(composite, SWT.NONE);
		btnDelete.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				// Same field rules as Add, so the inventory field must also be filled. The entry
				// is removed only after confirmation, and then the tree is rebuilt from the store.
				if (serverCombo.getSelectionIndex() != -1 && charName.getText().length() > 0 && invFile.getText().length() > 0)
				{
					if (eg.characters.keyExists(serverCombo.getText(), charName.getText()))
					{
						MessageBox mb = new MessageBox(getShell(), SWT.ICON_WARNING | SWT.YES | SWT.NO);
						mb.setText("User Action");
						mb.setMessage("Delete selected character?");
						if (mb.open() == SWT.YES)
						{
							eg.characters.removeValuePair(serverCombo.getText(), charName.getText());
							eg.characters.writeFile("#\n# Character list.\n");
							loadCharacters();
							serverCombo.deselectAll();
							charName.setText("");
							invFile.setText("");
							spellBook.setText("");
						}
					}
				}
			}
		});
		btnDelete.setText("Delete");

		Button btnClear = new Button(composite, SWT.NONE);
		btnClear.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e)
			{
				// Clears only the edit fields. The store and the tree are untouched.
				serverCombo.deselectAll();
				charName.setText("");
				invFile.setText("");
				spellBook.setText("");
			}
		});
		btnClear.setToolTipText("Clear edit fields.");
		btnClear.setText("Clear");
	}

	@Override
	protected void checkSubclass()
	{
		// Disable the check that prevents subclassing of SWT components
	}

	/**
	 * Reads serverlist.txt from the working directory, one server per line. Lines are trimmed, and
	 * blank lines and lines starting with '#' are skipped. If the file cannot be read, the stack
	 * trace is printed and the combo keeps only the entries added so far.
	 */
	private void loadServers()
	{
		BufferedReader in;

		try
		{
			String srvFile = System.getProperty("user.dir") + File.separator + "serverlist.txt";
			System.out.println(srvFile);
			in = new BufferedReader(new FileReader(srvFile));

			String str;
			while ((str = in.readLine()) != null)
			{
				str = str.trim();
				if (str != null && str.length() > 0)
				{
					if (str.charAt(0) == '#')
						continue;

					serverCombo.add(str);
				}
			}
			in.close();

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the tree, then adds one top-level row per store section and one child row per key, in
	 * the order the store returns them.
	 */
	private void loadCharacters()
	{
		Object[] secs = eg.characters.getSectionNames();

		charTree.removeAll();

		for (int i = 0; i < secs.length; i++)
		{
			Object[] chars = eg.characters.getSectionKeys(secs[i]);

			TreeItem p = new TreeItem(charTree, SWT.NORMAL);
			p.setText((String) secs[i]);

			for (int j = 0; j < chars.length; j++)
			{
				TreeItem c = new TreeItem(p, SWT.NORMAL);
				c.setText((String) chars[j]);
			}
		}
	}
}
