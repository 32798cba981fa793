/*
 * Builds the invoke script of a web API record from its method, url and inputs rows.
 */
package kd.isc.iscb.platform.core.api.webapi;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Web API
 */
public class WebApi {
    private final DynamicObject obj;

    public WebApi(DynamicObject obj) {
        this.obj = obj;
    }

    /**
     * The script that calls the web API with each input passed by name, in row order, e.g.
     * invoke("POST", "http://host/path", {a: a, b: b});
     */
    public String getInvokeScript() {
        StringBuilder args = new StringBuilder();
        for (DynamicObject input : obj.getDynamicObjectCollection("inputs")) {
            String field = input.getString("input_field");
            // A separator goes before every argument but the first, and each input field is both
            // key and value: inputs code and qty give "code: code, qty: qty".
            args.append(args.length() > 0 ? ", " : "").append(field).append(": ").append(field);
        }
        // Method and url are inserted verbatim; no inputs give "{}".
        return "invoke(\"" + obj.getString("method") + "\", \"" + obj.getString("url") + "\", {" + args + "});";
    }
}
