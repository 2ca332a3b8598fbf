package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

    /**
     * Generates a work key under the LMK and the given ZMK, and returns three strings parsed from
     * the reply in order. genType is not used; the leading field is always 1.
     */
    public String[] genWorkKeyEnc_A0(int genType, int keyType, char lmkKeyFlag, Object zmk, char zmkKeyFlag, char storFlag, int keyIndex, String keyLable) throws TAException {
        /** 密钥分隔符Assert */
        if (!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
            throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
        }
        switch (lmkKeyFlag) {
            case 'L':
            case 'P':
            case 'Q':
            case 'R':
            case 'T':
            case 'U':
            case 'X':
            case 'Y':
            case 'Z':
                break;
            default:
                Logger.appendError("Value of parameter lmkKeyFlag <%c> Invalid", lmkKeyFlag);
                throw new TAException("Value of parameter lmkKeyFlag <%c> Invalid", lmkKeyFlag);
        }
        // zmk key assert
        String zmkStr = null;
        if (zmk instanceof Integer) {
            // The ZMK index must be between 1 and 2048 inclusive.
            if ((int) zmk > 2048 || (int) zmk < 1) {
                Logger.appendError("Value of parameter zmkIndex <%d> Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter zmkIndex <%d> Invalid, between '1' and '2048'");
            }
            // Index 7 becomes "K0007": 'K' followed by four zero-padded digits. A String zmk is
            // sent exactly as given, with no length or format check.
            zmkStr = String.format("K%04d", zmk);
        } else if (zmk instanceof String) {
            zmkStr = (String) zmk;
        } else {
            Logger.appendError("Value of parameter zmk Invalid, it must be 'int' or 'string'");
            throw new TAException("Value of parameter zmk Invalid, it must be 'int' or 'string'");
        }
        switch (zmkKeyFlag) {
            case 'L':
            case 'P':
            case 'Q':
            case 'R':
            case 'X':
            case 'Y':
            case 'Z':
                break;
            default:
                Logger.appendError("Value of parameter zmkKeyFlag <%c> Invalid", zmkKeyFlag);
                throw new TAException("Value of parameter zmkKeyFlag <%c> Invalid", zmkKeyFlag);
        }
        // The index and label are only checked when the key is stored on the device ('K').
        if (storFlag == 'K') {
            if (Integer.valueOf(keyIndex) > 2048 || Integer.valueOf(keyIndex) < 1) {
                Logger.appendError("Value of parameter keyIndex <%d> Invalid.", keyIndex);
                throw new TAException("Value of parameter keyIndex <%d> Invalid.", keyIndex);
            }
            // This checks chars, not encoded bytes. keyLable must not be null when storFlag is
            // 'K'.
            if (keyLable.length() > 16) {
                Logger.appendError("Length of parameter keyLable <%s> Invalid.", keyLable.length());
                throw new TAException("Length of parameter keyLable <%s> Invalid.", keyLable.length());
            }
        }
        Bytes bytes = null;
        if (storFlag == 'K') {
            try {
                // The label length is written as a two-digit count of its GBK bytes, not its
                // chars, and the bytes follow straight after. A 16-char label in double-byte
                // characters gives 32.
                bytes = Driver.Commands.CommandA0.packageBuffer("%1d%03X%c%s%c%c%04d%02d", 1, keyType, lmkKeyFlag, zmkStr,
                        zmkKeyFlag, storFlag, keyIndex, keyLable.getBytes("GBK").length);
                bytes.writeBytes(keyLable.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
                throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
            }
        } else {
            // Without 'K' storage, storFlag, keyIndex and keyLable are never sent.
            bytes = Driver.Commands.CommandA0.packageBuffer("%1d%03X%c%s%c", 1, keyType, lmkKeyFlag, zmkStr,
                    zmkKeyFlag);
        }
        byte[] msg = bytes.getBytes();

        // Everything above only builds the request; this single exchange is what reaches the
        // device, so every parameter check must happen before this line.
        byte[] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandA0.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        String[] ret = new String[3];

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // After the 4-character header the reply holds two equal-length fields and then a
        // 16-character field, so each field gets half of what is left after those 16. For example,
        // 48 remaining characters give 16 each for the first two fields.
        int len = (bytes.remainLength() - 16) / 2;
        ret[0] = bytes.ReadString(len);
        if (ret[0] == null) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        ret[1] = bytes.ReadString(len);
        // The second field is accepted only at lengths 16, 33 or 49. Any other length, or a short
        // reply, is rejected before the trailing field is read.
        if (ret[1] == null || (ret[1].length() != 16 && ret[1].length() != 33 && ret[1].length() != 49)) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        // The last field takes whatever is left, and it has to be exactly 16 characters.
        ret[2] = bytes.ReadString();
        if (ret[2] == null || ret[2].length() != 16) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        return ret;
    }

    /**
     * （A0）生成工作密钥
     */
    public ArrayList<String> genWorkKeyEnc_A0Ex(int genType, int keyType, char lmkKeyFlag, Object zmk, char zmkKeyFlag, char storFlag, int keyIndex, String keyLable) throws TAException {
        /** 密钥分隔符Assert */
        if (!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
            throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
        }
        switch (lmkKeyFlag) {
            case 'L':
            case 'P':
            case 'Q':
            case 'R':
            case 'T':
            case 'U':
            case 'X':
            case 'Y':
            case 'Z':
                break;
            default:
                Logger.appendError("Value of parameter lmkKeyFlag <%c> Invalid", lmkKeyFlag);
                throw new TAException("Value of parameter lmkKeyFlag <%c> Invalid", lmkKeyFlag);
        }
        // zmk key assert
        String zmkStr = null;
        if (zmk instanceof Integer) {
            if ((int) zmk > 2048 || (int) zmk < 1) {
                Logger.appendError("Value of parameter zmkIndex <%d> Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter zmkIndex <%d> Invalid, between '1' and '2048'");
            }
            zmkStr = String.format("K%04d", zmk);
        } else if (zmk instanceof String) {
            zmkStr = (String) zmk;
        } else {
            Logger.appendError("Value of parameter zmk Invalid, it must be 'int' or 'string'");
            throw new TAException("Value of parameter zmk Invalid, it must be 'int' or 'string'");
        }
        switch (zmkKeyFlag) {
            case 'L':
            case 'P':
            case 'Q':
            case 'R':
            case 'X':
            case 'Y':
            case 'Z':
                break;
            default:
                Logger.appendError("Value of parameter zmkKeyFlag <%c> Invalid", zmkKeyFlag);
                throw new TAException("Value of parameter zmkKeyFlag <%c> Invalid", zmkKeyFlag);
        }
        if (storFlag == 'K') {
            if (Integer.valueOf(keyIndex) > 2048 || Integer.valueOf(keyIndex) < 1) {
                Logger.appendError("Value of parameter keyIndex <%d> Invalid.", keyIndex);
                throw new TAException("Value of parameter keyIndex <%d> Invalid.", keyIndex);
            }
            if (keyLable.length() > 16) {
                Logger.appendError("Length of parameter keyLable <%s> Invalid.", keyLable.length());
                throw new TAException("Length of parameter keyLable <%s> Invalid.", keyLable.length());
            }
        }
        Bytes bytes = null;
        if (storFlag == 'K') {
            try {
                bytes = Driver.Commands.CommandA0.packageBuffer("%1d%03X%c%s%c%c%04d%02d", 1, keyType, lmkKeyFlag, zmkStr,
                        zmkKeyFlag, storFlag, keyIndex, keyLable.getBytes("GBK").length);
                bytes.writeBytes(keyLable.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                // Here an encoding failure only prints the stack trace. bytes stays null if
                // packageBuffer had not yet returned.
                e.printStackTrace();
            }
        } else {
            bytes = Driver.Commands.CommandA0.packageBuffer("%1d%03X%c%s%c", 1, keyType, lmkKeyFlag, zmkStr,
                    zmkKeyFlag);
        }
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandA0.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        ArrayList<String> ret = new ArrayList<String>();
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        int len = (bytes.remainLength() - 16) / 2;
        ret.add(bytes.ReadString(len));
        if (ret.get(0) == null) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        ret.add(bytes.ReadString(len));
        if (ret.get(1) == null || (ret.get(1).length() != 16 && ret.get(1).length() != 33 && ret.get(1).length() != 49)) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        ret.add(bytes.ReadString());
        if (ret.get(2) == null || ret.get(2).length() != 16) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        // only import into a valid key slot
        if (keyIndex > 2048 || keyIndex < 1) {
            return ret;
        }
        // The first and third reply fields are passed to the import; the middle field is not.
        ArrayList<String> strings = KA_importSymKey_SwapAllEx(keyType, ret.get(0), ret.get(2), keyIndex, keyLable);
        ret.addAll(strings);
        return ret;

    }
    /**
     * (EI) 生成RSA密钥对
     */
    public ArrayList<byte[]> EI_genRSAKeyPair(int keyUsage, int keyLen, int encodeType, int exponent, int storeIndex, String keyLabel) throws TAException {
        /** 校验密钥长度 */
        if (keyLen > 4096 || keyLen % 8 != 0) {
            Logger.appendError("Value of parameter keyLen <%d> Invalid.", keyLen);
            throw new TAException("Value of parameter keyLen <%d> Invalid.", keyLen);
        }
        Bytes bytes = null;
        // The exponent travels as its int2bytes encoding, preceded by that encoding's length as
        // four decimal digits.
        bytes = Driver.Commands.CommandEI.packageBuffer("%1d%04d%02d%04d", keyUsage, keyLen, encodeType, Forms.int2bytes(exponent).length);
        bytes.appendBuffer(new byte[][]{Forms.int2bytes(exponent)});
        // A storeIndex of 0 means the pair is not stored. Otherwise a null label is sent as empty,
        // and a label is cut to 16 chars before it is GBK-encoded.
        if (storeIndex != 0) {
            if (keyLabel == null)
                keyLabel = new String();
            else
                if (keyLabel.length() > 16) {
                    keyLabel = keyLabel.substring(0, 16);
                }
            try {
                bytes.writeString("K%04d%02d", storeIndex, keyLabel.getBytes("GBK").length);
                bytes.writeBytes(keyLabel.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
                throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
            }
        }
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandEI.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        ArrayList<byte[]> ret = new ArrayList<byte[]>();
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The first element's size comes from its own DER header. The second element follows,
        // prefixed with a 4-character length.
        int length = bytes.calcDerBuffLength();
        ret.add(bytes.ReadByteArray(length));
        length = bytes.ReadInteger(4);
        ret.add(bytes.ReadByteArray(length));
        return ret;
    }

    /**
     * (EI) 生成全部RSA密钥对
     */
    public ArrayList<String> EI_genRSAKeyPairAll(int keyUsage, int keyLen, int encodeType, int exponent, int storeIndex, String keyLabel) throws TAException {

        /** 校验密钥长度 */
        if (keyLen > 4096 || keyLen % 8 != 0) {
            Logger.appendError("Value of parameter keyLen <%d> Invalid.", keyLen);
            throw new TAException("Value of parameter keyLen <%d> Invalid.", keyLen);
        }
        Bytes bytes = null;
        bytes = Driver.Commands.CommandEI.packageBuffer("%1d%04d%02d%04d", keyUsage, keyLen, encodeType, Forms.int2bytes(exponent).length);
        bytes.appendBuffer(new byte[][]{Forms.int2bytes(exponent)});
        if (storeIndex != 0) {
            if (keyLabel == null)
                keyLabel = new String();
            else
                if (keyLabel.length() > 16) {
                    keyLabel = keyLabel.substring(0, 16);
                }
            try {
                bytes.writeString("K%04d%02d", storeIndex, keyLabel.getBytes("GBK").length);
                bytes.writeBytes(keyLabel.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
                throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
            }
        }
        ArrayList<String> temp = new ArrayList<String>();
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandEI.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);

        int length = bytes.calcDerBuffLength();
        temp.add(Forms.byteToHexString(bytes.ReadByteArray(length)));

        length = bytes.ReadInteger(4);
        temp.add(Forms.byteToHexString(bytes.ReadByteArray(length)));
        if (storeIndex == 0) {
            return temp;
        }
        /* 加密后装载 */
        ArrayList<String> ps = lodingRsaKey_EJ_SwapAllEx('P', 0, "", Forms.hexStringToByte(temp.get(1)), storeIndex, keyLabel);
        temp.addAll(ps);
        return temp;
    }

    /**
     * (ER) 获取RSA公钥
     */
    public byte[] ER_getRsaPublicKey(int keyIndex) throws TAException {
        Bytes bytes = null;
        bytes = Driver.Commands.CommandER.packageBuffer("K%04d", keyIndex);
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandER.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        int length = bytes.calcDerBuffLength();
        return bytes.ReadByteArray(length);
    }

}
