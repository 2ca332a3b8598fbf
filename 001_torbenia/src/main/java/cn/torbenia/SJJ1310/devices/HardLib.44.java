package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

/**
 * Host command wrappers for the SJJ1310 device. Each method follows the same steps. It checks its
 * arguments and builds the request with the command's packageBuffer. It exchanges the request over
 * comm and passes the reply to checkResponse. A nonzero code is logged and thrown. Otherwise it
 * reads the fields after the first four bytes of the reply.
 */
public class HardLib extends BaseHardLib {

    /**
     * Function <A4> Ciphertext Composition Synchronization
     *
     * @param keyCompositionNumbenr Number of key components
     * @param keyType               Key usage
     * @param keyAlg                Key component algorithm
     * @param keyComposition        Key component list
     * @return Return information [0] KeyLmk cipher text [1] KCV
     * @throws TAException on invalid parameters or a failed device response
     */
    @SuppressWarnings({"WeakerAccess", "UnnecessaryLocalVariable"})
    public String[] A4_cipherCompositionSynKey(int keyCompositionNumbenr,
                                               int keyType,
                                               char keyAlg,
                                               String[] keyComposition)
            throws TAException {
        int len = 0;
        byte[] msg = null;
        byte[] rsp = null;
        int rc = 0;
        Bytes bytes = null;
        String[] result = new String[2];

        // The count must equal the array length, so the device is told exactly how many components
        // follow. A null array throws NullPointerException before any request is built.
        if (keyCompositionNumbenr != keyComposition.length) {
            Logger.appendError("Length of parameter keyComposition <%d> or " +
                            "parameter keyCompositionNumbenr <%d> Invalid.",
                    keyComposition.length, keyCompositionNumbenr);
            throw new TAException("Length of parameter keyComposition <%d> or " +
                    "parameter keyCompositionNumbenr <%d> Invalid.",
                    keyComposition.length, keyCompositionNumbenr);
        }

        // keyType must be one of Driver.KeyType's values. Otherwise the three-hex-digit field
        // would carry a code the driver does not define.
        if (!Driver.KeyType.hasValue(keyType)) {
            Logger.appendError("Value of parameter keyType <%#X> Invalid.", keyType);
            throw new TAException("Value of parameter keyType <%#X> Invalid.", keyType);
        }

        // The request starts with the component count in decimal, then keyType as three hex
        // digits, then the algorithm character. Three components of type 0x10 with algorithm 'X'
        // start as "3010X". The key components are then appended in array order.
        bytes = Driver.Commands.CommandA4.packageBuffer("%d%03x%c",
                keyCompositionNumbenr, keyType, keyAlg);

        // The length of the last component is used to read the key ciphertext from the response
        for (String list : keyComposition) {
            len = list.length();
            bytes.writeString(list);
        }

        msg = bytes.getBytes();
        // Sends the whole request and blocks for the device reply. Nothing is sent before all
        // arguments have passed their checks.
        rsp = comm.buffSwap(msg);
        rc = Driver.Commands.CommandA4.checkResponse(rsp);

        // A nonzero code is mapped through Driver.ErrorCodes. The same error is logged and then
        // thrown, so the caller never receives partial results.
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        // Field reading starts after the first four bytes of the reply. Every method in this class
        // uses the same offset, so the reply fields are positioned the same way for every command.
        bytes.setOffset(4);

        // The ciphertext is read using the length of the last component written, since all key
        // material is taken to share that length. With 32-character components, the first 32
        // characters after the offset become result[0]. Everything left becomes the KCV in
        // result[1].
        result[0] = bytes.ReadString(len);
        // Reads the rest of the reply, so the KCV length is not fixed here. It is whatever follows
        // the ciphertext.
        result[1] = bytes.ReadString();

        if (result.length == 0) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        return result;
    }

