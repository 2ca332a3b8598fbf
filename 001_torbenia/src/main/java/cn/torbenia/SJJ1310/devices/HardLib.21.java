package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

public class HardLib extends BaseHardLib {

    /**
     * Builds and sends the TY command to import a symmetric key, then splits the reply into two
     * strings. The reply after the four-byte header is everything but the last 16 characters,
     * followed by those last 16.
     */
    public String[] TY_EccImportSymmKey(Object dswPrivateKey, int dswCurveFlag, int tarKeyType, char tarKeyAlg,
            int tarKeyIndex, String tarKeyTag, String tarKeyCV, byte[] tarKeyCipher) throws TAException {
        // The upper bound 0x63 is 99, so the flag always fits the two-digit %02d field.
        if ((dswCurveFlag < 0) || (dswCurveFlag > 0x63)) {
            Logger.appendError("Value of parameter curveFlag <%02d> Invalid.", new Object[] { dswCurveFlag });
            throw new TAException("Value of parameter curveFlag <%02d> Invalid.", new Object[] { dswCurveFlag });
        }
        if ((tarKeyType != Driver.KeyType.KEK.getValue()) && (tarKeyType != Driver.KeyType.DEK.getValue()) && (tarKeyType != Driver.KeyType.MDK.getValue())) {
            Logger.appendError("Value of parameter tarKeyType <%03X> Invalid.", new Object[] { tarKeyType });
            throw new TAException("Value of parameter tarKeyType <%03X> Invalid.", new Object[] { tarKeyType });
        }
        // The algorithm must be an uppercase ASCII letter, 'A' (65) through 'Z' (90).
        if ((tarKeyAlg > 90) || (tarKeyAlg < 65)) {
            Logger.appendError("Value of parameter tarKeyALg <%c> Invalid", new Object[] { tarKeyAlg });
            throw new TAException("Value of parameter tarKeyALg <%c> Invalid", new Object[] { tarKeyAlg });
        }
        if (tarKeyTag == null)
            tarKeyTag = "";
        if (tarKeyCV == null) {
            tarKeyCV = "";
        } else if (tarKeyCV.length() > 16) {
            Logger.appendError("Length of parameter tarKeyCV <%d> Invalid.", new Object[] { tarKeyCV.length() });
            throw new TAException("Length of parameter tarKeyCV <%d> Invalid.", new Object[] { tarKeyCV.length() });
        }
        if (tarKeyCipher == null) {
            Logger.appendError("Value of parameter tarKeyCipher <null> Invalid.", new Object[0]);
            throw new TAException("Value of parameter tarKeyCipher <null> Invalid.");
        }
        Bytes bytes = Driver.Commands.CommandTY.packageBuffer("%02d%03X%c", new Object[] { Integer.valueOf(dswCurveFlag),
                Integer.valueOf(tarKeyType), Character.valueOf((char) tarKeyAlg) });
        // The K field is written only for indexes 1 to 2048. Any other index leaves it out
        // entirely, and the tag is then never sent.
        if ((tarKeyIndex >= 1) && (tarKeyIndex <= 2048))
            bytes.writeString("K%04d%02d%s", new Object[] { Integer.valueOf(tarKeyIndex),
                    Integer.valueOf(tarKeyTag.length()), tarKeyTag });
        // the check value is padded with '0' to a fixed 16 characters
        tarKeyCV = (tarKeyCV + "00000000000000000000000000000000").substring(0, 16);
        // The cipher length goes out as four hex digits ahead of the raw cipher bytes.
        bytes.writeString("%s%04X", new Object[] { tarKeyCV, Integer.valueOf(tarKeyCipher.length) });
        bytes.writeBytes(tarKeyCipher);
        // A key given as an Integer is sent as a four-digit index. A byte[] key is sent inline
        // after the 9999 marker and its four-digit length. Any other type, including null, appends
        // nothing.
        if ((dswPrivateKey instanceof Integer)) {
            bytes.writeString("%04d", new Object[] { (Integer) dswPrivateKey });
        } else if ((dswPrivateKey instanceof byte[])) {
            bytes.writeString("9999%04d", new Object[] { Integer.valueOf(((byte[]) dswPrivateKey).length) });
            bytes.writeBytes((byte[]) dswPrivateKey);
        }
        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandTY.checkResponse(rsp);
        // Any non-zero device code is turned into an exception, and no part of the reply is
        // parsed.
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.", new Object[0]);
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        String[] ret = new String[2];
        bytes = new Bytes(rsp);
        // The first four bytes of the reply are skipped before the payload is read.
        bytes.setOffset(4);
        // Everything but the trailing 16 characters goes to ret[0]. For example, 48 remaining
        // characters give a 32-character ret[0] and a 16-character ret[1].
        ret[0] = bytes.ReadString(bytes.remainLength() - 16);
        if (ret[0] == null) {
            Logger.appendError("Response Buffer abnormal.", new Object[0]);
            throw new TAException("Response Buffer abnormal.");
        }
        ret[1] = bytes.ReadString();
        if (ret[1] == null) {
            Logger.appendError("Response Buffer abnormal.", new Object[0]);
            throw new TAException("Response Buffer abnormal.");
        }
        return ret;
    }

