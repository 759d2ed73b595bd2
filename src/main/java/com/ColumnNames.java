package com;

/*
 * List of the fields in the inventory file that are valid for display.
 */
public class ColumnNames
{
	/*
	 * Type flag for each field index (104 entries).
	 */
	public static boolean[] fieldType =
	{
		true, true, true, true, true, true, true, true, true, true,       // 0
		true, true, true, true, true, true, true, true, true, true,       // 10
		true, true, true, true, true, true, true, true, true, true,       // 20
		true, true, true, true, true, true, true, true, true, true,       // 30
		true, true, true, true, true, true, true, true, true, true,       // 40
		true, true, true, true, true, true, true, true, true, true,       // 50
		true, true, true, true, true, true, false, true, true, true,      // 60
		true, true, false, true, true, true, true, true, true, true,      // 70
		true, true, true, true, true, true, true, true, true, true,       // 80
		true, true, true, false, false, false, false, false, false, false, // 90
		true, true, true, true                                            // 100
	};
	/**
	 * Position in this array is the column index, as the 50 beside clairvoyance marks, so
	 * inserting a name shifts every later index. This array holds 140 names. The fieldType array
	 * above holds 104 flags, ten to a row, and each row's trailing number is the index of its
	 * first flag. Its false flags are at 66, 72 and 93 to 99.
	 */
	public  static String[] fieldList =
	{
		// All display fields must be given an entry in the following list.
		"AkzID",
		"aagi",
		"ac",
		"accuracy",
		"acha",
		"adex",
		"aint",
		"artifact",
		"asta",
		"astr",
		"attack",
		"attunable",
		
		"aug1type",
		"aug1unk2",
		"aug1vis",
		"aug2type",
		"aug2unk2",
		"aug2vis",
		"aug3type",
		"aug3unk2",
		"aug3vis",
		"aug4type",
		"aug4unk2",
		"aug4vis",
		"aug5type",
		"aug5unk2",
		"aug5vis",
		"augdistill",
		"augres",
		"augvalue",
		
		"avoidance",
		"awis",
		
		"backstabdmg",
		"bagsize",
		"bagslots",
		"bagtype",
		"bagwr",
		
		"casttime",
		"casttime0",        // Cast Time
		"casttime1",        // Cast Time
		"casttime2",        // Cast Time
		"casttime3",        // Cast Time
		"casttime4",        // Cast Time
		"casttime5",        // Cast Time
		"charges0",         // Charges
		"charges1",         // Charges
		"charges2",         // Charges
		"charges3",         // Charges
		"charges4",         // Charges
		"charges5",         // Charges
		
		"clairvoyance",   // 50
		"classes",
		"cr",
		"crr",
		
		"damage",
		"damageshield",
		"deity",
		"delay",
		"dmgplusamnt",
		"dmgplustype",
		"dotshielding",
		"dr",
		
		"effecttype0",  // Effect Type
		"effecttype1",  // Effect Type
		"effecttype2",  // Effect Type
		"effecttype3",  // Effect Type
		"effecttype4",  // Effect Type
		"effecttype5",  // Effect Type
		"efflevel0",	// Effect Level
		"efflevel1",	// Effect Level
		"efflevel2",	// Effect Level
		"efflevel3",	// Effect Level
		"efflevel4",	// Effect Level
		"efflevel5",	// Effect Level
		
		"endur",
		"evolvl", // "Evolving Level"
		"evoid", // "Evolving Item ID"
		"evomax", // "Evolving Max Level"
		
		"fr",
		
		"guildfavor",
		
		"haste",
		"healamt",
		"heirloom",
		"heroic_agi",
		"heroic_cha",
		"heroic_dex",
		"heroic_int",
		"heroic_sta",
		"heroic_str",
		"heroic_wis",
		"hp",
		
		"id",
		"itemclass",
		"itemtype",		
		"lore",		
		"loreitem",		
		"magic",		
		"mana",
		"manaregen",		
		"mr",
		
		"name",
		"nodrop",
		"norent",
		"placeable",
		"pr",
		"prestige",
		"purity",
		"questitem",
		
		"races",
		"range",
		"recastdelay",
		"recasttype",
		"reclevel",
		"recskill",
		"regen",
		"reqlevel",
		
		"shielding",
		"slots",
		"spellid",			// Spell ID
		"spellid0",
		"spellid1",
		"spellid2",
		"spellid3",			// Spell ID
		"spellid4",
		"spellid5",
		"spelldmg",
		"spellshield",
		"size",
		"ss0",
		"ss1",
		"ss2",
		"ss3",
		"ss4",
		"ss5",
		"stacksize",
		
		"stunresist",
		"summoned",
		"tradeskills",
		"tribute",
		"weight"
	};
}
