/*
 * Stores an ascending series of frame numbers as a list of left-right ranges, so consecutive
 * numbers cost one entry. addSortedNumber either grows the last range or starts a new one.
 * uncompress expands the ranges back through FrameNumberUtil.nextFrameNumber. writeTo and readFrom
 * move the list through a Message as a scalar count followed by one flagged entry per range.
 */
package com.oblarix.proud;

import java.util.ArrayList;
import java.util.List;

class CompressedFrameNumbers implements Cloneable {
	List<Elem> elemList = new ArrayList<Elem>();

	@Override
	public Object clone() {
		Object o = null;
		try {
			o = super.clone();
			// the shallow copy shares the list and its ranges, so give the clone its own copies
			((CompressedFrameNumbers) o).elemList = new ArrayList<Elem>();
			for (Elem e : this.elemList) {
				Elem copy = new Elem();
				copy.left = e.left;
				copy.right = e.right;
				((CompressedFrameNumbers) o).elemList.add(copy);
			}
		} catch (CloneNotSupportedException e) {
			// The class implements Cloneable, so super.clone does not throw this here.
			e.printStackTrace();
		}
		return o;
	}

	public void addSortedNumber(int n) {
		if (elemList.size() == 0) {
			Elem elem = new Elem();
			elem.right = n;
			elem.left = n;
			elemList.add(elem);
		} else {
			Elem prev = (Elem) elemList.get(elemList.size() - 1);
			// Only the last range's two ends are checked, so only a repeat of those values is
			// dropped.
			if (prev.left == n || prev.right == n)
				return;
			// Numbers must arrive in order: a number adjacent to the current range extends that
			// range instead of starting a new one.
			if (FrameNumberUtil.adjacent(prev.right, n))
				prev.right = n;
			else if (FrameNumberUtil.adjacent(prev.left, n))
				prev.right = n;
			else {
				Elem elem = new Elem();
				elem.right = n;
				elem.left = n;
				elemList.add(elem);
			}
		}
	}

	public void uncompress(List<Integer> dest) {
		dest.clear();
		for (Elem e : elemList) {
			int n = e.left;
			do {
				dest.add(n);
				// Checking for right before stepping makes a one-number range add exactly one
				// value, and each step comes from nextFrameNumber rather than n + 1.
				if (n == e.right)
					break;
				n = FrameNumberUtil.nextFrameNumber(n);
			} while (true);
		}
	}

	public boolean readFrom(Message msg) {
		int length;
		try {
			length = msg.readScalarInt();
		} catch (Exception e) {
			return false;
		}
		// The list is cleared only after the count is read, so a failed count keeps the old
		// ranges. A later failure returns false but keeps the ranges read so far.
		elemList.clear();
		for (int i = 0; i < length; i++) {
			Elem e = new Elem();
			try {
				byte flag = msg.readByte();
				// Flag 0 means a single number, and any other flag value is read as a left-right
				// pair.
				if (flag == 0) {
					e.left = msg.readFrameNumber();
					e.right = e.left;
				} else {
					e.left = msg.readFrameNumber();
					e.right = msg.readFrameNumber();
				}
				elemList.add(e);
			} catch (Exception e1) {
				return false;
			}
		}
		return true;
	}

	public void writeTo(Message msg) {
		assert (ReliableUdpConfig.MaxAckCountInOneFrame < 65534);
		assert (elemList.size() < ReliableUdpConfig.MaxAckCountInOneFrame);

		int length = elemList.size();
		msg.writeScalar(length);
		for (Elem e : elemList) {
			// A single-number range is written as flag 0 and one frame number, which saves a
			// field. Longer ranges are written as flag 1, left, right.
			if (e.left == e.right) {
				msg.write((byte) 0);
				msg.write(e.left);
			} else {
				msg.write((byte) 1);
				msg.write(e.left);
				msg.write(e.right);
			}
		}
	}

	public int getCount() {
		return elemList.size();
	}

	class Elem {
		public int left;
		public int right;
	}
};
