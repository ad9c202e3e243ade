/*
 * Local server: query area (see LocalServer).
 */
package localserver;

public class QueryRoutes {

	QueryRoutes(final LocalServer s) {
	}
}
