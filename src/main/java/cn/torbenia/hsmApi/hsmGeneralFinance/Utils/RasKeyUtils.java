/*
 * Encodes and parses RSA key material as DER with Bouncy Castle. encodeRsaPublicKey writes a
 * SEQUENCE of two INTEGERs, modulus then exponent, and rsaDerPublicKeyDecode reads such a sequence
 * back into those two byte arrays. loadRsaPublicKey first takes the BIT STRING out of a
 * SubjectPublicKeyInfo and then collects the INTEGERs inside it. loadRsaPrivateKey returns
 * unsigned INTEGER bytes read from a sequence, minus the first one it finds.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.Utils;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1StreamParser;
import org.bouncycastle.asn1.DERSequenceGenerator;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import cn.torbenia.kits.Forms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;

public class RasKeyUtils {

	

	// der rsa public key encode
	public static byte[] encodeRsaPublicKey(byte[] Modulus, byte[] exponent) throws IOException {

		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		DERSequenceGenerator seq = new DERSequenceGenerator(bOut);
		// The signum 1 reads the bytes as unsigned, so a modulus whose top bit is set stays
		// positive; DER then prepends a 0x00 byte.
		seq.addObject(new ASN1Integer(new BigInteger(1, Modulus)));
		seq.addObject(new ASN1Integer(new BigInteger(1, exponent)));
		// The generator emits the sequence into bOut only when closed, so toByteArray must come
		// after this call.
		seq.close();
		return bOut.toByteArray();
	}

	public static ArrayList<byte[]> loadRsaPrivateKey(byte[] data) throws Exception {
		ArrayList<byte[]> result = new ArrayList<byte[]>();
		ASN1StreamParser aIn = new ASN1StreamParser(data);
		ASN1SequenceParser seq = (ASN1SequenceParser) aIn.readObject();
		Object o = null;
		// Once a nested sequence element is met, the inner loop goes on reading seq itself, so
		// only INTEGERs that follow that element in the outer sequence are collected.
		while ((o = seq.readObject()) != null) {
			if (o instanceof ASN1SequenceParser) {
				while ((o = seq.readObject()) != null) {
					if (o instanceof ASN1Integer) {
						byte[] dtr = ((ASN1Integer) o).getValue().toByteArray();
						// toByteArray adds a 0x00 sign byte when the top bit is set, e.g. 0x80
						// becomes 00 80; stripping it leaves the unsigned magnitude, and a zero
						// value becomes an empty array.
						if (dtr[0] == (byte) 0) {
							dtr = Arrays.copyOfRange(dtr, 1, dtr.length);
						}
						result.add(dtr);
					}
				}
			}
		}
		// Drops the first collected value; throws IndexOutOfBoundsException when no INTEGER was
		// collected.
		result.remove(0);
		return result;

	}

	/**
	 * Expects a SubjectPublicKeyInfo and parses its BIT STRING as a DER sequence of INTEGERs.
	 */
	public static ArrayList<byte[]> loadRsaPublicKey(byte[] data) throws Exception {
		ArrayList<byte[]> result = new ArrayList<byte[]>();
		ASN1StreamParser aIn;
		ASN1SequenceParser seq;
		byte[] model = SubjectPublicKeyInfo.getInstance(data).getPublicKeyData().getBytes();

		Object o = null;

		if (model != null) {
			aIn = new ASN1StreamParser(model);
			seq = (ASN1SequenceParser) aIn.readObject();
			o = null;
			while ((o = seq.readObject()) != null) {
				// Unlike loadRsaPrivateKey, the sign byte is kept, so a 2048-bit modulus with its
				// top bit set comes back as 257 bytes.
				if (o instanceof ASN1Integer) {
					byte[] dtr = ((ASN1Integer) o).getValue().toByteArray();
					result.add(dtr);
				}
			}
		}

		return result;

	}
	

	/**
	 * Reads only the first two elements, modulus then exponent, keeping their sign bytes; any
	 * further elements are ignored.
	 */
	public static ArrayList<byte[]> rsaDerPublicKeyDecode(byte[] keyEncoded) throws Exception {
		ArrayList<byte[]> result = new ArrayList<byte[]>();
		ASN1Sequence aSeq;
		Enumeration enSign = null;
		byte baModulse[] = new byte[0], baExponent[] = new byte[0];
		try {
			ASN1InputStream aips = new ASN1InputStream(keyEncoded);
			aSeq = (ASN1Sequence) aips.readObject();
			aips.close();
			enSign = aSeq.getObjects();
			baModulse = ((ASN1Integer) enSign.nextElement()).getValue().toByteArray();
			baExponent = ((ASN1Integer) enSign.nextElement()).getValue().toByteArray();
			result.add(baModulse);
			result.add(baExponent);
		} catch (IOException e) {
			// Only IOException is rethrown here, as a plain Exception with a fixed message; a
			// non-INTEGER element or fewer than two elements raises an unchecked exception
			// instead.
			throw new Exception("RSA  der编码拆分异常");
		}

		return result;

	}

	/**
	 * Decodes embedded Base64 keys and prints each part as hex, then prints the DER encoding of a
	 * hex modulus with exponent 010001.
	 */
	public static void main(String[] args) throws Exception {
		ArrayList<byte[]> privateKey = loadRsaPrivateKey(Base64.decode("RSA_PRIVATE_KEY_BASE64_PLACEHOLDER"));
		for (byte[] key : privateKey) {
			System.out.println(Forms.byteToHexString(key));
		}
		System.out.println("-------------------------------------------------------");

		ArrayList<byte[]> publicKey = loadRsaPublicKey(Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxmDAFzWPG0CoYuqv6+oN2QTi7ibhzb9ZuQ5lT9pte/0dppt3YR6L6rJDstQt2sVFFsqfrh7AhaLqFjLqr8/JcgDNcFsra9BQz2NJqaOC+SpihqfKD8srUTp55n9x5TwZHf13xeJf3lIbndI4A4TmQFC1HeLEGfUshce/2TD2EvXBfIxYiCXGDUEzXr3xEBCWV2ZCDAWgyo/Dx2CQj0gHVkD0v+Mbk1+X9xDp3qXNnbfxOSswxlMg2eRQ8Tqt9MJfq9DZL90AW5QiirLeREyvPVLt8MaQFn/dicAhayXW0ZjXI3JHlvSEwvWHiyVEjMDhEdbp+PMgC7Ma+DVuhyKLDwIDAQAB"));
		for (byte[] key : publicKey) {
			System.out.println(Forms.byteToHexString(key));
		}
		
		System.out.println(Forms.byteToHexString(encodeRsaPublicKey(Forms.hexStringToByte("B98CA12EEA8797D134A30810113E9B15FC8F747546E95F1E38100D435B198F6A461DDB364068557B4BCEFEB2E37490FD435A6EF8B5235931AF5E473ECAA86B8B8595008BBD983FF28C0DBCB4C00F027D138D8183E9509D88A765EF3EAC99E8F5CFE64F3B50158CA957B9F2E0F24E95290DDFE68A00EECA5EB42AC8C96BD69CA0C55CC66D11D0D4558B237C9FE4DC145DC8A6558755C093E62936D03778BF8A5D10FAD406026C231BA1DD298DB26C51E49481F9FA5E693501A2BEADFA5F44859AE5C834E5F63E64C74121618BAE465C34A92812EB6EF0E5C0B9A1C0A80E2F9FC6CE038432422C59C9AB97088AC345734279D4F8FE4C448D61E745FCEED137C447"), Forms.hexStringToByte("010001"))));
	}

}
