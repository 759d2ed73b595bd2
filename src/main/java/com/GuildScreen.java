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

/**
 * This dialog displays the currently defined guilds and enables you to
 * add, update, delete guild entries.
 *
 */
public class GuildScreen extends Shell {
    private boolean okFlag = false;
    private Tree guildTree;
    private Combo serverCombo;
    private Text guildName;
    private Text invFile;
    private EqGlobal eg = EqGlobal.getInstance();

    /**
     * Create the shell.
     * @param display
     */
    public GuildScreen(Display display) {
        super(display, SWT.SHELL_TRIM);
        setImage(SWTResourceManager.getImage(GuildScreen.class, "/images/eqinv.png"));
        createContents();

        // Load combo box with set of known servers.
        loadServers();

        // Add any guilds from existing configuration file.
        loadGuilds();
    }

    /**
     * Show the shell and handle modal behavior.
     *
     * @param display
     * @return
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
     * Create contents of the shell.
     */
    protected void createContents() {
        setText("EverQuest Guilds");
        setSize(611, 400);
        setLayout(new FormLayout());

        Group grpGuilds = new Group(this, SWT.NONE);
        grpGuilds.setText("Guilds");
        grpGuilds.setLayout(new FillLayout(SWT.HORIZONTAL));
        FormData fd_grpGuilds = new FormData();
        fd_grpGuilds.right = new FormAttachment(0, 205);
        fd_grpGuilds.top = new FormAttachment(0, 5);
        fd_grpGuilds.left = new FormAttachment(0, 8);
        grpGuilds.setLayoutData(fd_grpGuilds);

        guildTree = new Tree(grpGuilds, SWT.BORDER | SWT.FULL_SELECTION);
        guildTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                if (guildTree.getSelectionCount() > 0) {
                    // Pull out the selected item from the tree and populate the edit fields.
                    TreeItem ti = guildTree.getSelection()[0];
                    TreeItem p = ti.getParentItem();
                    if (p != null) {
                        String s = eg.guilds.getString(p.getText(), ti.getText());
                        serverCombo.setText(p.getText());
                        guildName.setText(ti.getText());
                        String [] fields = s.split(",");
                        invFile.setText(fields[0]); // Save the path name of the inventory file.
                    }
                    else {
                        serverCombo.setText(ti.getText());
                        guildName.setText("");   // Guild name does not apply to the server only selection.
                        invFile.setText("");   // Guild inventory does not apply to the server only selection.
                    }
                }
            }
        });

        // Pop-up menu for delete of the selected tree object.
        Menu menu = new Menu(guildTree);
        guildTree.setMenu(menu);

        MenuItem mntmDeleteServer = new MenuItem(menu, SWT.NONE);
        mntmDeleteServer.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Confirm the delete action before performing it or defaulting to no action.
                MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_WARNING);
                mb.setText("User Action");
                mb.setMessage("Delete selected server and all guilds in it?");
                if (mb.open() == SWT.YES) {
                    if (guildTree.getSelectionCount() == 0)
                        return;
                    TreeItem ti = guildTree.getSelection()[0];
                    if (ti.getParentItem() != null)
                        ti = ti.getParentItem();    // A guild stands for its server.
                    eg.guilds.removeSection(ti.getText());
                    eg.guilds.writeFile("#\n# Guild list.\n");   // Commit and add comment.
                    loadGuilds();                   // Force reload.
                    serverCombo.deselectAll();
                    guildName.setText("");
                    invFile.setText("");
                }
            }
        });
        mntmDeleteServer.setText("Delete Server");

        Group grpEditGuild = new Group(this, SWT.NONE);
        fd_grpGuilds.bottom = new FormAttachment(grpEditGuild, 0, SWT.BOTTOM);
        grpEditGuild.setText("Edit Guild");
        grpEditGuild.setLayout(new GridLayout(3, false));
        FormData fd_grpEditGuild = new FormData();
        fd_grpEditGuild.right = new FormAttachment(100, -8);
        fd_grpEditGuild.top = new FormAttachment(0, 10);
        fd_grpEditGuild.left = new FormAttachment(grpGuilds, 6);
        grpEditGuild.setLayoutData(fd_grpEditGuild);

        Button btnClose = new Button(this, SWT.NONE);
        fd_grpEditGuild.bottom = new FormAttachment(btnClose, -6);
        btnClose.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                close();
            }
        });

        FormData fd_btnClose = new FormData();
        fd_btnClose.bottom = new FormAttachment(100, -8);
        fd_btnClose.left = new FormAttachment(100, -68);
        fd_btnClose.right = new FormAttachment(100, -8);
        fd_btnClose.top = new FormAttachment(100, -33);
        btnClose.setLayoutData(fd_btnClose);
        btnClose.setText("Close");

        Label lblServer = new Label(grpEditGuild, SWT.NONE);
        lblServer.setText("Server:");

        serverCombo = new Combo(grpEditGuild, SWT.READ_ONLY);
        serverCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        new Label(grpEditGuild, SWT.NONE);

        Label lblGuild = new Label(grpEditGuild, SWT.NONE);
        lblGuild.setText("Guild:");

        guildName = new Text(grpEditGuild, SWT.BORDER);
        guildName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        new Label(grpEditGuild, SWT.NONE);

        Label lblInventoryFile = new Label(grpEditGuild, SWT.NONE);
        lblInventoryFile.setText("Guild Inv:");

        invFile = new Text(grpEditGuild, SWT.BORDER);
        invFile.setToolTipText("Inventory path name.");
        invFile.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        Button btnBrowseInv = new Button(grpEditGuild, SWT.ARROW);
        btnBrowseInv.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                FileDialog dialog = new FileDialog (getShell(), SWT.SAVE);
                String [] filterNames = new String [] {"All Files (*)"};
                String [] filterExtensions = new String [] {"*.*"};
                String filterPath = null;

                // Pull up last used location from preferences.
                String lastDir = eg.findPreference("lastdir");
                if (lastDir == null) {
                    filterPath = System.getProperty("user.home");
                }
                else {
                    filterPath = lastDir;
                }
                dialog.setFilterNames (filterNames);
                dialog.setFilterExtensions (filterExtensions);
                dialog.setFilterPath(filterPath);
                String fn = dialog.open();
                if (fn != null) {
                    File f = new File(fn);
                    eg.setPreference("lastdir", f.getParent());   // Save the current directory as last directory used.
                    invFile.setText(fn);
                }
            }
        });
        btnBrowseInv.setText("New Button");
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);
        new Label(grpEditGuild, SWT.NONE);

        Composite composite = new Composite(grpEditGuild, SWT.NONE);
        composite.setLayout(new FillLayout(SWT.HORIZONTAL));
        GridData gd_composite = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
        gd_composite.widthHint = 362;
        composite.setLayoutData(gd_composite);
        Button btnAdd = new Button(composite, SWT.NONE);
        btnAdd.addMouseListener(new MouseAdapter() {
            @SuppressWarnings("null")
            @Override
            public void mouseUp(MouseEvent e) {
                // If all three edit fields have something in them and we have none of the
                // new entry currently in the guilds, then add the new entry.
                if (serverCombo.getSelectionIndex() == -1 || guildName.getText().length() <= 0 || invFile.getText().length() <= 0)
                    return;
                if (eg.guilds.keyExists(serverCombo.getText(), guildName.getText())) {
                    // Item exists. Warn the user.
                    MessageBox mb = new MessageBox(getShell(), SWT.OK);
                    mb.setText("User error");
                    mb.setMessage("This guild already exists.\nMaybe you are wanting to update or delete this guild.");
                    mb.open();
                    return;
                }

                // Update the tree to show the entry we are adding.
                TreeItem [] tis = guildTree.getItems();
                boolean found = false;
                for (int i = 0; i < tis.length; i++) {
                    if (serverCombo.getText().equals(tis[i].getText())) {
                        found = true;
                        TreeItem ti = new TreeItem(tis[i], SWT.NONE);
                        ti.setText(guildName.getText());
                        break;
                    }
                }
                if (!found) {
                    // Create a tree parent for entry. Nothing currently exists.
                    TreeItem ti = new TreeItem (guildTree, SWT.NONE);
                    ti.setText(serverCombo.getText());
                    TreeItem child = new TreeItem (ti, SWT.NONE);
                    child.setText(guildName.getText());
                }
                if (!eg.guilds.sectionExists(serverCombo.getText()))
                    eg.guilds.addSection(serverCombo.getText());
                if (!eg.guilds.keyExists(serverCombo.getText(), guildName.getText())) {
                    eg.guilds.addValuePair(serverCombo.getText(), guildName.getText(), invFile.getText());
                    // Repackage the guild information into final format and write the guilds configuration file.
                    eg.guilds.writeFile("#\n# Guild list.\n");   // Commit and add comment.
                }
                // clear the edit fields.
                serverCombo.deselectAll();
                guildName.setText("");
                invFile.setText("");
            }
        });
        btnAdd.setBounds(0, 0, 75, 25);
        btnAdd.setText("Add");

        Button btnUpdate = new Button(composite, SWT.NONE);
        btnUpdate.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // If all three edit fields have something in them and we have an existing guild,
                // then update the settings for this guild..
                if (serverCombo.getSelectionIndex() == -1 || guildName.getText().length() <= 0 || invFile.getText().length() <= 0)
                    return;
                if (eg.guilds.keyExists(serverCombo.getText(), guildName.getText())) {
                    eg.guilds.addValuePair(serverCombo.getText(), guildName.getText(), invFile.getText());
                    // Repackage the guild information into final format and write the guilds configuration file.
                    eg.guilds.writeFile("#\n# Guild list.\n");   // Commit and add comment.
                }
            }
        });
        btnUpdate.setText("Update");

        Button btnDelete = new Button(composite, SWT.NONE);
        btnDelete.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // If all three edit fields have something in them and we have an existing guild,
                // then delete the currently selected guild.
                if (serverCombo.getSelectionIndex() == -1 || guildName.getText().length() <= 0 || invFile.getText().length() <= 0)
                    return;
                if (eg.guilds.keyExists(serverCombo.getText(), guildName.getText())) {
                    // Confirm the delete action before performing it or defaulting to no action.
                    MessageBox mb = new MessageBox(getShell(), SWT.YES | SWT.NO | SWT.ICON_WARNING);
                    mb.setText("User Action");
                    mb.setMessage("Delete selected guild?");
                    if (mb.open() == SWT.YES) {
                        eg.guilds.removeValuePair(serverCombo.getText(), guildName.getText());
                        eg.guilds.writeFile("#\n# Guild list.\n");   // Commit and add comment.
                        loadGuilds();                   // Force reload.
                        serverCombo.deselectAll();
                        guildName.setText("");
                        invFile.setText("");
                    }
                }
            }
        });
        btnDelete.setText("Delete");

        Button btnClear = new Button(composite, SWT.NONE);
        btnClear.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                serverCombo.deselectAll();
                guildName.setText("");
                invFile.setText("");
            }
        });
        btnClear.setToolTipText("Clear edit fields.");
        btnClear.setText("Clear");
    }

    /**
     * Load the server box with servers that are considered valid for the guild/player/tradeskill
     * configuration file.
     */
    private void loadServers() {
        try {
            String srvFile = System.getProperty("user.dir") + File.separator + "serverlist.txt";
            BufferedReader in = new BufferedReader(new FileReader(srvFile));
            String line;
            while( (line = in.readLine()) != null) {
                line = line.trim();
                if (line == null || line.length() <= 0 || line.charAt(0) == '#')
                    continue;
                serverCombo.add(line);
            }
            in.close();
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load and display the guilds that are defined in the configuration file.
     */
    private void loadGuilds () {
        Object secs[] = eg.guilds.getSectionNames();
        guildTree.removeAll();   // Clean it out simply by removing all items.
        for (int i = 0; i < secs.length; i++) {
            Object [] keys = eg.guilds.getSectionKeys(secs[i]);
            TreeItem p = new TreeItem(guildTree, SWT.NONE);
            p.setText((String) secs[i]);
            for (int j = 0; j < keys.length; j++) {
                TreeItem c = new TreeItem(p, SWT.NONE);
                c.setText((String) keys[j]);
            }
        }
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