    /**
     * FunctionIA Random generation of cipher text protected by LMK ZPK
     *
     * @param zmkCipher  ZMK ciphertext, or its storage index in the device
     *                   as an integer between 1 and 2048
     * @param KeyAlgZMK  ZMK Disperse Algorithm
     * @param keyAlgLMK  LMK Discrete algorithm
     * @param keySynTept response mode, 0 or 1
     * @return information [0] and [1] the two halves of the returned key data,
     *         [2] the trailing 16 (mode 0) or 6 (mode 1) characters
     * @throws TAException on invalid parameters or a failed device response
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public String[] IA_makeOneZPK(Object zmkCipher,
                                  char KeyAlgZMK,
                                  char keyAlgLMK,
                                  int keySynTept)
            throws TAException {
        int len = 0;
        byte[] msg = null;
        byte[] rsp = null;
        int rc = 0;
        Bytes bytes = null;
        String KeyStr = null;
        String[] result = new String[3];

        // An Integer is taken as a storage index. A String is passed through as ciphertext. Any
        // other type, including null, Long or Short, is rejected.
        if (zmkCipher instanceof Integer) {
            // Indexes are valid only from 1 to 2048 inclusive, so 0 and negative values are
            // refused here rather than by the device.
            if ((Integer) zmkCipher > 2048 ||
                    (Integer) zmkCipher < 1) {
                Logger.appendError("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
            }
            // The index becomes 'K' plus four zero-padded digits, so 5 becomes "K0005" and 2048
            // becomes "K2048". Four digits always fit because of the range check above.
            KeyStr = String.format("K%04d", (Integer) zmkCipher);
        }
        else if (zmkCipher instanceof String) {
            KeyStr = (String) zmkCipher;
        } else {
            Logger.appendError("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
        }

        // Only modes 0 and 1 are accepted. The reply parsing below knows tail lengths for these
        // two modes only.
        if (keySynTept != 1 && keySynTept != 0) {
            Logger.appendError("Value of parameter keySynTept <%d> Invalid.", keySynTept);
            throw new TAException("Value of parameter keySynTept <%d> Invalid.", keySynTept);
        }

        // The ';' separates the key field from the two algorithm characters and the mode digit. A
        // request for index 5 in mode 0 starts "K0005;".
        bytes = Driver.Commands.CommandIA.packageBuffer("%s%s%c%c%d",
                KeyStr, ";",
                KeyAlgZMK, keyAlgLMK, keySynTept);

        msg = bytes.getBytes();

        rsp = comm.buffSwap(msg);
        rc = Driver.Commands.CommandIA.checkResponse(rsp);

        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        String tempStr = bytes.ReadString();

        if (keySynTept == 0) {
            // Mode 0 ends the reply with 16 characters. The part before them is split into two
            // equal halves. A 48-character reply gives len 32, halves of 16 and 16, and a
            // 16-character tail. If len is odd, the second half gets the extra character. A reply
            // shorter than 16 characters makes len negative, and substring then throws
            // StringIndexOutOfBoundsException.
            len = tempStr.length() - 16;
            result[0] = tempStr.substring(0, len / 2);
            result[1] = tempStr.substring(len / 2, len);
            result[2] = tempStr.substring(len);
        } else if (keySynTept == 1) {
            // Mode 1 ends the reply with 6 characters. A 38-character reply gives len 32, halves
            // of 16 and 16, and a 6-character tail.
            len = tempStr.length() - 6;
            result[0] = tempStr.substring(0, len / 2);
            result[1] = tempStr.substring(len / 2, len);
            result[2] = tempStr.substring(len);
        }

        if (result.length == 0) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        return result;
    }


    /**
     * Function ZMK synchronization protected ZPK ciphertext to LMK protected ZPK ciphertext
     *
     * @param zmkCipher    ZMK ciphertext, or its storage index in the device
     *                     as an integer between 1 and 2048
     * @param zpkCipherZMK ZPK ciphertext encrypted by ZMK, or its storage index in the device
     *                     as an integer between 1 and 2048
     * @param KeyAlgZMK    ZMK Disperse Algorithm
     * @param keyAlgLMK    LMK Discrete algorithm
     * @param keySynTept   response mode, 0 or 1
     * @return Information [0] LMK Protected ZPK Ciphertext, [1] the trailing 16 (mode 0)
     *         or 6 (mode 1) characters
     * @throws TAException on invalid parameters or a failed device response
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public String[] FA_zpkSynZMKToLMK(Object zmkCipher,
                                      Object zpkCipherZMK,
                                      char KeyAlgZMK,
                                      char keyAlgLMK,
                                      int keySynTept)
            throws TAException {
        int len = 0;
        byte[] msg = null;
        byte[] rsp = null;
        int rc = 0;
        Bytes bytes = null;
        String zmkCipherStr = null;
        String zpkCipherZMKStr = null;
        String[] result = new String[2];

        // Same rule for the ZMK: an index from 1 to 2048 is sent as K plus four digits, and a
        // String is sent unchanged.
        if (zmkCipher instanceof Integer) {
            if ((Integer) zmkCipher > 2048 ||
                    (Integer) zmkCipher < 1) {
                Logger.appendError("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
            }
            zmkCipherStr = String.format("K%04d", (Integer) zmkCipher);
        } else if (zmkCipher instanceof String) {
            zmkCipherStr = (String) zmkCipher;
        } else {
            Logger.appendError("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
        }

        // The ZPK is resolved by the same rule, independently of the ZMK. Either can be an index
        // while the other is ciphertext.
        if (zpkCipherZMK instanceof Integer) {
            if ((Integer) zpkCipherZMK > 2048 || (Integer) zpkCipherZMK < 1) {
                Logger.appendError("Value of parameter zpkCipherZMK Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zpkCipherZMK Invalid, " +
                        "between '1' and '2048'");
            }
            zpkCipherZMKStr = String.format("K%04d", (Integer) zpkCipherZMK);
        } else if (zpkCipherZMK instanceof String) {
            zpkCipherZMKStr = (String) zpkCipherZMK;
        } else {
            Logger.appendError("Type of parameter zpkCipherZMK Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zpkCipherZMK Invalid, " +
                    "'int' or 'String'.");
        }

        if (keySynTept != 1 && keySynTept != 0) {
            Logger.appendError("Value of parameter keySynTept <%d> Invalid.", keySynTept);
            throw new TAException("Value of parameter keySynTept <%d> Invalid.", keySynTept);
        }

        // The ZMK comes first, then the ZPK, with no separator between them. A String argument
        // must therefore already be exactly the width the device expects.
        bytes = Driver.Commands.CommandFA.packageBuffer("%s%s%s%c%c%d",
                zmkCipherStr, zpkCipherZMKStr, ";",
                KeyAlgZMK, keyAlgLMK, keySynTept);
        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        rc = Driver.Commands.CommandFA.checkResponse(rsp);

        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        String tempStr = bytes.ReadString();
        if (keySynTept == 0) {
            // Mode 0 keeps the key ciphertext whole and splits off the last 16 characters. A
            // 48-character reply gives 32 characters of ciphertext and a 16-character tail.
            len = tempStr.length() - 16;
            result[0] = tempStr.substring(0, len);
            result[1] = tempStr.substring(len);
        } else if (keySynTept == 1) {
            // Mode 1 splits off the last 6 characters. A 38-character reply gives 32 characters of
            // ciphertext and a 6-character tail.
            len = tempStr.length() - 6;
            result[0] = tempStr.substring(0, len);
            result[1] = tempStr.substring(len);
        }

        if (result.length == 0) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        return result;
    }

    /**
     * FunctionGC Synchronize LMK protected ZPK ciphertext to ZMK protected ZPK ciphertext
     *
     * @param zmkCipher    ZMK ciphertext, or its storage index in the device
     *                     as an integer between 1 and 2048
     * @param zpkcipherLMK ZPK ciphertext protected by LMK, or its storage index in the device
     *                     as an integer between 1 and 2048
     * @param KeyAlgZMK    ZMK Disperse Algorithm
     * @param keyAlgLMK    LMK Discrete algorithm
     * @param keySynTept   response mode, 0 or 1
     * @return Information [0] ZPK ciphertext protected by ZMK, [1] the trailing 16 (mode 0)
     *         or 6 (mode 1) characters
     * @throws TAException on invalid parameters or a failed device response
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public String[] GC_zpkSynLMKToZMK(Object zmkCipher,
                                      Object zpkcipherLMK,
                                      char KeyAlgZMK,
                                      char keyAlgLMK,
                                      int keySynTept)
            throws TAException {
        int len = 0;
        byte[] msg = null;
        byte[] rsp = null;
        int rc = 0;
        Bytes bytes = null;
        String zmkCipherStr = null;
        String zpkcipherLMKStr = null;
        String[] result = new String[2];

        if (zmkCipher instanceof Integer) {
            if ((Integer) zmkCipher > 2048 ||
                    (Integer) zmkCipher < 1) {
                Logger.appendError("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
            }
            zmkCipherStr = String.format("K%04d", (Integer) zmkCipher);
        } else if (zmkCipher instanceof String){
            zmkCipherStr = (String) zmkCipher;
        } else {
            Logger.appendError("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
        }

        // The LMK-protected ZPK follows the same Integer-or-String rule and the same 1 to 2048
        // range.
        if (zpkcipherLMK instanceof Integer) {
            if ((Integer) zpkcipherLMK > 2048 ||
                    (Integer) zpkcipherLMK < 1) {
                Logger.appendError("Value of parameter zpkcipherLMK Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zpkcipherLMK Invalid, " +
                        "between '1' and '2048'");
            }
            zpkcipherLMKStr = String.format("K%04d", (Integer) zpkcipherLMK);
        } else if (zpkcipherLMK instanceof String){
            zpkcipherLMKStr = (String) zpkcipherLMK;
        } else {
            Logger.appendError("Type of parameter zpkcipherLMK Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zpkcipherLMK Invalid, " +
                    "'int' or 'String'.");
        }

        if (keySynTept != 1 && keySynTept != 0) {
            Logger.appendError("Value of parameter keySynTept <%d> Invalid.", keySynTept);
            throw new TAException("Value of parameter keySynTept <%d> Invalid.", keySynTept);
        }

        // The field order is ZMK, then the LMK-protected ZPK, then ';', the two algorithm
        // characters and the mode.
        bytes = Driver.Commands.CommandGC.packageBuffer("%s%s%s%c%c%d",
                zmkCipherStr, zpkcipherLMKStr, ";",
                KeyAlgZMK, keyAlgLMK, keySynTept);
        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        rc = Driver.Commands.CommandGC.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        String tempStr = bytes.ReadString();
        if (keySynTept == 0) {
            // Mode 0 takes the last 16 characters as the tail. A 48-character reply gives 32
            // characters plus 16.
            len = tempStr.length() - 16;
            result[0] = tempStr.substring(0, len);
            result[1] = tempStr.substring(len);
        } else if (keySynTept == 1) {
            // Mode 1 takes the last 6 characters as the tail. A 38-character reply gives 32
            // characters plus 6.
            len = tempStr.length() - 6;
            result[0] = tempStr.substring(0, len);
            result[1] = tempStr.substring(len);
        }

        if (result.length == 0) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        return result;
    }

    /**
     * Function FI Randomly generate ZEK ciphertext protected by ZMK
     *
     * @param keyTypeAlg key type algorithm, at most 1
     * @param zmkCipher  ZMK ciphertext, or its storage index in the device
     *                   as an integer between 1 and 2048
     * @param KeyAlgZMK  ZMK Discrete algorithm
     * @param keyAlgLMK  LMK Discrete algorithm
     * @param keySynTept response mode, 0 or 1
     * @return information [0] and [1] the two halves of the returned key data,
     *         [2] the trailing 16 (mode 0) or 6 (mode 1) characters
     * @throws TAException on invalid parameters or a failed device response
     */

