/*
 * Frames, sends and decodes messages for an SJJ1310 hardware security module on top of the
 * HsmDriver transport. An outgoing command is a Commands constant's two-byte code plus parameter
 * bytes, which packageSendMsg wraps as a two-byte big-endian length, the inherited msgHead, the
 * command and msgTail; parseRspMsg checks and strips that frame on the way back. checkResponse
 * then expects the command's reply code (second byte plus one) followed by a two-digit decimal
 * status, and sendCommand turns any nonzero status into a TAException through ErrorCodes. KeyType
 * and PaddingMode map protocol names to numeric codes, and the serial and heartbeat hooks reuse
 * the same command and response checks.
 */
package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.HsmCommonCmdParam;
import cn.torbenia.common.HsmCommonResponse;
import cn.torbenia.common.inf.CommandsInf;
import cn.torbenia.common.inf.ErrorCodesInf;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;
import cn.torbenia.net.HsmDriver;

import java.util.Arrays;
import java.util.List;

/**
 * SJJ1310 通讯协议处理类
 */
public class Driver extends HsmDriver {

	public static final int MAXINDEX_SYMMKEY = 2048;

	public static final int MININDEX_SYMMKEY = 1;

	public static final int MAXLENGTH_STRING = 8192;

	public static final int MAXLENGTH_BYTEARRAY = 4096;

	public static final String STR_ZERO = "00000000000000000000000000000000";

	public Driver() throws TAException {
		super("SJJ1310", null, (short) 2);
	}

	/**
	 * Reads the first two bytes as an unsigned big-endian length, so {0x01, 0x2C} gives 256 + 44 =
	 * 300; masking with 0xff keeps bytes above 0x7F from turning negative, and any bytes after the
	 * second are ignored.
	 */
	@Override
	protected int parseRspLength(byte[] lengthHead) throws TAException {
		if ((lengthHead == null) || (lengthHead.length < 2))
			throw new TAException("length Head Invalid.");
		return ((lengthHead[0] & 0xff) << 8) + (lengthHead[1] & 0xff);
	}

	/**
	 * Builds the two-byte big-endian length prefix, which counts msgHead, the command and msgTail
	 * but not the prefix itself; a total of 300 yields {0x01, 0x2C}, and totals above 65535 keep
	 * only their low 16 bits.
	 */
	@Override
	protected byte[] calcLengthHead(int cmdLength) {
		byte[] head = new byte[2];
		int l = msgHeadLength + cmdLength + msgTailLength;
		head[1] = (byte) (l >> 0 & 0xff);
		head[0] = (byte) (l >> 8 & 0xff);
		return head;
	}

	/**
	 * The serial query is the bare NC command code with no parameters; parseGetSerial reads its
	 * reply.
	 */
	@Override
	protected byte[] packageGetSerial() {
		return Commands.CommandNC.getCmdCode();
	}

	/**
	 * Takes the last 12 bytes of the reply as the serial only when the reply is longer than 16
	 * bytes; shorter replies leave all 12 bytes zero.
	 */
	@Override
	protected String parseGetSerial(byte[] response) {
		byte[] baSerial = new byte[12];
		if (response.length > 16)
			System.arraycopy(response, response.length - 12, baSerial, 0, 12);
		// Decodes with the platform default charset.
		return new String(baSerial);
	}

	/**
	 * The heartbeat is the CR command code followed by the text "0016", passed through the
	 * format-string form of packageBuffer.
	 */
	@Override
	protected byte[] packageHeartbeat() {
		return Commands.CommandCR.packageBuffer("0016").getBytes();
	}

	/**
	 * Reports the device alive only when the reply carries CR's reply code and a status of 00; a
	 * TAException from checkResponse is logged and counted as a failed heartbeat instead of
	 * propagating.
	 */
	@Override
	protected boolean parseHeartbeat(byte[] response) {
		int rc = -1;
		try {
			rc = Commands.CommandCR.checkResponse(response);
		} catch (TAException e) {
			Logger.appendError(e, "PackageCommand of CR Failed");
		}
		return (rc == 0);
	}

	/**
	 * Lays out the outgoing frame as length prefix, msgHead, command and msgTail, in that order; a
	 * null command yields null instead of a frame.
	 */
	@Override
	protected byte[] packageSendMsg(byte[] command) {
		if (command == null)
			return null;
		byte[] lengthHead = calcLengthHead(command.length);
		// Total size is the 2-byte prefix plus exactly the value that prefix encodes.
		byte[] msg = new byte[lengthHead.length + msgHeadLength + command.length + msgTailLength];
		int offset = 0;
		System.arraycopy(lengthHead, 0, msg, offset, lengthHead.length);
		offset += lengthHead.length;
		System.arraycopy(msgHead, 0, msg, offset, msgHeadLength);
		offset += msgHeadLength;
		System.arraycopy(command, 0, msg, offset, command.length);
		offset += command.length;
		System.arraycopy(msgTail, 0, msg, offset, msgTailLength);
		offset += msgTailLength;
		return msg;
	}

