package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.common.inf.ErrorCodesInf;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

/**
 * Device-specific hardware calls and the error-code enums for each command. The enums convert
 * numeric device results into ErrorCodesInf instances.
 */
public class HardLib extends BaseHardLib {

	/**
	 * 计算HMAC.
	 * 
	 * @param keyindex
	 *            密钥索引.
	 * @param hMACAlg
	 *            HMAC算法标识.
	 * @param enEdData
	 *            enEdData数据.
	 * @param enPubkeytmp
	 *            enPubkeytmp数据.
	 * @param challengeLength
	 *            Challenge长度.
	 * @return ArrayList<byte[]> 依次为sessionInfo和hsmHmac.
	 * @throws TAException
	 *             参照cn.tass.SJJ1310.devices.ErrorCodes251.
	 */
	public ArrayList<byte[]> calculateHAMC(int keyindex, int hMACAlg, byte[] enEdData, byte[] enPubkeytmp,
			int challengeLength) throws TAException {
		// Both arrays are needed, because their lengths are written into the request. An empty
		// array passes this check and is sent with length 0000.
		if (enEdData == null || enPubkeytmp == null) {
			Logger.appendError("enEdData or enPubkeytmp can not be empty.");
			throw new TAException("enEdData or enPubkeytmp can not be empty.");
		}
		// Request layout: header from packageBuffer, then key index as 4 decimal digits and
		// algorithm id as 2 digits, then each variable field as a 4-digit decimal length followed
		// by its bytes. With this format, the 4-digit length fields leave room only for values 0
		// to 9999.
		Bytes buff = Driver.Commands.CommandCountHMAC.packageBuffer("10CK%04d%02d", keyindex, hMACAlg);
		// The length must come before its data, because the device splits the two variable fields
		// by these prefixes. Writing them in the other order, or changing the field width, makes
		// the device read a different frame.
		buff.writeString("%04d", enEdData.length);
		buff.writeBytes(enEdData);
		// Same length-then-data rule as enEdData. The enPubkeytmp field has to follow enEdData in
		// this order.
		buff.writeString("%04d", enPubkeytmp.length);
		buff.writeBytes(enPubkeytmp);
		// challengeLength is sent only as a 4-digit decimal number and has no data after it, so it
		// ends the request.
		buff.writeString("%04d", challengeLength);
		byte[] d = buff.getBytes();
		byte[] retdata = comm.buffSwap(d);
		// A non-zero result from checkResponse is a device error code, and it is mapped through
		// ErrorCodes251. Codes not listed there go to Driver.ErrorCodes.
		int res = Driver.Commands.CommandCountHMAC.checkResponse(retdata);
		if (res != 0) {
			Logger.appendError(ErrorCodes251.getInstance(res), "Failed.");
			throw new TAException(ErrorCodes251.getInstance(res), "Failed.");
		}
		// The response is parsed only after checkResponse returned 0.
		buff = new Bytes(retdata);
		// Skips the first 4 bytes of the response before reading the length-prefixed fields.
		buff.setOffset(4);
		// Each response field is a 4-byte integer length followed by that many bytes. sessionInfo
		// comes first and the HMAC second, so the reads must keep this order.
		int sessionInfoLen = buff.ReadInteger(4);
		byte[] sessionInfo = buff.ReadByteArray(sessionInfoLen);
		int hMACLen = buff.ReadInteger(4);
		byte[] hsmHmac = buff.ReadByteArray(hMACLen);
		// The list always holds exactly two entries: index 0 is sessionInfo and index 1 is
		// hsmHmac.
		ArrayList<byte[]> rt = new ArrayList<byte[]>();
		rt.add(sessionInfo);
		rt.add(hsmHmac);
		return rt;
	}

	/**
	 * SJJ1310 错误码定义.
	 */
	public enum ErrorCodes250 implements ErrorCodesInf {

