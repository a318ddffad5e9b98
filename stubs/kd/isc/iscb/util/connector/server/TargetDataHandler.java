// Platform stand-in: integration handler of incoming target data.
package kd.isc.iscb.util.connector.server;

import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.connector.Response;

public interface TargetDataHandler {
	Response exec(ConnectorContext connectorContext, Map<String, Object> data, Map<String, List<String>> judgeFields, String proxy_user);
}
