package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * Device interface that builds the symmetric encrypt and decrypt request frames, exchanges them
 * through comm, and checks the length-prefixed result. All three methods check their inputs in the
 * same order and lay out the request fields in the same order.
 */
public class HardLib extends BaseHardLib {

	
	/** 
	 * 对称加密（含格式保留加密）
	 * @param encFlag   <I> M; 加密标志：0 时不使用 inPara；1~3 时 inPara 不能为空；
	 *                  10、11 时附加 tweak、数据类型与基数.
	 * @param keyType	<I> M; 密钥类型.
	 * @param lKeyFlag	<I> M; 密钥：Integer 为密钥索引（不小于 1，按 K%04d 格式发送），或 String 形式的密钥.
	 * @param deres		<I> O; 分散因子：每 32 个字符为一级，最多 8 级；为 null 时不分散.
	 * @param kexflag	<I> M; 会话密钥生成因子标志：
	 *                  	0、3、4：不使用会话密钥生成因子；
	 *                  	1：因子为 16 个字符；
	 *                  	2、5：因子为 32 个字符.
	 * @param LRL		<I> O; 会话密钥生成因子，根据 kexflag 的值确定.
	 * @param padMode 	<I> M; 数据填充方式.
	 * @param inPara	<I> O; 初始向量.
	 * @param data		<I> M; 待加密数据.
	 * @param tweak		<I> O; 格式保留加密的 tweak；encFlag 为 11 时长度为 0 或 7，为 null 时按空处理.
	 * @param dataType	<I> M; 数据类型.
	 * @param radix		<I> M; 基数.
	 * @return 加密后的密文.
	 * @throws TAException 参数无效、设备返回错误或响应数据异常时.
	 * @see cn.torbenia.SJJ1310.devices.Driver.Commands.CommandS3#checkResponse(byte[])
	 */
	public byte[] symmEncryptDataFPE(int encFlag, int keyType, Object lKeyFlag, String deres, int kexflag, String LRL, int padMode, String inPara, byte[] data, byte[] tweak, int dataType, int radix) throws TAException
	{
		// For flag 0 the IV is replaced with an empty string. For flags 1 to 3 it must be
		// non-null. Other flag values pass inPara through unchanged and unchecked.
		switch (encFlag)
		{
		case 0:
			inPara = "";
			break;
		case 1:
		case 2:
		case 3:
			if(inPara == null)
			{
				Logger.appendError("Value of parameter iv <null> Invalid when encFlag=%d",encFlag);
				throw new TAException("Value of parameter iv <null> Invalid when encFlag=%d",encFlag);
			}
			break;
		}
		// The key type is checked against the driver's known values before anything is sent to the
		// device.
		if (!Driver.KeyType.hasValue(keyType))
		{
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		
		String _lKeyFlag = null;
		if( lKeyFlag instanceof Integer )
		{
			if ( ((Integer) lKeyFlag).intValue() < 1 )
			{
				Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter rsaKey Invalid, between '1' and '2048'");
			}
			// An index is sent as "K" plus at least four digits, so 7 becomes "K0007". Indexes of
			// 10000 or more produce five or more digits. Only the lower bound of 1 is checked
			// here.
			_lKeyFlag = String.format("K%04d", (Integer)lKeyFlag );
		}
		else if( (lKeyFlag instanceof String) )
		{
			// A String key is sent exactly as given, with no length or format check.
			_lKeyFlag = (String)lKeyFlag;
		}
		else
		{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		int _lDERRES = 0;
		if(  deres != null )
		{
			// Each 32 characters form one derivation level. For example, 64 characters give 2
			// levels, 256 give the maximum of 8, 288 give 9 and are rejected, and 40 fail the
			// multiple-of-32 check. An empty string gives 0 levels.
			_lDERRES = deres.length() / 32;
			if((deres.length() % 32) != 0 || _lDERRES > 8)
			{
				Logger.appendError("Length of deriveFactor <%d> Invalid.", deres.length());
				throw new TAException("Length of deriveFactor <%d> Invalid.", deres.length());
			}
		}
		else
			deres = "";
		// For flags 0, 3 and 4 the factor is replaced with an empty string, so a caller's value is
		// discarded. Flag 1 requires exactly 16 characters, and flags 2 and 5 require exactly 32.
		// Other values pass LRL through unchanged.
		switch (kexflag)
		{
		case 0:
			LRL = "";
			break;
		case 1:
			if(LRL == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
			}
			if(LRL.length() != 16)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
			}
			break;
		case 2:
			if(LRL == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
			}
			if(LRL.length() != 32)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
			}
			break;
		case 3:
			LRL = "";
			break;
		case 4:
			LRL = "";
			break;
		case 5:
			if(LRL == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
			}
			if(LRL.length() != 32)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
			}
			break;
		}
		// The header fields must follow this exact order: flag (2 hex digits), key type (3 hex),
		// key text, derivation level count (2 hex), derivation data, session flag (2 hex), session
		// factor, padding mode (2 hex), then data length as 4 hex digits. For example, 20 bytes of
		// data gives "0014". Lengths above 0xFFFF produce a wider field.
		Bytes bytes = Driver.Commands.CommandS3.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X",encFlag,keyType,_lKeyFlag,_lDERRES,deres,kexflag,LRL,padMode,data.length);
		// The raw data follows the header directly, and the IV comes after it. When encFlag is 0
		// the IV is empty, so nothing follows the data.
		bytes.writeBytes(data);
		bytes.writeString(inPara);
		// The tweak, data type and radix are appended only for flags 10 and 11, after the IV.
		// Every other flag omits them entirely.
		if ( (encFlag == 0x0A) || (encFlag == 0x0B))
		{
			// A null tweak is sent as an empty tweak with length "0000".
			if(tweak == null)
				tweak = new byte[0];
			// The 0-or-7 length rule applies only to flag 11. Flag 10 accepts a tweak of any
			// length.
			if((encFlag == 0x0B) && (tweak.length != 7) && (tweak.length != 0))
			{
				Logger.appendError("Value of parameter 'tweak' Invalid, length '0' or '7'.");
				throw new TAException("Value of parameter 'tweak' Invalid, length '0' or '7'.");
			}
			// Unlike the hex header fields, the tweak length and the radix are written in decimal.
			// For example, a 7-byte tweak gives "0007" and radix 10 gives "0010".
			bytes.writeString("%04d",tweak.length);
			bytes.writeBytes(tweak);
			bytes.writeString("%02X",dataType);
			bytes.writeString("%04d",radix);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandS3.checkResponse(rsp);

		// A non-zero result code is mapped to the driver's error description, logged and thrown,
		// and no part of the response is parsed.
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		// The first 4 characters of the response are skipped. The next 4 characters are read as a
		// hex length, so "0010" means 16 bytes.
		bytes.setOffset(4);
		int length = bytes.ReadInteger(4, 0x10); // 响应数据长度
		// A negative length means the length field could not be read as hex, so the response is
		// rejected.
		if (length < 0)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		byte[] ret = bytes.ReadByteArray();
		// The remaining bytes must match the declared length exactly. Both a short and a long body
		// are rejected.
		if (length != ret.length)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
	/**
	 * 对称解密
	 * @param decryFlag  <I> M; 解密标志：0 时不使用 inPara；1~3 时 inPara 不能为空.
	 * @param keyType	<I> M; 密钥类型.
	 * @param lKeyFlag	<I> M; 密钥：Integer 为密钥索引（不小于 1，按 K%04d 格式发送），或 String 形式的密钥.
	 * @param deres		<I> O; 分散因子：每 32 个字符为一级，最多 8 级；为 null 时不分散.
	 * @param kexflag	<I> M; 会话密钥生成因子标志：
	 *                  	0、3、4：不使用会话密钥生成因子；
	 *                  	1：因子为 16 个字符；
	 *                  	2、5：因子为 32 个字符.
	 * @param LRL		<I> O; 会话密钥生成因子，根据 kexflag 的值确定.
	 * @param paddingMode  <I> M; 数据填充方式.
	 * @param inPara	<I> O; 初始向量.
	 * @param data	<I> M; 待解密密文.
	 * @return 解密后的数据.
	 * @throws TAException 参数无效、设备返回错误或响应数据异常时.
	 * @see cn.torbenia.SJJ1310.devices.Driver.Commands.CommandS4#checkResponse(byte[])
	 */
	public byte[] symmDecryptData(int decryFlag, int keyType, Object lKeyFlag, String deres, int kexflag, String LRL, int paddingMode, String inPara, byte[] data)
			throws TAException
	{
		// The IV rules match symmEncryptDataFPE: for flag 0 the IV is sent empty, and for flags 1
		// to 3 it must be present.
		switch (decryFlag)
		{
		case 0:
			inPara = "";
			break;
		case 1:
		case 2:
		case 3:
			if(inPara == null)
			{
				Logger.appendError("Value of parameter iv <null> Invalid when encFlag=%d",decryFlag);
				throw new TAException("Value of parameter iv <null> Invalid when encFlag=%d",decryFlag);
			}
			break;
		}
		if (!Driver.KeyType.hasValue(keyType))
		{
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		
		String _lKeyFlag = null;
		if( lKeyFlag instanceof Integer )
		{
			if ( ((Integer) lKeyFlag).intValue() < 1 )
			{
				Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter rsaKey Invalid, between '1' and '2048'");
			}
			_lKeyFlag = String.format("K%04d", (Integer)lKeyFlag );
		}
		else if( (lKeyFlag instanceof String) )
		{
			_lKeyFlag = (String)lKeyFlag;
		}
		else
		{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		int _lDERRES = 0;
		if(  deres != null )
		{
			_lDERRES = deres.length() / 32;
			if((deres.length() % 32) != 0 || _lDERRES > 8)
			{
				Logger.appendError("Length of deriveFactor <%d> Invalid.", deres.length());
				throw new TAException("Length of deriveFactor <%d> Invalid.", deres.length());
			}
		}
		else
			deres = "";
		switch (kexflag)
		{
		case 0:
			LRL = "";
			break;
		case 1:
			if(LRL == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
			}
			if(LRL.length() != 16)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
			}
			break;
		case 2:
			if(LRL == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
			}
			if(LRL.length() != 32)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
			}
			break;
		case 3:
			LRL = "";
			break;
		case 4:
			LRL = "";
			break;
		case 5:
			if(LRL == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
			}
			if(LRL.length() != 32)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
			}
			break;
		}
		// This uses the same header layout as encryption, with the length in hex. For example, 32
		// bytes of ciphertext give "0020".
		Bytes bytes = Driver.Commands.CommandS4.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X",decryFlag,keyType,_lKeyFlag,_lDERRES,deres,kexflag,LRL,paddingMode,data.length);
		bytes.writeBytes(data);
		bytes.writeString(inPara);
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandS4.checkResponse(rsp);

		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int length = bytes.ReadInteger(4, 0x10); // 响应数据长度
		if (length < 0)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		byte[] ret = bytes.ReadByteArray();
		// When the declared length is 0, the result is forced to an empty array before the
		// comparison, so any trailing bytes are ignored.
		if(length == 0)	ret = new byte[0];	// 长度为 0 时返回空数组
		if (length != ret.length)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
	/**
	 * 对称解密（含格式保留解密）
	 * @param decryFlag  <I> M; 解密标志：0 时不使用 inPara；1~3 时 inPara 不能为空；
	 *                   10、11 时附加 tweak、数据类型与基数.
	 * @param keyType	<I> M; 密钥类型.
	 * @param lKeyFlag	<I> M; 密钥：Integer 为密钥索引（不小于 1，按 K%04d 格式发送），或 String 形式的密钥.
	 * @param deres		<I> O; 分散因子：每 32 个字符为一级，最多 8 级；为 null 时不分散.
	 * @param kexflag	<I> M; 会话密钥生成因子标志：
	 *                  	0、3、4：不使用会话密钥生成因子；
	 *                  	1：因子为 16 个字符；
	 *                  	2、5：因子为 32 个字符.
	 * @param LRL		<I> O; 会话密钥生成因子，根据 kexflag 的值确定.
	 * @param paddingMode  <I> M; 数据填充方式.
	 * @param inPara	<I> O; 初始向量.
	 * @param data	<I> M; 待解密密文.
	 * @param tweak		<I> O; 格式保留加密的 tweak；decryFlag 为 11 时长度为 0 或 7，为 null 时按空处理.
	 * @param dataType	<I> M; 数据类型.
	 * @param radix		<I> M; 基数.
	 * @return 解密后的数据.
	 * @throws TAException 参数无效、设备返回错误或响应数据异常时.
	 * @see cn.torbenia.SJJ1310.devices.Driver.Commands.CommandS4#checkResponse(byte[])
	 */
	public byte[] symmDecryptDataFPE(int decryFlag, int keyType, Object lKeyFlag, String deres, int kexflag, String LRL, int paddingMode, String inPara, byte[] data, byte[] tweak, int dataType, int radix)
			throws TAException
	{
		// The checks and header are the same as in symmDecryptData. The only difference is the FPE
		// extension fields appended for flags 10 and 11.
		switch (decryFlag)
		{
		case 0:
			inPara = "";
			break;
		case 1:
		case 2:
		case 3:
			if(inPara == null)
			{
				Logger.appendError("Value of parameter iv <null> Invalid when encFlag=%d",decryFlag);
				throw new TAException("Value of parameter iv <null> Invalid when encFlag=%d",decryFlag);
			}
			break;
		}
		if (!Driver.KeyType.hasValue(keyType))
		{
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		
		String _lKeyFlag = null;
		if( lKeyFlag instanceof Integer )
		{
			if ( ((Integer) lKeyFlag).intValue() < 1 )
			{
				Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter rsaKey Invalid, between '1' and '2048'");
			}
			_lKeyFlag = String.format("K%04d", (Integer)lKeyFlag );
		}
		else if( (lKeyFlag instanceof String) )
		{
			_lKeyFlag = (String)lKeyFlag;
		}
		else
		{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}
		
		int _lDERRES = 0;
		if(  deres != null )
		{
			_lDERRES = deres.length() / 32;
			if((deres.length() % 32) != 0 || _lDERRES > 8)
			{
				Logger.appendError("Length of deriveFactor <%d> Invalid.", deres.length());
				throw new TAException("Length of deriveFactor <%d> Invalid.", deres.length());
			}
		}
		else
			deres = "";
		switch (kexflag)
		{
		case 0:
			LRL = "";
			break;
		case 1:
			if(LRL == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
			}
			if(LRL.length() != 16)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
			}
			break;
		case 2:
			if(LRL == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
			}
			if(LRL.length() != 32)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
			}
			break;
		case 3:
			LRL = "";
			break;
		case 4:
			LRL = "";
			break;
		case 5:
			if(LRL == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",kexflag);
			}
			if(LRL.length() != 32)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",LRL.length(),kexflag);
			}
			break;
		}
		Bytes bytes = Driver.Commands.CommandS4.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X",decryFlag,keyType,_lKeyFlag,_lDERRES,deres,kexflag,LRL,paddingMode,data.length);
		bytes.writeBytes(data);
		bytes.writeString(inPara);
		// These fields are appended in the same order as for encryption: tweak length (decimal),
		// tweak, data type (2 hex), radix (decimal).
		if ( (decryFlag == 0x0A) || (decryFlag == 0x0B) )
		{
			if(tweak == null)
				tweak = new byte[0];
			if((decryFlag == 0x0B) && (tweak.length != 7) && (tweak.length != 0))
			{
				Logger.appendError("Value of parameter 'tweak' Invalid, length '0' or '7'.");
				throw new TAException("Value of parameter 'tweak' Invalid, length '0' or '7'.");
			}
			bytes.writeString("%04d",tweak.length);
			bytes.writeBytes(tweak);
			bytes.writeString("%02X",dataType);
			bytes.writeString("%04d",radix);
		}
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int rc = Driver.Commands.CommandS4.checkResponse(rsp);

		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		int length = bytes.ReadInteger(4, 0x10); // 响应数据长度
		if (length < 0)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		byte[] ret = bytes.ReadByteArray();
		// As in symmDecryptData, a declared length of 0 returns an empty array regardless of what
		// follows it.
		if(length == 0)	ret = new byte[0];	// 长度为 0 时返回空数组
		if (length != ret.length)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
}