		/**
		 * 没有错误.
		 */
		Ok("没有错误", 0),
		/**
		 * 无效的输入数据（无效的格式/字符或长度错误）.
		 */
		DataInvalid("无效的输入数据（无效的格式/字符或长度错误）", 15),
		/**
		 * 非法的密钥索引.
		 */
		IndexInvalid("非法的密钥索引", 21),
		/**
		 * 无主密钥或加密卡运算单元错误.
		 */
		DeviceError("无主密钥或加密卡运算单元错误", 41),
		/**
		 * 密钥不存在.
		 */
		KeyNotExit("密钥不存在", 45),
		/**
		 * RSA密钥PKCS1编码失败.
		 */
		RSAPKCS1EncError("RSA密钥PKCS1编码失败", 50),
		/**
		 * 其他：未知错误.
		 */
		UnknownError("未知错误", 100);

		private int errorCode;
		private String describe;

		ErrorCodes250(String describe, int errorCode) {
			this.describe = describe;
			this.errorCode = errorCode;
		}

		/**
		 * 根据错误码返回错误码枚举实例.
		 * 
		 * @param errorcode
		 *            错误码.
		 * @return ErrorCodesInf 对应的错误码实例.
		 */
		public static ErrorCodesInf getInstance(int errorcode) {
			// This is a linear search over the declared constants, and the first constant with a
			// matching code wins, so codes must be unique within the enum.
			ErrorCodes250[] ers = ErrorCodes250.values();
			int len = ers.length;
			for (int i = 0; i < len; i++) {
				ErrorCodes250 er = ers[i];
				if (er.errorCode == errorcode) {
					return er;
				}
			}
			// Codes not defined here fall back to the driver-wide table, so shared codes are
			// resolved there.
			return Driver.ErrorCodes.getInstance(errorcode);
		}

		@Override
		public String toString() {
			// The code and description are both included, for example " Error [45] ,密钥不存在".
			return " Error [" + errorCode + "] ," + this.describe;
		}

		public int getCode() {
			return this.errorCode;
		}

		public String getDescribe() {
			return this.describe;
		}

	}

	/**
	 * SJJ1310 错误码定义.
	 */
	public enum ErrorCodes251 implements ErrorCodesInf {

		/**
		 * 没有错误.
		 */
		Ok("没有错误", 0),
		/**
		 * 非法的密钥类型.
		 */
		KeyTypeCode("非法的密钥类型", 4),
		/**
		 * 无效的输入数据（无效的格式/字符或长度错误）.
		 */
		DataInvalid("无效的输入数据（无效的格式/字符或长度错误）", 15),
		/**
		 * 非法的密钥索引.
		 */
		IndexInvalid("非法的密钥索引", 21),
		/**
		 * 非法的密钥标识.
		 */
		KeyFlag("非法的密钥标识", 26),
		/**
		 * 无主密钥或加密卡运算单元错误.
		 */
		DeviceError("无主密钥或加密卡运算单元错误", 41),
		/**
		 * 内部密钥标识输入错误.
		 */
		implError("内部密钥标识输入错误", 66),
		/**
		 * 无效的HMAC算法标识.
		 */
		HMACAlgError("无效的HMAC算法标识", 74),
		/**
		 * enPubkeytmp长度错误.
		 */
		enPubkeytmpError("enPubkeytmp长度错误", 76),
		/**
		 * enEdData长度错误.
		 */
		enEdDataError("enEdData长度错误", 78),
		/**
		 * Challenge长度错误.
		 */
		ChallengeLengthErrot("Challenge长度错误", 80);

		private int errorCode;
		private String describe;

		ErrorCodes251(String describe, int errorCode) {
			this.describe = describe;
			this.errorCode = errorCode;
		}

