package com;

/**
 * The ItemType class holds the item type codes for weapons.
 */
public class ItemType {
    static final int WEAPON_1H = 0;         // Value 0  : 1 handed weapon
    static final int WEAPON_2H = 1;         // Value 1  : 2 handed weapon
    static final int WEAPON_1PIERCING = 2;  // Value 2  : 1 handed piercing weapon
    static final int WEAPON_1B = 3;         // Value 3  : 1 handed bludgeoning weapon
    static final int WEAPON_2B = 4;         // Value 4  : 2 handed bludgeoning weapon
    static final int WEAPON_ARCHERY = 5;    // Value 5  : archery weapon
    static final int WEAPON_THROWV2 = 19;   // Value 19 : thrown weapon
    static final int WEAPON_2PIERCING = 35; // Value 35 : 2 handed piercing weapon
}