	/**
	 * Reverse of packageSendMsg: checks the frame around the body and returns only the bytes
	 * between msgHead and msgTail.
	 */
	@Override
	protected byte[] parseRspMsg(byte[] response) throws TAException {
		int offset = 0;
		int len = ((response[0] & 0xff) << 8) + (response[1] & 0xff);
		offset += 2;
		// The declared length must equal the bytes after the prefix exactly, and len is reassigned
		// inside the condition to the body length, which must be at least 4 so checkResponse has a
		// reply code and status; e.g. with a 4-byte head and no tail, a 30-byte reply declaring 28
		// passes with len = 24.
		if ((len != response.length - 2) || ((len = len - msgHeadLength - msgTailLength) < 4))
			throw new TAException("Response Length Error.");
		byte[] tmpMsg = new byte[msgHeadLength];
		System.arraycopy(response, offset, tmpMsg, 0, msgHeadLength);
		offset += msgHeadLength;
		if (!Arrays.equals(msgHead, tmpMsg)) {
			Logger.appendError("Response msgHead [%s] Error.", new String(tmpMsg));
			throw new TAException("Response msgHead [" + new String(tmpMsg) + "] Error.");
		}
		tmpMsg = new byte[msgTailLength];
		// The tail is read from the end of the whole reply, independently of len.
		System.arraycopy(response, response.length - msgTailLength, tmpMsg, 0, msgTailLength);
		if (!Arrays.equals(msgTail, tmpMsg)) {
			Logger.appendError("Response msgTail [%s] Error.", new String(tmpMsg));
			throw new TAException("Response msgTail [" + new String(tmpMsg) + "] Error.");
		}
		tmpMsg = new byte[len];
		// The body starts right after msgHead, at offset 2 + msgHeadLength.
		System.arraycopy(response, offset, tmpMsg, 0, len);
		return tmpMsg;
	}

	/**
	 * Maps key-type names to numeric codes. Several constants share a code (ZMK and KEK are 0;
	 * PVK, TPK and TMK are 2; MK_AC and MDK are 0x109; ZEK and DEK are 10), so lookups by number
	 * return the first one declared, e.g. getObject(2) is PVK and getName(0) is "ZMK".
	 */
	public enum KeyType {
		ZMK("ZMK", 0), KEK("KEK", 0), ZPK("ZPK", 1), PVK("PVK", 2), TPK("TPK", 2), TMK("TMK", 2), TAK("TAK", 3),
		BDK("BDK", 9), MK_AC("MK_AC", 0x109), MDK("MDK", 0x109), MK_SMI("MK-SMI", 0x209), MK_SMC("MK-SMC", 0x309),
		CVK("CVK", 0x402), MK_DAK("MK-DAK", 0x409), MK_DN("MK-DN", 0x509), ZEK("ZEK", 10), HMAC("HMAC", 0x10C),
		DEK("DEK", 10), KMC("KMC", 0x11), ZAK("ZAK", 8), TEK("TEK", 0xb),EDK("EDK",7);
		/**
		 * Lookup text; several names use a hyphen where the constant uses an underscore, so
		 * getValue("MK_SMI") returns -1 while getValue("mk-smi") returns 0x209.
		 */
		private String name;
		private int value;

		private KeyType(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public int getValue() {
			return value;
		}

		public static boolean hasValue(int value) {
			for (KeyType t : values()) {
				if (t.value == value)
					return true;
			}
			return false;
		}

		/**
		 * Name lookups compare upper-cased strings, so matching ignores case; a null name throws
		 * NullPointerException.
		 */
		public static boolean hasValue(String name) {
			for (KeyType t : values()) {
				if (t.name.toUpperCase().equals(name.toUpperCase()))
					return true;
			}
			return false;
		}

		/**
		 * Returns null when no constant has the code.
		 */
		public static String getName(int value) {
			for (KeyType t : values()) {
				if (t.value == value) {
					return t.name;
				}
			}
			return null;
		}

		/**
		 * -1 signals an unknown name; no constant uses -1 as its code.
		 */
		public static int getValue(String name) {
			for (KeyType t : values()) {
				if (t.name.toUpperCase().equals(name.toUpperCase()))
					return t.value;
			}
			return -1;
		}

		public static KeyType getObject(int value) {
			for (KeyType t : values()) {
				if (t.value == value) {
					return t;
				}
			}
			return null;
		}

		public static KeyType getObject(String name) {
			for (KeyType t : values()) {
				if (t.name.toUpperCase().equals(name.toUpperCase()))
					return t;
			}
			return null;
		}
	}

