// Stand-in for the chat SDK's XMPP string helper (outside library).
package com.zaltetro.smack.util;

/**
 * Gives null for a null JID and otherwise cuts at the first '@'.
 */
public class StringUtils {
	/** The name part of a JID "name@domain/resource": the text before '@', or "" when there is none. */
	public static String parseName(String jid) {
		if (jid == null)
			return null;
		int at = jid.indexOf('@');
		return at < 0 ? "" : jid.substring(0, at);
	}
}
