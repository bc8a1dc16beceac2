/*
 * A model holding a string-to-string map that starts empty.
 */
package org.ixbefen.models;

import java.util.HashMap;

public class AppData extends Model{
	private HashMap<String, String> values = new HashMap<String, String>();
}
