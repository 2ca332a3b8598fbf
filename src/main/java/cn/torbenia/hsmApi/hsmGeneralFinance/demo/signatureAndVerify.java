/*
 * Runs a demo of signing and verifying through one hsmGeneralFinance instance, printing each
 * result as hex or as a boolean. It signs with RSA and SM2 keys held as hex strings, checks SM2
 * and extended-RSA signatures with the matching public keys, and computes digests. In the later
 * steps a digest is computed first, and that digest is what gets signed and verified. The steps
 * run in a fixed order because the verify calls consume the signature bytes produced by the
 * signing calls just before them.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

//RSA算法 -私钥产生签名- md算法哈希值-公钥验证签名-产生数字摘要
public class signatureAndVerify {
  public static void main(String[] args) throws TAException {

    // The connection and logger settings come from the hsm.conf system property when it is set;
    // otherwise the inline string with its LOGGER and HOST 1 sections is used.
    hsmGeneralFinance hgf = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", 
            "{[LOGGER];logsw=error;logPath=/log/;[HOST 1];hsmModel=SJJ1310;host=192.168.19.21;linkNum=-3;timeout=15;port=8018;}"));
    String str = "代签名的数据";
    int padFlag = 1;
    byte[] indata = null;
    // getBytes() with no charset uses the JVM default encoding, so the bytes being signed can
    // differ between machines; a verifier has to encode the text the same way.
    indata = str.getBytes();
    byte[] rsaPrivateKey = Forms.hexStringToByte("000204B07672172F114E8E847A5FB9EC3DD32CD1F063E78FE16508F3E13DDCEE227447EBE13DDCEE227447EB8F018A2AE3B81D113039A558E4372DAD529C54368854CDEECC64ED3B2C17AD59CD434624881B9CD122F53283845F2B03532CA199C4DA8127B730171E9AA15792E5DF5F0821CC1968F49FD0377F15077BB3DE489A44F1E1F9CA96D07AA90102791A5B3A65A8043D634DA4C18109426EABABE9DC1D47E08BC0393B29CF6AF7B603BEC5A0B0F68507C447988DAFED0D0753251992F3C012A2056E87B8901CA6BE854499090786C0A62C7AF2C98B41D938777B35C951035DB69B2A84FF58E5D7A09FB6B760E442AB1D34CF866174DF246B44A8F832857EDD6F43F04019D1F2108547B3D1C7103D0041F5DD72573436B9F9CDA3C9B16C8E109CC068A9EC392CEE720C73598F827C6A8B1E30BA1DCE01BE07B7A714EAD1A350A2FD87606A4912FAABDB7E603DA7FB6EC70312C9AFA7257B5AA4C687F38468B9554BA7A7550A7D045D2BF89175A711F586EF80EFE3F573C52D9E657C69DC01DC3A086912D579F4E4431A8AA088D2512B671E4E0A9A80C8266A4D5E910C0B5AD555A7080EC4632A9622DF7A494CCCC1E94BEA31365883C12BD3EB9D97447461338D1BC14850FAEC863C65406B19A3F82DAA4E9EEF4219C018CDD22BAC87A1E5D50BEAC791A3A6C6DDC3F57FAD6B280B45CF5BB39356180DACDE86FB3D8F7CB0BDA64C12607912B65BDA2843D54585A17F895E12F519C9B4BD94A272377A7B3DB0080CF8B493C6C556B51F1BF92B378472DD2365EC05761F04DC39727073F5AD45D42BFBE101ADDAFE440CFAB0B5E3B2EA46756E91FE8D859CF6F59BB0525917AF2CF416CE5007DF034BAB4E56E53974F532BF8325FB8814B91D89F841FF500BD043F90FCA8C530DC7F0D39E38358B3D43401EA79DB037659334A3EFD3E90EB95AC30D86F490C43B1AC9AD5FC5E386A11754A12385C5862C4B50140E1338810BF1CC79E989B1E41E8E3BC5512059991E0C887C9D87FBED5611351CCF5D643A613DBF860FB62FB30CDAE6F4D94DA8FFA9CD21C4F82D9759CEF3C6C86140E0576D6D46F97312523F67E17EA5C13664381BE93DAC64E113EB291537AEB06892856DA41C98CD384C55EB97128807862F9670B1FB11CF7BA5EF3230B72489C4599ACD24091ADD9FA6A35FAA0F587C3D5CF24AC48E6D10A4637507863ADE7B312E9D295697721045E3156D6DB0AD77FA037F426F7F7278706106D05F6BC54F06F61E5E23F0E3DC31DED2864CE04C46D73585C487FE2F08E86B867C24BC0FD399EAEACEEFFC66658519BA03F0A8A6328C9B47BECDC3670471981D74DA0886A551C73803E8EF67BD855E7BABF41BE50AB7F934FB3667904BFAF2D55585EDC1F68249FF77EC18F8E8BBE49EF03073048CC00FC53A80BCD79DC78C0D7F7AB773831FEF9A92DB1A2FFB07C3DD0084E6146C7350FB1F7DE4BB6C75C73897356EC488C7E1C310A00E2B7DFCEAEC9AB047FFE0550C79E6F68F2125C58E6B7A8C01843E37F60D873CFDB6B096EC5FC661C9432261F6EF65BFA33F92005966895FAFD13D81A4BDF4108B28375C903B13875AE7CCDCC4C64C6696E2C5B8AECE306DF9F88174FED30A74BB66C2BE88BBCB9027E875027AD3B322EE8A3E7AC288835C4A6B8E6633DE76ED4BBEAC0E4D3B19F1B63818A07709C1FECCFE");
    // This public key is the counterpart used by the verifyRsaSignatureEx calls below to check
    // signatures made with rsaPrivateKey.
    byte[] rsaPublicKey = Forms.hexStringToByte("3082010A0282010100D83481F946204A82F21AD2804366E7E540D186841A5BF801584B25F917B65DD9BDBFF36008B0B5DE18190E740CC07362B39E035E297EE40CFC1E8DEFC15A6F1B1D2C77AC87630E9924A53D2BB838DCDB02AE77C86E9F90119C8DC0FB98806CA8F58F3FDFD64BC2DD648459187648DC7456991314AE22D31E7D50FD84128BE158255EEC8415597BE184E17141F17EAD02C7E98F364AE2B2770A9A0BF962E5B25F7318B349E70891921DEA12F1B997767A4985FCBD012A8ACC5B11B1838CD87591F1F3FF0B4AB4FD691698A78763359A6C9A1B25F72175B40F3BF0635C5A3BDE83370700D95296A460A314FE9B3DC740B413979F12E6957477E175DE429112B88D0203010001");
    int flag = 6;
    byte[] genRsaSignature = hgf.genRsaSignature(flag, padFlag, indata, rsaPrivateKey);
    System.out.println("16进制字符串输出RSA私钥生成的签名数据" + Forms.byteToHexString(genRsaSignature));

    indata = str.getBytes();
    byte[] SM2publicKey = Forms.hexStringToByte("3059301306072A8648CE3D020106082A811CCF5501822D03420004A97026B39D60B37BB258D5F3E63C9911C7C9097F0BBAAA592ADC89385D2E3A172BA8F742FE51AAEF4B92E364B38F64FE5B6C0B3069AE6416EB6F8E62B2E135B2");
    byte[] SM2privateKey = Forms.hexStringToByte("ABE0BB64DD5E78AE22ED2A77E38AE09343BEF23B9996C7CA8993C5934D9433DBB50F4BDED4F37DAE");
    // The empty userID and flag 0 are passed unchanged to both the SM2 sign and verify calls, so
    // both sides work on the same identity input.
    byte[] userID = new byte[0];
    flag = 0;
    //私钥计算SM2签名
    indata = str.getBytes();
    byte[] genSM2Signature = hgf.genSM2Signature(userID, flag, indata, SM2publicKey, SM2privateKey);
    System.out.println("16进制字符串输出SM2私钥签名计算结果" + Forms.byteToHexString(genSM2Signature));
    //SM2公钥验证签名
    indata = str.getBytes();
    // The userID, flag and data match the signing call, and the signature just produced is checked
    // against the same public key that was given to genSM2Signature.
    boolean verifySM2Signature = hgf.verifySM2Signature(userID, flag, indata, genSM2Signature, SM2publicKey);
    System.out.println("SM2公钥签名验证结果为" + verifySM2Signature);
    //产生数字摘要
    byte[] generateHASH = hgf.generateHASH(str.getBytes(), 20, new byte[0], null);
    System.out.println("16进制字符串输出摘要结果" + Forms.byteToHexString(generateHASH));
    //扩展接口的RSA签名与验签
    byte[] rsaSign = hgf.genRsaSignatureEx(6, 3, 6, 0, indata, rsaPrivateKey);// 签名值
    System.out.println("签名结果"+ Forms.byteToHexString(rsaSign));
    // The first three int arguments repeat those of the signing call, and the signature from that
    // call is checked with the public key.
    boolean rsaVer = hgf.verifyRsaSignatureEx(6, 3, 6, new byte[10], 0, indata, rsaPublicKey, rsaSign);
    System.out.println("验签结果"+ rsaVer);

    // 扩展-RSA(私钥)-Sign
    byte[] data = new byte[10000];
    byte[] hash= hgf.generateHASH(data,6, null, null);
    // Here the precomputed digest, not the raw data, is handed to the signer, and the verify call
    // below receives the same digest.
    byte[] sign = hgf.genRsaSignatureEx(6, 7, 0, 0, hash, rsaPrivateKey);
    System.out.println("扩展-16进制字符串输出RSA私钥生成的签名数据" + Forms.byteToHexString(sign));
    // 扩展-RSA(公钥)-Verify
    boolean verify = hgf.verifyRsaSignatureEx(
            6,
            7,
            0,
            null,
            0,
            hash,
            rsaPublicKey,
            sign);
    System.out.println("扩展-输出RSA公钥签名验证的结果" + verify);
    // 扩展-SM2(私钥,摘要)-Sign
    //对数据计算摘要值
    hash = hgf.generateHASH(data, 20,null,null);
    // Unlike genSM2Signature, this call gets only the private key and the digest, with no userID
    // or public key.
    byte[] sm2Sign = hgf.generateSignature(hash, SM2privateKey, 0);
    System.out.println("扩展-16进制字符串输出sm2私钥生成的签名数据" + Forms.byteToHexString(sm2Sign));
    // 扩展-SM2(公钥,摘要)-Verify
    boolean verifyHahs= hgf.verifySignature(
            0,
            sm2Sign,
            hash,
            SM2publicKey);
   // The printed result is true only if the signature, the digest and the public key all match.
   System.out.println("对数据摘要的验签:"+verifyHahs);

  }





}