	/**
	 * Padding names and their numeric codes. Codes 1 and 2 are each shared by two constants, so
	 * getObject(1) returns PBOC2_MAC and getObject(2) returns ANSI_X919, the ones declared
	 * earlier.
	 */
	public enum PaddingMode {
		PBOC2_ENC("PBOC2ENCPADDING", 0), PBOC2_MAC("PBOC2MACPADDING", 1), ISO_9797_1_2("ISO9797-1PADDING2", 1),
		ANSI_X919("ANSIX919PADDING", 2), ISO_9797_1_1("ISO9797-1PADDING1", 2), ANSI_X923("ISOX923PADDING", 3),
		PKCS_5("PKCS5PADDING", 4), NONE("NOPADDING", 5), PBOC3_ENC("PBOC3ENCPADDING", 16);
		private String name;
		private int value;

		private PaddingMode(String name, int value) {
			this.name = name;
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public static boolean hasValue(int value) {
			for (PaddingMode p : values()) {
				if (p.value == value)
					return true;
			}
			return false;
		}

		public static PaddingMode getObject(int value) {
			for (PaddingMode p : values()) {
				if (p.value == value)
					return p;
			}
			return null;
		}

		public static PaddingMode getObject(String name) {
			// Only the argument is upper-cased; matching still ignores case because every stored
			// name is already upper case, and a null name throws NullPointerException.
			name = name.toUpperCase();
			for (PaddingMode p : values()) {
				if (p.name.equals(name)) {
					return p;
				}
			}
			return null;
		}
	}

