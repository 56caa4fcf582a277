/*
 * Static facade that builds one ad controller per network slot, picks which one is current, and
 * forwards the game's ad commands to it. initProviders must run first: it fills the five-slot
 * providers vector, indexed by the AD_NETWORK_* constants, from BuildSettings. It then chooses
 * primaryProvider and currentProvider, loads the percentage table and starts AdSpecThread.
 * updateAds is called repeatedly with elapsed time; it ticks every slot and, while a GameView
 * instance exists, may switch currentProvider, copying the old provider's state into the new one.
 * Many other methods simply forward to currentProvider, and shutdown drops all shared state.
 */
package com.nordanix.android;

import android.view.View;

import java.util.Hashtable;
import java.util.Vector;

public class AdManager {

	// Wrapper for all the ad controllers
	
	public static void startAds() {
		currentProvider.update();
	}

	public static void prepareAds() {
		// Resets the primary provider, which may differ from the current one.
		primaryProvider.reset();
	}
	
	/**
	 * A controller held in more than one slot gets start() once per slot: the placeholder, or
	 * AdMarvel when it also fills the incentive slot.
	 */
	public static void startProviders() {
		int j = 0;
		
		while( j < providers.size() ) { 
			((ControllerBase) providers.elementAt(j)).start();
			j++;
		}
	}
	
