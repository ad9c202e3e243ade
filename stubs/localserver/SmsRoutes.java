/*
 * Local server: sms area (see LocalServer).
 */
package localserver;

public class SmsRoutes {

	SmsRoutes(final LocalServer s) {
	}
}
