/*
 * Holds augmentation type numbers and a label table indexed by type number. Each named constant is
 * the index of its matching label in augNames.
 */
package com;

/*
 * Augmentation constants.
 */
public class AugTypes
{
	final static int GENERAL_GRP = 7;
	final static int ENERGEIAC_GRP = 13;
	final static int EMBLEM = 15;
	final static int WEAPON_GEN = 4;
	final static int ORNAMENTATION = 20;
	
	/**
	 * Indices that have no label hold empty strings.
	 */
	final static String[] augNames = 
	{
		"","","","(General: Spell Effect)","(Weapon)",
		"","","(General: Group)","(General: Raid)",
		"(General: Dragon Points)",
		"(Crafted: Common)","(Crafted: Group)","(Cultural: Raid)",
		"(Energeiac: Group)","(Energeiac: Raid)",
		"(Emblem)","","","","",
		"(Ornamentation)"
	};
	
}
