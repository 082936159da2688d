package com.oblarix.proud;

import java.util.Locale;

/**  
@brief 通信互相時使用的錯誤訊息
*/
public class ErrorInfo {
	/**  
	@brief 錯誤種類
	*/
	public ErrorType errorType = ErrorType.Ok;

	/**  
	@brief 詳細錯誤種類
	*/
	public ErrorType detailType = ErrorType.Ok;

	/**  
	@brief 錯誤發生對方host的HostID
	*/
	public int remote = 0;

	/**  
	@brief 錯誤種類關係描寫。
	*/
	public String comment = "";

	static ErrorInfo from(
			ErrorType errorType,
			int remote,
			String comment) {

		ErrorInfo e = new ErrorInfo();
		e.errorType = errorType;
		e.remote = remote;
		e.comment = comment;

		return e;
	}

	/**
	 * Returns an InvalidPacketFormatErrorInfo typed as ErrorInfo, so callers must cast it to reach
	 * lastReceivedMessage. The fields are set one by one here rather than by calling the
	 * three-argument overload, because that overload creates a plain ErrorInfo, not this subtype.
	 * detailType stays Ok here as well.
	 */
	static ErrorInfo from(
			ErrorType errorType,
			int remote,
			String comment,
			ByteArray lastReceivedMessage) {

		InvalidPacketFormatErrorInfo e = new InvalidPacketFormatErrorInfo();

		e.errorType = errorType;
		e.remote = remote;
		e.comment = comment;

		// A null message is not stored, so the field keeps whatever initial value the subtype
		// gives it. A caller can pass null when no last message is available.
		if (lastReceivedMessage != null)
		{
			e.lastReceivedMessage = lastReceivedMessage;
		}

		return e;
	}

	/**  
	@brief 以系統語言表示的ErrorType字符串
	*/
	public static String typeToString(ErrorType e) {
		// Both names are rendered in the same default display locale, so the comparison works
		// whatever that locale is. Under a Korean default, for example, both sides yield "한국어".
		// Only the language is compared, so country variants such as Chinese for Taiwan also take
		// the Chinese table. Every other language falls back to English.
		String displayLanguage = Locale.getDefault().getDisplayLanguage();
		if (displayLanguage.equals(Locale.KOREAN.getDisplayLanguage()))
			return typeToString_Kor(e);
		else if (displayLanguage.equals(Locale.CHINESE.getDisplayLanguage()))
			return typeToString_Chn(e);
		else
			return typeToString_Eng(e);
	}

	@Override
	public String toString() {
		return String.format("Error:%s,Detail:%s,Remote:%d,Comment:%s",
				ErrorInfo.typeToString(errorType), ErrorInfo.typeToString(detailType), remote,
				comment);
	}

