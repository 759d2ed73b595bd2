/*
 * Shows one item's database record as formatted text with bold blue labels in a resizable window.
 * A caller constructs the shell, calls showStats with an item id to query itemdb and fill the
 * read-only StyledText, then calls open. showStats has to come first, because open blocks until
 * the shell is disposed. showStats writes the name with setText and every later section with
 * append. Each section is built as a string and emitted only when something beyond its label was
 * added. buildStat formats signed values, with heroic bonuses in parentheses, for the stat,
 * resist, regen and combat lines.
 */
package com;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.wb.swt.SWTResourceManager;

public class ViewStats extends Shell {
	/**
	 * Value returned by open; nothing in this class assigns it after this initializer.
	 */
	private boolean okFlag=false;
	private StyledText styledText;
	/**
	 * Item id of the last showStats call, used as the eqid query parameter.
	 */
	private String id=null;
	/**
	 * Shared EqGlobal object from getInstance; showStats prepares its query on its lucy field.
	 */
	private EqGlobal eg=EqGlobal.getInstance();
	
	/**
	 * Create the shell.
	 * @param display
	 */
	public ViewStats(Display display) {
		// SHELL_TRIM gives the window a title bar, the standard trim buttons and a resizable
		// border.
		super(display, SWT.SHELL_TRIM);
		createContents();
	}
	/**
	 * Opens the shell and runs a local SWT event loop, sleeping when no events are pending, until
	 * the window is disposed (for example by the Close button). Only then does it return okFlag,
	 * so the call blocks the caller for the window's lifetime.
	 */
	public boolean open(Display parent) {
		open();

		while (!isDisposed()) {
			if (!parent.readAndDispatch()) {
				parent.sleep();
			}
		}

		return okFlag;
	}
	/**
	 * Create contents of the shell.
	 */
	protected void createContents() {
		

		
		// Lays out a bordered group 8 pixels from the top, left and right edges, filled by the
		// text widget, with a Close button anchored under it.
		setImage(SWTResourceManager.getImage(ViewStats.class, "/images/eqinv.png"));
		setText("View Stats");
		setSize(527, 455);
		setLayout(new FormLayout());
		
		Group grpItemStats = new Group(this, SWT.NONE);
		grpItemStats.setText("Item Stats");
		grpItemStats.setLayout(new FillLayout(SWT.HORIZONTAL));
		FormData fd_grpItemStats = new FormData();
		fd_grpItemStats.right = new FormAttachment(100, -8);
		fd_grpItemStats.top = new FormAttachment(0, 8);
		fd_grpItemStats.left = new FormAttachment(0, 8);
		grpItemStats.setLayoutData(fd_grpItemStats);
		
		// Word wrap plus vertical scroll only, so long lines such as class or race lists wrap
		// instead of needing a horizontal scrollbar.
		styledText = new StyledText(grpItemStats, SWT.BORDER | SWT.READ_ONLY | SWT.V_SCROLL);
		styledText.setWordWrap(true);
		
		Button btnClose = new Button(this, SWT.NONE);
		// The group's bottom is tied to the button, so the text area grows and shrinks with the
		// window while the button keeps its place below it.
		fd_grpItemStats.bottom = new FormAttachment(btnClose, -6);
		 btnClose.addMouseListener(new MouseAdapter() {
		 	@Override
		 	public void mouseUp(MouseEvent e) {
		 		close();
		 	}
		 });
		FormData fd_btnClose = new FormData();
		// Bottom at 8 pixels and top at 33 pixels above the shell's bottom edge makes the button
		// 25 pixels tall. Its right edge lines up with the group's right edge.
		fd_btnClose.bottom = new FormAttachment(100, -8);
		fd_btnClose.left = new FormAttachment(grpItemStats, -75);
		fd_btnClose.right = new FormAttachment(grpItemStats, 0, SWT.RIGHT);
		fd_btnClose.top = new FormAttachment(100, -33);
		btnClose.setLayoutData(fd_btnClose);
		btnClose.setText("Close");

		

	}
	@Override
	protected void checkSubclass() {
		// Disable the check that prevents subclassing of
		// SWT components
	}
	
