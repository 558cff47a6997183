/*
 * Stand-in for the platform's result message (state and text).
 */
package ths.jdp.core.model;

public class Message {
	private boolean state = true;
	private String text;

	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
