package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

    /**
     * Sends the MB command and returns the key data read from the response.
     * @param keyType Key type, 1, 2 or 3; type 3 returns two values
     * @param keyIndex Input key index
     * @param ID User ID, at most 256 bytes
     * @param saveIndex Desired storage index; a value above 256 is replaced by 9999, and then the key label is not sent
     * @param saveLbale The key label, sent GBK-encoded
     * @return key data
     * @throws TAException
     */
    public ArrayList<byte[]> MB(int keyType, int keyIndex, byte[] ID, int saveIndex, String saveLbale) throws TAException {

        //PackageBuffer
        if (saveIndex > 256) {
            Logger.appendDebug("Value of Parameter saveIndex Not Saved. This Value Must Be 9999");
            saveIndex = 9999;
        }

        if (keyType > 3 || keyType < 1) {
            Logger.appendError("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'.", keyType);
            throw new TAException("Value of parameter keyType <%d> Invalid,'1' or '2' or '3'", keyType);
        }

        // The ID length goes into a 4-digit field; the 256 limit keeps it well within that. A null
        // ID throws NullPointerException here rather than a TAException.
        if (ID.length > 256) {
            Logger.appendError("Value of parameter ID <%d> Invalid", ID.length);
            throw new TAException("Value of parameter ID <%d> Invalid", ID.length);
        }

        // Packs the key type as one digit, then key index and ID length as four digits each, e.g.
        // type 2, index 7, 16-byte ID gives "2" "0007" "0016".
        Bytes bytes = Driver.Commands.CommandMB.packageBuffer("%d%04d%04d", keyType, keyIndex, ID.length);
        bytes.writeBytes(ID);

        // With the 9999 index only the four digits are sent, with no label length or label, so
        // saveLbale may be null here but must not be null for any index up to 256.
        if (saveIndex == 9999) {
            bytes.writeString("%04d", saveIndex);
        } else {
            try {
                // The label length is the GBK byte count, not the character count, so multibyte
                // characters count more than once; it is written in two digits, so a label over 99
                // bytes overflows the field.
                bytes.writeString("%04d%02d", saveIndex, saveLbale.getBytes("GBK").length);
                bytes.writeBytes(saveLbale.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
                throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
            }
        }

        //SwapBuffer
        byte[] msg = bytes.getBytes();
        // buffSwap sends the packed request and returns the raw response; checkResponse returns 0
        // on success, and any other code is mapped to a device error and thrown.
        byte[] rsp = comm.buffSwap(msg);

        //ResponseDo
        int rc = Driver.Commands.CommandMB.checkResponse(rsp);

        //CheckResult
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        //parseBuffer
        ArrayList<byte[]> ret = new ArrayList<byte[]>();
        bytes = new Bytes(rsp);
        // The response is read from offset 4, after the header that checkResponse has already
        // validated; each value is a 4-digit decimal length followed by that many bytes.
        bytes.setOffset(4);

        if (keyType==1){
            int signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
        }

        if (keyType==2){
            int signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
        }

        // Type 3 returns two length-prefixed values in sequence, the first then the second, so the
        // list holds two entries in that order; types 1 and 2 return one.
        if (keyType==3){
            int signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
            signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
        }

        return ret;

    }

    /**
     * 此命令为用户生成非对称密钥，并保护导出。
     * @param symmFlag  对称算法标志，为1时附加IV
     * @param keyType   保护密钥类型
     * @param protectKey    保护密钥索引(1~2048，格式化为K加4位十进制)或密钥字符串
     * @param deriveFactor  密钥派生因子，长度须为32的整数倍且不超过8组;如此项为空，长度置零。
     * @param sessionKeyFlag    会话密钥标志，取值0~5
     * @param sessionKeyFactor  会话密钥因子，标志为1时长度16，为2或5时长度32，其余标志不使用。
     * @param IV    初始向量，symmFlag为1时发送
     * @param targetType    目标密钥类型 =1：签名密钥 =2：加密密钥 =3：签名密钥和加密密钥
     * @param targetKey   目标密钥索引，大于256时记为9999，此时不发送ID
     * @param ID    用户标识
     * @param userSignaturePrivateKey   用户签名私钥，目标索引为9999时发送
     * @param userEncryptPrivateKey     用户加密私钥，目标索引为9999时发送
     * @return  KeyValue
     */
    public ArrayList<byte[]> ME(int symmFlag, int keyType, Object protectKey, String deriveFactor,
                                int sessionKeyFlag, String sessionKeyFactor, String IV,
                                int targetType, int targetKey, byte[] ID, byte[] userSignaturePrivateKey, byte[] userEncryptPrivateKey) throws TAException {


        //Check param
        if (!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
        }

        String keyStr = null;
        if (protectKey instanceof Integer) {
            if (((int) protectKey) > 2048 || ((int) protectKey) < 1) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter protectKey Invalid, between '1' and '2048'");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter protectKey Invalid, between '1' and '2048'");
            }
            // An integer index is sent as K plus four digits, e.g. 15 becomes "K0015"; a string is
            // sent exactly as given, with no check on its length or contents.
            keyStr = String.format("K%04d", (int) protectKey);
        } else if (protectKey instanceof String) {
            keyStr = (String) protectKey;
        } else {
            Logger.appendError("Type of parameter protectKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter protectKey Invalid, 'int' or 'String'.");
        }

        int deriveTimes = 0;
        if (deriveFactor != null) {
            // The factor count is written in two hex digits; 0 to 8 groups of 32 characters are
            // allowed, e.g. a 96-character factor gives 3, sent as "03". A null factor is sent as
            // zero groups and an empty string.
            deriveTimes = deriveFactor.length() / 32;
            if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
            }
        } else {
            deriveFactor = "";
        }

        // Flags 0, 3 and 4 send an empty factor whatever was passed in; flag 1 requires exactly 16
        // characters and flags 2 and 5 require exactly 32. Any other flag is rejected.
        switch (sessionKeyFlag) {
            case 0:
                sessionKeyFactor = "";
                break;
            case 1:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }
                if (sessionKeyFactor.length() != 16) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                }
                break;
            case 2:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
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
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
        }

        //PackageBuffer
        Bytes bytes = Driver.Commands.CommandME.packageBuffer(
                "%02X%03X%s%02X%s%02X%s",
                symmFlag,
                keyType,
                keyStr,
                deriveTimes,
                deriveFactor,
                sessionKeyFlag,
                sessionKeyFactor
        );
        if (IV == null) {
            IV = "";
        }
        // The IV is appended only when symmFlag is 1, and it is written with no length prefix, so
        // its length must match what the device expects. A null IV is sent as empty.
        if (symmFlag == 1) {
            bytes.writeString("%s", IV);
        }

        // Above 256 the ID is dropped and only "9999" is written; at 256 or below the index, ID
        // length and ID bytes are sent.
        if (targetKey > 256) {
            ID = new byte[0];
        }

        if (targetKey <= 256) {
            bytes.writeString("%04d%04d", targetKey, ID.length);
            bytes.writeBytes(ID);

        } else {
            targetKey = 9999;
            bytes.writeString("%04d", targetKey);
        }

        // In ME the target type follows the index and ID; in MF it comes before them. The two
        // commands use different field orders, so the order of these writes must be kept.
        bytes.writeString("%d", targetType);

        // The private keys are sent only with the 9999 index; for stored indexes they are not
        // packed, so the key arrays may then be null. With 9999 the array needed by targetType
        // must not be null.
        if (targetKey == 9999) {

            if (targetType == 1) {
                bytes.writeString("%04d", userSignaturePrivateKey.length);
                bytes.writeBytes(userSignaturePrivateKey);
            }

            if (targetType == 2) {
                bytes.writeString("%04d", userEncryptPrivateKey.length);
                bytes.writeBytes(userEncryptPrivateKey);
            }

            if (targetType == 3) {
                bytes.writeString("%04d", userSignaturePrivateKey.length);
                bytes.writeBytes(userSignaturePrivateKey);
                bytes.writeString("%04d", userEncryptPrivateKey.length);
                bytes.writeBytes(userEncryptPrivateKey);
            }
        }


        //SwapBuffer
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        //ResponseDo
        int rc = Driver.Commands.CommandME.checkResponse(rsp);

        //CheckResult
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        //parseBuffer
        ArrayList<byte[]> ret = new ArrayList<byte[]>();
        bytes = new Bytes(rsp);
        bytes.setOffset(4);

        // The result count follows targetType: one value for 1 or 2, two for 3, and an empty list
        // for any other value, since targetType is not range checked.
        if (targetType == 1) {
            int signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
        }

        if (targetType == 2) {
            int signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
        }

        if (targetType == 3) {
            int signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
            signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
        }
        return ret;
    }

    /**
     * 此命令为用户生成密钥并保护导出，可附带目标密钥标签。
     * @param symmFlag  对称算法标志，为1时附加IV
     * @param keyType   保护密钥类型
     * @param protectKey    保护密钥索引(1~2048，格式化为K加4位十进制)或密钥字符串
     * @param deriveFactor  密钥派生因子，长度须为32的整数倍且不超过8组;如此项为空，长度置零。
     * @param sessionKeyFlag    会话密钥标志，取值0~5
     * @param sessionKeyFactor  会话密钥因子，标志为1时长度16，为2或5时长度32，其余标志不使用。
     * @param IV        初始向量，symmFlag为1时发送
     * @param targetType    目标密钥类型 =1：签名密钥 =2：加密密钥 =3：签名密钥和加密密钥
     * @param targetKey     目标密钥索引，大于256时记为9999，此时不发送标签和ID
     * @param targetKeyLable    目标密钥标签，目标索引不大于256时发送
     * @param ID        用户标识
     * @param userSignaturePrivateKey   用户签名私钥
     * @param userEncryptPrivateKey     用户加密私钥
     * @return  KeyValue
     */
    public ArrayList<byte[]> MF(int symmFlag, int keyType, Object protectKey, String deriveFactor,
                                int sessionKeyFlag, String sessionKeyFactor, String IV,
                                int targetType, int targetKey, String targetKeyLable, byte[] ID, byte[] userSignaturePrivateKey, byte[] userEncryptPrivateKey) throws TAException {


        //Check param
        if (!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
        }

        String keyStr = null;
        if (protectKey instanceof Integer) {
            if (((int) protectKey) > 2048 || ((int) protectKey) < 1) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter protectKey Invalid, between '1' and '2048'");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter protectKey Invalid, between '1' and '2048'");
            }
            keyStr = String.format("K%04d", (int) protectKey);
        } else if (protectKey instanceof String) {
            keyStr = (String) protectKey;
        } else {
            Logger.appendError("Type of parameter protectKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter protectKey Invalid, 'int' or 'String'.");
        }

        int deriveTimes = 0;
        if (deriveFactor != null) {
            deriveTimes = deriveFactor.length() / 32;
            if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
            }
        } else {
            deriveFactor = "";
        }

        switch (sessionKeyFlag) {
            case 0:
                sessionKeyFactor = "";
                break;
            case 1:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }
                if (sessionKeyFactor.length() != 16) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                }
                break;
            case 2:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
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
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
        }

        //PackageBuffer
        Bytes bytes = Driver.Commands.CommandMF.packageBuffer(
                "%02X%03X%s%02X%s%02X%s",
                symmFlag,
                keyType,
                keyStr,
                deriveTimes,
                deriveFactor,
                sessionKeyFlag,
                sessionKeyFactor
        );
        if (IV == null) {
            IV = "";
        }
        if (symmFlag == 1) {
            bytes.writeString("%s", IV);
        }

        // MF drops the ID above 256 in the same way as ME, but here the label and ID are packed
        // only for stored indexes.
        if (targetKey > 256) {
            ID = new byte[0];
        }
        bytes.writeString("%d", targetType);

        if (targetKey <= 256) {
            // The label length is the character count in two digits, and the label is written as a
            // string, not as GBK bytes as in MB; targetKeyLable must not be null when the index is
            // 256 or below.
            bytes.writeString("%04d%02d%s%04d", targetKey, targetKeyLable.length(), targetKeyLable, ID.length);
            bytes.writeBytes(ID);

        } else {
            targetKey = 9999;
            bytes.writeString("%04d", targetKey);
        }


        // Unlike ME, MF always sends the private keys for targetType 1 to 3, whatever the index,
        // so the arrays needed by the type must not be null; other types send none.
        if (targetType == 1) {
            bytes.writeString("%04d", userSignaturePrivateKey.length);
            bytes.writeBytes(userSignaturePrivateKey);
        } else if (targetType == 2) {
            bytes.writeString("%04d", userEncryptPrivateKey.length);
            bytes.writeBytes(userEncryptPrivateKey);
        } else if (targetType == 3) {
            bytes.writeString("%04d", userSignaturePrivateKey.length);
            bytes.writeBytes(userSignaturePrivateKey);
            bytes.writeString("%04d", userEncryptPrivateKey.length);
            bytes.writeBytes(userEncryptPrivateKey);
        }


        //SwapBuffer
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        //ResponseDo
        int rc = Driver.Commands.CommandMF.checkResponse(rsp);

        //CheckResult
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        //parseBuffer
        ArrayList<byte[]> ret = new ArrayList<byte[]>();
        bytes = new Bytes(rsp);
        bytes.setOffset(4);

        // Parsed the same way as ME: length-prefixed values in the order signature, then
        // encryption for type 3.
        if (targetType == 1) {
            int signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
        }

        if (targetType == 2) {
            int signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
        }

        if (targetType == 3) {
            int signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
            signLen = bytes.ReadInteger(4);
            ret.add(bytes.ReadByteArray(signLen));
        }
        return ret;
    }
}
