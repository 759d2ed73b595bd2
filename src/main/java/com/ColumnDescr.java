/*
 * Holds one text per inventory field for the user to read. Each text is the field name, sometimes
 * followed by " - " and a short meaning. The list groups names by first letter. It leaves out
 * fields that ColumnNames.fieldList has, such as casttime, charges and effecttype, so its indices
 * do not match fieldList. For example, index 37 here is "clairvoyance", while index 37 in
 * fieldList is "casttime".
 */
package com;

/*
 * Description of the columns in the inventory file for use by the user.
 */
public class ColumnDescr
{
	/**
	 * Entries without " - " hold only the bare field name. Any lookup by position must use this
	 * array's own order.
	 */
	public static String[] fieldDescr =
	{
		"AkzID - Allakazam DB ID.",
		
		"aagi - Agility stat",
		"ac - Armour class",
		"accuracy",
		"acha - CHA stat",
		"adex - DEX stat",
		"aint - INT stat",
		"artifact - Artifact flag",
		"asta - STA stat",
		"astr - STR stat",
		"attack - Attack bonus",
		"attunable - Attunable flag",
		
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
		"awis - WIS stat",
		
		"backstabdmg",
		"bagsize - Bag size",
		"bagslots - Number of bag slots",
		"bagtype - Bag type",
		"bagwr - Bag weight",
		
		"clairvoyance",
		"classes - Classes that can use this item",
		"cr",
		"crr",
		
		"damage",
		"damageshield",
		"deity - Deity that can use item",
		"delay",
		"dmgplusamnt",
		"dmgplustype",
		"dotshielding",
		"dr",
		
		"endur",
		
		"fr",
		
		"guildfavor - Guild tribute value",
		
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
		
		"id - Lucy DB ID",
		"itemclass",
		"itemtype",
		
		"lore",
		"loreitem - Lore flag",
		
		"magic - Magic flag",
		"mana",
		"manaregen",
		"mr",
		
		"name",
		"nodrop",
		"norent",
		
		"pr",
		"prestige",
		"purity",
		
		"questitem",
		
		"races",
		"range",
		"recastdealy",
		"recasttype",
		"reclevel",
		"recskill",
		"regen",
		"reqlevel",
		
		"shielding",
		"slots - Slots item can fit into",
		"spelldmg",
		"spellshield",
		
		"ss0",
		"ss1",
		"ss2",
		"ss3",
		"ss4",
		"ss5",
		"stunresist",
		"summoned",
		
		"tradeskills",
		"tribute - Personal tirbute value",
		
		"weight - Weight of item"
	};
}
