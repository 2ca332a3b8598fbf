/*
 * Package-visible record of one key's algorithm flag, key bytes and check-value bytes.
 */
package cn.torbenia.hsmApi.SFExpress;

public class KeyAttribute {
    char alg;
    byte[] value;
    byte[] cv;

    KeyAttribute(char alg,byte[] value,byte[] cv) {
        this.alg = alg;
        this.value = value;
        this.cv = cv;
    }
}
