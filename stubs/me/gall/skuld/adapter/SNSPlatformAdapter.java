// Stand-in for the SNS sign-in/social kit (not the real kit): it lets Social run and only logs.
package me.gall.skuld.adapter;

/**
 * STAND-IN (part of the SNS kit stand-in, see {@link me.gall.skuld.SNSPlatformManager}): the kit's
 * entry to its features.
 */
public interface SNSPlatformAdapter {
	/**
	 * Opens the kit's feature of the given number.
	 */
	void launch(int feature) throws FeatureNotSupportException;
}
