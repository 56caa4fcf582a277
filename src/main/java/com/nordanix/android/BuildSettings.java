/*
 * Holds build-wide feature flags as static fields with built-in defaults, which loadSettings
 * overrides from the app's properties table. Each flag changes only when its key is present, and
 * then becomes true only for the exact string "true". Afterwards the variant number reflects the
 * build flags, the IAP type is passed on, and one conflicting pair of features is rejected with an
 * exception.
 */
package com.nordanix.android;

public class BuildSettings
{
	/**
	 * 0 by default; loadSettings sets it to 1 or 2 from the verizonBuild and amazonBuild flags,
	 * and variantName turns it into a label.
	 */
	public static int variant = 0;

	public static boolean tapjoyEnabled = true;
	public static boolean marketEnabled = true;
	public static boolean adsEnabled = true;
	public static boolean demoEnabled = false;
	public static boolean verizonBuild = false;
	public static boolean amazonBuild = false;
	public static boolean onlinePlayDisabled = false;
	public static boolean attBuild = false;
	public static boolean sprintBuild = false;
	public static boolean tmobileBuild = false;
	public static boolean telusBuild = false;
	
	public static boolean bokuEnabled = false;
	public static boolean bangoEnabled = false;
	public static boolean verizonIapEnabled = false;
	public static boolean vodafoneIapEnabled = false;
	public static boolean legacyIapEnabled = false;
	public static boolean legacyBillingEnabled = false;
	public static boolean paypalEnabled = false;
	public static boolean openfeintEnabled = true;
	public static boolean pushEnabled = true;
	public static boolean adsenseEnabled = true;
	public static boolean admarvelEnabled = false;
	public static boolean admobEnabled = false;
	public static boolean globalNavDisabled = false;
	public static boolean flurryDisabled = false;
	public static boolean voipEnabled = false;
	public static boolean mpEnabled = false;
	public static boolean htcStereoscopy = true;
	public static boolean appCircleEnabled = false;
	/**
	 * Only ever turned off, by loadSettings when onlinePlayDisabled is set; no key sets it
	 * directly.
	 */
	public static boolean onlinePlayEnabled = true;

   /**
    * Maps variants 0 to 2 to fixed labels; any other value yields a label holding the number, for
    * example 7 gives "UNKNOWN (7)".
    */
   public static String variantName() {
      switch (BuildSettings.variant) {
      case 0:
         return "VARIANT_MARKET";
         
      case 1:
         return "VARIANT_VERIZON";
         
      case 2:
         return "VARIANT_AMAZON";
         
      default:
         break;
      }
      
      return "UNKNOWN (" + variant + ")";
   } // variantName
   

