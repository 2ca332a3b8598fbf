package cn.torbenia.hsmApi.hsmGeneralFinance;
import cn.torbenia.SJJ1310.devices.HardLib;
import cn.torbenia.SJJ1310.devices.KeyUtil;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;
import java.util.ArrayList;

public class hsmGeneralFinance {
	
	private HardLib hardLib = null;	

	/**
	 * Validates every argument locally before calling hardLib, so a bad value fails with
	 * FRMERR_PARAMETER and a logged message instead of reaching the device. Returns the list that
	 * SI_encImportKeyByProKeyEx produces; validation is identical to encImportKeyByProKey, so a
	 * rule changed in one should be changed in the other.
	 */
	public ArrayList<String> encImportKeyByProKeyEx( int encAlgModel, int proKeyType, Object proKey, String proKeyDisperFactor,
			int sessionKeyType, String sessionKeyFactor, String strImporKeyType, char imporKeyFlag, String imporKeyCipher, char imporKeyStoreFlag, 
			int imporKeyIndex, String imporKeyLabel, String keyHead, char extendFlag, int PADFlag, String IV, String KEYCV ) throws TAException {

		// A null proKey is rejected by the else branch with a message naming 'int' or 'String'.
		// Any non-null object passes this check, and only an Integer is range-checked.
		if ( proKey != null ) {
			if ( proKey instanceof Integer ) {
				// An Integer proKey is treated as a key index and must lie in 1..2048, the same
				// range used for imporKeyIndex and keyIndex.
				if ( ((Integer)proKey).intValue() < 1 || ((Integer)proKey).intValue() > 2048 ) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");					
				}
			}
			
			// A null dispersion factor becomes empty, and empty passes the length check below
			// because 0 % 32 == 0, so null and "" mean the same thing.
			if ( proKeyDisperFactor == null ) proKeyDisperFactor = "";
			// The factor must be whole 32-character blocks, for example 0, 32 or 64 characters. A
			// length of 48 is rejected.
			if ( proKeyDisperFactor.length() % 32 != 0 ) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);				
			}
			
			// This guard only catches values above 5. Negative values fall through to the default
			// branch of the switch, which rejects them with the same message.
			if ( sessionKeyType > 5 ) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);				
			}
			
			if ( sessionKeyFactor == null ) sessionKeyFactor = "";
			// The factor length rule depends on sessionKeyType. Types 0, 3 and 4 ignore the
			// factor, type 1 needs multiples of 16 characters, and types 2 and 5 need multiples of
			// 32. An empty factor passes every case.
			switch (sessionKeyType) {
				case 0:
				case 3:
				case 4:
					break;
				case 1:
					if ( sessionKeyFactor.length() % 16 != 0 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);						
					}
					break;
				case 5:
				case 2:
					if ( sessionKeyFactor.length() % 32 != 0 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);						
					}
					break;
				default:
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);					
			}			
			String imporKeyType;
			// Resolved before the flag switch and later parsed as hexadecimal with
			// Integer.parseInt(..., 16). A result that is not hex throws NumberFormatException
			// rather than TAException.
			imporKeyType = KeyUtil.getKeyType(strImporKeyType);
			
			// Only these eleven flag letters are accepted. Any other character is rejected by the
			// default branch before hardLib is called.
			switch ( imporKeyFlag ) {
				case 'L':
				case 'M':
				case 'N':
				case 'P':
				case 'Q':
				case 'R':
				case 'T':
				case 'U':
				case 'X':
				case 'Y':
				case 'Z':	
					if ( imporKeyCipher == null || imporKeyCipher.length() == 0) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);						
					}
					// Index and label are checked only when the key is stored under 'K'. For other
					// store flags they are passed through unchecked, and imporKeyLabel may then be
					// null.
					if ( imporKeyStoreFlag == 'K' ) {
						if ( imporKeyIndex < 1 || imporKeyIndex > 2048 ) {
							// The message names exporKeyDisperSeries, but the value checked and
							// printed is imporKeyIndex.
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex );
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.",imporKeyIndex  );
						}					
						// Throws NullPointerException if imporKeyLabel is null while
						// imporKeyStoreFlag is 'K'.
						if ( imporKeyLabel.length() > 16 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel );
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel  );
						}
					}
					// keyHead is dereferenced for every accepted flag, so it must be non-null. Up
					// to 64 characters are allowed.
					if ( keyHead.length() > 64 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyHead <%d> Invalid.", keyHead.length() );
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyHead <%d> Invalid.",keyHead.length() );
					}
					// A char always converts to a one-character string, so this check never fires.
					if ( String.valueOf(extendFlag).length() > 1 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.", extendFlag  );
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.", extendFlag  );
					}
					// IV and KEYCV are required only for extendFlag 'P' combined with encAlgModel
					// 1. In every other combination they are passed on as given, including null.
					if ( extendFlag == 'P' && encAlgModel == 1 ) {
						// Because && binds tighter than ||, this reads as null, or a length that
						// is neither 16 nor 32. So an IV of 16 or 32 characters is accepted.
						if ( IV == null || IV.length()!=16 && IV.length()!=32 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
						}
						if ( KEYCV == null ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter KEYCV <%s> Invalid.", KEYCV);
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter KEYCV <%s> Invalid.", KEYCV); 							
						}
					}
					ArrayList<String> result = this.hardLib.SI_encImportKeyByProKeyEx(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, Integer.parseInt(imporKeyType, 16), imporKeyFlag, imporKeyCipher, 
							imporKeyStoreFlag, imporKeyIndex, imporKeyLabel, keyHead, extendFlag, PADFlag, IV, KEYCV );	
					return result;
				default:
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag  );
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag  );
			}
			
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");		
		}
	}	

	/**
	 * Same validation as encImportKeyByProKeyEx; only the hardLib call and the return type
	 * (String[]) differ.
	 */
	public String[] encImportKeyByProKey( int encAlgModel, int proKeyType, Object proKey, String proKeyDisperFactor,
			int sessionKeyType, String sessionKeyFactor, String strImporKeyType, char imporKeyFlag, String imporKeyCipher, char imporKeyStoreFlag, 
			int imporKeyIndex, String imporKeyLabel, String keyHead, char extendFlag, int PADFlag, String IV, String KEYCV ) throws TAException {

		if ( proKey != null ) {
			if ( proKey instanceof Integer ) {
				if ( ((Integer)proKey).intValue() < 1 || ((Integer)proKey).intValue() > 2048 ) {
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKey Invalid, between '1' and '2048'");					
				}
			}
			
			if ( proKeyDisperFactor == null ) proKeyDisperFactor = "";
			if ( proKeyDisperFactor.length() % 32 != 0 ) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter proKeyDisperFactor <%s> Invalid.", proKeyDisperFactor);				
			}
			
			if ( sessionKeyType > 5 ) {
				Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
				throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);				
			}
			
			if ( sessionKeyFactor == null ) sessionKeyFactor = "";
			switch (sessionKeyType) {
				case 0:
				case 3:
				case 4:
					break;
				case 1:
					if ( sessionKeyFactor.length() % 16 != 0 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);						
					}
					break;
				case 5:
				case 2:
					if ( sessionKeyFactor.length() % 32 != 0 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyFactor <%s> Invalid.", sessionKeyFactor);						
					}
					break;
				default:
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter sessionKeyType <%02X> Invalid.", sessionKeyType);					
			}			
			String imporKeyType;
			imporKeyType = KeyUtil.getKeyType(strImporKeyType);
			
			switch ( imporKeyFlag ) {
				case 'L':
				case 'M':
				case 'N':
				case 'P':
				case 'Q':
				case 'R':
				case 'T':
				case 'U':
				case 'X':
				case 'Y':
				case 'Z':	
					if ( imporKeyCipher == null || imporKeyCipher.length() == 0) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyCipher <%s> Invalid.", imporKeyCipher);						
					}
					if ( imporKeyStoreFlag == 'K' ) {
						if ( imporKeyIndex < 1 || imporKeyIndex > 2048 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.", imporKeyIndex );
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter exporKeyDisperSeries <%04d> Invalid.",imporKeyIndex  );
						}					
						if ( imporKeyLabel.length() > 16 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel );
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyLabel <%s> Invalid.", imporKeyLabel  );
						}
					}
					if ( keyHead.length() > 64 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyHead <%d> Invalid.", keyHead.length() );
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter keyHead <%d> Invalid.",keyHead.length() );
					}
					if ( String.valueOf(extendFlag).length() > 1 ) {
						Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.", extendFlag  );
						throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter extendFlag <%c> Invalid.", extendFlag  );
					}
					if ( extendFlag == 'P' && encAlgModel == 1 ) {
						if ( IV == null || IV.length()!=16 && IV.length()!=32 ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Length of parameter IV <%d> Invlvalid.", IV == null ? 0 : IV.length());
						}
						if ( KEYCV == null ) {
							Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter KEYCV <%s> Invalid.", KEYCV);
							throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter KEYCV <%s> Invalid.", KEYCV); 							
						}
					}
					String[] result = this.hardLib.SI_encImportKeyByProKey(encAlgModel, proKeyType, proKey, proKeyDisperFactor, sessionKeyType, sessionKeyFactor, Integer.parseInt(imporKeyType, 16), imporKeyFlag, imporKeyCipher, 
							imporKeyStoreFlag, imporKeyIndex, imporKeyLabel, keyHead, extendFlag, PADFlag, IV, KEYCV );	
					return result;
				default:
					Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag  );
					throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter imporKeyFlag <%c> Invalid.", imporKeyFlag  );
			}
			
		} else {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Type of parameter proKey Invalid, 'int' or 'String'.");		
		}
	}		
	
	/**
	 * Passes the arguments straight to hardLib with no range check, unlike the import methods.
	 */
	public String[] deleteKey(int keyType, int keyIndex) throws TAException{
		String[] result =hardLib.KF_deleteKey(keyType, keyIndex);
		return result;
	}
	
	/**
	 * Imports a symmetric key into slot keyIndex. A null keyCipher, keyCV or keyLabel throws
	 * NullPointerException before any TAException.
	 */
	public String[] importSymKey( String strKeytype , String keyCipher, String keyCV, int keyIndex, String keyLabel ) throws TAException {
		String keyType;
		keyType = KeyUtil.getKeyType(strKeytype);
		// Accepted cipher lengths are 16, 33, 49 and 65 characters. The three longer values are
		// each one more than a multiple of 16 (32+1, 48+1, 64+1).
		if ( keyCipher.length() != 16 && keyCipher.length() != 33 && keyCipher.length() != 49 && keyCipher.length() != 65 ) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid.", keyCipher.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCipher <%d> Invalid.", keyCipher.length());
		}
		// The check value must be exactly 16 characters.
		if ( keyCV.length() != 16 ) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCV <%d> Invalid.", keyCV.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyCV <%d> Invalid.", keyCV.length());
		}		
		if ( keyIndex < 1 || keyIndex > 2048 ){
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyIndex <%d> Invalid.", keyIndex );
			throw new TAException(ErrorCodes.FRMERR_PARAMETER, "Value of parameter keyIndex <%d> Invalid.", keyIndex  );
		}	
		if ( keyLabel.length() > 16 ) {
			// The format uses %s with an int length; this prints the number as text and does not
			// throw.
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyLabel <%s> Invalid.", keyLabel.length());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of parameter keyLabel <%s> Invalid.", keyLabel.length());
		}
		// keyType is parsed as hexadecimal here. This happens after all length checks, so a length
		// error is reported before any NumberFormatException from the type.
		String[] result = this.hardLib.KA_importSymKey( Integer.parseInt( keyType, 16), keyCipher, keyCV, keyIndex, keyLabel );
		return result;	
	}	
	
}