    /**
     * Asks the device through the CR command for between 1 and 2048 random units and returns them
     * as a hex string.
     */
    public String[] genRandom_CR(int length) throws TAException {
        if ((length > 2048) || (length < 1)) {
            Logger.appendError("Value of parameter length <%04d> Invalid.", new Object[] { length });
            throw new TAException("Value of parameter length <%04d> Invalid.", new Object[] { length });
        }
        // The count is sent as four decimal digits, so the upper limit of 2048 fits.
        Bytes bytes = Driver.Commands.CommandCR.packageBuffer("%04d", new Object[] { Integer.valueOf(length) });
        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandCR.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.", new Object[0]);
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        String[] ret = new String[1];
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The reply payload after the four-byte header is hex-encoded into ret[0].
        ret[0] = Forms.byteToHexString(bytes.ReadByteArray());
        if (ret[0] == null) {
            Logger.appendError("Response Buffer abnormal.", new Object[0]);
            throw new TAException("Response Buffer abnormal.");
        }
        return ret;
    }
    
    /**
     * Encrypts data with the S3 command and returns the cipher bytes whose count matches the
     * length header in the reply.
     */
    public byte[] S3_symmEncryptData(int encFlag, int keyType, Object encKey, String deriveFactor, int sessionKeyFlag, String sessionKeyFactor,  int paddingFlag, String pIv_sm, byte[] dataToEncrypt) throws TAException {
        // Flag 0 needs no IV. Flags 1 to 3 require one, because the IV is appended to the request
        // whenever encFlag is not 0.
        switch(encFlag) {
            case 0x00:
                break;
            case 0x01:
            case 0x02:
            case 0x03:
                if (pIv_sm == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter iv <null> Invalid when encFlag=%d", encFlag), new Object[0]);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter iv <null> Invalid when encFlag=%d", encFlag));
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter encFlag <%d> Invalid.", encFlag), new Object[0]);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter encFlag <%d> Invalid.", encFlag));

        } //end switch        
        if (!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType), new Object[0]);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
        }

        String keyStr = null;
        // An Integer key is turned into "K" plus a four-digit index. A String key is sent exactly
        // as given.
        if (encKey instanceof Integer) {
            if ((((Integer) encKey).intValue() > 2048) || (((Integer) encKey).intValue() < 1)){
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter encKey Invalid, between '1' and '2048'", new Object[0]);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter encKey Invalid, between '1' and '2048'");              
            }
            keyStr = String.format("K%04d",(Integer) encKey);
        } else if (encKey instanceof String) {
            keyStr = (String) encKey;
        }else {
            Logger.appendError("Type of parameter encKey Invalid, 'int' or 'String'.", new Object[0]);
            throw new TAException("Type of parameter encKey Invalid, 'int' or 'String'.");
        }

        int deriveTimes = 0;
        // The derive factor must be a whole number of 32-character blocks, at most 8. For example,
        // 64 characters give deriveTimes 2. Null becomes "", which gives 0 blocks.
        if (deriveFactor != null) {
            deriveTimes = deriveFactor.length() / 32;
            if ((deriveFactor.length() % 32 != 0) || (deriveTimes > 8)) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()), new Object[0]);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
            }
         } else { deriveFactor = ""; }
    
        // Flag 1 needs a 16-character factor, and flags 2 and 5 need 32 characters. Flags 0, 3 and
        // 4 discard any given factor and send "".
        switch (sessionKeyFlag) {
            case 0x00:
                sessionKeyFactor = "";
                break;
            case 0x01:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag), new Object[0]);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }
                if ((sessionKeyFactor.length() != 16)) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag), new Object[0]);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag));
                }
                break;
            case 0x02:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag), new Object[0]);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }

                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag), new Object[0]);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag));
                }
                break;
            case 0x03:
                sessionKeyFactor = "";
                break;
            case 0x04:
                sessionKeyFactor = "";
                break;
            case 0x05:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag), new Object[0]);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }
                if ((sessionKeyFactor.length() != 32)) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag), new Object[0]);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(),sessionKeyFlag));              
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag), new Object[0]);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
        } //end switch
        
        
        // Field order matters here. The data length, as four hex digits, must come right before
        // the raw data bytes.
        Bytes bytes = Driver.Commands.CommandS3.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X", new Object[] { encFlag, keyType , keyStr, deriveTimes, deriveFactor,sessionKeyFlag,sessionKeyFactor,paddingFlag, dataToEncrypt.length});
        bytes.writeBytes(dataToEncrypt);
        // the IV is only sent when encFlag is not 0
        if (encFlag != 0)
            bytes.writeString(pIv_sm);

        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandS3.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.", new Object[0]);
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);       

        // Four hex characters give the length of the cipher that follows. It must equal the number
        // of bytes actually left in the reply.
        int length = bytes.ReadInteger(4, 16);
        if (length < 0) {
            Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.", new Object[0]);
            throw new TAException(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
        }
        byte[] ret = bytes.ReadByteArray();
        if (length != ret.length) {
            Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.", new Object[0]);
            throw new TAException(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
        }

        return ret;

    }
}
