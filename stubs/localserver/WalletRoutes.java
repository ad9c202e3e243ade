/*
 * Local server: wallet area (see LocalServer).
 */
package localserver;

public class WalletRoutes {

	WalletRoutes(final LocalServer s) {
	}
}
