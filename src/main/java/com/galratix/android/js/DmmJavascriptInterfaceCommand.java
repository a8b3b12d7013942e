/*
 * Handler called by executeCommand with the command name and top-level JSON values.
 */
package com.galratix.android.js;

import java.util.Map;

/**
 * JavascriptInterfaceCommand
 *
 */
public interface DmmJavascriptInterfaceCommand {
    
    public void execute(final String command, Map<String, Object> params);
}
