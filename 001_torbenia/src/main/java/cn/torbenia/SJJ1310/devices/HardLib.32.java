package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib 
{
	/**
	 * Sends an E0 command and returns a list whose first element is the result data and whose
	 * optional second element is the next IV. Flag must be 0 to 3, and algType 1 to 4.
	 */
	public ArrayList<byte[]> E0_generalData(int Flag,
					int operaFlag,
					int algType,
					Object Key,
					int writeIn,
					int writeOunt,
					int PadFlag,
					String IV,
					byte[] data)
			throws TAException {
		// These defaults are sent unchanged when PadFlag is not 1, 2 or 3; PadFlag 3 keeps
		// Pad_character at 0x00.
		int Pad = 0;
		int Pad_character = 0x00;
		int Pad_count_flag = 0;
				
		ArrayList<byte[]> over = new ArrayList<byte[]>();		
		switch(Flag)
		{
			case 0:
			case 1:
			case 2:
			case 3:
			{
				switch (algType) {
					case 1:
						break;
					case 2:
					case 3:
					case 4:
						// Modes 2 to 4 send the IV as text, so it must be 16 or 32 characters;
						// mode 1 sends none and IV may be null.
						if (IV.length() != 16 && IV.length() != 32) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of IV.length <%d> Falid.", IV.length());
							throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of IV.length <%d> Falid.", IV.length());
						}
						break;
					default:
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value Of Parameter countFlag <%1d> Falid.", algType);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value Of Parameter countFlag <%1d> Falid.", algType);
				}

				switch (PadFlag) {
					case 1:
						Pad = 1;
						Pad_character = 8;
						Pad_count_flag = 0;
						break;
					case 2:
						Pad = 0;
						Pad_character = 0;
						Pad_count_flag = 0;
						break;
					case 3:
						Pad = 1;
						Pad_count_flag = 1;
						break;
					default:
						break;
				}

				String keyStr = null;
				if (Key instanceof Integer) {
					if ((Integer) Key > 2048 || (Integer) Key < 1) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter Key <%d> Invalid, between '1' and '2048'");
						throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter Key <%d> Invalid, between '1' and '2048'");
					} else {
						// A numeric key index 1..2048 is sent as "K" plus four digits, so 7
						// becomes "K0007"; a String is sent as it stands.
						keyStr = String.format("K%04d", (Integer) Key);
					}
				} else if (Key instanceof String) {
					keyStr = (String) Key;
				} else {
					Logger.appendError("Type of parameter Key Invalid, 'int' or 'String'.");
					throw new TAException("Type of parameter Key Invalid, 'int' or 'String'.");
				}
				if (writeIn != 0 && writeIn != 1) {
					Logger.appendError("Type of parameter writeIn <%d> Invalid, '0' or '1'.", writeIn);
					throw new TAException("Type of parameter writeIn <%d> Invalid, '0' or '1'.", writeIn);
				}
				if (writeOunt != 0 && writeOunt != 1) {
					Logger.appendError("Type of parameter writeOunt <%d> Invalid, '0' or '1'.", writeOunt);
					throw new TAException("Type of parameter writeOunt <%d> Invalid, '0' or '1'.", writeOunt);
				}
				// The result type is always sent as 0.
				int result_type = 0;
				Bytes bytes = Driver.Commands.CommandE0.packageBuffer("%1d%1d%1d%1d%s%1d%1d", Flag, operaFlag, algType, result_type, keyStr, writeIn, writeOunt);
				switch (Flag) {
					case 0x0:
					case 0x3:
						// padding settings are only sent for these modes
						bytes.writeString("%01d%1X000%01d", Pad, Pad_character, Pad_count_flag);
						break;
					default:
						break;
				}
				switch (algType) {
					case 0x02:
					case 0x03:
					case 0x04:
						bytes.writeString(IV);
						break;
					default:
						break;
				}
				switch (writeIn) {
					case 0:
						// The length field is three hex digits, so data longer than 0xFFF bytes
						// would not fit in it.
						bytes.writeString("%03X", data.length);
						break;
					case 1:
						// An odd hex character count cannot form whole bytes, so it is rejected
						// before anything is sent.
						if (data.length % 2 != 0) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter data.length <%d> Faild when writeIn=1", data.length / 2);
							throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter data.length <%d> Faild when writeIn=1", data.length / 2);
						}
						// With writeIn=1 the data is hex text, so the sent length is half the
						// character count; 64 hex characters are sent as "020".
						bytes.writeString("%03X", data.length / 2);
						break;
					default:
						break;
				}
				bytes.writeBytes(data);

				byte[] msg = bytes.getBytes();
				byte[] rsp = comm.buffSwap(msg);

				int rc = Driver.Commands.CommandE0.checkResponse(rsp);
				if (rc != 0) {
					Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
					throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
				}
				bytes = new Bytes(rsp);
				// The E0 response header is 5 bytes before the 3-hex-digit length, unlike the
				// 4-byte offset used by the other commands here.
				bytes.setOffset(5);
				int length = bytes.ReadInteger(3, 16);

				if (length < 0) {
					Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
					throw new TAException(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
				}
				byte[] result = null;
				switch (writeOunt) {
					case 0:
						result = bytes.ReadByteArray(length);
						break;
					case 1:
						// With writeOunt=1 the length field counts bytes while the payload is hex
						// text, so twice as many characters are read; a length of 0x010 reads 32.
						result = bytes.ReadByteArray(length * 2);
						break;
					default:
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of Paramater writeOunt <%d> Faild.", writeOunt);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of Paramater writeOunt <%d> Faild.", writeOunt);
				}
				over.add(result);

				// Only algType 2 with Flag 1 or 2 returns a trailing IV; it becomes the second
				// list element, and its length must be 16 or 32.
				if (algType == 0x02) {
					switch (Flag) {
						case 0x1:
						case 0x2:
						{
							byte[] next_IV = bytes.ReadByteArray();
							if (next_IV.length != 16 && next_IV.length != 32) {
								Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of next_IV.length <%d> Faild when countFlag=2", next_IV.length);
								throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of next_IV.length <%d> Faild when countFlag=2", next_IV.length);
							}
							over.add(next_IV);
							break;
						}
						default:
							break;
					}
				}

				return over;
			}
			default:
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value Of Parameter Flag <%1d> Falid.", Flag);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value Of Parameter Flag <%1d> Falid.", Flag);
		}
	}

	public static  int MQ_group = 0x0FFF;

	/**
	 * Sends an MQ command and returns the hex text of the response body. With Flag 1 or 2 that
	 * body must be 16 or 32 bytes; other Flag values pass unchecked and return null.
	 */
	public String MQ_calculateMAC(int Flag,
	               Object Key,
	               String IV,
	               byte[] data)
	throws TAException
	{
		switch(Flag)
		{
		case 2:
		case 3:
			if(IV.length() != 16 && IV.length() != 32)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter IV.length <%d> when Flag=2/3 Faild.", IV.length());
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of Parameter IV.length <%d> when Flag=2/3 Faild.", IV.length());
			}
			break;
		default:
			break;
		}

		String keyStr = null;
		if(Key instanceof Integer)
		{
			if((Integer)Key > 2048 || (Integer)Key < 1)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter Key <%d> Invalid, between '1' and '2048'", Key);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter Key <%d> Invalid, between '1' and '2048'", Key);
			}
			else {
				keyStr = String.format("K%04d",(Integer)Key);
			}
		}
		else if(Key instanceof String)
		{
			keyStr = (String)Key;
		}
		else {
			Logger.appendError("Type of parameter Key Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter Key Invalid, 'int' or 'String'.");
		}

		Bytes bytes = Driver.Commands.CommandMQ.packageBuffer("%1d%s", Flag, keyStr);
		switch(Flag)
		{
		case 2:
		case 3:
			bytes.writeString(IV);
			break;
		default:
			break;
		}
		// Unlike E0, the MQ length is always the raw byte count of data.
		bytes.writeString("%03X", data.length);
		bytes.writeBytes(data);

		byte[] msg   = bytes.getBytes();
		byte[] rsp   = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandMQ.checkResponse(rsp);
		if( rc != 0 )
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		String result = null;
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		switch(Flag)
		{
		case 0:
		case 3:
			result = Forms.byteToHexString(bytes.ReadByteArray());
			break;
		case 1:
		case 2:
			result = Forms.byteToHexString(bytes.ReadByteArray());
			// The hex string has two characters per byte, so halving gives the byte count being
			// checked.
			if(result.length()/2 != 32 && result.length()/2 != 16)
			{
				Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response recive_IV.length() abnormal.");
				throw new TAException(ErrorCodes.FRMERR_FAILED, "Response recive_IV.length() abnormal.");
			}
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * Sends a TQ command and returns the first 4 bytes of the response body after the 4-byte
	 * header.
	 */
	public byte[] TQ_produceSM2MAC(int keyUseFlag,
	                byte[] eccPublicKey,
	                String AuthenticationData)
			throws TAException
			{

				// A null AuthenticationData is sent as empty, so the 128-byte limit below always
				// applies to a non-null value.
				if(AuthenticationData == null)
				{
					AuthenticationData = new String();
				}
				// The limit is on bytes in the platform default charset, not on characters.
				if(AuthenticationData.getBytes().length > 128)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
		}
		
		Bytes bytes = Driver.Commands.CommandTQ.packageBuffer("%02d", keyUseFlag);
		bytes.writeBytes(eccPublicKey);
		if(AuthenticationData!=null)
		{
			bytes.writeBytes(AuthenticationData.getBytes());
		}

		byte[] msg   = bytes.getBytes();
		byte[] rsp   = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandTQ.checkResponse(rsp);
		if( rc != 0 )
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		byte[] result = bytes.ReadByteArray(4);
		return result;
	}

	/**
	 * Sends a TX command and returns the exported key as hex text plus a 16-character check value.
	 */
	public String[] TX_sm2ExportSymmKey(int curveFlag,
	                 int keyType,
	                 Object symmKey,
	                 String deriveFactor,
	                 Object eccPrivateKey,
	                 String AuthenticationData,
	                 byte[] sm2Mac)
	throws TAException
	{
		if(!Driver.KeyType.hasValue(keyType))
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyType <%#X> Invalid.", keyType);
		}
		if(AuthenticationData == null)
		{
			AuthenticationData = new String();
		}
		if(AuthenticationData.getBytes().length > 128)
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter AuthenticationData.length <%d> Faild. ", AuthenticationData.getBytes().length);
		}
		
		String keyStr = null;
		if(symmKey instanceof Integer)
		{
			if((Integer)symmKey > 2048 || (Integer)symmKey < 1)
			{
				Logger.appendError( "Value of parameter symmKey <%d> Invalid, between '1' and '2048'", symmKey);
				throw new TAException( "Value of parameter symmKey <%d> Invalid, between '1' and '2048'", symmKey);
			}
			else {
				keyStr = String.format("K%04d",(Integer)symmKey);
			}
		}
		else if(symmKey instanceof String)
		{
			keyStr = (String)symmKey;
		}
		else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		int deriveTimes = 0;
		if(deriveFactor!=null)
		{
			// Each derivation factor is 32 characters; up to 8 are allowed, and the count goes
			// into the header as two hex digits.
			deriveTimes = deriveFactor.length()/32;
			if(deriveFactor.length()%32!=0||deriveTimes>8)
			{
				Logger.appendError("Length of deriveFactor.length() <%d> Invalid.", deriveFactor.length());
				throw new TAException("Length of deriveFactor.length() <%d> Invalid.", deriveFactor.length());
			}
		}
		else {
			deriveFactor = "";
		}
		
		Bytes bytes = null;
		bytes = Driver.Commands.CommandTX.packageBuffer("%02d%03X%s%02X", curveFlag, keyType, keyStr, deriveTimes);
		bytes.writeString(deriveFactor);
		// An index is sent as four digits; a key given as bytes is followed by the authentication
		// data, a ";" separator and the MAC, in that order.
		if(eccPrivateKey instanceof Integer)
		{
			bytes.writeString(String.format("%04d", (Integer)eccPrivateKey));
			
		}
		else if(eccPrivateKey instanceof byte[])
		{
			// index 9999 marks a key passed in the command itself
			bytes.writeString("9999");
			bytes.writeBytes((byte[])eccPrivateKey);
			bytes.writeBytes(AuthenticationData.getBytes());
			bytes.writeString(";");
			bytes.writeBytes(sm2Mac);
			
		}
		else {
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}

		byte[] msg   = bytes.getBytes();
		byte[] rsp   = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandTX.checkResponse(rsp);
		if( rc != 0 )
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The key length is four hex digits, and the hex text read must be exactly twice that
		// length or the response is rejected.
		int length = bytes.ReadInteger(4, 16);
		
		String[] result = new String[2];
		result[0] = Forms.byteToHexString(bytes.ReadByteArray(length));
		if(result[0].length()!=length*2)
		{
			Logger.appendError("Length of Pesponse result[0] Faild.", result[0].length());
			throw new TAException("Length of Pesponse result[0] Faild.", result[0].length());
		}
		result[1] = bytes.ReadString();
		if(result[1].length()!=16)
		{
			Logger.appendError("Length of Pesponse result[1] Faild.", result[1].length());
			throw new TAException("Length of Pesponse result[1] Faild.", result[1].length());
		}			
		return result;
	}

	/**
	 * Sends a TY command and returns the response text before the last 16 characters, then those
	 * 16 characters as the check value.
	 */
	public String[] TY_sm2ImportSymmKey(int curveFlag,
	                   int keyType,
	                   char keyFlag,
	                   int keyIndex,
	                   String keyLable,
	                   String checkValue,
	                   byte[] data,
	                   Object eccPublicKey)
	throws  TAException {

		if(!Driver.KeyType.hasValue(keyType))
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter keyType <%#X> Invalid.", keyType);
		}
		
		if(keyLable == null)
		{
			keyLable = "";
		}

		Bytes bytes = null;
		bytes = Driver.Commands.CommandTY.packageBuffer("%02d%03X%c", curveFlag, keyType, keyFlag);
		// The index and label are only sent when keyIndex is 2..2048; the label length is counted
		// in GBK bytes, so "AB" gives "02".
		if(keyIndex>1&&keyIndex<=2048)
		{
			try {
				bytes.writeString("K%04d%02d", keyIndex, keyLable.getBytes("GBK").length);
				bytes.writeBytes(keyLable.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
				throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
			}
		}
		// The check value is padded with zeros or cut to exactly 16 characters, so "1234" becomes
		// "1234000000000000". A null becomes "null" followed by zeros.
		checkValue = (checkValue+"00000000000000000000000000000000").substring(0, 16);
		bytes.writeString("%s%04X", checkValue, data.length);
		bytes.writeBytes(data);
		if(eccPublicKey instanceof Integer) 
		{
			bytes.writeString(String.format("%04d", (Integer) eccPublicKey));
		}
		else if(eccPublicKey instanceof byte[])
		{
			bytes.writeString("9999");
			// A public key given as bytes is sent after index 9999 with its length as four decimal
			// digits.
			bytes.writeString("%04d", ((byte[]) eccPublicKey).length);
			bytes.writeBytes((byte[]) eccPublicKey);
		}
		else
		{
			Logger.appendError("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
			throw new TAException("Value of parameter eccPrivateKey Invalid, it must be 'int' or 'byte[]'");
		}

		byte[] msg   = bytes.getBytes();
		byte[] rsp   = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandTY.checkResponse(rsp);
		if( rc != 0 )
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		String[] ret = new String[2];

		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// the last 16 characters of the response hold the check value
		ret[0] = bytes.ReadString(bytes.remainLength()-16);
		if(ret[0] == null)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if(ret[1] == null||ret[1].length()!=16)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
}
