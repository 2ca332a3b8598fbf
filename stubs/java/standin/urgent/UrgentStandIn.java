/*
 * Stand-in for the urgent (emergency) key service that UrgentInfo fetches its keys from, for tests
 * and demos on a machine without that service. It is not the real service: it serves the clear
 * test keys of the device stand-in's key file over HTTPS with a self-signed certificate made when
 * it starts, and writes a trust store holding that certificate for its clients.
 */
package standin.urgent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import standin.hsm.Device;
import standin.hsm.Fail;
import standin.hsm.Req;

/**
 * Answers {@code GET https://127.0.0.1:<port>/keys} with one line
 * {@code <count>,<index>;<alg>;<check value>;<key hex>,...}: the SM4 and AES keys (flags R, L, M,
 * N) of the class-path resource standin/keys.txt, the file that seeds the device stand-in, so that
 * data encrypted on the device stand-in decrypts with these keys and the reverse. The check value
 * is the key encrypting a zero block (16 hex digits, as the device stand-in gives it).
 * <p>
 * Start: {@code java standin.urgent.UrgentStandIn [port]} (8443 by default). Its clients trust it
 * with {@code -Djavax.net.ssl.trustStore=}{@link #TRUST_STORE}
 * {@code -Djavax.net.ssl.trustStorePassword=}{@link #TRUST_STORE_PASSWORD}.
 */
public class UrgentStandIn {

	/** the trust store written at start: the certificates the JVM trusts by default and the stand-in's */
	public static final String TRUST_STORE = "target/urgent-standin-truststore.p12";
	public static final String TRUST_STORE_PASSWORD = "stand-in";

	private final HttpsServer server;
	private final String keys;

	private UrgentStandIn(int port) throws IOException, GeneralSecurityException, Fail {
		keys = readKeys();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(selfSigned()));
		server.createContext("/keys", this::serve);
		server.start();
	}

	/**
	 * Starts the stand-in on 127.0.0.1.
	 * @param port the port, or 0 for a free one
	 */
	public static UrgentStandIn start(int port) throws IOException, GeneralSecurityException, Fail {
		return new UrgentStandIn(port);
	}

	public static void main(String[] args) throws Exception {
		UrgentStandIn s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("Urgent key service stand-in listening on https://127.0.0.1:" + s.getPort() + "/keys");
		System.out.println("Clients trust it with -Djavax.net.ssl.trustStore=" + TRUST_STORE
				+ " -Djavax.net.ssl.trustStorePassword=" + TRUST_STORE_PASSWORD);
		Thread.currentThread().join();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange e) throws IOException {
		try {
			if (!"GET".equals(e.getRequestMethod()) || !"/keys".equals(e.getRequestURI().getPath())) {
				e.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = keys.getBytes(StandardCharsets.US_ASCII);
			e.getResponseHeaders().set("Content-Type", "text/plain");
			e.sendResponseHeaders(200, body.length);
			try (OutputStream out = e.getResponseBody()) {
				out.write(body);
			}
		} finally {
			e.close();
		}
	}

	/** the reply: the SM4/AES lines of the key file ("index;typeHex;flag;keyHex[;label]") */
	private static String readKeys() throws IOException, Fail {
		List<String> entries = new ArrayList<String>();
		try (InputStream in = UrgentStandIn.class.getResourceAsStream("/standin/keys.txt")) {
			if (in == null)
				throw new IOException("class-path resource standin/keys.txt not found");
			for (String[] f : Device.records(in)) {
				char flag = f[2].charAt(0);
				if ("RLMN".indexOf(flag) < 0)
					continue;
				Device.SymmKey k = new Device.SymmKey(Integer.parseInt(f[1], 16), flag, Req.unhex(f[3]));
				entries.add(Integer.parseInt(f[0]) + ";" + flag + ";" + Device.checkValue(k) + ";" + f[3].toUpperCase());
			}
		}
		StringBuilder sb = new StringBuilder().append(entries.size());
		for (String e : entries)
			sb.append(',').append(e);
		return sb.toString();
	}

	/**
	 * a TLS context with a fresh EC key and a self-signed certificate for CN=localhost (and the
	 * names localhost and 127.0.0.1), which is also written to {@link #TRUST_STORE}
	 */
	private static SSLContext selfSigned() throws IOException, GeneralSecurityException {
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(new ECGenParameterSpec("secp256r1"));
		KeyPair kp = g.generateKeyPair();
		AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
		X500Name name = new X500Name("CN=localhost");
		long now = System.currentTimeMillis();
		V3TBSCertificateGenerator tbsGen = new V3TBSCertificateGenerator();
		tbsGen.setSerialNumber(new ASN1Integer(now));
		tbsGen.setIssuer(name);
		tbsGen.setSubject(name);
		tbsGen.setStartDate(new Time(new Date(now - 60000L)));
		tbsGen.setEndDate(new Time(new Date(now + 365L * 24 * 3600 * 1000)));
		tbsGen.setSignature(sigAlg);
		tbsGen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
		ExtensionsGenerator ext = new ExtensionsGenerator();
		ext.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
				new GeneralName(GeneralName.dNSName, "localhost"), new GeneralName(GeneralName.iPAddress, "127.0.0.1") }));
		tbsGen.setExtensions(ext.generate());
		TBSCertificate tbs = tbsGen.generateTBSCertificate();
		Signature signer = Signature.getInstance("SHA256withECDSA");
		signer.initSign(kp.getPrivate());
		signer.update(tbs.getEncoded(ASN1Encoding.DER));
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbs);
		v.add(sigAlg);
		v.add(new DERBitString(signer.sign()));
		Certificate cert = CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(new DERSequence(v).getEncoded(ASN1Encoding.DER)));
		writeTrustStore(cert);
		char[] pass = TRUST_STORE_PASSWORD.toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("urgent", kp.getPrivate(), pass, new Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void writeTrustStore(Certificate cert) throws IOException, GeneralSecurityException {
		KeyStore ts = KeyStore.getInstance("PKCS12");
		ts.load(null, null);
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		int n = 0;
		for (X509Certificate ca : ((X509TrustManager) tmf.getTrustManagers()[0]).getAcceptedIssuers())
			ts.setCertificateEntry("ca" + n++, ca);
		ts.setCertificateEntry("urgent", cert);
		Path file = Paths.get(TRUST_STORE).toAbsolutePath();
		Files.createDirectories(file.getParent());
		try (OutputStream out = Files.newOutputStream(file)) {
			ts.store(out, TRUST_STORE_PASSWORD.toCharArray());
		}
	}
}
