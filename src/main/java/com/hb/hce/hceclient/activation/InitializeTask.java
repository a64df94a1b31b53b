/*
 * Runs client initialization as a Runnable in three ordered stages. First it makes sure a cloud
 * push id is stored, registering the device's build id and MAC address at serverUrl when the id is
 * missing. Next it makes sure a hceLibId registration is stored, posting a registration request
 * and decrypting the returned key material before saving it. Last it configures HTTPS and starts
 * PushService. Each failed check reports through ClientInitializer.notifyError and returns, so
 * later stages run only after earlier ones succeed; a stage whose value is already stored is
 * skipped, so a rerun after a partial failure resumes at the first missing value.
 */
package com.hb.hce.hceclient.activation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.hb.http.HttpResult;
import com.hb.hce.bean.HCECloudPushRequest;
import com.hb.hce.bean.HCECloudPushResponse;
import com.hb.hce.bean.InitializeResponse;
import com.hb.hce.db.HceConfigDao;
import com.hb.hce.hceclient.HCEClient;
import com.hb.hce.hceclient.HCEError;
import com.hb.hce.http.ApiUrls;
import com.hb.hce.http.HttpRequestSender;
import com.hb.hce.push.PushService;
import com.hb.hce.registration.RegistrationRequestBuilder;
import com.hb.hce.util.DeviceInfo2;
import com.hb.hce.util.HandleData;
import com.hb.hce.util.Logger;
import com.crypto.cipher.CryptoUtil;

import org.bouncycastle.util.encoders.Base64;

/**
 * 初始化任务
 */
class InitializeTask implements Runnable {
    /** 上下文 */
    private final Context  context;
    /** 回调接口 */
    private final HCEClient.InitializeCallback callback;
    /** 推送id注册地址 */
    private final String   serverUrl;

    /** 初始化任务 */
    InitializeTask(Context context, HCEClient.InitializeCallback callback, String serverUrl) {
        // serverUrl is used only for the push id request; the registration stage posts to
        // ApiUrls.appRegisterUrl instead.
        this.context = context;
        this.callback = callback;
        this.serverUrl = serverUrl;
    }

