package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * Device commands S3 (symmetric encrypt) and S4 (symmetric decrypt). Each one checks its
 * arguments, builds a request frame, exchanges it through comm.buffSwap and unpacks the response.
 * Every check runs before any I/O, so a bad argument never reaches the device.
 */
public class HardLib extends BaseHardLib { 

	/**
	 * 对称加密运算 将使用encKey所指定的密钥, 根据encFlag所指定的加密方式，加密data中的数据.<br>
	 *
	 * @param encFlag
	 *            加密方式（2位HEX,0~3）<br>
	 *            0:不使用iv <br>
	 *            1、2、3:需指定iv<br>
	 * @param keyType
	 *            密钥类型（3位HEX）
	 * @param encKey
	 *            加密密钥索引/密文 <br>
	 *            1、索引：0001-2048 <br>
	 *            2、密文：长度不定；
	 * @param deriveFactor
	 *            分散因子（32的倍数 <=256长度）可无
	 * @param sessionKeyFlag
	 *            安全通道密钥类型（2位HEX,0~5）<br>
	 *            0、3、4:不使用sessionKeyFactor <br>
	 *            1:sessionKeyFactor为16位 <br>
	 *            2、5:sessionKeyFactor为32位<br>
	 * @param sessionKeyFactor
	 *            安全通道密钥/密文，长度由sessionKeyFlag决定
	 * @param paddingFlag
	 *            填充模式（2位HEX）
	 * @param iv
	 *            向量 当encFlag为1、2、3时此项参数有效。
	 * @param data
	 *            加密数据
	 * @param iOffset
	 *            数据的开始偏移量
	 * @param iLength
	 *            数据个数，data不足时以0补足
	 * @return 加密后的数据
	 * @throws TAException
	 */
	public byte[] S3_symmEncryptData(
			int encFlag, // （2位HEX,0~3）
			int keyType, // （3位HEX,000~FFF）
			Object encKey, //密钥索引/密文
			String deriveFactor,
			int sessionKeyFlag,
			String sessionKeyFactor,
			int paddingFlag,
			String iv,
			byte[] data, int iOffset, int iLength) throws TAException {
		// 验证参数
		switch (encFlag) {
		// encFlag 0 needs no iv. Values 1 to 3 need a non-null iv, and any other value is
		// rejected.
		case 0:
			break;
		case 1:
		case 2:
		case 3:{
			if (iv == null)
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format(
								"Value of parameter iv <null> Invalid when encFlag=%d",
								encFlag));
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format(
								"Value of parameter iv <null> Invalid when encFlag=%d",
								encFlag));
			}
		}
		break;
		default:
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format("Value of parameter encFlag <%d> Invalid.",
							encFlag));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format("Value of parameter encFlag <%d> Invalid.",
							encFlag));
		}

		//check int for keyType
		if (!Driver.KeyType.hasValue(keyType))
		{
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format("Value of parameter keyType <%#X> Invalid.",
							keyType));
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format("Value of parameter keyType <%#X> Invalid.",
							keyType));
		}

		String keyStr = null;
		if (encKey instanceof Integer)
		{
			// Only indexes from 1 to 2048 inclusive are accepted. A String is passed through
			// unchecked as key ciphertext.
			if (((Integer) encKey).intValue() > 2048 ||((Integer) encKey).intValue()<1 )
			{
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Value of parameter encKey Invalid, between '1' and '2048'");
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
						"Value of parameter encKey Invalid, between '1' and '2048'");
			}
			// An index is sent as "K" followed by four decimal digits. For example, 5 becomes
			// "K0005" and 2048 becomes "K2048".
			keyStr = String.format("K%04d", (Integer) encKey);
		} else if (encKey instanceof String)
		{
			keyStr = (String) encKey;
		} else
		{
			// Any other type, including Long or Short, is rejected even if it holds a valid index.
			Logger.appendError("Type of parameter encKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter encKey Invalid, 'int' or 'String'.");
		}


		int deriveTimes = 0;
		if (deriveFactor != null)
		{
			// Each derivation step uses 32 characters of deriveFactor. For example, 64 characters
			// give deriveTimes 2, and the maximum of 256 characters gives 8. This count is sent as
			// two hex digits ahead of the factor itself.
			deriveTimes = deriveFactor.length() / 32;
			if (deriveFactor.length() % 32 != 0 || deriveTimes > 8)
			{
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format(
								"Length of deriveFactor <%d> Invalid.",
								deriveFactor.length()));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format(
								"Length of deriveFactor <%d> Invalid.",
								deriveFactor.length()));
			}
		} else
		{
			// A null factor becomes "", so %s adds nothing to the frame and the count field reads
			// 00.
			deriveFactor = "";
		}


		switch (sessionKeyFlag)
		{
		case 0:
			// For flags 0, 3 and 4, the caller's factor is discarded, so nothing from it reaches
			// the frame.
			sessionKeyFactor = "";
			break;
		case 1: {
			if (sessionKeyFactor == null)
			{
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format(
								"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
								sessionKeyFlag));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format(
								"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
								sessionKeyFlag));
			}
			// Flag 1 requires exactly 16 characters, while flags 2 and 5 require exactly 32. Any
			// other length fails before anything is sent.
			if (sessionKeyFactor.length() != 16)
			{
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format(
								"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
								sessionKeyFactor.length(), sessionKeyFlag));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format(
								"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
								sessionKeyFactor.length(), sessionKeyFlag));
			}
		}
		break;
		case 2: {
			if (sessionKeyFactor == null)
			{
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format(
								"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
								sessionKeyFlag));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format(
								"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
								sessionKeyFlag));
			}
			if (sessionKeyFactor.length() != 32)
			{
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format(
								"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
								sessionKeyFactor.length(), sessionKeyFlag));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format(
								"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
								sessionKeyFactor.length(), sessionKeyFlag));
			}
		}
		break;
		case 3:
			sessionKeyFactor = "";
			break;
		case 4:
			sessionKeyFactor = "";
			break;
		case 5:
			if (sessionKeyFactor == null)
			{
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format(
								"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
								sessionKeyFlag));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_NULL,
						String.format(
								"Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
								sessionKeyFlag));
			}
			if (sessionKeyFactor.length() != 32)
			{
				Logger.appendError(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format(
								"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
								sessionKeyFactor.length(), sessionKeyFlag));
				throw new TAException(
						ErrorCodes.FRMERR_PARAMETER_LENGTH,
						String.format(
								"Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
								sessionKeyFactor.length(), sessionKeyFlag));
			}
			break;
		default:

			Logger.appendError(
					ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format(
							"Value of parameter sessionKeyFlag <%d> Invalid.",
							sessionKeyFlag));
			throw new TAException(
					ErrorCodes.FRMERR_PARAMETER_VALUE,
					String.format(
							"Value of parameter sessionKeyFlag <%d> Invalid.",
							sessionKeyFlag));
		}

		// 组包
		Bytes bytes = Driver.Commands.CommandS3.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X",
				encFlag, keyType, keyStr, deriveTimes, deriveFactor,
				sessionKeyFlag, sessionKeyFactor, paddingFlag, iLength);

		// data
		bytes.writeBytes(data, iOffset, iLength);

		// padding data
		if (data.length - iOffset < iLength)
		{
			// Zero bytes pad the data up to iLength, so the frame always carries exactly the
			// iLength declared in its header. For example, with a data length of 10, iOffset 4 and
			// iLength 8, six bytes are available and two zero bytes are appended.
			bytes.writeBytes(new byte[iLength - (data.length - iOffset)]);
		}

		// iv
		if (encFlag != 0)
		{
			// The iv goes after the data and is sent only for encFlag 1 to 3. For encFlag 0 it is
			// ignored, even when it is non-null.
			bytes.writeString(iv);
		}

		// The header fields are written first, followed by the data and then the iv. The device
		// reads them in this fixed order.
		byte[] msg = bytes.getBytes();

		// 交互
		byte[] rsp = comm.buffSwap(msg);

		// 验证返回值
		int rc = Driver.Commands.CommandS3.checkResponse(rsp);
		// A non-zero code from the device is mapped through Driver.ErrorCodes and thrown. No
		// partial result is returned.
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		// 解包
		bytes = new Bytes(rsp);
		// Parsing starts at byte 4 of the response. The bytes before that are not read here.
		bytes.setOffset(4);

		// data len
		int length = bytes.ReadInteger(4, 16);
		// A negative length means the length field could not be read as a number, and the response
		// is rejected.
		if (length < 0)
		{
			Logger.appendError(ErrorCodes.FRMERR_FAILED,
					"Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_FAILED,
					"Response Buffer abnormal.");
		}
		// data
		byte[] ret = bytes.ReadByteArray();

		// The declared length must equal the number of bytes that follow it. Otherwise the
		// response is treated as malformed.
		if (length != ret.length)
		{
			Logger.appendError(ErrorCodes.FRMERR_FAILED,
					"Response Buffer abnormal.");
			throw new TAException(ErrorCodes.FRMERR_FAILED,
					"Response Buffer abnormal.");
		}

		// 返回数据
		return ret;
	}

	/**
	 * 对称解密运算 将使用rsaKey所指定的密钥, 根据encFlag所指定的加密方式，解密srcData中的数据.<br>
	 *
	 * @param encFlag
	 *            加密方式（2位HEX,0~3）<br>
	 *            0:不使用iv <br>
	 *            1、2、3:需指定iv<br>
	 * @param keyType
	 *            密钥类型（3位HEX） 密钥的特性，作为密钥存储时的辅助信息。
	 * @param rsaKey
	 *            解密密钥索引/密文 <br>
	 *            1、索引：0001-2048 <br>
	 *            2、密文：长度不定；
	 * @param deriveFactor
	 *            分散因子（32的倍数 <=256长度）可无
	 * @param sessionKeyFlag
	 *            安全通道密钥类型（2位HEX,0~5）<br>
	 *            0、3、4:不使用sessionKeyFactor <br>
	 *            1:sessionKeyFactor为16位 <br>
	 *            2、5:sessionKeyFactor为32位<br>
	 * @param sessionKeyFactor
	 *            安全通道密钥/密文，长度由sessionKeyFlag决定
	 * @param paddingFlag
	 *            填充模式（2位HEX）
	 * @param iv
	 *            向量 当encFlag为1、2、3时此项参数有效。
	 * @param srcData
	 *            解密数据
	 * @return 明文数据
	 * @throws TAException
	 */
	public byte[] S4_symmDecryptData(int encFlag, int keyType,
			Object rsaKey, String deriveFactor, int sessionKeyFlag,
			String sessionKeyFactor,
			int paddingFlag, String iv, byte[] srcData)
					throws TAException {
		// 验证参数
		switch (encFlag) {
		// Same encFlag rule as S3: 0 needs no iv, 1 to 3 need a non-null iv, and anything else is
		// rejected.
		case 0:
			// For encFlag 0, iv is set to "", but it is still never written, because the iv block
			// below runs only for a non-zero encFlag.
			iv = "";break;
		case 1:
		case 2:
		case 3:{
			if (iv == null)
			{

				Logger.appendError("Value of parameter iv <null> Invalid when encFlag=%d",encFlag);
				throw new TAException("Value of parameter iv <null> Invalid when encFlag=%d",encFlag);
			}
		}
		break;
		default:
			Logger.appendError("Value of parameter encFlag <%d> Invalid.",encFlag);
			throw new TAException("Value of parameter encFlag <%d> Invalid.",encFlag);
		}

		//check int for keyType
		if (!Driver.KeyType.hasValue(keyType))
		{
			// keyType must be a value known to Driver.KeyType, because it is sent as three hex
			// digits.
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}

		String keyStr = null;
		if (rsaKey instanceof Integer)
		{
			if (((Integer) rsaKey).intValue() > 2048 ||((Integer) rsaKey).intValue()<1 )
			{
				Logger.appendError("Value of parameter rsaKey Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter rsaKey Invalid, between '1' and '2048'");
			}
			// Uses the same index form as encryption: "K" followed by four decimal digits, for
			// example "K0012".
			keyStr = String.format("K%04d", (Integer) rsaKey);
		} else if (rsaKey instanceof String)
		{
			keyStr = (String) rsaKey;
		} else
		{
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
		}

		int deriveTimes = 0;
		if (deriveFactor != null)
		{
			// Same rule as encryption: a multiple of 32 characters, with at most 8 derivation
			// steps.
			deriveTimes = deriveFactor.length() / 32;
			if (deriveFactor.length() % 32 != 0 || deriveTimes > 8)
			{
				Logger.appendError("Length of deriveFactor <%d> Invalid.",deriveFactor.length());
				throw new TAException("Length of deriveFactor <%d> Invalid.",deriveFactor.length());
			}
		} else
		{
			// A null factor is sent as count 00 with no factor text.
			deriveFactor = "";
		}
		switch (sessionKeyFlag)
		{
		case 0:
			// For flags 0, 3 and 4, any caller-supplied factor is dropped.
			sessionKeyFactor = "";
			break;
		case 1: {
			if (sessionKeyFactor == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyFlag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyFlag);
			}
			// Flag 1 requires exactly 16 characters, while flags 2 and 5 require exactly 32.
			if (sessionKeyFactor.length() != 16)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
			}
		}
		break;
		case 2: {
			if (sessionKeyFactor == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyFlag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyFlag);
			}
			if (sessionKeyFactor.length() != 32)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
			}
		}
		break;
		case 3:
			sessionKeyFactor = "";
			break;
		case 4:
			sessionKeyFactor = "";
			break;
		case 5:
			if (sessionKeyFactor == null)
			{
				Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyFlag);
				throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyFlag);
			}
			if (sessionKeyFactor.length() != 32)
			{
				Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
				throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
						sessionKeyFactor.length(), sessionKeyFlag);
			}
			break;
		default:

			Logger.appendError("Value of parameter sessionKeyFlag <%d> Invalid.",sessionKeyFlag);
			throw new TAException("Value of parameter sessionKeyFlag <%d> Invalid.",sessionKeyFlag);
		}
		// 组包
		Bytes bytes = Driver.Commands.CommandS4.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X",
				encFlag,
				keyType,
				keyStr,
				deriveTimes,
				deriveFactor,
				sessionKeyFlag,
				sessionKeyFactor,
				paddingFlag,
				srcData.length
				);

		// data
		bytes.writeBytes(srcData);

		// iv
		if (encFlag != 0)
		{
			// For encFlag 1 to 3, the iv follows the ciphertext.
			bytes.writeString(iv);
		}

		byte[] msg = bytes.getBytes();

		// 交互
		byte[] rsp = comm.buffSwap(msg);

		// 验证返回值
		int rc = Driver.Commands.CommandS4.checkResponse(rsp);
		// Device errors are converted to TAException with the mapped code, and no data is
		// returned.
		if (rc != 0)
		{
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		// 解包
		bytes = new Bytes(rsp);
		// Parsing starts at byte 4, as in S3.
		bytes.setOffset(4);

		// data len
		int length = bytes.ReadInteger(4, 16);
		// A negative length is rejected as a malformed response.
		if (length < 0)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// data
		byte[] ret = bytes.ReadByteArray();

		// a length of 0 is accepted without comparing it to the returned data
		if (length != 0 && length != ret.length)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}

		// 返回数据
		return ret;
	}
}
