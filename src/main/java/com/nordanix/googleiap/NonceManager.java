package com.nordanix.googleiap;

import java.security.SecureRandom;
import java.util.HashSet;

/**
 * Nonces sent with RESTORE_TRANSACTIONS and GET_PURCHASE_INFORMATION. Signed purchase data is
 * accepted only when it carries a nonce handed out here and not yet used.
 */
public class NonceManager
{
	private static final SecureRandom random = new SecureRandom();
	private static final HashSet<Long> knownNonces = new HashSet<Long>();

	public static long generateNonce()
	{
		long nonce = random.nextLong();
		// A nonce stays known until removeNonce; one that is never answered stays in the set for
		// the life of the process.
		knownNonces.add(Long.valueOf(nonce));
		return nonce;
	} // generateNonce

	public static void removeNonce(long nonce)
	{
		// Removing a nonce that is not known does nothing.
		knownNonces.remove(Long.valueOf(nonce));
	} // removeNonce

	public static boolean isNonceKnown(long nonce)
	{
		return knownNonces.contains(Long.valueOf(nonce));
	} // isNonceKnown
}
