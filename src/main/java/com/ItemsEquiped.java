/*
 * Shows, in its own top-level window, the items a character has equipped, read from a
 * tab-separated file whose path comes from eg.characters.getString(sec, key). The constructor
 * builds the widgets and then calls loadItemTable. loadItemTable adds one row per equipped slot,
 * filling AC, HP, mana, endurance and stat bonuses from the itemdb table through eg.lucy, and ends
 * with a blue Totals row. Each item row keeps its source line under the "str" data key, and the
 * context menu splits that line to get the item id for ViewStats or ItemShow. The PDF button
 * copies the table text into a grid drawn by drawTable and hands the document to ResultsPDF.save.
 */
package com;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.pdfbox.exceptions.COSVisitorException;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class ItemsEquiped extends Shell {
	/**
	 * Result handed back by open(Display) once the event loop ends.
	 */
	private boolean okFlag = false;
	private Table itemTable;
	private TableColumn tblclmnName;
	private TableColumn tblclmnAc;
	private TableColumn tblclmnHp;
	private TableColumn tblclmnMana;
	private TableColumn tblclmnStats;
	private TableColumn tblclmnEndur;
	/**
	 * Section and key passed to eg.characters.getString to find the item file; key also appears in
	 * the title, the PDF heading and the PDF file name.
	 */
	private String sec = null;
	private String key = null;
	private EqGlobal eg = EqGlobal.getInstance();
	private Group grpEquipedItemList;
	/**
	 * Kept as a field because the constructor sets its bottom attachment after createContents,
	 * once the Close button exists.
	 */
	private FormData fd_grpEquipedItemList;
	private TableColumn tblclmnSlot;

	/**
	 * Create the dialog.
	 * @param display 
	 */
	public ItemsEquiped(Display display, String sec, String key) {
		// SHELL_TRIM makes this a normal resizable top-level window, so the group's resize
		// listener runs as the user resizes it.
		super(display, SWT.SHELL_TRIM);
		this.sec = sec;
		this.key = key;
		// createContents must run first: it creates grpEquipedItemList, fd_grpEquipedItemList and
		// itemTable, which the buttons below and loadItemTable use.
		createContents();
		
		Button btnClose = new Button(this, SWT.NONE);
		// Ends the group 6 pixels above the Close button, so the table grows and shrinks with the
		// window while the buttons stay at the bottom.
		fd_grpEquipedItemList.bottom = new FormAttachment(btnClose, -6);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		// Top at 33 and bottom at 8 pixels above the shell bottom give a 25-pixel-high button; the
		// left and right attachments make it 70 pixels wide, under the group's right edge.
		fd_btnClose.bottom = new FormAttachment(100, -8);

		fd_btnClose.left = new FormAttachment(grpEquipedItemList, -70);
		fd_btnClose.right = new FormAttachment(grpEquipedItemList, 0, SWT.RIGHT);
		fd_btnClose.top = new FormAttachment(100, -33);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		Button btnPdf = new Button(this, SWT.NONE);
		btnPdf.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				printPDF();
			}
		});
		FormData fd_btnPdf = new FormData();
		// Mirrors the Close button: 70 pixels wide from the group's left edge and 6 pixels below
		// the group.
		fd_btnPdf.right = new FormAttachment(grpEquipedItemList, 70);
		fd_btnPdf.top = new FormAttachment(grpEquipedItemList, 6);
		fd_btnPdf.left = new FormAttachment(grpEquipedItemList, 0, SWT.LEFT);
		btnPdf.setLayoutData(fd_btnPdf);
		btnPdf.setText("PDF");
		
		// Filled last, after every widget exists, so the rows go into a fully built table.
		loadItemTable();
	}
	
	/**
	 * Open the dialog.
	 * @param display 
	 * @return the result
	 */
	public boolean open(Display display) {
		// Blocks the caller until the shell is disposed, either by the Close button or by the
		// window's own close control.
		open();
		// event loop until the shell is closed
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
		setImage(SWTResourceManager.getImage(ItemsEquiped.class, "/images/eqinv.png"));
		setText(key + " Item Equiped");
		setSize(769, 440);
		setLayout(new FormLayout());
		
		grpEquipedItemList = new Group(this, SWT.NONE);
		grpEquipedItemList.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpEquipedItemList.getClientArea();
				
				// Space left for the Stats column: the client width minus the table trim, a
				// 2-pixel allowance and the six other columns (80+180+50+50+50+50 = 460 at their
				// initial widths). For example, a 750-pixel client area with a 4-pixel trim gives
				// 750-4-2-460 = 284. Current widths are read, so a fixed column the user has
				// resized changes the result.
				int width = area.width - itemTable.computeTrim(0, 0, 0, 0).width - 2;
				
				int staticColumnWidth = tblclmnSlot.getWidth();
				staticColumnWidth += tblclmnAc.getWidth();
				staticColumnWidth += tblclmnEndur.getWidth();
				staticColumnWidth += tblclmnMana.getWidth();
				staticColumnWidth += tblclmnHp.getWidth();
				staticColumnWidth += tblclmnName.getWidth();
				width -= staticColumnWidth;
				Point oldSize = itemTable.getSize();
				if (oldSize.x > area.width) { 
					// table is getting smaller so shrink the stats column
					// first and then the table
					tblclmnStats.setWidth(width);
					itemTable.setSize(area.width, area.height);
				} else {	
					itemTable.setSize(area.width, area.height);
					tblclmnStats.setWidth(width);
				}		
			}
		});
		grpEquipedItemList.setText("Equiped Item List");
		// FillLayout sizes the table to the group; the listener above then sets the size again
		// from the client area.
		grpEquipedItemList.setLayout(new FillLayout(SWT.HORIZONTAL));
		fd_grpEquipedItemList = new FormData();
		fd_grpEquipedItemList.right = new FormAttachment(100, -8);
		fd_grpEquipedItemList.top = new FormAttachment(0, 8);
		fd_grpEquipedItemList.left = new FormAttachment(0, 5);
		grpEquipedItemList.setLayoutData(fd_grpEquipedItemList);
		
		
		// FULL_SELECTION lets a click anywhere in a row select it, which the context-menu handlers
		// read through getSelection.
		itemTable = new Table(grpEquipedItemList, SWT.BORDER | SWT.FULL_SELECTION);
		itemTable.setHeaderVisible(true);
		itemTable.setLinesVisible(true);
		
		tblclmnSlot = new TableColumn(itemTable, SWT.NONE);
		tblclmnSlot.setWidth(80);
		tblclmnSlot.setText("Slot");
		
		tblclmnName = new TableColumn(itemTable, SWT.NONE);
		tblclmnName.setWidth(180);
		tblclmnName.setText("Name");
		
		tblclmnAc = new TableColumn(itemTable, SWT.NONE);
		tblclmnAc.setWidth(50);
		tblclmnAc.setText("AC");
		
		tblclmnHp = new TableColumn(itemTable, SWT.NONE);
		tblclmnHp.setWidth(50);
		tblclmnHp.setText("HP");
		
		tblclmnMana = new TableColumn(itemTable, SWT.NONE);
		tblclmnMana.setWidth(50);
		tblclmnMana.setText("Mana");
		
		tblclmnEndur = new TableColumn(itemTable, SWT.NONE);
		tblclmnEndur.setWidth(50);
		tblclmnEndur.setText("Endur");
		
		tblclmnStats = new TableColumn(itemTable, SWT.NONE);
		// Initial width only; the group's resize listener recomputes it to take up the remaining
		// width.
		tblclmnStats.setWidth(125);
		tblclmnStats.setText("Stats");
		
		Menu menu = new Menu(itemTable);
		itemTable.setMenu(menu);
		
		MenuItem mntmViewStats = new MenuItem(menu, SWT.NONE);
		mntmViewStats.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (itemTable.getSelectionCount() > 0) {
					TableItem ti = itemTable.getSelection()[0];
					String s = (String) ti.getData("str");
					// The Totals row holds no item line and has nothing to show.
					if (s == null) return;
					// The stored line is the raw file line; its third tab-separated field is the
					// item id passed on to ViewStats.
					String fields[] = s.split("\t");
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(fields[2]);
					vs.open(getDisplay());
				}
			}
		});
		mntmViewStats.setText("View Stats");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		MenuItem mntmViewAllakazam = new MenuItem(menu, SWT.NONE);
		mntmViewAllakazam.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (itemTable.getSelectionCount() > 0) {
					TableItem ti = itemTable.getSelection()[0];
					String s = (String) ti.getData("str");
					if (s == null) return;
					String fields[] = s.split("\t");
					// false lets showItem use the page built from the item's allakid when it has a
					// positive one.
					showItem(fields[2], false);
				}
			}
		});
		mntmViewAllakazam.setText("View Allakazam");
		
		MenuItem mntmViewLucy = new MenuItem(menu, SWT.NONE);
		mntmViewLucy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (itemTable.getSelectionCount() > 0) {
					TableItem ti = itemTable.getSelection()[0];
					String s = (String) ti.getData("str");
					if (s == null) return;
					String fields[] = s.split("\t");
					// true makes showItem use the lucy value from itemlist whatever the allakid
					// is.
					showItem(fields[2], true);
				}
			}
		});
		mntmViewLucy.setText("View Lucy");
	}
	
	private void loadItemTable() {
		// Clears any existing rows first, so a repeated load does not duplicate them.
		itemTable.removeAll();
		// The value is split on commas, and only its first element, the path of the item file, is
		// used here.
		String s = eg.characters.getString(sec, key);
		String parts[] = s.split(",");
		// Running sums over every item found in itemdb; an item with no itemdb row adds nothing.
		int acTotal = 0;
		int hpTotal = 0;
		int manaTotal = 0;
		int endurTotal = 0;
		int agiTotal = 0;
		int chaTotal = 0;
		int dexTotal = 0;
		int intTotal = 0;
		int staTotal = 0;
		int strTotal = 0;
		int wisTotal = 0;
		/* heroic stats */
		int hagiTotal = 0;
		int hchaTotal = 0;
		int hdexTotal = 0;
		int hintTotal = 0;
		int hstaTotal = 0;
		int hstrTotal = 0;
		int hwisTotal = 0;
		
		try {
			// An IOException while opening or reading skips everything after it, including the
			// Totals row; the error is only printed.
			BufferedReader in = new BufferedReader( new FileReader(parts[0]) );
			in.readLine(); // slot heading
			String str;
			while ( (str = in.readLine()) != null ) {
				str = str.trim();
				if (str.length() > 0) {
					// Left Ear	Whelm Earring [127]	27957
					String row[] = str.split("\t");
					// Only lines whose slot name matches an entry in eg.charSlots become rows; the
					// break stops at the first match, so each file line yields at most one row.
					for (int i = 0; i < eg.charSlots.length; i++) {
						if (row[0].equals(eg.charSlots[i])) {
							// A slot whose item name is exactly Empty is matched but produces no
							// row.
							if (!"Empty".equals(row[1])) {
								TableItem ti = new TableItem(itemTable, SWT.NONE);
								// The whole trimmed line is stored so the context menu can recover
								// the item id in field 2 later.
								ti.setData("str", str);
								ti.setText(0, row[0]);
								ti.setText(1, row[1]);
								try {
									// row[2] is the item id; a statement is prepared and closed
									// for each item line.
									PreparedStatement st = eg.lucy.prepareStatement("select * from itemdb where eqid = ?");
									st.setString(1, row[2]);
									ResultSet res = st.executeQuery();
									// With no itemdb row, the table row keeps only its slot and
									// name and the totals stay unchanged.
									if (res.next()) {
										int ac = res.getInt("ac");
										int hp = res.getInt("hp");
										int mana = res.getInt("mana");
										int endur = res.getInt("endur");
										int aagi = res.getInt("aagi");
										int acha = res.getInt("acha");
										int adex = res.getInt("adex");
										int aint = res.getInt("aint");
										int asta = res.getInt("asta");
										int astr = res.getInt("astr");
										int awis = res.getInt("awis");
										int hagi = res.getInt("heroic_agi");
										int hcha = res.getInt("heroic_cha");
										int hdex = res.getInt("heroic_dex");
										int hint = res.getInt("heroic_int");
										int hsta = res.getInt("heroic_sta");
										int hstr = res.getInt("heroic_str");
										int hwis = res.getInt("heroic_wis");
										agiTotal += aagi;
										chaTotal += acha;
										dexTotal += adex;
										intTotal += aint;
										staTotal += asta;
										strTotal += astr;
										wisTotal += awis;
										hagiTotal += hagi;
										hchaTotal += hcha;
										hdexTotal += hdex;
										hintTotal += hint;
										hstaTotal += hsta;
										hstrTotal += hstr;
										hwisTotal += hwis;
										acTotal += ac;
										hpTotal += hp;
										manaTotal += mana;
										endurTotal += endur;
										ti.setText(2, ac + "");
										ti.setText(3, hp + "");
										ti.setText(4, mana + "");
										ti.setText(5, endur + "");
										// Stat text is built in the fixed order STR, DEX, STA,
										// CHA, WIS, INT, AGI, each part followed by a space; for
										// example STR 5 with heroic 2 plus AGI 3 gives "STR:+5(+2)
										// AGI:+3 ".
										String statTxt = "";
										// s is reused here; the character value it held earlier
										// was already split into parts.
										s = buildStat("STR:", astr, hstr);
										if (s.length() > 0) {
											statTxt += s + " "; 
										}
										s = buildStat("DEX:", adex, hdex);
										if (s.length() > 0) {
											statTxt += s + " "; 
										}
										s = buildStat("STA:", asta, hsta);
										if (s.length() > 0) {
											statTxt += s + " "; 
										}
										s = buildStat("CHA:", acha, hcha);
										if (s.length() > 0) {
											statTxt += s + " "; 
										}
										s = buildStat("WIS:", awis, hwis);
										if (s.length() > 0) {
											statTxt += s + " "; 
										}
										s = buildStat("INT:", aint, hint);
										if (s.length() > 0) {
											statTxt += s + " "; 
										}
										s = buildStat("AGI:", aagi, hagi);
										if (s.length() > 0) {
											statTxt += s + " "; 
										}
										
										// An item with no stat bonuses leaves its Stats cell
										// blank.
										if (statTxt.length() > 0) {
											ti.setText(6, statTxt);
										}
									}
									res.close();
									st.close();
								} catch (SQLException e1) {
									e1.printStackTrace();
								}
							}
							break;
						}
					}
				}
			}
			in.close();
			
			// The Totals row is added last and stores no "str" data, which is why the menu
			// handlers return on null; its Name cell stays empty.
			TableItem ti = new TableItem(itemTable, SWT.NONE);
			ti.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
			ti.setText(0, "Totals");
			ti.setText(2, acTotal + "");
			ti.setText(3, hpTotal + "");
			ti.setText(4, manaTotal + "");
			ti.setText(5, endurTotal + "");
			// Same stat layout as the item rows, but with the summed base and heroic values.
			String statTxt = "";
			s = buildStat("STR:", strTotal, hstrTotal);
			if (s.length() > 0) {
				statTxt += s + " "; 
			}
			s = buildStat("DEX:", dexTotal, hdexTotal);
			if (s.length() > 0) {
				statTxt += s + " "; 
			}
			s = buildStat("STA:", staTotal, hstaTotal);
			if (s.length() > 0) {
				statTxt += s + " "; 
			}
			s = buildStat("CHA:", chaTotal, hchaTotal);
			if (s.length() > 0) {
				statTxt += s + " "; 
			}
			s = buildStat("WIS:", wisTotal, hwisTotal);
			if (s.length() > 0) {
				statTxt += s + " "; 
			}
			s = buildStat("INT:", intTotal, hintTotal);
			if (s.length() > 0) {
				statTxt += s + " "; 
			}
			s = buildStat("AGI:", agiTotal, hagiTotal);
			if (s.length() > 0) {
				statTxt += s + " "; 
			}
			
			if (statTxt.length() > 0) {
				ti.setText(6, statTxt);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats signed values: ("STR:", 5, 0) gives STR:+5, (5, 3) gives STR:+5(+3), (0, -2) gives
	 * STR:(-2), and (0, 0) gives an empty string, which callers skip.
	 */
	private String buildStat(String txt, int stat, int heroic) {
		String s = "";
		if (stat != 0 && heroic == 0) {
			s = String.format("%s%+d", txt, stat);
		}
		
		if (stat != 0 && heroic != 0) {
			s = String.format("%s%+d(%+d)", txt, stat, heroic);
		}
		
		if (stat == 0 && heroic != 0) {
			s = String.format("%s(%+d)", txt, heroic);
		}
		return s;
	}
	
	private void showItem(String eqid, boolean useLucy) {
		try {
			// Two lookups for the same eqid: allakid from itemdb through eg.lucy, and num plus
			// lucy from itemlist through eg.conn.
			PreparedStatement st = eg.lucy.prepareStatement("select allakid from itemdb where eqid = ?");
			PreparedStatement itemListSt = eg.conn.prepareStatement("select num,lucy from itemlist where eqid = ?");
			st.setString(1, eqid);
			ResultSet res = st.executeQuery();
			res.next();
			itemListSt.setString(1, eqid);
			ResultSet itemListRes = itemListSt.executeQuery();
			itemListRes.next();
			// If either query found no row, reading a column here throws SQLException, which is
			// caught and printed, and no item window opens.
			int allakId = res.getInt("allakid");
			ItemShow itemShow = new ItemShow(getDisplay());
			itemShow.setNum(itemListRes.getInt("num"));
			// The lucy string is shown when the caller asks for it or when allakid is zero or
			// negative; otherwise allakid is appended to the item page address.
			if (useLucy) {
				itemShow.useAllakhazam(false);
				itemShow.showItem(itemListRes.getString("lucy"));
			} else {
				String allakUrl = null;
				if (allakId <= 0) {
					itemShow.useAllakhazam(false);
					itemShow.showItem(itemListRes.getString("lucy"));
				} else {
					itemShow.useAllakhazam(true);
					allakUrl = "http://everquest.allakhazam.com/db/item.html?item=" + allakId;
					itemShow.showItem(allakUrl);
				}
			}
			// Result sets and statements are released before the item window opens.
			st.close();
			res.close();
			itemListSt.close();
			itemListRes.close();
			itemShow.open(getDisplay());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}
	
	public void printPDF() {
		try {
			final PDDocument doc = new PDDocument();
			PDPage page = new PDPage();
			// A4 media box with a 90-degree display rotation; drawing coordinates stay in the
			// unrotated page space that drawTable uses.
			page.setMediaBox(PDPage.PAGE_SIZE_A4);
			page.setRotation(90);
			doc.addPage(page);

			int margin = 0;

			// The third argument, false, starts a fresh content stream; the fourth, true,
			// compresses it.
			PDPageContentStream contentStream = new PDPageContentStream(doc, page, false, true);

			int rows = itemTable.getItemCount();
			int cols = itemTable.getColumnCount();

			// For this A4 page the height is about 841 points, so the table top passed below
			// becomes 826.
			int orgHeight = (int) page.getTrimBox().getHeight();

			// Row 0 holds the column headings and rows 1..n the table rows in order, Totals
			// included, so data starts at index 1.
			String[][] content = new String[rows + 1][cols];

			for (int i = 0; i < cols; i++) {
				TableColumn tc = itemTable.getColumn(i);
				content[0][i] = tc.getText();
			}

			for (int r = 0; r < rows; r++) {
				TableItem ti = itemTable.getItem(r);
				for (int x = 0; x < cols; x++) {
					content[r + 1][x] = ti.getText(x);
				}
			}

			// start 1 skips the heading row, which drawTable draws on its own; the result is the
			// first row index not yet drawn.
			int nextRow = drawTable(page, contentStream, orgHeight - 15, margin, content, 1);
			contentStream.close();

			// if we couldn't print 'em all, add a new page and try again
			if (nextRow < content.length) {
				// Continues on a new page from nextRow, with the same top position.
				page = new PDPage();
				page.setMediaBox(PDPage.PAGE_SIZE_A4);
				page.setRotation(90);
				doc.addPage(page);
				contentStream = new PDPageContentStream(doc, page, true, true);
				drawTable(page, contentStream, orgHeight - 15, margin, content, nextRow);
				contentStream.close();
			}

			// Saving is delegated, with the character key as the name prefix; the document is
			// closed only after that call returns.
			ResultsPDF.save(getShell(), doc, key + "_items.pdf");
			doc.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (COSVisitorException e) {
			e.printStackTrace();
		}
	}

	private int drawTable(PDPage page, PDPageContentStream contentStream, float y, float margin, String[][] content,
			int start) throws IOException {
		// rows counts every entry in content, the heading included, so the grid lines span the
		// whole table even when drawing starts at a later row.
		final int rows = content.length;
		final int cols = content[0].length;
		final float rowHeight = 15f;

		// The table spans the media box width, 595 points on A4 with a zero margin.
		final float tableWidth = page.findMediaBox().getWidth() - margin - margin;
		final float tableHeight = rowHeight * rows;

		final float cellMargin = 3f;

		// draw the rows
		float nexty = y;
		for (int i = 0; i <= rows; i++) {
			contentStream.drawLine(margin, nexty, margin + tableWidth, nexty);
			nexty -= rowHeight;
		}

		// draw the columns
		int colLines[] = new int[] { 52, 195, 30, 30, 32, 30, 100 };
		float nextx = margin;
		for (int i = 0; i < cols; i++) {
			contentStream.drawLine(nextx, y, nextx, y - tableHeight);
			nextx += colLines[i];
		}
		contentStream.drawLine(margin + tableWidth, y, margin + tableWidth, y - tableHeight);

		// now add the text
		contentStream.setFont(PDType1Font.HELVETICA_BOLD, 8);

		boolean pageEndFlag = false;
		int lastRow = 0;

		float textx = margin + cellMargin;
		// Baselines sit 10 points below a row's top line, inside its 15-point cell; the headings
		// use the first cell.
		float texty = y - 10;

		// draw the character name
		contentStream.beginText();
		// The character name goes 3 points above the top grid line, outside the table.
		contentStream.moveTextPositionByAmount(textx, y + 3);
		contentStream.drawString("Character: " + key);
		contentStream.endText();

		// draw the table headings
		for (int j = 0; j < content[0].length; j++) {
			String text = content[0][j];
			contentStream.beginText();
			contentStream.moveTextPositionByAmount(textx, texty);
			contentStream.drawString(text);
			contentStream.endText();
			textx += colLines[j];
		}

		// now the rest of the table data
		texty -= rowHeight;
		// Data starts one row below the headings whatever start is, so the first row drawn on any
		// page sits right under the headings.
		textx = margin + cellMargin;

		for (int i = start; i < content.length; i++) {
			for (int j = 0; j < content[i].length; j++) {
				if (j == 0) {
					// The slot column is drawn in bold Courier and the rest in plain Courier; the
					// headings above use bold Helvetica.
					contentStream.setFont(PDType1Font.COURIER_BOLD, 8);
				} else {
					contentStream.setFont(PDType1Font.COURIER, 8);
				}
				String text = content[i][j];
				contentStream.beginText();
				contentStream.moveTextPositionByAmount(textx, texty);
				// Cells in columns 0 to 5 are cut to 40 characters; the Stats column is drawn in
				// full.
				if (j < 6 && text.length() > 40) {
					contentStream.drawString(text.substring(0, 40));
				} else {
					contentStream.drawString(text);
				}
				contentStream.endText();
				textx += colLines[j];
			}
			texty -= rowHeight;
			textx = margin + cellMargin;
			// The check runs after a row is drawn. With y at 826 the first data baseline is 801,
			// and after 53 rows it reaches 6, so 53 data rows fit on a page and lastRow becomes
			// start + 53.
			if (texty <= 10.0) {
				pageEndFlag = true;
				lastRow = i + 1;
				break;
			}
		}
		// When the loop runs out instead, every row was drawn, and content.length tells the caller
		// that no further page is needed.
		if (!pageEndFlag) {
			lastRow = content.length;
		}
		return lastRow;
	}

	/**
	 * Without this override, SWT would reject this Shell subclass when it is constructed.
	 */
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
}
