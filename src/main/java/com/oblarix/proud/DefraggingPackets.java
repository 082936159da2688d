/*
 * Maps integer keys to DefraggingPacket entries and keeps a SendSpeedMeasurer for the recent
 * receive speed.
 */
package com.oblarix.proud;

import java.util.HashMap;
import java.util.Map;

class DefraggingPackets {
	public Map<Integer, DefraggingPacket> map = new HashMap<Integer, DefraggingPacket>();
	public SendSpeedMeasurer recentReceiveSpeed = new SendSpeedMeasurer();
};
