/*
 * Fetches a JSON description of the terminal configuration from the backend. When it names a
 * version other than the caller's, it downloads the ZIP at its URL and saves the wanted .cfg
 * entries as private app files prefixed with thyron_. parseResponse stores the backend version in
 * ThyronPreferences, skips the download when that version matches configVersion, and returns early
 * whenever isStopped reports cancellation. isCorrectFile chooses the entries to keep, and the
 * saved names are written to ThyronPreferences after the archive is read. The result is the new
 * version, or null when nothing was downloaded or the request failed.
 */
package de.evlabex.accept.extension.requests;

import android.content.Context;
import android.text.TextUtils;

import de.evlabex.accept.extension.thyron.ThyronPreferences;
import de.evlabex.accept.sdk.AcceptSDK;
import de.evlabex.accept.sdk.ApiResult;
import de.evlabex.accept.sdk.CustomRequest;
import de.evlabex.accept.sdk.L;
import de.evlabex.accept.sdk.RequestCollisionPolicy;
import de.evlabex.accept.sdk.RequestParam;

import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Thyron Configuration Request
 *
 */
public class ThyronConfigRequest extends CustomRequest<Integer> {

    private final int configVersion;
    private final boolean isUsb;
    Context context;

    /**
     * An entry whose name matches one of these exactly is extracted; terminal.cfg is listed, so a
     * plain terminal.cfg is kept whatever isUsb is.
     */
    private final String[] filesNames = {"iccapp.cfg", "cakeys.cfg", "clapp.cfg",
            "currency.cfg", "securitymode.cfg", "terminal.cfg"}; // <- terminal.cfg set as default

    public ThyronConfigRequest(int configVersion, boolean isUsb, Context context) {
        super(CustomRequest.RequestType.GET, RequestCollisionPolicy.CANCEL_NEW);
        this.configVersion = configVersion;
        this.context = context;
        this.isUsb = isUsb;
        addGETParam("config_version", "0");
        addGETParam(RequestParam.AUTH_TOKEN);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected Integer parseResponse(String data) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(data);

        String url;
        // A response without url or version ends as success with a null result, so the caller sees
        // no new version rather than an error.
        if (jsonObject.has("url")) {
            url = jsonObject.getString("url");
        } else {
            L.d(this, "Response doesn't have url parameter");
            setSuccess();
            return null;
        }

        int version;
        if (jsonObject.has("version")) {
            // The version is stored before the comparison, so the preferences hold the backend
            // version even when no download follows.
            version = jsonObject.getInt("version");

            //we received current version so lets store it in preferences
            ThyronPreferences.getInstance(context).setThyronConfVersionFromBC(version);

            //if device version is same as version available on backend
            // then there is no point downloading configuration
            if (version == configVersion) {
                L.d(this,
                        "Version is same as value used for request.");
                setSuccess();
                return null;
            }
        } else {
            L.d(this, "Response doesn't have version parameter");
            setSuccess();
            return null;
        }

        L.d(this, "url: " + url + " version: " + version);

        try {

            URL mURL = new URL(url);
            URLConnection connection = mURL.openConnection();
            connection.connect();

            // Cancellation is checked after connecting and before each entry; a stopped request
            // returns null without calling setSuccess or fail.
            if (isStopped()) {
                return null;
            }
            ZipInputStream input = new ZipInputStream(connection.getInputStream());
            // One 4 KiB buffer is reused for every entry.
            byte[] buffer = new byte[1024 * 4];

            ZipEntry ze;
            ArrayList<String> files = new ArrayList<>();
            while ((ze = input.getNextEntry()) != null) {
                if (isStopped()) {
                    return null;
                }

                String fileName = ze.getName();

                if (isCorrectFile(fileName)) {
                    L.e(this, "Extracting: " + fileName);
                    // Whichever terminal variant isCorrectFile accepted is saved under one name;
                    // for example, terminal_BT.cfg with isUsb false becomes thyron_terminal.cfg.
                    if (fileName.startsWith("terminal"))
                        fileName = "terminal.cfg";
                    // MODE_PRIVATE without append replaces any earlier file of the same name, so
                    // each download overwrites the previous configuration files.
                    FileOutputStream fos = AcceptSDK.getContext().openFileOutput("thyron_" + fileName, Context.MODE_PRIVATE);
                    int numBytes;

                    try {
                        // A ZipInputStream returns -1 at the end of the current entry, not the
                        // whole archive, so each file receives only its own bytes.
                        while ((numBytes = input.read(buffer, 0, buffer.length)) != -1) {
                            fos.write(buffer, 0, numBytes);
                        }
                    } catch (Exception ex) {
                        L.d(this, "Failed to retrieve byte array from stream", ex);
                        // The request fails and the partial file is not added to the list.
                        try {
                            // Both streams are closed before fail is reported. If closing the
                            // output also throws, that later exception is the one passed to fail.
                            fos.close();
                        } catch (Exception e) {
                            L.w(this, "Failed to terminateAndCleanup output stream after failure", e);
                            try {
                                input.close();
                            } catch (Exception ex2) {
                                L.w(this, "failed to terminateAndCleanup input stream after failure", ex2);
                            }
                            fail(ApiResult.Fail.Unexpected, e);
                            return null;
                        }
                        try {
                            input.close();
                        } catch (Exception ex2) {
                            L.w(this, "failed to terminateAndCleanup input stream after failure", ex2);
                        }
                        fail(ApiResult.Fail.Unexpected, ex);
                        return null;
                    }

                    // The recorded name is the possibly renamed one, without the thyron_ prefix.
                    files.add(fileName);
                }

                input.closeEntry();
            }

            L.e(this, "Files extracted.");

            input.close();

            if (TextUtils.isEmpty(url)) {
                setSuccess();
                return null;
            }

            //okay now save files names that were decoded
            if (isStopped()) {
                return null;
            }

            // Only names of entries that were fully copied are saved; the array is empty if the
            // archive held no wanted entry.
            ThyronPreferences.getInstance(context).setConfigFiles(files.toArray(new String[files.size()]));
            L.e(this, "Saving configuration files.");

        } catch (Exception ex) {
            // Any other error, such as a malformed URL or a network failure, fails the request
            // with a null result.
            fail(ApiResult.Fail.Unexpected, ex);
            L.e(this, "Generic error while retrieving the configuration", ex);
            return null;
        }

        setSuccess();
        // The backend version is returned only after the files and their names were saved.
        return version;
    }

    /**
     * Checks whether an entry of the downloaded configuration ZIP should be extracted
     *
     * @param name name of the entry in the ZIP file downloaded from BC
     * @return true or false
     */
    private boolean isCorrectFile(String name) {
        // The loop decides on its first pass through the variant checks. An exact match, or
        // terminal_USB.cfg or terminal_BT.cfg, stops it at once. For example, with isUsb true,
        // terminal_USB.cfg gives true, terminal_BT.cfg gives false and readme.txt gives false.
        boolean correct = false;
        for (String filesName : filesNames) {
            if (name.equals(filesName)) {
                correct = true;
                break;
            } else if ("terminal_USB.cfg".equals(name)) {
                L.e(this, "Upload USB Terminal Config " + isUsb);
                correct = isUsb;
                break;
            } else if ("terminal_BT.cfg".equals(name)) {
                L.e(this, "Upload BT Terminal Config " + !isUsb);
                correct = !isUsb;
                break;

            }
        }
        return correct;
    }

    @Override
    protected void preExecuteRequest() {
    }

    @Override
    protected String getURI() {
        return "device_configuration.json";
    }
}
