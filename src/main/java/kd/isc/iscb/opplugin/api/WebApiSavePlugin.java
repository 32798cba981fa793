/*
 * Before a Web API record is saved, fills invoke_script_tag with the invoke script that WebApi
 * generates. It keeps the existing tag only when script mode is on and a tag is already present.
 * Any exception cancels the save and shows its message.
 */
package kd.isc.iscb.opplugin.api;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.isc.iscb.platform.core.ShowStackTraceUtil;
import kd.isc.iscb.platform.core.api.webapi.WebApi;
import kd.isc.iscb.util.dt.D;

public class WebApiSavePlugin extends AbstractOperationServicePlugIn {

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		try {
			if (!e.isCancel()) {
				// Only the first data entity is examined. Other records in a batch keep their
				// invoke_script_tag as they are.
				DynamicObject obj = e.getDataEntities()[0];
				boolean isScriptMode = D.x(obj.get("script_mode"));
				String invokeScriptTag = D.s(obj.get("invoke_script_tag"));
				// For example, script mode off with an existing tag still regenerates the tag,
				// while script mode on with an existing tag keeps it.
				if (!isScriptMode || invokeScriptTag == null) {
					WebApi webApi = new WebApi(obj);
					obj.set("invoke_script_tag", webApi.getInvokeScript());
				}
			}
		} catch (Exception ex) {
			e.setCancel(true);
			e.setCancelMessage(ShowStackTraceUtil.getErrorMsg(ex));
		}
	}

}