		/**
		 * 根据错误码指示返回实例.
		 * 
		 * @param errorcode
		 *            错误码.
		 * @return ErrorCodesInf 对应的错误码实例.
		 */
		public static ErrorCodesInf getInstance(int errorcode) {
			// This is a linear search, and the first matching code wins. Codes 15, 21 and 41 have
			// the same meaning as in ErrorCodes250 but are declared again so they resolve locally.
			ErrorCodes251[] ers = ErrorCodes251.values();
			int len = ers.length;
			for (int i = 0; i < len; i++) {
				ErrorCodes251 er = ers[i];
				if (er.errorCode == errorcode) {
					return er;
				}
			}
			// Codes not defined here, for example 100, fall back to the driver-wide table.
			return Driver.ErrorCodes.getInstance(errorcode);
		}

		@Override
		public String toString() {
			return " Error [" + errorCode + "] ," + this.describe;
		}

		public int getCode() {
			return this.errorCode;
		}

		public String getDescribe() {
			return this.describe;
		}

	}

	/**
	 * SJJ1310 错误码定义.
	 */
	public enum ErrorCodes252 implements ErrorCodesInf {

		/**
		 * 没有错误.
		 */
		Ok("没有错误", 0), Error01("hsmHmac校验失败", 01), Error10("SessionInfo长度非法(1-8192)", 10), Error11(
				"hsmHMAC算法标识输入非法", 11), Error12("hsmHMAC长度与算法标识不匹配", 12), Error13("devHMAC算法标识输入非法", 13), Error14(
						"devHMAC长度与算法标识不匹配",
						14), Error15("无效的输入数据（无效的格式/字符或长度错误）", 15), Error16("HKdf算法标识输入非法", 16), Error17("对称算法加密标识非法",
								17), Error18("RSA算法加密标识非法", 18), Error20("SessionInfo之版本非法", 20), Error21(
										"SessionInfo之对称密钥索引非法", 21), Error22("SessionInfo之challenge非法",
												22), Error23("SessionInfo之enEdData非法", 23), Error24("SessionInfo之enPubkeytmp非法",
														24), Error25("sessionInfo长度校验失败", 25), Error26(
																"enEdData-RsaTLV之密文版本号非法",
																26), Error27("enEdData-RsaTLV之公钥加密ID非法",
																		27), Error28("enEdData-RsaTLV之公钥临时加密算法非法",
																				28), Error29("enEdData-RsaTLV之AES密钥密文非法",
																						29), Error30("enEdData-RsaTLV之AES密文结构非法",
																								30), Error31(
																										"enEdData-RsaTLV之结构长度校验失败",
																										31), Error32(
																												"AESTLV之AES密文版本非法",
																												32), Error33(
																														"AESTLV之密文算法标识非法",
																														33), Error34(
																																"AESTLV之加密IV非法",
																																34), Error35(
																																		"AESTLV之密文非法",
																																		35), Error36(
																																				"AESTLV之结构长度校验失败",
																																				36), Error37(
																																						"enData-TLV之ED版本号非法",
																																						37), Error38(
																																								"enData-TLV之MKID非法",
																																								38), Error39(
																																										"enData-TLV之AuthBase非法",
																																										39), Error40(
																																												"enData-TLV之ClientInfo非法",
																																												40), Error42(
																																														"enData-TLV之结构长度校验失败",
																																														42), Error45(
																																																"MKID之对称密钥不存在",
																																																45), Error46(
																																																		"MKID之获取对称密钥不存在",
																																																		46), Error47(
																																																				"计算HMAC失败用于比对hsmHMAC",
																																																				47), Error48(
																																																						"hsmHMAC校验失败",
																																																						48), Error49(
																																																								"MKID之RSA密钥不存在",
																																																								49), Error50(
																																																										"RSA解密AES密钥密文失败",
																																																										50), Error51(
																																																												"RSA解密的AES密钥去填充失败",
																																																												51), Error52(
																																																														"临时AES密钥解密失败(得到enData)",
																																																														52), Error56(
																																																																"enPubkeytmp-RsaTLV之密文版本号非法",
																																																																56), Error57(
																																																																		"enPubkeytmp-RsaTLV之公钥加密ID非法",
																																																																		57), Error58(
																																																																				"enPubkeytmp-RsaTLV之公钥临时加密算法非法",
																																																																				58), Error59(
																																																																						"enPubkeytmp-RsaTLV之AES密钥密文非法",
																																																																						59), Error60(
																																																																								"enPubkeytmp-RsaTLV之AES密文结构非法",
																																																																								60), Error61(
																																																																										"enPubkeytmp-RsaTLV之结构长度校验失败",
																																																																										61), Error62(
																																																																												"enPubkeytmp-RsaTLV之RSA密钥不存在",
																																																																												62), Error63(
																																																																														"enPubkeytmp-RsaTLV之RSA解密失败",
																																																																														63), Error64(
																																																																																"enPubkeytmp-RsaTLV之RSA解密去填充失败",
																																																																																64), Error65(
																																																																																		"enPubkeytmp-AESTLV之AES密文版本非法",
																																																																																		65), Error66(
																																																																																				"enPubkeytmp-AESTLV之密文算法标识非法",
																																																																																				66), Error67(
																																																																																						"enPubkeytmp-AESTLV之加密IV非法",
																																																																																						67), Error68(
																																																																																								"enPubkeytmp-AESTLV之密文非法",
																																																																																								68), Error69(
																																																																																										"enPubkeytmp-AESTLV之结构长度校验失败",
																																																																																										69), Error70(
																																																																																												"enPubkeytmp-AES解密失败",
																																																																																												70), Error71(
																																																																																														"HKDF之计算authkey失败",
																																																																																														71), Error72(
																																																																																																"authkey之计算HMAC失败",
																																																																																																72), Error75(
																																																																																																		"devHMAC校验失败且MKID错误次数到达上限",
																																																																																																		75), Error76(
																																																																																																				"devHMAC校验失败",
																																																																																																				76), Error77("产生临时对称密钥失败", 77), Error78("产生临时IV失败", 78), Error79("临时AES密钥加密ClientInfo", 79), Error80("客户端公钥解析失败", 80), Error81(
																																																																																																						"临时对称密钥填充失败",
																																																																																																						81), Error82("客户端公钥加密临时对称密钥失败", 82);

