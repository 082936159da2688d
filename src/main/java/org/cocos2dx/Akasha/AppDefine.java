package org.cocos2dx.Akasha;

import com.rentevo.lib.profile.GvProfileData;

/**
 * Global settings held as public static fields. None is final, so any class can reassign one at
 * run time, and later readers see the new value.
 */
public class AppDefine {
	public static boolean DRM_setDebugLogEnable = false;
	public static String DRM_StartActivity ="org.cocos2dx.Akasha.AkashaActivity";

	public static int DRM_setGid = 24999;								// Game ID for server connection
	public static byte DRM_setCompany = 5;							// set company field value
	public static byte DRM_setSale_cd = 14;							// sale code field value
	public static boolean DRM_setUsingNetworkEncryption = false;	// set encryption for hind keyword and network traffic
	public static String DRM_setCihEmbers = "YOUR_NETWORK_ENCRYPTION_KEY"; 	// This value is used for network traffic encryption
	public static String DRM_setFlurryApiKey = "YOUR_FLURRY_API_KEY"; 			// set your flurry
	/**
	 * true selects the test server for the connection.
	 */
	public static boolean DRM_setUseTestServer = true;					// choose server to connect

	public static int DRM_setPushServiceType = GvProfileData.PUSH_GCM;	/** For Android Push Notificaion
                                                                       	use AmazonADM or Google Cloud Messaging(GCM)
                                                                       	message. Set PUSH_ADM or PUSH_GCM on DRM_setPushServiceType */
	
    public static String DRM_setGcmSenderIds = "YOUR_GCM_SENDER_ID"; 			/** Project number of the game on the Google Developers Console. */
	
	public static String Rentevo_New_ID = "YOUR_PARENT_ID";						// New Parent ID
	/**
	 * Each banner slot has its own numeric ID: 2507 for the normal banner, and 2505 and 2506 for
	 * the two fullpage ones.
	 */
	public static int Rentevo_Banner_Nor = 2507;							// Banner
	public static int Rentevo_Banner_Full1 = 2505;							// Fullpage
	public static int Rentevo_Banner_Full2 = 2506;							// Fullpage
	public static String Rentevo_Cpi_ID = "YOUR_CPI_ID";						// Cpi ID
}