	/**
	 * Needs GameLet.instance or GluApplication.instance to exist, or it logs and returns with
	 * every default in place; legacyIapEnabled and legacyBillingEnabled are not read here and keep
	 * their defaults.
	 */
	public static void loadSettings()
	{
		java.util.Hashtable ctx = null;     
     
		// The game object's properties win over the application's when both exist.
		if (GameLet.instance != null)
		{
			ctx = GameLet.instance.properties;
		}
		else if (GluApplication.instance != null)
		{
			ctx = GluApplication.instance.properties;
		}
               
		if (ctx == null)
		{
			GameDebug.logDebug("No context for settings.");
			
			return;
		} // if
       
    String kTapjoyEnabled = (String)ctx.get("Glu-Tapjoy-Enabled");
		
		if (kTapjoyEnabled != null)
		{
			// Any value other than exactly "true", including "TRUE", turns the flag off; an absent
			// key leaves the default.
			tapjoyEnabled = kTapjoyEnabled.equals("true");
		} // if

		String kMarketEnabled = (String)ctx.get("Glu-Market-Enabled");
		
		if (kMarketEnabled != null)
		{
			marketEnabled = kMarketEnabled.equals("true");
		} // if

		String kAdsEnabled = (String)ctx.get("Glu-Ads-Enabled");
		
		if (kAdsEnabled != null)
		{
			adsEnabled = kAdsEnabled.equals("true");
		} // if

		String kDemoEnabled = (String)ctx.get("Glu-Demo-Enabled");
		
		if (kDemoEnabled != null)
		{
			demoEnabled = kDemoEnabled.equals("true");
		} // if
		
		String kVerizonBuild = (String)ctx.get("Glu-Verizon-Build");
		
		if (kVerizonBuild != null)
		{
			verizonBuild = kVerizonBuild.equals("true");
		} // if
		
		// A true verizonBuild sets the variant, but a false one never resets it to 0.
		if (verizonBuild)
		{
			variant = 1;
		} // if
		
		String kAmazonBuild = (String)ctx.get("Glu-Amazon-Build");
		
		if (kAmazonBuild != null)
		{
			amazonBuild = kAmazonBuild.equals("true");
		} // if
		
		// Checked after verizonBuild, so a build marked as both ends with variant 2.
		if (amazonBuild)
		{
			variant = 2;
		} // if
		
		String kOnlinePlayOff = (String)ctx.get("Glu-Online-Play-Disabled");
		
		if (kOnlinePlayOff != null)
		{
			onlinePlayDisabled = kOnlinePlayOff.equals("true");
		} // if
		
		String kAttBuild = (String)ctx.get("Glu-Att-Build");
		
		if (kAttBuild != null)
		{
			attBuild = kAttBuild.equals("true");
		} // if
		
		String kSprintBuild = (String)ctx.get("Glu-Sprint-Build");
		
		if (kSprintBuild != null)
		{
			sprintBuild = kSprintBuild.equals("true");
		} // if
		
		String kTmobileBuild = (String)ctx.get("Glu-Tmobile-Build");
		
		if (kTmobileBuild != null)
		{
			tmobileBuild = kTmobileBuild.equals("true");
		} // if
		
		String kTelusBuild = (String)ctx.get("Glu-Telus-Build");
		
		if (kTelusBuild != null)
		{
			telusBuild = kTelusBuild.equals("true");
		} // if
		
    String kBokuEnabled = (String)ctx.get("Glu-Boku-Enabled");
		
		if (kBokuEnabled != null)
		{
			bokuEnabled = kBokuEnabled.equals("true");
		}
		
    String kBangoEnabled = (String)ctx.get("Glu-Bango-Enabled");
		
		if (kBangoEnabled != null)
		{
			bangoEnabled = kBangoEnabled.equals("true");
		}
		
    String kVERIZONIAPEnabled = (String)ctx.get("Glu-Verizon-Iap-Enabled");
		
		if (kVERIZONIAPEnabled != null)
		{
			verizonIapEnabled = kVERIZONIAPEnabled.equals("true");
		}
		
    String kVodafoneEnabled = (String)ctx.get("Glu-Vodafone-Iap-Enabled");
		
		if (kVodafoneEnabled != null)
		{
			vodafoneIapEnabled = kVodafoneEnabled.equals("true");
		}
		
		String kPaypalEnabled = (String)ctx.get("Glu-Paypal-Enabled");
		
		if (kPaypalEnabled != null)
		{
			paypalEnabled = kPaypalEnabled.equals("true");
		} // if
		
		String kOpenfeint = (String)ctx.get("Glu-Openfeint");
		
		if (kOpenfeint != null)
		{
			openfeintEnabled = kOpenfeint.equals("true");
		} // if
		
		String kPushEnabled = (String)ctx.get("Glu-Push-Enabled");
		
		if (kPushEnabled != null)
		{
			pushEnabled = kPushEnabled.equals("true");
		} // if
    
		String kAdsense = (String)ctx.get("Glu-Adsense");
		
		if (kAdsense != null)
		{
			adsenseEnabled = kAdsense.equals("true");
		} // if
		
		String kAdmarvel = (String)ctx.get("Glu-Admarvel");
		
		if (kAdmarvel != null)
		{
			admarvelEnabled = kAdmarvel.equals("true");
		} // if
		
		String kAdmob = (String)ctx.get("Glu-Admob");
		
		if (kAdmob != null)
		{
			admobEnabled = kAdmob.equals("true");
		} // if
		
		String kFlurry = (String)ctx.get("Glu-Flurry-Disabled");
		
		if (kFlurry != null)
		{
			flurryDisabled = kFlurry.equals("true");
		} // if
		
		String kGlobalNav = (String)ctx.get("Glu-Globalnav-Disabled");
		
		if (kGlobalNav != null)
		{
			globalNavDisabled = kGlobalNav.equals("true");
		} // if
		
		String kVoip = (String)ctx.get("Glu-Voip");
		
		if (kVoip != null)
		{
			voipEnabled = kVoip.equals("true");
		} // if
		
		String kMp = (String)ctx.get("Glu-Mp");
		
		if (kMp != null)
		{
			mpEnabled = kMp.equals("true");
		} // if
		
		String kHtcStereo = (String)ctx.get("Glu-Htc-Stereoscopy");
		
		if (kHtcStereo != null)
		{
			htcStereoscopy = kHtcStereo.equals("true");
		} // if
		
		String kAppCircle = (String)ctx.get("Glu-Appcircle");
		
		if (kAppCircle != null)
		{
			appCircleEnabled = kAppCircle.equals("true");
		} // if
		
		if (onlinePlayDisabled)
		{
			onlinePlayEnabled = false;
		} // if
		
		// The IAP type key is passed even when absent, as null.
		IapManager.disableVariantsExcept((String)ctx.get("Glu-IAP-Type"));
						
		// tapjoyEnabled defaults to true, so turning on appCircleEnabled also needs the tapjoy key
		// set to something other than "true", or this throws.
		if (appCircleEnabled && tapjoyEnabled)
		{
			throw new RuntimeException("AppCircle and Tapjoy cannot both be enabled!");
		} // if
		
		GameDebug.logDebug("Build variant (for push, other extended features): " + variantName());
	} // loadSettings
} // class BuildSettings
