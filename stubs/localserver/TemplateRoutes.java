/*
 * Local server: template area (see LocalServer).
 */
package localserver;

public class TemplateRoutes {

	TemplateRoutes(final LocalServer s) {
	}
}
