// Stand-in for the camera maker's push-server client (com.imn): the listener of its answers
// (5 token of a camera, 51 subscribed, 53 unsubscribed).
package com.imn;

public interface IMNmsg {
	int onIMNMsgCallback(int nMsgID, byte[] pMsg, int nMsgLen, int nMsgIDEx);
}
