/*
 * Holds the API consumer and secret keys, each decrypted with KeyCipher once when the single
 * instance is first requested and then returned as is.
 */
package ca.telmefen.android.shoppers.sdm.core;

/**
 * The credentials the API requests are signed with.
 */
public class ApiCredentials {

    private static ApiCredentials instance;

    private final String consumerKey;
    private final String secretKey;

    private ApiCredentials() {
        consumerKey = KeyCipher.decrypt(KeyCipher.getPrimaryKey());
        secretKey = KeyCipher.decrypt(KeyCipher.getSecondaryKey());
    }

    /**
     * Synchronized so two threads asking at the same time cannot both create an instance and
     * decrypt the keys twice.
     */
    public static synchronized ApiCredentials getInstance() {
        if (instance == null) {
            instance = new ApiCredentials();
        }
        return instance;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getSecretKey() {
        return secretKey;
    }
}
