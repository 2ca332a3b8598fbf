package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * Each public method validates its inputs, packs one device command, exchanges it through
 * comm.buffSwap, checks the response code and parses the reply; any failure is logged and thrown
 * as TAException.
 */
public class HardLib extends BaseHardLib
{
	/**
	 * The hashAlgFlag argument is never sent; the device always receives 6 as its algorithm flag
	 * for this command.
	 */
	public String[] serverEncData_XB(int hashAlgFlag, int keyType, Object AESKey, String random, String seed, String IV, String inData, String Sntv) throws TAException
	{
		// Only key type 0x109 is accepted, and the packed %03X field renders it as "109".
		if( keyType != 0x109 ) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid.", keyType);
		}
		// An Integer AESKey must lie in 1..2048 and a String AESKey is accepted as given; both are
		// packed with %s, so the Integer is written as plain decimal digits with no padding.
		if( AESKey instanceof Integer ) {
			if( (int)AESKey > 2048 || (int)AESKey < 1 ) {
				Logger.appendError("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
			}
		} else if( AESKey instanceof String ) {
			
		} else {
			Logger.appendError("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
			throw new TAException("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
		}
		
		// The string lengths are limited to 1..1984 characters; an odd length still passes, and
		// the length prefix rounds it down, so 5 characters are announced as 0002 bytes.
		if( random.length() < 1 || random.length() > 1984 ) {
			Logger.appendError("Value of parameter random <%s> Invalid.", random);
			throw new TAException("Value of parameter random <%s> Invalid.", random);
		}
		
		if( seed.length() < 1 || seed.length() > 1984 ) {
			Logger.appendError("Value of parameter seed <%s> Invalid.", seed);
			throw new TAException("Value of parameter seed <%s> Invalid.", seed);
		}
		
		// Here the IV has no length prefix in the packed command, so it must be exactly 32
		// characters, which is 16 bytes when read as hex.
		if( IV.length() != 32 ) {
			Logger.appendError("Value of parameter IV <%s> Invalid.", IV);
			throw new TAException("Value of parameter IV <%s> Invalid.", IV);
		}
		
		if( inData.length() < 1 || inData.length() > 1984 ) {
			Logger.appendError("Value of parameter inData <%s> Invalid.", inData);
			throw new TAException("Value of parameter inData <%s> Invalid.", inData);
		}
		
		if( Sntv.length() < 1 || Sntv.length() > 1984 ) {
			Logger.appendError("Value of parameter Sntv <%s> Invalid.", Sntv);
			throw new TAException("Value of parameter Sntv <%s> Invalid.", Sntv);
		}
		
		Bytes bytes = null;
		byte[] msg = null;
		byte[] rsp = null;
		int rc = 0;
		String[] ret = new String[1];
		
		// the algorithm flag sent to the device is always 6 here
		bytes = Driver.Commands.CommandXB.packageBuffer("%02d%03X%s%04d%s%04d%s%s%04d%s%04d%s",
				6, 0x109, AESKey, random.length() / 2,
				random, seed.length() / 2, seed, IV, 
				inData.length() / 2, inData, Sntv.length()/2, Sntv);
		
		// Hex string arguments are sent as text while their %04d prefixes carry byte counts, so
		// each prefix is half the character length; a 64-character random gives the prefix 0032.
		msg = bytes.getBytes();
		
		rsp = comm.buffSwap(msg);
		
		rc = Driver.Commands.CommandXB.checkResponse(rsp);
		
		if( rc != 0 ) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		
		// The 4-character length field starts at offset 4; the reply carries len bytes of data as
		// len*2 characters.
		bytes.setOffset(4);
		
		int len = bytes.ReadInteger(4);
		
		ret[0] = bytes.ReadString(len*2);
		
		// A short reply would yield fewer than len*2 characters, so the length comparison rejects
		// truncated responses.
		if( ret[0] == null || ret[0].length() != len*2 ) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		return ret;
	}
	
	/**
	 * Unlike serverEncData_XB, this sends the caller's hashAlgFlag and keyType, and the IV goes
	 * out with its own length prefix, so any IV length from 1 to 1984 characters is allowed.
	 */
	public String[] gcmEnc_XC(int hashAlgFlag, int keyType, Object AESKey, String random, String seed, String IV, String Plaintext, String Sntv) throws TAException
	{
		if( keyType != 0x109 ) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid.", keyType);
		}
		if( AESKey instanceof Integer ) {
			if( (int)AESKey > 2048 || (int)AESKey < 1 ) {
				Logger.appendError("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
			}
		} else if( AESKey instanceof String ) {
			
		} else {
			Logger.appendError("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
			throw new TAException("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
		}
		
		if( random.length() < 1 || random.length() > 1984 ) {
			Logger.appendError("Value of parameter random <%s> Invalid.", random);
			throw new TAException("Value of parameter random <%s> Invalid.", random);
		}
		
		if( seed.length() < 1 || seed.length() > 1984 ) {
			Logger.appendError("Value of parameter seed <%s> Invalid.", seed);
			throw new TAException("Value of parameter seed <%s> Invalid.", seed);
		}
		
		// The IV has a variable length here because it is framed by a %04d byte count rather than
		// fixed at 32 characters.
		if( IV.length() < 1 || IV.length() > 1984 ) {
			Logger.appendError("Value of parameter IV <%s> Invalid.", IV);
			throw new TAException("Value of parameter IV <%s> Invalid.", IV);
		}
		
		if( Plaintext.length() < 1 || Plaintext.length() > 1984 ) {
			Logger.appendError("Value of parameter Plaintext <%s> Invalid.", Plaintext);
			throw new TAException("Value of parameter Plaintext <%s> Invalid.", Plaintext);
		}
		
		if( Sntv.length() < 1 || Sntv.length() > 1984 ) {
			Logger.appendError("Value of parameter Sntv <%s> Invalid.", Sntv);
			throw new TAException("Value of parameter Sntv <%s> Invalid.", Sntv);
		}
		
		Bytes bytes = null;
		byte[] msg = null;
		byte[] rsp = null;
		int rc = 0;
		String[] ret = new String[1];
		
		bytes = Driver.Commands.CommandXC.packageBuffer("%02d%03X%s%04d%s%04d%s%04d%s%04d%s%04d%s",
				hashAlgFlag, keyType, AESKey, random.length() / 2,
				random, seed.length() / 2, seed, IV.length()/2, IV, 
				Plaintext.length()/2, Plaintext, Sntv.length()/2, Sntv);
		
		msg = bytes.getBytes();
		
		rsp = comm.buffSwap(msg);
		
		rc = Driver.Commands.CommandXC.checkResponse(rsp);
		
		if( rc != 0 ) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		
		bytes.setOffset(4);
		
		int len = bytes.ReadInteger(4);
		
		// len comes from the device; it is used with no upper bound, and the length check
		// afterwards is the only guard against a mismatch.
		ret[0] = bytes.ReadString(len*2);
		
		if( ret[0] == null || ret[0].length() != len*2 ) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		return ret;
	}
	
	/**
	 * No seed or IV is sent here; the reply is a single 2-character field instead of a
	 * length-prefixed value.
	 */
	public String[] testVD_XD(int hashAlgFlag, int keyType, Object AESKey, String random, String inData, String testVD) throws TAException
	{
		if( keyType != 0x109 ) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid.", keyType);
		}
		if( AESKey instanceof Integer ) {
			if( (int)AESKey > 2048 || (int)AESKey < 1 ) {
				Logger.appendError("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
			}
		} else if( AESKey instanceof String ) {
			
		} else {
			Logger.appendError("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
			throw new TAException("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
		}
		
		if( random.length() < 1 || random.length() > 1984 ) {
			Logger.appendError("Value of parameter random <%s> Invalid.", random);
			throw new TAException("Value of parameter random <%s> Invalid.", random);
		}
		
		if( inData.length() < 1 || inData.length() > 1984 ) {
			Logger.appendError("Value of parameter inData <%s> Invalid.", inData);
			throw new TAException("Value of parameter inData <%s> Invalid.", inData);
		}
		
		if( testVD.length() < 1 || testVD.length() > 1984 ) {
			Logger.appendError("Value of parameter testVD <%s> Invalid.", testVD);
			throw new TAException("Value of parameter testVD <%s> Invalid.", testVD);
		}
		
		Bytes bytes = null;
		byte[] msg = null;
		byte[] rsp = null;
		int rc = 0;
		String[] ret = new String[1];
		
		bytes = Driver.Commands.CommandXD.packageBuffer("%02d%03X%s%04d%s%04d%s%04d%s",
				hashAlgFlag, keyType, AESKey, random.length() / 2,
				random, inData.length() / 2, inData, testVD.length()/2, testVD);
		
		msg = bytes.getBytes();
		
		rsp = comm.buffSwap(msg);
		
		rc = Driver.Commands.CommandXD.checkResponse(rsp);
		
		if( rc != 0 ) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		
		// The result sits at offset 2 and is read to the end of the buffer, so anything other than
		// exactly 2 characters is treated as abnormal.
		bytes.setOffset(2);
		
		ret[0] = bytes.ReadString();
		
		if( ret[0] == null || ret[0].length() != 2 ) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		return ret;
	}
	
	/**
	 * The layout matches serverEncData_XB, including the 32-character IV with no prefix, but the
	 * caller's hashAlgFlag is sent instead of the value 6.
	 */
	public String[] XE_XE(int hashAlgFlag, int keyType, Object AESKey, String random, String seed, String IV, String inData, String Sntv) throws TAException
	{
		if( keyType != 0x109 ) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid.", keyType);
		}
		if( AESKey instanceof Integer ) {
			if( (int)AESKey > 2048 || (int)AESKey < 1 ) {
				Logger.appendError("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
			}
		} else if( AESKey instanceof String ) {
			
		} else {
			Logger.appendError("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
			throw new TAException("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
		}
		
		if( random.length() < 1 || random.length() > 1984 ) {
			Logger.appendError("Value of parameter random <%s> Invalid.", random);
			throw new TAException("Value of parameter random <%s> Invalid.", random);
		}
		
		if( seed.length() < 1 || seed.length() > 1984 ) {
			Logger.appendError("Value of parameter seed <%s> Invalid.", seed);
			throw new TAException("Value of parameter seed <%s> Invalid.", seed);
		}
		
		if( IV.length() != 32 ) {
			Logger.appendError("Value of parameter IV <%s> Invalid.", IV);
			throw new TAException("Value of parameter IV <%s> Invalid.", IV);
		}
		
		if( inData.length() < 1 || inData.length() > 1984 ) {
			Logger.appendError("Value of parameter inData <%s> Invalid.", inData);
			throw new TAException("Value of parameter inData <%s> Invalid.", inData);
		}
		
		if( Sntv.length() < 1 || Sntv.length() > 1984 ) {
			Logger.appendError("Value of parameter Sntv <%s> Invalid.", Sntv);
			throw new TAException("Value of parameter Sntv <%s> Invalid.", Sntv);
		}
		
		Bytes bytes = null;
		byte[] msg = null;
		byte[] rsp = null;
		int rc = 0;
		String[] ret = new String[1];
		
		bytes = Driver.Commands.CommandXE.packageBuffer("%02d%03X%s%04d%s%04d%s%s%04d%s%04d%s",
				hashAlgFlag, keyType, AESKey, random.length() / 2,
				random, seed.length() / 2, seed, IV, 
				inData.length() / 2, inData, Sntv.length()/2, Sntv);
		
		msg = bytes.getBytes();
		
		rsp = comm.buffSwap(msg);
		
		rc = Driver.Commands.CommandXE.checkResponse(rsp);
		
		if( rc != 0 ) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		
		bytes.setOffset(4);
		
		int len = bytes.ReadInteger(4);
		
		ret[0] = bytes.ReadString(len*2);
		
		if( ret[0] == null || ret[0].length() != len*2 ) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		return ret;		
	}
	
	/**
	 * The layout matches gcmEnc_XC, with a length-prefixed IV, and the ciphertext goes in place of
	 * the plaintext.
	 */
	public String[] gcmDec_XF(int hashAlgFlag, int keyType, Object AESKey, String random, String seed, String IV, String cipher, String Sntv) throws TAException
	{
		if( keyType != 0x109 ) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid.", keyType);
		}
		if( AESKey instanceof Integer ) {
			if( (int)AESKey > 2048 || (int)AESKey < 1 ) {
				Logger.appendError("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter AESKeyIndex Invalid, between '1' and '2048'");
			}
		} else if( AESKey instanceof String ) {
			
		} else {
			Logger.appendError("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
			throw new TAException("Value of parameter AESKey Invalid, it must be 'int' or 'string'");
		}
		
		if( random.length() < 1 || random.length() > 1984 ) {
			Logger.appendError("Value of parameter random <%s> Invalid.", random);
			throw new TAException("Value of parameter random <%s> Invalid.", random);
		}
		
		if( seed.length() < 1 || seed.length() > 1984 ) {
			Logger.appendError("Value of parameter seed <%s> Invalid.", seed);
			throw new TAException("Value of parameter seed <%s> Invalid.", seed);
		}
		
		if( IV.length() < 1 || IV.length() > 1984 ) {
			Logger.appendError("Value of parameter IV <%s> Invalid.", IV);
			throw new TAException("Value of parameter IV <%s> Invalid.", IV);
		}
		
		if( cipher.length() < 1 || cipher.length() > 1984 ) {
			Logger.appendError("Value of parameter cipher <%s> Invalid.", cipher);
			throw new TAException("Value of parameter cipher <%s> Invalid.", cipher);
		}
		
		if( Sntv.length() < 1 || Sntv.length() > 1984 ) {
			Logger.appendError("Value of parameter Sntv <%s> Invalid.", Sntv);
			throw new TAException("Value of parameter Sntv <%s> Invalid.", Sntv);
		}
		
		Bytes bytes = null;
		byte[] msg = null;
		byte[] rsp = null;
		int rc = 0;
		String[] ret = new String[1];
		
		bytes = Driver.Commands.CommandXF.packageBuffer("%02d%03X%s%04d%s%04d%s%04d%s%04d%s%04d%s",
				hashAlgFlag, keyType, AESKey, random.length() / 2,
				random, seed.length() / 2, seed, IV.length()/2, IV, 
				cipher.length()/2, cipher, Sntv.length()/2, Sntv);
		
		msg = bytes.getBytes();
		
		rsp = comm.buffSwap(msg);
		
		rc = Driver.Commands.CommandXF.checkResponse(rsp);
		
		if( rc != 0 ) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		
		bytes.setOffset(4);
		
		int len = bytes.ReadInteger(4);
		
		ret[0] = bytes.ReadString(len*2);
		
		if( ret[0] == null || ret[0].length() != len*2 ) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		
		return ret;		
	}
	/**
	 * Key and data are appended as raw bytes, each after a 4-digit count; the data count is
	 * written after a ';' separator.
	 */
	public byte[] LR_calcHMAC(int hashAlg, byte[] key, byte[] data) throws TAException
	{
		// Only negative hashAlg values are rejected here; %02d still widens values of 100 and
		// above to three or more digits, which shifts the fields that follow.
		if( hashAlg < 0 ) {
			Logger.appendError("Value of parameter hashAlg <%d> Invalid.", hashAlg);
			throw new TAException("Value of parameter hashAlg <%d> Invalid.", hashAlg);
		}
		
		// The key may be 1..256 bytes and the data 1..1984 bytes; either array being null throws
		// NullPointerException rather than TAException.
		if( key.length < 1 || key.length > 256 ) {
			Logger.appendError("Length of parameter key <%d> Invalid.", key.length);
			throw new TAException("Length of parameter key <%d> Invalid.", key.length);
		}
		
		if( data.length < 1 || data.length > 1984 ) {
			Logger.appendError("Length of parameter data <%d> Invalid.", data.length);
			throw new TAException("Length of parameter data <%d> Invalid.", data.length);
		}
		
		Bytes bytes = null;
		bytes = Driver.Commands.CommandLR.packageBuffer("%02d%04d", hashAlg, key.length);
		bytes.appendBuffer(key);
		bytes.writeString(";%04d", data.length);
		bytes.appendBuffer(data);
		byte[] msg = null;
		byte[] rsp = null;
		
		msg = bytes.getBytes();
		
		rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandLR.checkResponse(rsp);
		
		if( rc != 0 ) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		
		// The reply is read from offset 8 to the end of the buffer, with no length field parsed.
		bytes.setOffset(8);
		
		return bytes.ReadByteArray();
		
	}
	
	
	/**
	 * The key is either a non-negative key index, formatted as "K" plus four digits (7 becomes
	 * K0007), or a String passed through unchanged.
	 */
	public byte[] HX_calcHMAC(int hashAlg, int keyType, Object key, byte[] seed) throws TAException
	{
		if( hashAlg < 0 ) {
			Logger.appendError("Value of parameter hashAlg <%d> Invalid.", hashAlg);
			throw new TAException("Value of parameter hashAlg <%d> Invalid.", hashAlg);
		}
		
		// Unlike the X* commands, any key type that Driver.KeyType reports as known is accepted
		// here.
		if( !Driver.KeyType.hasValue(keyType) ) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%d> Invalid.", keyType);
		}
		
		String strKey = null;
		if( key == null ) {
			Logger.appendError("Value of parameter key <null> Invalid.");
			throw new TAException("Value of parameter key <null> Invalid.");
		}
		if( key instanceof Integer ) {
			if( (Integer)key < 0 ) {
				Logger.appendError("Value of parameter key <%d> Invalid.", (Integer)key);
				throw new TAException("Value of parameter key <%d> Invalid.", (Integer)key);
			}
			// Indexes of 10000 and above produce more than four digits, for example K12345, which
			// lengthens the field.
			strKey = String.format("K%04d", key);
		} else if ( key instanceof String ) {
			strKey = (String)key;
		} else {
			Logger.appendError("Type of parameter key Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter key Invalid, 'int' or 'String'.");
		}
		
		// A null seed is sent as an empty seed with a count of 0000, so a seed is optional; the
		// empty case skips the lower bound that applies elsewhere.
		if( seed == null ) {
			seed = new byte[0];
		}
		
		if( seed.length > 1984 ) {
			Logger.appendError("Length of parameter seed <%d> Invalid.", seed.length);
			throw new TAException("Length of parameter seed <%d> Invalid.", seed.length);
		}
		
		Bytes bytes = null;
		bytes = Driver.Commands.CommandHX.packageBuffer("%02d%03X", hashAlg, keyType);
		bytes.writeString("%s%04d", strKey, seed.length);
		bytes.appendBuffer(seed);
		byte[] msg = null;
		byte[] rsp = null;
		
		msg = bytes.getBytes();
		
		rsp = comm.buffSwap(msg);
		
		int rc = Driver.Commands.CommandHX.checkResponse(rsp);
		
		if( rc != 0 ) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		
		bytes = new Bytes(rsp);
		
		// The byte count at offset 4 sets how many raw bytes are read after it.
		bytes.setOffset(4);
		
		int length = bytes.ReadInteger(4);
		return bytes.ReadByteArray(length);
		
	}
	
}
