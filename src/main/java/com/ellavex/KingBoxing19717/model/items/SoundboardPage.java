/*
 * Holds the list of sounds for a single soundboard page.
 */
package com.ellavex.KingBoxing19717.model.items;

import java.util.ArrayList;

public class SoundboardPage {

	public ArrayList<SoundItem> sounds = new ArrayList<SoundItem>();

}
