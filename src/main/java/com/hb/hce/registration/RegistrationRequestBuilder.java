package com.hb.hce.registration;

import android.content.Context;
import android.os.Build;

import com.hb.hce.bean.HceRegistionRequest;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.util.DeviceUtil;

public class RegistrationRequestBuilder {

	public static HceRegistionRequest buildRegistrationRequest(Context ctx){
		
		HceRegistionRequest request=new HceRegistionRequest();
		
		request.hceClientRegistration =new HceRegistionRequest.HceClientRegistRation();
		
		request.hceClientRegistration.userId=DeviceUtil.getUserId(ctx);
		
		HceRegistionRequest.DeviceInfo deviceInfo =new HceRegistionRequest.DeviceInfo();
		deviceInfo.deviceId=DeviceUtil.getBuildId(ctx);
		deviceInfo.deviceManufacturer=DeviceUtil.getManufacturer();
		deviceInfo.deviceModel=DeviceUtil.getModel();
		deviceInfo.deviceProduct=DeviceUtil.getProduct();
		deviceInfo.imei=DeviceUtil.getImei(ctx);
		deviceInfo.macAddress=DeviceUtil.getMacAddress(ctx);
		request.hceClientRegistration.deviceInfo=deviceInfo;
		
		HceRegistionRequest.AppInfo  appInfo=new HceRegistionRequest.AppInfo();
		appInfo.appName=DeviceUtil.getAppLabel(ctx);
		appInfo.appSignature=DeviceUtil.getSignatureHash(ctx);
		appInfo.hceClientVersion="1.0.0";
		appInfo.appVersion=DeviceUtil.getAppVersion(ctx);
		appInfo.osVersion=DeviceUtil.getOsVersion();
		appInfo.osName="Android";
		appInfo.osBuildNumber=Build.VERSION.RELEASE;
		request.hceClientRegistration.appInfo=appInfo;
		
		HceRegistionRequest.Unionpay unionpay =new HceRegistionRequest.Unionpay();
		unionpay.cloudPushId=HceConfigDao.getCloudPushId(ctx);
		unionpay.issuerId="JianSheYinHang";
		request.hceClientRegistration.unionpay=unionpay;
		
		return request;
	}
	
}
