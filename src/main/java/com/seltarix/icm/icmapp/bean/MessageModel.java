/*
 * Holds one message row as an int id plus four strings, filled through setters or the two-argument
 * constructor.
 */
package com.seltarix.icm.icmapp.bean;

/**
 * 消息列表项
 */
public class MessageModel {
	/**
	 * Public and without a getter, so readers access the field directly; setId is the only method
	 * that writes it.
	 */
	public int id;
	private String sampleText;
	private String time;
	private String content;
	private String pic;

	/**
	 * Leaves every field null or zero until the setters fill them.
	 */
	public MessageModel() {
	}

	/**
	 * Fills only id and sampleText; time, content and pic stay null.
	 */
	public MessageModel(int id, String sampleText) {
		this.id = id;
		this.sampleText = sampleText;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSampleText() {
		return sampleText;
	}

	public void setSampleText(String sampleText) {
		this.sampleText = sampleText;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
