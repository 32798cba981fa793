// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.dataentity.resource;

public class ResManager {
    /** No translations: the given text, formatted with the arguments when there are any. */
    public static String loadKDString(String text, String key, String project, Object... args) {
        // The key and project are ignored, so the given text always comes back untranslated. The
        // platform's ResManager looks the text up by key for the current language.
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