	/**
	 * Each constant pairs a display name with a two-byte command code and derives the reply code
	 * the device must echo: the same first byte and the second byte plus one, so "CR" expects "CS"
	 * and "NY" expects "NZ". The last six use 16-bit numeric codes from Forms.bytes_Bits16 instead
	 * of ASCII letters.
	 */
	public enum Commands implements CommandsInf {
		Command3A("Command3A", "3A"), 
		Command3B("Command3B", "3B"), 
		Command3C("Command3C", "3C"), 
		CommandA0("CommandA0", "A0"),
		CommandA2("CommandA2", "A2"),
		CommandA4("CommandA4", "A4"),
		CommandA6("CommandA6", "A6"),
		CommandA8("CommandA8", "A8"),
		CommandAM("CommandAM", "AM"),
		CommandAN("CommandAN", "AN"),
		CommandAQ("CommandAQ", "AQ"),
		CommandAY("CommandAY", "AY"),
		CommandBA("CommandBA", "BA"),
		CommandC7("CommandC7", "C7"),
		CommandC8("CommandC8", "C8"),
		CommandAE("CommandAE", "AE"), 
		CommandAF("CommandAF", "AF"), 
		CommandCA("CommandCA", "CA"),
		CommandCB("CommandCB", "CB"),
		CommandCC("CommandCC", "CC"), 
		CommandCL("CommandCL", "CL"), 
		CommandCP("CommandCP", "CP"),
		CommandCR("CommandCR", "CR"), 
		CommandCW("CommandCW", "CW"),
		CommandCY("CommandCY", "CY"), 
		CommandD0("CommandD0", "D0"), 
		CommandD1("CommandD1", "D1"),
		CommandD3("CommandD3", "D3"),
		CommandD4("CommandD4", "D4"), 
		CommandD7("CommandD7", "D7"),
		CommandDA("CommandDA", "DA"),
		CommandDE("CommandDE", "DE"),
		CommandDG("CommandDG", "DG"),
		CommandDS("CommandDS", "DS"),
		CommandE0("CommandE0", "E0"), 
		CommandE1("CommandE1", "E1"), 
		CommandE2("CommandE2", "E2"),
		CommandE3("CommandE3", "E3"), 
		CommandE4("CommandE4", "E4"), 
		CommandE5("CommandE5", "E5"), 
		CommandE6("CommandE6", "E6"),
		CommandE7("CommandE7", "E7"), 
		CommandE8("CommandE8", "E8"), 
		CommandEA("CommandEA", "EA"), 
		CommandEC("CommandEC", "EC"),
		CommandED("CommandED", "ED"), 
		CommandEE("CommandEE", "EE"), 
		CommandEF("CommandEF", "EF"), 
		CommandEH("CommandEH", "EH"),
		CommandEI("CommandEI", "EI"), 
		CommandEJ("CommandEJ", "EJ"), 
		CommandEK("CommandEK", "EK"),
		CommandEL("CommandEL", "EL"), 
		CommandEM("CommandEM", "EM"), 
		CommandEO("CommandEO", "EO"), 
		CommandER("CommandER", "ER"),
		CommandEW("CommandEW", "EW"), 
		Commandes("Commandes", "es"), 
		Commandey("Commandey", "ey"), 
		CommandEY("CommandEY", "EY"),
		CommandF1("CommandF1", "F1"), 
		CommandF2("CommandF2", "F2"), 
		CommandF3("CommandF3", "F3"), 
		CommandF4("CommandF4", "F4"),
		CommandF5("CommandF5", "F5"), 
		CommandF6("CommandF6", "F6"), 
		CommandF7("CommandF7", "F7"), 
		CommandF8("CommandF8", "F8"),
		CommandF9("CommandF9", "F9"), 
		CommandFA("CommandFA", "FA"), 
		CommandFI("CommandFI", "FI"), 
		CommandFK("CommandFK", "FK"),
		CommandFM("CommandFM", "FM"), 
		CommandFS("CommandFS", "FS"), 
		CommandFV("CommandFV", "FV"), 
		CommandFX("CommandFX", "FX"),
		CommandG0("CommandG0", "G0"), 
		CommandG1("CommandG1", "G1"), 
		CommandG2("CommandG2", "G2"), 
		CommandG3("CommandG3", "G3"),
		CommandG4("CommandG4", "G4"),
		CommandG5("CommandG5", "G5"),
		CommandG6("CommandG6", "G6"),
		CommandG7("CommandG7", "G7"), 
		CommandG8("CommandG8", "G8"), 
		CommandGC("CommandGC", "GC"), 
		CommandGD("CommandGD", "GD"),
		CommandGF("CommandGF", "GF"), 
		CommandGI("CommandGI", "GI"), 
		CommandGK("CommandGK", "GK"), 
		CommandGM("CommandGM", "GM"),
		CommandGS("CommandGS", "GS"), 
		CommandGR("CommandGR", "GR"), 
		CommandH1("CommandH1", "H1"), 
		CommandH2("CommandH2", "H2"),
		CommandH3("CommandH3", "H3"), 
		CommandHA("CommandHA", "HA"), 
		CommandHC("CommandHC", "HC"), 
		CommandHI("CommandHI", "HI"),
		CommandHT("CommandHT", "HT"), 
		CommandHX("CommandHX", "HX"), 
		CommandI3("CommandI3", "I3"), 
		CommandI4("CommandI4", "I4"), 
		CommandIA("CommandIA", "IA"),
		CommandJA("CommandJA", "JA"), 
		CommandJC("CommandJC", "JC"), 
		CommandJE("CommandJE", "JE"), 
		CommandJG("CommandJG", "JG"),
		CommandJI("CommandJI", "JI"), 
		CommandJJ("CommandJJ", "JJ"), 
		CommandJK("CommandJK", "JK"), 
		CommandJY("CommandJY", "JY"), 
		CommandLE("CommandLE", "LE"), 
		CommandLD("CommandLD", "LD"), 
        CommandK2("CommandK2", "K2"),CommandK4("CommandK4", "K4"),CommandK6("CommandK6", "K6"),CommandKA("CommandKA", "KA"),CommandKD("CommandKD", "KD"),CommandKE("CommandKE", "KE"),
        CommandKF("CommandKF", "KF"),CommandKG("CommandKG", "KG"),CommandKH("CommandKH", "KH"),CommandKI("CommandKI", "KI"),CommandKJ("CommandKJ", "KJ"),CommandKR("CommandKR", "KR"),
        CommandKW("CommandKW", "KW"),CommandKX("CommandKX", "KX"),CommandKY("CommandKY", "KY"),CommandLA("CommandLA", "LA"),CommandLB("CommandLB", "LB"),CommandLR("CommandLR", "LR"),
        CommandM0("CommandM0", "M0"), 
        CommandM1("CommandM1", "M1"), 
        CommandM2("CommandM2", "M2"), 
        CommandM3("CommandM3", "M3"),
        CommandM4("CommandM4", "M4"), 
        CommandM5("CommandM5", "M5"), 
        CommandM6("CommandM6", "M6"), 
        CommandM7("CommandM7", "M7"), 
        CommandM8("CommandM8", "M8"), 
        CommandM9("CommandM9", "M9"),
        CommandB1("CommandB1", "B1"), 
        CommandB2("CommandB2", "B2"), 
        CommandB3("CommandB3", "B3"), 
        CommandB4("CommandB4", "B4"),
        CommandB5("CommandB5", "B5"), 
        CommandB6("CommandB6", "B6"),
        CommandB7("CommandB7", "B7"), 
        CommandB8("CommandB8", "B8"),   
        CommandMA("CommandMA", "MA"), 
        CommandMB("CommandMB", "MB"), 
        CommandME("CommandME", "ME"),
        CommandMF("CommandMF", "MF"), 
        CommandMG("CommandMG", "MG"), 
        CommandMH("CommandMH", "MH"),
        CommandMC("CommandMC", "MC"), 
        CommandMI("CommandMI", "MI"), 
        CommandMQ("CommandMQ", "MQ"), 
        CommandMS("CommandMS", "MS"),
        CommandMU("CommandMU", "MU"), 
        CommandN5("CommandN5", "N5"), 
        CommandN6("CommandN6", "N6"),
        CommandN7("CommandN7", "N7"), 
        CommandN8("CommandN8", "N8"), 
        CommandNC("CommandNC", "NC"),
        CommandNF("CommandNF", "NF"), 
        CommandNFr("CommandNEr", "NY"), 
        CommandNG("CommandNG", "NG"), 
        CommandNP("CommandNP", "NP"),
        CommandP0("CommandP0", "P0"), 
        CommandP1("CommandP1", "P1"), 
        CommandP6("CommandP6", "P6"), 
        CommandP7("CommandP7", "P7"),
        CommandPA("CommandPA", "PA"),
        CommandPC("CommandPC", "PC"),
        CommandPD("CommandPD", "PD"),
        CommandPE("CommandPE", "PE"),
        CommandPH("CommandPH", "PH"),
        CommandPT("CommandPT", "PT"),
        CommandPY("CommandPY", "PY"),
        CommandPZ("CommandPZ", "PZ"), 
        CommandQ4("CommandQ4", "Q4"), 
        CommandRY("CommandRY", "RY"), 
        CommandS0("CommandS0", "S0"), 
        CommandS3("CommandS3", "S3"),
        CommandS4("CommandS4", "S4"),
        CommandS5("CommandS5", "S5"), 
        CommandS6("CommandS6", "S6"), 
        CommandS7("CommandS7", "S7"), 
        CommandS8("CommandS8", "S8"),
        CommandSD("CommandSD", "SD"), 
        CommandSG("CommandSG", "SG"), 
        CommandSH("CommandSH", "SH"), 
        CommandSI("CommandSI", "SI"),
        CommandSP("CommandSP", "SP"), 
        CommandSW("CommandSW", "SW"), 
        CommandT2("CommandT2", "T2"), 
        CommandT3("CommandT3", "T3"),
        CommandT4("CommandT4", "T4"), CommandE9("CommandE9", "E9"), 
        CommandTA("CommandTA", "TA"), 
		CommandKS("CommandKS", "KS"), CommandEG("CommandEG", "EG"), CommandEN("CommandEN", "EN"),
		CommandTB("CommandTB", "TB"), CommandSL("CommandSL", "SL"), CommandTC("CommandTC", "TC"),
		CommandTH("CommandTH", "TH"), CommandTI("CommandTI", "TI"), CommandTP("CommandTP", "TP"),
		CommandTQ("CommandTQ", "TQ"), CommandNR("CommandNR", "NR"), CommandTR("CommandTR", "TR"),
		CommandTS("CommandTS", "TS"), CommandTT("CommandTT", "TT"), 
		CommandTU("CommandTT", "TU"), CommandTV("CommandTV", "TV"), CommandTW("CommandTW", "TW"), 
		CommandTX("CommandTX", "TX"), CommandTY("CommandTY", "TY"),CommandUQ("CommandUQ", "UQ"),
		CommandXA("CommandXA", "XA"), CommandXB("CommandXB", "XB"), CommandXC("CommandXC", "XC"),
		CommandXD("CommandXD", "XD"), CommandXE("CommandXE", "XE"), CommandXF("CommandXF", "XF"),
		CommandZJ("CommandZJ", "ZJ"),CommandZK("CommandZK", "ZK"), CommandDU("CommandDU", "DU"), 
		CommandDV("CommandDV", "DV"), CommandZS("CommandZS", "ZS"),CommandZT("CommandZT", "ZT"),
		CommandZU("CommandZU", "ZU"),CommandZV("CommandZV", "ZV"), CommandZW("CommandZW", "ZW"),
		CommandZX("CommandZX", "ZX"),CommandLW("CommandLW", "LW"), CommandLX("CommandLX", "LX"),
		CommandLY("CommandLY", "LY"), CommandC5("CommandC5", "C5"),CommandC6("CommandC6", "C6"),
		CommandT6("CommandT6", "T6"),CommandT7("CommandT7", "T7"),
		
		
		CommandCMAC("Command 0x0501",Forms.bytes_Bits16(0x0501)),
		CommandPINoffset("Command 0x0664",Forms.bytes_Bits16(0x0664)),
		CommandProtectionExport("Command 0x0502",Forms.bytes_Bits16(0x0502)),
		
