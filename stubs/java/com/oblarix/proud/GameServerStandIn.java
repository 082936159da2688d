/*
 * Serves each accepted socket on its own daemon thread. receive cuts the byte stream into framed
 * messages and hands them to process, which runs under the server's lock together with leave and
 * stop, so the clients map, nextHostID and nextEventID are changed by one thread at a time. A
 * client becomes known only at the end of the handshake it drives: a hint request gets the RSA
 * public key, session keys are decrypted, and a connection request that passes the version check
 * gets the next host ID and joins the room. When a client's stream ends or fails, the socket is
 * closed and every remaining room member is told that the client left. Proxy calls reach clients
 * through send, which frames the assembled payload for each host ID still in the map.
 */
package com.oblarix.proud;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.cocos2dx.proud.Client2Dedi_C2S_stub;
import org.cocos2dx.proud.Client2Dedi_S2C_proxy;

/**
 * Stand-in for the game's server, which is not part of this code. It speaks the library's TCP
 * protocol with its own classes: the handshake with RSA, AES and RC4 session keys, the protocol
 * version check, one P2P group (the room) that holds every joined client, relaying between
 * peers, reliable ping, graceful shutdown, and the app's EnterUser_Req, SendMessage and
 * GameStart calls. It offers no server UDP and no direct P2P, so clients stay on TCP and relay.
 *
 * Usage: GameServerStandIn PORT [PROTOCOL-VERSION-GUID]; it listens on 127.0.0.1.
 */
public class GameServerStandIn implements IRmiHost {
	public static final String DefaultProtocolVersion = "7B7E9C20-309C-4364-B49C-C60CCD25AFA0";
	static final int RoomGroupHostID = 100000;

	final ServerSocket listener;
	final Guid protocolVersion;
	final KeyPair rsaKeys;
	final Guid instanceGuid = Guid.randomGuid();
	final SecureRandom random = new SecureRandom();
	final Map<Integer, Client> clients = new LinkedHashMap<Integer, Client>();
	final NetS2C_proxy s2cProxy = new NetS2C_proxy();
	final Client2Dedi_S2C_proxy appProxy = new Client2Dedi_S2C_proxy();
	final NetC2S_stub c2sStub = new C2SStub();
	final Client2Dedi_C2S_stub appStub = new AppStub();
	int nextHostID = 2;
	int nextEventID = 1;