	public static void initProviders() {
		 providers = new Vector();
		int adInitCount = 0;
		
		// One placeholder object fills every disabled slot, and always slot AD_NETWORK_NONE, since
		// no branch tests j == 0.
		PlaceholderPanel emptyAd = new PlaceholderPanel();

		int j = 0;
		// The loop index is the network constant, so providers.elementAt(AD_NETWORK_X) later finds
		// the controller built for X.
		while( j < 5 ) {
			
			if( BuildSettings.adsenseEnabled && j == AD_NETWORK_ADSENSE ) {
				
				// Any Google ads enabled?
				providers.addElement( new GoogleAdsController() );
			}
			else if( BuildSettings.admarvelEnabled && j == AD_NETWORK_ADMARVEL  ) {
				
				providers.addElement( new AdMarvelProvider() );
			}
			else if( BuildSettings.admobEnabled && j == AD_NETWORK_ADMOB ) {
				
				providers.addElement( new DefaultAdView() );
			}
			else if( ( BuildSettings.appCircleEnabled || BuildSettings.tapjoyEnabled ) && j == AD_NETWORK_INCENTIVE_SERVICE ) {
				
				if( BuildSettings.admarvelEnabled && BuildSettings.tapjoyEnabled ) {
					
					// The incentive slot shares the AdMarvel provider
					new IncentiveAdController();
					// Slot 2 was filled earlier in this loop and, with admarvelEnabled true, holds
					// the AdMarvelProvider, so slots 2 and 4 reference one object.
					providers.addElement( providers.elementAt( 2 ) );
				}
				else {
					
					providers.addElement( new IncentiveAdController() );
				}
			}
			else {
				
				providers.addElement( emptyAd );
				adInitCount++;
			}
			
			j++;
		}
		
		// Primary provider priority: AdMob, then AdSense, else the placeholder.
		if( BuildSettings.admobEnabled ) {
			
			primaryProvider = (ControllerBase) providers.elementAt( AD_NETWORK_ADMOB );
		}
		else {
			
			if( BuildSettings.adsenseEnabled ) {
				
				primaryProvider = (ControllerBase) providers.elementAt( AD_NETWORK_ADSENSE );
			}
			else {
				
				primaryProvider = (ControllerBase) providers.elementAt( AD_NETWORK_NONE );
			}
		}
		
		// Current provider: AdSense only when AdMarvel is off; otherwise AdMob, AdMarvel,
		// incentive service, placeholder in that order. Example: AdSense and AdMarvel on, AdMob
		// off, gives AdMarvel.
		if( BuildSettings.adsenseEnabled && !BuildSettings.admarvelEnabled ) {
			
			currentProvider = (ControllerBase) providers.elementAt( AD_NETWORK_ADSENSE );
		}
		else {
			
			if( BuildSettings.admobEnabled ) {
				
				currentProvider = (ControllerBase) providers.elementAt( AD_NETWORK_ADMOB );
			}
			else {
				
				if( BuildSettings.admarvelEnabled ) {
					currentProvider = (ControllerBase) providers.elementAt( AD_NETWORK_ADMARVEL );
				}
				else if( BuildSettings.appCircleEnabled || BuildSettings.tapjoyEnabled ) {
					currentProvider = (ControllerBase) providers.elementAt( AD_NETWORK_INCENTIVE_SERVICE );
				}
				else {
						
					currentProvider = (ControllerBase) providers.elementAt( AD_NETWORK_NONE );
				}
			}
		}

		// Identity comparison works because every disabled slot holds the same placeholder object;
		// when neither provider is a real network, handleCommand stops dispatching to providers.
		if( ( currentProvider == providers.elementAt( AD_NETWORK_NONE ) ) && ( primaryProvider == providers.elementAt( AD_NETWORK_NONE ) ) ) {  
			BuildSettings.adsEnabled = false;
		}
		
		GameDebug.logWarning("Setting up the default ad provider spec.");
		// updateAds reads a percentages entry for every slot, so the table must be built here
		// before the ad loop runs.
		setPercentages(StoreConfig.adPercentages);
		
		thread = new AdSpecThread();
		thread.start();
	}	

	
	/**
	 * Builds a fresh table with an entry for each of the five slots; each CountFlag is copied, so
	 * capping below leaves the caller's table untouched, and a missing slot becomes count 0,
	 * disabled. The running total is capped at 100: counts 50, 40, 30 keep 50 and 40, cut the
	 * third to 10, and cut any later nonzero count to 0.
	 */
	public static void setPercentages( Hashtable itemPercentages ) {
		percentages = new Hashtable();
		int adIndex = 0;
		int adDelta = 0;
		CountFlag currentCount;
		while ( adIndex<5 ) {

			currentCount = (CountFlag)itemPercentages.get( new Integer(adIndex) );
			
			if ( currentCount == null ) {
				currentCount = new CountFlag(0,false);
			}
			else {
				currentCount = new CountFlag(currentCount.count,currentCount.enabled);
			}
			
			if ( adDelta + currentCount.count > 100 ) {
				// Sanity check to make sure the total isn't above 100. If it is, just set it to the portion that'll add up to 100.
				int newCount = 100 - adDelta;
				GameDebug.logWarning("Percentages add up to more than 100. " + adNetworkName(adIndex) + " (" + currentCount.count + ") will be cut to " + newCount);
				currentCount.count = newCount;
			}
			
			adDelta += currentCount.count;
			
			percentages.put(new Integer(adIndex), currentCount);
			
			adIndex++;
		}
	}
	
	/**
	 * The AD_NETWORK_COUNT label flags an index one past the last slot.
	 */
	public static String adNetworkName( int adNetwork ) {
		String adNetworkName;
		switch ( adNetwork ) {
		case AD_NETWORK_NONE:
			adNetworkName = "AD_NETWORK_NONE";
			break;
		case AD_NETWORK_ADSENSE:
			adNetworkName = "AD_NETWORK_ADSENSE";
			break;
		case AD_NETWORK_ADMARVEL:
			adNetworkName = "AD_NETWORK_ADMARVEL";
			break;
		case AD_NETWORK_ADMOB:
			adNetworkName = "AD_NETWORK_ADMOB";
			break;
		case AD_NETWORK_INCENTIVE_SERVICE:
			adNetworkName = "AD_NETWORK_INCENTIVE_SERVICE";
			break;
			
		case AD_NETWORK_COUNT:
			adNetworkName = "AD_NETWORK_COUNT (problem!)";
			break;
		default:
			adNetworkName = "UNKNOWN (" + adNetwork + ")";
			break;
		}
		return adNetworkName;
	}
	
