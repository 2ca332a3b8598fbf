package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

public class hsmGeneralFinance {

    private HardLib hardLib = null;

    /**
     * Checks every argument, then passes them to the hardware library to import a key sent under a
     * transfer key. The type strings are normalised by KeyUtil.getKeyType and then parsed as
     * hexadecimal before the call. Every rejected argument is logged and raised as a TAException
     * carrying an ErrorCodes value.
     */
    public String[] importKeyByTranserKey(int inputType, int encAlgModel, int macAlgModel, int macValueType, String proKeyType, Object proKey, String proKeyDisperFactor,
                                          String imporKeyType, char imporKeyFlag, char imporKeyStoreFlag, int imporKeyIndex, String imporKeyLabel, String macKeyType, Object macKey, String macKeyDisperFactor,
                                          String keyHead,/*HEX*/String commandHead,/* 	HEX	*/String random,/* 	HEX	*/String IV,/* 	HEX	*/String cipher/* HEX */, String cipherMAC/* HEX */) throws TAException {

        // The upper bound is 0x10. Values 0x11 and above are rejected here.
        if (inputType > 0x10) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter inputType <%d> Invalid.", inputType);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter inputType <%d> Invalid.",
                    inputType);
        }

        if (encAlgModel > 0xFE) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter encAlgModel <%d> Invalid.", encAlgModel);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter encAlgModel <%d> Invalid.",
                    encAlgModel);
        }
        // The MAC algorithm and MAC value checks, and the whole block further down, apply only
        // when inputType is 0x01.
        if (inputType == 0x01){
            if (macAlgModel > 0xFE) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macAlgModel <%d> Invalid.", macAlgModel);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macAlgModel <%d> Invalid.",
                        macAlgModel);
            }
            if (macValueType > 0xFE) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macValueType <%d> Invalid.", macValueType);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macValueType <%d> Invalid.",
                        macValueType);
            }
        }
        proKeyType = KeyUtil.getKeyType(proKeyType);

        if (proKey == null) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.", proKey);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKey <%d> Invalid.",
                    proKey);
        }


        // The protection key dispersion factor must be a multiple of 8 characters, so 0, 8, 16 and
        // so on pass. An empty factor is allowed.
        if (proKeyDisperFactor == null || proKeyDisperFactor.length() < 0 || proKeyDisperFactor.length() % 8 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKeyDisperFactor <%d> Invalid.", proKeyDisperFactor);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Value of parameter proKeyDisperFactor <%d> Invalid.",
                    proKeyDisperFactor);
        }
        imporKeyType = KeyUtil.getKeyType(imporKeyType);


        // Only these eleven flags are accepted. Any other character is reported with
        // FRMERR_ALGORITHM_INVALID rather than a parameter error.
        switch (imporKeyFlag) {
            case 'P':
            case 'Q':
            case 'R':
            case 'X':
            case 'Y':
            case 'Z':

            case 'L':
            case 'M':
            case 'N':
            case 'T':
            case 'U':
                break;
            default:
                Logger.appendError(ErrorCodes.FRMERR_ALGORITHM_INVALID, "Value of parameter imporKeyFlag <%c> Invalid.",
                        imporKeyFlag);
                throw new TAException(ErrorCodes.FRMERR_ALGORITHM_INVALID,
                        "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag);
        }

        // The index and label are checked only when the store flag is 'K'. With 'K' the index must
        // lie in 1..2048 and the label may hold at most 16 characters.
        if (imporKeyStoreFlag == 'K') {
            if (imporKeyIndex < 1 || imporKeyIndex > 2048) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.",
                        imporKeyIndex);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER,
                        "Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex);
            }
            if (imporKeyLabel.length() > 16) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Value of parameter imporKeyLabel <%s> Invalid.",
                        imporKeyLabel);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
                        "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel);
            }

        }

        if (inputType == 0x01) {
            macKeyType = KeyUtil.getKeyType(macKeyType);
            // The type "999" skips every check on macKey and macKeyDisperFactor.
            if (!macKeyType.equals("999")) {
                // An Integer macKey is taken as an index and must lie in 1..2048. A String macKey
                // must be non-empty. Any other type passes unchecked.
                if (macKey instanceof Integer) {
                    if (((int) macKey) > 2048 || ((int) macKey) < 1) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKey Invalid, between '1' and '2048'");
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKey Invalid, between '1' and '2048'");
                    }
                }
                else if (macKey instanceof String) {
                    if (((String) macKey).length() == 0) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKey Invalid, ", macKey);
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKey Invalid,", macKey);
                    }
                }

                // The MAC key dispersion factor must be a multiple of 8 characters. An empty
                // string passes, since 0 % 8 == 0.
                if (macKeyDisperFactor == null || macKeyDisperFactor.length() % 8 != 0) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyDisperFactor Invalid, ", macKeyDisperFactor);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter macKeyDisperFactor Invalid,", macKeyDisperFactor);
                }
            }


            // The command head must be present and may hold at most 32 characters.
            if (commandHead == null) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.", commandHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
                        commandHead);
            }
            if (commandHead.length() < 0 || commandHead.length() > 32) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.", commandHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
                        commandHead);
            }

            if (random == null) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.", commandHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
                        commandHead);
            }

            if (random.length() < 0 || random.length() > 32) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.", commandHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter commandHead <%d> Invalid.",
                        commandHead);
            }

            // The IV must be a multiple of 8 characters. An empty IV passes this check.
            if (IV == null || IV.length() % 8 != 0) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter IV <%d> Invalid.", IV);//当前传入参数IV值
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter IV <%d> Invalid.",
                        IV);
            }
            if (cipherMAC == null) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter cipherMAC <%d> Invalid.", cipherMAC);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter cipherMAC <%d> Invalid.",
                        cipherMAC);
            }
        }
        // keyHead is required whatever the inputType. A null value is rejected and the length may
        // be at most 32 characters.
        if (keyHead != null) {
            if (keyHead.length() < 0 || keyHead.length() > 32) {

                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.", keyHead);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.",
                        keyHead);
            }
        }else {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.", keyHead);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%d> Invalid.", keyHead);

        }


        // The cipher must be non-null and have an even number of characters, as whole hex byte
        // pairs. An empty cipher passes.
        if (cipher == null || cipher.length() % 2 != 0) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter cipher <%d> Invalid.", cipher);
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter cipher <%d> Invalid.",
                    cipher);
        }

        // The three key type strings are parsed base 16, so "00A" becomes 10. A string that is not
        // hex raises NumberFormatException rather than TAException.
        String[] result = hardLib.KI_importKeyByTranserKey(inputType, encAlgModel, macAlgModel, macValueType,
                Integer.parseInt(proKeyType, 16), proKey, proKeyDisperFactor, Integer.parseInt(imporKeyType, 16), imporKeyFlag,
                imporKeyStoreFlag, imporKeyIndex, imporKeyLabel, Integer.parseInt(macKeyType, 16), macKey, macKeyDisperFactor,
                keyHead, commandHead, random, IV,cipher, cipherMAC);
        return result;
    }



    /**
     * Checks the arguments, then asks the hardware library to export a key encrypted under a
     * protection key. proKey and exportKey may each be an Integer index or a String. A null value
     * for either is rejected, and the message names the allowed types.
     */
    public String[] encExportKeyByProKey(int encAlgModel, int proKeyType, Object proKey,
                                         String proKeyDisperFactor,
                                         int sessionKeyType, String sessionKeyFactor,
                                         String exportKeyType, Object exportKey,
                                         String exporKeyDisperFactor,
                                         String keyHead,//HEX
                                         char extendFlag, int PADFlag, String IV) throws TAException {
        if (proKey != null) {
            // An Integer protection key is an index and must lie in 1..2048. A String key is not
            // checked here.
            if (proKey instanceof Integer) {
                if (((int) proKey) > 2048 || ((int) proKey) < 1) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
                }
            }

            // The protection key dispersion factor must be a multiple of 32 characters, for
            // example 0, 32 or 64.
            if (proKeyDisperFactor.length() % 32 != 0) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%s> Invalid.",
                        proKeyDisperFactor.length());
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter proKeyDisperFactor <%s> Invalid.",
                        proKeyDisperFactor.length());
            }


            // Values above 0x05 are rejected here. Negative values reach the default branch of the
            // switch below and are rejected there.
            if (sessionKeyType > 0x05) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.",
                        sessionKeyType);
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.",
                        sessionKeyType);
            }
            // Each session key type sets the length rule for sessionKeyFactor. Type 1 needs a
            // multiple of 16 characters. Types 2 and 5 need a multiple of 32. Types 0, 3 and 4 do
            // not check the factor.
            switch (sessionKeyType) {

                case 0x00:
                    break;
                case 0x01:
                    if (sessionKeyFactor.length() % 16 != 0) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter sessionKeyFactor <%s> Invalid.  When sessionKeyType=1"
                                , sessionKeyFactor.length());
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter sessionKeyFactor <%s> Invalid.  When sessionKeyType=1",
                                sessionKeyFactor.length());
                    }
                    break;
                case 0x03:
                case 0x04:
                    break;
                case 0x02:
                case 0x05:
                    if (sessionKeyFactor.length() % 32 != 0) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter sessionKeyFactor <%s> Invalid. When sessionKeyType=5 ",
                                sessionKeyFactor.length());
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter sessionKeyFactor <%s> Invalid.  When sessionKeyType=5",
                                sessionKeyFactor.length());
                    }
                    break;
                default:
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.",
                            sessionKeyType);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.",
                            sessionKeyType);
            }

            exportKeyType = KeyUtil.getKeyType(exportKeyType);
            if (exportKey != null) {
                // An Integer export key must be an index in 1..2048, the same range as the
                // protection key.
                if (exportKey instanceof Integer) {
                    if (((int) exportKey) > 2048 || ((int) exportKey) < 1) {
                        Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exportKey Invalid, between '1' and '2048'");
                        throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exportKey Invalid, between '1' and '2048'");
                    }
                }
                // The export key dispersion factor follows the same 32-character multiple rule as
                // the protection key factor.
                if (exporKeyDisperFactor.length() % 32 != 0) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperFactor <%s> Invalid.",
                            exporKeyDisperFactor);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperFactor <%s> Invalid.",
                            exporKeyDisperFactor);
                }
                // keyHead must have an even number of characters, as whole hex bytes. An empty
                // head passes.
                if (keyHead.length() % 2 != 0) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%s> Invalid.",
                            keyHead);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyHead <%s> Invalid.",
                            keyHead);
                }

                if (String.valueOf(extendFlag).length() > 1) {
                    Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.",
                            extendFlag);
                    throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.",
                            extendFlag);
                }

                // The IV is checked only when extendFlag is 'P' and encAlgModel is 1. In that case
                // it must be exactly 16 or 32 characters. A null IV is logged with length 0.
                if (extendFlag == 'P') {

                    if (encAlgModel == 1) {
                        if (IV == null || (IV.length() != 16 && IV.length() != 32)) {
                            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid."
                                    , IV == null ? 0 : IV.length());
                            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid."
                                    , IV == null ? 0 : IV.length());
                        }
                    }
                }

                // Only exportKeyType is parsed from hex here. proKeyType and sessionKeyType are
                // already ints and are passed through unchanged.
                String[] result = hardLib.SH_encExportKeyByProKey(encAlgModel, proKeyType, proKey,
                        proKeyDisperFactor, sessionKeyType, sessionKeyFactor,
                        Integer.parseInt(exportKeyType, 16), exportKey, exporKeyDisperFactor,
                        keyHead, extendFlag, PADFlag, IV);
                return result;
            }
            else{
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter exportKey Invalid, 'int' or 'String'.");
                throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter exportKey Invalid, 'int' or 'String'.");
            }
        } else{
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
        }
    }
}