	/** 
	@brief 把ErrorType變換成韓國語字符串
	*/
	public static String typeToString_Kor(ErrorType e) {
		String s;
		// Switching on a null ErrorType throws NullPointerException before any case is checked.
		// The same holds for the other two tables.
		switch (e) {
		case Unexpected:
			s = "의도되지 않은 상황이 발생했습니다.";
			break;
		case AlreadyConnected:
			s = "이미 연결되어 있었습니다.";
			break;
		case TCPConnectFailure:
			s = "TCP 연결이 실패했습니다.";
			break;
		case InvalidSessionKey:
			s = "잘못된 세션 암호 키입니다.";
			break;
		case EncryptFail:
			s = "암호화가 실패했습니다.";
			break;
		case DecryptFail:
			s = "복호화 실패 혹은 해커에 의한 조작된 데이터입니다.";
			break;
		case ConnectServerTimeout:
			s = "서버와의 연결 시도가 타임 아웃하였습니다.";
			break;
		case ProtocolVersionMismatch:
			s = "서버와 프로토콜 버전이 맞지 않습니다.";
			break;
		case NotifyServerDeniedConnection:
			s = "서버에서 연결을 거부했습니다.";
			break;
		case ConnectServerSuccessful:
			s = "서버와의 연결이 성공했습니다.";
			break;
		case DisconnectFromRemote:
			s = "상대측 호스트가 연결을 끊었습니다.";
			break;
		case DisconnectFromLocal:
			s = "로컬 호스트에서 능동적으로 연결을 끊었습니다.";
			break;
		case DangerousArgumentWarning:
			s = "위험한 호출 파라메터가 있습니다.";
			break;
		case UnknownAddrPort:
			s = "알 수 없는 인터넷 주소입니다.";
			break;
		case ServerNotReady:
			s = "서버가 준비되지 않았습니다.";
			break;
		case ServerPortListenFailure:
			s = "서버 소켓의 listen을 시작할 수 없습니다. TCP 또는 UDP 소켓이 이미 사용중인 포트인지 확인하십시오.";
			break;
		case AlreadyExists:
			s = "이미 개체가 존재합니다.";
			break;
		case PermissionDenied:
			s = "접근이 거부되었습니다.";
			break;
		case BadSessionGuid:
			s = "잘못된 session Guid입니다.";
			break;
		case InvalidCredential:
			s = "잘못된 credential입니다.";
			break;
		case InvalidHeroName:
			s = "잘못된 hero name입니다.";
			break;
		case LoadDataPreceded:
			s = "로딩 과정이 unlock 후 lock 한 후 꼬임이 발생했습니다.";
			break;
		case AdjustedGamerIDNotFilled:
			s = "출력 파라메터 AdjustedGamerIDNotFilled가 채워지지 않았습니다.";
			break;
		case NoHero:
			s = "플레이어 캐릭터가 존재하지 않습니다.";
			break;
		case UnitTestFailed:
			s = "UnitTestFailed";
			break;
		case P2PUdpFailed:
			s = "peer-to-peer UDP 통신이 막혔습니다.";
			break;
		case ReliableUdpFailed:
			s = "P2P reliable UDP가 실패했습니다.";
			break;
		case ServerUdpFailed:
			s = "클라이언트-서버 UDP 통신이 막혔습니다.";
			break;
		case NoP2PGroupRelation:
			s = "더 이상 같이 소속된 P2P 그룹이 없습니다.";
			break;
		case UserRequested:
			s = "사용자의 요청에 의한 실패입니다.";
			break;
		case InvalidPacketFormat:
			s = "잘못된 패킷 형식입니다. 상대측 호스트가 해킹되었거나 버그일 수 있습니다.";
			break;
		case TooLargeMessageDetected:
			s = "너무 큰 크기의 메시징이 시도되었습니다. 기술지원부에 문의하십시오.";
			break;
		case CannotEncryptUnreliableMessage:
			s = "Unreliable 메세지는 암호화할 수 없습니다.";
			break;
		case ValueNotExist:
			s = "존재하지 않는 값입니다.";
			break;
		case TimeOut:
			s = "타임 아웃입니다.";
			break;
		case LoadedDataNotFound:
			s = "로드된 데이터를 찾을 수 없습니다.";
			break;
		case SendQueueIsHeavy:
			s = "송신 queue가 너무 많이 쌓여 있습니다. 송신량을 조절하는 것을 권장합니다.";
			break;
		case TooSlowHeartbeatWarning:
			s = "Heartbeat가 너무 늦게 호출되고 있습니다.기아화를 의심하세요.";
			break;
		case CompressFail:
			s = "메시지 압축을 푸는데 실패 하였습니다.";
			break;
		case LocalSocketCreationFailed:
			s = "클라이언트 소켓의 listen을 시작할 수 없습니다. TCP 또는 UDP 소켓이 이미 사용중인 포트인지 확인하십시오.";
			break;
		case NoneAvailableInPortPool:
			s = "Socket을 생성할 때 Port Pool 내 port number로의 bind가 실패했습니다. 대신 임의의 port number가 사용되었습니다. Port Pool의 갯수가 충분한지 확인하십시요.";
			break;
		case InvalidPortPool:
			s = "Port pool 내 값들 중 하나 이상이 잘못되었습니다. 포트를 0(임의의 포트 바인딩)으로 하거나 중복되지 않았는지 확인하십시요.";
			break;
		case InvalidHostID:
			s = "유효하지 않은 HostID 값입니다.";
			break;
		case MessageOverload:
			s = "사용자가 소화하는 메시지 처리 속도보다 내부적으로 쌓이는 메시지의 속도가 더 높습니다. 지나치게 너무 많은 메시지를 송신하려고 했는지, 혹은 사용자의 메시지 수신 함수가 지나치게 느리게 작동하고 있는지 확인하십시오.";
			break;
		default:
			s = "<none>";
			break;
		}
		return s;
	}

