package valleza.model;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import valleza.extmodel.ExtNetwork;
import valleza.extmodel.FirewallNode;
import valleza.extmodel.HostNode;
import valleza.extmodel.NATNode;
import valleza.extmodel.NetworkNode;
import valleza.extmodel.SubnetNode;
import valleza.ip.IPv4Network;

/**
 * Components are kept in a HashSet, and every stored component is a Host, because addComponent
 * rejects anything else. The extension is built lazily and then cached.
 */
public class Network {
	protected Set<NetworkComponent> components = new HashSet<NetworkComponent>();
	protected ExtNetwork ext=null;
	protected List<Configuration> configurationSet;
	
	// Adds a component to the network, ensuring there are no duplicate IPs
	public boolean addComponent(NetworkComponent c){
		// only Hosts are supported in valleza.model, ignoring others
		if(!(c instanceof Host)){
			System.err.println("This version only supports Hosts as NetworkComponents");
			// Non-Host components are never stored. The casts to Host in this class rely on that.
			return false;
		}else{
			//If there are duplicates, do not add component
			for(NetworkComponent n:components){
				//Check by IP equality on all pairs of network components
				for(IPv4Network net:((Host)n).getNetworks()){
					// Every address of the new host is checked against every address of every
					// stored host. Only getAddress is compared, so the same address under
					// different masks still counts as a duplicate.
					for(IPv4Network nc:((Host)c).getNetworks()){
						if(nc.getAddress().equals(net.getAddress())){
							System.err.println("Duplicate IP:"+nc.getAddress()+" between "+n+" and "+c);
							return false;
						}
					}
				}
			}		
			// Also returns false when c is already in the set.
			return components.add(c);
		}
	}
	
	//Returns all the details of this network and its components
	public String getDetails(){
		StringBuilder sb=new StringBuilder();
		for(NetworkComponent c:components){
			if(c instanceof Host){
				sb.append(((Host)c).getDetails());
				sb.append("\n\n");
			}
		}
		sb.append("MP: ");
		sb.append(getMP());
		sb.append("\n");
		return sb.toString();
		
	}
	
	// Returns the extension of this network model
	public ExtNetwork getExtension(){
		// Built once on first call. Components added later are not reflected in the cached
		// extension.
		if(ext==null){
			buildExtension();
		}
		return ext;
	}
	
