package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import cn.torbenia.net.Communication;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

// RSA signature generation and verification, plus RSA public key import,
// each building a request buffer, sending it through the communication link and checking the reply.
public class HardLib extends BaseHardLib {

    /**
     * Builds an EW signing request. With paddingMode 2 the fixed header also carries MGFHashFlag
     * and a two-digit OAEPdata length, followed by OAEPdata and ";". The key goes last: "K" plus a
     * four-digit index, or "K9999" plus a four-digit length and the key bytes. Example: hashFlag
     * 1, paddingMode 1, 32 data bytes gives header "01010010032".
     */
    public byte[] EW_rsaGenerateSignature(int hashFlag, int paddingMode, int MGFHashFlag, byte[] OAEPdata, byte[] data,
            char keyIndexFlag, Object rsaKey) throws TAException {
        // OAEPdata and MGFHashFlag are checked only when paddingMode is 2; for other modes they
        // are never read, so they may be null.
        if (paddingMode == 2) {
            switch (MGFHashFlag) {
            case 1:
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
                // The limit is 99 because the length is sent as two decimal digits; 100 would
                // widen the field and shift every later byte.
                if (OAEPdata.length > 99) {
                    Logger.appendError("Length of parameter OAEPdata <%d> Invalid ", new Object[]{OAEPdata.length});
                    throw (new TAException("Length of parameter OAEPdata <%d> Invalid ", new Object[]{OAEPdata.length}));
                }
                break;
            default:
                Logger.appendError("Value of parameter MGFHashFlag Invalid, '1' or '2' or '5'or '6'or '7'or '8'.",
                        new Object[]{MGFHashFlag});
                throw (new TAException("Type of parameter MGFHashFlag Invalid, '1' or '2' or '5'or '6'or '7'or '8'.",
                        new Object[]{MGFHashFlag}));
            }
        }

        if (data == null) {
            Logger.appendError("Value of parameter data Invalid, cannot be null.", new Object[0]);
            throw (new TAException("Value of parameter data Invalid, cannot be null."));
        }
        // keyIndexFlag is only validated here and never written to the request.
        if (keyIndexFlag != 'K' && keyIndexFlag != ' ') {
            Logger.appendError("Value of parameter keyIndexFlag Invalid, 'K' or ' '.", new Object[0]);
            throw (new TAException("Value of parameter keyIndexFlag Invalid, 'K' or ' '."));
        }
        Bytes bytes = null;
        if (rsaKey instanceof Integer) {
            if (paddingMode == 2) {
                bytes = Driver.Commands.CommandEW.packageBuffer(new byte[][]{String.format("%02d01%02d01%02d%02d",
                        hashFlag, paddingMode, MGFHashFlag, OAEPdata.length).getBytes()});
                bytes.writeBytes(OAEPdata);
                bytes.writeString(";");
                // Data length is a four-digit decimal field, so data longer than 9999 bytes would
                // overflow the field width.
                bytes.writeString("%04d", new Object[]{data.length});
                bytes.writeBytes(data);
                bytes.writeString(";");
                // "%04d" keeps the index four characters wide; an index above 9999 or below 0
                // breaks the fixed layout.
                bytes.writeString(String.format("K%04d", (Integer) rsaKey));
            } else {
                bytes = Driver.Commands.CommandEW.packageBuffer(new byte[][]{String.format("%02d01%02d%04d",
                        hashFlag, paddingMode, data.length).getBytes(),
                    data,
                    ";".getBytes()});
                bytes.writeString(String.format("K%04d", (Integer) rsaKey));
            }
        } else if (rsaKey instanceof byte[]) {
            if (paddingMode == 2) {
                bytes = Driver.Commands.CommandEW.packageBuffer(new byte[][]{String.format("%02d01%02d01%02d%02d",
                        hashFlag, paddingMode, MGFHashFlag, OAEPdata.length).getBytes()});
                bytes.writeBytes(OAEPdata);
                bytes.writeString(";");
                bytes.writeString("%04d", new Object[]{data.length});
                bytes.writeBytes(data);
                bytes.writeString(";");
                // 9999 in the index position marks an inline key; the length that follows tells
                // the device where the key bytes end.
                bytes.appendBuffer(new byte[][]{String.format("K9999%04d", ((byte[]) rsaKey).length).getBytes(),
                    (byte[]) rsaKey});
            } else {
                bytes = Driver.Commands.CommandEW.packageBuffer(new byte[][]{String.format("%02d01%02d%04d",
                        hashFlag, paddingMode, data.length).getBytes(),
                    data,
                    ";".getBytes()});
                bytes.appendBuffer(new byte[][]{String.format("K9999%04d", ((byte[]) rsaKey).length).getBytes(),
                    (byte[]) rsaKey});
            }
        } else {
            Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.", new Object[0]);
            throw (new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'."));
        }

        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandEW.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Generate random Failed.", new Object[0]);
            throw (new TAException(Driver.ErrorCodes.getInstance(rc), "Generate random Failed."));
        }

        // The reply layout is a four-byte prefix, then a four-digit length, then the signature.
        // The remaining bytes must match that length exactly, or the reply is rejected.
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        int length = bytes.ReadInteger(4);
        byte[] ret = bytes.ReadByteArray();
        if (ret.length != length) {
            Logger.appendError("Response Buffer abnormal.", new Object[0]);
            throw (new TAException("Response Buffer abnormal."));
        }
        return ret;
    }

