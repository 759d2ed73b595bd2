package com;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class HelpPanel extends Shell {
    private CLabel versionLabel;
    private Browser browser;

    /**
     * Create the shell.
     * @param display
     */
    public HelpPanel(Display display) {
        super(display, SWT.SHELL_TRIM);
        createContents();
    }

    /**
     * Show the shell and handle modal behavior.
     *
     * @param display
     */
    public void open(Display display) {
        open();
        while (!isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Show the shell and handle modal behavior. Load this help
     * panel from the specified HTML file.
     * @param display
     * @param htmlFile Help file.
     */
    public void open(Display display, String htmlFile) {
        if (htmlFile.endsWith(".pdf")) {
            browser.setUrl("file://" + System.getProperty("user.dir") + File.separator + htmlFile);
        }
        else {
            // Assume we get HTML that the browser can display.
            browser.setUrl("file://" + System.getProperty("user.dir") + File.separator + htmlFile);
        }
        open();
        while (!isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Create contents of the shell and setup the web browser component that we use
     * to show the chosen help file.
     */
    protected void createContents() {
        setImage(SWTResourceManager.getImage(HelpPanel.class, "/images/eqinv.png"));
        setText("EQ Inventory Help");
        setSize(845, 671);
        setLayout(new FormLayout());

        Button closeButton = new Button(this, SWT.CENTER);
        closeButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseDown(final MouseEvent e) {
                close();
            }
        });
        final FormData fd_closeButton = new FormData();
        fd_closeButton.top = new FormAttachment(100, -28);
        fd_closeButton.bottom = new FormAttachment(100, -5);
        fd_closeButton.left = new FormAttachment(100, -70);
        fd_closeButton.right = new FormAttachment(100, -5);
        closeButton.setLayoutData(fd_closeButton);
        closeButton.setText("Close");

        browser = new Browser(this, SWT.NONE);
        FormData fd_browser = new FormData();
        fd_browser.bottom = new FormAttachment(closeButton, -5, SWT.TOP);
        fd_browser.right = new FormAttachment(100, -5);
        fd_browser.top = new FormAttachment(0, 5);
        fd_browser.left = new FormAttachment(0, 5);
        browser.setLayoutData(fd_browser);

        versionLabel = new CLabel(this, SWT.NONE);
        final FormData fd_versionLabel = new FormData();
        fd_versionLabel.right = new FormAttachment(closeButton, -5, SWT.LEFT);
        fd_versionLabel.top = new FormAttachment(closeButton, -19, SWT.BOTTOM);
        fd_versionLabel.bottom = new FormAttachment(closeButton, 0, SWT.BOTTOM);
        fd_versionLabel.left = new FormAttachment(0, 5);
        versionLabel.setLayoutData(fd_versionLabel);
    }

    @Override
    protected void checkSubclass() {
        // Disable the check that prevents subclassing of SWT components
    }
}
