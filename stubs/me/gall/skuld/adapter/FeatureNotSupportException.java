// Stand-in for the SNS sign-in/social kit (not the real kit): it lets Social run and only logs.
package me.gall.skuld.adapter;

/**
 * STAND-IN (part of the SNS kit stand-in, see {@link me.gall.skuld.SNSPlatformManager}): thrown when
 * the kit has no such feature.
 */
public class FeatureNotSupportException extends Exception {
	private static final long serialVersionUID = 1L;
}