	// Dispatch an ad command by its code; returns the command's result or 0
	public static int handleCommand( int command, int arg, byte[] params ) {
		int result = 0;
		
		// With ads disabled only command 15 answers, always with 1; every other code returns 0
		// without touching a provider. With ads enabled, codes 5 and those above 19 also return 0.
		if( !BuildSettings.adsEnabled && command == 15 ) {
			
			result = 1;
		}
		else if( BuildSettings.adsEnabled ) {
			
			if( command == 1 ) {
				onEvent( arg );
			}
			else if( command == 2 ) {
				setAdVisibility( arg );
			}
			else if( command == 3 ) { 
				result = getBannerWidth();
			}
			else if( command == 4 ) {
				pauseAds();
			}
			else if( command == 6 ) {
				result = getProviderStatus( arg );
			}
			else if( command == 7 ) {
				requestAd( arg );
			}
			else if( command == 8 ) {
				result = updateAds( arg );
			}
			else if( command == 9 ) {
				result = isBannerReady() ? 1 : 0;
			}
			else if( command == 10 ) {
				result = isExpandableReady() ? 1 : 0;
			}
			else if( command == 11 ) {
				result = isFullscreenReady() ? 1 : 0;
			}
			else if( command == 12 ) {
				setBlockTimeout( arg );
			}
			else if( command == 13 ) {
				result = isBlockExpired() ? 1 : 0;
			}
			else if( command == 14 ) {
				setAdFlag( arg );
			}
			else if( command == 15 ) {
				result = isBannerReady() ? 1 : 0;
			}
			else if( command == 16 ) {
				result = getBannerHeight();
			}
			else if( command == 17 ) {
				setLayoutMode(arg);
			}
			else if (command == 18) {
				setFullscreenFlag(arg);
			}
			else if (command == 19) {
				setExpandableFlag(arg);
			}
		
		}
		
		return result;
	}
	
	public static String adStateName( int internalStateName ) {
		String adStateName;
		switch ( internalStateName ) {
		case AD_STATE_INIT:
			adStateName = "AD_STATE_INIT";
			break;
		case AD_STATE_HIDE:
			adStateName = "AD_STATE_HIDE";
			break;
		case AD_STATE_FETCH_BANNER:
			adStateName = "AD_STATE_FETCH_BANNER";
			break;
		case AD_STATE_SHOW_BANNER:
			adStateName = "AD_STATE_SHOW_BANNER";
			break;
		case AD_STATE_FETCH_EXPANDABLE:
			adStateName = "AD_STATE_FETCH_EXPANDABLE";
			break;			
		case AD_STATE_SHOW_EXPANDABLE:
			adStateName = "AD_STATE_SHOW_EXPANDABLE";
			break;
		case AD_STATE_FETCH_FULLSCREEN:
			adStateName = "AD_STATE_FETCH_FULLSCREEN";
			break;
		case AD_STATE_SHOW_FULLSCREEN:
			adStateName = "AD_STATE_SHOW_FULLSCREEN";
			break;
		default:
			adStateName = "UNKNOWN (" + internalStateName + ")";
			break;
		}
		
		return adStateName;
	}
	
	public static int getBannerHeight() {
		return currentProvider.getBannerHeight();
	}
	
	public static void setAdFlag( int adFlag ) {
		currentProvider.setAudioMode( adFlag );
	}
	
	/**
	 * A zero or negative param selects the 7000 ms default; updateAds counts this down and
	 * isBlockExpired turns true at zero or below.
	 */
	public static void setBlockTimeout( final int param ) {
		// Start Block timer
		blockTimeMs = ( param > 0 ) ? param : DEFAULT_AD_BLOCK_TIME_MS;
	}

	// Render
	public static void renderAds() {
		currentProvider.render();
	}

	public static void hideAds() {
		currentProvider.clear();
	}

	public static void pauseAds() {
		currentProvider.pause();
	}

	/**
	 * Reads the primary provider, not the current one.
	 */
	public static int isBannerLoaded() {
		return primaryProvider.getBannerHeight();
	}

	public static boolean isBannerReady() {
		return currentProvider.isDone( );
	}

	public static boolean isBlockExpired() {
		return ( blockTimeMs <= 0 ) ? true: false;
	}
	 
