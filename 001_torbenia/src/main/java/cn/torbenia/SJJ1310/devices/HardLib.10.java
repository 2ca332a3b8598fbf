package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

import java.io.UnsupportedEncodingException;

public class HardLib extends BaseHardLib {

    /**
     * Starts a hash on the device and returns the opaque context to pass to H2 and H3.
     */
    public byte[] H1_hashInit(int hashAlgFlag, byte[] userId, byte[] publicKey)
            throws TAException

    {
        // Only these algorithm codes are accepted; anything else is rejected before contacting the
        // device.
        switch(hashAlgFlag)
        {
            case 1:
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 20:
                break;
            default:
            {
                Logger.appendError("Value of parameter hashAlgFlag <%d> Invalid.", hashAlgFlag);
                throw new TAException("Value of parameter hashAlgFlag <%d> Invalid.", hashAlgFlag);
            }
        }

        // Checked for every algorithm even though userId is only sent for algorithm 20, and a null
        // userId fails here.
        if(userId.length > 32)
        {
            Logger.appendError("Length of parameter userId <%d> Invalid.", userId.length);
            throw new TAException("Length of parameter userId <%d> Invalid.", userId.length);
        }

        Bytes bytes = null;
        bytes =  Driver.Commands.CommandH1.packageBuffer("%02d", hashAlgFlag);
        // algorithm 20 also carries the user id and the public key
        if(hashAlgFlag == 20)
        {
            bytes.writeString("%04d", userId.length);
            bytes.writeBytes(userId);
            bytes.writeString("%04d", publicKey.length);
            bytes.writeBytes(publicKey);
        }

        byte [] msg = bytes.getBytes();
        byte [] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandH1.checkResponse(rsp);
        if(rc != 0)
        {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
        }

        bytes = new Bytes(rsp);
        // Skips the 4-byte response header before the length field.
        bytes.setOffset(4);

        // The response length field is 4 decimal digits read in base 10. A negative value is taken
        // as a malformed response.
        int length = bytes.ReadInteger(4,10);
        if(length < 0)
        {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        byte[] ret = bytes.ReadByteArray();
        // The declared length must match the bytes actually returned; a truncated or padded
        // response is rejected rather than returned partially.
        if(length != ret.length)
        {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        return ret;
    }

    public byte[] H2_hashUpdate(byte[] hashContext, byte[] data)
            throws TAException

    {
        if(hashContext == null)
        {
            Logger.appendError("Parameter hashContext=<null> Invalid.");
            throw new TAException("Parameter hashContext=<null> Invalid.");
        }

        if(data == null)
        {
            Logger.appendError("Parameter data=<null> Invalid.");
            throw new TAException("Parameter data=<null> Invalid.");
        }

        // Each update is limited to 4096 bytes, so larger input needs several H2 calls that chain
        // the returned context.
        if(data.length > 4096)
        {
            Logger.appendError("Length of parameter data <%d> Invalid.", data.length);
            throw new TAException("Length of parameter data <%d> Invalid.", data.length);
        }

        Bytes bytes = null;
        bytes =  Driver.Commands.CommandH2.packageBuffer();
        // Context and data are each prefixed with a 4-digit decimal length, e.g. 300 bytes becomes
        // "0300".
        bytes.appendBuffer(new byte[][]{
                String.format("%04d", hashContext.length).getBytes(),
                hashContext,
                String.format("%04d", data.length).getBytes(),
                data
        });

        byte [] msg = bytes.getBytes();
        byte [] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandH2.checkResponse(rsp);
        if(rc != 0)
        {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);

        int length = bytes.ReadInteger(4,10);
        if(length < 0)
        {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        byte[] ret = bytes.ReadByteArray();
        if(length != ret.length)
        {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        return ret;
    }

    /**
     * Unlike H2, hashContext is not null-checked here, so a null value fails on
     * hashContext.length.
     */
    public byte[] H3_hashFinal(byte[] hashContext)
            throws TAException

    {

        Bytes bytes = null;
        bytes =  Driver.Commands.CommandH3.packageBuffer();
        bytes.appendBuffer(new byte[][]{
                String.format("%04d", hashContext.length).getBytes(),
                hashContext
        });

        byte [] msg = bytes.getBytes();
        byte [] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandH3.checkResponse(rsp);
        if(rc != 0)
        {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
        }

        bytes = new Bytes(rsp);
        bytes.setOffset(4);

        // Unlike H1 and H2, the final response carries a 2-digit decimal length, so a result can
        // be at most 99 bytes.
        int length = bytes.ReadInteger(2,10);
        if(length < 0)
        {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        byte[] ret = bytes.ReadByteArray();
        if(length != ret.length)
        {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        // The finished digest is returned to the caller.
        return ret;
    }

    public String[] KJ_disGenNewKey(int srcKeyType, Object srcKey, int subKeyType, char subKeyFlag,
                                    int disAlgModel, String IV, int disperSeries, String disperFactor,
                                    char keyStoreFlag, int keyIndex, String keyLabel
    )
            throws TAException
    {
        if(!Driver.KeyType.hasValue(srcKeyType))
        {
            Logger.appendError("Value of parameter srcKeyType <%d> Invalid.", srcKeyType);
            throw new TAException("Value of parameter srcKeyType <%d> Invalid.", srcKeyType);
        }

        String srcKeyStr = null;
        if(srcKey instanceof Integer)
        {
            if(((Integer) srcKey) > 2048 || ((Integer) srcKey) < 1)
            {
                Logger.appendError("Value of parameter srcKey Invalid, between '1' and '2048'");
                throw new TAException("Value of parameter srcKey Invalid, between '1' and '2048'");
            }
            // An integer source key is sent as an index reference, e.g. 7 becomes "K0007".
            srcKeyStr = String.format("K%04d", (Integer)srcKey);
        }
        else if(srcKey instanceof String)
        {
            // A string source key is passed through unchecked.
            srcKeyStr = (String)srcKey;
        }
        else
        {
            Logger.appendError("Type of parameter srcKey Invalid, 'int' or 'String'.");
            throw new TAException("Type of parameter srcKey Invalid, 'int' or 'String'.");
        }

        if(!Driver.KeyType.hasValue(subKeyType))
        {
            Logger.appendError("Value of parameter subKeyType <%d> Invalid.", subKeyType);
            throw new TAException("Value of parameter subKeyType <%d> Invalid.", subKeyType);
        }

        // Only an upper bound is checked, so negative models pass here.
        if(disAlgModel > 5)
        {
            Logger.appendError("Value of parameter disAlgModel <%d> Invalid.", disAlgModel);
            throw new TAException("Value of parameter disAlgModel <%d> Invalid.", disAlgModel);
        }

        if(disAlgModel == 5)
        {
            if(IV.length() != 32)
            {
                Logger.appendError("Value of parameter IV <%s> Invalid.", IV);
                throw new TAException("Value of parameter IV <%s> Invalid.", IV);
            }
        }
        else
        {
            // IV is only sent for model 5; other models send it empty so the fixed-format fields
            // stay aligned.
            IV = "";
        }

        if(disAlgModel == 4)
        {
            // Model 4 requires at least two dispersion levels; every other model allows 1 to 8.
            if(disperSeries < 2 || disperSeries > 8)
            {
                Logger.appendError("Value of parameter disperSeries <%d> Invalid.", disperSeries);
                throw new TAException("Value of parameter disperSeries <%d> Invalid.", disperSeries);
            }
        }
        else
        {
            if(disperSeries < 1 || disperSeries > 8)
            {
                Logger.appendError("Value of parameter disperSeries <%d> Invalid.", disperSeries);
                throw new TAException("Value of parameter disperSeries <%d> Invalid.", disperSeries);
            }
        }

        // disperFactor must be whole 16-character blocks, one block per dispersion level; an empty
        // string passes this check.
        if(disperFactor.length()%16 != 0)
        {
            Logger.appendError("Value of parameter disperFactor <%s> Invalid.", disperFactor);
            throw new TAException("Value of parameter disperFactor <%s> Invalid.", disperFactor);
        }

        if(keyStoreFlag == 'K')
        {
            // Stored keys are addressed by a 1 to 2048 index, the same range accepted for an
            // integer srcKey.
            if(Integer.valueOf(keyIndex) > 2048 || Integer.valueOf(keyIndex) < 1)
            {
                Logger.appendError("Value of parameter keyIndex <%d> Invalid.", keyIndex);
                throw new TAException("Value of parameter keyIndex<%d> Invalid.", keyIndex);
            }

            if(keyLabel.length() > 16)
            {
                Logger.appendError("Value of parameter keyLabel <%s> Invalid.", keyLabel);
                throw new TAException("Value of parameter keyLabel <%s> Invalid.", keyLabel);
            }
        }

        Bytes bytes = null;
        if(keyStoreFlag == 'K')
        {
            try
            {
                // Key label length is written as two decimal digits of its GBK byte count, not its
                // character count, so multi-byte labels stay consistent with the bytes that
                // follow.
                bytes = Driver.Commands.CommandKJ.packageBuffer("%03X%s%03X%c%1d%s%02X%s%c%04d%02d",
                        srcKeyType, srcKeyStr, subKeyType, subKeyFlag, disAlgModel,IV, disperSeries,
                        disperFactor, keyStoreFlag, keyIndex, keyLabel.getBytes("GBK").length
                );
                // The label bytes go after the length prefix that was just formatted into the
                // header.
                bytes.writeBytes(keyLabel.getBytes("GBK"));
            }
            catch (UnsupportedEncodingException e)
            {
                Logger.appendError("Exception when transcoding." + "Exception message:" + e.getMessage());
                throw new TAException("Exception when transcoding." + "Exception message:" + e.getMessage());
            }
        }
        else
        {
            // Without key storage the command ends after the dispersion factor, with no index or
            // label fields.
            bytes = Driver.Commands.CommandKJ.packageBuffer("%03X%s%03X%c%1d%s%02X%s",
                    srcKeyType, srcKeyStr, subKeyType, subKeyFlag, disAlgModel,
                    IV, disperSeries, disperFactor
            );
        }

        byte [] msg = bytes.getBytes();
        byte [] rsp = comm.buffSwap(msg);

        int rc = Driver.Commands.CommandKJ.checkResponse(rsp);
        if(rc != 0)
        {
            Logger.appendError(Driver.ErrorCodes.getInstance(rc), "Failed.");
            throw new TAException(Driver.ErrorCodes.getInstance(rc),"Failed.");
        }

        // ret[0] is the derived key and ret[1] its check value.
        String [] ret = new String [2];
        bytes = new Bytes(rsp);
        bytes.setOffset(4);

        // the last 16 characters of the response are the check value
        ret[0] = bytes.ReadString(bytes.remainLength() - 16);
        // Accepts only a 33- or 65-character key field; any other length means the response did
        // not parse as expected. The && binds tighter than ||, so a null check comes first and the
        // two lengths are alternatives.
        if(ret[0] == null || ret[0].length() != 33 && ret[0].length() != 65)
        {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        ret[1] = bytes.ReadString();
        if(ret[1] == null || ret[1].length() != 16)
        {
            Logger.appendError("Response Buffer abnormal.");
            throw new TAException("Response Buffer abnormal.");
        }

        return ret;
    }
}
