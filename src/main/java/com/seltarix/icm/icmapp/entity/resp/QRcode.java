/*
 * Plain bean holding a QR code string together with its index string, both stored and read
 * unchanged.
 */
package com.seltarix.icm.icmapp.entity.resp;

/*
 * 二维码应答
 */
public class QRcode {

	private String qrIndex;
	private String qrcode;

	public String getQrIndex() {
		return qrIndex;
	}

	public void setQrIndex(String qrIndex) {
		this.qrIndex = qrIndex;
	}

	public String getQrcode() {
		return qrcode;
	}

	public void setQrcode(String qrcode) {
		this.qrcode = qrcode;
	}
}