		private int errorCode;
		private String describe;

		ErrorCodes252(String describe, int errorCode) {
			this.describe = describe;
			this.errorCode = errorCode;
		}

		/**
		 * 根据错误码指示返回实例.
		 * 
		 * @param errorcode
		 *            错误码.
		 * @return ErrorCodesInf 对应的错误码实例.
		 */
		public static ErrorCodesInf getInstance(int errorcode) {
			// This is a linear search over the constants, and the first matching code wins. Some
			// gaps (19, 41, 43, 44, 53-55, 73, 74) are not declared here, so those codes resolve
			// through the fallback.
			ErrorCodes252[] ers = ErrorCodes252.values();
			int len = ers.length;
			for (int i = 0; i < len; i++) {
				ErrorCodes252 er = ers[i];
				if (er.errorCode == errorcode) {
					return er;
				}
			}
			// Codes outside this table are resolved by the driver-wide table.
			return Driver.ErrorCodes.getInstance(errorcode);
		}

		@Override
		public String toString() {
			return " Error [" + errorCode + "] ," + this.describe;
		}

		public int getCode() {
			return this.errorCode;
		}

		public String getDescribe() {
			return this.describe;
		}

	}

	/**
	 * 根据索引值返回索引字节数组.
	 * 
	 * @param index
	 *            索引值.
	 * @return byte[] 索引字节数组.
	 */
	private byte[] getIndex(int index) {
		// The index is formatted as 6 uppercase hex digits and then converted to 3 bytes. For
		// example, 258 becomes "000102", which gives {0x00, 0x01, 0x02}. Values above 0xFFFFFF
		// produce more digits and a longer array, and negative values format as 8 hex digits of
		// the two's-complement form.
		String indexStr = String.format("%06X", index);
		byte[] rt = Forms.hexStringToByte(indexStr);
		return rt;
	}
}
