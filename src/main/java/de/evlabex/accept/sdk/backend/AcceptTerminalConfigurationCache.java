/*
 * Persists terminal configurations as JSON files, one per terminal id, in an app-private
 * directory. save and load must use the same id to refer to the same file, and clear removes every
 * stored file.
 */
package de.evlabex.accept.sdk.backend;

import android.content.Context;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

public class AcceptTerminalConfigurationCache {

    private static final String DIRECTORY = "terminal_configurations";

    private final Context context;
    private final ObjectMapper mapper = new ObjectMapper();

    public AcceptTerminalConfigurationCache(Context context) {
        this.context = context;
    }

    public AcceptTerminalConfiguration load(String terminalId) throws IOException {
        // Throws IOException when no file has been saved for this id or its content cannot be
        // parsed.
        return mapper.readValue(new File(configurationsDirectory(), fileName(terminalId)),
                AcceptTerminalConfiguration.class);
    }

    public void save(AcceptTerminalConfiguration terminalConfiguration, String terminalId) throws IOException {
        // Overwrites any earlier file for the same id.
        mapper.writeValue(new File(configurationsDirectory(), fileName(terminalId)), terminalConfiguration);
    }

    public void clear() {
        for (File file : configurationsDirectory().listFiles()) {
            file.delete();
        }
    }

    private File configurationsDirectory() {
        // Context.getDir creates the directory if it does not exist yet.
        return context.getDir(DIRECTORY, Context.MODE_PRIVATE);
    }

    /**
     * For example, id "T1" maps to "T1.json".
     */
    private String fileName(String terminalId) {
        return terminalId + ".json";
    }
}
