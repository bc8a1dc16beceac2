package me.gall.verdandi;

/**
 * The social plug-in as the host knows it; {@link me.gall.verdandi.impl.Social} implements it.
 */
public interface ISocial {
}
