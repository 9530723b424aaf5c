// Stand-in for the Siena publish/subscribe library: the calls a Siena endpoint takes.
package siena;

public interface Siena {
	void publish(Notification notification) throws SienaException;

	void subscribe(Filter filter, Notifiable notifiable) throws SienaException;

	void unsubscribe(Notifiable notifiable) throws SienaException;
}
