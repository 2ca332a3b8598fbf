package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Session;

import java.io.UnsupportedEncodingException;

public class HardLib extends BaseHardLib {

	/**
	 * 密钥导出(Command A8)
	 * 
	 * @param keyType
	 *            密钥类型(可以参考Driver类KeyType中指定的常量)
	 * @param zmkKey
	 *            用来加密导出密钥的密钥。可以用int类型的数字表示索引K####，也可以用String表示属性密钥。为了防止传递参数错误，请选择正确的参数类型。
	 * @param encKeyByLmk
	 *            LMK加密的密钥，可以用int类型的数字表示索引K####，也可以用String表示属性密钥。为了防止传递参数错误，请选择正确的参数类型。
	 * @param keyFlag
	 *            密钥属性标志
	 * @return [zmkEncKey, KCV]，依次存放ZMK加密指定密钥、该密钥的KCV
	 * @throws TAException
	 */
	public String[] exportWorkKey_A8(int keyType, Object zmkKey, Object encKeyByLmk, char keyFlag) throws TAException {
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		String zmkKeyStr = null;
		if (zmkKey instanceof Integer) {
			// An int selects a stored key, and only indexes 1 to 2048 are accepted. The index is
			// zero-padded, so 7 becomes "K0007". A String is passed through unchecked, and any
			// other type, including null, is rejected.
			if ((int) zmkKey > 2048 || (int) zmkKey < 1) {
				Logger.appendError("Value of parameter zmkKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter zmkKeyIndex Invalid, between '1' and '2048'");
			}
			zmkKeyStr = String.format("K%04d", (int) zmkKey);
		} else if (zmkKey instanceof String) {
			zmkKeyStr = (String) zmkKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		String encKeyByLmkStr = null;
		if (encKeyByLmk instanceof Integer) {
			if ((int) encKeyByLmk > 2048 || (int) encKeyByLmk < 1) {
				Logger.appendError("Value of parameter encKeyByLmkIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter encKeyByLmkIndex Invalid, between '1' and '2048'");
			}
			encKeyByLmkStr = String.format("K%04d", (int) encKeyByLmk);
		} else if (encKeyByLmk instanceof String) {
			encKeyByLmkStr = (String) encKeyByLmk;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		// The key type is written as three uppercase hex digits, so 0x0A becomes "00A". The format
		// relies on the KeyType check above to keep the type within three digits.
		Bytes bytes = Driver.Commands.CommandA8.packageBuffer("%03X%s%s%c", keyType, zmkKeyStr, encKeyByLmkStr, keyFlag);
		byte[] msg = bytes.getBytes();
		// 下面开始执行互动
		byte[] rsp = comm.buffSwap(msg);
		// 校验应答报文
		int rc = Driver.Commands.CommandA8.checkResponse(rsp);
		if (0 != rc) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// The response has a 4-character header; everything after it except the trailing 16
		// characters is the key under the ZMK, and those last 16 characters are the KCV. A
		// 52-character response gives a 32-character key and a 16-character KCV.
		ret[0] = bytes.ReadString(bytes.remainLength() - 16);
		if (null == ret[0]) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		// A null ret[0] is already rejected above, so this condition only rejects a key check
		// value that is not exactly 16 characters.
		if (null == ret[0] || ret[1].length() != 16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * 密钥导入(Command A6)
	 * 
	 * @param keyType
	 *            密钥类型
	 * @param zmkKey
	 *            用来加密导入密钥的密钥。可以用int类型的数字表示索引K####，也可以用String表示属性密钥。为了防止传递参数错误，请选择正确的参数类型。
	 * @param encKeyByZmk
	 *            Zmk加密的密钥，可以用int类型的数字表示索引K####，也可以用String表示属性密钥。为了防止传递参数错误，请选择正确的参数类型。
	 * @param keyFlag
	 *            密钥属性标志
	 * @param keyStorFlag
	 *            密钥存储标志，'K'存储，其他值不存储
	 * @param keyIndex
	 *            密钥索引（密钥存储标志为'K'时用1-2048）
	 * @param keyLabel
	 *            密钥标签（密钥存储标志为'K'时用，最长16个字符）
	 * @return [lmkEncKey, KCV],依次存放LMK加密指定密钥、该密钥的KCV
	 * @throws TAException
	 */
	public String[] importWorkKey_A6(int keyType, Object zmkKey, Object encKeyByZmk, char keyFlag, char keyStorFlag,
			int keyIndex, String keyLabel) throws TAException {
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		String zmkKeyStr = null;
		if (zmkKey instanceof Integer) {
			if ((int) zmkKey > 2048 || (int) zmkKey < 1) {
				Logger.appendError("Value of parameter zmkKeyIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter zmkKeyIndex Invalid, between '1' and '2048'");
			}
			zmkKeyStr = String.format("K%04d", (int) zmkKey);
		} else if (zmkKey instanceof String) {
			zmkKeyStr = (String) zmkKey;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		String encKeyByZmkStr = null;
		if (encKeyByZmk instanceof Integer) {
			if ((int) encKeyByZmk > 2048 || (int) encKeyByZmk < 1) {
				Logger.appendError("Value of parameter encKeyByZmkIndex Invalid, between '1' and '2048'");
				throw new TAException("Value of parameter encKeyByZmkIndex Invalid, between '1' and '2048'");
			}
			encKeyByZmkStr = String.format("K%04d", (int) encKeyByZmk);
		} else if (encKeyByZmk instanceof String) {
			encKeyByZmkStr = (String) encKeyByZmk;
		} else {
			Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
			throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
		}
		if ('K' == keyStorFlag) {
			if (keyIndex > 2048 || keyIndex < 1) {
				Logger.appendError("Value of parameter keyIndex <%d> Invalid.", keyIndex);
				throw new TAException("Value of parameter keyIndex <%d> Invalid.", keyIndex);
			}
			// keyLabel must be non-null when the storage flag is 'K', otherwise this line throws
			// NullPointerException. For any other flag, keyIndex and keyLabel are neither checked
			// nor sent.
			if (keyLabel.length() > 16) {
				Logger.appendError("Value of parameter keyLabel <%s> Invalid.", keyLabel);
				throw new TAException("Value of parameter keyLabel <%s> Invalid.", keyLabel);
			}
		}
		Bytes bytes = null;
		if ('K' == keyStorFlag) {
			try {
				// The label length is written as two decimal digits counting GBK bytes, not
				// characters. A 16-character Chinese label takes 32 bytes and writes "32". A label
				// longer than 99 bytes would not fit in the two digits, but the 16-character limit
				// above keeps it at 32 bytes or fewer.
				bytes = Driver.Commands.CommandA6.packageBuffer("%03X%s%s%c%c%04d%02d", keyType, zmkKeyStr,
						encKeyByZmkStr, keyFlag, keyStorFlag, keyIndex, keyLabel.getBytes("GBK").length);
				bytes.writeBytes(keyLabel.getBytes("GBK"));
			} catch (UnsupportedEncodingException e) {
				Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
				throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
			}
		} else {
			bytes = Driver.Commands.CommandA6.packageBuffer("%03X%s%s%c", keyType, zmkKeyStr, encKeyByZmkStr, keyFlag);
		}
		byte[] msg = bytes.getBytes();
		// 下面开始执行互动
		byte[] rsp = comm.buffSwap(msg);
		// 校验应答报文
		int rc = Driver.Commands.CommandA6.checkResponse(rsp);
		if (0 != rc) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		ret[0] = bytes.ReadString(bytes.remainLength() - 16);
		if (null == ret[0]) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if (null == ret[1] || ret[1].length() != 16) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * 加载打印格式(Command PA)
	 * 
	 * @param data
	 *            打印格式
	 * @return [result]，存放应答结果
	 * @throws TAException
	 */
	public String[] loadPrintFormat_PA(String data) throws TAException {
		// A null data argument throws NullPointerException here instead of a TAException. An empty
		// string is rejected.
		if (0 == data.length()) {
			Logger.appendError("Value of parameter data <%s> Invalid.", data);
			throw new TAException("Value of parameter data <%s> Invalid.", data);
		}
		Bytes bytes = Driver.Commands.CommandPA.packageBuffer("%s", data);
		byte[] msg = bytes.getBytes();
		// 下面开始执行互动
		byte[] rsp = comm.buffSwap(msg);
		// 校验应答报文
		int rc = Driver.Commands.CommandPA.checkResponse(rsp);
		if (0 != rc) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		// After skipping 2 characters, the remainder of the response must be exactly 2 characters
		// long.
		bytes.setOffset(2);
		String[] ret = new String[1];
		ret[0] = bytes.ReadString();
		if (null == ret[0] || ret[0].length() != 2) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	/**
	 * 印刷指定密钥成分(Command NF)
	 * 
	 * @param keyType
	 *            密钥类型(可以参考Driver类KeyType中指定的常量)
	 * @param cipherByLmk
	 *            LMK加密的密钥（密文）
	 * @param printFields
	 *            打印域
	 * @return 应答中的8个字符
	 * @throws TAException
	 */
	public String NF_printKeyLetter(int keyType, String cipherByLmk, String... printFields) throws TAException {
		// A null cipherByLmk is rejected with a TAException. printFields entries are not checked,
		// so a null element is written as whatever Bytes.writeString makes of it.
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		if (cipherByLmk == null) {
			Logger.appendError("Value of parameter cipherByLmk <null> Invalid.");
			throw new TAException("Value of parameter cipherByLmk <null> Invalid.");
		}
		Bytes bytes = Driver.Commands.CommandNF.packageBuffer("%03X%s", keyType, cipherByLmk);
		// Fields are joined with ';', with none after the last one. Passing ("a","b") writes
		// "a;b", and passing no fields writes nothing after the ciphertext.
		for (int i = 0; i < printFields.length; i++) {
			if (i + 1 == printFields.length) {
				bytes.writeString("%s", printFields[i]);
			} else {
				bytes.writeString("%s", printFields[i]);
				bytes.writeString("%c", ';');
			}
		}
		byte[] msg = bytes.getBytes();
		// 打开会话
		Session s = comm.openSession();
		// 发送命令
		s.bufferWrite(msg);
		// 读取应答
		byte[] rsp = s.bufferRead();
		String ret = null;
		//校验应答报文
		int rc = Driver.Commands.CommandNF.checkResponse(rsp);
		if(0 != rc){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		// The first response is expected to hold exactly 8 characters after a 4-character header.
		// The method returns these 8 characters only if the second response also passes its check.
		bytes.setOffset(4);
		ret = bytes.ReadString();
		if(null == ret || ret.length() != 8){
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// The NF command gets two responses on the same session. This second read takes the
		// follow-up reply, which is checked against CommandNFr. The session is closed only after
		// both reads.
		rsp = s.bufferRead();
		//关闭会话
		comm.closeSession(s);
		//校验应答报文
		rc = Driver.Commands.CommandNFr.checkResponse(rsp);
		if(0 != rc){
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		return ret;
	}

	/**
	 * 打印密钥(Command A2)，打印域之间以';'分隔
	 * 
	 * @param keyType
	 *            密钥类型(可以参考Driver类KeyType中指定的常量)
	 * @param keyFlag
	 *            密钥属性标志
	 * @param printFields
	 *            打印域
	 * @return 依次存放A2应答的前两个字段、其后8个字符，以及后续应答（AY）的2个字符
	 * @throws Exception
	 */
	public String[] printKey_A2(int keyType, char keyFlag, String... printFields) throws Exception {
		if (!Driver.KeyType.hasValue(keyType)) {
			Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
			throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
		}
		StringBuilder strb = new StringBuilder();
		for (String arg : printFields) {
			strb.append(arg + ";");
		}
		// This drops the trailing ';' added in the loop. With no print fields the builder is
		// empty, and deleteCharAt(-1) throws StringIndexOutOfBoundsException.
		strb.deleteCharAt(strb.length() - 1);
		Bytes bytes = Driver.Commands.CommandA2.packageBuffer("%03X%c%s", keyType, keyFlag, strb);
		int rc = 0;
		byte[] msg = bytes.getBytes();
		// A failed check or an abnormal buffer throws before closeSession is reached, which leaves
		// the session open.
		Session s = comm.openSession();
		// 发送命令
		s.bufferWrite(msg);
		// 读取应答
		byte[] rsp = s.bufferRead();
		String[] ret = new String[4];
		// 校验应答报文
		rc = Driver.Commands.CommandA2.checkResponse(rsp);
		if (0 != rc) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(2);
		ret[0] = bytes.ReadString(2);
		if (null == ret[0] || ret[0].length() != 2) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// The middle field takes all but the last 8 characters. Only lengths of 16, 33 or 49 are
		// accepted, and the trailing 8 characters become ret[2].
		ret[1] = bytes.ReadString(bytes.remainLength() - 8);
		if (null == ret[1] || (ret[1].length() != 16 && ret[1].length() != 33 && ret[1].length() != 49)) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[2] = bytes.ReadString();
		if (null == ret[2] || ret[2].length() != 8) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// A second response is read only when the first field is "00". Otherwise rsp still holds
		// the A2 response, and that is what gets checked against CommandAY below.
		if ("00".equals(ret[0])) {
			rsp = s.bufferRead();
		}
		// 关闭会话
		comm.closeSession(s);
		// 校验应答报文
		rc = Driver.Commands.CommandAY.checkResponse(rsp);
		if (0 != rc) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(2);
		ret[3] = bytes.ReadString(2);
		// This check tests ret[0], which was already validated, so ret[3] is returned without a
		// length check.
		if (null == ret[0] || ret[0].length() != 2) {
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

}
