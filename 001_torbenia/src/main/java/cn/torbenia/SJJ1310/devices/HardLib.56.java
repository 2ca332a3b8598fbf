package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;

public class HardLib extends BaseHardLib {
    /**
     * Imports a symmetric key encrypted under an RSA key (an index or inline key bytes). Returns
     * the two reply fields: the leading variable part and the 16-character trailer.
     */
    public String[] rsaImportSymmKey_TW(Object rsaPrivateKey, int paddingMode, int MgfHashAlg, byte[] OAEPdata,
                                        int tarKeyType, char tarKeyAlg, int tarKeyIndex,
                                        String tarKeyTag, String tarKeyCV, byte[] tarKeyCipher) throws TAException {

        // Only padding modes 1 and 2 are accepted. Mode 2 additionally needs the MGF hash and OAEP
        // fields.
        if (paddingMode != 1 && paddingMode != 2) {
            Logger.appendError("Value of parameter paddingMode <%02d> Invalid.", paddingMode);
            throw new TAException("Value of parameter paddingMode <%02d> Invalid.", paddingMode);
        }

        Bytes bytes = Driver.Commands.CommandTW.packageBuffer("%02d", paddingMode);

        if (paddingMode == 2) {
            switch (MgfHashAlg) {
                case 0x01:
                case 0x02:
                case 0x05:
                case 0x06:
                case 0x07:
                case 0x08: {
                    // The OAEP length goes into a 2-digit decimal field, so anything over 99 bytes
                    // cannot be encoded. An empty array is allowed and writes "00" with no data.
                    if (OAEPdata.length > 99) {
                        Logger.appendError("Value of parameter OAEPdata <%d> Invalid ", OAEPdata.length);
                        throw new TAException("Type of parameter OAEPdata <%d> Invalid ", OAEPdata.length);
                    }

                    // The fixed "01" leads the MGF field group, followed by the 2-digit hash id
                    // and the 2-digit OAEP length. For example, hash 6 with 3 bytes gives "010603"
                    // plus the bytes.
                    bytes.writeString("01%02d%02d", MgfHashAlg, OAEPdata.length);
                    if (OAEPdata.length != 0) {
                        bytes.writeBytes(OAEPdata);
                    }
                    // A ';' ends the OAEP block in this command. The ZK command writes the same
                    // block without it.
                    bytes.writeString(";");

                    break;
                }
                default:
                    Logger.appendError("Value of parameter MgfHashAlg <%d> Invalid", MgfHashAlg);
                    throw new TAException("Value of parameter MgfHashAlg <%d> Invalid", MgfHashAlg);
            }
        }

        if (!(tarKeyType == Driver.KeyType.KEK.getValue() || tarKeyType == Driver.KeyType.DEK.getValue() || tarKeyType == Driver.KeyType.MDK.getValue())) {
            Logger.appendError("Value of parameter tarKeyType <%03X> Invalid.", tarKeyType);
            throw new TAException("Value of parameter tarKeyType <%03X> Invalid.", tarKeyType);
        }

        // A null tag is treated as empty, which encodes as length "00" with no bytes.
        tarKeyTag = (tarKeyTag == null) ? "" : tarKeyTag;
        if (tarKeyCV == null) {
            tarKeyCV = "";
        } else if (tarKeyCV.length() > 16) {
            Logger.appendError("Length of parameter tarKeyCV <%d> Invalid.", tarKeyCV.length());
            throw new TAException("Length of parameter tarKeyCV <%d> Invalid.", tarKeyCV.length());
        }

        if (tarKeyCipher == null) {
            Logger.appendError("Value of parameter tarKeyCipher <null> Invalid.");
            throw new TAException("Value of parameter tarKeyCipher <null> Invalid.");
        }

        bytes.writeString("%03X%c", tarKeyType, tarKeyAlg);

        // The key index and tag are written only for indexes 1 to 0x800 (2048). Any other index
        // leaves out the whole 'K' field, so the tag is dropped and the check value follows the
        // algorithm character directly.
        if (tarKeyIndex >= 0x0001 && tarKeyIndex <= 0x0800) {
            try {
                // The tag length is counted in GBK bytes, not Java chars, so non-ASCII tags get
                // the byte count the device reads. The "%02d" field holds at most 99, so a tag
                // over 99 bytes widens the field.
                bytes.writeString("K%04d%02d", tarKeyIndex, tarKeyTag.getBytes("GBK").length);
                bytes.writeBytes(tarKeyTag.getBytes("GBK"));
            } catch (UnsupportedEncodingException e) {
                Logger.appendError("Exception when transcoding.Exception message:" + e.getMessage());
                throw new TAException("Exception when transcoding.Exception message:" + e.getMessage());
            }
        }
        // Pads or truncates the check value to exactly 16 characters with '0'. For example, "ABCD"
        // becomes "ABCD000000000000", and an empty or null value becomes sixteen zeros.
        tarKeyCV = (tarKeyCV + "00000000000000000000000000000000").substring(0, 16);
        bytes.writeString("%s%04X", tarKeyCV, tarKeyCipher.length);
        bytes.writeBytes(tarKeyCipher);
        if (rsaPrivateKey instanceof Integer) {
            bytes.writeString("K%04d", (Integer) rsaPrivateKey);
        } else if (rsaPrivateKey instanceof byte[]) {
            // K9999 marks a key carried inline rather than stored. A 4-digit decimal length and
            // the raw key bytes follow it.
            bytes.writeString("K9999%04d", ((byte[]) rsaPrivateKey).length);
            bytes.writeBytes((byte[]) rsaPrivateKey);
        } else {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'byte[]'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
        }

        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);


