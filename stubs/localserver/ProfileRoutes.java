/*
 * Local server: profile area (see LocalServer).
 */
package localserver;

public class ProfileRoutes {

	ProfileRoutes(final LocalServer s) {
	}
}
