package valleza.model;

// Types of packet fields
public enum PKT_FIELD{SourceIP,DestinationIP,SourcePort,DestinationPort,Position,Visited}
