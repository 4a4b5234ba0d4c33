package valleza.model;

import valleza.ip.IPv4Address;
import valleza.ip.IPv4Network;

public class DefaultRouter extends RoutingRule {
	public DefaultRouter(IPv4Address defaultGW) throws Exception {		
		super(new IPv4Network("0.0.0.0/0"), defaultGW);
	}
	
	public DefaultRouter(IPv4Network dest,IPv4Address defaultGW) throws Exception {		
		super(new IPv4Network("0.0.0.0/0"), defaultGW);
	}
}
