/*
 * Local server: home area (see LocalServer).
 */
package localserver;

public class HomeRoutes {

	HomeRoutes(final LocalServer s) {
	}
}
