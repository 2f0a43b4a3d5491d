/*
 * Stand-in for the SMS verification SDK's event handler (cn.smssdk.EventHandler), which no registry serves.
 * SMSSDK calls afterEvent on its own thread once a request has finished.
 */
package cn.smssdk;

public class EventHandler {

	public void beforeEvent(int event, Object data) {
	}

	public void afterEvent(int event, int result, Object data) {
	}
}
