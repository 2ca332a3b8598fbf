package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class HardLib extends BaseHardLib {
     /**
         * ECC私钥签名
         * @return byte[]签名值
         */
        public byte[] EccPrivateSign_FS(int hashFlag, int curveFlag, byte[] data, int keyIndex, byte[] privateKey, int signFlag) throws TAException {
            // 参数检查
            if (hashFlag > 99) {
                Logger.appendError("Value of parameter hashFlag <%d> Invalid.", hashFlag);
                throw new TAException("Value of parameter hashFlag <%d> Invalid.", hashFlag);
            }
            if (curveFlag > 99) {
                Logger.appendError("Value of parameter curveFlag <%d> Invalid.", curveFlag);
                throw new TAException("Value of parameter curveFlag <%d> Invalid.", curveFlag);
            }
            // The data length is written as a 4-digit field; 1984 is the cap enforced here, well
            // under the 9999 the field could hold.
            if (data.length > 1984) {
                Logger.appendError("Length of parameter data <%d> Invalid.", data.length);
                throw new TAException("Length of parameter data <%d> Invalid.", data.length);
            }
            // 打包请求数据
            Bytes bytes = Driver.Commands.CommandFS.packageBuffer("%02d%02d%04d", hashFlag, curveFlag, data.length);
            bytes.writeBytes(data);
            bytes.writeString(";K%04d", keyIndex);
            // Key index 9999 means the private key travels in the request instead of being taken
            // from device storage; it is then sent as a 4-digit length plus the key bytes. Any
            // other index writes no key data.
            if (keyIndex == 9999) {
                if (privateKey.length == 0) {
                    Logger.appendError("Length of parameter privateKey <%d> Invalid.", privateKey.length);
                    throw new TAException("Length of parameter privateKey <%d> Invalid.", privateKey.length);
                }
                bytes.writeString("%04d", privateKey.length);
                bytes.writeBytes(privateKey);
            }
            // signFlag is checked only after the key has been packed, so a bad flag still fails
            // before anything is sent. The flag goes out as one digit, which is why values above 9
            // are refused.
            if (signFlag > 9) {
                Logger.appendError("Value of parameter signFlag <%d> Invalid.", signFlag);
                throw new TAException("Value of parameter signFlag <%d> Invalid.", signFlag);
            }
            bytes.writeString("%d", signFlag);
            // 发送请求数据
            byte[] msg = bytes.getBytes();
            byte[] rsp = comm.buffSwap(msg);
            // 解析应答数据
            int rc = Driver.Commands.CommandFS.checkResponse(rsp);
            if (rc != 0) {
                Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
                throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
            }
            bytes = new Bytes(rsp);
            // Response layout read here: skip 4 bytes (presumably the status field checkResponse
            // inspected), then a 4-digit decimal length, then that many bytes of signature.
            bytes.setOffset(4);
            int len = bytes.ReadInteger(4);
            byte[] sign_data = bytes.ReadByteArray(len);
            return sign_data;
        }

        /**
         *     ECC数字签名值验证
         * @return true或false
         */
        public boolean EccVerify_FV(int hashFlag, int curveFlag, int signFlag, byte[] signature, byte[] data, int keyIndex, byte[] EccPublic) throws TAException {
            if (hashFlag > 99) {
                Logger.appendError("Value of parameter hashFlag <%d> Invalid.", hashFlag);
                throw new TAException("Value of parameter hashFlag <%d> Invalid.", hashFlag);
            }
            if (curveFlag > 99) {
                Logger.appendError("Value of parameter curveFlag <%d> Invalid.", curveFlag);
                throw new TAException("Value of parameter curveFlag <%d> Invalid.", curveFlag);
            }
            if (signFlag > 1) {
                Logger.appendError("Value of parameter signFlag <%d> Invalid.", signFlag);
                throw new TAException("Value of parameter signFlag <%d> Invalid.", signFlag);
            }
            // Only signatures of 64 to 80 bytes are accepted; all other lengths reach the final
            // else branch and throw before any request is built.
            if (signature.length >= 64 && signature.length <= 80) {
                if (data.length == 0) {
                    Logger.appendError("Length of parameter data <%d> Invalid.", data.length);
                    throw new TAException("Length of parameter data <%d> Invalid.", data.length);
                } else {
                    // signFlag is written as a single unpadded digit, which holds because values
                    // above 1 are refused above.
                    Bytes bytes = Driver.Commands.CommandFV.packageBuffer("%02d%02d%d%04d", hashFlag, curveFlag, signFlag, signature.length);
                    bytes.writeBytes(signature);
                    bytes.writeString(";%04d", data.length);
                    bytes.writeBytes(data);
                    bytes.writeString(";K%04d", keyIndex);
                    // With key index 9999 the public key bytes follow directly, with no length
                    // prefix, unlike the private key in the FS command.
                    if (keyIndex == 9999) {
                        if (EccPublic.length == 0) {
                            Logger.appendError("Length of parameter EccPublic <%d> Invalid.", EccPublic.length);
                            throw new TAException("Length of parameter EccPublic <%d> Invalid.", EccPublic.length);
                        }
                        bytes.writeBytes(EccPublic);
                    }

                    byte[] msg = bytes.getBytes();
                    byte[] rsp = comm.buffSwap(msg);
                    int rc = Driver.Commands.CommandFV.checkResponse(rsp);
                    // Code 0 means the signature verified and 1 means it did not; both are normal
                    // results. Any other code is a device or protocol error and throws.
                    if (rc == 0) {
                        return true;
                    } else if (rc == 1) {
                        return false;
                    } else {
                        Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
                        throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
                    }
                }
            } else {
                Logger.appendError("Length of parameter signature <%d> Invalid.", signature.length);
                throw new TAException("Length of parameter signature <%d> Invalid.", signature.length);
            }
        }

    public byte[] Pkcs7Envelope_C7(int AlgId, int symAlgId, byte[] inData, byte[] x509Cert) throws TAException {
        // AlgId and symAlgId must each be 1 or 2; the empty then-branches mean "accepted".
        if (AlgId == 0x01 || AlgId == 0x02) {
        } else {
            Logger.appendError("Value of parameter AlgId <%d> Invalid.",AlgId);
            throw new TAException("Value of parameter AlgId <%d> Invalid.", AlgId);
        }
        if (symAlgId == 0x01 || symAlgId == 0x02) {
        } else {
            Logger.appendError("Value of parameter symAlgId <%d> Invalid.", symAlgId);
            throw new TAException("Value of parameter symAlgId <%d> Invalid.", symAlgId);
        }
        // Input must be 1 to 4096 bytes, which fits the 4-digit length field.
        if (inData.length >= 1 && inData.length <= 4096) {
        } else {
            Logger.appendError("Length of parameter inData <%d> Invalid.", inData.length);
            throw new TAException("Length of parameter inData <%d> Invalid.", inData.length);
        }
        // A null certificate is refused here so that x509Cert.length below cannot throw
        // NullPointerException. An empty certificate still passes.
        if (x509Cert == null) {
            Logger.appendError("Value of parameter x509Cert <%d> Invalid.", x509Cert);
            throw new TAException("Value of parameter x509Cert <%d> Invalid.", x509Cert);
        }
        // 打包请求数据
        Bytes bytes = Driver.Commands.CommandC7.packageBuffer("%02d%02d", AlgId, symAlgId);
        bytes.writeString("%04d", inData.length);
        bytes.writeBytes(inData);
        bytes.writeString(";%04d", x509Cert.length);
        bytes.writeBytes(x509Cert);
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);
        // 解析应答数据
        int rc = Driver.Commands.CommandC7.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The envelope comes back after the 4-byte status as a 4-digit length plus that many
        // bytes.
        int envelope_len = bytes.ReadInteger(4);
        byte[] envelope_data = bytes.ReadByteArray(envelope_len);
        return envelope_data;
    }

    /**
     * SJJ1310 EL命令 ECIES格式加密
     */
    public ArrayList<byte[]> EL_ecies_ENC(int curveFlag, Object EccPublicKey, int extFlag, int KDFHash, int symmFlag, byte[] Adata, String IV, byte[] SharedinfoS1, int HmacFlag, int Hmac, byte[] SharedinfoS2, int Padding, byte[] indata) throws TAException {
        // indata is the only argument checked for null; null SharedinfoS1 and SharedinfoS2 become
        // empty arrays so their lengths can be written as 0000.
        if (indata == null) {
            Logger.appendError("Value of Parameter indata must not null");
            throw new TAException("Value of Parameter indata must not null");
        }
        if (KDFHash == 1 || KDFHash == 5 || KDFHash == 6 || KDFHash == 7 || KDFHash == 8) {
        } else {
            Logger.appendError("Value of Parameter KDFHash Faild.<%d>", KDFHash);
            throw new TAException("Value of Parameter KDFHash Faild.<%d>", KDFHash);
        }
        if (symmFlag > 10) {
            Logger.appendError("Value of Parameter symmFlag Faild.<%d>", symmFlag);
            throw new TAException("Value of Parameter symmFlag Faild.<%d>", symmFlag);
        }
        if (SharedinfoS1 == null) {
            SharedinfoS1 = new byte[0];
        }
        if (SharedinfoS2 == null) {
            SharedinfoS2 = new byte[0];
        }
        // "%2d" pads with a space, not a zero, so curve 7 is written as " 7".
        Bytes bytes = Driver.Commands.CommandEL.packageBuffer("%2d", curveFlag);
        // An Integer public key selects a stored key by index. A byte[] is sent inline after K9999
        // with no length prefix. Any other type writes no key field at all.
        if (EccPublicKey instanceof Integer){
            int i=(int)EccPublicKey;
            bytes.writeString(String.format("K%04d",i));
        }else if (EccPublicKey instanceof byte[]){
            byte[] key=(byte[])EccPublicKey;
            bytes.writeString("K9999");
            bytes.writeBytes(key);
        }
        // The extension digit is written only when extFlag is 0; other values leave the field out.
        if (extFlag == 0) {
            bytes.writeString("%1d", 0);
        }
        bytes.writeString("%02d%02d", KDFHash, symmFlag);
        switch (symmFlag) {
            case 2:
            case 4:
                // Modes 2 and 4 take a 16-byte IV given as 32 hex characters; a null IV becomes 32
                // zero characters.
                if (IV == null) {
                    byte[] in = new byte[16];
                    IV = Forms.byteToHexString(in);
                } else if (IV.length() != 32) {
                    Logger.appendError("Length of Parameter IV Faild.<%d>", IV.length());
                    throw new TAException("Length of Parameter IV Faild.<%d>", IV.length());
                }
                bytes.writeString("%s", IV);
                break;
            case 5:
            case 6: // GCM
                // For modes 5 and 6 (GCM) the IV is decoded from hex and may be up to 128 bytes.
                // Adata is sent as hex after its 4-digit byte count, then the IV byte count and
                // the IV hex.
                if (Forms.hexStringToByte(IV).length > 128) {
                    Logger.appendError("Length of IV Faild<%d>,When symmFlag=GCM", IV.length());
                    throw new TAException("Length of IV Faild<%d>,When symmFlag=GCM", IV.length());
                } else if (Adata == null) {
                    Adata = new byte[0];
                }
                bytes.writeString("%04d%s%04d%s", Adata.length, Forms.byteToHexString(Adata), Forms.hexStringToByte(IV).length, IV);
                break;
            case 8:
                // Modes 8 and 10 take an 8-byte IV given as 16 hex characters, defaulting to
                // zeros. Other symmFlag values send no IV.
                if (IV == null) {
                    byte[] iv = new byte[8];
                    IV = Forms.byteToHexString(iv);
                } else if (IV.length() != 16) {
                    Logger.appendError("Length of Parameter IV Faild.<%d>", IV.length());
                    throw new TAException("Length of Parameter IV Faild.<%d>", IV.length());
                }
                bytes.writeString("%s", IV);
                break;
            case 10:
                if (IV == null) {
                    byte[] iv = new byte[8];
                    IV = Forms.byteToHexString(iv);
                } else if (IV.length() != 16) {
                    Logger.appendError("Length of Parameter IV Faild.<%d>", IV.length());
                    throw new TAException("Length of Parameter IV Faild.<%d>", IV.length());
                }
                bytes.writeString("%s", IV);
                break;
        }
        bytes.writeString("%04d", SharedinfoS1.length);
        bytes.writeBytes(SharedinfoS1);
        bytes.writeString("%01d", HmacFlag);
        // The HMAC algorithm and SharedinfoS2 are sent only when HmacFlag is 1; SharedinfoS2 may
        // be at most 128 bytes.
        if (HmacFlag == 1) {
            if (SharedinfoS2.length > 128) {
                Logger.appendError("Length of SharedinfoS2 Gaild.<%d>", SharedinfoS2.length);
                throw new TAException("Length of SharedinfoS2 Gaild.<%d>", SharedinfoS2.length);
            }
            bytes.writeString("%02d%04d", Hmac, SharedinfoS2.length);
            bytes.writeBytes(SharedinfoS2);
        }
        // Padding is written as two hex digits, e.g. 10 gives "0A", while the length stays 4
        // decimal digits.
        bytes.writeString("%02X%04d", Padding, indata.length);
        bytes.writeBytes(indata);
        byte[] msg = bytes.getBytes();
        ArrayList<byte[]> result = new ArrayList<>();
        byte[] rsp = comm.buffSwap(msg);
        int j = Driver.Commands.CommandEL.checkResponse(rsp);
        if (j != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(j), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(j), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The response is the ephemeral public key, then the ciphertext, each as a 4-digit length
        // plus bytes. The MAC follows only when HmacFlag is 1, and the tag only for GCM modes, in
        // that order.
        int derLength = bytes.ReadInteger(4);
        byte[] pub = bytes.ReadByteArray(derLength);
        result.add(pub);
        int cipherLegth = bytes.ReadInteger(4);
        byte[] cipher = bytes.ReadByteArray(cipherLegth);
        result.add(cipher);
        if (HmacFlag == 1) {
            // The MAC length field counts bytes, but the value is read as hex text, so m bytes are
            // read as m*2 characters.
            int m = bytes.ReadInteger(2);
            byte[] DHmac = bytes.ReadByteArray(m * 2);
            result.add(DHmac);
        }
        if (symmFlag == 5 || symmFlag == 6) {
            // For GCM the tag is whatever remains after all earlier fields.
            byte[] TAG = bytes.ReadByteArray();
            result.add(TAG);
        }

        return result;

    }

    /**
     * SJJ1310 EM命令 ECIES格式解密
     */
    public byte[] EM_ECIES_DEC(int curveFlag, Object EccPublicKey, Object oneselfEccPrivateKey, int KDFHash, int symmFlag, byte[] Adata, String IV, byte[] TAG, byte[] SharedinfoS1, int HmacFlag, int Hmac, byte[] SharedinfoS2, byte[] D, int Padding, byte[] cipher) throws TAException {
        if (cipher == null) {
            Logger.appendError("Value of Parameter cipher must not null");
            throw new TAException("Value of Parameter cipher must not null");
        }
        if(KDFHash == 1 || KDFHash == 5 || KDFHash == 6 || KDFHash == 7 || KDFHash == 8){
        }else {
            Logger.appendError("Value of Parameter KDFHash Faild.<%d>",KDFHash);
            throw new TAException("Value of Parameter KDFHash Faild.<%d>",KDFHash);
        }
        if (symmFlag > 10) {
            Logger.appendError("Value of Parameter Faild.<%d>", symmFlag);
            throw new TAException("Value of Parameter Faild.<%d>", symmFlag);
        }
        if (SharedinfoS1 == null) {
            SharedinfoS1 = new byte[0];
        }
        if (SharedinfoS2 == null) {
            SharedinfoS2 = new byte[0];
        }
        Bytes bytes = Driver.Commands.CommandEM.packageBuffer("%2d", curveFlag);
        if (EccPublicKey instanceof Integer){
            int i=(int)EccPublicKey;
            bytes.writeString("K%04d",i);
        }else if (EccPublicKey instanceof byte[]){
            byte[] key=(byte[])EccPublicKey;
            bytes.writeString("K9999");
            bytes.writeBytes(key);
        }
        // An Integer private key is written as a bare 4-digit index. A byte[] key is written as
        // 9999 plus a 4-digit length and the key bytes.
        if(oneselfEccPrivateKey instanceof Integer){
            int j=(int)oneselfEccPrivateKey;
            bytes.writeString("%04d",j);
        }else if (oneselfEccPrivateKey instanceof byte[]){
            byte[] key=(byte[])oneselfEccPrivateKey;
            bytes.writeString("9999%04d",key.length);
            bytes.writeBytes(key);
        }
        bytes.writeString("%02d%02d", KDFHash, symmFlag);
        switch (symmFlag) {
            case 2:
            case 4:
                if (IV == null) {
                    byte[] in = new byte[16];
                    IV = Forms.byteToHexString(in);
                } else if (IV.length() != 32) {
                    Logger.appendError("Length of Parameter IV Faild.<%d>", IV.length());
                    throw new TAException("Length of Parameter IV Faild.<%d>", IV.length());
                }
                bytes.writeString("%s", IV);
                break;
            case 5:
            case 6:
                if (Forms.hexStringToByte(IV).length > 128) {
                    Logger.appendError("Length of IV Faild<%d>,When symmFlag=GCM", Forms.hexStringToByte(IV).length);
                    throw new TAException("Length of IV Faild<%d>,When symmFlag=GCM", Forms.hexStringToByte(IV).length);
                } else if (Adata == null) {
                    Adata = new byte[0];
                }
                // On decryption, GCM Adata is also capped at 128 bytes; the TAG bytes follow the
                // IV with no length prefix.
                if (Adata.length > 128) {
                    Logger.appendError("Length of Adata Faild<&d> When symmFlag==GCM", Adata.length);
                    throw new TAException("Length of Adata Faild<&d> When symmFlag==GCM", Adata.length);
                }
                bytes.writeString("%04d%s%04d%s", Adata.length, Forms.byteToHexString(Adata), Forms.hexStringToByte(IV).length, IV);
                bytes.writeBytes(TAG);
                break;
            case 8:
                if (IV == null) {
                    byte[] iv = new byte[8];
                    IV = Forms.byteToHexString(iv);
                } else if (IV.length() != 16) {
                    Logger.appendError("Length of Parameter IV Faild.<%d>", IV.length());
                    throw new TAException("Length of Parameter IV Faild.<%d>", IV.length());
                }
                bytes.writeString("%s", IV);
                break;
            case 10:
                if (IV == null) {
                    byte[] iv = new byte[8];
                    IV = Forms.byteToHexString(iv);
                } else if (IV.length() != 16) {
                    Logger.appendError("Length of Parameter IV Faild.<%d>", IV.length());
                    throw new TAException("Length of Parameter IV Faild.<%d>", IV.length());
                }
                bytes.writeString("%s", IV);
                break;
        }
        // SharedinfoS1 is capped at 128 bytes on decryption only; encryption has no such cap.
        if (SharedinfoS1.length > 128) {
            Logger.appendError("DEC , Length of SharedinfoS1 Faild<%d>", SharedinfoS1.length);
            throw new TAException("DEC , Length of SharedinfoS1 Faild<%d>", SharedinfoS1.length);
        } else {
            bytes.writeString("%04d", SharedinfoS1.length);
            bytes.writeBytes(SharedinfoS1);
            bytes.writeString("%01d", HmacFlag);
            if (HmacFlag == 1) {
                if (SharedinfoS2.length > 128) {
                    Logger.appendError("Length of SharedinfoS2 Gaild.<%d>", SharedinfoS2.length);
                    throw new TAException("Length of SharedinfoS2 Gaild.<%d>", SharedinfoS2.length);
                }
                bytes.writeString("%02d%04d", Hmac, SharedinfoS2.length);
                bytes.writeBytes(SharedinfoS2);
                // D is taken as hex text, so its byte count is half its length; e.g. 64 hex
                // characters give "32". D is used only when HmacFlag is 1.
                bytes.writeString("%02d", D.length / 2);
                bytes.writeBytes(D);
            }
        }
        bytes.writeString("%02X%04d", Padding, cipher.length);
        bytes.writeBytes(cipher);
        byte[] msg = bytes.getBytes();
        // 发送请求数据
        byte[] rsp = comm.buffSwap(msg);
        byte[] result = null;
        int k = Driver.Commands.CommandEM.checkResponse(rsp);
        if (k != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(k), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(k), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // Plaintext comes back after the 4-byte status as a 4-digit length plus that many bytes.
        int m = bytes.ReadInteger(4);
        result = bytes.ReadByteArray(m);
        return result;
    }




}
