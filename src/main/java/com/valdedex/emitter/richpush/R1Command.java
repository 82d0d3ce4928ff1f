package com.valdedex.emitter.richpush;

import android.text.TextUtils;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;

public class R1Command {
    private String commandName;
    private HashMap<String, String> parameters;

    /**
     * Returns null for an empty string, a string URI.create rejects, or a URI with no host.
     * Otherwise it returns a command. Its parameter map stays null unless at least one pair has a
     * non-empty key.
     */
    public static R1Command parse(String commandString) {
        R1Command result = null;
        if (!TextUtils.isEmpty(commandString)) {
            R1Command cmd = new R1Command();
            URI uri = null;
            try {
                uri = URI.create(commandString);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return result;
            }
            String command = uri.getHost();
            if (TextUtils.isEmpty(command)) {
                return result;
            }
            cmd.setCommandName(command);
            String query = uri.getQuery();
            if (!TextUtils.isEmpty(query)) {
                String[] keyValueArray = query.split("&");
                HashMap<String, String> parameters = null;
                for (String keyValue : keyValueArray) {
                    int index = keyValue.indexOf("=");
                    // If there is no '=' the index is -1, and a leading '=' gives 0, so both kinds
                    // of pair are dropped: "flag" and "=x" never reach the map.
                    if (index > 0) {
                        if (null == parameters) {
                            parameters = new HashMap<String, String>();
                        }
                        String key = keyValue.substring(0, index);
                        // The split happens at the first '=' only, so "a=b=c" stores key "a" with
                        // value "b=c". A repeated key keeps the last value. A value that fails to
                        // decode is skipped alone; the other pairs are still stored.
                        String value = keyValue.substring(index + 1);
                        try {
                            String decodedValue = URLDecoder.decode(value, "UTF-8");
                            parameters.put(key, decodedValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (null != parameters) {
                    cmd.setParameters(parameters);
                }
            }
            result = cmd;
        }
        return result;
    }

    public String getCommandName() {
        return commandName;
    }

    public HashMap<String, String> getParameters() {
        return parameters;
    }

    public void setCommandName(final String commandName) {
        this.commandName = commandName;
    }

    public void setParameters(final HashMap<String, String> parameters) {
        this.parameters = parameters;
    }
}
