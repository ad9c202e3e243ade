/*
 * Local server: identity area (see LocalServer).
 */
package localserver;

public class IdentityRoutes {

	IdentityRoutes(final LocalServer s) {
	}
}
