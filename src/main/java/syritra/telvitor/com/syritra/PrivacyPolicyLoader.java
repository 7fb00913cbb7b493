/*
 * Chain step that downloads the privacy policy text for the app's language and returns it as one
 * string. It fails fast when offline, builds the address from string resources, and maps read
 * errors and connection errors to distinct ModelException kinds.
 */
package syritra.telvitor.com.syritra;

import com.telvitor.groupmodel.Chain;
import com.telvitor.groupmodel.ModelException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

class PrivacyPolicyLoader implements Chain.Step<String, Void> {
    final PrivacyPolicyActivity activity;

    PrivacyPolicyLoader(PrivacyPolicyActivity activity) {
        this.activity = activity;
    }

    @Override
    public String apply(Void arg) throws ModelException {
        if (!ReachabilityChecker.isOnline()) {
            throw ModelException.networkFailure();
        }

        String languageCode = this.activity.getString(R.string.language_code);
        URL url;
        try {
            // Lower-casing with Locale.US keeps the path independent of the device locale; a
            // language_code of "EN" ends the address in "en/privacypolicy". A malformed address is
            // a resource error, so it surfaces as an unchecked exception.
            url = new URL(this.activity.getString(R.string.privacy_policy_base_url) + languageCode.toLowerCase(Locale.US) + "/privacypolicy");
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }

        BufferedReader reader = null;

        String result;
        try {
            reader = new BufferedReader(new InputStreamReader(url.openStream()));
            StringBuilder builder = new StringBuilder();

            try {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    builder.append(line);
                    // Every line, the last included, gets a trailing newline, so CRLF endings
                    // become LF and an empty body yields an empty string.
                    builder.append("\n");
                }
            }
            catch (IOException ex) {
                throw ModelException.internal("Could not parse line", ex);
            }

            result = builder.toString();
        }
        catch (IOException ex) {
            throw ModelException.networkFailure(ex);
        }
        finally {
            // The reader is closed on success and on every failure
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ex) {
                }
            }
        }

        return result;
    }
}
