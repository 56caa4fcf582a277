package com.nordanix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.nordanix.stub.BillingServiceStandIn;
import com.nordanix.stub.Host;
import com.nordanix.stub.ShadowGluJNI;
import java.io.File;
import java.io.RandomAccessFile;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In-app purchases, called as the game calls them, against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchasesTest
{
	private Application app;
	private Host host;
	/**
	 * Created once and reused, so each start command reaches the same instance and its state
	 * carries from one intent to the next.
	 */
	private GluGoogleIAP market; // the service instance the system starts for the receiver's intents
	private int startId;

	@Before
	public void setUp()
	{
		app = RuntimeEnvironment.getApplication();
		// The recorded native calls and the billing requests are static and outlive a test, so
		// both are emptied first.
		ShadowGluJNI.reset();
		BillingServiceStandIn.requests.clear();
		// The host's part: the market's BIND intent reaches the billing stand-in.
		shadowOf(app).setComponentNameAndServiceForBindService(BillingServiceStandIn.COMPONENT, new BillingServiceStandIn(app));
	}

	// ---- the game's side

	private static int iap(int command, String text)
	{
		// Null text stays null; other text goes as bytes in the platform's default charset.
		return GluJNICallback.iapEvent(command, 0, text == null ? null : text.getBytes());
	}

	/** The program's clock runs on; the game ticks with the elapsed time. */
	private void tick(long ms)
	{
		// The looper runs first so that bindings and broadcasts already queued can post their
		// service starts before the game's tick.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		startServices();
		// Command 6 carries the elapsed milliseconds, so a purchase timeout counts the game's
		// ticks as well as the looper's clock.
		GluJNICallback.iapEvent(6, (int) ms, null);
		// This second idle and service pass deliver what the tick itself sent; without them, those
		// requests wait for the next tick.
		shadowOf(Looper.getMainLooper()).idle();
		startServices();
	}

	/** What the game was told: the payloads of iapCallbackEvent with this code. */
	private static List<String> told(int code)
	{
		List<String> out = new ArrayList<>();
		for (ShadowGluJNI.Call c : ShadowGluJNI.calls("iapCallbackEvent"))
			if (c.intArg(0) == code)
				out.add(c.text(2));
		return out;
	}

	private void startAndInit()
	{
		host = Host.start();
		iap(4, null);
		tick(16);
	}

	private void restart()
	{
		host.finish();
		startAndInit();
	}

	private void buy(String product) throws InterruptedException
	{
		iap(2, product);
		// Null when the buy was refused before any thread started. The join is bounded so a hung
		// thread fails the asserts instead of stalling the run.
		Thread t = GluGoogleIAP.purchaseThread;
		if (t != null)
			t.join(5000);
		tick(16);
	}

	// ---- the host's side

	/** The system starts GluGoogleIAP for each intent the billing receiver hands it. */
	private void startServices()
	{
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null)
		{
			// Intents for other components are taken off the queue and dropped.
			if (intent.getComponent() == null || !GluGoogleIAP.class.getName().equals(intent.getComponent().getClassName()))
				continue;
			// Only one instance is ever set up. startId counts up across every start, as the
			// system numbers them.
			if (market == null)
				market = Robolectric.setupService(GluGoogleIAP.class);
			market.onStartCommand(intent, 0, ++startId);
		}
	}

	/** The market's requests of this kind, in order. */
	private static List<Bundle> sent(String kind)
	{
		List<Bundle> out = new ArrayList<>();
		for (Bundle b : BillingServiceStandIn.requests)
			if (kind.equals(b.getString("BILLING_REQUEST")))
				out.add(b);
		return out;
	}

	private static String sign(KeyPair key, String data) throws Exception
	{
		// Signs the UTF-8 bytes of the exact data string, so any change to the text after signing
		// fails verification.
		Signature s = Signature.getInstance("SHA1withRSA");
		s.initSign(key.getPrivate());
		s.update(data.getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(s.sign());
	}

	private static KeyPair newKey() throws Exception
	{
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		// A small key keeps key generation quick.
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/** Gives the program the public half of a key made by this test (nothing ships one). */
	private static void giveKey(KeyPair key)
	{
		// Base64 of the X.509 encoding of the public key. It is set on the running instance's
		// properties, so it applies only after Host.start.
		GameLet.instance.properties.put("Glu-Market-Public-Key", Base64.getEncoder().encodeToString(key.getPublic().getEncoded()));
	}

	private static String order(long nonce, String notificationId, String productId, long time, int state)
	{
		// The nonce must be one the program handed out. Ids arrive lower-case ("coinpack1") while
		// the game names them "CoinPack1". purchaseTime also forms the orderId, e.g. 1000 gives
		// "o-1000".
		return "{\"nonce\":" + nonce + ",\"orders\":[{\"notificationId\":\"" + notificationId + "\",\"orderId\":\"o-" + time
			+ "\",\"packageName\":\"com.nordanix.android.spacebros\",\"productId\":\"" + productId + "\",\"purchaseTime\":" + time
			+ ",\"purchaseState\":" + state + "}]}";
	}

	/** The market's purchase data, signed with the key. */
	private void deliver(KeyPair key, String data) throws Exception
	{
		// A null key sends the data with no signature.
		BillingServiceStandIn.deliverPurchaseStateChanged(app, data, key == null ? null : sign(key, data));
		tick(16);
	}

	/** After init, the next tick asks the market to restore; its nonce signs the restored orders. */
	private long restoreNonce()
	{
		tick(16);
		// Takes the first restore request and throws if the tick sent none.
		return sent("RESTORE_TRANSACTIONS").get(0).getLong("NONCE");
	}

	// ---- jobs

	@Test
	public void initBindsTheMarketAndChecksBillingSupport()
	{
		startAndInit();
		List<Bundle> checks = sent("CHECK_BILLING_SUPPORTED");
		assertEquals(1, checks.size());
		assertEquals(1, checks.get(0).getInt("API_VERSION"));
		assertEquals(app.getPackageName(), checks.get(0).getString("PACKAGE_NAME"));
		assertEquals(1, iap(1, null));
		assertEquals(1, iap(16, null));
		// what the game then asks of its products
		assertEquals(1, iap(14, "CoinPack1"));
		// A product the program does not know gives 0.
		assertEquals(0, iap(14, "CoinPack9"));
		assertEquals("$", new String(GluJNICallback.iapGetter(105, "CoinPack1".getBytes())));
	}

	@Test
	public void unpaidBuyReachesTheGameAsCancelAndOnlyThenIsTheNextBuyAccepted() throws Exception
	{
		startAndInit();
		buy("CoinPack1");
		// The market is asked for the lower-case id of the game's "CoinPack1".
		assertEquals("coinpack1", sent("REQUEST_PURCHASE").get(0).getString("ITEM_ID"));
		Intent page = shadowOf(app).getNextStartedActivity(); // the market's buy page is shown
		assertNotNull(page);
		// a buy while that one is unanswered is refused
		buy("CoinPack2");
		assertEquals(1, sent("REQUEST_PURCHASE").size());

		// The user leaves the buy page without paying.
		BillingServiceStandIn.deliverResponseCode(app, page.getLongExtra("REQUEST_ID", -1), 1);
		// The tick delivers the response code to the service; told(1) holds the cancelled buy.
		tick(16);
		assertEquals(Arrays.asList("CoinPack1"), told(1));

		buy("CoinPack2");
		assertEquals(2, sent("REQUEST_PURCHASE").size());
		assertEquals("coinpack2", sent("REQUEST_PURCHASE").get(1).getString("ITEM_ID"));
	}

	@Test
	public void buyWithNoAnswerTimesOutAfterAMinute() throws Exception
	{
		startAndInit();
		buy("CoinPack1");
		// 59 one-second ticks pass with no timeout. The 60th second brings code 8.
		for (int s = 0; s < 59; s++)
			tick(1000);
		assertTrue(told(8).isEmpty());
		tick(1000);
		assertEquals(Arrays.asList("CoinPack1"), told(8));
	}

	@Test
	public void billingUnavailableAnswersUnsupportedAndFailsTheBuy() throws Exception
	{
		// This replaces the binding made in setUp. It must come before startAndInit, which binds.
		shadowOf(app).setComponentNameAndServiceForBindService(BillingServiceStandIn.COMPONENT, new BillingServiceStandIn(app)
		{
			@Override
			public Bundle sendBillingRequest(Bundle request)
			{
				Bundle response = super.sendBillingRequest(request);
				response.putInt("RESPONSE_CODE", 3); // RESULT_BILLING_UNAVAILABLE
				return response;
			}
		});
		startAndInit();
		// With billing unavailable, both queries answer 0.
		assertEquals(0, iap(1, null));
		assertEquals(0, iap(16, null));
		buy("CoinPack1");
		assertEquals(Arrays.asList("CoinPack1"), told(4));
		// The buy fails (code 4) without any purchase request being sent.
		assertTrue(sent("REQUEST_PURCHASE").isEmpty());
	}

	@Test
	public void restoreSendsANonceAndIsNotRepeatedOnceTheMarketAcceptedIt()
	{
		startAndInit();
		tick(16);
		List<Bundle> restores = sent("RESTORE_TRANSACTIONS");
		assertEquals(1, restores.size());
		assertTrue(restores.get(0).containsKey("NONCE"));
		tick(16); // the market's OK arrives
		restart();
		// Two ticks give the restarted program its chance to restore. The count stays at 1, so the
		// accepted restore was kept across the restart.
		tick(16);
		tick(16);
		assertEquals(1, sent("RESTORE_TRANSACTIONS").size());
	}

	@Test
	public void purchaseDataThatFailsVerificationDeliversNothing() throws Exception
	{
		KeyPair key = newKey();
		startAndInit();
		buy("CoinPack1");
		BillingServiceStandIn.deliverInAppNotify(app, "n1");
		tick(16);
		// This nonce comes from the purchase-information request that followed the notify.
		long nonce = sent("GET_PURCHASE_INFORMATION").get(0).getLong("NONCE");
		String data = order(nonce, "n1", "coinpack1", 1000L, 0);

		deliver(key, data); // no key ships with the program: nothing verifies
		giveKey(key);
		deliver(newKey(), data); // signed with another key
		deliver(null, data); // not signed
		// Correct signature and key, but an unknown nonce.
		deliver(key, order(nonce + 1, "n1", "coinpack1", 1000L, 0)); // a nonce never handed out
		assertTrue(sent("CONFIRM_NOTIFICATIONS").isEmpty());
		assertTrue(told(2).isEmpty());
		assertTrue(told(4).isEmpty());
		// Command 17 asks for owed purchases; none may have been queued from the rejected data.
		iap(17, null);
		assertTrue(told(5).isEmpty());

		// Data that verifies completes the pending purchase, once.
		deliver(key, data);
		assertEquals(Arrays.asList("CoinPack1"), told(2));
		// Confirmation names the market's notification id.
		assertEquals("n1", sent("CONFIRM_NOTIFICATIONS").get(0).getStringArray("NOTIFY_IDS")[0]);
		iap(17, null);
		assertTrue(told(5).isEmpty());
	}

	@Test
	public void owedPurchaseSurvivesARestartAndIsDeliveredOnce() throws Exception
	{
		KeyPair key = newKey();
		startAndInit();
		giveKey(key);
		// No buy is pending, so the restored order is kept as owed rather than completed.
		deliver(key, order(restoreNonce(), "n1", "coinpack3", 1234L, 0)); // restored, no purchase pending
		assertEquals(1, sent("CONFIRM_NOTIFICATIONS").size());

		restart();
		iap(17, null);
		// After the restart the owed purchase is handed to the game (code 5) and reported once
		// under code 9.
		assertEquals(Arrays.asList("CoinPack3"), told(5));
		assertEquals(1, told(9).size());
		iap(17, null);
		restart();
		iap(17, null);
		// Handed and marked done, it is not delivered again after a further restart.
		assertEquals(1, told(5).size());
	}

	@Test
	public void purchaseTheQueueCannotSaveIsNotConfirmed() throws Exception
	{
		KeyPair key = newKey();
		startAndInit();
		// A directory under the queue file's name makes every write to it fail.
		assertTrue(new File(FileUtils.getEtcDir(), "giapa.dat").mkdir()); // giapa.dat cannot be written
		giveKey(key);
		deliver(key, order(restoreNonce(), "n1", "coinpack3", 1234L, 0));
		assertTrue(sent("CONFIRM_NOTIFICATIONS").isEmpty());
	}

	@Test
	public void queueFileKeepsOrderAndDoneFlagsAndDropsADamagedFile() throws Exception
	{
		// The queue hands purchases to the running program's store, so a host must exist.
		Host.start(); // the store the queue hands purchases to
		PurchaseQueue queue = new PurchaseQueue("giapa.dat");
		queue.add("coinpack1", 1000L);
		// A purchase is keyed by transaction time, so coinpack4 is never handed to the game.
		queue.add("coinpack4", 1000L); // the same transaction time: the same purchase
		queue.add("coinpack2", 2000L);
		// giveFirst(true) hands the first purchase and marks it done in the file, so the next
		// reader starts at CoinPack2.
		assertTrue(queue.giveFirst(true));
		PurchaseQueue next = new PurchaseQueue("giapa.dat"); // read back as the next start does
		assertTrue(next.giveFirst(true));
		assertFalse(next.hasUnhandled());
		assertEquals(Arrays.asList("CoinPack1", "CoinPack2"), told(5));

		new PurchaseQueue("giapa.dat").add("coinpack3", 3000L);
		File file = new File(FileUtils.getEtcDir(), "giapa.dat");
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw"))
		{
			// Overwriting the last byte damages the file; on load the queue holds nothing and the
			// file is deleted.
			raf.seek(raf.length() - 1);
			raf.write(0x55);
		}
		assertFalse(new PurchaseQueue("giapa.dat").hasUnhandled());
		assertFalse(file.exists());
	}
}