		CommandGetRSAPublic("Command 0x0250",Forms.bytes_Bits16(0x0250)),
		CommandCountHMAC("Command 0x0251",Forms.bytes_Bits16(0x0251)),
		CommandVerifiClientMAC("Command 0x0252",Forms.bytes_Bits16(0x0252));

		private String Name;
		/**
		 * Command is what packageBuffer and sendCommand start with; rCommand is what checkResponse
		 * compares the first two reply bytes against.
		 */
		private byte[] Command;
		private byte[] rCommand;

		/**
		 * Keeps the passed array itself as the command code and needs at least two bytes in it; a
		 * null array leaves both codes null.
		 */
		private Commands(String name, byte[] cmd) {
			Name = name;
			if (cmd != null) {
				Command = cmd;
				rCommand = new byte[2];
				rCommand[0] = cmd[0];
				// Byte addition wraps, so a second byte of 0xFF would give a reply byte of 0x00.
				rCommand[1] = (byte) (cmd[1] + 0x01);
			} else {
				rCommand = null;
				Command = null;
			}
		}

		/**
		 * Uses str.getBytes() with the platform default charset; only the first two bytes feed the
		 * reply code.
		 */
		private Commands(String name, String str) {
			Name = name;
			if (str != null) {
				Command =str.getBytes();
				rCommand = new byte[2];
				rCommand[0] =Command[0];
				rCommand[1] = (byte) (Command[1] + 0x01);
			} else {
				rCommand = null;
				Command = null;
			}
		}

