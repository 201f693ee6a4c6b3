/*
 * Provides static helpers for assets. They compare x.y.z version strings, find where the first
 * balanced JSON object ends in a byte array or a stream, and build the JSON request bodies for the
 * app check and asset download operations. Both request builders share fixed dom, app and service
 * values and differ only in operation and header fields.
 */
package com.fenlenix.de.utility;

import com.fenlenix.de.utility.logging.impl.DELoggerFactory;

import it.jalritix.bcl.IO.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;

public class DEAssetUtils {

    private final static Logger LOGGER = DELoggerFactory.getLogger(DEAssetUtils.class);

    /**
     * Determines if the minor version is previous to the major one.
     * @return true if the major version is newer than the minor, false otherwise or if
     * one or both Strings are not in the x.y.z version format
     */
    public static boolean toUpgrade(String major, String minor) {
        ArrayList<Integer> majorNums = new ArrayList<>();
        ArrayList<Integer> minorNums = new ArrayList<>();
        Scanner s = new Scanner(major);
        try {
            s.useDelimiter("\\.");

            while (s.hasNextInt())
                majorNums.add(s.nextInt());

        } finally {
            IOUtils.tryClose(s);
        }

        if (majorNums.size() != 3)
            return false;

        s = new Scanner(minor);
        try {
            s.useDelimiter("\\.");

            while (s.hasNextInt())
                minorNums.add(s.nextInt());

        } finally {
            IOUtils.tryClose(s);
        }

        if (minorNums.size() != 3)
            return false;

        // Compares parts from left to right and decides at the first unequal one. For "1.3.0"
        // against "1.2.9", the first parts are equal and 3 > 2 gives true; equal strings give
        // false.
        if (majorNums.get(0).equals(minorNums.get(0))) {

            if (majorNums.get(1).equals(minorNums.get(1)))

                return majorNums.get(2) > minorNums.get(2);

            else
                return majorNums.get(1) > minorNums.get(1);

        } else
            return majorNums.get(0) > minorNums.get(0);


    }

    /**
     *
     * @param b the bytes that may contain a json
     * @return the offset in the array just past the last byte of the json contained in it. If no json is contained, it returns the length of the array
     */
    public static int extractJson(byte[] b) {
        // Scans until at least one '{' has been seen and the counts of '{' and '}' match, and
        // braces inside string values are counted too. For example, xx{"a":1}yy stops after the
        // '}' at index 8 and returns 9. A '}' before the first '{' is also counted, so the counts
        // may never match and the length is returned.
        int length = b.length;
        int openedScopes = 0;
        int closedScopes = 0;
        int i = 0;

        while ((openedScopes == 0 || openedScopes != closedScopes) && i < length)
        {
            if ((char) b[i] == '{') {
                openedScopes++;
            }
            if ((char) b[i] == '}') {
                closedScopes++;
            }
            i++;
        }
        return i;
    }

    public static JSONObject extractJson(InputStream assetStream) {

        // Reads one byte at a time as a char and stops once the braces balance after the first
        // '{', leaving any later bytes unread in the stream. Reaching the end of the stream
        // earlier just stops reading and parses what was collected. Read and parse failures are
        // logged and return null.
        StringWriter writer = new StringWriter();
        int read;
        int openedScopes = 0;
        int closedScopes = 0;
        char ch;
        do {
            try
            {
                read = assetStream.read();
                if (read == -1)
                    break; // -1 represents the end of stream

                ch = (char)read;
                if (ch == '{')
                    openedScopes++;
                else if (ch == '}')
                    closedScopes++;

                writer.append(ch);

            }
            catch (IOException e)
            {
                e.printStackTrace();
                LOGGER.error("Failure while reading assets network stream: {}", e.getMessage(), e);
                return null;
            }
        } while (openedScopes == 0 || openedScopes != closedScopes);

        final String s= writer.toString();
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            LOGGER.error("Failure while reading asset json header. String parsed was: {} ", s, e);
            return null;
        }
    }

    /**
     * Fixed dom, app and service values shared by both request builders; only the op field differs
     * between them.
     */
    private static String APP_CHECK_OP = "appcheck", ASSET_DOWNLOAD_OP = "assetdld";
    private static String DOM = "Default";
    private static String APP = "fenlenix";
    private static String SRV = "appcont";

    /**
     * Builds {"req":{"dom","app","srv","op":"appcheck","header":{...}}}, with the engine package
     * name, engine version, asset name and asset version as header fields.
     */
    public static String getAppCheckRequest(Version engineVersion, Version assetVersion, String packageName, String assets) {

        String assetVersionString=assetVersion.asString();
        String header="\"engine\":\"" + packageName + "\"" +
                ",\"enginever\":\"" + engineVersion.asString() + "\"" +
                ",\"asset\":\"" + assets + "\"" +
                ",\"assetver\":\"" + assetVersionString + "\"";

        return "{\"req\":{\"dom\":\"" + DOM + "\", \"app\":\"" + APP + "\", \"srv\":\"" + SRV + "\",\"op\":\"" + APP_CHECK_OP + "\",\"header\":{" + header + "}}}";
    }


    /**
     * Uses the same envelope with the asset download op and a header carrying only the asset
     * directory name and version.
     */
    public static String getAssetDownloadRequest(Version assetVersion, String assetDirName) {

        String header="\"asset\":\"" + assetDirName + "\""+
                ",\"assetver\":\"" + assetVersion.asString() + "\"";

        return "{\"req\":{\"dom\":\"" + DOM + "\", \"app\":\"" + APP + "\", \"srv\":\"" + SRV + "\",\"op\":\"" + ASSET_DOWNLOAD_OP + "\",\"header\":{" + header + "}}}";
    }

}