	/** 
	@brief 把ErrorType變換成英語字符串
	*/
	public static String typeToString_Eng(ErrorType e) {
		String s;
		// Has the same cases, in the same order, as the Korean table, so the three tables stay
		// aligned when a constant is added or checked.
		switch (e) {
		case Unexpected:
			s = "Unexpected Error.";
			break;
		case AlreadyConnected:
			s = "Already connected.";
			break;
		case TCPConnectFailure:
			s = "TCP connection failure.";
			break;
		case InvalidSessionKey:
			s = "Invalid session key.";
			break;
		case EncryptFail:
			s = "Encryption failed.";
			break;
		case DecryptFail:
			s = "Decryption failed or hack suspected.";
			break;
		case ConnectServerTimeout:
			s = "Connect to server timed out.";
			break;
		case ProtocolVersionMismatch:
			s = "Mispatched protocol between hosts.";
			break;
		case NotifyServerDeniedConnection:
			s = "Server denied connection attempt.";
			break;
		case ConnectServerSuccessful:
			s = "Connecting to server successful.";
			break;
		case DisconnectFromRemote:
			s = "Remote host disconnected.";
			break;
		case DisconnectFromLocal:
			s = "Local host disconnected.";
			break;
		case DangerousArgumentWarning:
			s = "Dangerous parameters are detected.";
			break;
		case UnknownAddrPort:
			s = "Unknown Internet address.";
			break;
		case ServerNotReady:
			s = "Server is not ready.";
			break;
		case ServerPortListenFailure:
			s = "Server socket listen failure. Make sure that the TCP or UDP listening port is not already in use.";
			break;
		case AlreadyExists:
			s = "Object already exists.";
			break;
		case PermissionDenied:
			s = "Permission denied.";
			break;
		case BadSessionGuid:
			s = "Bad session Guid.";
			break;
		case InvalidCredential:
			s = "Invalid credential.";
			break;
		case InvalidHeroName:
			s = "Invalid player character name.";
			break;
		case LoadDataPreceded:
			s = "Corruption occurred while unlocked loading and locking.";
			break;
		case AdjustedGamerIDNotFilled:
			s = "Output parameter AdjustedGamerIDNotFilled is not filled.";
			break;
		case NoHero:
			s = "No Player Character(Hero) Found.";
			break;
		case UnitTestFailed:
			s = "UnitTestFailed";
			break;
		case P2PUdpFailed:
			s = "peer-to-peer UDP comm is blocked.";
			break;
		case ReliableUdpFailed:
			s = "P2P reliable UDP failed.";
			break;
		case ServerUdpFailed:
			s = "Client-server UDP comm is blocked.";
			break;
		case NoP2PGroupRelation:
			s = "No common P2P group exists anymore.";
			break;
		case UserRequested:
			s = "By user request.";
			break;
		case InvalidPacketFormat:
			s = "Invalid packet format. Remote host is hacked or has a bug.";
			break;
		case TooLargeMessageDetected:
			s = "Too large message is detected. Contact technical supports.";
			break;
		case CannotEncryptUnreliableMessage:
			s = "An unreliable message cannot be encrypted.";
			break;
		case ValueNotExist:
			s = "Not exist value.";
			break;
		case TimeOut:
			s = "Working is timeout.";
			break;
		case LoadedDataNotFound:
			s = "Can not found loaddata.";
			break;
		case SendQueueIsHeavy:
			s = "SendQueue has Accumulated too much.";
			break;
		case TooSlowHeartbeatWarning:
			s = "Heartbeat Call in too slow.Suspected starvation";
			break;
		case CompressFail:
			s = "Message uncompress fail.";
			break;
		case LocalSocketCreationFailed:
			s = "Unable to start listening of client socket. Must check if either TCP or UDP socket is already in use.";
			break;
		case NoneAvailableInPortPool:
			s = "Failed binding to local port that defined in Port Pool. Please check number of values in Port Pool are sufficient.";
			break;
		case InvalidPortPool:
			s = "Range of user defined port is wrong. Set port to 0(random port binding) or check if it is overlaped.";
			break;
		case InvalidHostID:
			s = "Invalid HostID.";
			break;
		case MessageOverload:
			s = "The speed of stacking messages are higher than the speed of processing them. Check that you are sending too many messages, or your message processing routines are running too slowly.";
			break;
		default:
			s = "<none>";
			break;
		}
		return s;
	}

