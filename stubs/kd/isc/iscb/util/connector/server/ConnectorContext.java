// Platform stand-in: integration connector context.
package kd.isc.iscb.util.connector.server;

public class ConnectorContext {
}
