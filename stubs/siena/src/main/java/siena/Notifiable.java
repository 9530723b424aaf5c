// Stand-in for the Siena publish/subscribe library: a subscriber.
package siena;

public interface Notifiable {
	void notify(Notification notification) throws SienaException;
}