	/**
	 * Looks up one itemdb row by eqid and renders it section by section. If no row matches, the
	 * statement is closed and the text keeps whatever it showed before. An SQLException anywhere
	 * in the main body is printed and rendering stops at that point.
	 */
	public void showStats(String id){
		this.id=id;
		try{
			PreparedStatement st=eg.lucy.prepareStatement("select * from itemdb where eqid = ?");
			st.setString(1, this.id);
			ResultSet res=st.executeQuery();
			if(!res.next()){
				res.close();
				st.close();
				return;
			}
			// setText replaces earlier content, so calling showStats again starts a fresh listing.
			// Every '~' in the name is shown as an apostrophe.
			styledText.setText("Name: "+res.getString("name").replaceAll("~", "'")+"\n");
			StyleRange sr;
			sr=new StyleRange();
			sr.start=0;
			// Length 5 bolds just "Name:" at offset 0.
			sr.length=5;
			sr.fontStyle=SWT.BOLD;
			sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
			styledText.setStyleRange(sr);
			//Line 2 is various items
			int mag=res.getInt("magic");
			int loreitem=res.getInt("loreitem");
			int notrade=res.getInt("nodrop");
			int temporary=res.getInt("norent");
			int quest=res.getInt("questitem");
			int place=res.getInt("placeable");
			int augvalue=res.getInt("augvalue");
			int purity=res.getInt("purity");
			// Defaults to 0 so that, when reading the column throws, the Attuneable flag is simply
			// left out.
			int attune=0;
			try{
				attune=res.getInt("attuneable"); //Column may be missing
			}catch(SQLException e){
				
			}
			int prestige=res.getInt("prestige");
			String s;
			// The line starts with four spaces of indent, so the length check further down
			// (greater than 4) means at least one flag was added. Most flags show when their
			// column is nonzero. nodrop and norent show their labels when the column is zero.
			s="    ";
			if(mag!=0){
				s+="Magic Item"+"  ";
			}
			if(loreitem!=0){
				s+="Lore Item"+"  ";
			}
			if(notrade==0){
				s+="No Trade"+"  ";
			}
			if(temporary==0){
				s+="Temporary"+"  ";
			}
			if(quest!=0){
				s+="Quest item"+"  ";
			}
			if(place!=0){
				s+="Placeable"+"  ";
			}
			if(attune!=0){
				s+="Attuneable"+"  ";
			}
			if(prestige!=0){
				s+="Prestige"+"  ";
			}
			if(augvalue>0){
				s+="Augmentation"+"  ";
			}
			if(s.length()>4){
				sr=new StyleRange();
				// The start is taken from the character count before the append, and the range is
				// applied only after the append, because a StyleRange must cover text that already
				// exists. Here the range spans the whole flag line, not only a label.
				sr.start=styledText.getCharCount();
				sr.length=s.length();
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(s+"\n");
				styledText.setStyleRange(sr);
			}
			String augSlots="Augmentation type: ";
			if(augvalue>0){
				// Starts at index 1 and appends i when every bit of augSlot[i] is set in augvalue,
				// giving a line such as "Augmentation type: 3 7 ".
				for(int i=1;i<EqAugSlot.augSlot.length;i++){
					if((augvalue & EqAugSlot.augSlot[i])==EqAugSlot.augSlot[i]){
						augSlots=augSlots+i+" ";
					}
				}
				// The prefix "Augmentation type: " is 19 characters, so a longer string means at
				// least one index matched. Length 18 bolds the text through the colon.
				if(augSlots.length()>19){
					sr=new StyleRange();
					sr.start=styledText.getCharCount();
					sr.length=18;
					sr.fontStyle=SWT.BOLD;
					sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
					styledText.append(augSlots+"\n");
					styledText.setStyleRange(sr);
				}
			}
			if(purity>0){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=7;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append("Purity: "+purity+"\n");
				styledText.setStyleRange(sr);
				
			}
			String slotTxt = "Slot: ";
			int slots = res.getInt("slots");
			// Slots.slot and Slots.slotNames are read as parallel arrays. A name is added when all
			// bits of its mask are set in the slots value.
			for(int i = 0; i < Slots.slot.length; i++){
				if((slots & Slots.slot[i]) == Slots.slot[i])
					slotTxt += Slots.slotNames[i] + " ";
			}
			if (slotTxt.length() > 6) {
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=5;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(slotTxt+"\n");
				styledText.setStyleRange(sr);
			}
			int ac = res.getInt("ac");
			if (ac > 0) {
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=3;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append("AC: "+ac+"\n");
				styledText.setStyleRange(sr);
			}
			int aagi=res.getInt("aagi");
			int acha=res.getInt("acha");
			int adex=res.getInt("adex");
			int aint=res.getInt("aint");
			int asta=res.getInt("asta");
			int astr=res.getInt("astr");
			int awis=res.getInt("awis");
			int hp=res.getInt("hp");
			int mana=res.getInt("mana");
			int endur=res.getInt("endur");

			int hagi=res.getInt("heroic_agi");
			int hcha=res.getInt("heroic_cha");
			int hdex=res.getInt("heroic_dex");
			int hint=res.getInt("heroic_int");
			int hsta=res.getInt("heroic_sta");
			int hstr=res.getInt("heroic_str");
			int hwis=res.getInt("heroic_wis");
			
			//Stats
			String statTxt = "Stats: ";
			// Each call yields "" when both the regular and heroic values are 0, and those stats
			// are skipped. HP, MANA and ENDUR pass 0 as heroic, so they never show a parenthesized
			// part.
			s=buildStat("STR:",astr,hstr);
			if(s.length()>0){
				statTxt += s + " ";
			}
			s=buildStat("DEX:",adex,hdex);
			if(s.length()>0){
				statTxt += s + " ";
			}
			s=buildStat("STA:",asta,hsta);
			if(s.length()>0){
				statTxt += s + " ";
			}
			s=buildStat("CHA:",acha,hcha);
			if(s.length()>0){
				statTxt += s + " ";
			}
			s=buildStat("WIS:",awis,hwis);
			if(s.length()>0){
				statTxt += s + " ";
			}
			s=buildStat("INT:",aint,hint);
			if(s.length()>0){
				statTxt += s + " ";
			}
			s=buildStat("AGI:",aagi,hagi);
			if(s.length()>0){
				statTxt += s + " ";
			}
			s=buildStat("HP:",hp,0);
			if(s.length()>0){
				statTxt += s + " ";
			}
			s=buildStat("MANA:",mana,0);
			if(s.length()>0){
				statTxt += s + " ";
			}
			s=buildStat("ENDUR:",endur,0);
			if(s.length()>0){
				statTxt += s + " ";
			}
			// "Stats: " is 7 characters, so any added stat makes it longer. Length 6 bolds
			// "Stats:".
			if (statTxt.length() > 7) {
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=6;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				
				styledText.append(statTxt+"\n");
				styledText.setStyleRange(sr);
			}
			//Resists
			int fr=res.getInt("fr");
			int dr=res.getInt("dr");
			int cr=res.getInt("cr");
			int mr=res.getInt("mr");
			int pr=res.getInt("pr");
			String resistTxt = "Resists: ";
			s=buildStat("SV FIRE:",fr,0);
			if(s.length()>0){
				resistTxt += s + " ";
			}
			s=buildStat("SV DISEASE:",dr,0);
			if(s.length()>0){
				resistTxt += s + " ";
			}
			s=buildStat("SV COLD:",cr,0);
			if(s.length()>0){
				resistTxt += s + " ";
			}
			s=buildStat("SV MAGIC:",mr,0);
			if(s.length()>0){
				resistTxt += s + " ";
			}
			s=buildStat("SV POSION:",pr,0);
			if(s.length()>0){
				resistTxt += s + " ";
			}
			// "Resists: " is 9 characters, and the bold range of 8 covers "Resists:". The same
			// label-length-plus-one check is used for the regen, combat, other, level, class, race
			// and recast lines.
			if (resistTxt.length() > 9) {
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=8;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(resistTxt+"\n");
				styledText.setStyleRange(sr);
			}
			//Regens
			int mregen=res.getInt("manaregen");
			int hpregen=res.getInt("regen");
			String regenTxt = "Regen: ";
			s=buildStat("Mana:",mregen,0);
			if(s.length()>0){
				regenTxt += s + " ";
			}
			s=buildStat("HP:",hpregen,0);
			if(s.length()>0){
				regenTxt += s + " ";
			}
			if (regenTxt.length() > 7) {
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=6;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(regenTxt+"\n");
				styledText.setStyleRange(sr);
			}
			//combat mods
			int shielding=res.getInt("shielding");
			int spellshield=res.getInt("spellshield");
			String comEffTxt = "Combat Effects: ";
			s=buildStat("Shielding:",shielding, 0);
			if(s.length()>0){
				// buildStat("Shielding:",4,0) gives "Shielding: +4", and the caller adds "% "
				// after it.
				comEffTxt += s + "% ";
			}
			s=buildStat("Spell Shield:",spellshield,0);
			if(s.length()>0){
				comEffTxt += s + "% ";
			}
			if (comEffTxt.length() > 16) {
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=15;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(comEffTxt+"\n");
				styledText.setStyleRange(sr);
			}
			//other effects
			int clairvoyance=res.getInt("clairvoyance");
			int spelldmg=res.getInt("spelldmg");
			int healamt=res.getInt("healamt");
			String othTxt = "Other Effects: ";
			// Unlike the stat lines, these are written only for positive values, without a sign.
			if(clairvoyance>0) othTxt += "Clairvoyance: " + clairvoyance +" ";
			if(spelldmg>0) othTxt += "Spell DMG: " + spelldmg +" ";
			if(healamt>0) othTxt += "Heal AMT: " + healamt +" ";
			if (othTxt.length() > 15) {
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=14;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(othTxt+"\n");
				styledText.setStyleRange(sr);
			}
			//Level
			int reclevel=res.getInt("reclevel");
			int reqlevel=res.getInt("reqlevel");
			String levelTxt = "Level: ";
			if(reclevel>0) levelTxt += "Recommended level of " + reclevel + ". ";
			if(reqlevel>0) levelTxt += "Required level of " + reqlevel + ".";
			if (levelTxt.length() > 7) {
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=6;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(levelTxt+"\n");
				styledText.setStyleRange(sr);
			}
			//Classes
			String classTxt = "Class: ";
			int classes = res.getInt("classes");
			// Class names come from EqClasses.classNames by the same index as the masks in
			// EqClasses.classes. Every class whose full mask is set in the classes column is
			// listed.
			for(int i = 0;i<EqClasses.classes.length; i++){
				if((classes & EqClasses.classes[i]) == EqClasses.classes[i])
					classTxt += EqClasses.classNames[i] + " ";
			}
			if(classTxt.length() > 7){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=6;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(classTxt + "\n");
				styledText.setStyleRange(sr);
			}
			//races
			String raceTxt = "Race: ";
			// A NumberFormatException or SQLException from reading races leaves raceTxt at its
			// bare label, so the race line is not shown.
			try{
				int races = res.getInt("races");
				for(int i = 0;i<EqRaces.races.length; i++){
					if((races & EqRaces.races[i]) == EqRaces.races[i])
						raceTxt += EqRaces.raceName[i] + " ";
				}
			}catch(NumberFormatException | SQLException e){
				//Skip races if the value is not a number
			}
			if(raceTxt.length() > 6){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=5;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(raceTxt + "\n");
				styledText.setStyleRange(sr);
			}
			//recast delay
			int recastdelay = res.getInt("recastdelay");
			int recasttype = res.getInt("recasttype");
			String recastTxt = "Recast: ";
			if(recastdelay > 0) recastTxt += "Delay: " + recastdelay + " ";
			if(recasttype > 0) recastTxt += "Type: " + recasttype;
			if(recastTxt.length() > 8){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=7;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(recastTxt + "\n");
				styledText.setStyleRange(sr);
			}
			
			
			//itemtype 
			int itemtype = res.getInt("itemtype");
			int casttime = res.getInt("casttime");
			// Only drinks get this line, and its wording depends on casttime. The equality test
			// against ENDURING_DRINK runs before the >= test against MIRACULOUS_DRINK, so that
			// order decides which label a value matching both receives. Any other casttime keeps
			// "This is a drink".
			if(itemtype == EqItemTypes.DRINK){ //Determine if drink
				String dt = "This is a drink";
				if(casttime == EqItemTypes.ENDURING_DRINK) dt = "This is a enduring drink!";
				else if(casttime >= EqItemTypes.MIRACULOUS_DRINK) dt = "This is a miraculous drink!";	
				else if(casttime == EqItemTypes.FLOWING_DRINK) dt = "This is a flowing drink!";					
				else if(casttime == EqItemTypes.REFRESHING_DRINK) dt = "This is a refreshing drink!";
				else if(casttime == EqItemTypes.WHISTLE_WETTER) dt = "This is a whisle wetter!";
				String drinkTxt = "Drink: " + dt;
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=6;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append(drinkTxt + "\n");
				styledText.setStyleRange(sr);
			}
			//weight/size/range
			int weight = res.getInt("weight");
			// The weight column is read in tenths and printed with one decimal in a 5-wide field,
			// so 25 becomes "WT:   2.5". This line is always emitted, even when the weight is 0.
			String weightTxt = "WT: " + String.format("%5.1f", weight * 0.1);	
			int range = res.getInt("range");
			if(range > 0) weightTxt += " Range: " + range;
			try{
				int size = res.getInt("size");
				// The range check keeps the index inside the bounds given by EqItemSize.TINY and
				// EqItemSize.GAINT before sizeTxt is read. An SQLException while reading size,
				// such as a missing column, leaves the size out.
				if(size >= EqItemSize.TINY && size <= EqItemSize.GAINT){
					weightTxt += " Size: " + EqItemSize.sizeTxt[size];					
				}
			}catch(SQLException e){
				
			}
			sr=new StyleRange();
			sr.start=styledText.getCharCount();
			sr.length=3;
			sr.fontStyle=SWT.BOLD;
			sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
			styledText.append(weightTxt + "\n");
			styledText.setStyleRange(sr);
			
			
			//Augmentation slots
			
			int aug1type = res.getInt("aug1type");
			int aug1vis = res.getInt("aug1vis");
			int aug2type = res.getInt("aug2type");
			int aug2vis = res.getInt("aug2vis");
			int aug3type = res.getInt("aug3type");
			int aug3vis = res.getInt("aug3vis");
			int aug4type = res.getInt("aug4type");
			int aug4vis = res.getInt("aug4vis");
			int aug5type = res.getInt("aug5type");
			int aug5vis = res.getInt("aug5vis");
			
			// A slot line appears only when both its visibility and type values are positive. The
			// type number indexes AugTypes.augNames directly, and length 7 bolds "Slot 1:".
			if(aug1vis > 0 && aug1type > 0){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=7;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append("Slot 1: Type " + aug1type + " " + AugTypes.augNames[aug1type] + "\n");
				styledText.setStyleRange(sr);
			}
			if(aug2vis > 0 && aug2type > 0){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=7;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append("Slot 2: Type " + aug2type + " " + AugTypes.augNames[aug2type] + "\n");
				styledText.setStyleRange(sr);
			}
			if(aug3vis > 0 && aug3type > 0){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=7;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append("Slot 3: Type " + aug3type + " " + AugTypes.augNames[aug3type] + "\n");
				styledText.setStyleRange(sr);
			}
			if(aug4vis > 0 && aug4type > 0){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=7;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append("Slot 4: Type " + aug4type + " " + AugTypes.augNames[aug4type] + "\n");
				styledText.setStyleRange(sr);
			}
			if(aug5vis > 0 && aug5type > 0){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=7;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append("Slot 5: Type " + aug5type + " " + AugTypes.augNames[aug5type] + "\n");
				styledText.setStyleRange(sr);
			}
			
			//lore
			String lore=res.getString("lore");
			// Lore is shown only when non-empty, with '~' turned into apostrophes as for the name.
			if(lore.length()>0){
				sr=new StyleRange();
				sr.start=styledText.getCharCount();
				sr.length=5;
				sr.fontStyle=SWT.BOLD;
				sr.foreground=getDisplay().getSystemColor(SWT.COLOR_BLUE);
				styledText.append("Lore: "+lore.replaceAll("~", "'")+"\n");
				styledText.setStyleRange(sr);
				
			}
			
			
			// The statement and result set are closed here only on the path where every read
			// succeeded.
			res.close();
			st.close();
			return;
		}catch(SQLException e1){
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Builds "label value" strings with explicit signs. For example, ("STR:",5,0) gives "STR: +5",
	 * ("STR:",5,3) gives "STR: +5 (+3)", ("STR:",0,3) gives "STR: (+3)", and (0,0) gives "".
	 * Exactly one of the three conditions can hold at a time, so at most one format is applied.
	 */
	private String buildStat(String txt, int stat,int heroic){
		String s="";
		if(stat!=0 && heroic==0){
			s=String.format("%s %+d",txt,stat);
		}
		if(stat!=0 && heroic!=0){
			s=String.format("%s %+d (%+d)",txt,stat,heroic);
		}
		if(stat==0 && heroic!=0){
			s=String.format("%s (%+d)",txt,heroic);
		}
		
		return s;
	}
	
}