	/**
	 * Verifies with an EY request; the key is appended after the data as ";K" plus a four-digit
	 * index, or ";K9999" plus raw key bytes with no length field. A return code of 1 means
	 * signature mismatch and gives false; 0 gives true; any other code throws.
	 */
	public boolean rsaVerifySignature(Object rsaKey, int paddingMode, int hashFlag, byte[] data, byte[] signature)
			throws TAException {

		// Arguments verification
		if (data == null) {
			Logger.appendError("Value of parameter data Invalid, cannot be null.", new Object[0]);
			throw (new TAException("Value of parameter data Invalid, cannot be null."));
		}

		if (signature == null) {
			Logger.appendError("Value of parameter signature Invalid, cannot be null.", new Object[0]);
			throw (new TAException("Value of parameter signature Invalid, cannot be null."));
		}

		Bytes bytes = Driver.Commands.CommandEY.packageBuffer(new byte[][] { String.format("%02d01%02d%04d",
				hashFlag, paddingMode, signature.length).getBytes(), signature, ";".getBytes(),
				String.format("%04d", data.length).getBytes(), data });

		byte[] msg = null;
		if (rsaKey instanceof Integer) {
			bytes.writeString(String.format(";K%04d", (Integer) rsaKey));
			msg = bytes.getBytes();
		} else if (rsaKey instanceof byte[]) {
			bytes.appendBuffer(new byte[][] { ";K9999".getBytes(), (byte[]) rsaKey });
			msg = bytes.getBytes();
		} else {
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.", new Object[0]);
			throw (new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'."));
		}

		byte[] rsp = comm.buffSwap(msg);
		int iRC = Driver.Commands.CommandEY.checkResponse(rsp);

		if (iRC == 0) {
			return true;
		}

		if (iRC == 1) {
			Logger.appendError(Driver.ErrorCodes.getInstance(iRC), "Failed.", new Object[0]);
			return false;
		}
		Logger.appendError(Driver.ErrorCodes.getInstance(iRC), "Failed.", new Object[0]);
		throw (new TAException(Driver.ErrorCodes.getInstance(iRC), "Failed."));
	}

	/**
	 * Imports a public key under the given index. Header "01", then the key bytes, then "K", a
	 * four-digit index and a two-hex-digit label length, then the label. Only index 9999 returns
	 * key bytes from the reply; any other index returns an empty array.
	 */
	public byte[] importRSAKey(byte[] publicKey, int keyIndex, String keyHeader) throws TAException {
		if (publicKey == null) {
			Logger.appendError("Value of parameter publicKey Invalid, cannot be null.", new Object[0]);
			throw (new TAException("Value of parameter publicKey Invalid, cannot be null."));
		}

		// A null keyHeader sends length "00" and no label. The label is measured in GBK bytes, not
		// characters, so it must be at most 255 bytes to fit the two hex digits.
		byte[] keyLable = new byte[0];
		try {
			if (keyHeader != null) {
				keyLable = keyHeader.getBytes("GBK");
			}
		} catch (UnsupportedEncodingException e) {
	         Logger.appendError("Key header encoding conversion failed", new Object[0]);
	         throw (new TAException("Key header encoding conversion failed"));
	      }
		Bytes bytes = Driver.Commands.Commandes.packageBuffer(String.format("%02d", 1));
		bytes.writeBytes(publicKey);
		bytes.writeString(String.format("K%04d%02X", keyIndex, keyLable.length));
		bytes.writeBytes(keyLable);

		byte[] msg = null;
		msg = bytes.getBytes();

		byte[] rsp = comm.buffSwap(msg);
		int iRC = Driver.Commands.Commandes.checkResponse(rsp);
		if (iRC != 0) {
			Logger.appendError(Driver.ErrorCodes.getInstance(iRC), "Failed.", new Object[0]);
			throw (new TAException(Driver.ErrorCodes.getInstance(iRC), "Failed."));
		}
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		byte[] result = new byte[0];
		// Only index 9999 reads a length-prefixed key blob after the four-byte prefix.
		if (keyIndex == 9999) {
			int len = bytes.ReadInteger(4);
			result = bytes.ReadByteArray(len);
		}
		return result;
	}

	/**
	 * Same request as importRSAKey. Index 9999 is sent to one device and returns the key as a
	 * single hex string. Any other index is sent through bufferSwapAll, and the list then holds
	 * one message per device that failed; an empty list means every device succeeded.
	 */
	public ArrayList<String> importRSAKeyEx(byte[] publicKey, int keyIndex, String keyHeader) throws TAException {
		if (publicKey == null) {
			Logger.appendError("Value of parameter publicKey Invalid, cannot be null.", new Object[0]);
			throw (new TAException("Value of parameter publicKey Invalid, cannot be null."));
		}

		byte[] keyLable = new byte[0];
		try {
			if (keyHeader != null) {
				keyLable = keyHeader.getBytes("GBK");
			}
		} catch (UnsupportedEncodingException e) {
	         Logger.appendError("Key header encoding conversion failed", new Object[0]);
	         throw (new TAException("Key header encoding conversion failed"));
	      }
		Bytes bytes = Driver.Commands.Commandes.packageBuffer(String.format("%02d", 1));
		bytes.writeBytes(publicKey);
		bytes.writeString(String.format("K%04d%02X", keyIndex, keyLable.length));
		bytes.writeBytes(keyLable);

		byte[] msg = null;
		ArrayList<String> result = new ArrayList<String>();

		msg = bytes.getBytes();

		if (keyIndex == 9999) {
			byte[] rsp = comm.buffSwap(msg);
			int iRC = Driver.Commands.Commandes.checkResponse(rsp);
			if (iRC != 0) {
				Logger.appendError(Driver.ErrorCodes.getInstance(iRC), "Failed.", new Object[0]);
				throw (new TAException(Driver.ErrorCodes.getInstance(iRC), "Failed."));
			}
			bytes = new Bytes(rsp);
			bytes.setOffset(4);
			int len = bytes.ReadInteger(4);
			result.add(Forms.byteToHexString(bytes.ReadByteArray(len)));
		} else {
			ArrayList<Communication.Ret> rsp = comm.bufferSwapAll(msg);
			for (int i = 0; i < rsp.size(); i++) {
				// A first reply byte of 100 is reported as a synchronization failure for that
				// device and is not passed to checkResponse.
				if (rsp.get(i).getHsmReturn()[0] == 100) {
					result.add(rsp.get(i).getName() + " Key synchronization failed.");
				} else {
					int iRC = Driver.Commands.Commandes.checkResponse(rsp.get(i).getHsmReturn());
					// Per-device errors are collected rather than thrown, so one failing device
					// does not hide the results of the others.
					if (iRC != 0) {
						Logger.appendError(Driver.ErrorCodes.getInstance(iRC), "Failed.", new Object[0]);
						result.add("operation failed error code :" + iRC);
					}
				}
			}

		}
		return result;
	}

	/**
	 * 使用RSA公钥对签名进行验证
	 * 
	 * @param rsaKey
	 *            设备内公钥索引(Integer) 或 RSA 公钥(byte[])
	 * @param paddingMode
	 *            填充方式
	 * @param hashFlag
	 *            杂凑算法标识
	 * @param data
	 *            被签名的数据
	 * @param signature
	 *            被验证的签名数据
	 * @param keyHeader
	 *            密钥标签，按GBK编码发送，可为null
	 * @return 验证成功返回true，签名不符返回false，其他错误抛TAException异常
	 * @throws TAException
	 */
	public boolean rsaPublicVerifySignature(Object rsaKey, int paddingMode, int hashFlag, byte[] data,
			byte[] signature, String keyHeader) throws TAException {

		// Arguments verification
		if (data == null) {
			Logger.appendError("Value of parameter data Invalid, cannot be null.", new Object[0]);
			throw (new TAException("Value of parameter data Invalid, cannot be null."));
		}

		if (signature == null) {
			Logger.appendError("Value of parameter signature Invalid, cannot be null.", new Object[0]);
			throw (new TAException("Value of parameter signature Invalid, cannot be null."));
		}

		// Same layout as rsaVerifySignature but sent as the Commandey command. For an inline key,
		// a four-digit key length follows "K9999", and a label-length field always ends the
		// request.
		Bytes bytes = Driver.Commands.Commandey.packageBuffer(new byte[][] { String.format("%02d01%02d%04d",
				hashFlag, paddingMode, signature.length).getBytes(), signature, ";".getBytes(),
				String.format("%04d", data.length).getBytes(), data });

		byte[] msg = null;
		if (rsaKey instanceof Integer) {
			bytes.writeString(String.format(";K%04d", (Integer) rsaKey));
		} else if (rsaKey instanceof byte[]) {
			bytes.appendBuffer(new byte[][] { ";K9999".getBytes() });
			bytes.writeString(String.format("%04d", ((byte[]) rsaKey).length));
			bytes.writeBytes((byte[]) rsaKey);
		} else {
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.", new Object[0]);
			throw (new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'."));
		}
		if (keyHeader != null) {
			byte[] keyLable = new byte[0];
			try {
				keyLable = keyHeader.getBytes("GBK");
			} catch (UnsupportedEncodingException e) {
		         Logger.appendError("Key header encoding conversion failed", new Object[0]);
		         throw (new TAException("Key header encoding conversion failed"));
		      }
			bytes.writeString(String.format("%02X", keyLable.length));
			bytes.writeBytes(keyLable);
		} else {
			// The label length is always written, as "00" when there is no label, so the request
			// ends in the same shape either way.
			bytes.writeString(String.format("%02X", 0));
		}

		msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);
		int iRC = Driver.Commands.Commandey.checkResponse(rsp);

		if (iRC == 0) {
			return true;
		}

		// Code 1 is a signature mismatch and returns false; other nonzero codes throw.
		if (iRC == 1) {
			Logger.appendError(Driver.ErrorCodes.getInstance(iRC), "Failed.", new Object[0]);
			return false;
		}
		Logger.appendError(Driver.ErrorCodes.getInstance(iRC), "Failed.", new Object[0]);
		throw (new TAException(Driver.ErrorCodes.getInstance(iRC), "Failed."));
	}

	/***
	 * 
	 * @param hashFlag
	 *            杂凑算法标识
	 * @param paddingMode
	 *            填充模式标识，为2时同时发送掩码生成函数杂凑算法标识与OAEP数据
	 * @param MGFHashFlag
	 *            掩码生成函数杂凑算法标识，取值：1、2、5、6、7、8
	 * @param OAEPdata
	 *            待验证的OAEP数据，最大长度为99，paddingMode为2时发送
	 * @param signature
	 *            待验证签名
	 * @param data
	 *            待验证的数据
	 * @param keyIndexFlag
	 *            公钥保存方式标识（本方法未使用）
	 * @param rsaKey
	 *            公钥索引(Integer)或公钥数据(byte[])
	 * @return 验证成功返回true，签名不符返回false
	 * @throws TAException
	 */
	public boolean EY_rsaVerifySignature(int hashFlag, int paddingMode, int MGFHashFlag, byte[] OAEPdata,
			byte[] signature, byte[] data, char keyIndexFlag, 
			Object rsaKey) throws TAException {
		// MGFHashFlag and the OAEPdata length are checked whatever the paddingMode, so OAEPdata
		// must not be null even when it is not sent.
		switch (MGFHashFlag) {
		case 1:
		case 2:
		case 5:
		case 6:
		case 7:
		case 8:
			break;
		default:
			Logger.appendError("Value of parameter MGFHashFlag <%d> Invalid", new Object[] { MGFHashFlag });
			throw (new TAException("Type of parameter MGFHashFlag <%d> Invalid", new Object[] { MGFHashFlag }));
		}
		if (OAEPdata.length > 99) {
			Logger.appendError("Length of parameter OAEPdata <%d> Invalid", new Object[] { OAEPdata.length });
			throw (new TAException("Length of parameter OAEPdata <%d> Invalid", new Object[] { OAEPdata.length }));
		}
		// Arguments verification
		if (data == null) {
			Logger.appendError("Value of parameter data Invalid, cannot be null.", new Object[0]);
			throw (new TAException("Value of parameter data Invalid, cannot be null."));
		}
		if (signature == null) {
			Logger.appendError("Value of parameter signature Invalid, cannot be null.", new Object[0]);
			throw (new TAException("Value of parameter signature Invalid, cannot be null."));
		}
		Bytes bytes = null;
		byte[] msg = null;
		if (rsaKey instanceof Integer) {
			if (paddingMode == 2) {
				// paddingMode 2 puts MGFHashFlag, the two-digit OAEPdata length, OAEPdata and ";"
				// ahead of the signature. Other modes go straight from the header to the
				// four-digit signature length.
				bytes = Driver.Commands.CommandEY.packageBuffer(
						new byte[][] { String.format("%02d01%02d01%02d%02d", hashFlag, paddingMode, MGFHashFlag,
								OAEPdata.length).getBytes(),
								OAEPdata, ";".getBytes(), String.format("%04d", signature.length).getBytes(), signature,
								";".getBytes(), String.format("%04d", data.length).getBytes(), data });
				bytes.writeString(String.format(";K%04d", (Integer) rsaKey));
				msg = bytes.getBytes();
			} else {
				bytes = Driver.Commands.CommandEY.packageBuffer(
						new byte[][] { String.format("%02d01%02d", hashFlag, paddingMode).getBytes(),
								String.format("%04d", signature.length).getBytes(), signature, ";".getBytes(),
								String.format("%04d", data.length).getBytes(), data });
				bytes.writeString(String.format(";K%04d", (Integer) rsaKey));
				msg = bytes.getBytes();
			}
		} else if (rsaKey instanceof byte[]) {
			if (paddingMode == 2) {
				bytes = Driver.Commands.CommandEY.packageBuffer(
						new byte[][] { String.format("%02d01%02d01%02d%02d", hashFlag, paddingMode, MGFHashFlag,
								OAEPdata.length).getBytes(),
								OAEPdata, ";".getBytes(), String.format("%04d", signature.length).getBytes(), signature,
								";".getBytes(), String.format("%04d", data.length).getBytes(), data });
				// The inline key is sent after ";K9999" with no length field, unlike
				// EW_rsaGenerateSignature.
				bytes.appendBuffer(new byte[][] { ";K9999".getBytes(), (byte[]) rsaKey

				});

				msg = bytes.getBytes();
			} else {
				bytes = Driver.Commands.CommandEY.packageBuffer(
						new byte[][] { String.format("%02d01%02d", hashFlag, paddingMode).getBytes(),
								String.format("%04d", signature.length).getBytes(), signature, ";".getBytes(),
								String.format("%04d", data.length).getBytes(), data });
				bytes.appendBuffer(new byte[][] { ";K9999".getBytes(), (byte[]) rsaKey

				});
				msg = bytes.getBytes();
			}
		} else {
			Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.", new Object[0]);
			throw (new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'."));
		}

		byte[] rsp = comm.buffSwap(msg);
		int iRC = Driver.Commands.CommandEY.checkResponse(rsp);

		// Code 1 returns false without logging, unlike the other verify methods, which log it.
		if (iRC == 0) {
			return true;
		} else if (iRC == 1) {
			return false;
		} else {
			Logger.appendError(Driver.ErrorCodes.getInstance(iRC), "Failed.", new Object[0]);
			throw (new TAException(Driver.ErrorCodes.getInstance(iRC), "Failed."));
		}
	}

}
