/*
 * XMLBeans-typed accessors for the settings of an encrypted document. They cover the encrypted
 * key, key, salt, block and hash sizes, the verifier and integrity hashes and the file size.
 * Nested elements are reached through getKeyData, getDataIntegrity and getKeyEncryptors.
 */
package office.encryption;

import com.microsoft.schemas.office.x2006.encryption.g_2;
import com.microsoft.schemas.office.x2006.encryption.h_2;
import com.microsoft.schemas.office.x2006.encryption.i_2;

import org.apache.xmlbeans.XmlObject;

public interface EncryptionInfo extends XmlObject {
    /**
     * The byte-array accessors carry raw binary values, such as the salt and hashes, as they sit
     * in the XML element.
     */
    byte[] getEncryptedKey();

    void setEncryptedKey(byte[] pbEncryptedKey);

    int getKeySize();

    void setKeySize(int key);

    i_2 getDataIntegrity();

    void setDataIntegrity(i_2 data);

    g_2 getKeyData();

    void setKeyData(g_2 data);

    h_2.a_2 getKeyEncryptors();

    void setKeyEncryptors(h_2.a_2 Encryptors);

    long getFileSize();

    void setFileSize(long sizes);

    byte[] getVerifierHash();

    void setVerifierHash(byte[] bys);

    byte[] getSalt();

    void setSalt(byte[] salt);

    int getSaltSize();

    void setSaltSize(int size);

    byte[] getIntegrityHash();

    void setIntegrityHash(byte[] bys);

    void setHashSize(int size);

    void setBlockSize(int size);

    int getBlockSize();
}
