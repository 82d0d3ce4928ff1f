/*
 * Installs process-wide HTTPS defaults for HttpsURLConnection. The first is a hostname verifier
 * that checks an allow-list of hosts and then defers to the platform verifier. The second is a
 * TLSv1.2 socket factory whose trust decisions go through an instance of this class. Certificate
 * checks delegate to the system's default X509 trust manager and then check the validity dates of
 * the leaf certificate. The allow-list comes from SDMAPIManager.verifiedDomainList when that
 * static list is set, and otherwise from a local list built in setUp. The configured API host
 * always passes the allow-list step. SDMAPIManager's constructor calls setUp, and the defaults
 * apply only to connections created after it runs.
 */
package ca.telmefen.android.shoppers.sdm.core;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import ca.telmefen.android.shoppers.sdm.R;

import com.lanneto.joomo.security.PreferredCiperSuiteSSLSocketFactory;
import com.lanneto.joomo.utils.LogUtility;

import java.security.GeneralSecurityException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsTrustManager implements X509TrustManager {

    private static String TAG = HttpsTrustManager.class.getSimpleName();

    /**
     * Created on the first setUp call and kept for later ones, so every later call installs the
     * same HttpsTrustManager instance into its new SSLContext.
     */
    private static TrustManager[] trustManagers;

    /**
     * Fallback allow-list, rebuilt as a fresh list on each setUp call. The verifier reads it only
     * when SDMAPIManager.verifiedDomainList is null.
     */
    private static List<String> localVerifiedUrls;

    /**
     * Empty array returned by getAcceptedIssuers, so this trust manager reports no accepted
     * issuers.
     */
    private static final X509Certificate[] _AcceptedIssuers = new X509Certificate[]{};

    /**
     * Captured when the class initialises, before setUp replaces the default verifier, so it holds
     * the platform's verifier rather than the custom one; the custom verifier calls it as its
     * final check.
     */
    private static final HostnameVerifier platformHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private static boolean matchesHost(String url, String hostname) {
        if (url == null || hostname == null) return false;
        String host = Uri.parse(url).getHost();
        if (host == null) host = url;
        return host.equalsIgnoreCase(hostname);
    }

    public static void setUp(Context context) {
        // The api_url resource is a format string; the literal fills its placeholder to give the
        // base URL, and that URL's host passes the allow-list step.
        final String baseUrl = String.format(context.getString(R.string.api_url), "sdm-api-prod");

        // Local list of verified hosts, used when SDMAPIManager has no domain list
        localVerifiedUrls = new ArrayList<String>();
        localVerifiedUrls.add("graph.facebook.com");
        localVerifiedUrls.add("sdk-log.gwallet.com");
        localVerifiedUrls.add("api.elsavia.co");

        // Replaces the process-wide default verifier for every HttpsURLConnection created
        // afterwards.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                boolean verified = false;
                // A host passes if it is the base URL host, else if it is in SDMAPIManager's list,
                // else, only when that list is null, if it is in the local list. A non-null but
                // empty SDMAPIManager list therefore admits only the base host, because the local
                // list is not consulted.
                if (matchesHost(baseUrl, hostname)) {
                    verified = true;
                } else {
                    //Verify with the domain list of SDMAPIManager
                    List<String> verifiedDomainList = SDMAPIManager.verifiedDomainList;
                    if (verifiedDomainList != null) {
                        for (String url : verifiedDomainList) {
                            if (matchesHost(url, hostname)) {
                                verified = true;
                                break;
                            }
                        }
                    }
                    //Verify with local list
                    else {
                        for (String url : localVerifiedUrls) {
                            if (matchesHost(url, hostname)) {
                                verified = true;
                                break;
                            }
                        }
                    }
                }
                if (!verified) LogUtility.e(TAG, "unverified domain name : " + hostname);
                // Both checks must pass: the allow-list, and the platform verifier's match of the
                // hostname against the session's certificate.
                return verified && platformHostnameVerifier.verify(hostname, session);
            }
        });

        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new HttpsTrustManager()};
        }

        SSLContext sslContext = null;
        try {
            // Uses a TLSv1.2 context with trustManagers as its only trust source, so server chains
            // on connections from this factory are judged by checkServerTrusted below.
            sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, trustManagers, new SecureRandom());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }
        // Wraps the context's socket factory in the preferred-cipher-suite factory and installs it
        // as the default for new HttpsURLConnections.
        HttpsURLConnection.setDefaultSSLSocketFactory(new PreferredCiperSuiteSSLSocketFactory(sslContext.getSocketFactory()));
    }

    // Trust manager backed by the system's trusted certificate authorities
    private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
        // Initialising with a null KeyStore loads the platform's default CA store. The first
        // X509TrustManager among the factory's managers is returned, and a CertificateException is
        // thrown if there is none. A new factory is built on every certificate check.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new CertificateException("No system trust manager available.");
    }

    /**
     * Delegates to the system trust manager and then checks the leaf certificate's validity dates.
     * Any failure in either step is logged and rethrown as a generic CertificateException, so the
     * original cause appears only in the log.
     */
    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            systemTrustManager().checkClientTrusted(chain, authType);
            chain[0].checkValidity();
        } catch (Exception e) {
            Log.e(TAG, "Error checkClientTrusted: " + e.getMessage());
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    /**
     * Takes the same two steps for server chains during the handshake of each connection made
     * through the factory installed in setUp; throwing here makes the handshake, and so the
     * connection, fail.
     */
    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            systemTrustManager().checkServerTrusted(chain, authType);
            chain[0].checkValidity();
        } catch (Exception e) {
            Log.e(TAG, "Error checkServerTrusted: " + e.getMessage());
            throw new CertificateException("Certificate not valid or trusted.");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return _AcceptedIssuers;
    }

    public boolean isClientTrusted(X509Certificate[] cert) {
        return true;
    }

    public boolean isServerTrusted(X509Certificate[] cert) {
        return true;
    }


}