	public static boolean isExpandableReady() {
		return currentProvider.isActive( );
	}

	public static boolean isFullscreenReady() {
		return currentProvider.isDisabled( );
	}
	
	public static int getPrimaryStatus() {
		return primaryProvider.getLargeAdWidth();
	}
	
	/**
	 * duration is subtracted from the block timer and passed to every slot's tick, so a controller
	 * held in several slots is ticked once per slot. Always returns 1.
	 */
	public static int updateAds( final int duration ) {
		if( blockTimeMs > 0 ) {
			blockTimeMs -= duration;
		}

		int k = 0;
		
		while( k < 5 )
		{
			((ControllerBase)providers.elementAt(k)).tick( duration );
			
			k++;
		}
		
		if( GameView.instance != null ) {
			// selectedIndex ends as the last slot holding currentProvider; highestReadyIndex as
			// the lowest slot both enabled in percentages and ready, a lower index meaning higher
			// priority. Example: slots 1 and 3 enabled and ready, current at 3, gives
			// highestReadyIndex 1, so slot 1 takes over.
			int selectedIndex = -1;
			int highestReadyIndex = -1;
			
			k = 0;
			while( k < 5 )
			{
				// Relies on setPercentages having put an entry for every slot index.
				if (( (CountFlag) percentages.get ( new Integer(k) ) ).enabled ) // Check that the provider is allowed
				{
					if ( ((ControllerBase)providers.elementAt(k)).isReady() ) // Check for ready
					{
						if ( highestReadyIndex == -1 ) // Take the highest priority
						{
							highestReadyIndex = k;
						}
					}
				}
				if ( providers.elementAt(k) == currentProvider )
				{
					selectedIndex = k;
				}
				
				k++;
			}
			
			// Make sure we get the one with the highest priority that's enabled
			if ( highestReadyIndex != selectedIndex && highestReadyIndex != -1 )
			{
				switchToAdProvider( highestReadyIndex );
				selectedIndex = highestReadyIndex;
			}
			// Sanity check
			if ( selectedIndex == -1)
			{
				GameDebug.logWarning("Sanity issue: Current ad provider ID is -1");
			}
			else if ( !((ControllerBase)providers.elementAt(selectedIndex)).isReady() )
			{
				// Currently selected provider isn't active. Walk the table of percentages to find another one with something.
				k = 0;
				// This fallback checks count > 0 rather than enabled and takes the first ready
				// slot; if none is ready the current provider stays.
				while( k < 5 )
				{
					if ( ((CountFlag)percentages.get(new Integer(k))).count > 0 )
					{
						if ( ((ControllerBase)providers.elementAt(k)).isReady() )
						{
							switchToAdProvider( k );
							selectedIndex = k;
							break;
						}
					}
					
					k++;
				}
				return 1;
			}
		}
		
		return 1;
	}
	
	/**
	 * Swaps overlay view 1 to the new banner, centers it at its size, then copies ad state, phase,
	 * timer, flags and speed from the old provider so the new one resumes where it left off.
	 * previousProvider is captured before currentProvider is replaced so the copy reads the old
	 * controller.
	 */
	private static void switchToAdProvider( int adProviderIndex )
	{
		GameDebug.logWarning("switchToAdProvider " + adNetworkName(adProviderIndex));
		
		if ( adProviderIndex == AD_NETWORK_INCENTIVE_SERVICE ) {
			
			IncentiveAdController.instance.resetRotateTimer();
		}
		
		ControllerBase previousProvider = currentProvider;
		
		// Show the new ad
		ControllerBase selectedAdProvider = ((ControllerBase)providers.elementAt(adProviderIndex));
		
		GluCanvasOverlayGroup.instance.changeView(1, selectedAdProvider.getBannerView());
		GluCanvasOverlayGroup.instance.centerView(1, selectedAdProvider.getBannerWidth(), selectedAdProvider.getBannerHeight());
		
		// Initialize to the previous state
		currentProvider = selectedAdProvider;
		
		selectedAdProvider.setState(previousProvider.getAdState( 0 ));
		selectedAdProvider.phase = previousProvider.phase;
		selectedAdProvider.timer = previousProvider.timer;
		selectedAdProvider.flags = previousProvider.flags;
		selectedAdProvider.speed = previousProvider.speed;

	}
	
