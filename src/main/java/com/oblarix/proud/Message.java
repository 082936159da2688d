/*
 * Serializes values into a growable byte buffer and reads them back through a separate read
 * cursor. A message is built by appending writes and parsed by matching reads in the same order
 * and with the same types. Fixed-size values go through BytesConverter, strings and byte blocks
 * carry a compact scalar length prefix, and enums travel as their ordinals. When the test splitter
 * is on, each write unit is followed by a marker byte that the matching read must find, so writer
 * and reader need the same setting. Fixed-size reads throw when data runs short, while the boolean
 * read overloads report failure as false.
 */
package com.oblarix.proud;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;

/**
 * A buffer for a complete RMI.
 * <p>
 * It is simply a stream of bytes and write() methods always append at its end.
 * </p>
 */
public class Message implements Cloneable {
	//////////////////////////////////// internal
	private int readByteOffset = 0;
	
	/**
	 * Holds the written bytes; its count is the message length and every write appends at that
	 * count. Reads advance a separate offset that writes never move, and that offset is kept
	 * between 0 and the count by setReadOffset and setLength.
	 */
	private ByteArray msgBuffer = null;
	
	// write 1 byte every write unit. 
	private boolean enableTestSplitter = false;
	
	// 1Mb.
	private static final int STRING_LENGTH_LIMIT = 1024 * 1024;
	
	/**
	 * Marker byte appended after each write unit and checked after each read while the test
	 * splitter is enabled.
	 */
	private static final byte Splitter = (byte) 0xFE;
	
	/**
	 * Bytes per character in the UTF-16LE string encoding; a string of n chars occupies n * 2
	 * bytes after its length prefix.
	 */
	private static final int TEXTENCODE_WCHAR = 2;

	//////////////////////////////////// internal
	
	public Message() {
		msgBuffer = new ByteArray();
		msgBuffer.setGrowPolicy(GrowPolicy.HighSpeed);
	}
	
	public Message(ByteArray buffer) {
		// Keeps the caller's ByteArray object itself rather than a copy, so writes here and
		// changes made through the caller's reference affect the same buffer.
		msgBuffer = buffer;
	}
	
	//////////////////////////////// internal
	

	private void throwArrayIsNullError() {
		throw new RuntimeException("error: msgBuffer ArrayPtr is null!");
	}

	protected boolean getEnableTestSplitter() {
		return this.enableTestSplitter;
	}
	
	/**
	 * Changing this in the middle of a message breaks the pairing of reads and writes, since
	 * marker bytes exist only after units written while it was on.
	 */
	protected void setEnableTestSplitter(boolean value) {
		this.enableTestSplitter = value;
	}
	
	private void writeTestSplitterOnCase() {
		if(this.enableTestSplitter) {
			write_NoTestSplitter(Splitter);
		}
	}
	
	/**
	 * Appends without a marker; the public writes call these first and then add at most one marker
	 * per unit.
	 */
	private void write_NoTestSplitter(byte data) {
		if(this.msgBuffer==null) {
			throwArrayIsNullError();
		}
		this.msgBuffer.add(data);
	}
	
	private void write_NoTestSplitter(byte[] data) {
		if(this.msgBuffer==null) {
			throwArrayIsNullError();
		}
		this.msgBuffer.addRange(data);
	}
	
	private void write_NoTestSplitter(byte[] data, int dataLength) {
		if(this.msgBuffer==null) {
			throwArrayIsNullError();
		}
		this.msgBuffer.addRange(data,dataLength);
	}
	
	public void useExternalBuffer(byte[] buf, int capacity) {
		// Rejects a capacity above NetConfig.MessageMaxLength before handing the array to the
		// buffer.
		if(capacity > NetConfig.MessageMaxLength){
			throw new RuntimeException("useExternalBuffer failed due to too large capacity");
		}
		this.msgBuffer.useExternalBuffer(buf, capacity);
	}
	
	protected void appendFragments(SendFragRefs fragments) {
		// Appends the first length bytes of each fragment in order, with no length prefix and no
		// splitter markers, so the result is the raw concatenation.
		for(int i=0;i<fragments.getFragmentCount();i++){
			this.msgBuffer.addRange(fragments.getFragmentData()[i].data, fragments.getFragmentData()[i].length);
		}
	}
	
