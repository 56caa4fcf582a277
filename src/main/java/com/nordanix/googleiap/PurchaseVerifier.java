package com.nordanix.googleiap;

import android.util.Base64;

import com.nordanix.android.GameDebug;
import com.nordanix.android.GameLet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Checks the market's signed purchase data and reads its orders. The data must carry a valid
 * SHA1withRSA signature made with the key whose Base64 X.509 public half is the property
 * Glu-Market-Public-Key, and a nonce from NonceManager. With no key configured nothing verifies.
 */
public class PurchaseVerifier
{
	/**
	 * The key is read from GameLet.instance.properties on every check, so a change to it applies
	 * to the next purchase data.
	 */
	private static final String KEY_PROPERTY = "Glu-Market-Public-Key";

	/**
	 * Returns the orders, or null when the signature or the nonce does not check out.
	 */
	public static ArrayList<PurchaseRecord> verifyPurchase(String signedData, String signature)
	{
		if (signedData == null)
		{
			GameDebug.logWarning("no signed data");
			return null;
		}
		// The signature is checked before any JSON is read, so data that does not verify never
		// uses up a nonce.
		if (!verifySignature(signedData, signature))
		{
			GameDebug.logWarning("signature does not match the data");
			return null;
		}

		ArrayList<PurchaseRecord> purchases = new ArrayList<PurchaseRecord>();
		try
		{
			JSONObject json = new JSONObject(signedData);
			// optLong gives 0 for a missing or non-numeric nonce, so such data passes only if 0
			// was handed out.
			long nonce = json.optLong("nonce");
			if (!NonceManager.isNonceKnown(nonce))
			{
				GameDebug.logWarning("unknown nonce: " + nonce);
				return null;
			}
			// Removed before the orders are read, so the same signed data is refused a second
			// time, even if reading the orders then fails.
			NonceManager.removeNonce(nonce);

			JSONArray orders = json.optJSONArray("orders");
			// Data with no orders array yields an empty list, not null.
			int count = (orders == null) ? 0 : orders.length();
			for (int i = 0; i < count; i++)
			{
				// An order missing purchaseState, productId or purchaseTime throws, and the whole
				// data is rejected, not just that order.
				JSONObject order = orders.getJSONObject(i);
				purchases.add(new PurchaseRecord(PurchaseState.fromOrdinal(order.getInt("purchaseState")),
						order.has("notificationId") ? order.getString("notificationId") : null,
						order.getString("productId"),
						order.optString("orderId", ""),
						order.getLong("purchaseTime"),
						order.has("developerPayload") ? order.getString("developerPayload") : null));
			}
		}
		catch (JSONException e)
		{
			GameDebug.logError("bad purchase data", e);
			return null;
		}
		return purchases;
	} // verifyPurchase

	private static boolean verifySignature(String signedData, String signature)
	{
		String key = null;
		if (GameLet.instance != null && GameLet.instance.properties != null)
		{
			key = (String)GameLet.instance.properties.get(KEY_PROPERTY);
		}
		if (key == null || key.length() == 0)
		{
			GameDebug.logWarning("no market public key configured (" + KEY_PROPERTY + ")");
			return false;
		}
		if (signature == null || signature.length() == 0)
		{
			GameDebug.logWarning("purchase data is not signed");
			return false;
		}
		try
		{
			// Key and signature are standard Base64. A bad encoding, key or algorithm ends in the
			// catch below and counts as not verified.
			PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			// The UTF-8 bytes of the string must be exactly the bytes the market signed.
			verifier.update(signedData.getBytes("UTF-8"));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			GameDebug.logError("signature check failed", e);
			return false;
		}
	} // verifySignature
}