    @SuppressWarnings("UnnecessaryLocalVariable")
    public String[] FI_makeOneZEK(int keyTypeAlg,
                                  Object zmkCipher,
                                  char KeyAlgZMK,
                                  char keyAlgLMK,
                                  int keySynTept)
            throws TAException {
        int len = 0;
        byte[] msg = null;
        byte[] rsp = null;
        int rc = 0;
        Bytes bytes = null;
        String cipherZMKStr = null;
        String[] result = new String[3];

        // Only values above 1 are refused here. keyTypeAlg is written in decimal as the first
        // field of the request.
        if (keyTypeAlg > 1) {
            Logger.appendError("Value of parameter keyTypeAlg <%d> Invalid.", keyTypeAlg);
            throw new TAException("Value of parameter keyTypeAlg <%d> Invalid.", keyTypeAlg);
        }

        if (zmkCipher instanceof Integer) {
            if ((Integer) zmkCipher > 2048 ||
                    (Integer) zmkCipher < 1) {
                Logger.appendError("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
            }
            cipherZMKStr = String.format("K%04d", (Integer) zmkCipher);
        } else if (zmkCipher instanceof String){
            cipherZMKStr = (String) zmkCipher;
        } else {
            Logger.appendError("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
        }

        if (keySynTept != 1 && keySynTept != 0) {
            Logger.appendError("Value of parameter keySynTept <%d> Invalid.", keySynTept);
            throw new TAException("Value of parameter keySynTept <%d> Invalid.", keySynTept);
        }
        // keyTypeAlg goes ahead of the ZMK field, so a value of 0 with index 5 starts the request
        // as "0K0005;".
        bytes = Driver.Commands.CommandFI.packageBuffer("%d%s%s%c%c%d",
                keyTypeAlg, cipherZMKStr, ";",
                KeyAlgZMK, keyAlgLMK, keySynTept);
        msg = bytes.getBytes();

        rsp = comm.buffSwap(msg);
        rc = Driver.Commands.CommandFI.checkResponse(rsp);

        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        String tempStr = bytes.ReadString();

        if (keySynTept == 0) {
            len = tempStr.length() - 16;
            // Same split as IA. Mode 0 gives a 16-character tail and mode 1 a 6-character tail,
            // with the key data halved ahead of it. A 48-character reply in mode 0 gives two
            // 16-character halves and a 16-character tail.
            result[0] = tempStr.substring(0, len / 2);
            result[1] = tempStr.substring(len / 2, len);
            result[2] = tempStr.substring(len);
        } else if (keySynTept == 1) {
            len = tempStr.length() - 6;
            result[0] = tempStr.substring(0, len / 2);
            result[1] = tempStr.substring(len / 2, len);
            result[2] = tempStr.substring(len);
        }

        if (result.length == 0) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }
        return result;
    }

    /**
     * Function FK synchronization ZEK ciphertext encrypted with ZMK to ZEK ciphertext protected by LMK
     *
     * @param keyTypeAlg   key type algorithm
     * @param zmkCipher    ZMK ciphertext, or its storage index in the device
     *                     as an integer between 1 and 2048
     * @param zekCipherZMK ZEK ciphertext encrypted by ZMK, or its storage index in the device
     *                     as an integer between 1 and 2048
     * @param KeyAlgZMK    ZMK Disperse Algorithm
     * @param keyAlgLMK    LMK Discrete algorithm
     * @param keySynTept   response mode, 0 or 1
     * @return information [0] LMK protected ZEK ciphertext, [1] the trailing 16 (mode 0)
     *         or 6 (mode 1) characters
     * @throws TAException on invalid parameters or a failed device response
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public String[] FK_zekSynZMKToLMK(int keyTypeAlg,
                                      Object zmkCipher,
                                      Object zekCipherZMK,
                                      char KeyAlgZMK,
                                      char keyAlgLMK,
                                      int keySynTept)
            throws TAException {
        int len = 0;
        byte[] msg = null;
        byte[] rsp = null;
        int rc = 0;
        Bytes bytes = null;
        String zmkCipherStr = null;
        String zekCipherZMKStr = null;
        String[] result = new String[2];

        if (zmkCipher instanceof Integer) {
            if ((Integer) zmkCipher > 2048 ||
                    (Integer) zmkCipher < 1) {
                Logger.appendError("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
            }
            zmkCipherStr = String.format("K%04d", (Integer) zmkCipher);
        } else if (zmkCipher instanceof String){
            zmkCipherStr = (String) zmkCipher;
        } else {
            Logger.appendError("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
        }

        // The ZMK-encrypted ZEK follows the same Integer-or-String rule and the same 1 to 2048
        // range as the ZMK.
        if (zekCipherZMK instanceof Integer) {
            if ((Integer) zekCipherZMK > 2048 ||
                    (Integer) zekCipherZMK < 1) {
                Logger.appendError("Value of parameter zekCipherZMK Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zekCipherZMK Invalid, " +
                        "between '1' and '2048'");
            }
            zekCipherZMKStr = String.format("K%04d", (Integer) zekCipherZMK);
        } else if (zekCipherZMK instanceof String){
            zekCipherZMKStr = (String) zekCipherZMK;
        } else {
            Logger.appendError("Type of parameter zekCipherZMK Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zekCipherZMK Invalid, " +
                    "'int' or 'String'.");
        }

        if (keySynTept != 1 && keySynTept != 0) {
            Logger.appendError("Value of parameter keySynTept <%d> Invalid.", keySynTept);
            throw new TAException("Value of parameter keySynTept <%d> Invalid.", keySynTept);
        }

        // Here the ';' is passed as a char through %c. It produces the same single character that
        // the other commands pass as a String. keyTypeAlg is not range-checked in this method.
        bytes = Driver.Commands.CommandFK.packageBuffer("%d%s%s%c%c%c%d",
                keyTypeAlg, zmkCipherStr, zekCipherZMKStr, ';',
                KeyAlgZMK, keyAlgLMK, keySynTept);
        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        rc = Driver.Commands.CommandFK.checkResponse(rsp);

        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        String tempStr = bytes.ReadString();
        if (keySynTept == 0) {
            // Mode 0 splits off the last 16 characters and mode 1 the last 6. A reply shorter than
            // the tail makes substring throw StringIndexOutOfBoundsException.
            len = tempStr.length() - 16;
            result[0] = tempStr.substring(0, len);
            result[1] = tempStr.substring(len);
        } else if (keySynTept == 1) {
            len = tempStr.length() - 6;
            result[0] = tempStr.substring(0, len);
            result[1] = tempStr.substring(len);
        }

        if (result.length == 0) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        return result;
    }

    /**
     * FunctionFM synchronize LMK protected ZEK ciphertext to ZMK protected ZEK ciphertext
     *
     * @param keyTypeAlg   key type algorithm
     * @param zmkCipher    ZMK ciphertext, or its storage index in the device
     *                     as an integer between 1 and 2048
     * @param zekcipherLMK ZEK ciphertext protected by LMK, or its storage index in the device
     *                     as an integer between 1 and 2048
     * @param KeyAlgZMK    ZMK Disperse Algorithm
     * @param keyAlgLMK    LMK Discrete algorithm
     * @param keySynTept   response mode, 0 or 1
     * @return Message[0]ZEK ciphertext protected by ZMK, [1] the trailing 16 (mode 0)
     *         or 6 (mode 1) characters
     * @throws TAException on invalid parameters or a failed device response
     */
    @SuppressWarnings("UnnecessaryLocalVariable")
    public String[] FM_zekSynLMKToZMK(int keyTypeAlg,
                                      Object zmkCipher,
                                      Object zekcipherLMK,
                                      char KeyAlgZMK,
                                      char keyAlgLMK,
                                      int keySynTept)
            throws TAException {
        int len = 0;
        byte[] msg = null;
        byte[] rsp = null;
        int rc = 0;
        Bytes bytes = null;
        String zmkCipherStr = null;
        String zekcipherLMKStr = null;
        String[] result = new String[2];

        if (zmkCipher instanceof Integer) {
            if ((Integer) zmkCipher > 2048 ||
                    (Integer) zmkCipher < 1) {
                Logger.appendError("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zmkCipher Invalid, " +
                        "between '1' and '2048'");
            }
            zmkCipherStr = String.format("K%04d", (Integer) zmkCipher);
        } else if (zmkCipher instanceof String) {
            zmkCipherStr = (String) zmkCipher;
        } else {
            Logger.appendError("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zmkCipher Invalid, " +
                    "'int' or 'String'.");
        }

        // The LMK-protected ZEK follows the same Integer-or-String rule and the same 1 to 2048
        // range.
        if (zekcipherLMK instanceof Integer) {
            if ((Integer) zekcipherLMK > 2048 ||
                    (Integer) zekcipherLMK < 1) {
                Logger.appendError("Value of parameter zekcipherLMK Invalid, " +
                        "between '1' and '2048'");
                throw new TAException("Value of parameter zekcipherLMK Invalid, " +
                        "between '1' and '2048'");
            }
            zekcipherLMKStr = String.format("K%04d", (Integer) zekcipherLMK);
        } else if (zekcipherLMK instanceof String) {
            zekcipherLMKStr = (String) zekcipherLMK;
        } else {
            Logger.appendError("Type of parameter zekcipherLMK Invalid, " +
                    "'int' or 'String'.");
            throw new TAException("Type of parameter zekcipherLMK Invalid, " +
                    "'int' or 'String'.");
        }

        if (keySynTept != 1 && keySynTept != 0) {
            Logger.appendError("Value of parameter keySynTept <%d> Invalid.",keySynTept);
            throw new TAException("Value of parameter keySynTept <%d> Invalid.", keySynTept);
        }

        // The field order is keyTypeAlg, the ZMK, the LMK-protected ZEK, then ';', the algorithm
        // characters and the mode.
        bytes = Driver.Commands.CommandFM.packageBuffer("%d%s%s%s%c%c%d",
                keyTypeAlg, zmkCipherStr, zekcipherLMKStr, ";",
                KeyAlgZMK, keyAlgLMK, keySynTept);
        msg = bytes.getBytes();
        rsp = comm.buffSwap(msg);
        rc = Driver.Commands.CommandFM.checkResponse(rsp);

        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        String tempStr = bytes.ReadString();
        if (keySynTept == 0) {
            // Same tail split as FK. A 48-character reply in mode 0 gives 32 characters of
            // ciphertext and a 16-character tail.
            len = tempStr.length() - 16;
            result[0] = tempStr.substring(0, len);
            result[1] = tempStr.substring(len);
        } else if (keySynTept == 1) {
            len = tempStr.length() - 6;
            result[0] = tempStr.substring(0, len);
            result[1] = tempStr.substring(len);
        }

        if (result.length == 0) {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        return result;
    }
}