		@Override
		public Bytes packageBuffer(byte[]... parameters) {
			int size = 0;
			if (parameters != null) {
				size = parameters.length;
			}
			Bytes bytes = new Bytes(getCmdCode());
			for (int i = 0; i < size; i++) {
				if (parameters[i] != null) {
					bytes.writeBytes(parameters[i]);
				}
			}
			return bytes;
		}
		@Override
		public Bytes packageBuffer(String format,Object... args) {
			Bytes bytes = new Bytes(getCmdCode());
			if (format!=null) {
				bytes.writeString(format,args);
			}
			return bytes;
		}
		@Override
		public int checkResponse(byte[] response) throws TAException {
			if ((response == null) || (response.length < 4)) {
				throw new TAException("Response Data Error.");
			}
			int offset = 0;
			byte[] rCmdCode = new byte[2];
			System.arraycopy(response, offset, rCmdCode, 0, 2);
			offset += 2;
			if (!Arrays.equals(rCmdCode, getRCmdCode())) {
				throw new TAException("Response Command Error [" + new String(rCmdCode) + "].");
			}
			// Reuses the same 2-byte buffer for the status digits.
			System.arraycopy(response, offset, rCmdCode, 0, 2);
			offset += 2;
			int ret = Integer.parseInt(new String(rCmdCode));
			return ret;
		}

		/**
		 * 获取命令的编码
		 * 
		 * @return 命令的编码
		 */
		@Override
		public byte[] getCmdCode() {
			return Command;
		}

		/**
		 * 获取命令的返回编码
		 * 
		 * @return 命令的返回编码
		 */
		@Override
		public byte[] getRCmdCode() {
			return rCommand;
		}

