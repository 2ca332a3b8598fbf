package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

public class HardLib extends BaseHardLib {

    /**
     * Sends a C6 command to import a key from a digital envelope and returns the key bytes from
     * the response.
     */
    @Deprecated
    public byte[] C6_DigitalEnvelopeimportKey(
            int keyAlg,
            byte[] asymmPrivateKeyData,
            byte[] symmetricKey,
            int keyLocaPos,
            int keyNo,
            String keyAuthCode) throws TAException {
        // The 0..2048 index range is enforced only when keyAlg is 1; other algorithms pass keyNo
        // through unchecked, and it is written as four digits.
        if (keyAlg == 1) {
            if (keyNo > 2048 || keyNo < 0) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of keyIndex <%d> Invalid.", keyNo));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of keyIndex <%d> Invalid.", keyNo));
            }
        }
        // At most 16 characters because the length is sent as a two-digit decimal; a null
        // keyAuthCode throws a NullPointerException here.
        if (keyAuthCode.length() > 16) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    String.format("Length of label <%d> Invalid.", keyAuthCode.length()));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                    String.format("Length of label <%d> Invalid.", keyAuthCode.length()));
        }
        Bytes b_buf = Driver.Commands.CommandC6.packageBuffer("%02d%04d", keyAlg, asymmPrivateKeyData.length);
        b_buf.writeBytes(asymmPrivateKeyData);
        b_buf.writeString("%04d", symmetricKey.length);
        b_buf.writeBytes(symmetricKey);
        // keyLocaPos is written as one digit, so values outside 0..9 would widen the field and
        // shift everything after it.
        b_buf.writeString("%01d%04d%02d%s", keyLocaPos, keyNo, keyAuthCode.length(), keyAuthCode);
        byte[] sendbuffer = b_buf.getBytes();
        byte[] cmd_ret = comm.buffSwap(sendbuffer);
        int result = Driver.Commands.CommandC6.checkResponse(cmd_ret);
        if (result != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(result), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(result), "Failed.");
        }
        b_buf = new Bytes(cmd_ret);
        // Skips the 4-byte response header; the returned key follows a 4-digit length field.
        b_buf.setOffset(4);
        int userKeyLen = b_buf.ReadInteger(4);
        byte[] userKey = b_buf.ReadByteArray(userKeyLen);
        return userKey;
    }

    /**
     * Sends a T4 session-key request and returns two strings: the length-prefixed first field of
     * the response and the remainder of it.
     */
    public String[] T4_sessionKey_Ex(int
                                             keyAclass,
                                     int keyArith,
                                     Object pKey,
                                     byte[] objectPublicKey,
                                     char keyAlgorithm) throws TAException {
        Bytes b_buf = Driver.Commands.CommandT4.packageBuffer("%02d%02d", keyAclass, keyArith);
        // 9999 is the index sent when the key is passed as bytes; the key material then follows
        // with a four-digit decimal length.
        int keyIndex = 9999;
        if (pKey instanceof Integer) {
            keyIndex = (Integer) pKey;
            b_buf.writeString("K%04d", keyIndex);
        } else if (pKey instanceof byte[]) {
            keyIndex = 9999;
            b_buf.writeString("K%04d", keyIndex);
            b_buf.writeString("%04d", ((byte[]) pKey).length);
            b_buf.writeBytes((byte[]) pKey);
        } else {
            Logger.appendError("Type of parameter key Invalid, 'int' or 'byte[]'.");
            throw new TAException("Type of parameter key Invalid, 'int' or 'byte[]'.");
        }
        if (objectPublicKey.length == 0) {
            Logger.appendError("Length of parameter objectPublicKey <%d> Invalid.", objectPublicKey.length);
            throw new TAException("Length of parameter objectPublicKey <%d> Invalid.", objectPublicKey.length);
        }
        b_buf.writeBytes(objectPublicKey);
        // The algorithm flag must be a single uppercase ASCII letter A..Z.
        if (keyAlgorithm > 'Z' || keyAlgorithm < 'A') {
            Logger.appendError("Value of parameter keyFlag <%c> Invalid", keyAlgorithm);
            throw new TAException("Value of parameter keyFlag <%c> Invalid", keyAlgorithm);
        }
        // The literal 10 is written as three hex digits, giving "00a", before the algorithm
        // letter.
        b_buf.writeString("%03x%c", 10, keyAlgorithm);

        byte[] sendbuffer = b_buf.getBytes();
        byte[] cmd_ret = comm.buffSwap(sendbuffer);
        String[] result = new String[2];
        int result_0 = Driver.Commands.CommandT4.checkResponse(cmd_ret);
        if (result_0 != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(result_0), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(result_0), "Failed.");
        }
        b_buf = new Bytes(cmd_ret);
        // The first 4 bytes of the response are skipped before reading the 4-digit length of the
        // first field.
        b_buf.setOffset(4);
        int len = b_buf.ReadInteger(4);
        result[0] = b_buf.ReadString(len);

        result[1] = b_buf.ReadString();
        return result;
    }

    /**
     * Same T4 exchange as T4_sessionKey_Ex, but the private key is chosen by keyNo; only index
     * 9999 sends myPrivateKey inline, which must then be non-empty.
     */
    public String[] KeyAgreement_T4_Ex(
            int keyAclass,
            int keyArith,
            int keyNo,
            byte[] myPrivateKey,
            byte[] objectPublicKey,
            char keyAlgorithm) throws TAException {
        Bytes b_buf = Driver.Commands.CommandT4.packageBuffer("%02d%02dK%04d", keyAclass, keyArith, keyNo);
        // For any other index myPrivateKey is not written at all, so it may be empty.
        if (keyNo == 9999) {
            if (myPrivateKey.length == 0) {
                Logger.appendError("Length of parameter myPrivateKey <%d> Invalid.", myPrivateKey.length);
                throw new TAException("Length of parameter myPrivateKey <%d> Invalid.", myPrivateKey.length);
            }
            b_buf.writeString("%04d", myPrivateKey.length);
            b_buf.writeBytes(myPrivateKey);
        }
        if (objectPublicKey.length == 0) {
            Logger.appendError("Length of parameter objectPublicKey <%d> Invalid.", objectPublicKey.length);
            throw new TAException("Length of parameter objectPublicKey <%d> Invalid.", objectPublicKey.length);
        }
        b_buf.writeBytes(objectPublicKey);
        if (keyAlgorithm > 'Z' || keyAlgorithm < 'A') {
            Logger.appendError("Value of parameter keyFlag <%c> Invalid", keyAlgorithm);
            throw new TAException("Value of parameter keyFlag <%c> Invalid", keyAlgorithm);
        }
        b_buf.writeString("%03x%c", 10, keyAlgorithm);
        byte[] sendbuffer = b_buf.getBytes();
        byte[] cmd_ret = comm.buffSwap(sendbuffer);
        String[] result = new String[2];
        int result_0 = Driver.Commands.CommandT4.checkResponse(cmd_ret);
        if (result_0 != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(result_0), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(result_0), "Failed.");
        }
        b_buf = new Bytes(cmd_ret);
        b_buf.setOffset(4);
        int len = b_buf.ReadInteger(4);
        result[0] = b_buf.ReadString(len);

        result[1] = b_buf.ReadString();
        return result;
    }

    /**
     * Builds and sends an S3 symmetric encryption request and returns the encrypted bytes. Modes
     * 10 and 11 use a separate layout with tweak, FPE data type and radix.
     */
    public byte[] S3_symmEncryptDataEx(int opMode, int keyType,
                                   Object encKey, String deriveFactor, int seesionKeyFlag,
                                   String sessionKeyFactor, int paddingFlag, String iv, byte[] data,
                                   byte[] Tweak, int fpeDataType, int radix) throws TAException {
        // Modes 0, 10 and 11 need no IV; modes 1 to 3 require one; any other mode is rejected
        // before anything is sent.
        switch (opMode) {
            case 0:
            case 10:
            case 11:
                break;
            case 1:
            case 2:
            case 3:
                if (iv == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter iv <null> Invalid when encFlag=%d", opMode));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter iv <null> Invalid when encFlag=%d", opMode));
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                        String.format("Value of parameter encFlag <%d> Invalid.", opMode));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                        String.format("Value of parameter encFlag <%d> Invalid.", opMode));
        }
        if (!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                    String.format("Value of parameter keyType <%#X> Invalid.", keyType));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                    String.format("Value of parameter keyType <%#X> Invalid.", keyType));
        }
        String keyStr = null;
        if (encKey instanceof Integer) {
            // A numeric key index must lie in 1..2048 and is sent as "K" plus four digits, e.g. 7
            // becomes "K0007"; a String key is sent as given with no check.
            if ((Integer) encKey > 2048 || (Integer) encKey < 1) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                        "Value of parameter encKey Invalid, between '1' and '2048'");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                        "Value of parameter encKey Invalid, between '1' and '2048'");
            }
            keyStr = String.format("K%04d", (Integer) encKey);
        } else if (encKey instanceof String) {
            keyStr = (String) encKey;
        } else {
            Logger.appendError("Type of parameter encKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter encKey Invalid, 'int' or 'String'.");
        }
        int derLen = 0;
        if (deriveFactor != null) {
            // The derivation factor must be a whole number of 32-character blocks, at most 8; e.g.
            // 64 characters give derLen 2, while 40 characters are rejected.
            derLen = deriveFactor.length() / 32;
            if ((deriveFactor.length() % 32 != 0) || (derLen > 8)) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
            }
        } else {
            // A null factor is sent as an empty string, so the request carries derLen 0 followed
            // by nothing.
            deriveFactor = "";
        }
        // Flags 0, 3 and 4 send no session factor whatever was passed; flag 1 needs exactly 16
        // characters, flags 2 and 5 exactly 32.
        switch (seesionKeyFlag) {
            case 0:
                sessionKeyFactor = "";
                break;
            case 1:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                                    seesionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                                    seesionKeyFlag));
                }
                if (sessionKeyFactor.length() != 16) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                                    sessionKeyFactor.length(), seesionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                                    sessionKeyFactor.length(), seesionKeyFlag));
                }
                break;
            case 2:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                                    seesionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                                    seesionKeyFlag));
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                                    sessionKeyFactor.length(), seesionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                                    sessionKeyFactor.length(), seesionKeyFlag));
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
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                                    seesionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",
                                    seesionKeyFlag));
                }
                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                                    sessionKeyFactor.length(), seesionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",
                                    sessionKeyFactor.length(), seesionKeyFlag));
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,
                        String.format("Value of parameter sessionKeyFlag <%d> Invalid.", seesionKeyFlag));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,
                        String.format("Value of parameter sessionKeyFlag <%d> Invalid.", seesionKeyFlag));
        }

        Bytes b_buf = null;
        switch (opMode){
            case 10:
            case 11:
                // For format-preserving modes the padding field is always sent as 5 and
                // paddingFlag is ignored; the data length is written in hex while the tweak length
                // and radix below are decimal.
                b_buf = Driver.Commands.CommandS3.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X", opMode, keyType, keyStr, derLen, deriveFactor, seesionKeyFlag, sessionKeyFactor, 5, data.length);
                b_buf.writeBytes(data);
                if(opMode == 10){
                    b_buf.writeString("%04d",Tweak.length);
                    b_buf.writeBytes(Tweak);
                }else if(opMode == 11){
                    // For mode 11 a null or empty tweak is sent as a zero length; any other tweak
                    // must be exactly 7 bytes. Mode 10 has no such check, so a null Tweak there
                    // throws a NullPointerException.
                    if(Tweak == null || Tweak.length == 0) {
                        b_buf.writeString("%04d", 0);
                    }
                    else if(Tweak.length != 7){
                        throw new TAException("Value of Parameter Tweak Faild.");
                    }else {
                        b_buf.writeString("%04d",7 );
                        b_buf.writeBytes(Tweak);
                    }
                }
                b_buf.writeString("%02X%04d",fpeDataType,radix);
                break;
            default:
                b_buf = Driver.Commands.CommandS3.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X", opMode, keyType, keyStr, derLen, deriveFactor, seesionKeyFlag, sessionKeyFactor, paddingFlag, data.length);
                b_buf.writeBytes(data);
                // Mode 0 carries no IV; modes 1 to 3 append it as a string and were checked for
                // null above.
                if (opMode != 0)
                    b_buf.writeString(iv);
                break;
        }

        byte[] sendbuffer = b_buf.getBytes();
        byte[] cmd_ret = comm.buffSwap(sendbuffer);
        int result = Driver.Commands.CommandS3.checkResponse(cmd_ret);
        if (result != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(result), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(result), "Failed.");
        }
        b_buf = new Bytes(cmd_ret);
        b_buf.setOffset(4);
        // The response length is read as 4 hex digits (radix 16), unlike the decimal length fields
        // used by the other commands here; e.g. "0010" means 16 bytes.
        int length = b_buf.ReadInteger(4, 16);
        if (length < 0) {
            Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
        }
        byte[] ret = b_buf.ReadByteArray();
        // Everything after the length field is taken as the result, so any extra or missing
        // trailing bytes make the declared length disagree and the call fails instead of returning
        // a truncated or padded result.
        if (length != ret.length) {
            Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
        }
        return ret;
    }


}
