/*
 * Loads key-service connection settings from the URGENT configuration section, fetches key records
 * over HTTPS, and validates them into a shared static map from key index to KeyAttribute.
 * configLoad must run first, because it sets the logger, host, port and timeouts that
 * getUrgentKeys uses. getUrgentKeys returns the response lines joined with commas, and parseKeys
 * splits that text, checks each record and stores the keys that pass. Both methods skip their work
 * once the map holds a key, so keys that are already present are kept. All state is static, and
 * the three loader methods are synchronized on the class.
 */
package cn.torbenia.hsmApi.SFExpress;

import cn.torbenia.crypto.Crypto;
import cn.torbenia.configuration.Configuration;
import cn.torbenia.common.ErrorCodes;
import cn.torbenia.logger.Logger;
import cn.torbenia.exceptions.TAException;
import cn.torbenia.kits.Forms;
import cn.torbenia.kits.Validator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.crypto.ShortBufferException;
import javax.naming.ConfigurationException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class UrgentInfo {
    private static final String cfgDomain="URGENT";
    private static final String cfgServer="host";
    private static final String cfgPort="port";
    private static final String cfgTimeout="timeout";
    private static final String cfgConnTimeout="conntimeout";
    private static final String cfgReadTimeout="readtimeout";
    private static SecureRandom randomer = new SecureRandom();
    /**
     * Millisecond form, such as " 500 ms" after upper-casing; the next pattern is the seconds
     * form, such as "5s".
     */
    private static final String msPattern="^(\\s+)?[0-9]+(\\s+)?[m,M][s,S](\\s+)?$";
    private static final String sPattern="^(\\s+)?[0-9]+(\\s+)?[s,S](\\s+)?$";
    /**
     * Bare digits are read as seconds; at most one leading whitespace character is allowed.
     */
    private static final String nPattern="^(\\s)?[0-9]+(\\s+)?$";
    /**
     * A record is index;flag;checkvalue;key, with a 1-4 digit index, flag R, L, M or N, 8-32 hex
     * check digits and 32-64 hex key digits.
     */
    private static final String keyAttrPattern="^[0-9]{1,4}[;][R,L,M,N][;][0-9,A-F,a-f]{8,32}[;][0-9,A-F,a-f]{32,64}$";
    static String serverHost = null;
    static int serverPort = 0;
    /**
     * Defaults in milliseconds stay in force when the configuration gives no timeout.
     */
    static int conntimeout = 6000;
    static int readtimeout = 6000;
    static Logger log = null;

    private static boolean initialized = false;
    /**
     * Becomes true only after getUrgentKeys has read a response.
     */
    protected static boolean ifInitialized(){
        return initialized;
    }
    protected static synchronized void configLoad(Configuration cfg, Logger logger) throws ConfigurationException {
        // Falls back to the shared Logger instance when none is passed; a null cfg changes only
        // the logger.
        if(logger == null)
            log = Logger.getInstance();
        else
            log = logger;
        if(cfg != null) {
            serverHost = cfg.getValue(cfgDomain, cfgServer);
            serverPort = cfg.getValueInt(cfgDomain, cfgPort);
            String timeoutstr = null;
            try {
                // The general timeout key sets the connect time and then the read time; for
                // example "5 S" gives 5000, "250ms" gives 250 and "3" gives 3000. A value matching
                // no pattern keeps the earlier value, and a missing key's ConfigurationException
                // is ignored.
                timeoutstr = cfg.getValue(cfgDomain,cfgTimeout).toUpperCase();
                if(Pattern.matches(msPattern,timeoutstr)){
                    conntimeout = Integer.parseInt(timeoutstr.substring(0,timeoutstr.indexOf("MS")).trim());
                }else if(Pattern.matches(sPattern,timeoutstr)){
                    conntimeout = Integer.parseInt(timeoutstr.substring(0,timeoutstr.indexOf("S")).trim());
                    conntimeout = conntimeout * 1000;
                }else if(Pattern.matches(nPattern,timeoutstr)){
                    conntimeout = Integer.parseInt(timeoutstr.trim());
                    conntimeout = conntimeout * 1000;
                }
                // Copying here lets one timeout setting cover both connect and read unless the
                // keys below override it.
                readtimeout = conntimeout;
            }catch(ConfigurationException cfge) { }
            try {
                // Read after the general key so that the connect-specific setting wins; it is
                // parsed the same way.
                timeoutstr = cfg.getValue(cfgDomain,cfgConnTimeout).toUpperCase();
                if(Pattern.matches(msPattern,timeoutstr)){
                    conntimeout = Integer.parseInt(timeoutstr.substring(0,timeoutstr.indexOf("MS")).trim());
                }else if(Pattern.matches(sPattern,timeoutstr)){
                    conntimeout = Integer.parseInt(timeoutstr.substring(0,timeoutstr.indexOf("S")).trim());
                    conntimeout = conntimeout * 1000;
                }else if(Pattern.matches(nPattern,timeoutstr)){
                    conntimeout = Integer.parseInt(timeoutstr.trim());
                    conntimeout = conntimeout * 1000;
                }
            }catch(ConfigurationException cfge) { }
            try {
                // Read-specific override, parsed like the others and applied last.
                timeoutstr = cfg.getValue(cfgDomain,cfgReadTimeout).toUpperCase();
                if(Pattern.matches(msPattern,timeoutstr)){
                    readtimeout = Integer.parseInt(timeoutstr.substring(0,timeoutstr.indexOf("MS")).trim());
                }else if(Pattern.matches(sPattern,timeoutstr)){
                    readtimeout = Integer.parseInt(timeoutstr.substring(0,timeoutstr.indexOf("S")).trim());
                    readtimeout = readtimeout * 1000;
                }else if(Pattern.matches(nPattern,timeoutstr)){
                    readtimeout = Integer.parseInt(timeoutstr.trim());
                    readtimeout = readtimeout * 1000;
                }
            }catch(ConfigurationException cfge) { }
            cfg.finalize();
        }
    }

    protected static synchronized String getUrgentKeys() throws IOException, NoSuchAlgorithmException, KeyManagementException {
        // 已有应急密钥（取自服务或 getInstanceWithKeyInfo 传入）时不再读取
        if (keys.size() > 0)
            return null;
        // Endpoint is built from the configured host and port with the fixed path /keys.
        String serviceUrl = "https://" + serverHost + ":" + serverPort + "/keys";
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null manager arguments make the context use the JVM's default key and trust managers.
        sslContext.init(null, null, randomer);
        URL smsService = new URL(serviceUrl);
        HttpsURLConnection conn = (HttpsURLConnection) smsService.openConnection();
        conn.setSSLSocketFactory(sslContext.getSocketFactory());

        conn.setRequestMethod("GET");
        conn.setConnectTimeout(UrgentInfo.conntimeout);
        conn.setReadTimeout(UrgentInfo.readtimeout);

        conn.setDoInput(true);
        conn.setDoOutput(true);

        InputStream smsInputStream = null;
        StringBuffer buffer = new StringBuffer();

        BufferedReader in = null;
        try {
            smsInputStream = conn.getInputStream();
            in = new BufferedReader(new InputStreamReader(smsInputStream));
            String line = null;
            // A comma is appended after every line, so lines "2", "a", "b" become "2,a,b,";
            // String.split drops the trailing empty field.
            while ((line = in.readLine()) != null) {
                buffer.append(line + ",");
            }
        } catch (IOException ioe) {
            log.error(ioe, "Read message from Service <" + serviceUrl + "> failed.");
            throw ioe;
        } finally {
            if (in != null) {
                in.close();
            }
            if (smsInputStream != null) {
                smsInputStream.close();
            }
            if (conn != null)
                conn.disconnect();
        }

        initialized = true;
        return buffer.toString();
    }

    /**
     * Shared store of accepted keys indexed by key index; a non-empty map makes fetch and parse
     * return early.
     */
    protected static HashMap<Integer,KeyAttribute> keys = new HashMap<Integer,KeyAttribute>();
    /**
     * Returns how many keys the map holds after parsing; the text must be a count followed by that
     * many records.
     */
    protected static synchronized int parseKeys(String strKeys) throws TAException, ShortBufferException {
        if (keys.size() > 0)
            return keys.size();
        int numkeys = 0;
        Integer keyIndex = null;
        char keyFlag = 0;
        byte[] keyValue = null;
        byte[] cv = null;
        // Empty or null input yields 0 and leaves the map untouched.
        if (strKeys == null || strKeys.equals(""))
            return 0;
        String[] keylets = strKeys.split(",");
        if (!Validator.isNumStr(keylets[0])){
            log.error(ErrorCodes.FRMERR_PARAMETER,"the format of key is Invalid");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER,"the format of key is Invalid");
        }
        // The declared count must equal the number of records, so "2,a,b" passes and "3,a,b"
        // throws.
        if (Integer.parseInt(keylets[0]) != (keylets.length - 1)){
            log.error(ErrorCodes.FRMERR_PARAMETER,"the total count of key is error");
            throw new TAException(ErrorCodes.FRMERR_PARAMETER,"the total count of key is error");
        }
        // A fresh map is filled, so only records that pass every check below are stored.
        keys = new HashMap<Integer,KeyAttribute>();
        for(int i = 1; i < keylets.length; i++) {
            // A malformed record is logged and skipped instead of failing the whole load.
            if(!Pattern.matches(keyAttrPattern, keylets[i])) {
                log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "Key info <%s> Invalid.", keylets[i]);
                continue;
            }
            String[] keyAttrs = keylets[i].split(";");
            if(keyAttrs[0] != null) {
                if(Pattern.matches(nPattern,keyAttrs[0]))
                    keyIndex = Integer.parseInt(keyAttrs[0]);
            }
            // With a repeated index, the first accepted record is kept and later ones are skipped.
            if(keys.get(keyIndex)!=null){
                log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "Repeated keyindex <%d>.", keyIndex);
                continue;
            }

            keyFlag = keyAttrs[1].charAt(0);
            // Only the first 8 hex digits of the check value are used, giving 4 bytes to compare.
            cv = Forms.hexStringToByte(keyAttrs[2].substring(0,8));
            keyValue = Forms.hexStringToByte(keyAttrs[3]);

            // check value: leading bytes of the key encrypting a zero block
            byte[] encCV = new byte[cv.length];
            byte[] refCV = new byte[16];
            // R keys are checked with SM4; N, L and M keys are checked with AES. Either way the
            // first 4 bytes of the encrypted 16-byte zero block are compared with the check value.
            switch(keyFlag) {
                case 'R':
                    System.arraycopy(Crypto.encryptWithSM4(refCV,keyValue),0,encCV,0, encCV.length);
                    break;
                case 'N':
                case 'L':
                case 'M':
                    System.arraycopy(Crypto.encryptWithAES(refCV,keyValue),0,encCV,0, encCV.length);
                    break;
                default:
                    log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "Algorithm flag<%c> Invalid.", keyFlag);
                    break;
            }
            // A key is stored only when its computed check bytes equal the supplied ones.
            if(!Arrays.equals(cv,encCV)){
                log.error(ErrorCodes.FRMERR_PARAMETER_VALUE, "Key value<%s> not match to checkvalue<%s> by algorithm flag<%s>.", keyAttrs[3], keyAttrs[2], keyAttrs[1]);
            }else {
                keys.put(keyIndex, new KeyAttribute(keyFlag, keyValue, cv));
            }
        }

        // Counts stored keys, which can be fewer than the declared count once records are skipped.
        numkeys = keys.size();
        if(numkeys > 0) {
            log.error("Successful load UrgentInfo count=<%d>", numkeys);
            log.info("Successful load UrgentInfo count=<%d>", numkeys);
        }
        return numkeys;
    }
}