    @Override
    public void run() {
        // Everything runs inside one try so that an exception not handled by a stage's own checks
        // still reaches the callback, as ERROR_GENERAL at the bottom.
        try {
            //------------------------------------------
            //         0.校验初始化传人的参数
            //------------------------------------------
            if (context == null) {
                // A null context is rejected before any database or network access, since every
                // later step passes it on.
                ClientInitializer.notifyError(callback, HCEError.ERROR_DATA, "[initialize]参数错误");
                return;
            }
            // One Gson instance serves the request and response conversions of both stages.
            Gson gson = new Gson();
            //------------------------------------------
            //         1.获取cloudPushId
            //------------------------------------------
            // 尝试获取CloudPushId
            if (TextUtils.isEmpty(HceConfigDao.getCloudPushId(context))) {
                // The push id request happens only when the stored value is null or empty per
                // TextUtils.isEmpty; an existing id goes straight to the hceLibId check.
                Logger.logInfo("[initialize]-cloudPushId为空，首先请求推送id");
                HCECloudPushRequest hceCloudPushRequest = new HCECloudPushRequest();
                hceCloudPushRequest.hceCloudPushRegistration = new HCECloudPushRequest.HCECloudPushRegistration();
                // The request body carries only the device build id and MAC address, wrapped in a
                // hceCloudPushRegistration object.
                hceCloudPushRequest.hceCloudPushRegistration.deviceId = DeviceInfo2
                    .getBuildId(context);
                hceCloudPushRequest.hceCloudPushRegistration.macAddress = DeviceInfo2
                    .getMacAddress2(context);
                String cloudPushRequestJson = gson.toJson(hceCloudPushRequest);
                HttpResult result = HttpRequestSender.postSync(serverUrl, cloudPushRequestJson);
                // A successful status with a null body still counts as a failure here; toHceError
                // maps the status code and any throwable to the error code passed to the callback.
                if (!result.isSuccess() || result.getBody() == null) {
                    ClientInitializer.notifyError(callback,
                        HttpRequestSender.toHceError(result.getStatusCode(), result.getThrowable()),
                        "[initialize]联网获取cloudPushId失败");
                    return;
                }
                // read data and decode
                String cloudPushResponseJson = result.getBody("utf-8");

                // parse json
                HCECloudPushResponse cloudPushResponse;
                try {
                    // Malformed JSON makes Gson throw; a null result is handled separately below
                    // with the same message.
                    cloudPushResponse = gson.fromJson(cloudPushResponseJson,
                        HCECloudPushResponse.class);
                } catch (Exception e) {
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]联网获取cloudPushId json数据异常");
                    return;
                }
                if (cloudPushResponse == null) {
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]联网获取cloudPushId json数据异常");
                    return;
                }
                // Only respCode 100 is accepted; any other value aborts before the payload fields
                // are checked by validateData.
                if (cloudPushResponse.respCode != 100) {
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]联网获取cloudPushId返回状态码错误");
                    return;
                }
                if (!cloudPushResponse.validateData()) {
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]联网获取cloudPushId返回数据字段有空值");
                    return;
                }
                // 写cloudPushId
                if (!HceConfigDao.saveConfig(context, "cloudPushId",
                    cloudPushResponse.hceCloudPushRegistration.cloudPushId)) {
                    // If the id cannot be saved the task stops, so stage two never runs without a
                    // stored cloudPushId.
                    Logger.logError("[initialize]向HCE_CONFIG表写cloudPushId失败");
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]数据库保存cloudPushId失败");
                    return;
                }
            }
            //------------------------------------------
            //         2.获取服hceLibId
            //------------------------------------------
            // check hceLibId,需要向服务端获取
            if (TextUtils.isEmpty(HceConfigDao.getHceLibId(context))) {
                // This stage depends only on the stored hceLibId, not on whether stage one ran, so
                // a device with a saved push id but no registration starts here.
                Logger.logInfo("[initialize]-hceLibId为空，请求hceLibId");
                // build json
                String registrationRequestJson = gson.toJson(RegistrationRequestBuilder
                    .buildRegistrationRequest(context));

                HttpResult result = HttpRequestSender.postSync(ApiUrls.appRegisterUrl,
                    registrationRequestJson);
                // Only isSuccess is checked here; a null body would throw at the length call below
                // and be reported by the outer catch as ERROR_GENERAL.
                if (!result.isSuccess()) {
                    ClientInitializer.notifyError(callback,
                        HttpRequestSender.toHceError(result.getStatusCode(), result.getThrowable()),
                        "[initialize]联网获取初始化失败");
                    return;
                }

                // read data and decode
                String registrationResponseJson = result.getBody("utf-8");
                Logger.logError("[initialize]初始化结果：=================");
                int length = registrationResponseJson.length();
                // The body is logged in two halves split at length / 2; for a 9-character body
                // that gives characters 0 to 3, then 4 to 8.
                Logger.logError("" + registrationResponseJson.substring(0, length / 2));
                Logger.logError("" + registrationResponseJson.substring(length / 2));
                Logger.logError("[initialize]=============================");

                // parse json
                InitializeResponse registrationResponse;
                try {
                    registrationResponse = gson.fromJson(registrationResponseJson,
                        InitializeResponse.class);
                } catch (Exception e) {
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]解析初始化json数据异常");
                    return;
                }
                if (registrationResponse == null) {
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]解析初始化json数据异常");
                    return;
                }

                // 校验返回数据
                if (registrationResponse.respCode != 100) {
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]初始化返回状态码错误");
                    return;
                }

                if (!registrationResponse.validateData()) {
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]初始化返回数据字段有空值");
                    return;
                }
                // 解码MessageKeyEncrytionKey
                byte[] messageKey;
                try {
                    // messageKeyEncryptionKey is Base64-decoded and decrypted with
                    // ClientInitializer.decodeRsaByDefaultKey; the resulting bytes become the AES
                    // key for the client private key below.
                    messageKey = ClientInitializer.decodeRsaByDefaultKey(Base64
                        .decode(registrationResponse.hceClientRegistration.messageKeyEncryptionKey));
                } catch (Exception e) {
                    Logger.logError("[initialize]解密messageKeyEncryptionKey异常", e);
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA, "[initialize]初始化数据存在问题");
                    return;
                }
                // A null key is treated like a decryption exception, with the same message to the
                // callback.
                if (messageKey == null) {
                    Logger.logError("[initialize]解密messageKeyEncryptionKey失败");
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA, "[initialize]初始化数据存在问题");
                    return;
                }
                byte[] clientCertificate, clientPrivateKey, hceServerAppCertificate;
                try {
                    // Both certificates are only Base64-decoded, while the private key is
                    // Base64-decoded and then decrypted with messageKey as AES/ECB/PKCS5Padding.
                    clientCertificate = Base64
                        .decode(registrationResponse.hceClientRegistration.clientCredentials.clientCertificate);
                    clientPrivateKey = CryptoUtil.decrypt(
                        Base64.decode(registrationResponse.hceClientRegistration.clientCredentials.clientPrivateKey),
                        messageKey, null, "AES/ECB/PKCS5Padding");
                    hceServerAppCertificate = Base64
                        .decode(registrationResponse.hceClientRegistration.clientCredentials.hceServerAppCertificate);
                } catch (Exception e) {
                    Logger.logError("[initialize]解密ssl证书异常", e);
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA, "[initialize]初始化数据存在问题");
                    return;
                }
                // Any null among the three decoded values aborts the registration before anything
                // is saved.
                if (clientCertificate == null || clientPrivateKey == null || hceServerAppCertificate == null) {
                    Logger.logError("[initialize]解密ssl证书异常");
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA, "[initialize]初始化数据存在问题");
                    return;
                }
                // 解码MobileKeyConf,MobileKeyMac
                Logger.logError("[initialize]证书再编码，clientCertificate=" + new String(Base64.encode(clientCertificate)));
                Logger.logError("[initialize]证书再编码，hceServerAppCertificate=" + new String(Base64.encode(hceServerAppCertificate)));

                String mobileKeyConf, mobileKeyMac;
                try {
                    // Each of mobileKeyConf and mobileKeyMac is Base64-decoded, decrypted through
                    // decodeRsaByHceKey with the decrypted client private key, and turned into a
                    // hex string.
                    mobileKeyConf = HandleData.bytesToHexString1(ClientInitializer.decodeRsaByHceKey(Base64
                            .decode(registrationResponse.hceClientRegistration.unionpay.mobileKeyConf),
                        clientPrivateKey));
                    // Writing the hex string back into the response object means saveRegistration
                    // stores the decrypted hex form rather than the Base64 ciphertext that
                    // arrived.
                    registrationResponse.hceClientRegistration.unionpay.mobileKeyConf = mobileKeyConf;
                    mobileKeyMac = HandleData.bytesToHexString1(ClientInitializer.decodeRsaByHceKey(
                        Base64.decode(registrationResponse.hceClientRegistration.unionpay.mobileKeyMac),
                        clientPrivateKey));
                    registrationResponse.hceClientRegistration.unionpay.mobileKeyMac = mobileKeyMac;
                } catch (Exception e) {
                    Logger.logError("[initialize]base64解码、RSA解密mobileKeyConf和mobileKeyMac失败", e);
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA, "base64解码、RSA解密mobileKeyConf和mobileKeyMac失败");
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA, "[initialize]初始化数据存在问题");
                    return;
                }
                // A null from the decode chain is rejected separately for each value so the log
                // names which one failed.
                if (mobileKeyConf == null) {
                    Logger.logError("[initialize]解密mobileKeyConf失败");
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA, "[initialize]初始化数据存在问题");
                    return;
                }
                if (mobileKeyMac == null) {
                    Logger.logError("[initialize]解密mobileKeyMac失败");
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA, "[initialize]初始化数据存在问题");
                    return;
                }
                // write registration data with hceLibId to local database
                if (!HceConfigDao.saveRegistration(context, registrationResponse,
                    clientCertificate, clientPrivateKey, hceServerAppCertificate)) {
                    // saveRegistration receives the response with decrypted mobile keys plus the
                    // decoded certificates and private key; a failed save stops before PushService
                    // is touched.
                    Logger.logError("[initialize]向HCE_CONFIG表写初始化数据失败");
                    ClientInitializer.notifyError(callback, HCEError.ERROR_DATA,
                        "[initialize]存储初始化结果失败");
                    return;
                }

                // 停止pushservice服务
                Intent pushService = new Intent(context, PushService.class);
                // Stopping PushService after new registration data is saved, then starting it
                // again below, means an instance that was already running is restarted after
                // registration.
                context.stopService(pushService);
            }
            //------------------------------------------
            //         3.配置ssl
            //------------------------------------------
            // init https configuration
            HttpRequestSender.initHttpsConfig(context);
            //------------------------------------------
            //       成功后启动pushservice
            //------------------------------------------
            Intent pushService = new Intent(context, PushService.class);
            // HTTPS configuration and the PushService start run on every call that passes both
            // stages, including calls where both values were already stored.
            context.startService(pushService);
            Logger.logInfo("[initialize]初始化成功!");
            // Success goes through the same notifyError path as failures, with ERROR_NONE and a
            // null message.
            ClientInitializer.notifyError(callback, HCEError.ERROR_NONE, null);
        } catch (Exception e) {
            Logger.logError(e);
            // Any exception not handled inside a stage, such as a runtime failure, is logged and
            // reported as ERROR_GENERAL.
            ClientInitializer.notifyError(callback, HCEError.ERROR_GENERAL, "[initialize]未知错误");
        }
    }
}
