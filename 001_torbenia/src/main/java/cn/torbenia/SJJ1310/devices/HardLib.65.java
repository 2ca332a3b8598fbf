package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;
import java.util.List;

public class HardLib extends BaseHardLib {



    /**
     * Builds an AE request with decimal length fields and returns the bytes that follow a 4-digit
     * length in the response.
     */
    public byte[] AE(int eccFlag,
                     Object PrivateKey,
                     int dataType,
                     byte[] signData,
                     int cerType,
                     byte[] cert,
                     int signatureFlag
                    )    throws TAException
    {

        if(signData ==null)
        {
            Logger.appendError("Value of parameter signData Invalid,Can't be null.");
            throw new TAException("Value of parameter signData Faild.Can't be null.");
        }
        // The limits of 4096 and 5120 keep each length within the 4 decimal digits of its field.
        if(signData.length>4096)
        {
            Logger.appendError("Length of parameter signData Invalid.<%d>",signData.length);
            throw new TAException("Length of parameter signData Invalid.<%d>",signData.length);
        }
        if(cert==null)
        {
            Logger.appendError("Value of parameter cert Faild,Can't be null.");
            throw new TAException("Value of parameter cert Faild.Can't be null.");
        }
        if(cert.length>5120)
        {
            Logger.appendError("Length of parameter cert Invalid.<%d>",cert.length);
            throw new TAException("Length of parameter cert Invalid.<%d>",cert.length);
        }
        Bytes bytes=null;
        if(PrivateKey instanceof Integer)
        {
            // An Integer key is sent as a 4-digit index after the 2-digit flag. A byte[] key uses
            // the marker 9999 followed by its 4-digit length and the raw key, so the index 9999
            // cannot name a stored key.
            bytes = Driver.Commands.CommandAE.packageBuffer("%02d%04d",eccFlag,(Integer)PrivateKey);
        }else if(PrivateKey instanceof byte[])
        {
            bytes = Driver.Commands.CommandAE.packageBuffer("%02d9999%04d",eccFlag,((byte[])PrivateKey).length);
            bytes.writeBytes((byte[])PrivateKey);
        }else
        {
            Logger.appendError("Type of parameter PrivateKey Invalid, 'int' or 'byte[]'.");
            throw new TAException("Type of parameter PrivateKey Invalid, 'int' or 'byte[]'.");
        }
        bytes.writeString("%d", dataType);
        bytes.writeString("%04d", signData.length);
        bytes.writeBytes(signData);

        bytes.writeString("%d", cerType);
        bytes.writeString("%04d", cert.length);
        bytes.writeBytes(cert);
        bytes.writeString("%d", signatureFlag);
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandAE.checkResponse(rsp);
        if (rc != 0){
            Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        byte[] ret;
        bytes = new Bytes(rsp);
        // The response starts with a 2-byte error code and a 2-byte SN, so reading begins at
        // offset 4.
        bytes.setOffset(4);//跳过2字节错误码+2字节SN

        int Len  =   bytes.ReadInteger(4);
        // This allocation is replaced on the next line by the array that ReadByteArray returns.
        ret = new  byte[Len];
        ret = bytes.ReadByteArray(Len);


        return ret;
    }

    /**
     * Reports only success: any nonzero response code throws, so the result is never false.
     */
    public boolean AF(int eccFlag, int signatureFlag, int signDataType,
                   byte[] inData, int signType, byte[] signData)
	throws TAException
    {

        boolean ret=false;
        if(signData ==null)
        {
            Logger.appendError("Value of parameter signData Invalid,Can't be null.");
            throw new TAException("Value of parameter signData Faild.Can't be null.");
        }
        // The limit of 8192 keeps the length within its 4-digit decimal field.
        if(signData.length>8192)
        {
            Logger.appendError("Length of parameter signData Invalid.<%d>",signData.length);
            throw new TAException("Length of parameter signData Invalid.<%d>",signData.length);
        }
        // inData is part of the request only when signatureFlag is 1. For any other flag it is
        // neither checked nor sent.
        if(signatureFlag==1){
            if(inData ==null)
            {
                Logger.appendError("Value of parameter inData Faild,Can't be null.");
                throw new TAException("Value of parameter inData Faild.Can't be null.");
            }
            if(inData.length>4096)
            {
                Logger.appendError("Length of parameter inData Invalid.<%d>",inData.length);
                throw new TAException("Length of parameter inData Invalid.<%d>",inData.length);
            }
        }

            Bytes bytes = Driver.Commands.CommandAF.packageBuffer("%02d%d%d",eccFlag,signatureFlag,signDataType);
        if(signatureFlag==1){
            bytes.writeString("%04d", inData.length);
            bytes.writeBytes(inData);
        }
            bytes.writeString("%d", signType);
            bytes.writeString("%04d", signData.length);
            bytes.writeBytes(signData);
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandAF.checkResponse(rsp);
        if (rc != 0){
            Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }

        return ret=true;

    }

        /**
         * Sends the same request as AF but returns the response body after the 4-byte header
         * instead of a boolean.
         */
        public byte[] AF_Ex(int eccFlag, int signatureFlag, int signDataType,
            byte[] inData, int signType, byte[] signData)
            throws TAException
    {

        if(signData ==null)
        {
            Logger.appendError("Value of parameter signData Invalid,Can't be null.");
            throw new TAException("Value of parameter signData Faild.Can't be null.");
        }
        if(signData.length>8192)
        {
            Logger.appendError("Length of parameter signData Invalid.<%d>",signData.length);
            throw new TAException("Length of parameter signData Invalid.<%d>",signData.length);
        }
        if(signatureFlag==1){
            if(inData ==null)
            {
                Logger.appendError("Value of parameter inData Faild,Can't be null.");
                throw new TAException("Value of parameter inData Faild.Can't be null.");
            }
            if(inData.length>4096)
            {
                Logger.appendError("Length of parameter inData Invalid.<%d>",inData.length);
                throw new TAException("Length of parameter inData Invalid.<%d>",inData.length);
            }
        }

        Bytes bytes = Driver.Commands.CommandAF.packageBuffer("%02d%d%d",eccFlag,signatureFlag,signDataType);
        if(signatureFlag==1){
            bytes.writeString("%04d", inData.length);
            bytes.writeBytes(inData);
        }
        bytes.writeString("%d", signType);
        bytes.writeString("%04d", signData.length);
        bytes.writeBytes(signData);
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandAF.checkResponse(rsp);
        if (rc != 0){
            Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        bytes = new Bytes(rsp);
        bytes.setOffset(4);//跳过2字节错误码+2字节SN

        return bytes.ReadByteArray();

    }

    /**
     * Sends an LE command and returns three entries: ciphertext, device-made IV and tag. Entries
     * the mode does not produce are empty arrays, never null.
     */
    public    List<byte[]>    GCM_LE(int     encAlgModel,
                                     int     KeyType1,
                                     Object  proKey,
                                     String  proKeyDisperFactor,
                                     int     sessionKeyType,
                                     String  sessionKeyFactor,
                                     byte[]  data,
                                     int     algId,
                                     int     IVType,
                                     int     IVLen,
                                     byte[]  IV,
                                     byte[]  ADDData,
                                     int     tagPrintLen)
            throws TAException {
        if(proKeyDisperFactor==null){
            proKeyDisperFactor="";
        }
        if(sessionKeyFactor==null){
            sessionKeyFactor="";
        }
        if(!Driver.KeyType.hasValue(KeyType1)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,String.format("Value of parameter keyType <%#X> Invalid.",KeyType1));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,String.format("Value of parameter keyType <%#X> Invalid.",KeyType1));
        }

        String  proKeyStr=null;
        if(proKey instanceof Integer) {
            if ((Integer) proKey > 2048 || (Integer) proKey < 1) {
                Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
            }
            // An index key is sent as K followed by 4 decimal digits. For example, 7 becomes
            // K0007. A String key is sent exactly as given.
            proKeyStr = String.format("K%04d", (Integer) proKey);
        }else if(proKey instanceof String){
            proKeyStr=(String)proKey;
        }else{
            Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
        }

        int proKeyDisperFactorLevel=0;
        // This is always true, because null was replaced with "" at the top of the method, so the
        // else branch never runs.
        if(proKeyDisperFactor!=null){
            proKeyDisperFactorLevel=proKeyDisperFactor.length()/32;//保证是16字节整数倍，不超过8层
            // The factor is a hex string, 32 characters per 16-byte level, with at most 8 levels.
            // For example, 96 characters gives level 3, and 100 characters is rejected. An empty
            // factor gives level 0.
            if(proKeyDisperFactor.length()%32!=0 || proKeyDisperFactorLevel>8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()));
            }
        }else{
            proKeyDisperFactor="";
        }

        // Only types 2 and 5 need a 32-character factor. Type 0 clears any factor given, and every
        // other type passes the caller's factor through unchecked.
        switch (sessionKeyType)
        {
            case 0:
                sessionKeyFactor="";
                break;
            case 2:
                if(sessionKeyFactor==null){
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyType);
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyType);
                }
                if(sessionKeyFactor.length()!=32){
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",sessionKeyFactor.length(),sessionKeyType);
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",sessionKeyFactor.length(),sessionKeyType);
                }
                break;
            case 5:
                if(sessionKeyFactor==null){
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyType);
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyType);
                }
                if(sessionKeyFactor.length()!=32){
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",sessionKeyFactor.length(),sessionKeyType);
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",sessionKeyFactor.length(),sessionKeyType);
                }
                break;
        }


        Bytes bytes=null;
        // Header fields are hex: the model is 2 digits, the key type 3, the factor level 2, the
        // session type 2 and the data length 4. The data length field caps data at 0xFFFF bytes.
        // data must be non-null because its length is taken here without a check.
        bytes = Driver.Commands.CommandLE.packageBuffer("%02X%03X%s%02X%s%02X%s%04X",encAlgModel,KeyType1,proKeyStr,proKeyDisperFactorLevel,proKeyDisperFactor,sessionKeyType,sessionKeyFactor,data.length);
        bytes.writeBytes(data);
        bytes.writeString("%01X%01X",algId,IVType);
        // IVType 1 sends only the wanted IV length and the device supplies the IV itself. Any
        // other value sends the caller's IV as hex, so IV must be non-null then.
        if(IVType==1){
            bytes.writeString("%04X",IVLen);

        }else{
            bytes.writeString("%04X",IV.length);
            bytes.writeString(Forms.byteToHexString(IV));
        }
        // ADDData is required (non-null) and is written as raw bytes after a 4-hex-digit length.
        bytes.writeString("%04X",ADDData.length);
        bytes.writeBytes(ADDData);
        bytes.writeString("%02X",tagPrintLen);

        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandLE.checkResponse(rsp);
        if (rc != 0){
            Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        List<byte[]> ret=new ArrayList<byte[]>(3);
        bytes=new Bytes(rsp);
        bytes.setOffset(4);
        // The response is read in a fixed order, ciphertext, then IV, then tag, so each branch
        // must consume exactly what the device sent. Ciphertext is present only when algId is 1 or
        // 2; otherwise slot 0 gets an empty array so the list keeps three entries.
        if(algId!=1 && algId!=2){
            ret.add(0, new byte[0]);
        }else{
            // Response lengths here are read as 4 hex digits (radix 16), unlike AE, where the
            // length field is read without a radix argument, so a decimal 0100 and a hex 0100 give
            // different byte counts.
            int cipherLen=bytes.ReadInteger(4,16);
            ret.add(0,bytes.ReadByteArray(cipherLen));
        }
        String instr ;
        // When IVType is 1 the device returns an IV of IVLen bytes as 2*IVLen hex characters. For
        // example, IVLen=12 reads 24 characters and yields 12 bytes. For other IVType values slot
        // 1 is empty.
        if(IVType==1){
            instr = bytes.ReadString(IVLen*2);
            ret.add(1,Forms.hexStringToByte(instr));
        }else{
            ret.add(1,new byte[0]);
        }


        // A tag is read only when algId is 0 or 1, as tagPrintLen bytes in hex. For example,
        // tagPrintLen=16 reads 32 characters. Slot 2 is empty otherwise.
        if(algId==0 || algId==1){
            String tagstr=bytes.ReadString(tagPrintLen*2);
            ret.add(2,Forms.hexStringToByte(tagstr));
        }else{
            ret.add(2,new byte[0]);
        }
        return ret;
    }

    /**
     * Sends an LD command. It returns Boolean true when algId is not 1 or 2, and otherwise returns
     * the output bytes, so callers must check the runtime type.
     */
    public Object GCM_LD(int     decAlgModel,
                       int     KeyType1,
                       Object  proKey,
                       String  proKeyDisperFactor,
                       int     sessionKeyType,
                       String  sessionKeyFactor,
                       byte[]  data,
                       int     algId,
                       byte[]  IV,
                       byte[]  ADDData,
                       byte[]  tag)
            throws TAException {
        if(proKeyDisperFactor==null){
            proKeyDisperFactor="";
        }
        if(sessionKeyFactor==null){
            sessionKeyFactor="";
        }
        if(!Driver.KeyType.hasValue(KeyType1)) {
            Logger.appendError(ErrorCodes.FRMERR_PARAMETER_VALUE,String.format("Value of parameter keyType <%#X> Invalid.",KeyType1));
            throw new TAException(ErrorCodes.FRMERR_PARAMETER_VALUE,String.format("Value of parameter keyType <%#X> Invalid.",KeyType1));
        }

        String  proKeyStr=null;
        if(proKey instanceof Integer) {
            if ((Integer) proKey > 2048 || (Integer) proKey < 1) {
                Logger.appendError("Value of parameter proKey Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter proKey Invalid, between '1' and '2048'");
            }
            proKeyStr = String.format("K%04d", (Integer) proKey);
        }else if(proKey instanceof String){
            proKeyStr=(String)proKey;
        }else{
            Logger.appendError("Type of parameter proKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter proKey Invalid, 'int' or 'String'.");
        }

        int proKeyDisperFactorLevel=0;
        if(proKeyDisperFactor!=null){
            proKeyDisperFactorLevel=proKeyDisperFactor.length()/32;//保证是16字节整数倍，不超过8层
            if(proKeyDisperFactor.length()%32!=0 || proKeyDisperFactorLevel>8) {
                Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()));
                throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, String.format("Length of deriveFactor <%d> Invalid.", proKeyDisperFactor.length()));
            }
        }else{
            proKeyDisperFactor="";
        }

        switch (sessionKeyType)
        {
            case 0:
                sessionKeyFactor="";
                break;
            case 2:
                if(sessionKeyFactor==null){
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyType);
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyType);
                }
                if(sessionKeyFactor.length()!=32){
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",sessionKeyFactor.length(),sessionKeyType);
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",sessionKeyFactor.length(),sessionKeyType);
                }
                break;
            case 5:
                if(sessionKeyFactor==null){
                    Logger.appendError("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyType);
                    throw new TAException("Value of parameter sessionKeyFactor <null> Invalid when sessionKeyFlag=%d",sessionKeyType);
                }
                if(sessionKeyFactor.length()!=32){
                    Logger.appendError("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",sessionKeyFactor.length(),sessionKeyType);
                    throw new TAException("Length of parameter sessionKeyFactor <%d> Invalid when sessionKeyFlag=%d",sessionKeyFactor.length(),sessionKeyType);
                }
                break;
        }


        Bytes bytes=null;
        bytes = Driver.Commands.CommandLD.packageBuffer("%02X%03X%s%02X%s%02X%s%04X",decAlgModel,KeyType1,proKeyStr,proKeyDisperFactorLevel,proKeyDisperFactor,sessionKeyType,sessionKeyFactor,data.length);
        bytes.writeBytes(data);
        // IV and tag are sent as hex with their byte lengths. The tag length has only 2 hex
        // digits, so it must be at most 255 bytes. IV, ADDData and tag must all be non-null.
        bytes.writeString("%01X%04X%s%04X",algId,IV.length,Forms.byteToHexString(IV),ADDData.length);
        bytes.writeBytes(ADDData);
        bytes.writeString("%02X",tag.length);
        bytes.writeString("%s",Forms.byteToHexString(tag));
        byte[] msg = bytes.getBytes();
        byte[] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandLD.checkResponse(rsp);
        if (rc != 0){
            Logger.appendError(Driver.ErrorCodes.getInstance(rc),"Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc), "Failed.");
        }
        // Only algId 1 or 2 carries output data. Otherwise a zero response code alone means
        // success.
        if(algId!=1 && algId!=2){
            return true;
        }else{
            bytes=new Bytes(rsp);
            bytes.setOffset(4);
            int dataLen=bytes.ReadInteger(4,16);
            byte[] ret=bytes.ReadByteArray(dataLen);
            return ret;
        }

    }

}
