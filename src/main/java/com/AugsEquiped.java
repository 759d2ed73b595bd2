/*
 * Shows the augments socketed in a character's equipped items in a table, with per-augment stats
 * and a totals row, and can export that table to a PDF. The constructor stores the settings
 * section and character name, builds the widgets in createContents, adds the Close and PDF
 * buttons, then fills the table with loadAugTable. loadAugTable reads the character's inventory
 * file named in the shared settings and looks up each item and augment in the itemdb table of
 * eg.lucy. The context menu and printPDF work only on what loadAugTable put in the table, so they
 * rely on that call having run. createContents must run before the constructor touches
 * fd_grpEquipedAugsList or the table.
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

public class AugsEquiped extends Shell {
	private boolean okFlag=false;
	private Table augTable;
	private TableColumn tblclmnName;
	private TableColumn tblclmnAugType;
	private TableColumn tblclmnAc;
	private TableColumn tblclmnHp;
	private TableColumn tblclmnMana;
	private TableColumn tblclmnStats;
	private TableColumn tblclmnEndur;
	private String sec=null;
	private String key=null;
	/**
	 * Shared singleton that supplies the character settings, the list of equipment slot names and
	 * the two database connections used below.
	 */
	private EqGlobal eg = EqGlobal.getInstance();
	private Group grpEquipedAugsList;
	private FormData fd_grpEquipedAugsList;
	private TableColumn tblclmnSlot;

	/**
	 * Create the shell.
	 * @param display the display to open the shell on
	 * @param sec the section in the characters settings
	 * @param key the character name
	 */
	public AugsEquiped(Display display, String sec, final String key) {
		super(display, SWT.SHELL_TRIM);
		this.sec=sec;
		this.key=key;
		
		// Must come first: the button layout below attaches to the group and its FormData, which
		// createContents creates.
		createContents();
		
		Button btnClose = new Button(this, SWT.NONE);
		// The group's bottom edge hangs 6 pixels above the Close button, so the table grows and
		// shrinks with the window while the buttons stay at the bottom.
		fd_grpEquipedAugsList.bottom = new FormAttachment(btnClose, -6);
		btnClose.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				close();
			}
		});
		FormData fd_btnClose = new FormData();
		// The Close button is 25 pixels tall (top at -33, bottom at -8 from the window bottom), 70
		// wide, and right-aligned with the group.
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.left = new FormAttachment(grpEquipedAugsList, -70);
		fd_btnClose.right = new FormAttachment(grpEquipedAugsList, 0, SWT.RIGHT);
		fd_btnClose.top = new FormAttachment(100, -33);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");
		
		Button btnPrint = new Button(this, SWT.NONE);
		btnPrint.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				printPDF();
			}
		});
		FormData fd_btnPrint = new FormData();
		// The PDF button spans x 10 to 80 and sits 6 pixels below the group, across from the Close
		// button.
		fd_btnPrint.right = new FormAttachment(0, 80);
		fd_btnPrint.top = new FormAttachment(grpEquipedAugsList, 6);
		fd_btnPrint.left = new FormAttachment(0, 10);
		btnPrint.setLayoutData(fd_btnPrint);
		btnPrint.setText("PDF");
		
		loadAugTable();
		
	}

	/**
	 * Runs a local SWT event loop and blocks the caller until this shell is disposed, e.g. by the
	 * Close button, then returns the flag field.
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
	
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}
	
	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		setImage(SWTResourceManager.getImage(AugsEquiped.class, "/images/eqinv.png"));
		setText(key+" Augs Equiped");
		setSize(769, 440);
		setLayout(new FormLayout());
		
		grpEquipedAugsList = new Group(this, SWT.NONE);
		grpEquipedAugsList.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				Rectangle area = grpEquipedAugsList.getClientArea();
				int width=area.width;
				// Stats is the only column that stretches: it gets the client width minus the
				// table trim (plus 2) and minus the seven fixed columns. At the initial widths
				// those sum to 100+150+65+40+40+50+50 = 495, so a 750-pixel client area with trim
				// t gives Stats 750 - (t+2) - 495.
				width-=augTable.computeTrim(0,0,0,0).width+2;
				int staticColumnWidth=tblclmnSlot.getWidth();
				staticColumnWidth+=tblclmnAugType.getWidth();
				staticColumnWidth+=tblclmnAc.getWidth();
				staticColumnWidth+=tblclmnEndur.getWidth();
				staticColumnWidth+=tblclmnMana.getWidth();
				staticColumnWidth+=tblclmnHp.getWidth();
				staticColumnWidth+=tblclmnName.getWidth();
				width-=staticColumnWidth;
				Point oldSize=augTable.getSize();
				
				if(oldSize.x>area.width) {
				  // table is getting smaller so make the columns
				  // smaller first and then the table
				  tblclmnStats.setWidth(width);
				  augTable.setSize(area.width,area.height);
				} else {
				  // table is getting bigger so make the table 
				  // bigger first and then make the columns wider
				  // to match the client area width
				  augTable.setSize(area.width,area.height);
				  tblclmnStats.setWidth(width);
				}
			}
		});
		grpEquipedAugsList.setText("Equiped Augs List");
		grpEquipedAugsList.setLayout(new FillLayout(SWT.HORIZONTAL));
		fd_grpEquipedAugsList = new FormData();
		fd_grpEquipedAugsList.right = new FormAttachment(100, -8);
		fd_grpEquipedAugsList.top = new FormAttachment(0, 8);
		fd_grpEquipedAugsList.left = new FormAttachment(0, 5);
		grpEquipedAugsList.setLayoutData(fd_grpEquipedAugsList);
		
		augTable = new Table(grpEquipedAugsList, SWT.BORDER | SWT.FULL_SELECTION);
		augTable.setHeaderVisible(true);
		augTable.setLinesVisible(true);
		
		tblclmnSlot = new TableColumn(augTable, SWT.NONE);
		tblclmnSlot.setWidth(100);
		tblclmnSlot.setText("Slot");
		
		tblclmnName = new TableColumn(augTable, SWT.NONE);
		tblclmnName.setWidth(150);
		tblclmnName.setText("Name");
		
		tblclmnAugType = new TableColumn(augTable, SWT.NONE);
		tblclmnAugType.setWidth(65);
		tblclmnAugType.setText("Type");
		
		tblclmnAc = new TableColumn(augTable, SWT.NONE);
		tblclmnAc.setWidth(40);
		tblclmnAc.setText("AC");
		
		tblclmnHp = new TableColumn(augTable, SWT.NONE);
		tblclmnHp.setWidth(40);
		tblclmnHp.setText("HP");
		
		tblclmnMana = new TableColumn(augTable, SWT.NONE);
		tblclmnMana.setWidth(50);
		tblclmnMana.setText("Mana");
		
		tblclmnEndur = new TableColumn(augTable, SWT.NONE);
		tblclmnEndur.setWidth(50);
		tblclmnEndur.setText("Endur");
		
		tblclmnStats = new TableColumn(augTable, SWT.NONE);
		tblclmnStats.setWidth(125);
		tblclmnStats.setText("Stats");
		
		Menu menu = new Menu(augTable);
		augTable.setMenu(menu);
		
		MenuItem mntmViewStats = new MenuItem(menu, SWT.NONE);
		mntmViewStats.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (augTable.getSelectionCount() > 0) {
					// Only the first selected row is used. The row's stored inventory line keeps
					// the item id in its third tab field, which is what ViewStats receives.
					TableItem ti = augTable.getSelection()[0];
					String s = (String) ti.getData("str");
					// The Totals row and empty slots hold no item line and have nothing to show.
					if (s == null) return;
					String[] parts = s.split("\t");
					ViewStats vs = new ViewStats(getDisplay());
					vs.showStats(parts[2]);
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
				if (augTable.getSelectionCount() > 0) {
					TableItem ti = augTable.getSelection()[0];
					String s = (String) ti.getData("str");
					if (s == null) return;
					String[] parts = s.split("\t");
					// false asks showItem to prefer the Allakhazam page when the item has an
					// Allakhazam id.
					showItem(parts[2],false);
				}
			}
		});
		mntmViewAllakazam.setText("View Allakazam");
		
		MenuItem mntmViewLucy = new MenuItem(menu, SWT.NONE);
		mntmViewLucy.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (augTable.getSelectionCount() > 0) {
					TableItem ti = augTable.getSelection()[0];
					String s = (String) ti.getData("str");
					if (s == null) return;
					String[] parts = s.split("\t");
					// true makes showItem show the lucy column's value whatever the Allakhazam id
					// is.
					showItem(parts[2],true);
				}
			}
		});
		mntmViewLucy.setText("View Lucy");
		
	}
	
	/**
	 * Rebuilds the table from the inventory file. Item rows set the allowed augment types, each
	 * augment row is filled from itemdb and added into the running totals, and a final Totals row
	 * is appended after the file has been read.
	 */
	private void loadAugTable() {
		augTable.removeAll();
		
		// The settings value is comma separated; only its first field, the inventory file path, is
		// used here.
		String s=eg.characters.getString(sec, key);
		String[] parts=s.split(","); // [0] is the inventory file name

		int acTotal=0;
		int hpTotal=0;
		int manaTotal=0;
		int endurTotal=0;
		int agiTotal=0;
		int chaTotal=0;
		int dexTotal=0;
		int intTotal=0;
		int staTotal=0;
		int strTotal=0;
		int wisTotal=0;

		int hagiTotal=0;
		int hchaTotal=0;
		int hdexTotal=0;
		int hintTotal=0;
		int hstaTotal=0;
		int hstrTotal=0;
		int hwisTotal=0;
		
		// Allowed augment types of the most recently matched equipped item. They keep their values
		// across lines, so an empty augment slot shows the types of the item line that came before
		// it. If a lookup returns no row, the previous item's types remain.
		int aug1type=0;
		int aug2type=0;
		int aug3type=0;
		int aug4type=0;
		int aug5type=0;
			

		try {
		    String str;
		    BufferedReader in = new BufferedReader(new FileReader(parts[0]));
		    in.readLine(); // bypass the header row
		    
		    outerloop:
		    while ((str = in.readLine()) != null) 
		    {
		    	str=str.trim();
		    	if(str.length()<=0) continue;
		    	
				// Tab-separated columns: [0] the location (a slot name, or slot name plus "-SlotN"
				// for an augment socket), [1] the item name, [2] the item id used as itemdb.eqid.
				String[] arr=str.split("\t");
				
				// Each line is tested against every slot name. An exact match is the equipped item
				// itself, and a "-Slot" prefix match is one of its augment sockets.
				for(int i=0;i<eg.charSlots.length;i++) {
					if(arr[0].equals(eg.charSlots[i])) { // this is the item equipped in the slot
						// query for the possible max augments
						try {
							// Only the aug1type to aug5type columns are read here. They say which
							// augment types the item's five sockets accept.
							PreparedStatement st = eg.lucy.prepareStatement("select * from itemdb where eqid = ?");
							st.setString(1, arr[2]);
							ResultSet res = st.executeQuery();
							if(res.next()) {
								aug1type=res.getInt("aug1type");
								aug2type=res.getInt("aug2type");
								aug3type=res.getInt("aug3type");
								aug4type=res.getInt("aug4type");
								aug5type=res.getInt("aug5type");
							}
							res.close();
							st.close();
						
						} catch (SQLException e) {
				    	
							e.printStackTrace();
						}
					}
					if(arr[0].startsWith(eg.charSlots[i]+"-Slot")){
						// this is an augment slot of the item so lookup the augment
						if("Empty".equals(arr[1])) {
							TableItem ti = new TableItem(augTable, SWT.NULL);
							ti.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
							ti.setText(0,arr[0]);
							
							try {
								 // The socket number is the last character of the location, e.g.
								 // "Chest-Slot3" gives 3 and shows aug3type. A non-digit leaves
								 // the Type cell blank, as does any digit outside 1 to 5.
								 int slot = Integer.parseInt(arr[0].substring(arr[0].length()-1));
								 switch(slot) {
							 		case 1:
							 			ti.setText(2,aug1type+"");
							 		break;
							 		case 2:
							 			ti.setText(2,aug2type+"");
							 		break;
							 		case 3:
							 			ti.setText(2,aug3type+"");
							 		break;
							 		case 4:
							 			ti.setText(2,aug4type+"");
							 		break;
							 		case 5:
							 			ti.setText(2,aug5type+"");
							 		break;
							 	}
							}catch(NumberFormatException nfe) {
								
							}
							// An empty socket adds nothing to the totals, and skipping the other
							// slot names stops the line being matched again.
							continue outerloop;
						}
						
						TableItem ti = new TableItem(augTable, SWT.NULL);
						// The raw line is kept on the row so the context menu can recover the item
						// id. Empty-socket and Totals rows never get it.
						ti.setData("str", str);
						ti.setText(0,arr[0]);
						ti.setText(1,arr[1]);
						try {
							PreparedStatement st = eg.lucy.prepareStatement("select * from itemdb where eqid = ?");
							st.setString(1, arr[2]);
							ResultSet res = st.executeQuery();
							
							if(res.next()) {
								int augvalue=res.getInt("augvalue");
								int ac=res.getInt("ac");
								int hp=res.getInt("hp");
								int mana=res.getInt("mana");
								int endur=res.getInt("endur");
								int aagi=res.getInt("aagi");
								int acha=res.getInt("acha");
								int adex=res.getInt("adex");
								int aint=res.getInt("aint");
								int asta=res.getInt("asta");
								int astr=res.getInt("astr");
								int awis=res.getInt("awis");
								
								int hagi=res.getInt("heroic_agi");
								int hcha=res.getInt("heroic_cha");
								int hdex=res.getInt("heroic_dex");
								int hint=res.getInt("heroic_int");
								int hsta=res.getInt("heroic_sta");
								int hstr=res.getInt("heroic_str");
								int hwis=res.getInt("heroic_wis");

								agiTotal+=aagi;
								chaTotal+=acha;
								dexTotal+=adex;
								intTotal+=aint;
								staTotal+=asta;
								strTotal+=astr;
								wisTotal+=awis;

								hagiTotal+=hagi;
								hchaTotal+=hcha;
								hdexTotal+=hdex;
								hintTotal+=hint;
								hstaTotal+=hsta;
								hstrTotal+=hstr;
								hwisTotal+=hwis;

								acTotal+=ac;
								hpTotal+=hp;
								manaTotal+=mana;
								endurTotal+=endur;
								// augvalue is a bit mask of augment types. Index x of
								// EqAugSlot.augSlot is listed when all of that entry's bits are
								// set, e.g. masks at indexes 3 and 7 present give "3 7 " in the
								// Type column. Index 0 is never checked.
								if(augvalue>0) {
									String augSlots="";
									// scan augvalue for set bits and convert to aslot number
									for(int x=1;x<EqAugSlot.augSlot.length;x++) {
										if((augvalue&EqAugSlot.augSlot[x]) == EqAugSlot.augSlot[x]) {
											augSlots+=x+" ";
										}
									}
									ti.setText(2,augSlots);
								}
								ti.setText(3,ac+"");
								ti.setText(4,hp+"");
								ti.setText(5,mana+"");
								ti.setText(6,endur+"");
								// Stats are listed in the fixed order STR, DEX, STA, CHA, WIS,
								// INT, AGI. Stats whose base and heroic values are both zero are
								// left out, and the cell is left untouched if all of them are.
								String statTxt="";

								s=buildStat("STR:",astr,hstr);
								if(s.length()>0) statTxt+=s+" ";
								
								s=buildStat("DEX:",adex,hdex);
								if(s.length()>0) statTxt+=s+" ";

								s=buildStat("STA:",asta,hsta);
								if(s.length()>0) statTxt+=s+" ";

								s=buildStat("CHA:",acha,hcha);
								if(s.length()>0) statTxt+=s+" ";

								s=buildStat("WIS:",awis,hwis);
								if(s.length()>0) statTxt+=s+" ";

								s=buildStat("INT:",aint,hint);
								if(s.length()>0) statTxt+=s+" ";

								s=buildStat("AGI:",aagi,hagi);
								if(s.length()>0) statTxt+=s+" ";

								if(statTxt.length()>0)ti.setText(7,statTxt);
							}
							res.close();
							st.close();
							// This break leaves only the slot-name loop, so reading moves on to
							// the next file line once the augment has been added.
							break; // the augment was handled - do the next line
						} catch (SQLException e) {
				        	
							e.printStackTrace();
							// On a database error the row keeps only its location and name, and
							// its stats are not counted in the totals.
							break;
						}
					}
				}
			
		    }
		    
		    in.close();
		    // The Totals row has no stored line, so the context menu actions do nothing on it. Its
		    // Type and Name cells stay empty.
		    TableItem ti = new TableItem(augTable, SWT.NULL);
			ti.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
			ti.setText(0,"Totals");
			ti.setText(3,acTotal+"");
			ti.setText(4,hpTotal+"");
			ti.setText(5,manaTotal+"");
			ti.setText(6,endurTotal+"");
			String statTxt="";

			s=buildStat("STR:",strTotal,hstrTotal);
			if(s.length()>0) statTxt+=s+" ";
			
			s=buildStat("DEX:",dexTotal,hdexTotal);
			if(s.length()>0) statTxt+=s+" ";

			s=buildStat("STA:",staTotal,hstaTotal);
			if(s.length()>0) statTxt+=s+" ";

			s=buildStat("CHA:",chaTotal,hchaTotal);
			if(s.length()>0) statTxt+=s+" ";

			s=buildStat("WIS:",wisTotal,hwisTotal);
			if(s.length()>0) statTxt+=s+" ";

			s=buildStat("INT:",intTotal,hintTotal);
			if(s.length()>0) statTxt+=s+" ";

			s=buildStat("AGI:",agiTotal,hagiTotal);
			if(s.length()>0) statTxt+=s+" ";

			if(statTxt.length()>0)ti.setText(7,statTxt);
		} catch (IOException e) {
		  	
			e.printStackTrace();
		}
		    
	}	
	
	/**
	 * Formats one stat with explicit signs, putting the heroic part in parentheses: ("STR:",5,0)
	 * gives "STR:+5", (5,2) gives "STR:+5(+2)", (0,-3) gives "STR:(-3)", and (0,0) gives the empty
	 * string, which callers use to skip the stat.
	 */
	private String buildStat(String txt, int stat, int heroic) {
		String s="";
		
		if(stat!=0&&heroic==0) s=String.format("%s%+d",txt,stat);
		if(stat!=0&&heroic!=0) s=String.format("%s%+d(%+d)",txt,stat,heroic);
		if(stat==0&&heroic!=0) s=String.format("%s(%+d)",txt,heroic);
		
		return s;
	}
	
	/**
	 * Reads the Allakhazam id from itemdb on eg.lucy, and the item number and lucy value from
	 * itemlist on eg.conn, then opens an ItemShow. The lucy value is used when useLucy is set or
	 * the Allakhazam id is zero or less. Otherwise a page address is built from the id. The
	 * statements are closed before the ItemShow window opens and blocks.
	 */
	private void showItem(String eqid,boolean useLucy) {
		try {
			PreparedStatement st = eg.lucy.prepareStatement("select allakid from itemdb where eqid = ?");
			PreparedStatement st2 = eg.conn.prepareStatement("select num,lucy from itemlist where eqid = ?");
			st.setString(1, eqid);
			ResultSet res = st.executeQuery();
			res.next();
			st2.setString(1, eqid);
			ResultSet res2 = st2.executeQuery();
			res2.next();
			int allakId=res.getInt("allakid");
			ItemShow is = new ItemShow(getDisplay());
			is.setNum(res2.getInt("num"));
			if(useLucy) {
				is.useAllakhazam(false);
				is.showItem(res2.getString("lucy"));
			}else {
				String allakUrl=null;
				if(allakId<=0) {
					is.useAllakhazam(false);
					is.showItem(res2.getString("lucy"));
				}else {
					is.useAllakhazam(true);
					allakUrl="http://everquest.allakhazam.com/db/item.html?item="+allakId;
					is.showItem(allakUrl);
				}
			}

			st.close();
			res.close();
			st2.close();
			res2.close();
			is.open(getDisplay());
		} catch (SQLException e1) {
	    	
			e1.printStackTrace();
		}
	}
	
	/**
	 * Copies the table's visible text into a string grid whose row 0 holds the column titles and
	 * whose row r+1 holds table row r. It draws the grid on a rotated A4 page and then saves the
	 * document through ResultsPDF.save under "<character>_augs.pdf".
	 */
	public void printPDF() {
		PDDocument doc;
		
		try {					
			doc=new PDDocument();
			PDPage page=new PDPage();
			page.setMediaBox(PDPage.PAGE_SIZE_A4);
			page.setRotation(90);
			doc.addPage(page);
		    
			int margin=0;

		    PDPageContentStream contentStream;
			
			contentStream=new PDPageContentStream(doc,page,false,true);
			
			int rows=augTable.getItemCount();
			int cols=augTable.getColumnCount();
			
			// The trim box height is read before any drawing and is used as the top y for every
			// page; the grid starts 15 points below it.
			int orgh=(int)page.getTrimBox().getHeight(); // original orientation height
			String content[][]=new String[rows+1][cols];
			
			for(int i=0;i<cols;i++) {
				TableColumn tc=augTable.getColumn(i);
				content[0][i]=tc.getText();
			}

			for(int r=0;r<rows;r++) {
				TableItem ti=augTable.getItem(r);
				for(int x=0;x<cols;x++) {
					content[r+1][x]=ti.getText(x);
				}
			}

			// start is 1 because drawTable prints the titles from row 0 on every page itself. The
			// return value is the index of the first grid row it did not print.
			int n=drawTable(page, contentStream, orgh-15, margin, content,1);
			contentStream.close();
			
			// Rows left over after the first page are drawn on one more page, starting at the
			// returned index.
			if(n<content.length) {
				page=new PDPage();
				page.setMediaBox(PDPage.PAGE_SIZE_A4);
				page.setRotation(90);
				doc.addPage(page);
				contentStream=new PDPageContentStream(doc,page,true,true);
				drawTable(page, contentStream, orgh-15, margin, content,n);
				contentStream.close();
			}
			ResultsPDF.save(getShell(), doc, key+"_augs.pdf");
			doc.close();		
		} catch (IOException e1) {
	    	
			e1.printStackTrace();
		} catch (COSVisitorException e1) {
	    	
			e1.printStackTrace();
		}
	}
	
	/**
	 * Draws ruled lines for all content rows, whichever page is being drawn, and column lines at
	 * the fixed offsets in colLines. It prints "Character: <name>" just above the top line, the
	 * titles from row 0, and then rows from start onward at 15-point steps.
	 */
	private int drawTable(PDPage page, PDPageContentStream contentStream,
            float y, float margin, String[][] content,int start) throws IOException {
		
		final int rows = content.length;
		final int cols = content[0].length;
	    final float rowHeight = 15f;
	    final float tableWidth = page.findMediaBox().getWidth()-margin-margin;
	    final float tableHeight = rowHeight * rows;
	    final float cellMargin = 3f;
	
	    //draw the rows
	    float nexty = y;
	    // Horizontal rules cover the whole grid, including rows printed on another page, and span
	    // the full media box width minus both margins.
	    for (int i = 0; i <= rows; i++) {
	        contentStream.drawLine(margin, nexty, margin + tableWidth, nexty);
	        nexty -= rowHeight;
	    }
	
	    //draw the columns
	    final int [] colLines= {82,150,30,30,30,30,32,30,100};
	    float nextx = margin;
	    for (int i = 0; i < cols; i++) {
	        contentStream.drawLine(nextx, y, nextx, y - tableHeight);
	        nextx += colLines[i];
	    }
	    contentStream.drawLine(margin + tableWidth, y, margin + tableWidth, y - tableHeight);

	    //now add the text
	    contentStream.setFont(PDType1Font.HELVETICA_BOLD, 8);
	    boolean pageEndFlag=false;
	    int n=0;
	    float textx = margin + cellMargin;
	    float texty = y - 10;
	    contentStream.beginText();
		// The label sits 3 points above the top rule, outside the grid.
		contentStream.moveTextPositionByAmount(textx,y+3);
		contentStream.drawString("Character: "+key);
	    contentStream.endText();

		for (int j = 0; j < content[0].length; j++) {
	    	String text = content[0][j];
	    	contentStream.beginText();
	    	contentStream.moveTextPositionByAmount(textx, texty);
	    	contentStream.drawString(text);
	    	contentStream.endText();
	    	textx += colLines[j];
	    }
	    texty-=15;
	    textx=margin+cellMargin;
	    // Example: with y at 826 the titles print at 816 and the first data row at 801. After each
	    // row texty drops by 15, and printing stops once it reaches 10 or less, which happens
	    // after 53 rows.
	    for (int i = start; i < content.length; i++) {
	        for (int j = 0; j < content[i].length; j++) {
	        	// The first column (Slot) uses bold Courier and the other cells use plain Courier,
	        	// all at 8 points.
	        	if(j==0)contentStream.setFont(PDType1Font.COURIER_BOLD,8);
    			else contentStream.setFont(PDType1Font.COURIER,8);
	            String text = content[i][j];
	            contentStream.beginText();
	            contentStream.moveTextPositionByAmount(textx, texty);
	            // Text in the first seven columns is cut to 30 characters. The Stats column is
	            // printed in full and may run past its cell.
	            if(j<7&&text.length()>30) contentStream.drawString(text.substring(0,30));
	            else contentStream.drawString(text);
	            contentStream.endText();
	            textx += colLines[j];
	        }
	        texty -= 15;
	        textx = margin + cellMargin;
	        if(texty<=10) {
	        	pageEndFlag=true;
	        	// n points at the next unprinted row, so the caller can continue from it on a new
	        	// page.
	        	n=i+1;
	        	break;
	        }
	    }
	    // Every remaining row fit, so content.length tells the caller nothing is left.
	    if(!pageEndFlag) n=content.length;
	    return n;
	}

}
