package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

	// KG {KeyIndex:4d}
	public ArrayList<String> KG_readKeyInfo(int keyIndex)
			throws TAException {
		if (keyIndex < 1 || keyIndex > 2048) {
			Logger.appendError("Value of parameter keyIndex <%04d> Invalid.", new Object[]{keyIndex});
			throw new TAException("Value of parameter keyIndex <%04d> Invalid.", new Object[]{keyIndex});
		}

		Bytes sendBuff = Driver.Commands.CommandKG.packageBuffer("%04d", keyIndex);

		byte[] rec = comm.buffSwap(sendBuff.getBytes());
		int rc = Driver.Commands.CommandKG.checkResponse(rec);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}

		ArrayList<String> ret = new ArrayList<String>();
		Bytes recvBuff = new Bytes(rec);
		// The response starts with a 4-character header, which checkResponse has already
		// validated; reading begins right after it.
		recvBuff.setOffset(4);
		if (recvBuff.remainLength() < 3) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		ret.add(recvBuff.ReadString(3));
		if (recvBuff.remainLength() < 1) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		ret.add(recvBuff.ReadString(1));
		if (recvBuff.remainLength() < 16) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		ret.add(recvBuff.ReadString(16));

		// The field is preceded by a 2-digit length, so it can be at most 99 bytes.
		int len = recvBuff.ReadInteger(2);
		if (len < 0 || recvBuff.remainLength() < len) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		try {
			// The field length is counted in bytes, so the raw bytes are decoded as GBK. Reading
			// len characters instead could misalign the later fields if the text is multi-byte.
			ret.add(new String(recvBuff.ReadByteArray(len), "GBK"));
		} catch (UnsupportedEncodingException e) {
			Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage(), new Object[0]);
			throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
		}

		len = recvBuff.ReadInteger(2);
		if (len < 0 || recvBuff.remainLength() < len) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		// This reads all the remaining bytes, not just len of them. The check above only
		// guarantees that at least len bytes are left.
		ret.add(recvBuff.ReadString());

		return ret;
	}


	/**
	 * This sends the KG request to every device and returns each raw reply unparsed. Callers must
	 * check each reply's return code themselves.
	 */
	public ArrayList<Communication.Ret> KG_readKeyInfoBufferSwapAll(int keyIndex)
			throws TAException {

		if (keyIndex < 1 || keyIndex > 2048) {
			Logger.appendError("Value of parameter keyIndex <%04d> Invalid.", new Object[]{keyIndex});
			throw new TAException("Value of parameter keyIndex <%04d> Invalid.", new Object[]{keyIndex});
		}

		Bytes sendBuff = Driver.Commands.CommandKG.packageBuffer("%04d", keyIndex);

		return comm.bufferSwapAll(sendBuff.getBytes());
	}


	// KG {KeyIndex:4d}
	public ArrayList<String> KG_getKeyInfo(int keyIndex)
			throws TAException {
		if (keyIndex < 1 || keyIndex > 2048) {
			Logger.appendError("Value of parameter keyIndex <%04d> Invalid.", new Object[]{keyIndex});
			throw new TAException("Value of parameter keyIndex <%04d> Invalid.", new Object[]{keyIndex});
		}

		Bytes sendBuff = Driver.Commands.CommandKG.packageBuffer("%04d", keyIndex);
		byte[] rec = comm.buffSwap(sendBuff.getBytes());
		int rc = Driver.Commands.CommandKG.checkResponse(rec);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.", new Object[0]);
			return null;
		}

		ArrayList<String> ret = new ArrayList<String>();
		Bytes recvBuff = new Bytes(rec);
		recvBuff.setOffset(4);
		if (recvBuff.remainLength() < 3) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		ret.add(recvBuff.ReadString(3));
		if (recvBuff.remainLength() < 1) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		ret.add(recvBuff.ReadString(1));
		if (recvBuff.remainLength() < 16) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		ret.add(recvBuff.ReadString(16));

		int len = recvBuff.ReadInteger(2);
		if (len < 0 || recvBuff.remainLength() < len) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		// Unlike KG_readKeyInfo, this reads len as a string length and does not decode GBK bytes.
		// Multi-byte text in this field can shift the fields that follow it.
		ret.add(recvBuff.ReadString(len));

		len = recvBuff.ReadInteger(2);
		if (len < 0 || recvBuff.remainLength() < len) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		ret.add(recvBuff.ReadString());

		return ret;
	}

	// KF {KeyType:2d}K{KeyIndex:4d}
	public String[] KF_deleteKey(int keyType, int keyIndex)
			throws TAException {
		Bytes sendBuff = null;
		sendBuff = Driver.Commands.CommandKF.packageBuffer("%02dK%04d", keyType, keyIndex);
		byte[] rec = comm.buffSwap(sendBuff.getBytes());
		int rc = Driver.Commands.CommandKF.checkResponse(rec);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String ret[] = new String[1];
		// 返回结果
		Bytes recvBuff = new Bytes(rec);
		// This response header is only 2 characters, unlike the 4-character header used by KG and
		// KA. Whatever follows must be exactly 2 characters.
		recvBuff.setOffset(2);
		ret[0] = recvBuff.ReadString();
		if (ret[0].length() != 2) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}

	// KA {KeyType:3X}{KeyCipher:*X}{KeyCV:16X}K{KeyIndex:4d}{KeyLabel字节数:2d}{KeyLabel}
	public String[] KA_importSymKey(int keyType, String keyCipher, String keyCV, int keyIndex, String keyLabel)
			throws TAException {
		if (Driver.KeyType.hasValue(keyType) == false) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", new Object[]{keyType});
			throw new TAException("Value of parameter keyType <%d> Invalid.", new Object[]{keyType});
		}
		// The allowed cipher lengths are 16 characters, or 33/49/65, which is one prefix character
		// plus 32/48/64 hex characters.
		if (keyCipher.length() != 16 && keyCipher.length() != 33 && keyCipher.length() != 49 && keyCipher.length() != 65) {
			Logger.appendError("Length of parameter keyCipher <%s> Invalid.", new Object[]{keyCipher.length()});
			throw new TAException("Length of parameter keyCipher <%s> Invalid.", new Object[]{keyCipher.length()});
		}
		if (keyCV.length() != 16) {
			Logger.appendError("Length of parameter keyCV <%s> Invalid.", new Object[]{keyCV.length()});
			throw new TAException("Length of parameter keyCV <%s> Invalid.", new Object[]{keyCV.length()});
		}
		if (keyIndex < 1 || keyIndex > 2048) {
			Logger.appendError("Value of parameter keyIndex <%d> Invalid.", new Object[]{keyIndex});
			throw new TAException("Value of parameter keyIndex <%d> Invalid.", new Object[]{keyIndex});
		}
		// This check counts characters, while the length field below counts GBK bytes. A
		// 16-character label can therefore produce a length above 16.
		if(keyLabel.length() > 16) {
			Logger.appendError("Length of parameter keyLabel <%s> Invalid.", new Object[]{keyLabel.length()});
			throw new TAException("Length of parameter keyLabel <%s> Invalid.", new Object[]{keyLabel.length()});
		}

		Bytes sendBuff = null;
		try {
			// The length field must match the bytes written on the next line. Both calls encode
			// with GBK, so they stay in step.
			sendBuff = Driver.Commands.CommandKA.packageBuffer("%03X%s%sK%04d%02d", keyType, keyCipher, keyCV,
					keyIndex, keyLabel.getBytes("GBK").length);
			sendBuff.writeBytes(keyLabel.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage(), new Object[0]);
			throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
		}
		ArrayList<byte[]> rec = comm.bufferSwap2All(sendBuff.getBytes());
		String[] ret = new String[rec.size()];

		for (int i = 0; i < rec.size(); i ++) {
			int rc = Driver.Commands.CommandKA.checkResponse(rec.get(i));
			if (rc != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.", new Object[0]);
				throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
			}
			Bytes receiveBuff = new Bytes(rec.get(i));
			receiveBuff.setOffset(4);
			ret[i] = receiveBuff.ReadString();
			if (ret[i].length() != 16) {
				Logger.appendError("Response Buffer abnormal.", new Object[0]);
				throw new TAException("Response Buffer abnormal.");
			}
		}
		return ret;
	}

	// KA {KeyType:3X}{KeyCipher:*X}{KeyCV:16X}K{KeyIndex:4d}{KeyLabel字节数:2d}{KeyLabel}
	public String KA_importSymKey(int keyType, String keyCipher, String keyCV, int keyIndex, String keyLabel, String host)
			throws TAException {
		if (Driver.KeyType.hasValue(keyType) == false) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", new Object[]{keyType});
			throw new TAException("Value of parameter keyType <%d> Invalid.", new Object[]{keyType});
		}
		if (keyCipher.length() != 16 && keyCipher.length() != 33 && keyCipher.length() != 49 && keyCipher.length() != 65) {
			Logger.appendError("Length of parameter keyCipher <%s> Invalid.", new Object[]{keyCipher.length()});
			throw new TAException("Length of parameter keyCipher <%s> Invalid.", new Object[]{keyCipher.length()});
		}
		if (keyCV.length() != 16) {
			Logger.appendError("Length of parameter keyCV <%s> Invalid.", new Object[]{keyCV.length()});
			throw new TAException("Length of parameter keyCV <%s> Invalid.", new Object[]{keyCV.length()});
		}
		if(keyLabel.length() > 16) {
			Logger.appendError("Length of parameter keyLabel <%s> Invalid.", new Object[]{keyLabel.length()});
			throw new TAException("Length of parameter keyLabel <%s> Invalid.", new Object[]{keyLabel.length()});
		}

		Bytes sendBuff = null;
		try {
			sendBuff = Driver.Commands.CommandKA.packageBuffer("%03X%s%sK%04d%02d", keyType, keyCipher, keyCV,
					keyIndex, keyLabel.getBytes("GBK").length);
			sendBuff.writeBytes(keyLabel.getBytes("GBK"));
		} catch (UnsupportedEncodingException e) {
			Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage(), new Object[0]);
			throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
		}
		byte[] rec = comm.buffSwap(host, sendBuff.getBytes());
		int rc = Driver.Commands.CommandKA.checkResponse(rec);
		if (rc != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.", new Object[0]);
			throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		Bytes receiveBuff = new Bytes(rec);
		receiveBuff.setOffset(4);
		String check = receiveBuff.ReadString();
		if (check.length() != 16) {
			Logger.appendError("Response Buffer abnormal.", new Object[0]);
			throw new TAException("Response Buffer abnormal.");
		}
		return check;
	}


	// KA {KeyType:3X}{KeyCipher:*X}{KeyCV:16X}K{KeyIndex:4d}{KeyLabel长度:2d}{KeyLabel}
	public  String[] KA_importSymKey_SwapAll(int keyType, String keyCipher, String keyCV, int keyIndex, String keyLabel)
			throws TAException {
		if (Driver.KeyType.hasValue(keyType) == false) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", new Object[]{keyType});
			throw new TAException("Value of parameter keyType <%d> Invalid.", new Object[]{keyType});
		}
		// 密钥密文
		if (keyCipher.length() != 16 && keyCipher.length() != 33 && keyCipher.length() != 49 && keyCipher.length() != 65) {
			Logger.appendError("Length of parameter keyCipher <%s> Invalid.", new Object[]{keyCipher.length()});
			throw new TAException("Length of parameter keyCipher <%s> Invalid.", new Object[]{keyCipher.length()});
		}
		if (keyCV.length() != 16) {
			Logger.appendError("Length of parameter keyCV <%s> Invalid.", new Object[]{keyCV.length()});
			throw new TAException("Length of parameter keyCV <%s> Invalid.", new Object[]{keyCV.length()});
		}
		if (keyIndex < 1 || keyIndex > 2048) {
			Logger.appendError("Value of parameter keyIndex <%d> Invalid.", new Object[]{keyIndex});
			throw new TAException("Value of parameter keyIndex <%d> Invalid.", new Object[]{keyIndex});
		}
		if(keyLabel.length() > 16) {
			Logger.appendError("Length of parameter keyLabel <%s> Invalid.", new Object[]{keyLabel.length()});
			throw new TAException("Length of parameter keyLabel <%s> Invalid.", new Object[]{keyLabel.length()});
		}

		Bytes sendBuff = null;
			// The label length here is its character count, not its GBK byte length. Non-ASCII
			// labels can therefore send a length that does not match the bytes written.
			sendBuff = Driver.Commands.CommandKA.packageBuffer("%03X%s%sK%04d%02d%s", keyType, keyCipher, keyCV,
					keyIndex, keyLabel.length(), keyLabel);

		Bytes receiveBuff = null;
		byte[] msg = sendBuff.getBytes();

		// The result array has one slot per configured device, in getHsms() order.
		int devices = comm.getHsms().length;

		String[] checkValue = new String[devices];

		// 逐台设备导入，失败的设备以错误码代替校验值
		for(int i = 0; i < devices; i++){
			byte[] rec = comm.buffSwap(comm.getHsms()[i].getHost(), msg);
			int rc = Driver.Commands.CommandKA.checkResponse(rec);
			if(rc != 0)
			{
				Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed. Ip:"+comm.getHsms()[i].getHost()+",Please check !", new Object[0]);
				System.err.println(Driver.ErrorCodes.getInstance(rc)+" Failed. Ip:"+comm.getHsms()[i].getHost()+",Please check !");
				checkValue[i] = rc+"";
			}
			else
			{
				receiveBuff = new Bytes(rec);
				receiveBuff.setOffset(4);
				checkValue[i] = receiveBuff.ReadString();
				if (checkValue[i].length() != 16) {
					Logger.appendError("Response Buffer abnormal.", new Object[0]);
					throw new TAException("Response Buffer abnormal.");
				}
			}

		}

		return checkValue;
	}

	// KA {KeyType:3X}{KeyCipher:*X}{KeyCV:16X}K{KeyIndex:4d}{KeyLabel字节数:2d}{KeyLabel}
	public ArrayList<String> KA_importSymKey_SwapAllEx(int keyType, String keyCipher, String keyCV, int keyIndex, String keyLabel)
			throws TAException {
		if (Driver.KeyType.hasValue(keyType) == false) {
			Logger.appendError("Value of parameter keyType <%d> Invalid.", new Object[]{keyType});
			throw new TAException("Value of parameter keyType <%d> Invalid.", new Object[]{keyType});
		}
		if (keyCV.length() != 16) {
			Logger.appendError("Length of parameter keyCV <%s> Invalid.", new Object[]{keyCV.length()});
			throw new TAException("Length of parameter keyCV <%s> Invalid.", new Object[]{keyCV.length()});
		}
		if (keyIndex < 1 || keyIndex > 2048) {
			Logger.appendError("Value of parameter keyIndex <%d> Invalid.", new Object[]{keyIndex});
			throw new TAException("Value of parameter keyIndex <%d> Invalid.", new Object[]{keyIndex});
		}
		if(keyLabel != null && keyLabel.length() > 16) {
			Logger.appendError("Length of parameter keyLabel <%s> Invalid.", new Object[]{keyLabel.length()});
			throw new TAException("Length of parameter keyLabel <%s> Invalid.", new Object[]{keyLabel.length()});
		}

		// This defaults to zero bytes, so a null label still produces a valid "00" length field.
		byte[] keyLableTemp = new byte[0];
		try {
			if(keyLabel != null){
				keyLableTemp = keyLabel.getBytes("GBK");
			}
		} catch (UnsupportedEncodingException e) {
			Logger.appendError("Key header encoding conversion failed", new Object[0]);
			throw new TAException("Key header encoding conversion failed");
		}


		Bytes sendBuff = null;
			sendBuff = Driver.Commands.CommandKA.packageBuffer("%03X%s%sK%04d%02d", keyType, keyCipher, keyCV, keyIndex, keyLableTemp.length);
			sendBuff.writeBytes(keyLableTemp);

		ArrayList<Communication.Ret> rec = comm.bufferSwapAll(sendBuff.getBytes());

		ArrayList<String> result = new ArrayList<String>();

		for(int i= 0;i < rec.size();i++){

			// 首字节为 'd' 表示该设备未能完成交换
			if(rec.get(i).getHsmReturn()[0] == 'd'){
				result.add(rec.get(i).getName()+" Key synchronization failed");
			}else{
				int checkSum=Driver.Commands.CommandKA.checkResponse(rec.get(i).getHsmReturn());
				if(checkSum != 0){
					Logger.appendError(Driver.ErrorCodes.getInstance(checkSum), "Failed.", new Object[0]);
					result.add("operation failed error code :"+checkSum);
				}
			}
		}
		return result;
	}
}
