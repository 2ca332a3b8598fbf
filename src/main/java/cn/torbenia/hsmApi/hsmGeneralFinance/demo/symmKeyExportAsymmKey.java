/*
 * Runs an RSA key pair through the HSM and back under one symmetric key. symmEncExportRSAkey
 * returns a list of byte arrays, which are printed as hex. The same list is then passed, in list
 * order, to symmEncImportRSAkey, and its result is printed. Both calls go through the single
 * client from hsmGeneralFinance.getInstance, so the connection settings must be in place before
 * either call.
 */
package cn.torbenia.hsmApi.hsmGeneralFinance.demo;

import cn.torbenia.exceptions.TAException;
import cn.torbenia.hsmApi.hsmGeneralFinance.hsmGeneralFinance;
import cn.torbenia.kits.Forms;

import java.util.ArrayList;

/**
 *  用对称密钥将非对称密钥分量密文导出
 */
public class symmKeyExportAsymmKey {


		 public static void main(String[]args) throws TAException
		{
			 //初始化配置
			 String config = "{[LOGGER];logsw=error;logPath=./;[HOST 1];hsmModel=SJJ1310;linkNum=-10;host=192.168.51.110;port=8018;}";
			 // When the hsm.conf system property is set, it replaces the inline configuration
			 // string entirely; otherwise the built-in logger and host settings are used.
			 hsmGeneralFinance hsm = hsmGeneralFinance.getInstance(System.getProperty("hsm.conf", config));
			 byte[] cert = Forms.hexStringToByte("000202703D0652C7027B7D94B45A896646A9DC7CA89825FB12121B3CC00E37BE933055D5C00E37BE933055D52E56561037D517DFFF8F1FA77B6D39416FCECA55BD928C11BA5B300B39DE8426D2059E091A9639AB1194727A9384E580D47041A244F1BA951E3FA7B54550E259D5C4FDA025EA3B53BD7F3BF0BEDED83ADADB765A88FE2C63D8E3B89C4FB030F9EB620BCE3718B83223B1985AA63B7B1D7A2DAFBE5742BD7007AB98F5031CE9D3F373F737355133CA4610266DFFADDA6BEC5EC6F078EFF87102B9F7B149D1EDB73697F93654BD0CA9A40856F1C63E699D137EC59A175A5CACD400FF3D74D1DA6D3E47F8B90A0D57EABBB0F7EBB0CE6DB843DF4F3C1B8283927E58EF59CFBF0D88D2EFF5E3B054E29BE46A51325327C472DF11DB99D30A89BDD514088E9CF55808F288FE218F5A60AA496FE526D2B2BACD50017256DED9EEBAD07BB296FBC7A5142F14B3F5AAED3711092593B16437716850A8C53B6E1F49C6C0E52D04C3D7F4AB611EED8DBE9272C912AD8D3EF479F6EDC272980FE236BC9ED17102B0F4F68AA485875830BB9135414D85268340643DB01B446545A7D1DBD779EADE5D806A21EEB5A27C764FBDA8B72FC7C0158AAEED5192D62019C53FE717A575F3F14EDDE1A6106F319719B579A7CB2B710BC78C590087E7D449E1359838D671E7A84A89B138B9FF5537DAC4E46CC7998DDDCCD30DFB1848FCD5551DAFEA3FA616D6ED14241A9498C0ED1C1B141C594818605281B773155BDCE1C538C4C29FAF7C757DFCD6284BD3416BBB315C072F1DBE563374544DB9B5EB296C94F6A8E0E1F0A7F26BDFBE5EA1F6BE1C31F3C3A42E8EA219E80D88DB66DF0FACA6FCF754C9F357AE4150488B714C8FF63B71F4");
			 
			 ArrayList<byte[]> symmExportrSA = hsm.symmEncExportRSAkey(0,"000", "RC5783DF3335DBBA662FF6B7540F5AA3E", "", 1,' ', 1,  0,"");
			 
			 // Each exported array is printed separately in list order, so the printed lines show
			 // the position each component takes in the import call below.
			 for(byte[] component:symmExportrSA){
				 System.out.println( "返回公钥及各分量的密文结果:"+ Forms.byteToHexString(component));
			 }
			 // Elements 0 to 6 of the exported list are passed by position, so the export must
			 // return at least seven arrays or get throws IndexOutOfBoundsException; the key
			 // string and key type repeat those of the export call.
			 byte[] privateKey = hsm.symmEncImportRSAkey(0, "000", "RC5783DF3335DBBA662FF6B7540F5AA3E", "", 1022,"1111",
					 symmExportrSA.get(0),
					 symmExportrSA.get(1),
					 symmExportrSA.get(2),
					 symmExportrSA.get(3),
					 symmExportrSA.get(4),
					 symmExportrSA.get(5),symmExportrSA.get(6));
			 System.out.println("加密的私钥密文:"+Forms.byteToHexString(privateKey));
			
			
			 
			 
			 
	}
		 
		 
		 
}
