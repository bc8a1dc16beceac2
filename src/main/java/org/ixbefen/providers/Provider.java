/*
 * A serializable provider whose only state, enabled, starts as true.
 */
package org.ixbefen.providers;

import java.io.Serializable;

public class Provider implements Serializable{
	private static final long serialVersionUID = 1L;
	private boolean enabled;
	
	public Provider(){
		enabled = true;
	}
}
