package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;
import java.util.List;

public class hsmGeneralFinance {

	private HardLib hardLib = null;

	/**
	 * This method validates the inputs and then asks the device to encrypt confData and compute a
	 * MAC over it. paddingFlag must be at most 5 and ICVFlag at most 1. Negative values for either
	 * are not rejected here.
	 */
	public String encDataMAC(int macAlgModel, Object srcKey, String keyData, String cardCounter, String confData,
			int paddingFlag, int ICVFlag, String ICV) throws TAException {
		// A null srcKey skips every check and ends in the type error below. A non-null value of
		// any type other than Integer is passed to the device as is.
		if (srcKey != null) {
			// Only an Integer slot number is range-checked, to 1..2048. A String key reference is
			// not validated here.
			if (srcKey instanceof Integer) {
				if (((Integer) srcKey).intValue() > 2048 || ((Integer) srcKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'",
							new Object[0]);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
			// keyData must be exactly 12 characters and cardCounter exactly 4. A null in either
			// throws NullPointerException rather than TAException.
			if (keyData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of keyData keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of keyData keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
			}

			if (cardCounter.length() != 4) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
			}

			// This limit counts characters, with no halving. testDataMAC halves the length first,
			// so the same hex input can pass there and fail here.
			if (confData.length() > 984) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter confDataLength Invalid, between '0' and '984' byte", new Object[0]);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter confDataLength Invalid, between '0' and '984' byte");
			}
			if (paddingFlag > 5) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter paddingFlag <%d> Invalid",
						new Object[] { Integer.valueOf(paddingFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter paddingFlag <%d> Invalid",
						new Object[] { Integer.valueOf(paddingFlag) });
			}
			if (ICVFlag > 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ICVFlag Invalid",
						new Object[]{ Integer.valueOf(ICVFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ICVFlag Invalid",
						new Object[] { Integer.valueOf(ICVFlag) });
			}
			// The halved length must be 8. Integer division accepts both 16 and 17 characters, and
			// an empty or null ICV is not allowed even when ICVFlag is 0.
			if (ICV.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter paddingFlag <%d> Invalid.",
						new Object[] { Integer.valueOf(paddingFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter paddingFlag <%d> Invalid.",
						new Object[] { Integer.valueOf(paddingFlag) });
			}

			// Every check has passed at this point. The hardLib field starts as null and is not
			// assigned in this class, so it must be set before any call reaches here.
			String result = this.hardLib.G5_encDataMAC(macAlgModel, srcKey, keyData, cardCounter, confData,
					paddingFlag, ICVFlag, ICV);

			return result;
		}
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.", new Object[0]);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.");
	}

