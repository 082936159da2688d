package com.oblarix.proud;

import java.util.ArrayList;
import java.util.List;

/** Information of P2P group. P2PGroup_C.toInfo() makes this. */
class P2PGroup
{
	int groupHostID=0;
	List<Integer> members = new ArrayList<Integer>();	///< 멤버  hostID 리스트이다.
}
