/*
 * Keeps a group's host ID and its members keyed by host ID; toInfo copies the ID and the member
 * keys into a P2PGroup.
 */
package com.oblarix.proud;

import java.util.HashMap;
import java.util.Map;

/** Group structure. */
class P2PGroup_C {

	public int groupHostID=0;	///< 그룹의 hostID.
	public Map<Integer,IP2PGroupMember> members = new HashMap<Integer,IP2PGroupMember>();	///< 멤버 목록이다.

	P2PGroup toInfo()
	{
		P2PGroup ret = new P2PGroup();
		for (Integer key: members.keySet() )
		{
			ret.members.add(key);
		}
		ret.groupHostID = groupHostID;
		return ret;
	}

}
