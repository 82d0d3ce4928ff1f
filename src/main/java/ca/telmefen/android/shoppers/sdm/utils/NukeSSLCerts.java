/*
 * Installs process-wide defaults for HttpsURLConnection: a socket factory whose trust managers
 * check chains against the platform's default trust store, and a hostname verifier that first
 * applies the previously installed verifier and then admits only hosts on an allow list. The allow
 * list is the formatted API base URL plus either SDMAPIManager.verifiedDomainList, once that is
 * non-null, or a fixed local fallback list. The verifier reads these lists when each connection is
 * verified, not when it is installed.
 */
package ca.telmefen.android.shoppers.sdm.utils;

import android.content.Context;

import ca.telmefen.android.shoppers.sdm.R;
import ca.telmefen.android.shoppers.sdm.core.SDMAPIManager;

import com.lanneto.joomo.utils.LogUtility;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class NukeSSLCerts {
	protected final String TAG = NukeSSLCerts.class.getSimpleName();
	/**
	 * Static, so each nuke call replaces it for every verifier already installed; it is consulted
	 * only while SDMAPIManager.verifiedDomainList is null.
	 */
	private static List<String> localVerifiedUrls;

	public NukeSSLCerts() {
	}

	public void nuke(Context context) {
		final String baseUrl = String.format(context.getString(R.string.api_url), "sdm-api-prod");

		localVerifiedUrls = new ArrayList<String>();
		localVerifiedUrls.add("graph.facebook.com");
		localVerifiedUrls.add("sdk-log.gwallet.com");
		localVerifiedUrls.add("api.elsavia.co");

		try {
			// Validate certificate chains against the platform's default trust store
			TrustManagerFactory trustManagerFactory =
					TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			trustManagerFactory.init((KeyStore) null);
			TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

			// Install the trust manager
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustManagers, new java.security.SecureRandom());
			// Applies to every HttpsURLConnection opened afterwards in the process that does not
			// set its own factory.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			// Captured before the replacement below, so a second nuke call wraps the verifier
			// installed by the first call.
			final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					// the server certificate must match the host name
					if (!defaultVerifier.verify(hostname, session)) {
						return false;
					}

					boolean isAllow = true;

					// if host name equals to base URL, return true
					if (baseUrl.contains(hostname)) {
						return isAllow;
					}

					if (SDMAPIManager.verifiedDomainList != null) {
						for (String verifiedDomain : SDMAPIManager.verifiedDomainList) {
							if (verifiedDomain.contains(hostname)) {
								return true;
							}
						}
					}
					else {
						// Remote config processing is not completed yet. Use local backup verifiedDomainList.
						for (String verifiedDomain : localVerifiedUrls) {
							if (verifiedDomain.contains(hostname)) {
								return true;
							}
						}
					}

					isAllow = false;
					LogUtility.e(TAG, "unverified domain name : " + hostname);
					return isAllow;
				}
			});
		}
		catch (Exception e) {
		}

	}
}
