package org.ixbefen.models;

/**
 * The base of the data models, such as {@link AppData}.
 */
public class Model {
}