	class Client {
		final Socket socket;
		final OutputStream out;
		int hostID;
		boolean inRoom;
		final CryptoAesKey aesKey = new CryptoAesKey();
		final CryptoRc4Key rc4Key = new CryptoRc4Key();

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		/** Sends one message in the TCP layer's frame: splitter, scalar length, payload. */
		void send(Message payload) {
			Message frame = new Message();
			frame.write(TcpLayer_C.Splitter);
			frame.writeScalar(payload.getLength());
			frame.write(payload.getData().data, payload.getLength());
			try {
				synchronized (out) {
					out.write(frame.getData().data, 0, frame.getLength());
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public GameServerStandIn(int port, String protocolVersion) throws Exception {
		this.protocolVersion = new Guid(protocolVersion);
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		rsaKeys = generator.generateKeyPair();
		attachProxy(s2cProxy);
		attachProxy(appProxy);
		attachStub(c2sStub);
		attachStub(appStub);
		listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws Exception {
		GameServerStandIn server = new GameServerStandIn(Integer.parseInt(args[0]),
				args.length > 1 ? args[1] : DefaultProtocolVersion);
		log("listening on 127.0.0.1:" + server.getPort());
		server.serve();
	}

	public int getPort() {
		return listener.getLocalPort();
	}

	/** Accepts clients until the listener is closed, one thread each. */
	public void serve() {
		while (!listener.isClosed()) {
			try {
				final Client client = new Client(listener.accept());
				Thread reader = new Thread(new Runnable() {
					public void run() {
						receive(client);
					}
				});
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Starts serving on a thread of its own. */
	public GameServerStandIn start() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				serve();
			}
		});
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() throws IOException {
		listener.close();
		synchronized (this) {
			for (Client client : new ArrayList<Client>(clients.values()))
				client.close();
		}
	}

	static void log(String text) {
		System.out.println("[server] " + text);
	}

	void receive(Client client) {
		StreamQueue stream = new StreamQueue(NetConfig.StreamGrowBy);
		byte[] buffer = new byte[8192];
		List<ReceivedMessage> messages = new ArrayList<ReceivedMessage>();
		// an extractor of its own: the TCP layer's shared one belongs to the clients' thread
		TcpLayerMessageExtractor extractor = new TcpLayerMessageExtractor();
		extractor.extractedMessageAddTarget = messages;
		extractor.messageMaxLength = NetConfig.MessageMaxLength;
		try {
			InputStream in = client.socket.getInputStream();
			for (int count; (count = in.read(buffer)) > 0;) {
				stream.pushBack_Copy(buffer, count);
				messages.clear();
				extractor.recvStream = stream.block;
				extractor.recvStreamCount = stream.getLength() + stream.headIndex;
				extractor.senderHostID = client.hostID;
				if (extractor.extract(stream.headIndex) != ErrorType.Ok)
					break;
				stream.popFront(extractor.outLastSuccessOffset);
				for (ReceivedMessage message : messages)
					process(client, message.unsafeMessage);
			}
		} catch (Exception e) {
			log("client " + client.hostID + ": " + e);
		}
		client.close();
		leave(client);
	}

	synchronized void process(Client client, Message msg) throws Exception {
		MessageType type = msg.readMessageType();
		switch (type) {
		case RequestServerConnectionHint:
			sendConnectionHint(client);
			break;
		case NotifyCSEncryptedSessionKey:
			receiveSessionKeys(client, msg);
			break;
		case NotifyServerConnectionRequestData:
			receiveConnectionRequest(client, msg);
			break;
		case Rmi: {
			ReceivedMessage received = new ReceivedMessage();
			received.unsafeMessage = msg;
			received.remoteHostID = client.hostID;
			int offset = msg.getReadOffset();
			if (!c2sStub.processReceivedMessage(received, null)) {
				msg.setReadOffset(offset);
				if (!appStub.processReceivedMessage(received, null))
					log("unknown RMI from " + client.hostID);
			}
			break;
		}
		case ReliableRelay1:
			relayReliable(client, msg);
			break;
		case UnreliableRelay1:
		case UnreliableRelay1_RelayDestListCompressed:
			relayUnreliable(client, msg, type);
			break;
		case UnreliablePing: {
			Message pong = new Message();
			pong.write(MessageType.UnreliablePong);
			pong.write(msg.readLong());
			pong.write(System.currentTimeMillis());
			client.send(pong);
			break;
		}
		default:
			break;
		}
	}

	/** The DER blob TomRsa.importKey reads: a sequence of N and e. */
	static ByteArray publicKeyBlob(RSAPublicKey key) {
		Message body = new Message();
		writeDer(body, 0x02, key.getModulus().toByteArray());
		writeDer(body, 0x02, key.getPublicExponent().toByteArray());
		Message blob = new Message();
		writeDer(blob, 0x30, java.util.Arrays.copyOf(body.getData().data, body.getLength()));
		return new ByteArray(blob.getData().data, blob.getLength());
	}

	static void writeDer(Message out, int tag, byte[] content) {
		out.write((byte) tag);
		if (content.length >= 0x100) {
			out.write((byte) 0x82);
			out.write((byte) (content.length >> 8));
		} else if (content.length >= 0x80) {
			out.write((byte) 0x81);
		}
		out.write((byte) content.length);
		out.write(content);
	}

	void sendConnectionHint(Client client) {
		Message hint = new Message();
		hint.write(MessageType.NotifyServerConnectionHint);
		hint.write(false); // log flag
		hint.write((byte) FallbackMethod.ServerUdpToTcp.ordinal());
		hint.write(NetConfig.MessageMaxLengthOrdinaryCase); // server message max length
		hint.write(NetConfig.MessageMaxLengthOrdinaryCase); // client message max length
		hint.write(NetConfig.getDefaultNoPingTimeoutTimeMs());
		hint.write((byte) DirectP2PStartCondition.Jit.ordinal());
		hint.write(NetConfig.DefaultOverSendSuspectingThresholdInBytes);
		hint.write(true); // Nagle
		hint.write(128); // AES key bits
		hint.write(512); // RC4 key bits
		hint.write(false); // server as P2P group member
		hint.write(true); // P2P encrypted messaging
		hint.write(false); // UPnP detect
		hint.write(false); // UPnP port mapping
		hint.write(true); // lookahead P2P send
		hint.write(false); // ping test
		hint.write(false); // ignore failed bind port
		hint.write(0); // emergency log lines
		hint.write(publicKeyBlob((RSAPublicKey) rsaKeys.getPublic()));
		client.send(hint);
	}

	void receiveSessionKeys(Client client, Message msg) throws Exception {
		ByteArray encryptedAesKey = new ByteArray();
		ByteArray encryptedRc4Key = new ByteArray();
		if (!msg.read(encryptedAesKey) || !msg.read(encryptedRc4Key))
			throw new Exception("bad NotifyCSEncryptedSessionKey");
		Cipher rsa = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		rsa.init(Cipher.DECRYPT_MODE, rsaKeys.getPrivate());
		byte[] aesKey = rsa.doFinal(encryptedAesKey.data, 0, encryptedAesKey.getCount());
		ByteArray rc4Key = new ByteArray();
		if (!CryptoAes.expandFrom(client.aesKey, aesKey, 0, aesKey.length, 16)
				|| !CryptoAes.decryptByteArray(client.aesKey, encryptedRc4Key, rc4Key)
				|| !CryptoRc4.expandFrom(client.rc4Key, rc4Key.data, rc4Key.getCount()))
			throw new Exception("session keys do not decrypt");
		Message success = new Message();
		success.write(MessageType.NotifyCSSessionKeySuccess);
		client.send(success);
	}

	void receiveConnectionRequest(Client client, Message msg) throws Exception {
		ByteArray userData = new ByteArray();
		Guid version = new Guid();
		if (!msg.read(userData) || !msg.read(version))
			throw new Exception("bad NotifyServerConnectionRequestData");
		if (!version.equals(protocolVersion)) {
			log("protocol version mismatch");
			Message mismatch = new Message();
			mismatch.write(MessageType.NotifyProtocolVersionMismatch);
			client.send(mismatch);
			return;
		}
		client.hostID = nextHostID++;
		Message success = new Message();
		success.write(MessageType.NotifyServerConnectSuccess);
		success.write(client.hostID);
		success.write(instanceGuid);
		success.write(userData);
		success.write(new NamedAddrPort(client.socket.getInetAddress().getHostAddress(), client.socket.getPort()));
		client.send(success);
		clients.put(client.hostID, client);
		log("client " + client.hostID + " joined");
		joinRoom(client);
	}

	byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}

	/** Tells the newcomer of itself and of each member, and each member of the newcomer. */
	void joinRoom(Client newcomer) {
		ByteArray none = new ByteArray();
		s2cProxy.P2PGroup_MemberJoin(newcomer.hostID, RmiContext.ReliableSend, RoomGroupHostID,
				newcomer.hostID, none, nextEventID++, none, none, 1, Guid.randomGuid(), false, 0);
		for (Client member : clients.values()) {
			if (member == newcomer || !member.inRoom)
				continue;
			// each pair shares its P2P session keys and first frame number
			ByteArray aes = new ByteArray(randomBytes(16), 16);
			ByteArray rc4 = new ByteArray(randomBytes(64), 64);
			Guid magic = Guid.randomGuid();
			int firstFrameNumber = random.nextInt(1000) + 1;
			s2cProxy.P2PGroup_MemberJoin(newcomer.hostID, RmiContext.ReliableSend, RoomGroupHostID,
					member.hostID, none, nextEventID++, aes, rc4, firstFrameNumber, magic, false, 0);
			s2cProxy.P2PGroup_MemberJoin(member.hostID, RmiContext.ReliableSend, RoomGroupHostID,
					newcomer.hostID, none, nextEventID++, aes, rc4, firstFrameNumber, magic, false, 0);
		}
		newcomer.inRoom = true;
	}

	synchronized void leave(Client client) {
		if (clients.remove(client.hostID) == null)
			return;
		log("client " + client.hostID + " left");
		for (Client member : clients.values()) {
			if (member.inRoom)
				s2cProxy.P2PGroup_MemberLeave(member.hostID, RmiContext.ReliableSend, client.hostID, RoomGroupHostID);
		}
	}

	void relayReliable(Client sender, Message msg) throws Exception {
		int count = msg.readScalarInt();
		int[] destinations = new int[count];
		int[] frameNumbers = new int[count];
		for (int i = 0; i < count; i++) {
			destinations[i] = msg.readInt();
			frameNumbers[i] = msg.readInt();
		}
		ByteArray content = new ByteArray();
		content.setCount(msg.readScalarInt());
		if (!msg.read(content.data, content.getCount()))
			return;
		for (int i = 0; i < count; i++) {
			Client destination = clients.get(destinations[i]);
			if (destination == null)
				continue;
			Message relayed = new Message();
			relayed.write(MessageType.ReliableRelay2);
			relayed.write(sender.hostID);
			relayed.write(frameNumbers[i]);
			relayed.writeScalar(content.getCount());
			relayed.write(content.data, content.getCount());
			destination.send(relayed);
		}
	}

	void relayUnreliable(Client sender, Message msg, MessageType type) throws Exception {
		msg.readMessagePriority();
		List<Integer> destinations = new ArrayList<Integer>();
		if (type == MessageType.UnreliableRelay1) {
			msg.readScalar();
			destinations.addAll(msg.readHostIDArray());
		} else {
			msg.readLong();
			destinations.addAll(msg.readHostIDArray());
			for (int groups = msg.readScalarInt(); groups > 0; groups--) {
				int group = msg.readInt();
				HostIDArray excluded = msg.readHostIDArray();
				if (group != RoomGroupHostID)
					continue;
				for (Client member : clients.values()) {
					if (member.inRoom && member != sender && !excluded.contains(member.hostID)
							&& !destinations.contains(member.hostID))
						destinations.add(member.hostID);
				}
			}
		}
		ByteArray payload = new ByteArray();
		payload.setCount(msg.readScalarInt());
		if (!msg.read(payload.data, payload.getCount()))
			return;
		for (int hostID : destinations) {
			Client destination = clients.get(hostID);
			if (destination == null)
				continue;
			Message relayed = new Message();
			relayed.write(MessageType.UnreliableRelay2);
			relayed.write(sender.hostID);
			relayed.writeScalar(payload.getCount());
			relayed.write(payload.data, payload.getCount());
			destination.send(relayed);
		}
	}

	class C2SStub extends NetC2S_stub {
		@Override
		public boolean ReliablePing(int remote, RmiContext rmiContext, double recentFrameRate) {
			s2cProxy.ReliablePong(remote, RmiContext.ReliableSend);
			return true;
		}

		@Override
		public boolean P2PGroup_MemberJoin_Ack(int remote, RmiContext rmiContext, int groupHostID,
				int addedMemberHostID, int eventID, boolean localPortReuseSuccess) {
			return true;
		}

		@Override
		public boolean ShutdownTcp(int remote, RmiContext rmiContext, ByteArray comment) {
			s2cProxy.ShutdownTcpAck(remote, RmiContext.ReliableSend);
			Client client = clients.get(remote);
			if (client != null)
				client.close();
			return true;
		}
	}

	class AppStub extends Client2Dedi_C2S_stub {
		@Override
		public boolean EnterUser_Req(int remote, RmiContext rmiContext, long Token) {
			log("EnterUser_Req from " + remote + ", token " + Token);
			appProxy.EnterUser_Ack(remote, RmiContext.ReliableSend, (byte) 1);
			return true;
		}

		@Override
		public boolean SendMessage(int remote, RmiContext rmiContext, ByteArray msgbuffer) {
			List<Integer> room = new ArrayList<Integer>();
			for (Client member : clients.values())
				if (member.inRoom)
					room.add(member.hostID);
			int[] remotes = new int[room.size()];
			for (int i = 0; i < remotes.length; i++)
				remotes[i] = room.get(i);
			appProxy.SendMessage(remotes, RmiContext.ReliableSend, msgbuffer);
			return true;
		}

		@Override
		public boolean GameStart(int remote, RmiContext rmiContext) {
			log("GameStart from " + remote);
			return true;
		}
	}

	// IRmiHost: the proxies send through here, the stubs report here

	public void attachStub(RmiStub stub) {
		stub.core = this;
	}

	public void detachStub(RmiStub stub) {
		stub.core = null;
	}

	public void attachProxy(RmiProxy proxy) {
		proxy.core = this;
	}

	public void detachProxy(RmiProxy proxy) {
		proxy.core = null;
	}

	public void postCheckReadMessage(Message message, String callerName) {
	}

	public boolean send(SendFragRefs data, SendOpt sendOpt, int[] remotes) {
		Message payload = new Message();
		data.toAssembledMessage(payload);
		for (int remote : remotes) {
			Client client = clients.get(remote);
			if (client != null)
				client.send(payload);
		}
		return true;
	}

	public int getLocalHostID() {
		return HostID.Server;
	}

	public int[] convertGroupToIndividualsAndUnion(int[] remotes) {
		return remotes;
	}

	public void showNotImplementedRmiWarning(String rmiName) {
		log("not handled: " + rmiName);
	}
}
