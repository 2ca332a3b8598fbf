package cn.torbenia.SJJ1310.devices;

import cn.torbenia.common.hsm.BaseHardLib;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.structures.Bytes;
import cn.torbenia.logger.Logger;

public class HardLib extends BaseHardLib
{

	/**
	 * Validates the arguments, sends a KH command over comm and returns three response strings: a
	 * length-prefixed value, a variable middle part and a final 16-character value. Any failure is
	 * logged and thrown as TAException.
	 */
	public String[] KH_exportKeyByTranserKey(int encAlgModel, int macAlgModel,
			int macValueType, int proKeyType, Object proKey,
			String proDisperFactor, int exportKeyType, Object exportKey,
			String exporKeyDisperFactor, int macKeyType, Object macKey,
			String macKeyDisperFactor, String keyHead, String commandHead,
			String random, String IV) throws TAException
	{
		if (proKeyType != 0
				&& proKeyType != 265)
		{
			Logger.appendError(
					"Value of parameter proKeyType <%d> Invalid.",
					proKeyType);
			throw new TAException(
					"Value of parameter proKeyType <%d> Invalid.", proKeyType);
		}

		String proKeyStr = null;
		if (proKey instanceof Integer)
		{
			// Only the lower bound is checked here; a number above 9999 would widen the "K%04d"
			// field past four digits.
			if (((int) proKey) < 1)
			{
				String msg = "Value of parameter proKey Invalid, between '1' and '2048'";
				Logger.appendError(msg);
				throw new TAException(msg);
			}
			// An integer key index becomes a "K" plus four-digit reference, for example 7 gives
			// "K0007"; a String key is passed through unchanged.
			proKeyStr = String.format("K%04d", (int) proKey);
		}
		else if (proKey instanceof String)
		{
			proKeyStr = (String) proKey;
		}
		else
		{
			String msg = "Type of parameter proKey Invalid, 'int' or 'String'.";
			Logger.appendError(msg);
			throw new TAException(msg);
		}

		if (proDisperFactor.length() % 16 != 0)
		{
			Logger.appendError(
					"Length of parameter proDisperFactor <%s> Invalid.",
					proDisperFactor.length());
			throw new TAException(
					"Length of parameter proDisperFactor <%s> Invalid.",
					proDisperFactor.length());
		}

		if (!Driver.KeyType.hasValue(exportKeyType))
		{
			Logger.appendError(
					"Value of parameter exportKeyType <%03X> Invalid.",
					exportKeyType);
			throw new TAException(
					"Value of parameter exportKeyType <%03X> Invalid.",
					exportKeyType);
		}

		String exportKeyStr = null;
		if (exportKey instanceof Integer)
		{
			if (((int) exportKey) < 1)
			{
				String msg = "Value of parameter exportKey Invalid, between '1' and '2048'";
				Logger.appendError(msg);
				throw new TAException(msg);
			}
			exportKeyStr = String.format("K%04d", (int) exportKey);
		}
		else if (exportKey instanceof String)
		{
			exportKeyStr = (String) exportKey;
		}
		else
		{
			String msg = "Type of parameter exportKey Invalid, 'int' or 'String'.";
			Logger.appendError(msg);
			throw new TAException(msg);
		}
		if (exporKeyDisperFactor.length() % 16 != 0)
		{
			Logger.appendError(
					"Length of parameter exporKeyDisperFactor <%s> Invalid.",
					exporKeyDisperFactor.length());
			throw new TAException(
					"Length of parameter exporKeyDisperFactor <%s> Invalid.",
					exporKeyDisperFactor.length());
		}
		if (macKeyType != 0
				&& macKeyType != 265
				&& macKeyType != 2457)
		{
			Logger.appendError(
					"Value of parameter exporKeyDisperFactor <%s> Invalid.",
					exporKeyDisperFactor);
			throw new TAException(
					"Value of parameter exporKeyDisperFactor <%s> Invalid.",
					exporKeyDisperFactor);
		}
		// With macKeyType 2457 the length of macKeyDisperFactor is not checked, and it is also not
		// placed in the command buffer.
		if (macKeyType != 2457
				&& macKeyDisperFactor.length() % 16 != 0)
		{
			Logger.appendError(
					"Length of parameter macKeyDisperFactor <%s> Invalid.",
					macKeyDisperFactor.length());
			throw new TAException(
					"Length of parameter macKeyDisperFactor <%s> Invalid.",
					macKeyDisperFactor.length());
		}
		if (keyHead.length() > 64)
		{
			Logger.appendError("Length of parameter keyHead <%s> Invalid.",
					keyHead.length());
			throw new TAException(
					"Length of parameter keyHead <%s> Invalid.",
					keyHead.length());
		}
		if (commandHead.length() > 64)
		{
			Logger.appendError("Length of parameter commandHead <%s> Invalid.",
					commandHead.length());
			throw new TAException(
					"Length of parameter commandHead <%s> Invalid.",
					commandHead.length());
		}
		if (random.length() > 64)
		{
			Logger.appendError("Length of parameter random <%s> Invalid.",
					random.length());
			throw new TAException(
					"Length of parameter random <%s> Invalid.",
					random.length());
		}
		// IV is the only field checked for null here and must be exactly 16 or 32 characters; the
		// other String parameters are dereferenced without a null check.
		if (IV == null || IV.length() != 16 && IV.length() != 32)
		{
			Logger.appendError("Length of parameter IV <%d> Invlvalid.",
					IV == null ? 0 : IV.length());
			throw new TAException("Length of parameter IV <%d> Invlvalid.",
					IV == null ? 0 : IV.length());
		}
		

		// Each variable field is preceded by a count: disperse factors as the number of
		// 16-character blocks in two decimal digits, and keyHead, commandHead and random as byte
		// counts (half their hex length) in two hex digits. For example, a 32-character
		// proDisperFactor is sent as "02" followed by the factor.
		Bytes bytes = Driver.Commands.CommandKH.packageBuffer(
				"%02X%02X%02X%03X%s%02d%s%03X%s%02d%s%03X%02X%s%02X%s%02X%s%s",
				encAlgModel,
				macAlgModel,
				macValueType,
				proKeyType,
				proKeyStr,
				proDisperFactor.length() / 16,
				proDisperFactor,
				exportKeyType,
				exportKeyStr,
				exporKeyDisperFactor.length() / 16,
				exporKeyDisperFactor,
				macKeyType,
				keyHead.length() / 2,
				keyHead,
				commandHead.length() / 2,
				commandHead,
				random.length() / 2,
				random,
				IV);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandKH.checkResponse(rsp);
		if (rc != 0)
		{
			Logger.appendError(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[3];
		bytes = new Bytes(rsp);
		// Skip the first 4 response bytes, which checkResponse has already examined; the field
		// after them is a 4-character hexadecimal length counted in bytes, so the first string
		// read is twice that many characters.
		bytes.setOffset(4);
		int len = bytes.ReadInteger(4, 16);
		ret[0] = bytes.ReadString(len * 2);
		if (ret[0] == null || ret[0].length() !=len*2)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		// The second field has no length prefix: it is everything left except the trailing 16
		// characters, which form the third field. A response shorter than that makes the length
		// passed here negative.
		ret[1] = bytes.ReadString(bytes.remainLength() - 16);
		if (ret[1] == null || ret[1].length() < 0)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[2] = bytes.ReadString();
		if (ret[2] == null || ret[2].length() != 16)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	
	
	/**
	 * Validates the arguments, sends an SH command and returns two strings: a length-prefixed
	 * value and a final 16-character value.
	 */
	public String[] SH_encExportKeyByProKey(int encAlgModel, int proKeyType,
			Object proKey, String proKeyDisperFactor, int sessionKeyType,
			String sessionKeyFactor, int exportKeyType, Object exportKey,
			String exporKeyDisperFactor, String keyHead, char extendFlag,
			int PADFlag, String IV) throws TAException
	{
		if (proKeyType != 0
				&& proKeyType != 265
				&& proKeyType != 17)
		{
			Logger.appendError(
					"Value of parameter proKeyType <%03X> Invalid.", proKeyType);
			throw new TAException(
					"Value of parameter proKeyType <%03X> Invalid.", proKeyType);
		}

		String proKeyStr = null;
		if (proKey instanceof Integer)
		{
			if ((int) proKey > 2048 || (int) proKey < 1)
			{
				String msg = "Value of parameter proKey Invalid, between '1' and '2048'";
				Logger.appendError(msg);
				throw new TAException(msg);
			}
			proKeyStr = String.format("K%04d", (int) proKey);
		}
		else if (proKey instanceof String)
		{
			proKeyStr = (String) proKey;
		}
		else
		{
			String msg = "Type of parameter proKey Invalid, 'int' or 'String'.";
			Logger.appendError(msg);
			throw new TAException(msg);
		}

		// This command counts disperse factors in 32-character blocks, where KH uses 16. An empty
		// factor passes and is sent as count "00".
		if (proKeyDisperFactor.length() % 32 != 0)
		{
			Logger.appendError(
					"Length of parameter proKeyDisperFactor <%s> Invalid.",
					proKeyDisperFactor.length());
			throw new TAException(
					"Length of parameter proKeyDisperFactor <%s> Invalid.",
					proKeyDisperFactor.length());
		}

		// Values above 5 are rejected here. Negative values pass this test and are then rejected
		// by the default case of the switch.
		if (sessionKeyType > 0x0005)
		{
			Logger.appendError(
					"Value of parameter sessionKeyType <%02X> Invalid.",
					sessionKeyType);
			throw new TAException(
					"Value of parameter sessionKeyType <%02X> Invalid.",
					sessionKeyType);
		}
		switch (sessionKeyType)
		{
		// These session key types need no factor check, but sessionKeyFactor is still written into
		// the buffer, so it must not be null.
		case 0x00:
		case 0x03:
		case 0x04:

			break;
		case 0x01:
			if (sessionKeyFactor.length() % 16 != 0)
			{
				Logger.appendError(
						"Length of parameter sessionKeyFactor <%s> Invalid.  When sessionKeyType=1",
						sessionKeyFactor.length());
				throw new TAException(
						"Length of parameter sessionKeyFactor <%s> Invalid.  When sessionKeyType=1",
						sessionKeyFactor.length());
			}
			break;
		case 0x02:
		case 0x05:
			if (sessionKeyFactor.length() % 32 != 0)
			{
				Logger.appendError(
						"Length of parameter sessionKeyFactor <%s> Invalid. When sessionKeyType=5 ",
						sessionKeyFactor.length());
				throw new TAException(
						"Length of parameter sessionKeyFactor <%s> Invalid.  When sessionKeyType=5",
						sessionKeyFactor.length());
			}
			break;
		default:
			Logger.appendError(
					"Value of parameter sessionKeyType <%02X> Invalid.",
					sessionKeyType);
			throw new TAException(
					"Value of parameter sessionKeyType <%02X> Invalid.",
					sessionKeyType);
		}

		if (!Driver.KeyType.hasValue(exportKeyType))
		{
			Logger.appendError(
					"Value of parameter exportKeyType <%03X> Invalid.",
					exportKeyType);
			throw new TAException(
					"Value of parameter exportKeyType <%03X> Invalid.",
					exportKeyType);
		}

		String exportKeyStr = null;
		if (exportKey instanceof Integer)
		{
			if ((int) exportKey > 2048 || (int) exportKey < 1)
			{
				String msg = "Value of parameter exportKey Invalid, between '1' and '2048'";
				Logger.appendError(msg);
				throw new TAException(msg);
			}
			exportKeyStr = String.format("K%04d", (int) exportKey);
		}
		else if (exportKey instanceof String)
		{
			exportKeyStr = (String) exportKey;
		}
		else
		{
			String msg = "Type of parameter exportKey Invalid, 'int' or 'String'.";
			Logger.appendError(msg);
			throw new TAException(msg);
		}
		if (exporKeyDisperFactor.length() % 32 != 0)
		{
			Logger.appendError(
					"Length of parameter exporKeyDisperFactor <%s> Invalid.",
					exporKeyDisperFactor.length());
			throw new TAException(
					"Length of parameter exporKeyDisperFactor <%s> Invalid.",
					exporKeyDisperFactor.length());
		}

		if (keyHead.length() % 2 != 0)
		{
			Logger.appendError("Length of parameter keyHead <%s> Invalid.",
					keyHead.length());
			throw new TAException(
					"Length of parameter keyHead <%s> Invalid.",
					keyHead.length());
		}
		if (String.valueOf(extendFlag).length() > 1)
		{
			Logger.appendError(
					"Value of parameter extendFlag <%c> Invalid.", extendFlag);
			throw new TAException(
					"Value of parameter extendFlag <%c> Invalid.", extendFlag);
		}
		// An IV is required only when extendFlag is 'P' (0x50) and encAlgModel is 1; in any other
		// case IV may be null.
		if (extendFlag == 0x50)
		{
			if (encAlgModel == 0x01)
			{
				if (IV == null || IV.length() != 16 && IV.length() != 32)
				{
					Logger.appendError(
							"Length of parameter IV <%d> Invlvalid.",
							IV == null ? 0 : IV.length());
					throw new TAException(
							"Length of parameter IV <%d> Invlvalid.",
							IV == null ? 0 : IV.length());
				}
			}
		}
		

		String newExtendFlag = null;
        String newPADFlag = null;
        String newIV = null;
        String newProKeyDisperFactor = null;
        // The extend flag, padding flag and IV are sent only when extendFlag is 'P'. Otherwise all
        // three are sent as empty strings, so the command ends right after keyHead.
        if ((int)extendFlag == 0x50)
        {
        	newExtendFlag = String.valueOf(extendFlag);
            newPADFlag = String.valueOf(PADFlag);
            newIV = IV;
        }
        else
        {
            newExtendFlag = "";
            newPADFlag = "";
            newIV = "";
        }
        // A null proKeyDisperFactor would already have failed the length check at the top, so in
        // practice this only maps an empty factor to "".
        if (proKeyDisperFactor != null && !"".equals(proKeyDisperFactor))
        {
        	newProKeyDisperFactor = proKeyDisperFactor;
        }
        else
        {
        	newProKeyDisperFactor = "";
        }
		Bytes bytes = null;
		String finalExtendFlag = "";
        if ("".equals(newExtendFlag))
        {
        	finalExtendFlag = "";
        }
        else
        {
        	finalExtendFlag = String.valueOf(newExtendFlag.charAt(0));
        }
        String finalPADFlag = "";
        if (!"".equals(newPADFlag))
        {
        	// PADFlag is sent as two hex digits, for example 1 gives "01".
        	finalPADFlag = String.format("%02X", PADFlag);
        }
		bytes = Driver.Commands.CommandSH.packageBuffer(
				"%02X%03X%s%02d%s%02d%s%03X%s%02d%s%02X%s%s%s%s",
				encAlgModel,
				proKeyType,
				proKeyStr,
				newProKeyDisperFactor.length()/32,
				newProKeyDisperFactor,
				sessionKeyType,
				sessionKeyFactor,
				exportKeyType,
				exportKeyStr,
				exporKeyDisperFactor.length()/32,
				exporKeyDisperFactor,
				keyHead.length()/2,
				keyHead,
				finalExtendFlag,
				finalPADFlag,
				newIV);
		
		byte[] msg = bytes.getBytes();
		byte[] rsp = comm.buffSwap(msg);

		int rc = Driver.Commands.CommandSH.checkResponse(rsp);
		if (rc != 0)
		{
			Logger.appendError(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
			throw new TAException(
					Driver.ErrorCodes.getInstance(rc), "Failed.");
		}
		String[] ret = new String[2];
		bytes = new Bytes(rsp);
		bytes.setOffset(4);
		// Response layout after the 4-byte header: a 4-character hex byte count, that many bytes
		// as hex, then exactly 16 trailing characters.
		int len = bytes.ReadInteger(4, 16);
		ret[0] = bytes.ReadString(len * 2);
		if (ret[0] == null || ret[0].length() !=len*2)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		ret[1] = bytes.ReadString();
		if (ret[1] == null || ret[1].length() != 16)
		{
			Logger.appendError("Response Buffer abnormal.");
			throw new TAException("Response Buffer abnormal.");
		}
		return ret;
	}
	

}
