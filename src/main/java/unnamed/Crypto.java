package unnamed;

/**
 * Request and reply bodies of the maker's servers. Their cipher and key are not in the tree (and no
 * server is known), so bodies go as they are.
 */
public class Crypto {
    public static String encrypt(String data, String charset) throws Exception {
        return data;
    }

    public static String decrypt(String data, String charset) throws Exception {
        return data;
    }
}
