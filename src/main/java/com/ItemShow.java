package com;

import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * The ItemShow shows the web page for the item that is clicked on in the
 * inventory table.
 *
 * We also pick up and save the odd Allakhazam code for maintaining the item table here in house.
 */
public class ItemShow extends Shell {
    private int allakId = 0;        // Id pulled from allakhazam page.
    private int num = 0;            // Item number to identify item in database.
    private String allakUrl = null; // The URL for the magic allakhazam site.
    private boolean usingAllak = false;
    private boolean okFlag = false;
    private Browser browser;
    private EqGlobal eg = EqGlobal.getInstance();

    /**
     * Create the shell.
     * @param display
     */
    public ItemShow(Display display) {
        super(display, SWT.SHELL_TRIM);
        addShellListener(new ShellAdapter() {
            @Override
            public void shellClosed(ShellEvent e) {
                if (eg.blankPage != null && !browser.isDisposed()) {
                    browser.setText(eg.blankPage);
                    browser.update();
                    try {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    while (!isDisposed()) {
                        if (!getDisplay().readAndDispatch())
                            break;
                    }
                }
            }
        });
        createContents();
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
        setImage(SWTResourceManager.getImage(ItemShow.class, "/images/eqinv.png"));
        setText("Show Item");
        setSize(815, 528);
        setLayout(new FormLayout());

        browser = new Browser(this, SWT.NONE);
        browser.addProgressListener(new ProgressAdapter() {
            @Override
            public void completed(ProgressEvent event) {
                // Scrape the html for the location of the allakhazam entry, if any and pull out
                // the item id from it.
                if (usingAllak)
                    return;     // Don't do this if we built our own link to the allakhazam database.
                String txt = browser.getText();
                String [] lines = txt.split("\n");
                for (int i = 0; i < lines.length; i++) {
                    if (!lines[i].contains("Allakhazam's Entry"))
                        continue;
                    // Found the entry. Grab the complete URL (http or https) and obtain the item
                    // id String: the digits after "item=", without any later parameters.
                    int start = lines[i].indexOf("http");
                    int end = lines[i].indexOf("\">Allakhazam's Entry");
                    allakUrl = lines[i].substring(start, end);
                    int pos = allakUrl.indexOf("item=");
                    String id = allakUrl.substring(pos+5).replaceAll("\\D.*", "");
                    allakId = Integer.parseInt(id);
                    break;
                }
                if (allakId > 0) {
                    // Have an allakhazam id for this item. Save it in the database for
                    // future reference.
                    try {
                        Statement st = eg.conn.createStatement();
                        st.executeUpdate("update itemlist set allakid = "+allakId+" where num = "+num);
                        st.close();
                    }
                    catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        FormData fd_browser = new FormData();
        fd_browser.right = new FormAttachment(100, -8);
        fd_browser.top = new FormAttachment(0, 8);
        fd_browser.left = new FormAttachment(0, 8);
        browser.setLayoutData(fd_browser);

        Button btnClose = new Button(this, SWT.NONE);
        btnClose.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                // Replace the page with the blank page so that the browser lets go of
                // the displayed file before the shell closes.
                browser.setText(eg.blankPage);
                browser.update();
                try {
                    Thread.sleep(200);
                }
                catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                close();
            }
        });
        fd_browser.bottom = new FormAttachment(btnClose, -6);
        FormData fd_btnClose = new FormData();
        fd_btnClose.left = new FormAttachment(browser, 0, SWT.LEFT);
        fd_btnClose.top = new FormAttachment(100, -33);
        fd_btnClose.bottom = new FormAttachment(100, -8);
        fd_btnClose.right = new FormAttachment(100, -8);
        btnClose.setLayoutData(fd_btnClose);
        btnClose.setText("Close");
    }

    /**
     * Set the flag to indicate if we are linking to the allakhazam site using a built
     * url or if we are using a link to another site.
     *
     * @param flag True if we are using a built allakhazam url.
     */
    public void useAllakhazam(boolean flag) {
        this.usingAllak = flag;
    }

    /**
     * Show the specified item using the url that identifies the web page.
     * @param url
     */
    public void showItem(String url) {
        browser.setUrl(url);
    }

    /**
     * @param num the item number
     */
    public void setNum(int num) {
        this.num = num;
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
