/*
 * Encrypts and decrypts in software with AES and SM4. Each public method creates a new engine and
 * passes it, with the direction, to process. process checks the inputs, wraps the engine in CBC
 * when an iv is given, initialises it and runs it block by block into an output of the same size.
 * Because each call has its own engine, no cipher state is shared between calls. Every failure is
 * logged and then thrown as a TAException.
 */
package cn.torbenia.crypto;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import cn.torbenia.common.ErrorCodes;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.logger.Logger;

/**
 * 软件对称加解密（AES、SM4），不做填充：数据长度须为16字节的整数倍.
 * 两参数方法为 ECB 模式，三参数方法为 CBC 模式（iv 为16字节）.
 * AES 密钥为 16/24/32 字节，SM4 密钥为 16 字节.
 */
public class Crypto {

	public static byte[] encryptWithAES(byte[] data, byte[] key) throws TAException {
		return process(AESEngine.newInstance(), true, data, key, null);
	}

	public static byte[] encryptWithAES(byte[] data, byte[] key, byte[] iv) throws TAException {
		return process(AESEngine.newInstance(), true, data, key, iv);
	}

	public static byte[] decryptWithAES(byte[] data, byte[] key) throws TAException {
		return process(AESEngine.newInstance(), false, data, key, null);
	}

	public static byte[] decryptWithAES(byte[] data, byte[] key, byte[] iv) throws TAException {
		return process(AESEngine.newInstance(), false, data, key, iv);
	}

	public static byte[] encryptWithSM4(byte[] data, byte[] key) throws TAException {
		return process(new SM4Engine(), true, data, key, null);
	}

	public static byte[] encryptWithSM4(byte[] data, byte[] key, byte[] iv) throws TAException {
		return process(new SM4Engine(), true, data, key, iv);
	}

	public static byte[] decryptWithSM4(byte[] data, byte[] key) throws TAException {
		return process(new SM4Engine(), false, data, key, null);
	}

	public static byte[] decryptWithSM4(byte[] data, byte[] key, byte[] iv) throws TAException {
		return process(new SM4Engine(), false, data, key, iv);
	}

	/**
	 * 按分组处理数据；iv 为 null 时为 ECB，否则为 CBC
	 */
	private static byte[] process(BlockCipher engine, boolean encrypt, byte[] data, byte[] key, byte[] iv) throws TAException {
		// Null input is rejected before anything reads data.length.
		if (data == null || key == null) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_NULL, "Data or key of %s is null.", engine.getAlgorithmName());
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_NULL, "Data or key of %s is null.", engine.getAlgorithmName());
		}
		int blockSize = engine.getBlockSize();
		// Both engines use 16-byte blocks, so 20 bytes fails (20 % 16 = 4). Empty data passes and
		// yields an empty array, though the key is still checked by init.
		if (data.length % blockSize != 0) {
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of data <%d> is not a multiple of %d.", data.length, blockSize);
			throw new TAException(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Length of data <%d> is not a multiple of %d.", data.length, blockSize);
		}
		BlockCipher cipher = engine;
		CipherParameters params = new KeyParameter(key);
		// Without an iv, the bare engine handles each block on its own. With one, CBC chains each
		// block to the previous ciphertext.
		if (iv != null) {
			cipher = CBCBlockCipher.newInstance(engine);
			params = new ParametersWithIV(params, iv);
		}
		try {
			// The engines reject a key or iv of the wrong length here, for example a 20-byte AES
			// key. That error is reported as FRMERR_PARAMETER_LENGTH.
			cipher.init(encrypt, params);
		} catch (IllegalArgumentException e) {
			// 密钥或 iv 长度不符
			Logger.appendError(ErrorCodes.FRMERR_PARAMETER_LENGTH, "Invalid key or iv for %s: %s", engine.getAlgorithmName(), e.getMessage());
			throw new TAException(e, ErrorCodes.FRMERR_PARAMETER_LENGTH, "Invalid key or iv for %s: %s", engine.getAlgorithmName(), e.getMessage());
		}
		// There is no padding, so 48 bytes of input give 48 bytes of output, from three
		// processBlock calls at offsets 0, 16 and 32.
		byte[] out = new byte[data.length];
		for (int off = 0; off < data.length; off += blockSize)
			cipher.processBlock(data, off, out, off);
		return out;
	}
}
