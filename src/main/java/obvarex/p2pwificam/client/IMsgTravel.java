package obvarex.p2pwificam.client;

// Receives the text of a push message.
public interface IMsgTravel {
	void onTextMessage(String customContent);
}
