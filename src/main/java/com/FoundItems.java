package com;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Shell that shows text read-only, with every case-insensitive occurrence of a pattern highlighted
 * in yellow.
 */
public class FoundItems extends Shell {

	private boolean okFlag = false;
	private StyledText searchResults;
	
	public FoundItems(Display display) {
		super(display, SWT.SHELL_TRIM);
		createContents();
	}
	
	/**
	 * Blocks in its own event loop until this shell is disposed.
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
		setImage(SWTResourceManager.getImage(FoundItems.class, "/images/eqinv.png"));
		setText("Search Results");
		setSize(450, 300);
		setLayout(new FormLayout());
		
		searchResults = new StyledText(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP | SWT.READ_ONLY);
		FormData fd_searchResults = new FormData();
		fd_searchResults.top = new FormAttachment(0, 5);
		fd_searchResults.left = new FormAttachment(0, 8);
		searchResults.setLayoutData(fd_searchResults);
		
		Button btnClose = new Button(this, SWT.NONE);
		// These attachments are set after btnClose is created because the right edge attaches to
		// it.
		fd_searchResults.bottom = new FormAttachment(100, -39);
		fd_searchResults.right = new FormAttachment(btnClose, 0, SWT.RIGHT);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.right = new FormAttachment(100, -8);
		fd_btnClose.top = new FormAttachment(100, -33);
		fd_btnClose.left = new FormAttachment(100, -68);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
	}
	
	/**
	 * Sets search text.  Highlight each match
	 * of the search text pattern.
	 */
	public void setSearchText(String txt, String pat) {
		
		searchResults.setText(txt);
		
		// Offsets found in the lower-cased copy are applied to txt unchanged; lower casing keeps
		// the length where upper casing may not (sharp s becomes SS).
		String t = txt.toLowerCase();
		
		// Do search and highlight the matches.
		int lastIndex = pat.length() > 0 ? 0 : -1;
		while(lastIndex != -1){
		    lastIndex = t.indexOf(pat.toLowerCase(),lastIndex);
		    if(lastIndex != -1){
		    	StyleRange s = new StyleRange();
		    	s.start = lastIndex;
		    	s.length = pat.length();
		    	s.fontStyle = SWT.NONE;
		    	s.background = getShell().getDisplay().getSystemColor(SWT.COLOR_YELLOW);
		    	// Advancing by one rather than by the pattern length also finds overlapping
		    	// matches, for example "aa" in "aaa" at 0 and 1.
		    	lastIndex++;
		    	searchResults.setStyleRange(s);
		    }
		}		
		
	}

	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