	public String[] testDataMAC(int macAlgModel, Object srcKey, String keyData, String cardCounter, String confData,
			int paddingFlag, int ICVFlag, String ICV, String testMAC) throws TAException {
		if (srcKey != null) {
			if (srcKey instanceof Integer) {
				if (((Integer) srcKey).intValue() > 2048 || ((Integer) srcKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'",
							new Object[0]);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER,
							"Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
			// These length rules match encDataMAC: 12 characters for keyData and 4 for
			// cardCounter.
			if (keyData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of keyData keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of keyData keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
			}

			if (cardCounter.length() != 4) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
			}
			// The length is halved to count hex bytes. For example, 1968 characters is 984 bytes
			// and passes, while 1970 characters is 985 and fails.
			int len = confData.length() / 2;
			if (len > 984) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter confDataLength Invalid, between '0' and '984' byte", new Object[0]);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter confDataLength Invalid, between '0' and '984' byte");
			}
			if (paddingFlag > 5) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter paddingFlag <%d> Invalid",
						new Object[] { Integer.valueOf(paddingFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter paddingFlag <%d> Invalid",
						new Object[] { Integer.valueOf(paddingFlag) });
			}
			if (ICVFlag > 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter ICVFlag  <%d> Invalid",
						new Object[]{ Integer.valueOf(ICVFlag) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter  <%d> ICVFlag Invalid",
						new Object[] { Integer.valueOf(ICVFlag) });
			}
			// This is the same 16-or-17-character rule as in encDataMAC.
			if (ICV.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter ICV <%d> Invalid.",
						new Object[] { ICV });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter ICV <%d> Invalid.",
						new Object[] { ICV });
			}
			// testMAC is checked only for null. Any length goes through to the device.
			if (testMAC == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter testMAC  <%d> Invalid",
						new Object[]{ testMAC });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter testMAC  <%d> Invalid",
						new Object[] { testMAC });
			}

			String[] result = this.hardLib.G6_testDataMAC(macAlgModel, srcKey, keyData, cardCounter, confData,
					paddingFlag, ICVFlag, ICV, testMAC);

			return result;
		}
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.", new Object[0]);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.");
	}

	/**
	 * This method validates the inputs and hands them to the device for external authentication.
	 * It returns the device's string result.
	 */
	public String externalAuthentication(Object srcKey, String keyData, String hostChallenge, String cardChallenge,
			String cardCipher) throws TAException {
		if (srcKey != null) {
			if (srcKey instanceof Integer) {
				if (((Integer) srcKey).intValue() > 2048 || ((Integer) srcKey).intValue() < 1) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'",
							new Object[0]);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter srcKey Invalid, between '1' and '2048'");
				}
			}
			if (keyData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
			}
			// Each of the three challenge and cryptogram inputs must halve to 8, so 16 or 17
			// characters pass.
			if (hostChallenge.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter hostChallenge <%d> Invalid.",
						new Object[] { Integer.valueOf(hostChallenge.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter hostChallenge <%d> Invalid.",
						new Object[] { Integer.valueOf(hostChallenge.length()) });
			}
			if (cardChallenge.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter cardChallenge <%d> Invalid.",
						new Object[] { Integer.valueOf(cardChallenge.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter cardChallenge <%d> Invalid.",
						new Object[] { Integer.valueOf(cardChallenge.length()) });
			}
			if (cardCipher.length() / 2 != 8) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCipher <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCipher.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH,
						"Length of parameter cardCipher <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCipher.length()) });
			}

			String result = this.hardLib.G7_externalAuthentication(srcKey, keyData, hostChallenge, cardChallenge,
					cardCipher);

			return result;
		}
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.", new Object[0]);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER,
				"Type of parameter srcKey Invalid, 'int' or 'String'.");
	}

	/**
	 * This method validates both key arguments and converts them to strings. Each one may be an
	 * Integer slot or a String reference. It then calls the device to derive and encrypt session
	 * keys.
	 */
	public String[] proEncKMCSessionKey(int encAlgModel, String proKeyType, Object proKey, String prodisperFactor,
			int proKeysessionType, String proKeysessionFactor, Object keyderivationKey, String keydata,
			String cardCounter) throws TAException {
		// The key type is normalised before any checks, so the hex parse at the device call sees
		// the converted form rather than the caller's text.
		proKeyType = KeyUtil.getKeyType(proKeyType);

		String proKeyStr = null;
		// A null proKey is not an instance of either type, so it falls to the type error.
		if (proKey instanceof Integer) {
			if (((Integer) proKey).intValue() > 2048 || ((Integer) proKey).intValue() < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'",
						new Object[0]);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter proKey Invalid, between '1' and '2048'");
			}
			// A numeric slot index becomes a zero-padded key reference. For example, 7 becomes
			// "K0007" and 2048 becomes "K2048".
			proKeyStr = String.format("K%04d", new Object[] { (Integer) proKey });
		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
					"Type of parameter proKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
					"Type of parameter proKey Invalid, 'int' or 'String'.");
		}

		// Integer division means lengths up to 127 characters pass. For example, 127/32 is 3,
		// while 128/32 is 4 and is rejected.
		if (prodisperFactor.length() / 32 > 3) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter prodisperFactor <%d> Invalid.",
					new Object[] { Integer.valueOf(prodisperFactor.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter prodisperFactor <%d> Invalid.",
					new Object[] { Integer.valueOf(prodisperFactor.length()) });
		}
		// The accepted session types are 0 through 5 inclusive.
		if (proKeysessionType < 0 || proKeysessionType > 5) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeysessionType <%d> Invalid.",
					new Object[] { Integer.valueOf(proKeysessionType) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
					"Value of parameter proKeysessionType <%d> Invalid.",
					new Object[] { Integer.valueOf(proKeysessionType) });
		}

		// Session type 1 needs a 16-character factor, and types 2 and 5 need 32. Types 0, 3 and 4
		// leave the factor unchecked, so it may be any length.
		if (proKeysessionType == 1 && proKeysessionFactor.length() != 16) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeysessionFactor <%s> Invalid.",
					new Object[] { proKeysessionFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeysessionFactor <%s> Invalid.",
					new Object[] { proKeysessionFactor });
		}
		if ((proKeysessionType == 2 || proKeysessionType == 5) && proKeysessionFactor.length() != 32) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
					"Value of parameter proKeysessionFactor <%s> Invalid.",
					new Object[] { proKeysessionFactor });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
					"Value of parameter proKeysessionFactor <%s> Invalid.",
					new Object[] { proKeysessionFactor });
		}

		String keyderivationKeyStr = null;
		// A null keyderivationKey is also rejected here as the wrong type.
		if (keyderivationKey instanceof Integer) {
			if (((Integer) keyderivationKey).intValue() > 2048 || ((Integer) keyderivationKey).intValue() < 1) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter keyderivationKey Invalid, between '1' and '2048'", new Object[0]);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER,
						"Value of parameter keyderivationKey Invalid, between '1' and '2048'");
			}
			// This uses the same "K%04d" form as proKey, so both key arguments reach the device as
			// strings.
			keyderivationKeyStr = String.format("K%04d", new Object[] { (Integer) keyderivationKey });
		} else if (keyderivationKey instanceof String) {
			keyderivationKeyStr = (String) keyderivationKey;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter keyderivationKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Type of parameter keyderivationKey Invalid, 'int' or 'String'.");
		}
		// Here the length failures use FRMERR_PARAMETER_LENGTH, whereas the MAC methods report
		// FRMERR_PARAMETER.
		if (keydata.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keydata <%d> Invalid.",
					new Object[] { Integer.valueOf(keydata.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keydata <%d> Invalid.",
					new Object[] { Integer.valueOf(keydata.length()) });
		}
		if (cardCounter.length() != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter cardCounter <%d> Invalid.",
					new Object[] { Integer.valueOf(cardCounter.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter cardCounter <%d> Invalid.",
					new Object[] { Integer.valueOf(cardCounter.length()) });
		}

		// proKeyType is parsed as base 16, so the normalised type must be a hex string. For
		// example, "0A" becomes 10.
		String[] result = this.hardLib.G8_proEncKMCSessionKey(encAlgModel, Integer.parseInt(proKeyType, 16), proKeyStr,
				prodisperFactor, proKeysessionType, proKeysessionFactor, keyderivationKeyStr, keydata, cardCounter);

		return result;
	}

	/**
	 * proKey is forwarded unconverted, so the device receives either an Integer or a String. Only
	 * null is rejected.
	 */
	public List<byte[]> proRSAKey(int encAlgModel, Object proKey, String keyData, String cardCounter, char keyStoreFlag,
			int tarIndex, String privateKey) throws TAException {
		if (proKey != null) {
			if (proKey instanceof Integer) {
			}
			if (keyData.length() != 12) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyData <%d> Invalid.",
						new Object[] { Integer.valueOf(keyData.length()) });
			}

			if (cardCounter.length() != 4) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter cardCounter <%d> Invalid.",
						new Object[] { Integer.valueOf(cardCounter.length()) });
			}
			// The two-digit index limit applies only when keyStoreFlag is not 'K'. With 'K', any
			// tarIndex passes this check.
			if ((keyStoreFlag != 'K') && (tarIndex > 99)) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarIndex <%d> Invalid.",
						new Object[] { Integer.valueOf(tarIndex) });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter tarIndex <%d> Invalid.",
						new Object[] { Integer.valueOf(tarIndex) });
			}
			// Indexes 99 and 9999 need a privateKey. Other indexes may pass null through to the
			// device.
			if (((tarIndex == 99) || (tarIndex == 9999)) && privateKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter privateKey <%d> Invalid.",
						new Object[] { privateKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter privateKey <%d> Invalid.",
						new Object[] { privateKey });
			}

			List<byte[]> list = this.hardLib.GF_proRSAKey(encAlgModel, proKey, keyData, cardCounter, keyStoreFlag,
					tarIndex, privateKey);

			return list;
		}
		Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
				"Type of parameter proKey Invalid, 'int' or 'String'.", new Object[0]);
		throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
				"Type of parameter proKey Invalid, 'int' or 'String'.");
	}

	/**
	 * This method validates its inputs and calls the device to protect an SM2 key. The result
	 * comes back as a list of byte arrays.
	 */
	public List<byte[]> proSM2Key(int encAlgModel, Object proKey, String keyData, String cardCounter, int tarKeyAlg,
			int tarIndex, String SM2PublicKey, String SM2privateKey) throws TAException {
		String proKeyStr = null;
		if (proKey instanceof Integer) {
			// No 1..2048 range check is done here, unlike the other methods. For example, 12345
			// formats as "K12345".
			proKeyStr = String.format("K%04d", new Object[] { (Integer) proKey });
		} else if (proKey instanceof String) {
			proKeyStr = (String) proKey;
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
					"Type of parameter proKey Invalid, 'int' or 'String'.", new Object[0]);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
					"Type of parameter proKey Invalid, 'int' or 'String'.");
		}
		if (keyData.length() != 12) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter keyData <%d> Invalid.",
					new Object[] { Integer.valueOf(keyData.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter keyData <%d> Invalid.",
					new Object[] { Integer.valueOf(keyData.length()) });
		}
		if (cardCounter.length() != 4) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter cardCounter <%d> Invalid.",
					new Object[] { Integer.valueOf(cardCounter.length()) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, 
					"Length of parameter cardCounter <%d> Invalid.",
					new Object[] { Integer.valueOf(cardCounter.length()) });
		}
		// Only the two algorithm codes 7 and 256 are accepted.
		if ((tarKeyAlg != 7) && (tarKeyAlg != 256)) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter tarKeyAlg <%d> Invalid.", new Object[] { Integer.valueOf(tarKeyAlg) });
			throw new TAException(ErrorCodes.FRMERR_PARAMETER,
					"Value of parameter tarKeyAlg <%d> Invalid.", new Object[] { Integer.valueOf(tarKeyAlg) });
		}
		// The SM2 key pair is required only when tarIndex is 9999. SM2privateKey is dereferenced
		// there, so a null value throws NullPointerException rather than TAException.
		if (tarIndex == 9999) {
			if (SM2PublicKey == null) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter SM2PublicKey <%d> Invalid.", new Object[] { SM2PublicKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter SM2PublicKey <%d> Invalid.", new Object[] { SM2PublicKey });
			}
			if (SM2privateKey.length() == 0) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter SM2privateKey <%d> Invalid.", new Object[] { SM2privateKey });
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, 
						"Value of parameter SM2privateKey <%d> Invalid.", new Object[] { SM2privateKey });
			}
		}
		List<byte[]> list = this.hardLib.G0_proSM2Key(encAlgModel, proKeyStr, keyData, cardCounter, tarKeyAlg, tarIndex,
				SM2PublicKey, SM2privateKey);

		return list;
	}

}