	public static int getProviderStatus( int status ) {
		return currentProvider.getAdState( status );
	}
	
	public static int getBannerWidth() {
		return currentProvider.getBannerWidth();
	}
	
	public static void onEvent( int event ) {
		currentProvider.postPrimary( event );
	}
	
	/**
	 * Before a GameView exists the request goes to the primary provider, afterwards to the current
	 * one.
	 */
	public static void requestAd( int state ) {
		if( GameView.instance == null )
			primaryProvider.setState( state );
		else
			currentProvider.setState( state );
	}
	
	/**
	 * Same routing as requestAd.
	 */
	public static void setActiveMode( int mode ) {
		if( GameView.instance == null )
			primaryProvider.sendMessage( mode );
		else
			currentProvider.sendMessage( mode );
	}
	
	public static void setAdVisibility( int visibility ) {
		currentProvider.postSecondary( visibility );
	}
	
	public static View getPrimaryView() {
		return primaryProvider.getInlineView();
	}
	
 	public static View getFullscreenView() {
 		return currentProvider.getFullscreenView( );
 	}
 	
	public static View getBannerView() {
		return currentProvider.getBannerView( );
	}
	
	public static void showAds() {
		currentProvider.onIdle();
	}
	
	public static void setLayoutMode( int mode ) {
		currentProvider.setPhase( mode );
	}
	
	public static void setFullscreenFlag( int bitFlags ) {
		currentProvider.setFlags(bitFlags);
	}
	
	public static void setExpandableFlag( int flags ) {
		currentProvider.setSpeed( flags );
	}
	
	/**
	 * Afterwards every forwarding method would dereference null, so initProviders must run again
	 * before any other call.
	 */
	public static void shutdown() {
		if ( providers != null )
		{
			providers.removeAllElements();
		}
		providers = null;
		IncentiveAdController.instance = null;
		primaryProvider = null;
		currentProvider = null;
		percentages = null;
		thread = null;
	}

	/**
	 * Used by setBlockTimeout when its param is not positive.
	 */
	private static final int DEFAULT_AD_BLOCK_TIME_MS = 1000*7;

	// Ad networks
	protected static final int AD_NETWORK_NONE = 0;
	protected static final int AD_NETWORK_ADSENSE = 1;
	protected static final int AD_NETWORK_ADMARVEL = 2;
	protected static final int AD_NETWORK_ADMOB = 3;
	protected static final int AD_NETWORK_INCENTIVE_SERVICE = 4;
	
	/**
	 * adStateName maps these codes to their names.
	 */
	public static final int AD_STATE_INIT = 0;
	public static final int AD_STATE_HIDE = 1;
	public static final int AD_STATE_FETCH_BANNER = 2;
	public static final int AD_STATE_SHOW_BANNER = 3;
	public static final int AD_STATE_FETCH_EXPANDABLE = 4;
	public static final int AD_STATE_SHOW_EXPANDABLE = 5;
	public static final int AD_STATE_FETCH_FULLSCREEN = 6;
	public static final int AD_STATE_SHOW_FULLSCREEN = 7;
	
	private static final int AD_NETWORK_COUNT = 5;
	
	/**
	 * Indexed by the AD_NETWORK_* constants; holds five entries after initProviders.
	 */
	private static Vector providers = null;
	/**
	 * primaryProvider answers the primary queries and requests made while no GameView exists;
	 * switchToAdProvider replaces currentProvider.
	 */
	private static ControllerBase primaryProvider = null;
	private static ControllerBase currentProvider = null;
	
	/**
	 * Counted down by updateAds; a positive value means the block is still running.
	 */
	private static int blockTimeMs = 0;
	
	/**
	 * Maps Integer slot index to a CountFlag: enabled gates the priority pick in updateAds, count
	 * gates its fallback scan.
	 */
	public static Hashtable percentages = null;
	
	public static Thread thread = null;

}
