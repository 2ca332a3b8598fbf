package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {
    /**
     * 软算法块数据解密.
     *
     * @param encFlag
     *            加密标志, 非0时需要iv.
     * @param data
     *            数据块列表.
     * @return 解密结果.
     * @throws TAException
     *             函数产生TA异常时抛出.
     */
    public ArrayList<byte[]> SW_blocksDecrypt(int encFlag, int keyType, Object key, String deriveFactor,
                                              int sessionKeyFlag, String sessionKeyFactor, int paddingFlag, String iv, ArrayList<byte[]> data)
            throws TAException {
        // Sized to the block count. A null data list fails here, before any parameter check.
        ArrayList<byte[]> result = new ArrayList<byte[]>(data.size());
        // 参数检测
        switch (encFlag) {// 加密标志
            case 0:
                break;
            case 1:
            // Flags 1 and 2 fall through to case 3 on purpose, so every nonzero encFlag needs an
            // iv, and the iv is appended to the request further down.
            case 2:

            case 3:
                if (iv == null) {
                    Logger.appendError("Value of parameter iv <null> Invalid when encFlag=%d", encFlag);
                    throw new TAException("Value of parameter iv <null> Invalid when encFlag=%d", encFlag);
                }
                break;
            default:
                Logger.appendError("Value of parameter encFlag <%d> Invalid.", encFlag);
                throw new TAException("Value of parameter encFlag <%d> Invalid.", encFlag);
        }

        if (!Driver.KeyType.hasValue(keyType)) { // 密钥类型
            Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
            throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
        }

        String keyStr = null;
        if (key instanceof Integer) { //密钥标识
            // A numeric key is an index from 1 to 2048, sent as "K" plus 4 digits. For example, 5
            // becomes "K0005". A String is sent unchanged.
            if (((Integer) key) > 2048 || ((Integer) key) < 1) {
                Logger.appendError("Value of parameter key Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter key Invalid, between '1' and '2048'");
            } else
                keyStr = String.format("K%04d", (Integer) key);
        } else if (key instanceof String) {
            keyStr = (String) key;
        } else {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
        }

        int deriveTimes = 0;
        if (deriveFactor != null) {
            // Each derivation step takes 32 characters of deriveFactor, so the count is length /
            // 32. For example, 64 characters give 2 steps and 256 give 8. Lengths that are not a
            // multiple of 32, or above 256, are rejected.
            deriveTimes = deriveFactor.length() / 32;
            if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) //数据长度时32就要1次  0就要0次
            {
                Logger.appendError("Length of deriveFactor <%d> Invalid.",
                        deriveFactor.length());
                throw new TAException("Length of deriveFactor <%d> Invalid.",
                        deriveFactor.length());
            }
        } else
            deriveFactor = "";

        // The sessionKeyFlag decides the factor. Flags 0, 3 and 4 discard any caller factor and
        // send nothing. Flag 1 needs exactly 16 characters. Flags 2 and 5 need exactly 32.
        switch (sessionKeyFlag) {
            case 0:
                sessionKeyFactor = "";
                break;
            case 1:
                if (sessionKeyFactor == null) {
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                            sessionKeyFlag);
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                            sessionKeyFlag);
                } // 密钥因子
                if (sessionKeyFactor.length() != 16) {
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                            sessionKeyFactor.length(), sessionKeyFlag);
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                            sessionKeyFactor.length(), sessionKeyFlag);
                }
                break;
            case 2:
                if (sessionKeyFactor == null) {
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                            sessionKeyFlag);
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                            sessionKeyFlag);
                } // 密钥因子
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                            sessionKeyFactor.length(), sessionKeyFlag);
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                            sessionKeyFactor.length(), sessionKeyFlag);
                }
                break;
            case 3:
                sessionKeyFactor = "";
                break;
            case 4:
                sessionKeyFactor = "";
                break;
            case 5:
                if (sessionKeyFactor == null) {
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                            sessionKeyFlag);
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                            sessionKeyFlag);
                } // 密钥因子
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError("Length of parameter sessionKeyFactor.length() <%d> Invalid when sessionKeyFlag=%d",
                            sessionKeyFactor.length(), sessionKeyFlag);
                    throw new TAException("Length of parameter sessionKeyFactor.length() <%d> Invalid when sessionKeyFlag=%d",
                            sessionKeyFactor.length(), sessionKeyFlag);
                }
                break;
            default:
                Logger.appendError("Value of parameter sessionKeyFlag <%d> Invalid.",
                        sessionKeyFlag);
                throw new TAException("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag);
        }

        if (data.size() < 0 || data.size() > 4096) {
            Logger.appendError("Value of parameter data.size() <%d> Invalid.", data.size());
            throw new TAException("Value of parameter data.size() <%d> Invalid.", data.size());
        }

        // 数据转换
        Bytes bytes = Driver.Commands.CommandSW.packageBuffer("1%02X%03X%s%02X%s%02X%s%02X%02d", encFlag, keyType, keyStr, deriveTimes, deriveFactor, sessionKeyFlag, sessionKeyFactor, paddingFlag, data.size());
        // Each block goes out as a 4-hex-digit byte length followed by its raw bytes. For example,
        // a 16-byte block is prefixed with "0010".
        for (byte[] b : data) {
            bytes.writeString(String.format("%04X", b.length));
            bytes.writeBytes(b);
        }
        // The iv comes after all blocks and only when encFlag is nonzero, matching the check at
        // the top.
        if (encFlag != 0) {
            bytes.writeString(iv);
        }

        // 交互

        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);

        // 回应数据解析
        int rc = Driver.Commands.CommandSW.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        // The first 4 bytes of the response are skipped before the block list is read.
        bytes.skipBytes(4);
        // The response holds one block per request block, in the same order. Each is a 4-hex-digit
        // length followed by that many bytes, so result index i matches data index i.
        for (int i = 0; i < data.size(); i++) {
            int length = bytes.ReadInteger(4, 16);
            if (length < 0) {
                Logger.appendError("Response Buffer abnormal.");
                throw new TAException("Response Buffer abnormal.");
            }
            byte[] ret = bytes.ReadByteArray(length);
            if (ret.length < 0) {
                Logger.appendError("Response Buffer abnormal.");
                throw new TAException("Response Buffer abnormal.");
            }
            result.add(ret);
        }
        return result;
    }

    /**
     * Derives one key per entry, pairing dstTypes and dstAlgs by index. Returns one two-element
     * String array per derived key, in request order.
     */
    public ArrayList<String[]> F9_kdf(int srcKeyType, Object srcKey, int hashAlg, byte[] shareInfo, ArrayList<Integer> dstTypes, ArrayList<Character> dstAlgs) throws TAException {
        int cnt = 0;
        // 入参检测
        if (dstTypes.size() != dstAlgs.size()) {
            Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Size of parameter dstTypes & dstAlgs not equal");
            throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Size of parameter dstTypes & dstAlgs not equal");
        } else
            cnt = dstTypes.size();
        // srcKeyType is sent as 3 hex digits, hence the limit of 0 to 4095.
        if (srcKeyType < 0 || srcKeyType > 4095) {
            Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcKeyType=<%X>.", srcKeyType);
            throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter srcKeyType=<%X>.", srcKeyType);
        }
        String srcKeyStr = null;
        if (srcKey instanceof Integer) {
            if (((Integer) srcKey) > 2048 || ((Integer) srcKey) < 1) {
                Logger.appendError("Value of parameter srcKey <%d> Invalid, between '1' and '2048'", srcKey);
                throw new TAException("Value of parameter srcKey <%d> Invalid, between '1' and '2048'", srcKey);
            } else {
                srcKeyStr = String.format("K%04d", (Integer) srcKey);
            }
        } else if (srcKey instanceof String) {
            srcKeyStr = (String) srcKey;
        } else {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
        }
        // hashAlg is sent as 2 decimal digits, hence 0 to 99.
        if (hashAlg < 0 || hashAlg > 99) {
            Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter hashAlg=<%X>.", hashAlg);
            throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter hashAlg=<%X>.", hashAlg);
        }
        // shareInfo must not be null. Its length is sent as 4 decimal digits and capped at 4096
        // bytes. An empty array is accepted and sent with length 0000.
        if (shareInfo == null || shareInfo.length > 4096) {
            int shareInfoLength = shareInfo == null ? 0 : shareInfo.length;
            Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "Value of parameter shareInfo <%d> Invalid.", shareInfoLength);
            throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER, "Value of parameter shareInfo <%d> Invalid.", shareInfoLength);
        }

        // 数据转换
        Bytes bytes = null;
        bytes = Driver.Commands.CommandF9.packageBuffer("%03X%s%02d%04d", srcKeyType, srcKeyStr, hashAlg, shareInfo.length);
        bytes.appendBuffer(shareInfo);
        // The derived-key count is written in decimal right after shareInfo. Each key then adds a
        // 3-hex-digit type and one algorithm character.
        bytes.writeString("%02d", cnt);
        for (int i = 0; i < cnt; i++) {
            bytes.writeString("%03X%c", dstTypes.get(i).intValue(), dstAlgs.get(i).charValue());
        }
        // 交互

        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);

        // 回应数据解析
        int rc = Driver.Commands.CommandF9.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.skipBytes(4);
        ArrayList<String[]> ret = new ArrayList<String[]>();
        for (int i = 0; i < cnt; i++) {
            // Response field widths are not sent back, so they are computed from each requested
            // algorithm. The key field is twice the key byte length plus one character, and it is
            // followed by a fixed 16-character field. For a 16-byte key that is 33 characters,
            // then 16.
            int leng = KeyUtil.keyAlg.getKeyLength(dstAlgs.get(i));
            String[] k = new String[2];
            k[0] = bytes.ReadString(leng * 2 + 1);
            k[1] = bytes.ReadString(16);
            ret.add(k);
        }

        return ret;
    }

    /**
     * Sends the TKKey reference, the 32-character cipher and the OPK reference in a single SG
     * request, and returns the bytes that follow the 4-byte response header.
     */
    public byte[] SG_generateOPc(int TKKeyType, Object TKKey, String cipher, Object OPK) throws TAException {
        String keyStr = null;
        String OPKStr = null;
        if (TKKey instanceof Integer) {
            // A numeric TKKey must be from 1 to 2048 and is sent as "K" plus 4 digits. A numeric
            // OPK below is formatted the same way without a range check.
            if (((Integer) TKKey) < 1 || (int) TKKey > 2048) {
                Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter TKKey <%d> Invalid, between '1' and '2048'", TKKey);
                throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter TKKey <%d> Invalid, between '1' and '2048'", TKKey);
            } else
                keyStr = String.format("K%04d", TKKey);
        } else if (TKKey instanceof String) {
            keyStr = (String) TKKey;
        } else {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
        }
        // cipher must be exactly 32 characters. A null cipher throws before any request is built.
        if (cipher.length() != 32) {
            Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter cipher.length() <%d> Invalid", cipher.length());
            throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter cipher.length() <%d> Invalid", cipher.length());
        }
        if (OPK instanceof Integer) {
            OPKStr = String.format("K%04d", OPK);
        } else if (OPK instanceof String) {
            OPKStr = String.format("%s", (String) OPK);
        }

        Bytes bytes = Driver.Commands.CommandSG.packageBuffer("%03X%s%s%s", TKKeyType, keyStr, cipher, OPKStr);

        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);

        // 回应数据解析
        int rc = Driver.Commands.CommandSG.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        byte[] result = bytes.ReadByteArray();
        if (result.length < 0) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        return result;
    }

    /**
     * Builds the same SG request as SG_generateOPc, but reads a fixed 32-character hex result and
     * returns it decoded to 16 bytes.
     */
    public byte[] SG(int TKKeyType, Object TKKey, String cipher, Object OPK) throws TAException {
        String keyStr = null;
        String OPKStr = null;
        if (TKKey instanceof Integer) {
            if (((Integer) TKKey) < 1 || (int) TKKey > 2048) {
                Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter TKKey <%d> Invalid, between '1' and '2048'", TKKey);
                throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter TKKey <%d> Invalid, between '1' and '2048'", TKKey);
            } else
                keyStr = String.format("K%04d", TKKey);
        } else if (TKKey instanceof String) {
            keyStr = (String) TKKey;
        } else {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
        }
        if (cipher.length() != 32) {
            Logger.appendError(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter cipher.length() <%d> Invalid", cipher.length());
            throw new TAException(cn.torbenia.common.ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of Parameter cipher.length() <%d> Invalid", cipher.length());
        }
        if (OPK instanceof Integer) {
            OPKStr = String.format("K%04d", OPK);
        } else if (OPK instanceof String) {
            OPKStr = String.format("%s", (String) OPK);
        }

        Bytes bytes = Driver.Commands.CommandSG.packageBuffer("%03X%s%s%s", TKKeyType, keyStr, cipher, OPKStr);

        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);

        // 回应数据解析
        int rc = Driver.Commands.CommandSG.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // Only 32 characters after the 4-byte header are read. Anything after them in the response
        // is ignored.
        String result = bytes.ReadString(32);
        if (result.length() < 0) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        return Forms.hexStringToByte(result);
    }
}
