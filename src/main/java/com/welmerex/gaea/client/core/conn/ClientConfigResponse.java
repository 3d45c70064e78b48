/*
 * Filled from a client-config reply; the four APN lists are read by position, so entry i of each
 * belongs to the APN at index i of apnNames, and the lists must grow together.
 */
package com.welmerex.gaea.client.core.conn;

import java.util.ArrayList;

/**
 * The push settings of a client-config reply: whether the server is a new one, its address,
 * its TCP push address, and per APN the PNS, PNS-over-SSL and TCP push addresses (parallel
 * lists).
 */
public class ClientConfigResponse {
	public boolean isNewServer;
	public String bcsUrl = "";
	public String pnsTcpUrl = "";
	public ArrayList apnNames = new ArrayList();
	public ArrayList apnPnsUrls = new ArrayList();
	public ArrayList apnPnsSslUrls = new ArrayList();
	public ArrayList apnTcpPushUrls = new ArrayList();
}