        int rc = Driver.Commands.CommandTW.checkResponse(rsp);
        if (rc != 0x00) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        String[] ret = new String[2];
        bytes = new Bytes(rsp);

        bytes.setOffset(4);

        // The reply has a fixed 16-character trailer, so everything between the 4-byte header and
        // the last 16 characters is read as the first value and the trailer as the second.
        ret[0] = bytes.ReadString(bytes.remainLength() - 16);
        if (ret[0] == null) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        ret[1] = bytes.ReadString();
        if (ret[1] == null) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        return ret;
    }

    /**
     * Re-encrypts data held under a symmetric key into RSA-encrypted output. The reply carries a
     * 4-digit length followed by that many cipher bytes.
     */
    public byte[] symmTransferRSAEnc_ZK(int srcKeyType, Object srcKey, String srcDeriveFactor, byte[] srcCipherData, int srcAlgType,
                                        String srcIv, int srcAddIden, byte[] srcAdd, String srcTag, Object rsaKey, int rsaPadding,
                                        int rsaMgfHashAlg, byte[] OAEPdata) throws TAException {
        if (!Driver.KeyType.hasValue(srcKeyType)) {
            Logger.appendError("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
            throw new TAException("Value of parameter srcKeyType <%#X> Invalid.", srcKeyType);
        }
        Bytes bytes = Driver.Commands.CommandZK.packageBuffer("%03X", srcKeyType);
        String rscKeyStr = null;
        if (srcKey instanceof Integer) {
            // An integer key is a stored-key index limited to 1..2048. A String is passed to the
            // device unchanged.
            if (((Integer) srcKey).intValue() > 2048 || ((Integer) srcKey).intValue() < 1) {
                Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
            }
            rscKeyStr = String.format("K%04d", (Integer)srcKey);
        } else {
            if (srcKey instanceof String) {
                rscKeyStr = (String) srcKey;
            } else {
                Logger.appendError("Type of parameter distKey Invalid,it must be 'int' or 'String'.");
                throw new TAException("Type of parameter distKey Invalid, it must be 'int' or 'String'.");
            }
        }

        bytes.writeString(rscKeyStr);
        // The factor count is the length divided by 32, truncated, so any leftover characters
        // still go out but are not counted. The ">= 0" test always holds. "00" is appended after
        // the factors.
        if (srcDeriveFactor.length()/32 <= 8 && srcDeriveFactor.length()/32 >= 0) {
            bytes.writeString("%02d%s00", srcDeriveFactor.length()/32, srcDeriveFactor);
        } else {
            Logger.appendError("Length of parameter srcDeriveFactor <%d> Invalid,it must be '0' and '8'", srcDeriveFactor.length());
            throw new TAException("Length of parameter srcDeriveFactor <%d> Invalid,it must be '0' and '8'", srcDeriveFactor.length());
        }

        if (srcCipherData.length > 1968) {
            Logger.appendError("Length of parameter srcCipherData <%d> Invalid,it must be '0' to '1968'", srcCipherData.length);
            throw new TAException("Length of parameter srcCipherData <%d> Invalid,it must be '0' to '1968'", srcCipherData.length);

        }
        else {
            bytes.writeString("%04d", srcCipherData.length);
            bytes.writeBytes(srcCipherData);
        }

        if (srcAlgType < 1 || srcAlgType > 2) {
            Logger.appendError("Value of parameter algTsrcAlgTypeype Invalid,it must be '1' or '2'.");
            throw new TAException("Value of parameter srcAlgType Invalid, it must be '1' or '2'.");
        } else {
            bytes.writeString("%d", srcAlgType);
        }

        // The length field holds the IV length divided by 2 (hex characters to bytes). This
        // requires 2 to 257 characters, and an odd length writes half, rounded down.
        if (srcIv.length()/2 < 1 || srcIv.length()/2 > 128) {
            Logger.appendError("Length of parameter srcIv <%d> Invalid,it must be '1' to '128'", srcIv.length());
            throw new TAException("Length of parameter srcIv <%d> Invalid,it must be '1' to '128'", srcIv.length());
        }
        bytes.writeString("%04d%s", srcIv.length()/2, srcIv);

        if (srcAddIden < 0 || srcAddIden > 1) {
            Logger.appendError("Value of parameter srcAddIden Invalid,it must be '0' or '1'.");
            throw new TAException("Value of parameter srcAddIden Invalid, it must be '0' or '1'.");
        } else {
            bytes.writeString("%d", srcAddIden);
        }
        // Additional data is written only when the flag is 1, and srcAdd is then required to be
        // non-null.
        if (srcAddIden == 1) {
            if (srcAdd.length > 256) {
                Logger.appendError("Length of parameter srcAdd <%d> Invalid,it must be '1' to '256'", srcAdd.length);
                throw new TAException("Length of parameter srcAdd <%d> Invalid,it must be '1' to '256'", srcAdd.length);
            }
            bytes.writeString("%04d", srcAdd.length);
            bytes.writeBytes(srcAdd);
        }

        // The tag is sent only for algorithm type 1, as a byte count from 1 to 16 followed by the
        // hex text.
        if (srcAlgType == 1) {
            if (srcTag.length()/2 < 1 || srcTag.length()/2 > 16) {
                Logger.appendError("Length of parameter srcTag <%d> Invalid,it must be '1' to '256'", srcTag.length());
                throw new TAException("Length of parameter srcTag <%d> Invalid,it must be '1' to '256'", srcTag.length());
            }
            bytes.writeString("%02d%s", srcTag.length()/2, srcTag);
        }

        if (rsaKey instanceof Integer) {
            bytes.writeString("K%04d",((Integer)rsaKey).intValue());
        } else {
            if (rsaKey instanceof byte[]) {
                // Unlike the other commands, inline RSA key bytes are written with no K9999 prefix
                // or length.
                bytes.writeBytes((byte[])rsaKey);
            } else {
                Logger.appendError("Type of parameter rsaKey Invalid,it must be 'int' or 'byte[]'.");
                throw new TAException("Type of parameter rsaKey Invalid, it must be 'int' or ' byte[]'.");
            }
        }

        // Only an upper bound is checked here, so negative values reach the format.
        if (rsaPadding > 2 ) {
            Logger.appendError("Value of parameter rsaPadding Invalid, it must be '0' or '1' or '2'");
            throw new TAException("Value of parameter rsaPadding Invalid, it must be '0' or '1' or '2'");
        } else {
            bytes.writeString("%02d", rsaPadding);
        }

        if (rsaPadding == 2) {
            switch (rsaMgfHashAlg) {
                case 0x01:
                case 0x02:
                case 0x05:
                case 0x06:
                case 0x07:
                case 0x08: {
                    if (OAEPdata.length > 99) {
                        Logger.appendError("Value of parameter OAEPdata <%d> Invalid ",OAEPdata.length);
                        throw new TAException("Type of parameter OAEPdata <%d> Invalid ",OAEPdata.length);
                    }

                    bytes.writeString("01%02d%02d", rsaMgfHashAlg, OAEPdata.length);
                    if (OAEPdata.length != 0) {
                        bytes.writeBytes(OAEPdata);
                    }

                    break;
                }
                default:
                    Logger.appendError("Value of parameter rsaMgfHashAlg <%d> Invalid",rsaMgfHashAlg);
                    throw new TAException("Value of parameter rsaMgfHashAlg <%d> Invalid",rsaMgfHashAlg);
            }
        }



        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandZK.checkResponse(rsp);

        if (rc != 0x00) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);

        bytes.setOffset(4);

        // The length is read as decimal here, while the TV command reads its length as hex.
        int cipher_len = bytes.ReadInteger(4);

        byte[] ret = bytes.ReadByteArray(cipher_len);

        return ret;
    }

    /**
     * Exports a symmetric key under an RSA public key. Returns the cipher bytes and a 16-character
     * string checked on receipt.
     */
    public Object[] rsaExportSymmKey_TV(Object rsaPublicKey, int paddingMode, int MgfHashAlg, byte[] OAEPdata, byte[] publickeyAuthData,
                                        byte[] publickeyMac, int tarKeyType, Object tarKey, String tarKeyDeriveFactor) throws TAException {
        if (paddingMode != 1 && paddingMode != 2) {
            Logger.appendError("Value of parameter paddingMode <%02d> Invalid.", paddingMode);
            throw new TAException("Value of parameter paddingMode <%02d> Invalid.", paddingMode);
        }

        // tarKeyDeriveFactor is dereferenced here, before the null fallback further down, so a
        // null argument fails at this point.
        Bytes bytes = Driver.Commands.CommandTV.packageBuffer("%02d", paddingMode, tarKeyDeriveFactor.length()/32, tarKeyDeriveFactor);

        if (paddingMode == 2) {
            switch (MgfHashAlg) {
                case 0x01:
                case 0x02:
                case 0x05:
                case 0x06:
                case 0x07:
                case 0x08: {
                    if (OAEPdata.length > 99) {
                        Logger.appendError("Value of parameter OAEPdata <%d> Invalid ",
                                OAEPdata.length);
                        throw new TAException("Type of parameter OAEPdata <%d> Invalid ",
                                OAEPdata.length);
                    }

                    bytes.writeString("01%02d%02d", MgfHashAlg, OAEPdata.length);
                    if (OAEPdata.length != 0) {
                        bytes.writeBytes(OAEPdata);
                    }
                    bytes.writeString(";");

                    break;
                }
                default:
                    Logger.appendError("Value of parameter MgfHashAlg <%d> Invalid", MgfHashAlg);
                    throw new TAException("Value of parameter MgfHashAlg <%d> Invalid", MgfHashAlg);
            }
        }

        if (!(tarKeyType == Driver.KeyType.KEK.getValue() || tarKeyType == Driver.KeyType.DEK.getValue() || tarKeyType == Driver.KeyType.MDK.getValue())) {
            Logger.appendError("Value of parameter tarKeyType <%03X> Invalid.", tarKeyType);
            throw new TAException("Value of parameter tarKeyType <%03X> Invalid.", tarKeyType);
        }

        bytes.writeString("%03X", tarKeyType);

        String keyStr = null;
        if (tarKey instanceof Integer) {
            keyStr = String.format("K%04d", (Integer)tarKey);
        } else {
            if (tarKey instanceof String) {
                keyStr = (String)tarKey;
            } else {
                Logger.appendError("Type of parameter tarKey Invalid.");
                throw new TAException("Type of parameter tarKey Invalid.");
            }
        }

        tarKeyDeriveFactor = (tarKeyDeriveFactor == null) ? "" : tarKeyDeriveFactor;

        // Derive factors must come in whole 32-character blocks. The count is written as 2 hex
        // digits, for example 64 characters gives "02".
        if (tarKeyDeriveFactor.length() % 32 != 0) {
            Logger.appendError("Value(length) of parameter tarKeyDeriveFactor Invalid.");
            throw new TAException("Value(length) of parameter tarKeyDeriveFactor Invalid.");
        }

        bytes.writeString("%s%02X%s", keyStr, tarKeyDeriveFactor.length()/32, tarKeyDeriveFactor);

        if (rsaPublicKey instanceof Integer) {
            int rsaKeyIndex = ((Integer) rsaPublicKey).intValue();

            bytes.writeString("K%04d", rsaKeyIndex);
        } else if (rsaPublicKey instanceof byte[]) {
            // An inline public key is followed by auth data (at most 128 bytes), a ';', and the
            // MAC. Both arrays are required only on this path.
            bytes.writeString("K9999");
            bytes.writeBytes((byte[])rsaPublicKey);
                if (publickeyAuthData.length > 128) {
                    Logger.appendError("Length of parameter publickeyAuthData <%d> Invalid,between '0' and '128'", publickeyAuthData.length);
                    throw new TAException("Length of parameter publickeyAuthData <%d> Invalid,between '0' and '128'", publickeyAuthData.length);
                } else {
                    bytes.writeBytes(publickeyAuthData);
                    bytes.writeString(";");
                }
                // A MAC of at least 4 bytes is required, and all of its bytes are sent.
                if (publickeyMac.length < 4) {
                    Logger.appendError("Length of parameter publickeyAuthData <%d> Invalid,must is 4.", publickeyAuthData.length);
                    throw new TAException("Length of parameter publickeyAuthData <%d> Invalid,must is 4", publickeyAuthData.length);
                } else {
                    bytes.writeBytes(publickeyMac);
                }
        } else {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'byte[]'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
        }


        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        int rc = Driver.Commands.CommandTV.checkResponse(rsp);


        if (rc != 0x00) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }


        Object[] ret = new Object[2];
        bytes = new Bytes(rsp);

        bytes.setOffset(4);

        // cipher length is a 4-digit hex field
        int length = bytes.ReadInteger(4, 16);
        ret[0] = bytes.ReadByteArray(length);

        if (ret[0] == null) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        ret[1] = bytes.ReadString();
        // The trailing field must be exactly 16 characters, or the reply is rejected.
        if (ret[1] == null || ((String) ret[1]).length() != 16) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        return ret;
    }

}
