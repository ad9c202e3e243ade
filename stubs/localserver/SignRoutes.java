/*
 * Local server: sign area (see LocalServer).
 */
package localserver;

public class SignRoutes {

	SignRoutes(final LocalServer s) {
	}
}