	/** 
	@brief 把ErrorType變換成中國語字符串
	*/
	public static String typeToString_Chn(ErrorType e) {
		String s;
		// Several cases in this table, from DisconnectFromRemote onward, return the same English
		// text as the English table rather than a Chinese string. Editing one of those English
		// strings therefore means editing it in both places.
		switch (e) {
		case Unexpected:
			s = "?生了以外的情?.";
			break;
		case AlreadyConnected:
			s = "已?接.";
			break;
		case TCPConnectFailure:
			s = "TCP/IP ?接失?.";
			break;
		case InvalidSessionKey:
			s = "session key不正?.";
			break;
		case EncryptFail:
			s = "暗?化失?.";
			break;
		case DecryptFail:
			s = "符?化失?或被操作的?据.";
			break;
		case ConnectServerTimeout:
			s = "服?器?接超?.";
			break;
		case ProtocolVersionMismatch:
			s = "?服?器的版本不同 需要上?.";
			break;
		case NotifyServerDeniedConnection:
			s = "被据否了服?器?接.";
			break;
		case ConnectServerSuccessful:
			s = "服?器?接成功.";
			break;
		case DisconnectFromRemote:
			s = "Remote host disconnected.";
			break;
		case DisconnectFromLocal:
			s = "Local host disconnected.";
			break;
		case DangerousArgumentWarning:
			s = "Dangerous parameters are detected.";
			break;
		case UnknownAddrPort:
			s = "在?上?有地址.";
			break;
		case ServerNotReady:
			s = "服?器??准?.";
			break;
		case ServerPortListenFailure:
			s = "Server socket listen failure. Make sure that the TCP or UDP listening port is not already in use.";
			break;
		case AlreadyExists:
			s = "??已存在.";
			break;
		case PermissionDenied:
			s = "??被拒?.";
			break;
		case BadSessionGuid:
			s = "session Guid不正?.";
			break;
		case InvalidCredential:
			s = "credential不正?.";
			break;
		case InvalidHeroName:
			s = "hero name不正?.";
			break;
		case LoadDataPreceded:
			s = "加??程unlock后?lock后?生隔?.";
			break;
		case AdjustedGamerIDNotFilled:
			s = "Output parameter AdjustedGamerIDNotFilled is not filled.";
			break;
		case NoHero:
			s = "No Player Character(Hero) Found.";
			break;
		case UnitTestFailed:
			s = "UnitTestFailed";
			break;
		case P2PUdpFailed:
			s = "peer-to-peer UDP comm is blocked.";
			break;
		case ReliableUdpFailed:
			s = "P2P reliable UDP failed.";
			break;
		case ServerUdpFailed:
			s = "Client-server UDP comm is blocked.";
			break;
		case NoP2PGroupRelation:
			s = "No common P2P group exists anymore.";
			break;
		case UserRequested:
			s = "By user request.";
			break;
		case InvalidPacketFormat:
			s = "Invalid packet format. Remote host is hacked or has a bug.";
			break;
		case TooLargeMessageDetected:
			s = "Too large message is detected. Contact technical supports.";
			break;
		case CannotEncryptUnreliableMessage:
			s = "An unreliable message cannot be encrypted.";
			break;
		case ValueNotExist:
			s = "Not exist value.";
			break;
		case TimeOut:
			s = "Working is timeout.";
			break;
		case LoadedDataNotFound:
			s = "Can not found loaddata.";
			break;
		case SendQueueIsHeavy:
			s = "SendQueue has Accumulated too much.";
			break;
		case TooSlowHeartbeatWarning:
			s = "Heartbeat Call in too slow.Suspected starvation";
			break;
		case CompressFail:
			s = "Message uncompress fail.";
			break;
		case LocalSocketCreationFailed:
			s = "Unable to start listening of client socket. Must check if either TCP or UDP socket is already in use.";
			break;
		case NoneAvailableInPortPool:
			s = "Failed binding to local port that defined in Port Pool. Please check number of values in Port Pool are sufficient.";
			break;
		case InvalidPortPool:
			s = "Range of user defined port is wrong. Set port to 0(random port binding) or check if it is overlaped.";
			break;
		case InvalidHostID:
			s = "无效的HostID。";
			break;
		case MessageOverload:
			s = "消息的堆叠速度高于处理它们的速度。检查您要发送的邮件太多，或消息处理程序运行过慢。";
			break;
		default:
			s = "<none>";
			break;
		}
		return s;
	}
}
