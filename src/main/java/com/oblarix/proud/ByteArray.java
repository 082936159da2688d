/*
 * A growable byte list whose backing array data can be longer than the count of used bytes. Every
 * add, insert and addRange first raises the count through setCount, which alone allocates, then
 * writes into the new tail or shifts bytes up. The grow policy, LowMemory by default, decides
 * spare room in getRecommendedCapacity; useExternalBuffer can adopt a caller's array before any
 * storage exists.
 */
package com.oblarix.proud;

public class ByteArray implements Cloneable
{
	public byte[] data = null;
	private int length = 0;
	private int capacity = 0;
	private int minCapacity = 0;
	private GrowPolicy growPolicy = GrowPolicy.LowMemory;
	
	public ByteArray()
	{
	}
	
	public ByteArray(byte[] inputData, int count)
	{
		setGrowPolicy(GrowPolicy.LowMemory);

		initVars();
		
		addRange(inputData, count);
	}
	
	/**
	 * Gives the clone its own copy of data; primitive fields and the policy are copied by
	 * Object.clone.
	 */
	@Override
	public Object clone()
	{
		Object o = null;
		try
		{
			o = (ByteArray)super.clone();
			if (data != null)
			{
				((ByteArray)o).data = new byte[data.length];
				System.arraycopy(data, 0, ((ByteArray)o).data, 0, data.length);
			}
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return o;
	}
	
	private void initVars()
	{
		data = null;
		length = 0;
		capacity = 0;
		minCapacity = 0;
	}

	public int getCount() { return length; }
	/**
	 * A smaller count only lowers length, keeping old bytes in the array; a count beyond capacity
	 * allocates a fresh array or goes through Sysutil.resize.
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
					data = new byte[newCapacity];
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
	
	private void boundCheck(int index)
	{
		if (index < 0 || index >= getCount())
			Sysutil.throwArrayOutOfBoundException();
	}
	
	public byte get(int index)
	{
		boundCheck(index);
		return data[index];
	}
	
	public void set(byte value, int index)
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
	
	public void addRange(byte[] addData)
	{
		if (addData == null || addData.length < 0)
			Sysutil.throwInvalidArgumentException();
		
		if (addData.length == 0) return;
		
		int oldCount = getCount();
		setCount(getCount() + addData.length);
		
		int indexAt = oldCount;
		System.arraycopy(addData, 0, data, indexAt, addData.length);
	}
	
	public void addRange(byte[] addData, int dataLength)
	{
		
		if (addData == null || addData.length < 0 || dataLength < 0 || addData.length < dataLength)
			Sysutil.throwInvalidArgumentException();
		
		if (dataLength == 0) return;
		
		int oldCount = getCount();
		setCount(getCount() + dataLength);

		int indexAt = oldCount;
		System.arraycopy(addData, 0, data, indexAt, dataLength);
	}
	
	public void addRange(byte[] addData, int offset, int dataLength)
	{
		if (addData == null || addData.length < 0 || dataLength < 0 || addData.length < dataLength || offset > addData.length )
			Sysutil.throwInvalidArgumentException();
		
		if (dataLength == 0) return;
		
		int oldCount = getCount();
		setCount(getCount() + dataLength);
		int indexAt = oldCount;
		System.arraycopy(addData, offset, data, indexAt, dataLength);
	}
	
	public void add(byte value)
	{
		insert(getCount(), value);
	}
	
	/**
	 * Moves bytes up one slot from the highest index down so none is overwritten before it is
	 * copied; e.g. count 2, insert at 0 copies data[1] to data[2], data[0] to data[1], then writes
	 * data[0].
	 */
	public void insert(int indexAt, byte value)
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
	 * Opens a gap of addData.length slots with the same top-down shift, then copies addData into
	 * it.
	 */
	public void insertRange(int indexAt, byte[] addData)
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
	 * Extra room is based on the current length: Normal with length 40 growing to 41 adds
	 * max(min(5,1024),4)=5, giving 46; HighSpeed with length 1000 adds 125, giving 1126; under
	 * LowMemory capacity equals the needed count, so each add past capacity reallocates.
	 */
	private int getRecommendedCapacity(int actualCount)
	{
        if (growPolicy == GrowPolicy.Normal)
	    {
	        int nGrowBy = Math.max(Math.min(length / 8, 1024), 4);
	        return Math.max(minCapacity, actualCount + nGrowBy);
	    }
        else if (growPolicy == GrowPolicy.HighSpeed)
        {
	        int nGrowBy = Math.max(length / 8, 64);
	        return Math.max(minCapacity, actualCount + nGrowBy);
        }
	    else
	        return Math.max(minCapacity, actualCount);
	}

	/**
	 * Takes buffer as storage with the given capacity and zero count; it throws once data exists,
	 * and a null buffer or zero capacity is ignored.
	 */
	public void useExternalBuffer(byte[] buffer, int capacity)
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
