/*
 * Activity that, on create, sets library debug logging from AppDefine, runs the base onCreate, and
 * fills GvProfileData with the start component name and profile settings. It then builds the
 * profile bundle, sets the corporation code and calls startGameActivity. Debug logging is set
 * before the base onCreate; the corporation code is set after makeProfileBundleData.
 */
package com.rentevo.akasha.global;

import android.os.Bundle;

import com.rentevo.lib.GvDrmActivity;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.utils.GvUtils;

import org.cocos2dx.Akasha.AppDefine;

public class DRMLicensing extends GvDrmActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {

		/***************** Debug log *****************/
		if(AppDefine.DRM_setDebugLogEnable)
			GvUtils.setDebugLogEnable(true);
		else
			GvUtils.setDebugLogEnable(false);
		
		super.onCreate(savedInstanceState);
		
		/********Full Application ClassName*********/
		GvProfileData.setComponentName(AppDefine.DRM_StartActivity);
		
		/******* Profile data **************/
				GvProfileData.setGid(AppDefine.DRM_setGid);
		GvProfileData.setCompany(AppDefine.DRM_setCompany);
		GvProfileData.setSale_cd(AppDefine.DRM_setSale_cd);
		GvProfileData.setUsingNetworkEncryption(AppDefine.DRM_setUsingNetworkEncryption);
		// Unlike the settings around them, the SIM check, test-server flag and server type are
		// fixed here rather than taken from AppDefine.
		GvProfileData.setNeedToCheckSIM(false);
		GvProfileData.setCihEmbers(AppDefine.DRM_setCihEmbers);
		GvProfileData.setFlurryApiKey(AppDefine.DRM_setFlurryApiKey);
		GvProfileData.setUseTestServer(false);
		GvProfileData.setServerType((byte) 0);
		GvProfileData.setPushServiceType(AppDefine.DRM_setPushServiceType);
		GvProfileData.setGcmSenderIds(AppDefine.DRM_setGcmSenderIds);
		GvProfileData.makeProfileBundleData();
		GvProfileData.setCorporationCode((byte) 1);
		/************ DRM Start ***********/
		startGameActivity();
	}
}
