/*
 * Releases a service flow: loads it by id, checks that its content is JSON with a non-empty nodes
 * list, copies that content into released_content, raises version by one and saves it all at once.
 * Any failed check throws an IscBizException with a localized message, and nothing is saved.
 */
package kd.isc.iscb.platform.core.sf;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Json;

/**
 * 服务流程发布
 */
public class ServiceFlowReleaser {
    /**
     * The flow's content must parse and hold a non-empty nodes list; it then becomes the released
     * content, and the version goes up by one.
     */
    public static void releaseDefine(long id) {
        DynamicObject flow = BusinessDataServiceHelper.loadSingle(id, "isc_service_flow");
        // An unknown id fails with a message naming the id.
        if (flow == null) {
            throw new IscBizException(String.format(ResManager.loadKDString("服务流程(%s)不存在。", "ServiceFlowReleaser_0", "isc-iscb-platform-core", new Object[0]), id));
        }
        String content = flow.getString("content");
        Object define;
        try {
            // Null content parses to null here and is then refused by the nodes check.
            define = Json.toObject(content);
        } catch (RuntimeException e) {
            // The parse error is kept as the cause.
            throw new IscBizException(ResManager.loadKDString("流程内容不是有效的JSON。", "ServiceFlowReleaser_1", "isc-iscb-platform-core", new Object[0]), e);
        }
        // A top-level array or scalar has no nodes and is refused.
        Object nodes = define instanceof Map ? ((Map<?, ?>) define).get("nodes") : null;
        // Empty or non-list nodes are refused: {"nodes":[]} fails, as does {"nodes":{}}.
        if (!(nodes instanceof List) || ((List<?>) nodes).isEmpty()) {
            throw new IscBizException(ResManager.loadKDString("流程内容没有节点(nodes)。", "ServiceFlowReleaser_2", "isc-iscb-platform-core", new Object[0]));
        }
        // The stored text is copied as it is, not re-serialised from the parsed form.
        flow.set("released_content", content);
        // Example: a flow at version 0 is saved at version 1.
        flow.set("version", flow.getLong("version") + 1);
        SaveServiceHelper.save(new DynamicObject[]{flow});
    }
}
