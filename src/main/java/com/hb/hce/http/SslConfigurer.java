/*
 * Registers an https scheme with an HttpClient so that connections present a client certificate
 * and private key and accept servers whose chain ends at one given certificate.
 * configureDefaultSsl decodes embedded Base64 values and passes them to configureMutualAuthSsl,
 * which does all the work; callers with their own credentials call configureMutualAuthSsl
 * directly. Because registration is the last step, any failure is logged and leaves the client's
 * existing scheme registry untouched.
 */
package com.hb.hce.http;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import org.bouncycastle.util.encoders.Base64;
import com.hb.hce.util.Logger;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

public class SslConfigurer {
	
	/**
	 * 使用内置的服务器证书、客户端证书和私钥设置ssl双向认证
	 * @param httpClient
	 */
	public static final void configureDefaultSsl(HttpClient httpClient){
		
		// The decoded bytes are parsed by configureMutualAuthSsl as the trusted server
		// certificate, the client X.509 certificate and an RSA PKCS#8 private key, in that order.
		byte [] serverAppCertificate=Base64.decode("MIIDSzCCAjOgAwIBAgIJAObZBcgMjtqSMA0GCSqGSIb3DQEBCwUAMDwxCzAJBgNVBAYTAkNOMQswCQYDVQQKDAJIQjEMMAoGA1UECwwDU1lTMRIwEAYDVQQDDAlIQi1TWVMtQ0EwHhcNMTYwMzAzMDIyMDAxWhcNMjYwMzAxMDIyMDAxWjA8MQswCQYDVQQGEwJDTjELMAkGA1UECgwCSEIxDDAKBgNVBAsMA1NZUzESMBAGA1UEAwwJSEItU1lTLUNBMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnnVIWR8ONNEnB42rDSCnx7kLS0wb+umfd/Qk8+I3kUhGKwdVdmACmgaVt56eSU8rFnj4cYkSKdf4A2TDfLqjNZ32B94qL7KwK7HfA+E4TWbcAQCPXaclnhrGYv6Qu3CYJ6R3giwyVEFJ5F66jqI2rzPZWBuFFMRdQKdmql4UMOk2FnztmEfIdOBRM+CpvV5JmanPZbt/kIl/ssNZHKTn0s9SAtiLDyeaLIUiFDnArkX2m2cmdJ9YWwnNo+EpJu0AC3xIOVjvsujYZkUmOjXau22KqaHIplg0PcAY76jeeczaCPZlmIoigSbk83UwrShSdnu/TW7TQsaojdW/5vu/xQIDAQABo1AwTjAdBgNVHQ4EFgQUQEoOOLjp0IjiEsY7aiwAr4YZkD8wHwYDVR0jBBgwFoAUQEoOOLjp0IjiEsY7aiwAr4YZkD8wDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQsFAAOCAQEAWQJX7BJQxXolme81d2HMorIbcT3rMFpu6miX5BDRx4+kH8ABz4OgDkpuTWdMJNIIen7ME7SrS8h9DNP9yuMTpCVwCAI0ZF3mITG1X01GzExI51RcGXPrsu99czuK3Ef3Xe/M/9hcONTDuK8pAebf+ENuOAccr7eDsF7Pig2i71iA1EEXF/JOWPW7UvDP1PI6ZpOv/7cyhc9iRhBfHaqZJt0dPrVD59Rbq9nPQzfHUBlz9juvPi3K/2oHpr9GOr942wguN0CGq83mJljsRWZYdPfyzzWczDWJSW9EekY7J1T8q/Aky9DwkEpmrSikISWJRbLSwb6prg7GrbQTPoGY8A==");
		byte [] clientCertificate=Base64.decode("MIICaDCCAdGgAwIBAgIBCTANBgkqhkiG9w0BAQsFADBAMQswCQYDVQQGEwJDTjELMAkGA1UECgwCSEIxDDAKBgNVBAsMA1NZUzEWMBQGA1UEAwwNSEItSENFLUNMSUVOVDAeFw0xNjAzMDcwMzMwMzdaFw0yNjAzMDUwMzMwMzdaMDcxCzAJBgNVBAYTAkNOMQswCQYDVQQKDAJIQjELMAkGA1UECwwCSEIxDjAMBgNVBAMMBWFkbWluMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDP/PouyH7zgYSxOaH2bAlX3aEEQK51n+K2R/L9+eM0WVaIwqhsj5tbUuDOTt4yk9h0KFElzByxKVP3omZiGSMpbPNvvjG5F2jK3BMejAmc0SpSIxrlLTtJpv92r0UbEqJ0GosgsfDt8bKS90MuAytP3H5Qtl+kgudzpJyRxMkKYwIDAQABo3sweTAJBgNVHRMEAjAAMCwGCWCGSAGG+EIBDQQfFh1PcGVuU1NMIEdlbmVyYXRlZCBDZXJ0aWZpY2F0ZTAdBgNVHQ4EFgQU/AjhKU8kSQbNjmzucx0WZbdW1b8wHwYDVR0jBBgwFoAUA45KWcHNqw54U/7cnyAO8cF0R4IwDQYJKoZIhvcNAQELBQADgYEAriFqT7SNB3Wkkwf1zaS6O1Pu5ioqriS2Xs5IdZ1vOckuc3DVdB8FTPGq4cZTbgrmQM9uMOgRugk1henJEqrZdobCuoyb6fJfIm7tkddNzIS7+N/8JwmE862aQDAc9Eta7WMgw9X09uzPD5VJ+4e1WV376EFswbIJg9zJlCJV8bU=");
		byte [] clientPrivateKey=Base64.decode("MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgDEDaFEJH/9+a6RpiLArSU0epWyDDnpsHQQopUd7wEP5t839rYUEihQtOyGi6pC2T5N7xYX0PQvPJGOGUWnG/okNqPNXbgi57++EgdIkHkwCp7SUTkLEqEoZhBfG3yv/2wiZCnTznZjruIl0B0lvcX2Xm2UM0/zwjO0G4JS80TlcOXVjPzrOtPSXZZVhHG3Ygm0HwFItG7RG444oQu6JbrCAeTxkQKLnpkLoDl1LXaLpoZYZlYTaw2A6kKv389E5C7BMHaj4h+UPRRUNLaLpyk3VwkAbd73digtd3jIPm5ZMOwO6bWztOsPpD0/Bf+RedQVJBVJKseJCCIaslESFAElBb1hokG7GeM7ty8MfGQGEWjzakyKFlbMftOh4ajlVtG9Z4ytsUF9fOD8k5M3VnRuTlGgk9s/WnJTWr8Wlx0nod4g2UiUQ97PeX3Ir16WeFdZLLEWJDfg7e5/6VviLta8vQ9bT7GvfxM8frsK5dGhs8C3Ru8jRDCwuR2r0+NwWcaHnWh4vSCs28D5LBO++ExaFNFGXaK02HC4PC5xzfMQMeDWLfBUwz/IrBv+r4N5fXXomi7LqD3+DmQ2PjTQn6orvKvK0IAg17EI9XVhGJacmxeskI1BVnFrix/y74UrgHFups9x7vXslcgvtSRQ5e5KRYpQfXwjbXrLVQJ0XQju4x68/VFuQgjs65vv9WN7C0QPdycOaD57OmKb1j/52v6zjPqD5sDhVnfOmZfuYBvKLcN/mGGVAgAvI+j5WoxLc8MrW5us9CjRGwZ+ZhdBcGZGpmJnOrhgG5S6");
		
		configureMutualAuthSsl(httpClient, serverAppCertificate, clientCertificate, clientPrivateKey);
	}

