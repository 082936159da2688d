package com.oblarix.proud;

/**
 * MessageSummary contains only internally needed infos.
 */
public class MessageSummary {
	/** Payload length except header length.*/
	public int payloadLength = 0;

	/** RMI ID.*/
	public int rmiID = 0;

	/** RMI name.*/
	public String rmiName = "";
	/** Encryption mode. */
	public EncryptMode encryptMode = EncryptMode.None;
	/** Compression mode. */
	public CompressMode compressMode = CompressMode.None;
}