	// Transforms this network representation into an extended representation for modeling
	private void buildExtension(){
		ext=new ExtNetwork();
		for(NetworkComponent c:components){
			if(c instanceof Host){
				Host h=(Host)c;
				HostNode hn=new HostNode(h);//Add Host
				ext.addComponent(hn);
				// Hosts on the same base subnet share one SubnetNode. Ingress runs subnet, NAT in,
				// firewall in, host. Egress runs host, NAT out, firewall out, subnet. Missing
				// tables drop their nodes from the chain.
				for(IPv4Network net:h.networks){
					//Add Host networks
					IPv4Network base=net.getSubnet();
					SubnetNode nodeSubnet=ext.findSubnetNode(base);
					Subnet subnet;
					if(nodeSubnet==null){
						subnet=new Subnet(base.toString(),base);
						nodeSubnet=new SubnetNode(subnet);
						ext.addComponent(nodeSubnet);
					}else{
						//If a subnet for this network already exists just add a connection
						subnet=(Subnet)nodeSubnet.getRefersTo();
					}
					subnet.connectTo(h);
					NetworkNode out_node=nodeSubnet;
					FirewallNode fw_in=null;
					FirewallNode fw_out=null;
					NATNode nat_in=null;
					NATNode nat_out=null;
					//Add firewall if it exists
					if(h.firewallTable.size()!=0){
						fw_in=new FirewallNode(h);//Add 2 firewall nodes, ingress and egress
						fw_in.setNext(hn);
						fw_out=new FirewallNode(h);
						fw_out.setNext(nodeSubnet);
						hn.setInNode(fw_in);
						ext.addComponent(fw_in);
						ext.addComponent(fw_out);
						out_node=fw_out;//firewall out
					}
					//Add NAT if it exists
					if(h.natTable.size()!=0){
						nat_in=new NATNode(h, true);//Add 2 nat nodes, ingress an egress
						if(fw_in!=null){
							nat_in.setNext(fw_in);
						}else{
							nat_in.setNext(hn);
						}
						// Set after the firewall, so NAT becomes the outermost ingress node.
						hn.setInNode(nat_in);
						nat_out=new NATNode(h, false);
						if(fw_out!=null){
							nat_out.setNext(fw_out);
						}else{
							nat_out.setNext(nodeSubnet);
						}
						
						ext.addComponent(nat_in);
						ext.addComponent(nat_out);
						out_node=nat_out;//NAT out node
					}
					//Connect NodeSubnet to Host
					nodeSubnet.addNext(hn.getInNode());
					// If the subnet rule cannot be built, the host keeps its nodes but gets no
					// route for this subnet, and building continues.
					try {
						RoutingRule rule=base.getSubnetRoutingRule();//Add this host default routing rule
						hn.addRouteNode(rule, out_node);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}
		}
		// Must run after every HostNode exists, because gateways are looked up among them.
		ExtensionAddRouters();		
	}
	
	//Process "routers", i.e. any host with routing capabilities (host routing tables)
	private void ExtensionAddRouters(){
		for(NetworkComponent c:components){
			if(c instanceof Host){
				Host h=(Host) c;
				HostNode n=ext.findHostNode(h.getName());
				for(RoutingRule r:h.routingTable){
					// Subnet rules were already routed in buildExtension.
					if(!(r instanceof SubnetRoutingRule)){
						//Ignore host networks
						HostNode next=ext.findHostNode(r.getGateway());
						// A gateway that is no host of this network has no node to lead to, so
						// its rule gets no route.
						if(next==null) continue;
						FirewallNode fw_out=null;
						NATNode nat_out=null;
						NetworkNode out_node=next.getInNode();
						//Add Firewalls
						if(h.firewallTable.size()!=0){
							fw_out=new FirewallNode(h);
							fw_out.setNext(next.getInNode());
							ext.addComponent(fw_out);
							out_node=fw_out;//firewall
						}
						//Add NATs
						if(h.natTable.size()!=0){
							nat_out=new NATNode(h, false);
							if(fw_out!=null){
								nat_out.setNext(fw_out);
							}else{
								nat_out.setNext(next.getInNode());
							}
							ext.addComponent(nat_out);
							out_node=nat_out;//NAT
						}
						n.addRouteNode(r, out_node);
					}
				}
			}
		}
		
	}
	
	/**
	 * Sets a given set of configurations to this network
	 * @param configurations The configurations to set
	 */
	public void setConfigurationSet(List<Configuration> configurations){
		for(Configuration c:configurations){
			// Side effect: prints each configuration's id and name to standard output.
			System.out.println(c.id+" - "+c.name);
		}
		this.configurationSet=configurations;
	}
	
	/**
	 * @return Returns the configuration set of the most recent call to "setConfigurationSet"
	 */
	public List<Configuration> getConfigurationSet(){return this.configurationSet;}

	/*
	 * Returns the MP value of this network, computed from its forwarding hosts and NAT rules
	 */
	public int getMP(){
		// Example: 2 forwarding hosts and 3 NAT rules in total give 5*(2*3+1)+3+1 = 39. An empty
		// network gives 6.
		int mp=0;
		int fr=0;
		int nr=0;
		for(NetworkComponent c:components){
			if(c instanceof Host){
				if(((Host)c).forwarding)fr+=1;
				nr+=((Host)c).natTable.size();
			}
		}
		// k=5
		mp=5*(fr*nr+1)+nr+1;
		return mp;
	}
}
