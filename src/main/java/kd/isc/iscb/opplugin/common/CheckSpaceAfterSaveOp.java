/*
 * Runs after the save. It scans the inputs entries of the first saved record for input_field
 * values that contain a space. If any are found, it shows a message listing them, comma-separated.
 * Any exception during the check is only logged as a warning, so the check never cancels or
 * reverses the completed save.
 */
package kd.isc.iscb.opplugin.common;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.isc.iscb.util.misc.StringUtil;

public class CheckSpaceAfterSaveOp extends AbstractOperationServicePlugIn {

    private static final Log LOG = LogFactory.getLog(CheckSpaceAfterSaveOp.class);

    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        try {
            List<String> fields = getFieldsContainsSpace(args);
            // An empty list leaves the operation result unchanged, so no message is shown.
            setMessage(fields);
        } catch (Exception e) {
            LOG.warn("检查参数是否包含空格失败, 原因：" + StringUtil.getCascadeMessage(e), e);
        }
    }

    private void setMessage(List<String> fields) {
        if (!fields.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append(ResManager.loadKDString("以下字段包含空格，可能影响API结果。", "CheckSpaceAfterSaveOp_1",
                                               "isc-iscb-platform-opplugin", new Object[0]));
            // For example, fields "a b" and "c d" produce the localized prefix, then "a b,c d",
            // then a closing full-width period.
            for (int i = 0; i < fields.size(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                sb.append(fields.get(i));
            }
            sb.append('。');
            this.operationResult.setShowMessage(true);
            this.operationResult.setMessage(sb.toString());
        }
    }

    private List<String> getFieldsContainsSpace(AfterOperationArgs args) {
        List<String> fields = new ArrayList<>();

        DynamicObject[] dataEntities = args.getDataEntities();
        // Only dataEntities[0] is inspected, even if the operation carries several records.
        DynamicObjectCollection inputs = dataEntities[0].getDynamicObjectCollection("inputs");
        for (DynamicObject input : inputs) {
            String input_field = input.getString("input_field");
            // Only the plain space character is matched. Tabs and other whitespace are not
            // reported.
            if (input_field.contains(" ")) {
                fields.add(input_field);
            }
        }
        return fields;
    }
}
