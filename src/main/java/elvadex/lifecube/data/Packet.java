/*
 * Plain holder that travels from CommunicateService to the socket thread and back through
 * SocketHandler. Both JSON objects start empty, so the getters return null only after a setter was
 * given null.
 */
package elvadex.lifecube.data;

import org.json.JSONObject;

/**
 * One request or reply: the action or message type in state, the JSON that goes out and the JSON
 * that came back.
 */
public class Packet {
	private int state;
	private JSONObject sendJson = new JSONObject();
	private JSONObject recvJson = new JSONObject();

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public JSONObject getSendJson() {
		return sendJson;
	}

	public void setSendJson(JSONObject sendJson) {
		this.sendJson = sendJson;
	}

	public JSONObject getRecvJson() {
		return recvJson;
	}

	public void setRecvJson(JSONObject recvJson) {
		this.recvJson = recvJson;
	}
}
