package com.oblarix.proud;

import java.util.Comparator;

class SortISendDestComparator implements Comparator<ISendDest_C> {

	@Override
	public int compare(ISendDest_C arg0, ISendDest_C arg1) {
			// Ascending host ID order; comparing instead of subtracting avoids int overflow.
			return	arg0.getSendDestHostID() > arg1.getSendDestHostID() ? 1 :arg0.getSendDestHostID() < arg1.getSendDestHostID() ? -1 : 0;		
	}		
}