		/**
		 * 获取命令的名称
		 * 
		 * @return 命令的名称
		 */
		@Override
		public String getCmdName() {
			return Name;
		}
	}
	/**
	 * Builds the command from its code and each parameter's bytes, sends it with buffSwap and
	 * returns the payload. Every parameter must pass selfCheck before anything is sent, so one bad
	 * parameter throws without contacting the device; a null list throws NullPointerException, and
	 * an empty list sends the bare code.
	 */
	public static HsmCommonResponse sendCommand(Communication communicate, CommandsInf command, List<HsmCommonCmdParam> cmdParamList) throws TAException {
		HsmCommonResponse commonResponse = new HsmCommonResponse();
		Bytes cmdByte = new Bytes(command.getCmdCode());
		// Collects each parameter's toString, one per line, only for the failure messages below.
		StringBuffer logInfo = new StringBuffer();
		for (HsmCommonCmdParam hsmCommonCmdParam : cmdParamList) {
			if (!hsmCommonCmdParam.selfCheck()) {
				Logger.appendError("Parameter format error <%s>", hsmCommonCmdParam.toString());
				throw new TAException("Parameter format error <%s>", hsmCommonCmdParam.toString());
			}
			cmdByte.writeBytes(hsmCommonCmdParam.getData());
			logInfo.append(hsmCommonCmdParam.toString()+ "\n");
		}
		// Returns without sending when the buffer has no bytes; neither setCode nor setResult is
		// called on that path.
		if (null == cmdByte.getBytes()) {
			return commonResponse;
		}
		// 发送
		byte[] rsp = communicate.buffSwap(cmdByte.getBytes());
		// Other CommandsInf implementations are only logged; their own checkResponse is still used
		// below.
		if (!(command instanceof Commands)) {
			Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_CHECK, "command<%s> instanceof <%s> invalid.", command.getCmdName(), command.getClass().getName());
		}
		int rc = command.checkResponse(rsp);
		commonResponse.setCode(rc);
		// A nonzero status is mapped through ErrorCodes.getInstance and thrown, so the setCode
		// above never reaches the caller on failure.
		if (rc != 0) {
			Logger.appendError(ErrorCodes.getInstance(rc), "CMD<%s> Failed by format <%s>",
					command.getCmdName(),logInfo.toString());
			throw new TAException(ErrorCodes.getInstance(rc), "CMD<%s> Failed by format <%s>",
					command.getCmdName(),logInfo.toString());
		}
		Bytes bytes = new Bytes(rsp);
		// Skips the 2-byte reply code and 2-digit status; ReadByteArray reads the payload from
		// there, and a null result is treated as a malformed reply.
		bytes.setOffset(4);
		byte[] result = bytes.ReadByteArray();
		if (null == result) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		commonResponse.setResult(result);
		return commonResponse;
	}
	/**
	 * Concatenates two arrays into a new one, treating a null side as empty: {1,2} and {3} give
	 * {1,2,3}, null and {3} give {3}, and two nulls give an empty array.
	 */
	private static byte[] expandArray(byte[] srcData, byte[] newData) {
		if (null == srcData && null == newData) {
			return new byte[0];
		}
		int orgLen = null == srcData ? 0 : srcData.length;
		int newLen = null == newData ? 0 : newData.length;
		byte[] dest = new byte[orgLen + newLen];
		if (srcData != null)
			System.arraycopy(srcData, 0, dest, 0, orgLen);
		if (newData != null)
			System.arraycopy(newData, 0, dest, orgLen, newLen);
		return dest;
	}
	
