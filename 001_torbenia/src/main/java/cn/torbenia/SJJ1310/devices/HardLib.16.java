package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {

    /**
     * Codes are written as a single hex digit in F7, so every value must stay below 16. Code 9
     * means no transform, and then the transform factor and IV are left out of the request.
     */
    protected enum TransformAlg {
        TA_SM3(0),
        TA_SHA1(1),
        TA_SHA256(2),
        TA_HMAC_SM3(3),
        TA_HMAC_SHA1(4),
        TA_HMAC_SHA256(5),
        TA_SM4_CBC_MAC(6),
        TA_NOTRANSFORM(9);

        int value;

        TransformAlg(int value) {
            this.value = value;
        }

        /**
         * A linear search over all constants. Any int that matches no constant is reported as
         * absent.
         */
        static boolean has(int value) {
            for (TransformAlg a : TransformAlg.values()) {
                if (value == a.value) return true;
            }
            return false;
        }
    }

    /**
     * Sends the F6 command and returns six strings in this order: OTP, hash, activation code, MAC
     * IV, new seed cipher and new seed MAC. All checks that throw before the exchange leave the
     * device untouched.
     */
    public ArrayList<String> generateSeedAndOTP(int followKeyType, Object followKey, String deriveFactor, int macAlgModel, String iv, String seedCipher, String cipherMAC, int paddingFlag, String activateChallenge, int newSeedMACModel, int newSeedIvType, String newSeedIV, int OTPMGFHashFlag, int OTPLength) throws TAException {
        if (!Driver.KeyType.hasValue(followKeyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter followKeyType <%#X> Invalid.", followKeyType));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter followKeyType <%#X> Invalid.", followKeyType));
        }

        String keyStr = "";
        if (followKey instanceof Integer) {
            // Integer keys are device indexes from 1 to 2048 and are sent as "K" plus four digits,
            // e.g. 7 becomes "K0007". String keys are sent exactly as given.
            if ((int) followKey > 2048 || (int) followKey < 1) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter followKey Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'"));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter followKey Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'"));
            }
            keyStr = String.format("K%04d", (int) followKey);
        } else if (followKey instanceof String) {
            keyStr = (String) followKey;
        } else {
            Logger.appendError("Type of parameter followKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter followKey Invalid, 'int' or 'String'.");
        }

        int deriveTimes = 0;
        if (deriveFactor != null) {
            // The derive factor is taken in 32-character blocks, at most 8. For example, 96
            // characters give 3 derivations. Null becomes an empty factor with a count of 0.
            deriveTimes = deriveFactor.length() / 32;
            if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
            }
        } else {
            deriveFactor = "";
        }

        String tempIV = "";
        // The IV is written only when macAlgModel is 1. Any other model sends an empty string,
        // even if an IV was passed.
        if (macAlgModel == 1 && iv != null) {
            tempIV = iv;
        }

        if (seedCipher == null || seedCipher.length() % 2 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of seedCipher <" + seedCipher + "> Invalid.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of seedCipher <" + seedCipher + "> Invalid.");
        }

        if (cipherMAC == null) {
            Logger.appendError("Illegal parameter 'cipherMAC'");
            throw new TAException("Illegal parameter 'cipherMAC'");
        }

        if (activateChallenge == null) {
            Logger.appendError("Illegal parameter 'activateChallenge'");
            throw new TAException("Illegal parameter 'activateChallenge'");
        }

        String newSeedIvTemp = "";
        // The new-seed IV is written only for IV type 0. Any other type sends an empty string.
        if (newSeedIvType == 0 && newSeedIV != null) {
            newSeedIvTemp = newSeedIV;
        }

        if (paddingFlag < 0 && paddingFlag > 5 && paddingFlag < 10 && paddingFlag > 11) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter paddingFlag <%d> Invalid.", paddingFlag));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter paddingFlag <%d> Invalid.", paddingFlag));
        }

        if (OTPLength > 10 || OTPLength < 4) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter OTPLength <%d> Invalid.", OTPLength));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter OTPLength <%d> Invalid.", OTPLength));
        }

        // Right-pads with '0' to exactly 32 characters and cuts longer input. For example, "ABCD"
        // is followed by 28 zeros.
        cipherMAC = (cipherMAC + "00000000000000000000000000000000").substring(0, 32);
        // The seed length is sent as a three-digit byte count, so 64 hex characters become "032".
        // The challenge length is sent as two decimal digits.
        Bytes bytes = Driver.Commands.CommandF6.packageBuffer("%03X%s%02X%s%02X%s%03d%s%s%02X%02d%s%02X%d%s%02d%02d", followKeyType, keyStr, deriveTimes, deriveFactor, macAlgModel, tempIV, seedCipher.length()/2, seedCipher, cipherMAC, paddingFlag, activateChallenge.length(), activateChallenge, newSeedMACModel, newSeedIvType, newSeedIvTemp, OTPMGFHashFlag, OTPLength);
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandF6.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        ArrayList<String> ret = new ArrayList<>();
        bytes = new Bytes(rsp);
        // Fields are read starting at offset 4 of the response.
        bytes.setOffset(4);

        // The OTP is preceded by its two-digit length.
        int OPTLength = bytes.ReadInteger(2);
        String POTStr = bytes.ReadString(OPTLength);
        ret.add(POTStr);

        int hashLength = 0;
        // The hash field length is fixed by the flag: 20 gives 64, 1 gives 40 and 2 gives 32
        // characters. This switch runs after the exchange, so an unknown flag is rejected only
        // after the command has already been sent.
        switch (OTPMGFHashFlag) {
            case 20:
                hashLength = 64;
                break;
            case 0x01:
                hashLength = 40;
                break;
            case 0x02:
                hashLength = 32;
                break;
            default:
                Logger.appendError("Illegal parameter 'OTPMGFHashFlag'");
                throw new TAException("Illegal parameter 'OTPMGFHashFlag'");
        }

        String hash = bytes.ReadString(hashLength);
        ret.add(hash);
        String activationCode = bytes.ReadString(bytes.ReadInteger(2));
        ret.add(activationCode);
        // The MAC IV is read with the same length as the newSeedIV argument, not with a length
        // taken from the response.
        String MACIV = bytes.ReadString(newSeedIV.length());
        ret.add(MACIV);
        // The three-digit count is in bytes and is doubled to get hex characters. For example,
        // "016" reads 32 characters.
        String newSeedCipher = bytes.ReadString(bytes.ReadInteger(3) * 2);
        ret.add(newSeedCipher);
        // Whatever remains after the new seed cipher is the new seed MAC.
        String newSeedMAC = bytes.ReadString();
        ret.add(newSeedMAC);
        return ret;
    }

    /**
     * Sends the F7 command and returns two strings: the OTP, then any trailing response data. The
     * second string is empty when nothing follows the OTP.
     */
    public ArrayList<String> F7_generateOtp(int keyType, Object key, String deriveFactor, int transformAlg, byte[] transformFactor, String transformIV, int otpType, int factorCombinationType, int timeFactorType, String timeFactor, int timeCycle, String eventFactor, String challengeFactor, int macFlagCipher, String macIvCipher, String macCipher, String seedCipher, int padFlag, int otpLength) throws TAException {
        if (!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter keyType <%#X> Invalid.", keyType));
        }

        // 密钥索引处理
        String keyStr = null;
        if (key instanceof Integer) {
            if ((int)key > 2048 || (int)key < 1) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'"));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter key Invalid, between '+SJJ1310.MININDEX_SYMMKEY+' and '2048'"));
            }
            // Same index rule as in F6: 1 to 2048, formatted as "K" plus four digits.
            keyStr = String.format("K%04d", (int) key);
        } else if (key instanceof String) {
            keyStr = (String) key;
        } else {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'String'.");
        }

        int deriveTimes = 0;
        // 派生因子、派生次数
        if (deriveFactor != null) {
            deriveTimes = deriveFactor.length() / 32;
            if (deriveFactor.length() % 32 != 0 || deriveTimes > 8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", deriveFactor.length()));
            }
        } else {
            deriveFactor = "";
        }

        if (!TransformAlg.has(transformAlg)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of transformAlg <%d> Invalid.", transformAlg));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of transformAlg <%d> Invalid.", transformAlg));
        }

        // Validation here must match the packing conditions below. A factor is required for every
        // transform except 9, and only SM4 CBC MAC also needs a 32-character IV.
        if (transformAlg != TransformAlg.TA_NOTRANSFORM.value) {
            if (transformFactor == null || transformFactor.length < 1 || transformFactor.length > 1024) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformFactor <" + transformFactor + "> Invalid.");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformFactor <" + transformFactor + "> Invalid.");
            }
            if (transformAlg == TransformAlg.TA_SM4_CBC_MAC.value && (transformIV == null || transformIV.length() != 32)) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformIV <" + transformIV + "> Invalid.");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Parameter transformIV <" + transformIV + "> Invalid.");
            }
        }

        // Time factor: combination types 1, 3, 4 and 6. Event factor: types 2, 3, 5 and 6.
        // Challenge factor: types 4, 5 and 6. The same sets decide what is packed below, so both
        // places must change together.
        if (factorCombinationType == 1 || factorCombinationType == 3 || factorCombinationType == 4 || factorCombinationType == 6) {
            if (timeFactor == null || timeFactor.length() != 16) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeFactor <" + timeFactor + "> Invalid.");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeFactor <" + timeFactor + "> Invalid.");
            }
            // The time cycle is checked, and later sent, only when timeFactorType is 1. It must
            // then be 1 to 60 and is written as two digits.
            if ((timeFactorType == 1) && (timeCycle < 1 || timeCycle > 60)) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeCycle <" + timeCycle + "> Invalid.");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of timeCycle <" + timeCycle + "> Invalid.");
            }
        }

        if (factorCombinationType == 2 || factorCombinationType == 3 || factorCombinationType == 5 || factorCombinationType == 6) {
            if (eventFactor == null || eventFactor.length() != 8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of eventFactor <" + eventFactor + "> Invalid.");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of eventFactor <" + eventFactor + "> Invalid.");
            }
        }

        if (factorCombinationType == 4 || factorCombinationType == 5 || factorCombinationType == 6) {
            if (challengeFactor == null || challengeFactor.length() < 4 || challengeFactor.length() > 255) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of challengeFactor <" + challengeFactor + "> Invalid.");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of challengeFactor <" + challengeFactor + "> Invalid.");
            }
        }

        // Flag 0 replaces both MAC fields with empty strings, so no MAC data is sent. Flag 1
        // requires a 32-character IV and at least 4 MAC characters, then pads the MAC to 32. Any
        // other flag is rejected.
        switch (macFlagCipher) {
            case 0x00:
                macIvCipher = new String();
                macCipher = new String();
                break;

            case 0x01:
                if (macIvCipher == null || macIvCipher.length() != 32) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macIvCipher  <%s> Invalid.", macIvCipher));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macIvCipher  <%s> Invalid.", macIvCipher));
                }

                if (macCipher == null || macCipher.length() < 4) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macCipher  <%s> Invalid.", macCipher));
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macCipher  <%s> Invalid.", macCipher));
                }
                // Same padding as in F6. For example, a 4-character MAC gets 28 trailing zeros.
                macCipher = (macCipher + "00000000000000000000000000000000").substring(0, 32);
                break;

            default:
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter macFlagCipher  <%d> Invalid.", macFlagCipher));
        }

        if (seedCipher == null || seedCipher.length() % 2 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of seedCipher <" + seedCipher + "> Invalid.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, "Value of seedCipher <" + seedCipher + "> Invalid.");
        }

        if (padFlag < 0 && padFlag > 5 && padFlag < 10 && padFlag > 11) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter padFlag <%d> Invalid.", padFlag));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter padFlag <%d> Invalid.", padFlag));
        }

        if (otpLength > 10 || otpLength < 4) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter otpLength <%d> Invalid.", otpLength));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE, String.format("Value of parameter otpLength <%d> Invalid.", otpLength));
        }

        Bytes bytes = Driver.Commands.CommandF7.packageBuffer("%03X%s%02X%s%01X", keyType, keyStr, deriveTimes, deriveFactor, transformAlg);
        if (transformAlg != TransformAlg.TA_NOTRANSFORM.value) {
            // The factor length is in bytes, written as four decimal digits, e.g. 20 becomes
            // "0020". The raw bytes follow unencoded.
            bytes.writeString("%04d", transformFactor.length);
            bytes.appendBuffer(transformFactor);
            if (transformAlg == TransformAlg.TA_SM4_CBC_MAC.value) {
                bytes.writeString(transformIV);
            }
        }

        // The OTP type and combination type are written as one hex digit each, so values above 15
        // would widen the field.
        bytes.writeString("%01X%01X", otpType, factorCombinationType);
        if (factorCombinationType == 1 || factorCombinationType == 3 || factorCombinationType == 4 || factorCombinationType == 6) {
            bytes.writeString("%01d%s", timeFactorType, timeFactor);
            if (timeFactorType == 1) {
                bytes.writeString("%02d", timeCycle);
            }
        }
        if (factorCombinationType == 2 || factorCombinationType == 3 || factorCombinationType == 5 || factorCombinationType == 6) {
            bytes.writeString(eventFactor);
        }
        if (factorCombinationType == 4 || factorCombinationType == 5 || factorCombinationType == 6) {
            // The challenge length is written as four digits here, while F6 uses two digits for
            // its challenge.
            bytes.writeString("%04d%s", challengeFactor.length(), challengeFactor);
        }
        // The seed length is a three-digit byte count, e.g. 64 hex characters become "032". The
        // MAC IV and MAC are empty when macFlagCipher is 0.
        bytes.writeString("%02X%s%s%03d%s%02X%02d", macFlagCipher, macIvCipher, macCipher, seedCipher.length() / 2, seedCipher, padFlag, otpLength);

        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandF7.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        ArrayList<String> ret = new ArrayList<>();
        bytes = new Bytes(rsp);
        bytes.setOffset(4);

        // The OTP is prefixed by a two-digit length. Both guards stop a negative or overlong value
        // from reading past the response.
        int length = bytes.ReadInteger(2);
        if (length < 0) {
            Logger.appendError(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
            throw new TAException(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
        }

        if (length > bytes.remainLength()) {
            Logger.appendError(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
            throw new TAException(ErrorCodes.FRMERR_FAILED, "Parse response failed.");
        }

        ret.add(bytes.ReadString(length));
        // Data after the OTP is optional. An empty string keeps the list at two elements.
        if (bytes.remainLength() > 0) {
            ret.add(bytes.ReadString());
        } else {
            ret.add(new String());
        }
        return ret;
    }

}
