package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

    /**
     * data hash
     *
     * @param hashFlag     hash algorithm
     * @param inData       data to hash
     * @param userId       user ID, only used when hashFlag is 20
     * @param sm2PublicKey SM2 public key, only used when hashFlag is 20
     * @return hash value of data
     * @throws TAException
     */
    public byte[] inDataHash_GM(int hashFlag, byte[] inData, byte[] userId, byte[] sm2PublicKey) throws TAException {

        // Request Message Package
        Bytes bytes = Driver.Commands.CommandGM.packageBuffer("%02d%05d", hashFlag, inData.length);
        bytes.writeBytes(inData);
        // Only hash flag 20 adds the user ID and the SM2 public key, each with a four-digit
        // decimal length. For any other flag, both may be null.
        if (hashFlag==20) {
            bytes.writeString("%04d", userId.length);
            bytes.writeBytes(userId);
            bytes.writeString("%04d", sm2PublicKey.length);
            bytes.writeBytes(sm2PublicKey);
        }
        byte[] msg = bytes.getBytes();

        // Send&Receive Rawbuffer
        byte[] rsp = comm.buffSwap(msg);

        // Check ResponseCode
        int rc = Driver.Commands.CommandGM.checkResponse(rsp);
        byte[] result = null;
        if (rc!= 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        // The payload starts after a four-character response header.
        bytes.setOffset(4);
        result = bytes.ReadByteArray();
        return result;
    }

    /**
     * Loading RSA private key
     *
     * @param keyIndex    key index of HSM
     * @param privateData RSA private key
     * @return response data after the response code
     * @throws TAException
     */
    public String lodingRsaKeyOld_EK(int keyIndex, byte[] privateData) throws TAException {

        // Request Message Package
        Bytes bytes = Driver.Commands.CommandEK.packageBuffer("%02d%04d", keyIndex, privateData.length);
        bytes.writeBytes(privateData);
        byte[] msg = bytes.getBytes();

        // Send&Receive Rawbuffer
        byte[] rsp = comm.buffSwap(msg);

        // Check ResponseCode
        int rc = Driver.Commands.CommandEK.checkResponse(rsp);
        String result = null;
        if (rc!= 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        // This response is read from offset 2, not 4 as in the GM command.
        bytes.setOffset(2);
        result = bytes.ReadString();

        return result;
    }

    /**
     * Loading RSA private key
     *
     * @param flag            key type of use for select loading method
     * @param privateFormat   private key format
     * @param privatePassword private key password
     * @param privateData     RSA private key
     * @param keyIndex        key index of HSM
     * @param keyTag          name of key
     * @throws TAException
     */
    public void lodingRsaKey_EJ(char flag, int privateFormat, String privatePassword, byte[] privateData, int keyIndex, String keyTag) throws TAException {

        // Request Message Package
        Bytes bytes = Driver.Commands.CommandEJ.packageBuffer("%04d", privateData.length);
        // The format byte, and the password when the format is 1, are sent only for flag 'P'. For
        // other flags, privateFormat and privatePassword are not used.
        if (flag == 'P') {
            bytes.writeString("%c%02x", flag, privateFormat);
            if (privateFormat == 1)
                bytes.writeString("%02d%s", privatePassword.length(), privatePassword);
        }
        bytes.writeBytes(privateData);
        try {
            // The key tag length counts GBK-encoded bytes, not characters, so it matches the bytes
            // written next.
            bytes.writeString("%04d%02d", keyIndex, keyTag.getBytes("GBK").length);
            bytes.writeBytes(keyTag.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
            throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
        }
        byte[] msg = bytes.getBytes();

        // Send&Receive Rawbuffer
        ArrayList<byte[]> rspList = comm.bufferSwap2All(msg);

        int rspsSize = rspList.size();
        for (int i = 0; i < rspsSize; i++) {
            byte[] rsp = rspList.get(i);

            // Check ResponseCode
            int rc = Driver.Commands.CommandEJ.checkResponse(rsp);
            if (rc != 0) {
                Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
                throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
            }
            bytes = new Bytes(rsp);
            bytes.setOffset(2);
        }
    }

// Loading RSA private key through the given host

    /**
     * @param flag            key type of use for select loading method
     * @param privateFormat   private key format
     * @param privatePassword private key password
     * @param privateData     RSA private key
     * @param keyIndex        key index of HSM
     * @param keyTag          name of key
     * @param host            host to send the request to
     * @throws TAException     Exception
     */
    public void lodingRsaKeyByHost_EJ(char flag, int privateFormat, String privatePassword, byte[] privateData, int keyIndex, String keyTag, String host) throws TAException {

        // Request Message Package
        Bytes bytes = Driver.Commands.CommandEJ.packageBuffer("%04d", privateData.length);
        // This builds the same message as lodingRsaKey_EJ but sends it to one host only.
        if (flag == 'P') {
            bytes.writeString("%c%02x", flag, privateFormat);
            if (privateFormat == 1)
                bytes.writeString("%02d%s", privatePassword.length(), privatePassword);
        }
        bytes.writeBytes(privateData);
        try {
            bytes.writeString("%04d%02d", keyIndex, keyTag.getBytes("GBK").length);
            bytes.writeBytes(keyTag.getBytes("GBK"));
        } catch (UnsupportedEncodingException e) {
            Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
            throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
        }
        byte[] msg = bytes.getBytes();

        // Send&Receive Rawbuffer
        byte[] rsp = comm.buffSwap(host, msg);

        // Check ResponseCode
        int rc = Driver.Commands.CommandEJ.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(2);
    }


// RSA algorithm, export symmetric key

    /**
     * export symmetric key
     *
     * @param encFlag   encryption key flag
     * @param rsaPMFlag encryption key padding mode
     * @param mdf       MGF algorithm type
     * @param mdfAlg    MGF hash algorithm
     * @param oaep      OAEP parameters
     * @param zmkType   Key type of ZMK
     * @param zmkFlag   Length of ZMK
     * @param zmk       ZMK
     * @param checkType key check value
     * @param mac       MAC
     * @param publicKey encryption public key
     * @param zmkName   name of ZMK
     * @return [0] first 16 characters of the response data, [1] hex string of the length-prefixed data that follows
     * @throws TAException
     */

    public String[] rsaExportSymKey_GK(int encFlag, int rsaPMFlag,  int mdf, int mdfAlg, byte[] oaep, int zmkType, int zmkFlag, String zmk, String checkType, byte[] mac, byte[] publicKey, String zmkName) throws TAException {

        // Request Message Package
        Bytes bytes = Driver.Commands.CommandGK.packageBuffer("%02d%02d", encFlag, rsaPMFlag);
        // Padding mode 2 adds the MGF fields and the OAEP parameters, ending with ";". Other modes
        // leave them out, and oaep is not read.
        if (rsaPMFlag == 2) {
            bytes.writeString("%02d%02d%02d", mdf, mdfAlg, oaep.length);
            bytes.writeBytes(oaep);
            bytes.writeString(";");
        }
        // The key type is four hex digits and zmkFlag has no fixed width. The key, check type,
        // MAC, public key and name then follow with no length prefixes.
        bytes.writeString("%04X%d%s%s", zmkType, zmkFlag, zmk, checkType);
        bytes.writeBytes(mac);
        bytes.writeBytes(publicKey);
        bytes.writeString(zmkName);
        byte[] msg = bytes.getBytes();

        // Send&Receive Rawbuffer
        byte[] rsp = comm.buffSwap(msg);

        // Check ResponseCode
        int rc = Driver.Commands.CommandGK.checkResponse(rsp);
        String[] result = new String[2];
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // After the four-character response header, the response holds 16 characters, then a
        // four-digit length and that many bytes, which are returned as hex.
        result[0] = bytes.ReadString(16);
        int len = bytes.ReadInteger(4);
        result[1] = Forms.byteToHexString(bytes.ReadByteArray(len));
        return result;
    }


// RSA algorithm, import symmetric key

    /**
     * import symmetric key
     *
     * @param encFlag      encryption key flag
     * @param rsaPMFlag    encryption key padding mode
     * @param mgf          MGF algorithm type
     * @param mgfAlg       MGF hash algorithm
     * @param oaep         OAEP parameters
     * @param zmkType      Key type of ZMK
     * @param keyCipher    ZMK after encryption
     * @param rsaIndex     RSA key index (99 and 9999 also send the private key length)
     * @param privateKey   RSA private key
     * @param keyPlanZmk   scheme of ZMK key storage
     * @param keyPlanLmk   scheme of LMK key storage
     * @param keyCheckType key check type
     * @return [0] first 16 characters of the response data, [1] key, [2] key check value
     * @throws TAException
     */
    public String[] rsaImportSymKey_GI(int encFlag, int rsaPMFlag,  Integer mgf, Integer mgfAlg, byte[] oaep, int zmkType, byte[] keyCipher, int rsaIndex, byte[] privateKey, Character keyPlanZmk, Character keyPlanLmk, Character keyCheckType) throws TAException {

        // Request Message Package
        Bytes bytes = Driver.Commands.CommandGI.packageBuffer("%02d%02d", encFlag, rsaPMFlag);
        // Padding mode 2 adds the MGF fields and the OAEP parameters, ending with ";". Other modes
        // send none of these, so oaep may be null.
        if (rsaPMFlag == 2) {
            bytes.writeString("%02d%02d%02d", mgf, mgfAlg, oaep.length);
            bytes.writeBytes(oaep);
            bytes.writeString(";");
        }
        // The ZMK type is four hex digits, while the cipher length is four decimal digits.
        bytes.writeString("%04X%04d", zmkType, keyCipher.length);
        bytes.writeBytes(keyCipher);
        // Index 99 is sent without the "K" prefix, but both 99 and 9999 also send the private key
        // length. Other indexes send only "K" and four digits, for example 12 becomes ";K0012".
        if (rsaIndex == 99)
            bytes.writeString("%s%02d%04d", ";", rsaIndex, privateKey.length);
        else if (rsaIndex == 9999)
            bytes.writeString("%sK%04d%04d", ";", rsaIndex, privateKey.length);
        else
            bytes.writeString("%sK%04d", ";", rsaIndex);

        // The storage-scheme block is sent only when all three characters are given. If any one is
        // null, all three are omitted.
        if (keyPlanZmk != null && keyPlanLmk != null && keyCheckType != null)
            bytes.writeString("%s%c%c%c", ";", keyPlanZmk, keyPlanLmk, keyCheckType);

        byte[] msg = bytes.getBytes();

        // Send&Receive Rawbuffer
        byte[] rsp = comm.buffSwap(msg);

        // Check ResponseCode
        int rc = Driver.Commands.CommandGI.checkResponse(rsp);
        String[] result = new String[3];
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        result[0] = bytes.ReadString(16);

        // The returned key string ends with its check value. That is 16 characters when
        // keyCheckType is '0', and 6 characters otherwise, including when keyCheckType is null.
        if (keyCheckType != null) {
            if (keyCheckType == '0') {
                String str = bytes.ReadString();
                // A response shorter than the check value length throws
                // StringIndexOutOfBoundsException here.
                result[1] = str.substring(0, str.length() - 16);
                result[2] = str.substring(str.length() - 16);
            } else {
                String str = bytes.ReadString();
                result[1] = str.substring(0, str.length() - 6);
                result[2] = str.substring(str.length() - 6);
            }
        } else {
            String str = bytes.ReadString();
            result[1] = str.substring(0, str.length() - 6);
            result[2] = str.substring(str.length() - 6);
        }

        return result;
    }

    /**
     * This encrypts data with a symmetric key through command I3. It returns the ciphertext and a
     * one-byte trailer, in that order.
     */
    public ArrayList<byte[]> I3_SymmEncryptData(int encFlag, int srcKeyType, Object srcKey, String deriveFactor, int sessionKeyFlag, String sessionKeyFactor, int paddingFlag, String initializationVector, byte[] data) throws TAException {
        // encFlag 0 needs no IV. Flags 1 to 3 need one, and any other value is rejected before
        // anything is sent.
        switch (encFlag) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
                if (initializationVector == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter iv <null> Invalid when encFlag=%d", encFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter iv <null> Invalid when encFlag=%d", encFlag));
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter encFlag <%d> Invalid.", encFlag));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter encFlag <%d> Invalid.", encFlag));
        }

        // The key type must be known to Driver.KeyType, because it is sent as three hex digits.
        if (!Driver.KeyType.hasValue(srcKeyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", srcKeyType));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", srcKeyType));
        }

        String strSrcKey = null;
        if (srcKey instanceof Integer) {
            if ((int) srcKey > 2048 || (int) srcKey < 1) {
                // The bounds checked are 1 to 2048, not the 1 to 32 given in the message; the
                // check is what the request depends on.
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '32'");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of parameter rsaKey Invalid, between '1' and '32'");
            }
            // An integer index is sent as "K" plus four decimal digits, so 7 becomes "K0007" and
            // 2048 becomes "K2048".
            strSrcKey = String.format("K%04d", (int) srcKey);
        } else if (srcKey instanceof String) {
            strSrcKey = (String) srcKey;
        } else {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
        }

        int derFactorSize = 0;
        if (deriveFactor != null) {
            // Each derivation factor takes 32 characters. A 96-character string gives a count of
            // 3, and the limit is 8 factors, or 256 characters.
            derFactorSize = deriveFactor.length() / 32;
            if ((deriveFactor.length() % 32 != 0) || (derFactorSize > 8)) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
            }
        } else {
            // A null factor is sent as nothing, with a count of 00, so the "%s" slot in the header
            // stays empty.
            deriveFactor = "";
        }

        switch (sessionKeyFlag) {
            case 0:
                // Flags 0, 3 and 4 send no session factor, so any value the caller passed is
                // ignored.
                sessionKeyFactor = "";
                break;
            case 1:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }

                // Flag 1 needs a 16-character factor, while flags 2 and 5 need 32 characters.
                if (sessionKeyFactor.length() != 16) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                }
                break;
            case 2:
                if (sessionKeyFactor == null) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }

                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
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
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL,
                            String.format("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d", sessionKeyFlag));
                }

                if (sessionKeyFactor.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                            String.format("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d", sessionKeyFactor.length(), sessionKeyFlag));
                }
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter sessionKeyFlag <%d> Invalid.", sessionKeyFlag));
        }
        // All counts here are hex: encFlag takes two digits, the key type three, and the data
        // length four, so 300 bytes becomes "012C".
        Bytes bytes = Driver.Commands.CommandI3.packageBuffer("%02X%03X%s%02X%s%02X%s%02X%04X", encFlag, srcKeyType, strSrcKey, derFactorSize, deriveFactor, sessionKeyFlag, sessionKeyFactor, paddingFlag, data.length);

        bytes.writeBytes(data);
        // The IV is appended only when encFlag is 1, 2 or 3, and those are the only values for
        // which the first switch requires it to be non-null.
        if (encFlag != 0) {
            bytes.writeString(initializationVector);
        }
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        // Check ResponseCode
        int rc = Driver.Commands.CommandI3.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        // Parser Response-Message
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The cipher length in the response is four hex digits, unlike the decimal lengths used by
        // the other commands in this class.
        int length = bytes.ReadInteger(4, 16);
        byte[] cipherData = null;
        cipherData = bytes.ReadByteArray(length);
        // A short response gives back fewer bytes than the declared length, and that is reported
        // as a malformed buffer.
        if (length != cipherData.length) {
            Logger.appendError(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
            throw new TAException(ErrorCodes.FRMERR_FAILED, "Response Buffer abnormal.");
        }

        byte[] KV = null;
        // Everything after the ciphertext must be exactly one byte, which is returned as the
        // second list element.
        KV = bytes.ReadByteArray();
        if (KV.length != 1) {
            Logger.appendError("Response of KV faild.<%d>", KV.length);
            throw new TAException("Response of KV faild.<%d>", KV.length);
        }

        ArrayList<byte[]> ret = new ArrayList<byte[]>();
        ret.add(cipherData);
        ret.add(KV);

        return ret;
    }

    /**
     * Symmetric encryption instruction support.
     *
     * @return true if the device reports the I3 command as supported
     * @throws TAException
     */
    public boolean isSupportI3I4() throws TAException {
        // Request Message Package
        Bytes bytes = Driver.Commands.CommandI3.packageBuffer();
        byte[] msg = bytes.getBytes();

        // Send&Receive Rawbuffer
        byte[] rsp = comm.buffSwap(msg);

        // Check ResponseCode
        boolean check = false;
        int rc = Driver.Commands.CommandI3.checkResponse(rsp);
        // Only response code 15 means the command is supported. Code 29, and any other code, gives
        // false.
        if (rc == 29) {
            check = false;
        } else if (rc == 15) {
            check = true;
        }
        return check;
    }
}
