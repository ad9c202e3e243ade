/*
 * Local server: crowd area (see LocalServer).
 */
package localserver;

public class CrowdRoutes {

	CrowdRoutes(final LocalServer s) {
	}
}
