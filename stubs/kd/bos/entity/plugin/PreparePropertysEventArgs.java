// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** The fields to load; the stand-in always loads every field. */
public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
