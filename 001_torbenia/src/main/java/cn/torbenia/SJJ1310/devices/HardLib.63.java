package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.string.Strings;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

public class HardLib extends BaseHardLib {

    public ArrayList<byte[]> MG(int keyType, int KGCMainPrivateKeyIndex) throws TAException {
        // The index is sent as four digits before the single key-type digit.
        Bytes bytes = Driver.Commands.CommandMG.packageBuffer("%04d%d", KGCMainPrivateKeyIndex, keyType);
        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandMG.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        } else {
            ArrayList<byte[]> ret = new ArrayList();
            bytes = new Bytes(rsp);
            // Skips the four-character response header that checkResponse has already checked.
            bytes.setOffset(4);
            int signLen;
            // Types 1 and 2 return one length-prefixed block; any type other than 1, 2 or 3
            // returns an empty list even after a successful call.
            if (keyType == 1) {
                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));
            }
            if (keyType == 2) {
                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));
            }
            if (keyType == 3) {
                // key type 3 returns two length-prefixed blocks
                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));

                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));
            }

            return ret;
        }
    }

    /**
     * Same request and reply layout as MG, with a different command code.
     */
    public ArrayList<byte[]> MH(int keyType, int KGCMainPrivateKeyIndex) throws TAException {
        Bytes bytes = Driver.Commands.CommandMH.packageBuffer("%04d%d", KGCMainPrivateKeyIndex, keyType);
        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandMH.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        } else {
            ArrayList<byte[]> ret = new ArrayList();
            bytes = new Bytes(rsp);
            bytes.setOffset(4);
            int signLen;
            if (keyType == 1) {
                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));
            }
            if (keyType == 2) {
                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));
            }
            if (keyType == 3) {
                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));

                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));
            }

            return ret;
        }
    }

    /**
     * The four KGC public-key arguments are overwritten on entry, so caller values for index,
     * modulus lengths and the sign key are ignored; only KGCEcnPublicKey is still taken from the
     * caller.
     */
    public List<byte[]> M1(int keyType, int KGCMainPublicKeyIndex, int KGCMainPublicKeyModelLength, byte[] KGCSignMainPublicKey, int KGCEcnPublicKeyModelLength, byte[] KGCEcnPublicKey, int KGCEncMode, int systemMainKeyIndex, byte[] userId, int userPrivateIndex, String userPrivateTab) throws TAException {
        KGCMainPublicKeyIndex = 9999;
        KGCMainPublicKeyModelLength = 0;
        KGCSignMainPublicKey = new byte[0];
        KGCEcnPublicKeyModelLength = 256;

        Bytes bytes = null;
        bytes = Driver.Commands.CommandM1.packageBuffer("%d",keyType);
        //如果为9999
        if (KGCMainPublicKeyIndex == 9999) {
            bytes.writeString("%04d%04d", KGCMainPublicKeyIndex, KGCMainPublicKeyModelLength);
            bytes.writeBytes(KGCSignMainPublicKey);
            bytes.writeString("%04d", KGCEcnPublicKeyModelLength);
            bytes.writeBytes(KGCEcnPublicKey);
        }
        bytes.writeString("%d", KGCEncMode);
        bytes.writeString("%04d", systemMainKeyIndex);

        // userId length must fit the four-digit length field and the 1..256 range; an empty id is
        // rejected before anything is sent.
        if (userId.length < 1 || userId.length > 256) {
            Logger.appendError("Length of parameter userId <%d> Invalid, between '1' and '256' ", userId.length);
            throw new TAException("Length of parameter userId <%d> Invalid,between '1' and '256'", userId.length);
        }
        bytes.writeString("%04d", userId.length);
        bytes.writeBytes(userId);
        // Indexes up to 256 carry a two-digit label length and the label; 9999 sends the bare
        // index; any other value above 256 writes no private-key storage field at all.
        if (userPrivateIndex <= 256) {
            bytes.writeString("%04d", userPrivateIndex);
            if (userPrivateTab.length() > 16 || userPrivateTab.length() < 0) {
                Logger.appendError("Length of parameter KGCKeyTab <%s> Invalid when KGCKeyTab=%d", userPrivateTab.length(), userPrivateTab);
                throw new TAException("Length of parameter KGCKeyTab <%s> Invalid when KGCKeyTab=%d", userPrivateTab.length(), userPrivateTab);
            }
            bytes.writeString("%02d", userPrivateTab.length());
            if (userPrivateTab.length() != 0) {
                bytes.writeString("%s", userPrivateTab);
            }
        } else if (userPrivateIndex == 9999) {
            bytes.writeString("%04d", userPrivateIndex);
        }

        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandM1.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        } else {
            List<byte[]> ret = new ArrayList();
            bytes = new Bytes(rsp);
            bytes.setOffset(4);
            int signLen;
            if (keyType == 1) {
                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));
            }
            if (keyType == 2) {
                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));
            }
            if (keyType == 3) {
                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));

                signLen = bytes.ReadInteger(4);
                ret.add(bytes.ReadByteArray(signLen));
            }

            return ret;
        }
    }

    public ArrayList<byte[]> EI_genRSAKeyPairEx(int keyUsage, int keyLen, int encodeType, int exponent, int storeIndex, String keyLabel) throws TAException {
        Bytes bytes = null;
        // Above 4096 bits a different request layout is used: the exponent is not sent, and the
        // storage block below is skipped too.
        if (keyLen > 4096){
            bytes = Driver.Commands.CommandEI.packageBuffer("%d1024P%05d%02d",keyUsage,keyLen,encodeType);
        }
        else {
            // The exponent goes out as its byte form with a four-digit byte count in front, so the
            // count and the appended bytes must come from the same conversion.
            bytes = Driver.Commands.CommandEI.packageBuffer("%d%04d%02d%04d",keyUsage,keyLen,encodeType, Forms.int2bytes(exponent).length);
            bytes.appendBuffer(new byte[][]{Forms.int2bytes(exponent)});
        }

        // Storage is only requested for a nonzero index and for keys of 4096 bits or fewer; a null
        // label becomes empty, and labels over 16 characters are cut to 16.
        if (storeIndex != 0 && keyLen <=4096) {
            if (keyLabel == null) {
                keyLabel = new String();
            } else if (keyLabel.length() > 16) {
                keyLabel = keyLabel.substring(0, 16);
            }
            bytes.writeString("K%04d%02d%s",storeIndex,keyLabel.length(),keyLabel);
        }

        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandEI.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        ArrayList<byte[]> ret = new ArrayList();
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The public key has no length prefix; its size is taken from the DER header, so the read
        // position must sit exactly on that structure.
        int length = bytes.calcDerBuffLength();
        ret.add(bytes.ReadByteArray(length)); //publicKey
        // The private key follows the public key with a four-digit length prefix.
        length = bytes.ReadInteger(4);
        ret.add(bytes.ReadByteArray(length));//privateKey
        return ret;
    }


    public ArrayList<byte[]> E9_generateDSAKeyPair(int keyLen, int hashSecurityLabel, int encodeType, int saveIndex, String keyLabel) throws TAException {
        Bytes bytes = null;
        if (keyLabel == null) {
            keyLabel = "";
        }
        // Only indexes 1..1024 append the storage block; any other value generates the pair
        // without storing it.
        if (saveIndex <= 1024 && saveIndex >= 1) {
            bytes = Driver.Commands.CommandE9.packageBuffer("%04d%02d%02dK%04d%02d%s", keyLen, hashSecurityLabel, encodeType, saveIndex, keyLabel.length(), keyLabel);
        } else {
            bytes = Driver.Commands.CommandE9.packageBuffer("%04d%02d%02d", keyLen, hashSecurityLabel, encodeType);
        }

        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandE9.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        ArrayList<byte[]> ret = new ArrayList();
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        int length = bytes.calcDerBuffLength();
        ret.add(bytes.ReadByteArray(length)); //publicKey
        length = bytes.ReadInteger(4);
        ret.add(bytes.ReadByteArray(length));//privateKey
        return ret;
    }

      /**
       * dsaKey selects the key form: an Integer is a stored index written as K plus four digits, a
       * byte[] is written as K9999 with a four-digit length and the key bytes. Any other type,
       * including null, is rejected. algFlag is not sent.
       */
      public byte[] EG(int hashFlag, int algFlag, byte[] data, Object dsaKey) throws TAException {
        if (data == null){
            Logger.appendError("Value of parameter data Invalid, cannot be null.");
            throw new TAException("Value of parameter data Invalid, cannot be null.");
        }

        Bytes bytes = null;
        if(dsaKey instanceof Integer){
            // The two characters after the hash flag are always 01, whatever algFlag holds.
            bytes = Driver.Commands.CommandEG.packageBuffer(String.format("%02d01%04d", hashFlag, data.length));
            bytes.writeBytes(data);
            bytes.writeString(";");
            bytes.writeString(String.format("K%04d", (Integer) dsaKey));
        }else if (dsaKey instanceof byte[]){
            bytes = Driver.Commands.CommandEG.packageBuffer(String.format("%02d01%04d", hashFlag,data.length));
            bytes.writeBytes(data);
            bytes.writeString(";");
            bytes.writeString(String.format("K9999%04d",((byte[]) dsaKey).length));
            bytes.writeBytes((byte[]) dsaKey);
        }else{
            Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
        }
        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandEG.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Generate DSA Signature Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Generate DSA Signature Failed.");
        }else {

            bytes = new Bytes(rsp);
            bytes.setOffset(4);
            // The response carries a declared length followed by the signature; the rest of the
            // buffer is read and must match that length exactly, so trailing bytes also fail.
            int length = bytes.ReadInteger(4);
            byte[] ret = bytes.ReadByteArray();
            if(ret.length!=length){
                Logger.appendError("Response Buffer abnormal.");
                throw new TAException("Response Buffer abnormal.");
            }
            return ret;//签名结果
        }
    }

    /**
     * Returns true or throws; a signature mismatch reported by the device surfaces as an
     * exception, never as false.
     */
    public boolean EN(int hashFlag, int algFlag, byte[] data, byte[] sigResult, Object dsaKey) throws TAException {
        if (data == null){
            Logger.appendError("Value of parameter data Invalid, cannot be null.");
            throw new TAException("Value of parameter data Invalid, cannot be null.");
        }

        Bytes bytes = null;
        if(dsaKey instanceof Integer){
            // sigResult is not null-checked and its length goes into a four-digit field.
            bytes = Driver.Commands.CommandEN.packageBuffer(String.format("%02d01%04d", hashFlag, sigResult.length));
            bytes.writeBytes(sigResult);
            bytes.writeString(";");
            bytes.writeString(String.format("%04d",data.length));
            bytes.writeBytes(data);
            bytes.writeString(";");
            bytes.writeString(String.format("K%04d", (Integer) dsaKey));
        }else if (dsaKey instanceof byte[]){
            bytes = Driver.Commands.CommandEN.packageBuffer(String.format("%02d01%04d", hashFlag,sigResult.length));
            bytes.writeBytes(sigResult);
            bytes.writeString(";");
            bytes.writeString(String.format("%04d", data.length));
            bytes.writeBytes(data);
            bytes.writeString(";");
            bytes.writeString("K9999");
            bytes.writeBytes((byte[]) dsaKey);
        }else{
            Logger.appendError("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
            throw new TAException("Type of parameter rsaKey Invalid, 'int' or 'byte[]'.");
        }
        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandEN.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Generate DSA Verify Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Generate DSA Verify Failed.");
        }else {
            return true;
        }
    }
  public int getKeyIndex(int keyTpe, String keyLable) throws TAException {
        // The length check runs before the null check, so a null label throws from length() before
        // this message is reached.
        if(keyLable.length()> 16 || Strings.isNull(keyLable)){
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of keyLable  Invalid.", keyLable.length()));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of keyLable  Invalid.", keyLable.length()));
        }
        Bytes bytes = null;
        // The label is sent after the key type and a two-digit length.
        bytes = Driver.Commands.CommandSL.packageBuffer(String.format("%d%02d%s", keyTpe, keyLable.length(), keyLable));
        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandSL.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Generate setKeyPurpose Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Generate setKeyPurpose Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The returned index is the first four digits after the four-character header.
        int index = bytes.ReadInteger(4);
        return index;
    }
    public byte[] GS_getSm2PublicKey_HW(int keyIndex)throws TAException{
        Bytes bytes = null;
        // The index is written with two digits here, while GR writes four for the same command.
        bytes = Driver.Commands.CommandGS.packageBuffer(String.format("%02d", keyIndex));
        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandGS.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Generate GS_getSm2PublicKey_HW Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Generate GS_getSm2PublicKey_HW Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // Two characters between the header and the key are skipped.
        bytes.ReadInteger(2);
        // The key size comes from its DER header; whatever follows is consumed and discarded.
        byte[] publicKey = bytes.ReadByteArray(bytes.calcDerBuffLength());
        bytes.ReadString();
        return publicKey;
    }
    public byte[] PT_HW(Object myECCPrivateKey, byte[] EndSideECCPublicKey, String HKDF, int privateKeyAlg,  byte[] privateKeyCipher) throws TAException {
        // The leading mode digit is always 1.
        Bytes bytes =Driver.Commands.CommandPT.packageBuffer("%d",1);

        if(myECCPrivateKey instanceof Integer){
            bytes.writeString("%04d", (Integer) myECCPrivateKey);
        }else if (myECCPrivateKey instanceof byte[]){
            // A byte[] key is sent as 9999 with its four-digit length; an Integer is sent as a
            // four-digit index.
            bytes.writeString("9999%04d", ((byte[]) myECCPrivateKey).length);
            bytes.writeBytes((byte[]) myECCPrivateKey);
        }else{
            Logger.appendError("Type of parameter myECCPrivateKey Invalid, 'int' or 'byte[]'.");
            throw new TAException("Type of parameter myECCPrivateKey Invalid, 'int' or 'byte[]'.");
        }

        if (EndSideECCPublicKey != null) {
            bytes.writeString("%04d", EndSideECCPublicKey.length);
            bytes.writeBytes(EndSideECCPublicKey);
        } else {
            Logger.appendError("Value of parameter EndSideECCPublicKey Invalid, can't be empty");
            throw new TAException("Value of parameter EndSideECCPublicKey Invalid, can't be empty");
        }

        // A null HKDF is sent as length 0000 with no content.
        if(HKDF == null)    {
            HKDF = "";
            bytes.writeString("%04d", HKDF.length());
        }else{
            bytes.writeString("%04d%s", HKDF.length(), HKDF);
        }

        bytes.writeString("%d", privateKeyAlg);
        if (privateKeyCipher != null) {
            // privateKeyCipher is written without a length field, so it must be the last field of
            // the request.
            bytes.writeBytes(privateKeyCipher);
        } else {
            Logger.appendError("Value of parameter privateKeyCipher Invalid, can't be empty");
            throw new TAException("Value of parameter privateKeyCipher Invalid, can't be empty");
        }

        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandPT.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        // The result is a four-digit length followed by that many bytes.
        int length = bytes.ReadInteger(4);
        byte[] pri_key = bytes.ReadByteArray(length);
        return pri_key;
    }
    /**
     * Sends the same command as GS_getSm2PublicKey_HW and parses the reply the same way, but with
     * a four-digit index.
     */
    public byte[] GR(int keyIndex)throws TAException{
        Bytes bytes = null;
        bytes = Driver.Commands.CommandGS.packageBuffer(String.format("%04d", keyIndex));
        byte[] msg = bytes.getBytes();
        byte[] rsp = this.comm.buffSwap(msg);
        int rc = Driver.Commands.CommandGS.checkResponse(rsp);
        if (rc != 0) {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Generate GS_getSm2PublicKey_HW Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Generate GS_getSm2PublicKey_HW Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);
        bytes.ReadInteger(2);
        byte[] publicKey = bytes.ReadByteArray(bytes.calcDerBuffLength());
        bytes.ReadString();
        return publicKey;
    }

}
