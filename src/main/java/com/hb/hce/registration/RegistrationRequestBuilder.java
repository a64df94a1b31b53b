/*
 * Builds a registration request by filling a nested object tree with device details, app details
 * and a push id, read from the given Context, the Build constants and stored configuration through
 * helper classes.
 */
package com.hb.hce.registration;

import android.content.Context;
import android.os.Build;

import com.hb.hce.bean.HceRegistionRequest;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.util.DeviceInfo2;

public class RegistrationRequestBuilder {

	public static HceRegistionRequest buildRegistrationRequest(Context ctx){
		
		HceRegistionRequest request=new HceRegistionRequest();
		
		// Each nested part is created and then attached below, so every sub-object of the returned
		// request is non-null.
		request.hceClientRegistration =new HceRegistionRequest.HceClientRegistRation();
		
		request.hceClientRegistration.userId=DeviceInfo2.getUserId(ctx);
		
		HceRegistionRequest.DeviceInfo deviceInfo =new HceRegistionRequest.DeviceInfo();
		deviceInfo.deviceId=DeviceInfo2.getBuildId(ctx);
		deviceInfo.deviceManufacturer=DeviceInfo2.getManufacturer();
		deviceInfo.deviceModel=DeviceInfo2.getModel();
		deviceInfo.deviceProduct=DeviceInfo2.getProduct();
		deviceInfo.imei=DeviceInfo2.getDeviceId2(ctx);
		deviceInfo.macAddress=DeviceInfo2.getMacAddress2(ctx);
		request.hceClientRegistration.deviceInfo=deviceInfo;
		
		HceRegistionRequest.AppInfo  appInfo=new HceRegistionRequest.AppInfo();
		appInfo.appName=DeviceInfo2.getAppLabel(ctx);
		appInfo.appSignature=DeviceInfo2.getSignatureHash(ctx);
		// The client version is a fixed literal, and osBuildNumber takes Build.VERSION.RELEASE
		// directly rather than going through the helper.
		appInfo.hceClientVersion="1.0.0";
		appInfo.appVersion=DeviceInfo2.getAppVersion(ctx);
		appInfo.osVersion=DeviceInfo2.getOsVersion();
		appInfo.osName="Android";
		appInfo.osBuildNumber=Build.VERSION.RELEASE;
		request.hceClientRegistration.appInfo=appInfo;
		
		HceRegistionRequest.Unionpay unionpay =new HceRegistionRequest.Unionpay();
		// The push id comes from HceConfigDao storage rather than the device helper, and it is
		// sent alongside a fixed issuer value.
		unionpay.cloudPushId=HceConfigDao.getCloudPushId(ctx);
		unionpay.issuerId="JianSheYinHang";
		request.hceClientRegistration.unionpay=unionpay;
		
		return request;
	}
	
}
