/*
 * Filled by the game and read by addLocalNotification for the title, text and alarm time.
 */
package com.belrevex.open.fastaccess.channel.push.model;

/**
 * A local notification as the game fills it in.
 */
public class LocalMessage {

	private String title;
	private String content;
	// 何时显示(毫秒时间戳)
	private long time;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Defaults to 0, a wall-clock time long past, so an unset time fires at once.
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