	/**
	 * Maps numeric statuses from checkResponse to descriptions. The list is sparse (no 11, 44 or
	 * 46 to 48, for example), and any unmatched code resolves to UnknownError.
	 */
	public enum ErrorCodes implements ErrorCodesInf {
		//0~99区间为密钥机返回码
		Ok("没有错误", 0), VerifyOrOE("验证错误或密钥奇校验错误", 1),
		AlgKeyLength("算法的密钥长度不符合", 2), AlgType("无效的算法模式", 3),
		KeyTypeCode("无效的密钥类型代码", 4), KeyLengthFlag("无效的密钥长度标识", 5),
		KeyComponent("无效的密钥成份个数或非法的偏移量", 6), KcvComparsion("密钥校验值对比失败", 7),
		DataType("输入数据类型无效", 8), ExpKeyNum("导出的密钥个数无效", 9),
		SrckeyOddCheck("源密钥奇校验错误", 10),
		KeyArea("用户存储区内容无效。复位、重启或覆盖", 12), Lmk("LMK 错误", 13),
		Pin_lmk("LMK组003-005 下加密的PIN无效", 14),
		DataInvalid("无效的输入数据 (无效的格式，无效的字符，或输入的数据长度不够等)", 15),
		OutputDevice("控制台或打印机没有准备好/没有连接", 16),
		Unauthorised("加密机没有在授权状态，或不允许输出明文PIN", 17),
		FormatNotInit("文档格式定义没有加载", 18), DieboldInvalid("指定的 Diebold 表无效", 19),
		PinInvalid("PIN数据块没有包含有效的值", 20),
		IndexInvalid("无效的索引值，或索引/数据长度数溢出", 21),
		PanInvalid("无效的帐号", 22), PinFormat("无效的PIN数据块格式代码", 23),
		PinLength("PIN 的长度不到4位或超过12位", 24), TransTable("十进制转换表不正确", 25),
		KeyFlag("密钥标识错", 26), KeyLength("密钥长度错", 27), KeyType("无效的密钥类型", 28),
		FunctionInvalid("密码功能不允许", 29), RefNo("无效的用户参考号", 30),
		OutofPinSpace("PIN申请函批处理空间不足", 31),
		TypeInput("输入类型无效，RSA算法标识、MAC报文块模式，ICV模式，交易模式等", 32),
		LmkSpaceError("LMK密钥交换存储区有故障", 33),
		MacMode("MAC算法模式无效", 34),
		MacValueMode("MAC取值方式无效", 35),
		DispLevel("密钥分散级数无效", 36),
		FactorType("会话密钥类型无效", 37),
		FactorMode("会话密钥算法类型错误", 38),
		PaddingMode("非法的数据padding类型", 39),
		DeviceCV("无效的固件校验值", 40),
		DeviceError("内在的硬件/软件错误。RAM损坏，无效的错误代码等", 41),
		OperationError("密码运算失败", 42),
		DeDERError("DER解码失败", 43),
		KeyNotExit("密钥不存在", 45), 
		KeyError("密钥错误", 49), 
		MsgHeaderInvalid("无效的消息头", 51),
		AsymKeyInvalid("非对称密钥密钥用法（签名、加密）错误", 52), 
		AsymKeyLength("非对称密钥长度非法(RSA 512-2048. ECC 256)", 53),
		DERTypeInvalid("DER编码类型非法", 54), 
		OutofKeyIndex("密钥索引超限", 55),
		RsaKeyExponent("RSA密钥指数非法", 56), 
		AsymDataInvalid("非对称密钥数据非法", 57),
		ECCcurveError("ECC密钥曲线标识错误", 58), 
		TransIDsNULL("交易密钥标识设置为NULL", 65),
		UnauthorisedCMD("命令码没有授权", 67), 
		DisableCMD("命令码禁用", 68),
		DisablePINBLOCK("PINBLOCK禁用", 69), 
		CipherDataInvalid("无效的密文数据，解密后去PADDING失败，或密钥头验证失败", 70),
		HashMode("摘要Hash模式不支持", 74), 
		SinggleKeyWrongUse("单长度的密钥用作双长度或三长度", 75),
		PublicKeyLength("公钥长度错误", 76), 
		PlaintextError("明文数据块错误", 77),
		KeyCipherLength("密文密钥长度错误", 78), 
		HashIDsError("哈希算法对象标识符错误", 79),
		BufferLengthError("报文数据长度错误", 80), 
		AuthHeadInvalid("无效的证书头", 81),
		KCVLength("无效的校验值长度", 82), 
		KeyFormat("密钥格式错误", 83),
		KcvError("密钥校验值错误", 84), 
		OAEPAlgInvalid("无效的OAEP掩码产生算法", 85),
		OAEPHashAlgInvalid("无效的OAEP掩码产生算法的摘要算法", 86), 
		OAEPParamError("OAEP参数错", 87),
		DataCheckError("密码机接受的请求数据校验错误", 90), 
		LRCError("纵向冗余校验(LRC) 字符和通过输入数据计算的值不匹配", 91),
		OperationValueError("命令/数据域中的计数值不正确或不在规定的范围内", 92), 
		PKeyFlagVerError("公钥标识验证失败", 93), 
		PKeyAbstractVerError("公钥摘要验证失败", 94),
		KeyTagLength("密钥标签长度错误", 96), 
		ParamInsideError("内部参数错(如会话密钥模式与源密钥类型冲突)", 97),
		BufferPackageError("报文封装错", 98), 
		OperationInsideError("内部运算错误", 99),
		
		
		/**
		 * Its code starts at 100 and is overwritten by getInstance, so it reports whichever
		 * unmatched code was looked up last.
		 */
		UnknownError("", 100);
		private int errorCode;
		private String describe;

		private ErrorCodes(String describe, int errorCode) {
			this.describe = describe;
			this.errorCode = errorCode;
		}

		/**
		 * Linear search on the current codes; with no match the code is written into the single
		 * UnknownError constant before it is returned, e.g. getInstance(44) returns UnknownError
		 * holding 44, and a later getInstance(44) then finds it directly in the loop.
		 */
		public static ErrorCodesInf getInstance(int errorcode) {
			for (ErrorCodes er : values()) {
				if (er.errorCode == errorcode) {
					return er;
				}
			}
			UnknownError.setCode(errorcode);
			return UnknownError;
		}

		/**
		 * Formats as " Error [code] ," followed by the description, e.g. " Error [15] ," plus the
		 * DataInvalid text; UnknownError adds an empty description.
		 */
		public String toString() {
			return " Error [" + errorCode + "] ," + describe;
		}

		public int getCode() {
			return errorCode;
		}

		public String getDescribe() {
			return describe;
		}

		/**
		 * Changes the code on the enum constant itself, which every holder of that constant sees;
		 * getInstance relies on this for UnknownError.
		 */
		public void setCode(int errorCode) {
			this.errorCode = errorCode;
		}

	}
}
