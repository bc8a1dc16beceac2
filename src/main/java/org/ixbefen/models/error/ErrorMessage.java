/*
 * Holds a list of Error entries that starts empty.
 */
package org.ixbefen.models.error;

import java.util.ArrayList;
import java.util.List;

public class ErrorMessage {
	private List<Error> errors = new ArrayList<Error>();
}