	public ByteArray getData() {
		return this.msgBuffer;
	}
	
	public int getLength() {
		return this.msgBuffer.getCount();
	}
	

	/**
	 * CAUTION!!!
	 * if value is smaller than ReadOffset, it set readOffset automatically.
	 */
	public void setLength(int value) {
		// Example: count 10, read offset 8, setLength(5) leaves the offset at 5, so the cursor
		// never points past the end.
		if (this.readByteOffset > value)
			this.readByteOffset = value;
		this.msgBuffer.setCount(value);
	}

	public int getReadOffset() {
		return this.readByteOffset;
	}

	public void setReadOffset(int value) {
		// An offset equal to the count is allowed and means everything has been read.
		if(value > this.msgBuffer.getCount())
			throw new RuntimeException("Too Big offset!");
		this.readByteOffset = value;
	}
	
	/**
	 * Checks only that count bytes remain from the read offset, without looking for a marker; the
	 * offset ends where it began.
	 */
	private boolean canRead_NoTestSplitter(int count) {
		if (this.msgBuffer.data == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		int oldReadByteOffset = this.readByteOffset;
		if (getReadOffset() + count > this.msgBuffer.getCount()) {
			// too short msg.
			this.readByteOffset = oldReadByteOffset;
			return false;
		}
		this.readByteOffset = oldReadByteOffset;
		return true;
	}

	private void readAndCheckTestSplitterOnCase() {
		if (this.enableTestSplitter) {
			try {
				// The offset moves past the marker byte even when it mismatches, and any exception
				// raised here, such as an index error, is turned into the same splitter failure
				// message.
				if (!canRead_NoTestSplitter(1) || this.msgBuffer.data[this.readByteOffset++] != Splitter) {
					throw new RuntimeException(String.format("CMessage: Test splitter failure(reading=%d,length=%d)", getReadOffset(), getLength()));
				}
			} catch (Exception e) {
				throw new RuntimeException(String.format("CMessage: Test splitter failure(reading=%d,length=%d)", getReadOffset(), getLength()));
			}
		}
	}

	/**
	 * Check next read.
	 * <p>
	 * If canRead returns false, Read would fail.
	 * </p>
	 * @param count Read size
	 * @return true if Read(count) would succeed.
	 */
	public boolean canRead(int count) {
		if (count == 0)
			return true;

		int oldReadByteOffset = this.readByteOffset;
		if (!canRead_NoTestSplitter(count)) {
			this.readByteOffset = oldReadByteOffset;
			return false;
		}

		// The splitter follows the count bytes. The offset is restored, so canRead never changes
		// the read position.
		this.readByteOffset += count;
		readAndCheckTestSplitterOnCase();
		this.readByteOffset = oldReadByteOffset;
		return true;
	}
	
	// write
	public void write(byte[] data) {
		// Null or empty input writes nothing, not even a marker, so an empty array leaves no trace
		// for the reader.
		if (data == null || 0 == data.length) {
			return;
		}
		write_NoTestSplitter(data);
		writeTestSplitterOnCase();
	}
	
	public void write(byte[] data, int dataLength) {
		// Only the first dataLength bytes are appended, followed by one marker.
		if (data == null || 0 >= dataLength) {
			return;
		}
		write_NoTestSplitter(data,dataLength);
		writeTestSplitterOnCase();
	}

	public void write(boolean value) {
		write(BytesConverter.toBytes(value));
	}

	public void write(char value) {
		write(BytesConverter.toBytes(value));
	}
	
	public void write(byte value) {
		// A single byte is added directly and then followed by its marker, the same unit shape as
		// the array writes.
		this.msgBuffer.add(value);
		writeTestSplitterOnCase();
	}
	
	public void write(short value) {
		write(BytesConverter.toBytes(value));
	}
	
	public void write(int value) {
		write(BytesConverter.toBytes(value));
	}
	
	public void write(long value) {
		write(BytesConverter.toBytes(value));
	}
	
	public void write(float value) {
		write(BytesConverter.toBytes(value));
	}
	
	public void write(double value) {
		write(BytesConverter.toBytes(value));
	}
	
	/**
	 * Enum ordinals written as one byte are read back through readByte, which is signed, so apart
	 * from MessageType an ordinal above 127 arrives negative and fails the ordinal check.
	 */
	public void write(EncryptMode value) {
		write((byte)value.ordinal());
	}
	
	void write(MessageType value) {
		write((byte)value.ordinal());
	}
	
	/**
	 * ErrorType is written as a full 4-byte int rather than one byte, matching the readInt in
	 * readErrorType.
	 */
	public void write(ErrorType value) {
		write(value.ordinal());
	}
	
	void write(ReliableUdpFrameType value) {
		write((byte)value.ordinal());
	}
	

	public void write(ByteArray buffer) {
		// Count as a compact scalar, then that many bytes from the start of data; read(ByteArray)
		// parses the same shape.
		writeScalar(buffer.getCount());
		write(buffer.data, buffer.getCount());
	}

	/**
	 * Write string.
	 */
	public void write(String value) {
		// Lengths are UTF-16 code unit counts, and the limit is checked before the byte size is
		// computed, so the prefix never exceeds STRING_LENGTH_LIMIT.
		if(value.length()<0 || value.length() > STRING_LENGTH_LIMIT){
			throw new RuntimeException(String.format("Message.Write String failed! length = %d", value.length()));
		}

		// Example: "ab" writes the scalar 2 and then 4 bytes; an empty string writes only the
		// scalar, since the zero-length byte write is skipped.
		writeScalar(value.length());
		try {
			write(value.getBytes("utf-16LE"), value.length() * TEXTENCODE_WCHAR);
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void write(MessagePriority value) {
		write((byte)value.ordinal());
	}
	
	public void writeScalar(long value) {
		CompactScalarValue comp = new CompactScalarValue();
		comp.makeBlock(value);
		// Only the first filledBlockLength bytes of the block form the value, so the scalar's size
		// varies with the value, and one marker follows it.
		write(comp.filledBlock, comp.filledBlockLength);
	}

	public void writeScalar(int value){
		writeScalar((long)value);
	}
	
	/**
	 * Inclusive signed 8-bit bounds; isInt16Range below does the same for 16 bits.
	 */
	static boolean isInt8Range(int v) {
		return v>=-128 && v <= 127;
	}
	
	static boolean isInt16Range(int v) {
		return v>=-32768 && v <= 32767;
	}
	
	protected void write(FragHeader header)
		{
			// read(FragHeader) takes two bits per flag: packetLength at bits 12-13, packetID at
			// 10-11 and fragmentID at 8-9. Example: flags 2, 1 and 0 add 0x2000 | 0x0400 = 0x2400.
			int packetLengthFlag = FragHeader.FragHeaderUtil.GetLengthFlag(header.packetLength);
			int packetIDFlag = FragHeader.FragHeaderUtil.GetLengthFlag(header.packetID);
			int fragmentIDFlag = FragHeader.FragHeaderUtil.GetLengthFlag(header.fragmentID);
  
			// OR keeps any bits already present in splitterFilter, so the header's other bits are
			// written unchanged alongside the flags.
			header.splitterFilter |= (short)( packetLengthFlag << 12 | packetIDFlag << 10 | fragmentIDFlag << 8 );
  
			// The header word comes first so a reader learns the three flags before the compressed
			// fields whose sizes depend on them.
			write(header.splitterFilter);
			FragHeader.FragHeaderUtil.WriteCompressedByFlag( this, header.packetLength, packetLengthFlag );
			FragHeader.FragHeaderUtil.WriteCompressedByFlag( this, header.packetID, packetIDFlag );
			FragHeader.FragHeaderUtil.WriteCompressedByFlag( this, header.fragmentID, fragmentIDFlag );
		}
	
	public void write(Guid value) {
		// read(Guid) consumes exactly 16 bytes for a Guid.
		write(BytesConverter.toBytes(value.data));
	}
	
	public void write(InetSocketAddress value) {
		// TODO: support ipv6
	    write(value.getAddress().getAddress());
		// The char cast keeps the port's low 16 bits, which covers the full 0 to 65535 port range.
		write((char)value.getPort());
	}
	
	public void write(HostIDArray value){
		// Count as a compact scalar, then each ID as a 4-byte int; readHostIDArray reads this
		// shape.
		writeScalar(value.size());
		for(Integer obj:value){
			write(obj.intValue());
		}
	}
	
	// read
	public boolean skipRead(int count) {
		if (this.msgBuffer==null) {
			throw new RuntimeException("Read data from Null message");
		}
		// Returns false without moving when fewer than count bytes remain; otherwise it also
		// checks one marker, so a skip covers exactly one written unit.
		if (getReadOffset() + count > this.msgBuffer.getCount())
			return false;
		readByteOffset += count;
		readAndCheckTestSplitterOnCase();
		return true;
	}
	
	public long readScalar() throws Exception{
		CompactScalarValue val = new CompactScalarValue();

		// extractValue decodes from the read offset, bounded by the message length, and reports
		// the number of bytes it consumed in extracteeLength.
		if (!val.extractValue(this.msgBuffer.data, getReadOffset(), getLength()))
			throw new Exception("readscalar extractValue failed");
		long v = val.extractedValue;
		// Advancing through skipRead also consumes the marker that writeScalar appended.
		skipRead(val.extracteeLength);
		
		return v;
	}
	
	public int readScalarInt() throws Exception{
		long v = readScalar();
		// The cast keeps only the low 32 bits, so callers range-check the result.
		int s = (int)v;
		return s;
	}
	
	public boolean read(byte[] buffer, int count) {
		if (count == 0)
			return true;
		if (this.msgBuffer==null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		if (getReadOffset() + count > this.msgBuffer.getCount())
			return false;
		// Copies into the start of buffer, which must hold at least count bytes.
		System.arraycopy(this.msgBuffer.data, getReadOffset(), buffer, 0, count);
		
		readByteOffset += count;
		readAndCheckTestSplitterOnCase();
		return true;
	}
	
	public boolean readBool() throws Exception {
		if (this.msgBuffer == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		// Every fixed-size reader follows this pattern: check the remaining bytes, decode at the
		// offset, advance by the size, then check the marker.
		if (getReadOffset() + 1 > this.msgBuffer.getCount()) {
			throw new Exception("Cannot read buffer not enough");
		}
		boolean value = BytesConverter.toBoolean(this.msgBuffer.data[getReadOffset()]);
		this.readByteOffset++;
		readAndCheckTestSplitterOnCase();
		return value;
	}
	
	public byte readByte() throws Exception {
		if (this.msgBuffer == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		if (getReadOffset() + 1 > this.msgBuffer.getCount()) {
			throw new Exception("Cannot read buffer not enough");
		}
		byte value = this.msgBuffer.data[getReadOffset()];
		this.readByteOffset++;
		readAndCheckTestSplitterOnCase();
		return value;
	}
	
	public short readShort() throws Exception{
		if (this.msgBuffer == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		if (getReadOffset() + 2 > this.msgBuffer.getCount()) {
			throw new Exception("Cannot read buffer not enough");
		}
		short value = BytesConverter.toShort(this.msgBuffer.data, getReadOffset());
		this.readByteOffset += 2;
		readAndCheckTestSplitterOnCase();
		return value;
	}
	
	public char readChar() throws Exception{
		if (this.msgBuffer == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		if (getReadOffset() + 2 > this.msgBuffer.getCount()) {
			throw new Exception("Cannot read buffer not enough");
		}
		// A char reads the same two bytes as a short but yields 0 to 65535, which is why ports and
		// RMI IDs use it.
		char value = BytesConverter.toChar(this.msgBuffer.data, getReadOffset());
		this.readByteOffset += 2;
		readAndCheckTestSplitterOnCase();
		return value;
	}
	
	public int readInt() throws Exception {
		if (this.msgBuffer == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		if (getReadOffset() + 4 > this.msgBuffer.getCount()) {
			throw new Exception("Cannot read buffer not enough");
		}
		int value = BytesConverter.toInt(this.msgBuffer.data, getReadOffset());
		this.readByteOffset += 4;
		readAndCheckTestSplitterOnCase();
		return value;
	}
	
	public long readLong() throws Exception {
		if (this.msgBuffer == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		if (getReadOffset() + 8 > this.msgBuffer.getCount()) {
			throw new Exception("Cannot read buffer not enough");
		}
		long value = BytesConverter.toLong(this.msgBuffer.data, getReadOffset());
		this.readByteOffset += 8;
		readAndCheckTestSplitterOnCase();
		return value;
	}
	
	public float readFloat() throws Exception {
		if (this.msgBuffer == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		if (getReadOffset() + 4 > this.msgBuffer.getCount()) {
			throw new Exception("Cannot read buffer not enough");
		}
		float value = BytesConverter.toFloat(this.msgBuffer.data, getReadOffset());
		this.readByteOffset += 4;
		readAndCheckTestSplitterOnCase();
		return value;
	}
	
	public double readDouble() throws Exception {
		if (this.msgBuffer == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		if (getReadOffset() + 8 > this.msgBuffer.getCount()) {
			throw new Exception("Cannot read buffer not enough");
		}
		double value = BytesConverter.toDouble(this.msgBuffer.data, getReadOffset());
		this.readByteOffset += 8;
		readAndCheckTestSplitterOnCase();
		return value;
	}
	
	private static int checkOrdinal(int ordinal, int count) throws Exception {
		// Example: with 7 enum values, ordinals 0 to 6 pass, while 7 or -1 throw here instead of
		// causing an index error on the values array.
		if (ordinal < 0 || ordinal >= count) {
			throw new Exception(String.format("Invalid enum ordinal = %d", ordinal));
		}
		return ordinal;
	}
	
	public EncryptMode readEncryptMode() throws Exception{
		// readByte is signed, so a stored byte of 0x80 or above arrives negative and fails the
		// ordinal check.
		byte ordinal = readByte();
		EncryptMode[] values = EncryptMode.values();
		EncryptMode mode = values[checkOrdinal(ordinal, values.length)];
		return mode;
	}
	
	public boolean Read(ByteArray buffer) {
		boolean result = false;
		try {
			// Any exception, including a failed scalar decode, ends in the false result.
			int readLength = readScalarInt();
			// The length is bounded by NetConfig.MessageMaxLength before it sizes the buffer.
			if (readLength < 0 || readLength > NetConfig.MessageMaxLength) {
				return false;
			}
			buffer.setCount(readLength);
			return read(buffer.data, readLength);
		} catch(Exception e) {
		}
		return result;
	}
	
	public ErrorType readErrorType() throws Exception {
		// Matches write(ErrorType), which stores the ordinal as a 4-byte int.
		int error = readInt();
		ErrorType[] values = ErrorType.values();
		ErrorType errorType = values[checkOrdinal(error, values.length)];
		return errorType;
	}
	
	public String readString() throws Exception {
		int readLength = readScalarInt();
		if(readLength < 0 || readLength > STRING_LENGTH_LIMIT){
			throw new RuntimeException(String.format("Message Read String failed! length = %d", readLength));
		}
		
		if(0 == readLength){
			return "";
		}
		
		// Converts the character count to a byte count; since the count is at most
		// STRING_LENGTH_LIMIT here, the doubled value stays far below int overflow.
		readLength *= TEXTENCODE_WCHAR;
		
		// The byte count is checked against the remaining bytes before decoding, so a bad length
		// throws instead of reading past the data.
		if(getReadOffset() + readLength > this.msgBuffer.getCount())
		{
			throw new RuntimeException(String.format("Message Read String failed! length = %d", readLength));
		}
		
		byte[] tempArray = new byte[readLength];
		System.arraycopy(this.msgBuffer.data, getReadOffset(), tempArray, 0, readLength);
		// Decodes directly from the message buffer at the read offset.
		String result = new String(this.msgBuffer.data, getReadOffset(), readLength, "utf-16LE");
		
		this.readByteOffset += readLength;
		
		return result;
	}
	
	ReliableUdpFrameType readReliableUdpFrameType() throws Exception {
		ReliableUdpFrameType result = ReliableUdpFrameType.None;
		byte ordinal = readByte();
		ReliableUdpFrameType[] values = ReliableUdpFrameType.values();
		return values[checkOrdinal(ordinal, values.length)];
	}
	
	MessageType readMessageType() throws Exception {
		MessageType result = MessageType.None;
		byte ordinal = readByte();
		// Unlike the other enum readers, this one treats the byte as unsigned: 0x90 reads as -112
		// and becomes 144, so ordinals up to 255 can pass the range check.
		int index = ordinal;
		if (index < 0)
			index += 0x100;
		MessageType[] values = MessageType.values();
		return values[checkOrdinal(index, values.length)];
	}
	
	MessagePriority readMessagePriority() throws Exception {
		MessagePriority result = MessagePriority.Last;
		byte ordinal = readByte();
		MessagePriority[] values = MessagePriority.values();
		return values[checkOrdinal(ordinal, values.length)];
	}
	
	protected boolean read( FragHeader header ) {
		try {
			header.splitterFilter = readShort();
			// Example: a header word of 0x2400 yields packetLengthFlag 2, packetIDFlag 1 and
			// fragmentIDFlag 0.
			int packetLengthFlag = ( header.splitterFilter & 0x3000 ) >>> 12;
			int packetIDFlag = ( header.splitterFilter & 0x0C00 ) >>> 10;
			int fragmentIDFlag = ( header.splitterFilter & 0x0300 ) >>> 8;

			// The fields are read in the order write(FragHeader) writes them, each sized by its
			// flag.
			header.packetLength = FragHeader.FragHeaderUtil.ReadCompressedByFlag( this, packetLengthFlag );
			header.packetID = FragHeader.FragHeaderUtil.ReadCompressedByFlag( this, packetIDFlag );
			header.fragmentID = FragHeader.FragHeaderUtil.ReadCompressedByFlag( this, fragmentIDFlag );
		} catch(Exception e) {
			// Any read failure becomes false; header fields read before the failure keep their new
			// values.
			return false;
		}
		return true;
	}
	
	protected int readHostID() throws Exception{
		return readInt();
	}
	
	protected boolean read(Guid guid) {
		// Exactly 16 bytes are needed; returns false rather than throwing when they are missing or
		// the buffer is absent.
		if (this.msgBuffer==null || getReadOffset() + 16 > this.msgBuffer.getCount())
			return false;
		guid.data = BytesConverter.toUUID(this.msgBuffer.data, getReadOffset());
		
		this.readByteOffset += 16;
		readAndCheckTestSplitterOnCase();
		return true;
	}
	
	protected InetSocketAddress readInetSocketAddress() throws Exception{
		if (this.msgBuffer == null) {
			throw new RuntimeException("Cannot read from Null pointer message!");
		}
		// Six bytes cover the 4-byte IPv4 address and the 2-byte port.
		if (getReadOffset() + 6 > this.msgBuffer.getCount()) {
			throw new Exception("Cannot read buffer not enough");
		}
		byte[] addr = new byte[4];
		System.arraycopy(this.msgBuffer.data, getReadOffset(), addr, 0, 4);
		this.readByteOffset += 4;
		char port = readChar();
		// InetAddress.getByAddress treats the 4-byte array as an IPv4 address.
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByAddress(addr),(int)port);
		readAndCheckTestSplitterOnCase();
		return address;
	}
	
	protected int readFrameNumber() throws Exception{
		return readInt();
	}
	
	public boolean read(ByteArray buffer) {
		int readLength;
		try {
			// Same shape as write(ByteArray): compact length, then the bytes.
			readLength = readScalarInt();
		} catch(Exception e) {
			return false;
		}
		if (readLength < 0 || readLength > NetConfig.MessageMaxLength) {
			return false;
		}
		buffer.setCount(readLength);
		return read(buffer.data, readLength);
	}
	
	public int readRmiID() throws Exception{
		// The 2-byte char read yields an ID from 0 to 65535, matching writeRmiID.
		return readChar();
	}
	

	/**
	 * append host ID to message output.
	 * 
	 * @param hostIDList
	 */
	public void writeHostIDList(List<Integer> hostIDList) {
		// Same layout as write(HostIDArray), so readHostIDArray can read either.
		writeScalar(hostIDList.size());
		for(Integer obj:hostIDList){
			write(obj.intValue());
		}
	}
	
	/**
	 * append frame numbers to message output.
	 * 
	 * @param destList
	 */
	public void writeRelayDestList(List<NetClient.RelayDest> destList) {
		// Count as a compact scalar, then each destination's sendTo followed by its frameNumber.
		writeScalar(destList.size());
		for(NetClient.RelayDest dest:destList){
			write(dest);
		}
	}
	
	private void write(NetClient.RelayDest dest) {
		write(dest.sendTo);
		write(dest.frameNumber);
	}
	
	public boolean read(NetSettings settings) {
		boolean result = false;

		try {
			// Fields are read in a fixed order that must match the sender's; on the first failure
			// the method returns false and leaves the fields read before it already set.
			settings.fallbackMethod = readFallbackMethod();
			settings.serverMessageMaxLength = readInt();
			settings.clientMessageMaxLength = readInt();
			settings.defaultTimeoutTime = readInt();
			settings.directP2PStartCondition = readDirectP2PCondition();
			settings.overSendSuspectingThresholdInBytes = readInt();
			settings.enableNagleAlgorithm = readBool();
			settings.encryptedMessageKeyLength = readInt();
			settings.fastEncryptedMessageKeyLength = readInt();
			settings.allowServerAsP2PGroupMember = readBool();
			settings.enableP2PEncryptedMessaging = readBool();
			settings.upnpDetectNatDevice = readBool();
			settings.upnpTcpAddPortMapping = readBool();
			settings.enableLookaheadP2PSend = readBool();
			settings.enablePingTest = readBool();
			settings.ignoreFailedBindPort = readBool();
			settings.emergencyLogLineCount = readInt();

			result = true;
		} catch (Exception e) {
		}

		return result;
	}
	
	private DirectP2PStartCondition readDirectP2PCondition() throws Exception{
		DirectP2PStartCondition dp2pCondition = DirectP2PStartCondition.Last;
		byte ordinal = readByte();
		DirectP2PStartCondition[] values = DirectP2PStartCondition.values();
		return values[checkOrdinal(ordinal, values.length)];
	}
	
	private FallbackMethod readFallbackMethod() throws Exception{
		FallbackMethod fallbackMethod = FallbackMethod.None;
		byte ordinal = readByte();
		FallbackMethod[] values = FallbackMethod.values();
		return values[checkOrdinal(ordinal, values.length)];
	}
	
	public HostIDArray readHostIDArray() throws Exception {
		int count = readScalarInt();
		// Each ID takes at least 4 bytes, so a count above the remaining bytes divided by 4 cannot
		// be valid. Example: 10 bytes left allows at most 2.
		if (count < 0 || count > (getLength() - getReadOffset()) / 4) {
			throw new Exception(String.format("Message Read HostIDArray failed! count = %d", count));
		}
		HostIDArray ret = new HostIDArray();
		for (int i = 0; i < count; i++) {
			ret.add(readHostID());
		}
		return ret;
	}

	/**
	 * Reads an address string followed by a port; returns false if reading fails.
	 */
	public boolean read(NamedAddrPort addrPort) {
		boolean result = false;

		try {
			// The address uses the string format, then the port is read as a 2-byte char; any
			// failure leaves result false.
			addrPort.addr = readString();
			addrPort.port = readChar();
			result = true;
		} catch (Exception e) {
		}

		return result;
	}
	
	// write
	
	public void writeRmiID(int rmiID) {
		// The char cast keeps the low 16 bits of rmiID.
		write((char) rmiID);
	}

	/** Writes the address string followed by the port. */
	public void write(NamedAddrPort addrPort) {
		write(addrPort.addr);
		// The port's low 16 bits are written, mirroring the readChar in read(NamedAddrPort).
		write((char) addrPort.port);
	}
}
