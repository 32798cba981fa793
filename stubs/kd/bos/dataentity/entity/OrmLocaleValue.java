// Stand-in for the host platform: a plain replacement that lets the plug-ins run.
package kd.bos.dataentity.entity;

/** A multi-language text; the stand-in keeps one language. */
public class OrmLocaleValue {
    private final String text;

    public OrmLocaleValue(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
