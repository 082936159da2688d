/*
 * A growable boolean list whose backing array data can be longer than the count of used slots.
 * Every add, insert and addRange first raises the count through setCount, which alone allocates,
 * then writes into the new tail or shifts elements up. The grow policy sets how much spare room
 * getRecommendedCapacity adds, and useExternalBuffer can adopt a caller's array before any storage
 * exists.
 */
package com.oblarix.proud;

class BooleanArray implements Cloneable
{
	public boolean[] data = null;
	private int length = 0;
	private int capacity = 0;
	private int minCapacity = 0;
	private GrowPolicy growPolicy = GrowPolicy.Normal;
	
	public BooleanArray()
	{
	}
	
	public BooleanArray(boolean[] inputData, int count)
	{
		setGrowPolicy(GrowPolicy.Normal);

		initVars();
		
		addRange(inputData, count);
	}
	
	/**
	 * Gives the clone its own copy of data so the two never share storage; length, capacity and
	 * policy come over through Object.clone.
	 */
	@Override
	public Object clone()
	{
		Object o = null;
		try
		{
			o = (BooleanArray)super.clone();
			if (data != null)
			{
				((BooleanArray)o).data = new boolean[data.length];
				System.arraycopy(data, 0, ((BooleanArray)o).data, 0, data.length);
			}
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return o;
	}
	
	protected void initVars()
	{
		data = null;
		length = 0;
		capacity = 0;
		minCapacity = 0;
	}

	public int getCount() { return length; }
	/**
	 * Lowering the count keeps the array and capacity, so slots beyond the count keep their old
	 * values; only a count above capacity allocates, either a fresh array or via Sysutil.resize.
	 */
	public void setCount(int value)
	{
		if (value < 0)
			Sysutil.throwInvalidArgumentException();
		
		if (value != length)
		{
			if (value > capacity)
			{

				int newCapacity = getRecommendedCapacity(value);
				assert(newCapacity != capacity);

				// 동적으로 메모리를 할당 받는다. 

				if (capacity == 0)
				{
					data = new boolean[newCapacity];
				}
				else
				{
					data = Sysutil.resize(data, newCapacity);
				}
				capacity = newCapacity;
			}
			length = value;
		}
	}
	
	/**
	 * Checks against the used count, not the array length, so spare capacity slots are unreachable
	 * through get and set.
	 */
	protected void boundCheck(int index)
	{
		if (index < 0 || index >= getCount())
			Sysutil.throwArrayOutOfBoundException();
	}
	
	public boolean get(int index)
	{
		boundCheck(index);
		return data[index];
	}
	
	public void set(boolean value, int index)
	{
		boundCheck(index);
		data[index] = value;
	}
	
	public GrowPolicy getGrowPolicy() { return growPolicy; }
	public void setGrowPolicy(GrowPolicy value) { growPolicy = value; }
	
	public void clear()
	{
		setCount(0);
	}
	
	public void addRange(boolean[] addData)
	{
		if (addData == null || addData.length < 0)
			Sysutil.throwInvalidArgumentException();
		
		if (addData.length == 0) return;
		
		int oldCount = getCount();
		setCount(getCount() + addData.length);
		
		int indexAt = oldCount;
		System.arraycopy(addData, 0, data, indexAt, addData.length);
	}
	
	public void addRange(boolean[] addData, int dataLength)
	{
		
		if (addData == null || addData.length < 0 || dataLength < 0 || addData.length < dataLength)
			Sysutil.throwInvalidArgumentException();
		
		if (dataLength == 0) return;
		
		int oldCount = getCount();
		setCount(getCount() + dataLength);

		int indexAt = oldCount;
		System.arraycopy(addData, 0, data, indexAt, dataLength);
	}
	
	public void addRange(boolean[] addData, int offset, int dataLength)
	{
		if (addData == null || addData.length < 0 || dataLength < 0 || addData.length < dataLength || offset > addData.length )
			Sysutil.throwInvalidArgumentException();
		
		if (dataLength == 0) return;
		
		int oldCount = getCount();
		setCount(getCount() + dataLength);
		int indexAt = oldCount;
		System.arraycopy(addData, offset, data, indexAt, dataLength);
	}
	
	public void add(boolean value)
	{
		insert(getCount(), value);
	}
	
	public void insert(int indexAt, boolean value)
	{
		insertRange(indexAt, value);
	}
	
	/**
	 * Shifts the tail up by one from the top down so no element is overwritten before it moves;
	 * e.g. count 3, insert at 1 copies data[2] to data[3], then data[1] to data[2], then writes
	 * data[1].
	 */
	public void insertRange(int indexAt, boolean value)
	{
		if (indexAt > getCount() || indexAt < 0)
			Sysutil.throwInvalidArgumentException();
		
		int oldCount = getCount();
		setCount(getCount() + 1);
		
		int moveAmount = oldCount - indexAt;
		if (moveAmount > 0)
		{
			for (int i = moveAmount - 1; i >= 0; i--)
				data[i + indexAt + 1] = data[i + indexAt];
		}

		data[indexAt] = value;
	}
	
	/**
	 * Same top-down shift as the single insert but by addData.length slots, leaving a gap that the
	 * array copy then fills.
	 */
	public void insertRange(int indexAt, boolean[] addData)
	{
		if (addData == null || indexAt > getCount() || indexAt < 0)
			Sysutil.throwInvalidArgumentException();
		
		int oldCount = getCount();
		setCount(getCount() + addData.length);
		
		int moveAmount = oldCount - indexAt;
		if (moveAmount > 0)
		{
			for (int i = moveAmount - 1; i >= 0; i--)
				data[i + indexAt + addData.length] = data[i + indexAt];
		}
		
		System.arraycopy(addData, 0, data, indexAt, addData.length);
	}
	
	/**
	 * Sizes the extra room from the current length, not the target count; e.g. Normal with length
	 * 100 growing to 101 adds 100/8=12, giving 113; HighSpeed always adds at least 64; LowMemory
	 * adds none. minCapacity is only ever set to 0 in this class.
	 */
	private int getRecommendedCapacity(int actualCount)
	{
		switch(growPolicy)
		{
		case Normal:
		{
			int nGrowBy = Math.max(Math.min(length / 8, 1024), 4);
			return Math.max(minCapacity, actualCount + nGrowBy);
		}
		case HighSpeed:
		{
			int nGrowBy = Math.max(Math.max(length / 8, 16), 64);
			return Math.max(minCapacity, actualCount + nGrowBy);
		}
		case LowMemory:
			return Math.max(minCapacity, actualCount);
		default:
			Sysutil.throwInvalidArgumentException();
		}
		return -1;
	}

	/**
	 * Adopts buffer as storage with the given capacity and a zero count; a null buffer or zero
	 * capacity changes nothing.
	 */
	public void useExternalBuffer(boolean[] buffer, int capacity)
	{
		if (data != null)
			throw new RuntimeException("FastArray.useExternalBuffer");

		if (buffer == null || capacity == 0)
			return;

		this.capacity = capacity;
		data = buffer;

		length = 0;
	}

}