	/**
	 * https双向验证，客户端需要包含证书和私钥，服务器端会进行验证
	 * @param httpClient
	 * @param serverAppCertificate 服务器证书
	 * @param clientCertificate 客户端证书
	 * @param clientPrivateKey 私钥
	 */
	public static final void configureMutualAuthSsl(HttpClient httpClient, byte[] serverAppCertificate, 
			byte[] clientCertificate, byte[] clientPrivateKey){
		
		// Any exception in the steps below, such as malformed bytes, a null array or a non-RSA
		// key, is caught and only logged. The caller gets no signal, and the client keeps its
		// earlier https scheme.
		try {
			
			InputStream certStream = new ByteArrayInputStream(clientCertificate);
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			Certificate cert = cf.generateCertificate(certStream);
			certStream.close();
			
			// The key bytes must be a PKCS#8 encoding of an RSA key, or generatePrivate throws.
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(clientPrivateKey);
			KeyFactory kf = KeyFactory.getInstance("RSA");			
			PrivateKey privateKey = kf.generatePrivate(spec);
			
			// An in-memory PKCS12 store, loaded empty, holds the client key with its
			// one-certificate chain under the alias hce_client and a null key password; it
			// supplies the client side of the handshake.
			KeyStore keyStoreClient = KeyStore.getInstance("PKCS12");
			keyStoreClient.load(null, null);
			keyStoreClient.setKeyEntry("hce_client", privateKey, null, new Certificate[]{cert});
			
			
			InputStream caStream = new ByteArrayInputStream(serverAppCertificate);
			CertificateFactory caCF = CertificateFactory.getInstance("X.509");
			Certificate ca = caCF.generateCertificate(caStream);
			caStream.close();
			
			// A separate store of the platform default type holds only the given server
			// certificate, so that certificate alone serves as the trust anchor for server chains.
			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        keyStore.load(null, null);
			keyStore.setCertificateEntry("ca", ca);

			// The middle argument is the key store password, null to match the null key password
			// set above.
			SSLSocketFactory  factory = new SSLSocketFactory (keyStoreClient, null, keyStore);
			// Host names are still checked against the server certificate, with wildcard names
			// matched in the browser-compatible way.
			factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			// Registering under the name https replaces any earlier https scheme in this client's
			// registry; 443 is only the default port used when a URL gives none.
			Scheme httpsScheme = new Scheme("https", 443, factory);
			httpClient.getConnectionManager().getSchemeRegistry().register(httpsScheme);
		} catch (Exception e) {
			Logger.logError("bothAuth异常", e);
		}
		
	}
	
}
